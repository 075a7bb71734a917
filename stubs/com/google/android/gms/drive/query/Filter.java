/*
 * Local stand-in for Google Play Services Drive: one condition of a query on the local Drive
 * folder: a file property must equal (or, for parents, contain) a value.
 */
package com.google.android.gms.drive.query;

public final class Filter {
    private final SearchableField<?> field;
    private final Object value;

    Filter(SearchableField<?> field, Object value) {
        this.field = field;
        this.value = value;
    }

    public SearchableField<?> getField() {
        return field;
    }

    public Object getValue() {
        return value;
    }
}
