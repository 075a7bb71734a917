/*
 * Keeps a filtered and sorted view over the rows of a ColumnTable. sortedRows maps view positions
 * to table rows, and rowPositions maps table rows back to positions. rebuildIndex builds the view
 * in one of two ways: a plain scan that applies the filters and then quicksorts by the sort keys,
 * or, for a tree table, a walk in tree order over the range of the selected subtree that marks
 * matching, visible and kept rows in byte flag arrays. selectRow and cycleSelection move the view
 * to the subtree under anchorRow, update the tree's detached flags and then rebuild. Until an
 * index is built, visibleCount stays negative and rows map to themselves.
 */
package unnamed;

import com.velsaren.ActivityCalendar;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ColumnTable.FieldType;

@Persistent
public final class RowFilterSort {
    // Owner table. We need this to access rows.
    public ColumnTable table = null;

    /**
     * When set, rebuildIndex takes the plain scan path even for a table with a tree.
     */
    @Serialized public boolean bypassIndex = false;
    /**
     * Set by rebuildIndex when any visible tree row is expanded; it is cleared at the start of
     * every rebuild.
     */
    @Serialized public boolean truncated = false;
        
    /**
     * Together with an applied active filter, this turns on grouping: matches are collected and
     * their ancestors are made visible.
     */
    @Serialized public boolean ascendingFirst = false;
    /**
     * Together with an applied active filter, every row in range becomes a candidate (bfs); if
     * ascendingFirst is off as well, every match is shown (dfs).
     */
    @Serialized public boolean descendingFirst = false;
    
    @Serialized public boolean ready = true;   

    /**
     * Lets rows that are not shown directly still be tested, marked as matches and counted in pass
     * 1, although pass 1 does not make them visible.
     */
    @Serialized public boolean allowAll = false;

    /**
     * When set, rebuildIndex also computes keptFlags and filteredCount.
     */
    @Serialized public boolean persistent = false;
    
    /**
     * Inclusive bounds, in tree order, of the rows rebuildIndex scans. An empty subtree gives
     * rangeEnd -1, below rangeStart, so the scan visits nothing.
     */
    int rangeStart = -1;
    int rangeEnd = -1;

    // Filter, sort, and selection
    @Serialized int sortedRows[] = null;
    /**
     * sortedRows holds table rows in view order in its first visibleCount slots. rowPositions is
     * its inverse; only the tree path fills it, with -1 for hidden rows.
     */
    @Serialized int rowPositions[] = null;
    
    /**
     * -1 means no index has been built, so the getters fall back to the table size and the
     * identity mapping.
     */
    @Serialized public int visibleCount = -1;
    /**
     * Number of rows marked as matches in tree pass 1; the plain path leaves it at zero.
     */
    @Serialized int selectedCount = -1;
    /**
     * Stays -1 unless the persistent pass has counted the kept rows.
     */
    @Serialized int filteredCount = -1;
    
    /**
     * Per-row flags (0 or 1) indexed by table row and sized to the table capacity by
     * ensureCapacity.
     */
    public byte visibleFlags[] = null;
    byte matchFlags[] = null;
    public byte keptFlags[] = null;
    
    /**
     * Created by the first addFilter; each filter's index is its position in this list.
     */
    public ArrayList<Filter> filters = null;
    public ArrayList<SortKey> sortKeys = null;
    
    /**
     * Set by clearSortKeys and cleared by updateIfNeeded, which reindexes a tree table while this
     * is set or while sort keys exist.
     */
    private boolean stale = true;
    
    /**
     * 0 for the whole tree; otherwise one more than the depth of the anchor, so ancestor walks
     * start below the anchor.
     */
    public int depth = 0;
    /**
     * Row id of the selected subtree root, not a table index, so every use resolves it through
     * table.findIndex; -1 when there is none.
     */
    public int anchorRow = -1;

    public RowFilterSort(ColumnTable t) {
        table = t;
    }
    
    // Without a built index every row of the table counts
    public final int getVisibleCount() {
        return visibleCount < 0 ? table.size() : visibleCount;
    }

    // Without a built index every row of the table counts
    public final int getFilteredCount() {
        return filteredCount < 0 ? table.size() : filteredCount;
    }

