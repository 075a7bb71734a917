/*
 * Local stand-in for Google Play Services Drive: names an API added to a GoogleApiClient
 * (only Drive.API exists here).
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
