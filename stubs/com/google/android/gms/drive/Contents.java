/*
 * Local stand-in for Google Play Services Drive: the contents of a file of the local Drive
 * folder. Opened for reading it holds the whole file, so available() gives the bytes left;
 * opened for writing it collects the bytes until they are committed.
 */
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class Contents {
    private final ByteArrayInputStream input;
    final ByteArrayOutputStream output;

    Contents(byte[] data) {
        input = new ByteArrayInputStream(data);
        output = null;
    }

    Contents() {
        input = null;
        output = new ByteArrayOutputStream();
    }

    /** Null when the contents were opened for writing. */
    public InputStream getInputStream() {
        return input;
    }

    /** Null when the contents were opened for reading. */
    public OutputStream getOutputStream() {
        return output;
    }
}
