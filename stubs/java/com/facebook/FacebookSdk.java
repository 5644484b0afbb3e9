package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK entry point: nothing to set up. */
public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
