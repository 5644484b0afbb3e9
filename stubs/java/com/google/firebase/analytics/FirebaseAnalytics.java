package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Firebase Analytics; there is no Firebase here: events and properties are logged. */
public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** The params of the last event logged under each name, for tests to read. */
    public final Map<String, Bundle> loggedEvents = new ConcurrentHashMap<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", name + " " + params);
        loggedEvents.put(name, params);
    }

    public void setUserProperty(String name, String value) {
        Log.i("FirebaseAnalytics", name + "=" + value);
    }

    public static class Param {
        public static final String ORIGIN = "origin";
        public static final String LEVEL = "level";
        public static final String CHARACTER = "character";
        public static final String VALUE = "value";
        public static final String SIGN_UP_METHOD = "method";
    }

    public static class Event {
        public static final String APP_OPEN = "app_open";
        public static final String LEVEL_UP = "level_up";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String SIGN_UP = "sign_up";
    }
}
