/*
 * Local stand-in for Google Play Services Drive: the outcome of a connection attempt to the
 * local folder that plays the part of Google Drive.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    /** The local Drive folder cannot be created or written. */
    public static final int SERVICE_MISSING = 1;
}
