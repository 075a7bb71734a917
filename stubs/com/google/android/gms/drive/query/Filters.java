/*
 * Local stand-in for Google Play Services Drive: builds the conditions of a query on the
 * local Drive folder.
 */
package com.google.android.gms.drive.query;

public final class Filters {
    private Filters() {
    }

    /** The file's parents include the value. */
    public static <T> Filter in(SearchableField<T> field, T value) {
        return new Filter(field, value);
    }

    /** The file's property equals the value. */
    public static <T> Filter eq(SearchableField<T> field, T value) {
        return new Filter(field, value);
    }
}
