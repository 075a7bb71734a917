/*
 * Local stand-in for Google Play Services Drive: names an access scope requested by a
 * GoogleApiClient; the local folder grants every scope.
 */
package com.google.android.gms.common.api;

public final class Scope {
    private final String name;

    public Scope(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
