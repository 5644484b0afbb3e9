package com.ixmevia.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game activity's events as SodaSDK and PluginsUtils hand them to a plugin; every method is a
 * no-op to override.
 */
public class ActivityCallbackAdapter {
    /**
     * Empty bodies let a plugin override only the events it needs. Calling super is never
     * required.
     */
    public void onCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onBackPressed() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
