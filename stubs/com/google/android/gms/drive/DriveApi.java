/*
 * Local stand-in for Google Play Services Drive: queries, opens and creates files of the
 * local Drive folder. Every call runs at once on the calling thread and its status tells
 * what really happened; a client that is not connected gets a failed status.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves each call from files under the local folder on the calling thread, where Play Services
 * goes through the Drive service; query walks every subfolder depth-first in name order and keeps
 * the files that meet each filter.
 */
public final class DriveApi {
    public static final class MetadataBufferResult implements Result {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    public static final class ContentsResult implements Result {
        private final Status status;
        private final Contents contents;

        ContentsResult(Status status, Contents contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Contents getContents() {
            return contents;
        }
    }

    DriveApi() {
    }

    /** The files under the root folder that match every filter of the query. */
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<Metadata>();
        Status status = checkConnected(client);
        if (status.isSuccess())
            collect(Drive.getLocalFolder(), query, found);
        return new PendingResult<MetadataBufferResult>(new MetadataBufferResult(status, new MetadataBuffer(found)));
    }

    public DriveFile getFile(GoogleApiClient client, DriveId id) {
        return new DriveFile(id);
    }

    public PendingResult<ContentsResult> newContents(GoogleApiClient client) {
        Status status = checkConnected(client);
        return new PendingResult<ContentsResult>(new ContentsResult(status, status.isSuccess() ? new Contents() : null));
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveFolder(new DriveId(Drive.getLocalFolder()));
    }

    private static void collect(File folder, Query query, List<Metadata> found) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory())
                collect(file, query, found);
            else if (matches(file, query))
                found.add(new Metadata(new DriveId(file)));
        }
    }

    private static boolean matches(File file, Query query) {
        for (Filter filter : query.getFilters()) {
            // A parents filter matches only the file's direct folder, and a title filter compares
            // the exact file name.
            Object value = filter.getField() == SearchableField.PARENTS ? new DriveId(file.getParentFile()) : file.getName();
            if (!filter.getValue().equals(value))
                return false;
        }
        return true;
    }

    static Status checkConnected(GoogleApiClient client) {
        return new Status(client != null && client.isConnected());
    }

    /** Replaces the file with the bytes written to the contents. */
    static Status write(GoogleApiClient client, File file, Contents contents) {
        Status status = checkConnected(client);
        if (!status.isSuccess())
            return status;
        try {
            FileOutputStream stream = new FileOutputStream(file);
            try {
                contents.output.writeTo(stream);
            } finally {
                stream.close();
            }
            return new Status(true);
        } catch (IOException e) {
            return new Status(false);
        }
    }
}
