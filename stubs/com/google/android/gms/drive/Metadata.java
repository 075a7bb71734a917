/*
 * Local stand-in for Google Play Services Drive: describes one file of the local Drive
 * folder found by a query.
 */
package com.google.android.gms.drive;

public final class Metadata {
    private final DriveId driveId;

    Metadata(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
