/*
 * Local stand-in for Google Play Services Drive: a file of the local Drive folder, opened
 * for reading (its whole content) or for writing (replaced on commit).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads or replaces a local file at once, not through the Drive service, and ignores the download
 * listener.
 */
public final class DriveFile {
    public static final int MODE_READ_ONLY = 1;
    public static final int MODE_WRITE_ONLY = 2;

    /** Reading is done at once, so the listener is never called. */
    public interface DownloadProgressListener {
    }

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public PendingResult<DriveApi.ContentsResult> openContents(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        Status status = DriveApi.checkConnected(client);
        Contents contents = null;
        // Any mode other than MODE_WRITE_ONLY reads the whole file into memory.
        if (status.isSuccess() && mode == MODE_WRITE_ONLY) {
            contents = new Contents();
        } else if (status.isSuccess()) {
            try {
                FileInputStream stream = new FileInputStream(driveId.file);
                try {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] block = new byte[8192];
                    for (int n; (n = stream.read(block)) > 0; )
                        data.write(block, 0, n);
                    contents = new Contents(data.toByteArray());
                } finally {
                    stream.close();
                }
            } catch (IOException e) {
                status = new Status(false);
            }
        }
        return new PendingResult<DriveApi.ContentsResult>(new DriveApi.ContentsResult(status, contents));
    }

    public PendingResult<Status> commitAndCloseContents(GoogleApiClient client, Contents contents) {
        return new PendingResult<Status>(DriveApi.write(client, driveId.file, contents));
    }
}
