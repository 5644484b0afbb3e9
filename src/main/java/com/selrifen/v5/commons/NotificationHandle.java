/*
 * Turns a push message into a system notification. showNotificationMessage drops empty messages
 * and picks the small icon, preferring a drawable id from the app's meta-data. showNotification
 * wraps a broadcast to PushTracking, carrying the title and url, in a PendingIntent. It then posts
 * an inbox-style text notification under id 100, or a big-picture notification under id 101 when
 * the image URL downloads to a bitmap. Builders come from the NotificationUtil made in the
 * constructor: the channel builder on Android 8.0 and above, the compat builder below.
 */
package com.selrifen.v5.commons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import com.selrifen.v5.R;
import com.selrifen.v5.receiver.PushTracking;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationHandle {
    private Context mContext;
    /**
     * Creating this in the constructor registers the notification channel before any notification
     * is posted; it also supplies the builders and the NotificationManager.
     */
    private NotificationUtil mNotificationUtil;

    public NotificationHandle(Context context) {
        this.mContext = context;
        this.mNotificationUtil = new NotificationUtil(context);
    }

    /**
     * Without an image URL this always ends in the text notification with its explicit sound.
     */
    public void showNotificationMessage(String title, String message, Intent data) {
        showNotificationMessage(title, message, data, null);
    }

    public void showNotificationMessage(final String title, final String message, Intent data, final String imageUrl) {
        // check empty message
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // default icon, can be overridden by the app's meta-data
        int icon = R.drawable.floating_icon;
        try {
            // The meta-data entry must hold a drawable resource id; if the package lookup fails,
            // the default icon is kept.
            Bundle mMetaData = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (mMetaData != null && mMetaData.containsKey("com.selrifen.v5.push.notification_icon")) {
                icon = mMetaData.getInt("com.selrifen.v5.push.notification_icon");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        showNotification(title, message, data, imageUrl, icon);
    }

    private void showNotification(final String title, final String message, Intent data, final String imageUrl, final int icon) {
        // data must be non-null. Without a "url" extra, the url passed on to the tap intent is
        // null.
        String urlLink = data.getStringExtra("url");
        Intent notificationIntent = getNotificationIntent(mContext, title, urlLink);
        // Every call uses request code 100 with the same receiver and action, so
        // FLAG_UPDATE_CURRENT rewrites the extras of one shared PendingIntent. Tapping any visible
        // notification therefore delivers the latest title and url.
        PendingIntent mIntent = getBroadcastPendingIntent(mContext, notificationIntent, 100);

        // parse sound
        String packageName = mContext.getPackageName();
        // Points at the raw resource named notification inside this app's package;
        // playNotificationSound rebuilds the same URI.
        Uri soundUri = Uri.parse("android.resource://" + packageName + "/raw/notification");

        if (TextUtils.isEmpty(imageUrl)) {
            createSmallNotification(icon, title, message, mIntent, soundUri);
            // Only this no-image path plays the sound directly; the image and fallback paths rely
            // on the builder's setSound.
            playNotificationSound();
        } else {
            // The length check and web URL pattern filter out short or malformed strings before
            // any network fetch; those get the text notification.
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                // Downloads on the calling thread. A null result, from a network error or from
                // bytes that don't decode as an image, falls back to the text notification.
                Bitmap bitmap = getBitmapFromURL(imageUrl);

                if (bitmap != null) {
                    createBigNotification(bitmap, icon, title, message, mIntent, soundUri);
                } else {
                    createSmallNotification(icon, title, message, mIntent, soundUri);
                }
            } else {
                createSmallNotification(icon, title, message, mIntent, soundUri);
            }
        }
    }

    /**
     * Builds a text notification whose expanded inbox style shows the message as its single line,
     * then posts it under id 100.
     */
    private void createSmallNotification(int icon, String title, String message, PendingIntent mIntent, Uri sound) {
        NotificationCompat.Builder notBuilder = null;
        Notification.Builder nBuilder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nBuilder = mNotificationUtil.builderChannel();
        } else {
            notBuilder = mNotificationUtil.builder();
        }

        // Exactly one of each builder and style pair is non-null, chosen by the same SDK check.
        // The three checks must stay identical or the chain below would run on a null builder.
        NotificationCompat.InboxStyle inboxStyle = null;
        Notification.InboxStyle platformInboxStyle = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            platformInboxStyle = new Notification.InboxStyle();
            platformInboxStyle.addLine(message);
        } else {
            inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.addLine(message);
        }

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both chains set the same fields. setWhen(0) sets the timestamp to 0 rather than the
            // post time, and the large icon is decoded from the same resource as the small one.
            notification = nBuilder
                    .setSmallIcon(icon)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(mIntent)
                    .setSound(sound)
                    .setStyle(platformInboxStyle)
                    .setSmallIcon(icon)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
                    .setContentText(message)
                    .build();
        } else {
            notification = notBuilder
                    .setSmallIcon(icon)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(mIntent)
                    .setSound(sound)
                    .setStyle(inboxStyle)
                    .setSmallIcon(icon)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
                    .setContentText(message)
                    .build();
        }

        // Reusing id 100 replaces an earlier text notification instead of adding another.
        mNotificationUtil.getManager().notify(100, notification);
    }

    /**
     * The expanded summary is the message with HTML tags stripped by Html.fromHtml, e.g.
     * "<b>Sale</b> today" becomes "Sale today". The collapsed content text keeps the raw message.
     */
    private void createBigNotification(Bitmap bitmap, int icon, String title, String message, PendingIntent mIntent, Uri sound) {
        NotificationCompat.Builder notBuilder = null;
        Notification.Builder nBuilder = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nBuilder = mNotificationUtil.builderChannel();
        } else {
            notBuilder = mNotificationUtil.builder();
        }

        NotificationCompat.BigPictureStyle bigPictureStyle = null;
        Notification.BigPictureStyle platformBigPictureStyle = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            platformBigPictureStyle = new Notification.BigPictureStyle();
            platformBigPictureStyle.setBigContentTitle(title);
            platformBigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
            platformBigPictureStyle.bigPicture(bitmap);
        } else {
            bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setBigContentTitle(title);
            bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
            bigPictureStyle.bigPicture(bitmap);
        }

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = nBuilder
                    .setSmallIcon(icon)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(mIntent)
                    .setSound(sound)
                    .setStyle(platformBigPictureStyle)
                    .setSmallIcon(icon)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
                    .setContentText(message)
                    .build();
        } else {
            notification = notBuilder
                    .setSmallIcon(icon)
                    .setTicker(title)
                    .setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(mIntent)
                    .setSound(sound)
                    .setStyle(bigPictureStyle)
                    .setSmallIcon(icon)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon))
                    .setContentText(message)
                    .build();
        }

        // Id 101 differs from the text notification's 100, so one notification of each kind can be
        // shown at once.
        mNotificationUtil.getManager().notify(101, notification);
    }

    /**
     * Returns null for a malformed URL, a failed connection or an error HTTP status, since each
     * surfaces as an IOException. decodeStream itself returns null when the bytes are not an
     * image.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void playNotificationSound() {
        try {
            String packageName = mContext.getPackageName();
            Uri alarmSound = Uri.parse("android.resource://" + packageName + "/raw/notification");
            // Any failure while loading or playing the sound, including a null Ringtone, is caught
            // and only printed.
            Ringtone r = RingtoneManager.getRingtone(mContext, alarmSound);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Clears notification tray messages
    public static void clearNotifications(Context context) {
        // cancelAll removes every notification this app has posted, including both the id 100 and
        // id 101 notifications.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private static PendingIntent getBroadcastPendingIntent(Context context, Intent intent, int id) {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, and
        // FLAG_IMMUTABLE stops the receiving side from changing them. Android 12 and above require
        // a mutability flag.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static Intent getNotificationIntent(Context context, String title, String url) {
        // Explicit intent to the PushTracking receiver; the action and the title and url extras
        // are what a tap delivers to it.
        Intent notificationIntent = new Intent(context, PushTracking.class);
        notificationIntent.setAction("com.gamota.sdk.notification.delivery");
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("url", url);
        return notificationIntent;
    }
}
