package com.google.android.gms.auth.api.signin;

/** Stand-in for a signed-in Google account: only its email. */
public class GoogleSignInAccount {
    private final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
