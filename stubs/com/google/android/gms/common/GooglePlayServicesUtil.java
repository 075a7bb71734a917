/*
 * Local stand-in for Google Play Services Drive: the services count as available when the
 * local folder that plays the part of Google Drive can be created and written.
 */
package com.google.android.gms.common;

import android.content.Context;

import com.google.android.gms.drive.Drive;

import java.io.File;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        File folder = Drive.getLocalFolder();
        folder.mkdirs();
        return folder.isDirectory() && folder.canWrite() ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }
}
