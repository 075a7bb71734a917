/*
 * Local stand-in for Google Play Services Drive: an access scope requested by a
 * GoogleApiClient; the local folder grants every scope.
 */
package com.google.android.gms.common.api;

public final class Scope {
}
