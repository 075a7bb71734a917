/*
 * Local stand-in for Google Play Services Drive: an API added to a GoogleApiClient (only
 * Drive.API exists here).
 */
package com.google.android.gms.common.api;

public final class Api {
}
