/*
 * Holds process-wide static state: a device identifier, the package name, JSON configuration
 * objects and a lazily loaded plugin configuration. initDeviceInfo should run first, since
 * getDeviceId and getPackageName only return what it stored. getDeviceID computes the identifier
 * once, saves it in shared preferences and then serves it from the static cache. queryPluginConfig
 * reads the bundled plugin.json on first use and answers lookups from it, returning an empty
 * string whenever anything is missing or fails.
 */
package com.elvorix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elvorix.download.AppLog;
import com.elvorix.download.AssetReader;

import java.io.StringWriter;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppContext {
    public static Intent launchIntent;

    private static String deviceIdPrefsName = "device_id";

    private static String deviceIdSettingsKey = "device_id";

    private static String cachedDeviceId = "";

    private static Integer cachedVersionCode;

    private static String packageName;

    public static String versionJsonText = "";

    public static Integer emulatorInfo = -1;

    public static JSONObject pluginConfig;

    /**
     * Reads the telephony device ID and turns its UTF-8 bytes into a name-based UUID string; an
     * exception, a null ID or an empty result all give null.
     */
    private static String getTelephonyDeviceUuid(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
            if (id != null) {
                id = UUID.nameUUIDFromBytes(id.getBytes("utf8")).toString();
            }
        } catch (Exception ignored) {
        }
        if (id == null || id.length() == 0) {
            id = null;
        }
        return id;
    }

    /**
     * Same scheme as getTelephonyDeviceUuid, seeded from Settings.Secure.ANDROID_ID; null tells
     * the caller to try the next source.
     */
    private static String getAndroidIdUuid(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id != null) {
                id = UUID.nameUUIDFromBytes(id.getBytes("utf8")).toString();
            }
        } catch (Exception ignored) {
        }
        if (id == null || id.length() == 0) {
            id = null;
        }
        return id;
    }

    public static JSONObject packageConfig;
    public static JSONObject platformConfig;

    /**
     * Sources are tried in order: a value saved by an earlier run, the ANDROID_ID hash, the
     * telephony hash, then a random UUID, so once saved the ID stays the same across launches.
     */
    public static String getDeviceID(Context context) {
        if (cachedDeviceId != null && !cachedDeviceId.isEmpty()) {
            return cachedDeviceId;
        }
        synchronized (AppContext.class) {

            // 이전에 DeviceID를 미리 저장한적이 있는지 살펴보자.
            SharedPreferences prefs = context.getSharedPreferences(deviceIdPrefsName, Context.MODE_PRIVATE);
            String id = prefs.getString(deviceIdSettingsKey, null);

            // 없다면..
            if (id == null) {
                id = getAndroidIdUuid(context);
            }
            if (id == null) {
                id = getTelephonyDeviceUuid(context);
            }
            if (id == null) {
                id = UUID.randomUUID().toString();
            }

            // A 36-character UUID loses its four hyphens and becomes 32 characters; a value loaded
            // from preferences has none, so this leaves it unchanged.
            cachedDeviceId = id.replaceAll("-", "");

            // 만들어진 DeviceID를 저장.
            prefs.edit().putString(deviceIdSettingsKey, cachedDeviceId).apply();
        }
        return cachedDeviceId;
    }

    public static String getDeviceId() {
        return cachedDeviceId;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Parses the versionCode string from packageConfig, so "105" gives 105; a null packageConfig
     * or an absent key gives 0.
     */
    public static Integer getVersionCode() {
        try {
            if (packageConfig != null) {
                String vc = packageConfig.getString("versionCode");
                return Integer.parseInt(vc);
            }
        } catch (JSONException ignored) {
        }
        return 0;
    }

    public static void initDeviceInfo(Context context) {
        getDeviceID(context);
        packageName = context.getPackageName();
    }

    /**
     * Returns pluginConfig[name][key] as a string; a missing section, a missing key, a load
     * failure or a JSON error all give an empty string.
     */
    public static String queryPluginConfig(Context ctx, String name, String key) {
        if (pluginConfig == null) {
            StringWriter data = new StringWriter();
            try {
                AssetReader.readAsset(ctx.getApplicationContext().getResources(), "plugin.json", data);
                pluginConfig = new JSONObject(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.error("queryPluginConfig " + e.toString());
                // pluginConfig is still null here, so the next call tries to read the asset again.
                return "";
            }
        }
        try {
            if (!pluginConfig.has(name)) {
                return "";
            }
            JSONObject obj = pluginConfig.getJSONObject(name);
            if (obj.has(key)) {
                return obj.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.error("queryPluginConfig " + e.toString());
            return "";
        }
        return "";
    }
}
