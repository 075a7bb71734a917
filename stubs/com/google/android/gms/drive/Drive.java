/*
 * Local stand-in for Google Play Services Drive: the entry point of a Drive kept in a local
 * folder on this device. The folder is the system property gms.drive.folder when it is set,
 * else GoogleDrive on the external storage.
 */
package com.google.android.gms.drive;

import android.os.Environment;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {
    public static final String FOLDER_PROPERTY = "gms.drive.folder";

    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope();
    public static final DriveApi DriveApi = new DriveApi();

    private Drive() {
    }

    /** The local folder that holds the Drive files; it is the root folder. */
    public static File getLocalFolder() {
        String path = System.getProperty(FOLDER_PROPERTY);
        return path != null ? new File(path) : new File(Environment.getExternalStorageDirectory(), "GoogleDrive");
    }
}
