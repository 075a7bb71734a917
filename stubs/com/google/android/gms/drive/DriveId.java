/*
 * Local stand-in for Google Play Services Drive: identifies a file or folder of the local
 * Drive folder by its path.
 */
package com.google.android.gms.drive;

import java.io.File;

public final class DriveId {
    final File file;

    DriveId(File file) {
        this.file = file.getAbsoluteFile();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DriveId && ((DriveId) other).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return "DriveId:" + file.getPath();
    }
}
