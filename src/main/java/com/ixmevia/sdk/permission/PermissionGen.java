package com.ixmevia.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.permission.utils.PermissionUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Asks for the permissions still denied and answers through the activity's method annotated
 * with @PermissionSuccess or @PermissionFail for the request code.
 */
public class PermissionGen {
    private final Activity activity;
    private int requestCode;
    /**
     * request reads permissions unguarded, so permissions must be set first. The request code
     * stays 0 unless addRequestCode sets it.
     */
    private String[] permissions;

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Asks only for the denied ones; with none denied the success method runs at once. */
    public void request() {
        List<String> denied = PermissionUtils.findDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            // No system dialog is shown in this case, so onRequestPermissionsResult never comes
            // for this request.
            invoke(activity, true, requestCode);
            return;
        }
        // The activity's onRequestPermissionsResult must pass its arguments to the static method
        // below, or no annotated method runs.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
    }

    public static boolean isNeedPermissions(Activity activity, String[] permissions) {
        // An empty array gives false.
        return !PermissionUtils.findDeniedPermissions(activity, permissions).isEmpty();
    }

    /** A cancelled request (no results) counts as denied. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // A single denied permission makes the whole request fail.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        invoke(activity, granted, requestCode);
    }

    /** The first method, from the object's class up, annotated for this outcome and code. */
    private static void invoke(Object target, boolean success, int requestCode) {
        // Subclass methods are searched first. Within one class getDeclaredMethods has no fixed
        // order, so two matching methods there make the choice undefined.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                PermissionSuccess ok = method.getAnnotation(PermissionSuccess.class);
                PermissionFail fail = method.getAnnotation(PermissionFail.class);
                if (success ? ok != null && ok.requestCode() == requestCode : fail != null && fail.requestCode() == requestCode) {
                    try {
                        // Private methods are reached too. A method that takes parameters fails in
                        // invoke; the error is only logged and no other method is tried.
                        method.setAccessible(true);
                        method.invoke(target);
                    } catch (Exception e) {
                        Log.e("PermissionGen", "can not call " + method.getName() + ":" + e.toString());
                    }
                    return;
                }
            }
        }
    }
}
