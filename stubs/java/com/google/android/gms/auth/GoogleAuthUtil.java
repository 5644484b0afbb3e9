package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for GoogleAuthUtil; there is no Google here. The token it gives for an account is the
 * account name itself, which the stand-in login server maps to one of its accounts.
 */
public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return accountName;
    }
}
