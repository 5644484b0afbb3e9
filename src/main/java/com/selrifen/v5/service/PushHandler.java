/*
 * Firebase messaging service that stores refreshed push tokens and turns incoming messages into
 * local notifications. onMessageReceived picks a title, body, optional url and optional image,
 * handleNotification builds the tap intent from the url, and one of two helpers hands everything
 * to NotificationHandle, taking the image variant only when an image is present. Messages without
 * a notification payload produce nothing.
 */
package com.selrifen.v5.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.NotificationHandle;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushHandler extends FirebaseMessagingService {

    private static final String TAG = "PushHandler";
    private NotificationHandle notificationHandle;
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The same token goes to AppsFlyer for uninstall tracking and into preferences, where
        // PushRegister also writes it.
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
        GamotaPreferencesHelper.getInstance().init(this).setFirebaseToken(token);
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getData().size() > 0) {
                try {
                    Log.e("SDK_NOTI", remoteMessage.getData().toString());
                    // Push notification is received
                    String title = !TextUtils.isEmpty(remoteMessage.getData().get("title")) ? remoteMessage.getData().get("title") : remoteMessage.getNotification().getTitle();
                    String message = !TextUtils.isEmpty(remoteMessage.getData().get("message")) ? remoteMessage.getData().get("message") : remoteMessage.getNotification().getBody();
                    String url = remoteMessage.getData().get("url");
                    String image = remoteMessage.getData().get("image");
                    handleNotification(title, message, url, image);
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage());
                }
            } else {
                // With no data there is no url or image, so a plain text notification is shown.
                handleNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), null, null);
            }
        }
    }

    private void handleNotification(String title, String message, String url, String image) {
        Intent in;
        // A non-empty url gives a view intent that carries the title and url as extras for
        // whatever handles the tap.
        if (!TextUtils.isEmpty(url)) {
            in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            in.putExtra("title", title);
            in.putExtra("url", url);
        } else {
            in = new Intent();
            in.putExtra("title", title);
            in.setClassName(getApplicationContext(), "");
        }

        if (TextUtils.isEmpty(image)) {
            showNotificationMessage(this.getApplicationContext(), title, message, in);
        } else {
            showNotificationMessageWithBigImage(this.getApplicationContext(), title, message, in, image);
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, Intent intent) {

        notificationHandle = new NotificationHandle(context);
        // CLEAR_TASK only takes effect together with NEW_TASK; together they start the target in a
        // fresh task, clearing any existing task for it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHandle.showNotificationMessage(title, message, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, Intent intent, String imageUrl) {
        notificationHandle = new NotificationHandle(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHandle.showNotificationMessage(title, message, intent, imageUrl);
    }
}
