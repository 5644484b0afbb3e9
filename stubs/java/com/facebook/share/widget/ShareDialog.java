package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

/**
 * Stand-in for Facebook's ShareDialog; there is no Facebook here. show answers at once to the
 * registered callback: a web (http or https) link is shared under a new post id, any other link
 * is an error, as Facebook only shares web links.
 */
public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        Log.i("FacebookShare", getClass().getSimpleName() + " " + content.getContentUrl());
        String scheme = content.getContentUrl() == null ? null : content.getContentUrl().getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
        } else {
            callback.onError(new FacebookException("not a web link: " + content.getContentUrl()));
        }
    }
}
