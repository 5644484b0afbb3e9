package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for a Facebook login result: only its access token. */
public final class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
