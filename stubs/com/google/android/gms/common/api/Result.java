/*
 * Local stand-in for Google Play Services Drive: the result of a call on the local Drive
 * folder, carrying the status of that call.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
