/*
 * Local stand-in for Google Play Services Drive: the title (the file name in the local Drive
 * folder) of a file to create; the MIME type is not kept.
 */
package com.google.android.gms.drive;

public final class MetadataChangeSet {
    public static final class Builder {
        private String title;

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(title);
        }
    }

    final String title;

    private MetadataChangeSet(String title) {
        this.title = title;
    }
}
