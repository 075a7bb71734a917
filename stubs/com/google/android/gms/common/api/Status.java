/*
 * Local stand-in for Google Play Services Drive: tells whether a call on the local Drive
 * folder really succeeded, with the error that stopped it otherwise.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {
    private final boolean success;
    private final String message;

    public Status(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return success ? "Status: success" : "Status: failed: " + message;
    }
}
