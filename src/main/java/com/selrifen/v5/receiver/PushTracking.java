/*
 * On the notification delivery action, logs a notification-open event with the intent's title and,
 * when a non-empty url is also present, logs a link-open event and opens that url in a viewing
 * activity.
 */
package com.selrifen.v5.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selrifen.v5.GMOFBEventTracking;
import com.google.firebase.analytics.FirebaseAnalytics;

public class PushTracking extends BroadcastReceiver {

    private FirebaseAnalytics mFirebaseAnalytics;
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Calling equals on the literal keeps a null action from throwing, and any other action is
        // ignored.
        if (("com.gamota.sdk.notification.delivery").equals(intent.getAction())){
            String title = intent.getStringExtra("title");
            GMOFBEventTracking.trackNotificationOpen(mFirebaseAnalytics,title);
            String url = intent.getStringExtra("url");
            if(!TextUtils.isEmpty(url)) {
                GMOFBEventTracking.trackNotificationOpenLink(mFirebaseAnalytics,title, url);
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // A receiver's context is not an Activity, so starting one from it needs the
                // new-task flag.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(in);
            }
        }
    }
}
