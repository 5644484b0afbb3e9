package com.facebook.login;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

/**
 * Stand-in for Facebook's LoginManager; there is no Facebook here. A login answers at once to the
 * callback registered last: success with the token set by setStandInToken (a test or the start
 * command sets it), or cancel while none is set.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static String standInToken;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public static void setStandInToken(String token) {
        standInToken = token;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        answer();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        answer();
    }

    public void logOut() {
    }

    private void answer() {
        if (standInToken == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult(new AccessToken(standInToken)));
        }
    }
}
