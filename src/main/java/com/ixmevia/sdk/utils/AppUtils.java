/*
 * Static helpers shared by the SDK: a kept activity for reading assets, asset loading into bytes,
 * log shortcuts under the SodaSDK tag, and conversion of an object's fields to JSON.
 */
package com.ixmevia.sdk.utils;

import android.app.Activity;

import com.ixmevia.sdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;

public class AppUtils {
    /**
     * Set by init; loadFromStreamingAssets reads assets through it, so init must run first.
     */
    private static Activity activity;

    public static void init(Activity context) {
        activity = context;
    }

    /**
     * Unity's StreamingAssets are the root of the APK's assets. A missing or unreadable file gives
     * an empty array, never null.
     */
    public static byte[] loadFromStreamingAssets(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = activity.getAssets().open(name)) {
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            logE("can not read " + name + " from assets:" + e.toString());
        }
        // Bytes read before a failure are still returned.
        return out.toByteArray();
    }

    public static void logD(String msg) {
        Log.d("SodaSDK", msg);
    }

    public static void logE(String msg) {
        Log.e("SodaSDK", msg);
    }

    /** The object's own fields by name; null fields are left out. */
    public static JSONObject wrapToJson(Object obj) {
        JSONObject json = new JSONObject();
        // getDeclaredFields covers only the object's own class, not inherited fields;
        // setAccessible lets private fields be read.
        for (Field field : obj.getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                // A field that cannot be read is logged and skipped, so the remaining fields still
                // come through.
                json.put(field.getName(), field.get(obj));
            } catch (Exception e) {
                logE("wrapToJson " + field.getName() + ":" + e.toString());
            }
        }
        return json;
    }
}
