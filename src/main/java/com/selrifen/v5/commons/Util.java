package com.selrifen.v5.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Util {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // false when there is no active network.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The SDK's own device id: a random UUID made on first use and kept until clearGmoDeviceId,
     * after which a new one is made.
     */
    public static String getGMODeviceId(GamotaPreferencesHelper preferencesHelper) {
        // Only the first call, or the first after clearGmoDeviceId, writes a new UUID.
        if (TextUtils.isEmpty(preferencesHelper.getGmoDeviceId())) {
            preferencesHelper.setGmoDeviceId(UUID.randomUUID().toString());
        }
        return preferencesHelper.getGmoDeviceId();
    }

    public static String getStringFromResource(Context context, int resId) {
        return context.getString(resId);
    }

    public static int convertDPToPixels(Context context, int dp) {
        // For example, 8 dp at density 2.75 gives 22 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Decrypts the servers' encrypted data: Base64 of a 16-byte IV followed by the AES/CBC/PKCS5
     * ciphertext. The AES key is key Base64-decoded when that gives 16, 24 or 32 bytes, else the
     * SHA-256 of key. Gives "" when data does not decrypt with key.
     */
    public static String getDecryptData(String key, String data) {
        try {
            // Bytes 0-15 are the IV; the rest is the ciphertext.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(bytes, 0, 16));
            // The ciphertext must be a multiple of 16 bytes with valid padding, else doFinal fails
            // and "" is returned.
            return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static SecretKeySpec aesKey(String key) throws GeneralSecurityException {
        byte[] bytes;
        try {
            bytes = Base64.decode(key, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // A key that is not Base64 falls through to hashing.
            bytes = new byte[0];
        }
        if (bytes.length != 16 && bytes.length != 24 && bytes.length != 32) {
            // For example, a key that decodes to 12 bytes is hashed instead, to a 32-byte AES-256
            // key.
            bytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        }
        return new SecretKeySpec(bytes, "AES");
    }

    /** The purchaseToken of a Play purchase's data (JSON); "" if it has none. */
    public static String getPurchaseToken(String purchaseData) {
        try {
            // A purchase without purchaseToken gives "".
            return new JSONObject(purchaseData).optString("purchaseToken");
        } catch (JSONException e) {
            return "";
        }
    }

    /** Now, in seconds since 1970. */
    public static int getTimeStamp() {
        // For example, 1,700,000,000,000 ms gives 1,700,000,000 s. The result fits only while it
        // stays under 2^31.
        return (int) (System.currentTimeMillis() / 1000);
    }
}
