package com.selrifen.v5.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.UUID;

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
}
