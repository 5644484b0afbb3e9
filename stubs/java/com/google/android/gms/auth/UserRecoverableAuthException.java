package com.google.android.gms.auth;

import android.content.Intent;

/** Stand-in for the GMS exception that carries a consent intent; the stand-in never throws it. */
public class UserRecoverableAuthException extends GoogleAuthException {
    public Intent getIntent() {
        return null;
    }
}
