package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google sign-in; there is no Google here. Nothing answers the sign-in intent: a test
 * or the start command's host (its account chooser) answers it with a result intent holding the
 * chosen account under the extra "email"; no result, or none with an email, is a failed sign-in.
 */
public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email));
    }
}
