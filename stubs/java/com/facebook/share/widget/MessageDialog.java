package com.facebook.share.widget;

import android.app.Activity;

/** Stand-in for Facebook's Messenger dialog: answers as the stand-in ShareDialog does. */
public class MessageDialog extends ShareDialog {
    public MessageDialog(Activity activity) {
        super(activity);
    }
}
