package com.google.android.gms.common;

/** Stand-in for a GMS connection result; the stand-in client never fails to connect. */
public class ConnectionResult {
}
