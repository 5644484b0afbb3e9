package com.selrifen.v5.commons;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Creates the SDK's notification channel (Android 8.0 and above) and provides
 * the notification builders.
 */
public class NotificationUtil extends ContextWrapper {

    public static final String ANDROID_CHANNEL_ID = "com.selrifen.v5.ANDROID";
    public static final String ANDROID_CHANNEL_NAME = "com.selrifen.v5";

    private NotificationManager mManager;

    public NotificationUtil(Context base) {
        super(base);
        createChannels();
    }

    public void createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // create android channel
            NotificationChannel androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // Sets whether notifications posted to this channel should display notification lights, on devices that support that feature
            androidChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this channel, if lights are enabled on this channel and the device supports that feature
            androidChannel.setLightColor(Color.GREEN);
            // Sets whether notifications posted to this channel appear on the lockscreen or not, and if so, whether they appear in a redacted form.
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getManager().createNotificationChannel(androidChannel);
        }
    }

    /**
     * Lazily fetched and cached, because createChannels runs from the constructor before any other
     * use.
     */
    public NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * Returns null below API 26, so callers must branch on the SDK version before calling it.
     */
    public Notification.Builder builderChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID);
        return null;
    }

    public NotificationCompat.Builder builder() {
        return new NotificationCompat.Builder(this);
    }

}
