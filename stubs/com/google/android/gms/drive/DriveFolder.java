/*
 * Local stand-in for Google Play Services Drive: a folder of the local Drive folder, in which
 * files are created under their title.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public final class DriveFolder {
    public static final class DriveFileResult implements Result {
        private final Status status;

        DriveFileResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    private final DriveId driveId;

    DriveFolder(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    /** Writes the contents to a file named by the change set's title in this folder. */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, Contents contents) {
        return new PendingResult<DriveFileResult>(new DriveFileResult(DriveApi.write(client, new File(driveId.file, changeSet.title), contents)));
    }
}
