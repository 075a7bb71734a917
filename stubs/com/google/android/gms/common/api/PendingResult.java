/*
 * Local stand-in for Google Play Services Drive: the result of a call on the local Drive
 * folder. The call has already run on the calling thread, so await() returns at once.
 */
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
