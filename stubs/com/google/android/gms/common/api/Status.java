/*
 * Local stand-in for Google Play Services Drive: tells whether a call on the local Drive
 * folder really succeeded.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
