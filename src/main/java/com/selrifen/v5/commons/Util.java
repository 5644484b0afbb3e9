package com.selrifen.v5.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The SDK's own device id: a random UUID made on first use and kept until clearGmoDeviceId,
     * after which a new one is made.
     */
    public static String getGMODeviceId(GamotaPreferencesHelper preferencesHelper) {
        if (TextUtils.isEmpty(preferencesHelper.getGmoDeviceId())) {
            preferencesHelper.setGmoDeviceId(UUID.randomUUID().toString());
        }
        return preferencesHelper.getGmoDeviceId();
    }

    /**
     * data is Base64(IV ‖ AES/CBC/PKCS5Padding ciphertext) of UTF-8 text; the AES key is key
     * Base64-decoded when that gives 16, 24 or 32 bytes, else SHA-256 of key. "" if it doesn't
     * decrypt.
     */
    public static String getDecryptData(String key, String data) {
        try {
            byte[] in = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey(key), "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] aesKey(String key) throws Exception {
        try {
            byte[] raw = Base64.decode(key, Base64.DEFAULT);
            if (raw.length == 16 || raw.length == 24 || raw.length == 32) {
                return raw;
            }
        } catch (IllegalArgumentException notBase64) {
        }
        return MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
    }

    /** The purchaseToken of a Play purchase's data (JSON); "" if it has none. */
    public static String getPurchaseToken(String purchaseData) {
        try {
            return new JSONObject(purchaseData).optString("purchaseToken");
        } catch (JSONException e) {
            return "";
        }
    }

    /** Now, in seconds since 1970. */
    public static int getTimeStamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
