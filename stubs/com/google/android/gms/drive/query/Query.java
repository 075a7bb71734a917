/*
 * Local stand-in for Google Play Services Drive: a query on the local Drive folder; a file
 * matches when it meets every filter.
 */
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Query {
    public static final class Builder {
        private final List<Filter> filters = new ArrayList<Filter>();

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Query build() {
            return new Query(new ArrayList<Filter>(filters));
        }
    }

    private final List<Filter> filters;

    private Query(List<Filter> filters) {
        this.filters = filters;
    }

    public List<Filter> getFilters() {
        return Collections.unmodifiableList(filters);
    }
}