    /**
     * Maps a view position to a table row. It is the identity before any index is built and -1
     * outside 0..visibleCount-1; e.g. with visibleCount 3 and sortedRows {5,2,9}, getRow(1) is 2
     * and getRow(3) is -1.
     */
    public final int getRow(int i) {
        return ((visibleCount < 0) ? i : 
            ((i < 0 || i >= visibleCount) ? -1 : sortedRows[i]));
    }

    /**
     * Maps a table row back to its view position; it is the identity before any index is built and
     * -1 for a row outside the table.
     */
    public final int getPosition(int row) {
        return (visibleCount < 0) ? row :
            ((row < 0 || row >= table.size()) ? -1 : rowPositions[row]);
    }

    /**
     * Always appends an applied filter; the index only checks that filters are added in order.
     * E.g. calling it with 2 when one filter exists throws, because the new filter's index is 1.
     */
    public final Filter addFilterAt(int i, int column, FilterOp op, boolean active) {
        Filter f = addFilter(column, op, active, true);
        if (i != f.index) {
            throw new RuntimeException(String.format("Wrong filter index %d '%s' in '%s'", i, 
                    table.fields.get(f.column).name,
                    table.tableName));
        }
        return f;
    }

    /**
     * The filter's type is copied from the table field of the column when it is created, so column
     * must be a valid field index.
     */
    public final Filter addFilter(int column, FilterOp op, boolean active, boolean applied) {
        if (filters == null) {
            filters = new ArrayList<Filter>();
        }

        // Filter is an inner class, so each filter is bound to this instance.
        Filter filter = this.new Filter();
        filter.index = filters.size();
        filters.add(filter);

        filter.column = column;
        filter.op = op;
        filter.active = active;
        filter.applied = applied;

        filter.type = table.fields.get(filter.column).type;
        return filter;
    }

