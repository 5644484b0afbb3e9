package com.google.android.gms.auth;

/** Stand-in for the GMS auth checked exception. */
public class GoogleAuthException extends Exception {
}
