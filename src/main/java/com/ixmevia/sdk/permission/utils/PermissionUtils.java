/*
 * Runtime-permission helpers: an API level check for Android 6.0 and a filter returning the given
 * permissions the activity lacks.
 */
package com.ixmevia.sdk.permission.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    public static boolean isOverMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static List<String> findDeniedPermissions(Activity activity, String... permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            // Anything but PERMISSION_GRANTED counts as denied. The result keeps the input order,
            // and no permissions give an empty list.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