    /**
     * True only when some filter is both applied and active.
     */
    public final boolean hasActiveFilter() {
        if (filters != null) {
            for (int i = 0; i < filters.size(); ++i) {
                Filter f = filters.get(i);
                if (f.applied && f.active) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * A row passes only if every active filter accepts it. With no filters, no active ones, or an
     * op or type that has no case here, the row is accepted.
     */
    public final boolean matches(int row) {
        if (filters != null) {
            int n = filters.size();
            for (int i = 0; i < n; ++i) {
                Filter f = filters.get(i);
                if (f.active) {
                    switch(f.op) {                    
                        case Contains:                    
                            String value = table.getString(row, f.column);
                            // Only the row value is lowercased, so stringValue must already be
                            // lowercase to match. A null on either side rejects the row.
                            if (value == null || f.stringValue == null || !value.toLowerCase().contains(f.stringValue)) {                                
                                return false;
                            }
                            break;
                    
                        // Equality is checked for Int, String and Bool fields only. String
                        // equality is case-sensitive, unlike Contains and Starts, and needs a
                        // non-null stringValue.
                        case Equal:
                            switch(f.type) {
                                case Int:
                                    if (f.intValue != table.getInt(row, f.column)) {
                                        return false;
                                    }
                                    break;
                                case String:
                                    if (!f.stringValue.equals(table.getString(row, f.column))) {
                                        return false;
                                    }
                                    break;                    
                                case Bool:
                                    if (f.boolValue != table.getBool(row, f.column)) {
                                        return false;
                                    }
                                    break;
                            }
                            break;
                        
                        case Less:
                            switch(f.type) {
                                case Double:
                                    if (!(table.getDouble(row, f.column) < 0)) {
                                        return false;
                                    }                                                                        
                                    break;
                            }     
                            break;
                    
                        case Greater:
                            switch(f.type) {
                                case Double:
                                    if (!(table.getDouble(row, f.column) > 0)) {
                                        return false;
                                    }
                                    break;
                            }     
                            break;
                        
                        // For Long fields the row passes when its value is at most longValue.
                        case LessEq:
                            switch(f.type) {
                                case Long:
                                    if (table.getLong(row, f.column) > f.longValue) {
                                        return false;
                                    }
                                    break;
                                case Double:
                                    if (!(table.getDouble(row, f.column) <= 0)) {
                                        return false;
                                    }
                                    break;
                            }     
                            break;
                        
                        // For Long fields the row passes when its value is at least longValue.
                        case GreaterEq:
                            switch(f.type) {
                                case Long:
                                    if (table.getLong(row, f.column) < f.longValue) {
                                        return false;
                                    }
                                    break;
                                case Double:
                                    if (!(table.getDouble(row, f.column) >= 0)) {
                                        return false;
                                    }
                                    break;
                            }                     
                            break;
                        
                        case Starts:
                            value = table.getString(row, f.column);
                            if (value == null || f.stringValue == null || !value.toLowerCase().startsWith(f.stringValue)) {
                                return false;
                            }                            
                            break;
                        
                        // Scans columns column..lastColumn in order. The first negative value
                        // rejects the row, and the first value equal to intValue accepts it. E.g.
                        // with intValue 4, the values {2,4,-1} match at the second column, while
                        // {2,-1,4} are rejected before the 4 is reached.
                        case MultipleFieldsEqual:
                            boolean match = false;
                            for (int column = f.column; column <= f.lastColumn; ++column) {
                                int v = table.getInt(row, column);
                                if (v < 0) {
                                    return false;
                                } else if (f.intValue == v) {
                                    match = true;
                                    break;
                                }
                            }
                            if (!match) {
                                return false; 
                            }
                            break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Appends a key whose type is read from the table field of the given column.
     */
    public final SortKey addSortKey(int column, SortDirection dir) {
        if (sortKeys == null) {
            sortKeys = new ArrayList<SortKey>();
        }
        SortKey key = this.new SortKey();
        key.column = sortKeys.size();
        sortKeys.add(key);
        key.column = column;
        key.direction = dir;
        key.type = table.fields.get(key.column).type;
        return key;
    }
    
    /**
     * Also marks the view stale, so the next updateIfNeeded reindexes a tree table.
     */
    public final void clearSortKeys() {
        if (sortKeys != null) {
            sortKeys.clear();
        }
        stale = true;
    }
    
    public final boolean hasSortKeys() {
        return (sortKeys != null && sortKeys.size() > 0);
    }
    
    /**
     * Case-insensitive order that puts null after every string; two nulls, or the same reference,
     * tie.
     */
    private static int compareStrings(String a, String b) {
        return (a == b)? 
            0 : ((a == null)? 1 : ((b == null)? -1 : a.compareToIgnoreCase(b)));
    }

    /**
     * Returns 0 when all keys tie. Int keys are compared and Bool keys subtract directly; Long
     * and Double differences are reduced to their sign.
     */
    public final int compareRows(int a, int b) {
        int d;
        if (sortKeys != null) {
            for (int i = 0; i < sortKeys.size(); ++i) {
                // Descending keys swap the two rows instead of negating the result.
                boolean ascending = sortKeys.get(i).direction == SortDirection.Ascending;
                switch(sortKeys.get(i).type) {
                    case Int:
                        if (ascending) {
                            d = Integer.compare(table.getInt(a, sortKeys.get(i).column), 
                                table.getInt(b, sortKeys.get(i).column));
                            if (d != 0) { 
                                return d; 
                            }
                        } else {
                            d = Integer.compare(table.getInt(b, sortKeys.get(i).column), 
                                table.getInt(a, sortKeys.get(i).column));
                            if (d != 0) { 
                                return d; 
                            }
                        }
                        break;

                    case Bool:
                        if (ascending) {
                            d = (table.getByte(a, sortKeys.get(i).column) - 
                                table.getByte(b, sortKeys.get(i).column));
                            if (d != 0) { 
                                return d; 
                            }
                        } else {
                            d = (table.getByte(b, sortKeys.get(i).column) - 
                                table.getByte(a, sortKeys.get(i).column));
                            if (d != 0) { 
                                return d; 
                            }
                        }
                        break;

                    case String:
                        if (ascending) {
                            d = compareStrings(table.getString(a, sortKeys.get(i).column), 
                                table.getString(b, sortKeys.get(i).column));
                            if (d != 0) { 
                                return d; 
                            }
                        } else {
                            d = compareStrings(table.getString(b, sortKeys.get(i).column), 
                                table.getString(a, sortKeys.get(i).column));
                            if (d != 0) { 
                                return d; 
                            }
                        }
                        break;

                    case Long:
                        if (ascending) {
                            long c = (table.getLong(a, sortKeys.get(i).column) - 
                                table.getLong(b, sortKeys.get(i).column));
                            if (c != 0) { 
                                return Long.signum(c); 
                            }
                        } else {
                            long c = (table.getLong(b, sortKeys.get(i).column) - 
                                table.getLong(a, sortKeys.get(i).column));
                            if (c != 0) { 
                                return Long.signum(c); 
                            }
                        }
                        break;
                    
                    case Double:
                        if (ascending) {
                            double c = (table.getDouble(a, sortKeys.get(i).column) - 
                                table.getDouble(b, sortKeys.get(i).column));
                            if (c != 0) { 
                                return (int) Math.signum(c); 
                            }
                        } else {
                            double c = (table.getDouble(b, sortKeys.get(i).column) - 
                                table.getDouble(a, sortKeys.get(i).column));
                            if (c != 0) { 
                                return (int) Math.signum(c); 
                            }
                        }
                        break;
                }
            }
        }
        return 0;
    }

    // Equal rows are ordered by row index, so no two rows compare as equal
    private int compareRowsOrdered(int a, int b) {
        int c = compareRows(a, b);
        // E.g. tied rows 7 and 3 give 4, so row 3 comes first.
        return (c == 0) ? a - b : c;
    }

    /**
     * Sorts sortedRows[a..b], inclusive, in place using quicksort around the middle slot's row.
     * The total order from compareRowsOrdered makes each scan stop at the pivot. A range with b <=
     * a, such as 0..-1 for an empty view, returns at once.
     */
    public final void sortRange(int a, int b) {
        if (b <= a) {
            return;
        }
        int i = a, j = b, x = sortedRows[i + (j - i) / 2], t;
        do {
            while(i < b && compareRowsOrdered(sortedRows[i], x) < 0) ++i;
            while(j > a && compareRowsOrdered(sortedRows[j], x) > 0) --j;
            // Crossed indices end the partition; a[..j] and [i..]b are then sorted separately.
            if (i <= j) {
                t = sortedRows[i];
                sortedRows[i] = sortedRows[j];
                sortedRows[j] = t;
                ++i; --j;
            }
        }
        while(i <= j);
        if (a < j) sortRange(a, j);
        if (i < b) sortRange(i, b);
    }

    /**
     * Compares value with the long in the calendar's dateFieldIndex field of
     * NoteManager.instance.notes, at a position of that table's ascendingSort view.
     */
    public static final class SearchKey {
        public long value;
        private ActivityCalendar calendar;

        public SearchKey(ActivityCalendar calendar) {
            this.calendar = calendar;
        }

        /**
         * Returns the sign of value minus the stored long: -1 when the key sorts before that
         * position, 1 when after.
         */
        public final int compareAt(int position) {
            int i = NoteManager.instance.notes.ascendingSort.getRow(position);
            long d = value - NoteManager.instance.notes.getLong(i, calendar.dateFieldIndex);
            return (d < 0) ? -1 : ((d > 0) ? 1 : 0);
        }
    }

    /**
     * Binary search over positions 0..getVisibleCount()-1 using key.compareAt. With offset 0 it
     * returns the position of an equal key, or -1. On a hit with another offset, it walks across
     * equal keys. On a miss, it returns the slot before the first greater key. An empty view
     * returns 0. E.g. for {10,20,20,30}, key 20 with offset -1 gives 1, with offset 1 gives 3, and
     * key 25 gives 3.
     */
    public final int findInsertPoint(SearchKey key, int offset) {
        int i = 0;
        if (getVisibleCount() > 0) {
            int lo = 0;
            int hi = getVisibleCount() - 1;
            int d;
            while (true) {
                i = (lo + hi)/2;
                d = key.compareAt(i);
                // The search stops on an equal key or once the range is down to one position; d
                // then holds the comparison at i.
                if (d == 0 || lo == hi) {
                    break;
                } else if (d < 0) {
                    // When i is already lo, hi is set to i, so the next round ends with lo == hi
                    // instead of crossing.
                    if (i > lo) {
                        hi = i - 1;
                    } else {
                        hi = i;
                    }
                } else if (d > 0) {
                    if (i < hi) {
                        lo = i + 1;
                    } else {
                        lo = i;
                    }
                }
            }

            if (offset == 0) {
                return d == 0 ? i : -1;
            }

            if (d == 0) {
                while(i + offset >= 0 && i + offset < getVisibleCount() 
                        && key.compareAt(i + offset) == 0) {
                    i = i + offset;
                }
                // Offset -1 lands on the first equal key. Any other offset ends on the last equal
                // key reached and steps one past it.
                if (offset != -1) {
                    i++;
                }
            } else if (d < 0) {
                ;//insert before
            } else {
                i = i + 1;
            }
        }
        return i;
    }

    public final class Filter {
        public int index = -1; // To use with relative index
        public int column = -1;
        /**
         * Inclusive last column scanned by MultipleFieldsEqual.
         */
        public int lastColumn = -1;
        /**
         * matches tests every active filter, while hasActiveFilter and the tree options also
         * require applied.
         */
        public boolean active = false;
        public boolean applied = false;
        public FilterOp op = FilterOp.None;
        public FieldType type = FieldType.Undefined;
        public int intValue = -2;
        public long longValue = 0;
        public boolean boolValue = false;
        public String stringValue = null;
    }

    public enum FilterOp {
        None,
        Equal,
        MultipleFieldsEqual,
        Less,
        Greater,
        LessEq,
        GreaterEq,
        Contains,
        Starts
    }

    public enum SortDirection {
        Ascending,
        Descending
    }

    public final class SortKey {
        public int column = -1;
        public SortDirection direction = SortDirection.Ascending;
        public FieldType type = FieldType.Undefined;
    }

    /**
     * For a tree table, the table is reindexed when sort keys exist or the view is stale. This
     * index is then always rebuilt, and stale is cleared even when there is no tree.
     */
    public final void updateIfNeeded() {
        if (table.hasTree && (hasSortKeys() || stale)) {
            table.reindex();
        }
        stale = false;
        rebuildIndex();
    }

    public final void rebuild() {
        // An entered folder is narrowed again, so its own fold does not hide its rows.
        int r = depth > 0 ? table.findIndex(anchorRow) : -1;
        // With depth 0, or an anchor for which findIndex gives a negative index, the index is
        // rebuilt with the current ranges and flags.
        if (r >= 0) selectRow(r); else rebuildIndex();
    }

    /**
     * Every per-row array is indexed by table row. One that is shorter than the capacity is
     * replaced by a new zeroed array, not copied, so rebuildIndex refills everything it reads.
     */
    final void ensureCapacity() {
        if (sortedRows == null || sortedRows.length < table.getCapacity()) {
            sortedRows = new int[table.getCapacity()];
        }
        if (rowPositions == null || rowPositions.length < table.getCapacity()) {
            rowPositions = new int[table.getCapacity()];
        }
        if (matchFlags == null || matchFlags.length < table.getCapacity()) {
            matchFlags = new byte[table.getCapacity()];
        }
        if (keptFlags == null || keptFlags.length < table.getCapacity()) {
            keptFlags = new byte[table.getCapacity()];
        }
        if (visibleFlags == null || visibleFlags.length < table.getCapacity()) {
            visibleFlags = new byte[table.getCapacity()];
        }
    }

    /**
     * Recomputes the view from the filters, sort keys and tree state. Counts are reset on every
     * run, so the getters always report the latest rebuild.
     */
    public final void rebuildIndex() {
        ensureCapacity();

        truncated = false;

        visibleCount = 0;
        selectedCount = 0;
        filteredCount = -1;

        int size = table.size();
        boolean active = false;

        // This check ignores applied, so an active filter that is not applied is still evaluated
        // by matches.
        if (filters != null) {
            for (int i = 0; i < filters.size(); ++i) {
                if (filters.get(i).active) {
                    active = true; 
                    break;
                }
            }
        }

        if (table.hasTree && !bypassIndex) {
            boolean hasActiveFilter = hasActiveFilter();
            // E.g. with both first flags and an applied active filter, grouping and bfs hold but
            // dfs does not.
            boolean grouping = hasActiveFilter && ascendingFirst;
            boolean bfs = hasActiveFilter && descendingFirst;
            boolean dfs = hasActiveFilter && descendingFirst && !ascendingFirst;

            int n = table.size();

            // Limit tree wset to the currently selected subtree
            if (depth > 0) {
                // The subtree is the run of tree-ordered rows after the anchor whose ancestor at
                // the anchor's depth is the anchor; the first row outside it ends the run.
                int i = table.findIndex(anchorRow);
                int selectedDepth = table.tree.depth[table.toColumnIndex(i)];

                int p = table.tree.rowPosition[i] +1;
                int q = -1;
                for (int j = p; j < n; ++j) {
                    final int row = table.tree.sortedRows[j];
                    if (table.tree.ancestors[selectedDepth][table.toColumnIndex(row)] != anchorRow) {
                        break;
                    }
                    q = j;
                }
                rangeStart = p;
                rangeEnd = q;
            } else {
                rangeStart = 0;
                rangeEnd = n-1;
            }

            // The whole capacity is cleared because the passes only set entries inside the range.
            Arrays.fill(matchFlags, (byte) 0);
            Arrays.fill(visibleFlags, (byte) 0);

            // Pass 1 - mark matching rows
            for (int j = rangeStart; j <= rangeEnd; j++) {
                int i = table.tree.sortedRows[j];

                // Without dfs, only detached rows become visible here; bfs still lets every row in
                // range match and be collected for grouping.
                boolean show_if = dfs || table.tree.isDetachedRow(i);
                boolean show_first = bfs || show_if;

                if (allowAll || show_first) {
                    if (!active || matches(i)) {
                        matchFlags[i] = 1;
                        selectedCount++;
                        if (show_first) {
                            if (show_if) {
                                visibleFlags[i] = 1;
                            }
                            if (grouping) {
                                // While grouping, sortedRows holds the matching candidates for
                                // pass 1.5; pass 2 overwrites it.
                                sortedRows[visibleCount++] = i;
                            }
                        }
                    }
                }
            }

            // Pass 1.5 - find and mark absent parents when grouping rows
            if (grouping) {
                // Each candidate's ancestors from the view depth down are made visible, stopping
                // at the first final ancestor, which is shown while the candidate below it is not.
                // E.g. a depth-3 match whose depth-1 ancestor is final shows ancestors 0 and 1
                // only.
                for (int j = 0; j < visibleCount; j++) {
                    int i = sortedRows[j];

                    int d = table.tree.depth[table.toColumnIndex(i)];
                    for (int p = depth; p <= d; ++p) {
                        int k = table.findIndex(table.tree.ancestors[p][table.toColumnIndex(i)]);
                        if (p == d) { 
                            visibleFlags[i] = 1;
                        } else {
                            visibleFlags[k] = 1;
                            if (table.tree.isFinalRow(k)) {
                                break;
                            }
                        }
                    }
                }
            }

            // Pass 2 - only store visible rows in correct order
            Arrays.fill(rowPositions, -1);
            // Visible rows are laid out in tree order with their positions recorded; hidden rows
            // keep -1.
            Arrays.fill(sortedRows, -1);
            visibleCount = 0;
            for (int q = rangeStart; q <= rangeEnd; q++) {
                int i = table.tree.sortedRows[q];
                if (visibleFlags[i] == 1) {
                    rowPositions[i] = visibleCount;
                    sortedRows[visibleCount++] = i;
                }
            }

            for (int j = 0; j < visibleCount; j++) {
                int i = sortedRows[j];
                // Flag the index when any visible row is expanded
                if (table.tree.isExpandedRow(i)) {
                    truncated = true;
                    break;
                }
            }

            if (persistent) {
                // keptFlags starts as a copy of visibility.
                System.arraycopy(visibleFlags, 0, keptFlags, 0, visibleFlags.length);

                for (int q = rangeStart; q <= rangeEnd; q++) {
                    int i = table.tree.sortedRows[q];

                    // Expanded or selected rows are kept along with their kept group row
                    if (grouping) {
                        if (table.tree.isExpandedRow(i) || 
                            table.tree.isSelectedRow(i)) {
                            int r = table.tree.groupRow[table.toColumnIndex(i)];
                            r = table.findIndex(r);
                            // If the group row id no longer resolves, this row's match check below
                            // is skipped as well.
                            if (r < 0) {
                                continue;
                            }
                            if (keptFlags[r] == 1) {
                                keptFlags[i] = 1;
                            }
                        }
                    }

                    if (matchFlags[i] == 1) {
                        int d = table.tree.depth[table.toColumnIndex(i)];
                        boolean dropped = false;
                        // A matching row is dropped below an ancestor that is final and not kept
                        for (int p = depth; p < d; ++p) {
                            int k = table.findIndex(table.tree.ancestors[p][table.toColumnIndex(i)]);
                            // bfs turns dropping off, so under bfs every match is kept.
                            if (k >= 0 && !bfs && keptFlags[k] != 1 && table.tree.isFinalRow(k)) {
                                dropped = true;
                                break;
                            }
                        }
                        // Assigning here overrides the copied visibility, so a visible match below
                        // a final, unkept ancestor becomes unkept.
                        keptFlags[i] = (byte) ((dropped) ? 0 : 1);
                    }
                }
                // Only rows within the range are counted.
                filteredCount = 0;
                for (int q = rangeStart; q <= rangeEnd; q++) {
                    int i = table.tree.sortedRows[q];
                    filteredCount += keptFlags[i];
                }
            }
        } else {
            // Plain path: rows are taken in table order when they pass matches.
            for (int i = 0; i < size; ++i) {
                if (!active || matches(i)) {
                    sortedRows[visibleCount++] = i;
                }
            }
            // Any non-null key list triggers the sort; an empty one leaves rows in index order,
            // since compareRowsOrdered then falls back to a - b.
            if (sortKeys != null) {
                sortRange(0, visibleCount -1);
            }
        }
    }
    
    /**
     * Moves the view to the subtree under anchorRow, or resets it to the whole tree when the
     * anchor no longer resolves. Along the way it sets the tree's final and detached flags from
     * ignore_expanded and then rebuilds. Inside the subtree, expanded rows get final =
     * ignore_expanded. Rows are detached unless ignore_expanded is set and their group row is not
     * the anchor.
     */
    public final void cycleSelection(boolean ignore_expanded) {
        int p, r = table.findIndex(anchorRow);
        int n = table.size();
        
        if (r >= 0) {
            int d = table.tree.depth[table.toColumnIndex(r)];
            depth = d + 1;
            anchorRow = table.rowId(r);
            
            p = table.tree.rowPosition[r] + 1;
            int q = -1;
            boolean b = true;
            boolean edge = false;
            // Every tree row is visited; rows before the subtree (b still true) and rows from the
            // first outside row on (edge) are set not detached.
            for (int j = 0; j < n; j++) {
                int i = table.tree.sortedRows[j];
                
                if (!edge) {
                    if (j >= p) { 
                        if (table.tree.ancestors[d][table.toColumnIndex(i)] == anchorRow ) {
                            if (table.tree.isExpandedRow(i)) {
                                table.tree.setFinal(i, ignore_expanded);
                            }
                            if (table.tree.groupRow[table.toColumnIndex(i)] != anchorRow) {
                                table.tree.setDetached(i, !ignore_expanded);
                            } else {
                                table.tree.setDetached(i, true);
                            }
                            q = j;
                            b = false;
                        } else {
                            edge = true;
                            b = false; 
                        }
                    }
                }
                if (b || edge) {
                    table.tree.setDetached(i, false);
                }
            }
            
            // Limit tree wset to the currently selected subtree
            rangeStart = p;
            rangeEnd = q;
        } else {
            // Reset tree wset to the whole tree
            depth = 0;
            anchorRow = -1;
            rangeStart = 0;
            rangeEnd = n-1;
            
            // Here i runs over table indices, not tree order. A row with a group row id of 0 or
            // more is detached unless ignore_expanded is set; a row without one is always
            // detached.
            for (int i = 0; i < n; i++) {
                if (table.tree.isExpandedRow(i)) {
                    table.tree.setFinal(i, ignore_expanded);
                }
                if (table.tree.groupRow[table.toColumnIndex(i)] >= 0) {
                    table.tree.setDetached(i, !ignore_expanded);
                } else {
                    table.tree.setDetached(i, true);
                }
            }
        }
        
        rebuildIndex();
    }

    /**
     * Like cycleSelection, but it takes a table index and leaves final flags unchanged. A subtree
     * row is detached only when no ancestor between the new depth and its own depth is final, so
     * rows folded under a final row stay hidden.
     */
    public final void selectRow(int selectRow) {
        int n = table.size();
        int r = selectRow;

        // A negative index resets to the whole tree, recomputing detached flags from every row's
        // ancestors from depth 0.
        if (r >= 0) {
            int d = table.tree.depth[table.toColumnIndex(r)];
            depth = d + 1;
            anchorRow = table.rowId(r);

            int p = table.tree.rowPosition[r] + 1;
            boolean edge = false;
            boolean b = true;
            int q = -1;
            for (int j = 0; j < n; j++) {
                int i = table.tree.sortedRows[j];

                if (!edge) {
                    if (j >= p) { 
                        if (table.tree.ancestors[d][table.toColumnIndex(i)] == anchorRow) {
                            boolean inside = false;
                            int dd = table.tree.depth[table.toColumnIndex(i)];
                            for (int level = depth; level < dd; ++level) {
                                int k = table.findIndex(table.tree.ancestors[level][table.toColumnIndex(i)]);
                                if (table.tree.isFinalRow(k)) {
                                    inside = true;
                                    break;
                                }
                            }

                            table.tree.setDetached(i, !inside);

                            q = j;
                            b = false;
                        } else {
                            edge = true;
                            b = false;
                        }
                    }
                }
                if (b || edge) {
                    table.tree.setDetached(i, false);
                }                
            }

            // Limit tree wset to the currently selected subtree
            rangeStart = p;
            rangeEnd = q;
        } else {
            anchorRow = -1;
            depth = 0;
            rangeStart = 0;
            rangeEnd = n-1;

            for (int i = 0; i < n; i++) {
                int d = table.tree.depth[table.toColumnIndex(i)];
                boolean inside = false;
                for (int p = 0; p < d; ++p) {
                    int k = table.findIndex(table.tree.ancestors[p][table.toColumnIndex(i)]);
                    if (table.tree.isFinalRow(k)) {
                        inside = true;
                        break;
                    }
                }
                table.tree.setDetached(i, !inside);
            }
        }

        rebuildIndex();
    }
    
    /**
     * Moves the view up to the group row of the current anchor. With no anchor, or an anchor that
     * no longer resolves, it resets to the whole tree, and selectRow also resets when the group
     * row's index is negative.
     */
    public final void reselect() {
        if (anchorRow >= 0) {
            final int r = table.findIndex(anchorRow);
            if (r >= 0) {
                final int p = table.tree.groupRow[table.toColumnIndex(r)];
                selectRow(table.findIndex(p));
                return;
            }
        }
        selectRow(-1);
    }
    
    /**
     * Writes the first len ints as 4 bytes each, in ByteBuffer's default big-endian order;
     * readInts reads the same layout.
     */
    public static void writeInts(java.io.OutputStream os, int v[], int len) throws java.io.IOException {
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(len * 4);
        bb.asIntBuffer().put(v, 0, len);
        os.write(bb.array());
    }

    /**
     * Writes the first len bytes unchanged.
     */
    public static void writeBytes(java.io.OutputStream os, byte v[], int len) throws java.io.IOException {
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(len);
        bb.put(v, 0, len);
        os.write(bb.array());
    }

    /**
     * Decodes len big-endian ints into an array sized to the table capacity, so len must not
     * exceed it; slots past len stay zero.
     */
    public final int[] readInts(java.io.InputStream is, int len) throws java.io.IOException {
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(len * 4);
        is.read(bb.array(), 0, bb.capacity());
        java.nio.IntBuffer ib = bb.asIntBuffer();
        int[] r = new int[table.getCapacity()];
        ib.get(r, 0, len);
        return r;
    }

    /**
     * Copies len bytes into an array sized to the table capacity, so len must not exceed it; the
     * remaining slots stay zero.
     */
    public final byte[] readBytes(java.io.InputStream is, int len) throws java.io.IOException {
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(len);
        is.read(bb.array(), 0, bb.capacity());
        byte[] r = new byte[table.getCapacity()];
        bb.get(r, 0, len);
        return r;
    }
}
