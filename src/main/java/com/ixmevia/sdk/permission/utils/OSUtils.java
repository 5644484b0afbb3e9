/*
 * Detects MIUI by reading a system property through reflection on the hidden SystemProperties
 * class; any reflection failure counts as not MIUI.
 */
package com.ixmevia.sdk.permission.utils;

public class OSUtils {
    /** MIUI sets the system property ro.miui.ui.version.name. */
    public static boolean isMIUI() {
        try {
            Object name = Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, "ro.miui.ui.version.name");
            return name != null && !name.toString().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }
}
