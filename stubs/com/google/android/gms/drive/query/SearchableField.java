/*
 * Local stand-in for Google Play Services Drive: the file properties a query on the local
 * Drive folder can test: the parent folder and the title (file name).
 */
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.DriveId;

public final class SearchableField<T> {
    public static final SearchableField<DriveId> PARENTS = new SearchableField<DriveId>();
    public static final SearchableField<String> TITLE = new SearchableField<String>();

    private SearchableField() {
    }
}
