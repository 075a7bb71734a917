/*
 * Drives an editable grid of fields and filters. A FieldTable holds one row per field, filter or
 * stand-alone value, and that row's numbered columns store its flags, callbacks and current value.
 * Each row is bound to a dataTable column at the record whose id is currentRow, or bound to a
 * dataModel filter by index, or holds its value itself. refreshDisplayValues copies filter state
 * into the rows, the click handlers edit row or record values through popups and dialogs, and
 * readFieldValues writes row values back into the filters. initTables must run before any add
 * method.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.alrevia.R;
import com.velsaren.ActivitySelectSingleRow;
import com.velsaren.CalculatorPopupWindow;
import com.velsaren.DataGridView;
import com.velsaren.NotesPopupWindow;

import java.util.Calendar;

import unnamed.ColumnTable.Field;
import unnamed.ColumnTable.FieldType;
import unnamed.RowFilterSort.Filter;
import unnamed.RowFilterSort.FilterOp;

public class DataGridFilter {
    /**
     * Rows shown in the grid. Every add method appends to it, and every handler reads and writes
     * its numbered columns.
     */
    public FieldTable table;
    /**
     * Built with the same schema by initTables. restoreFromPrevious copies values from its rows
     * into matching rows of table.
     */
    public FieldTable previousTable;

    /**
     * Records edited by rows that are neither filters nor stand-alone. Column 1 of such a row
     * gives the dataTable column.
     */
    public ColumnTable dataTable;
    /**
     * Its filters list is indexed by column 30 of filter rows. Its table supplies the lookup
     * fields that column 31 selects.
     */
    public RowFilterSort dataModel;
    /**
     * Row id of the record being edited, not a position. Every use converts it with
     * dataTable.findIndex first.
     */
    public int currentRow;

    /**
     * Reused by getSummaryText, which empties it on each call, so only the returned String should
     * be kept.
     */
    private StringBuilder valueBuilder = new StringBuilder(64);

    /**
     * Localized period labels. DateRangeHandler compares a row's display text with these exact
     * strings, so a list given to addDateRangeField must use them for any period that should be
     * computed.
     */
    public static final class DatePeriod {
        public static final String ANY = HelpStrings.pickByLocale("любой", "any");
        public static final String ALL = HelpStrings.pickByLocale("все", "all");
        public static final String RANGE = HelpStrings.pickByLocale("диапазон", "range");
        public static final String TODAY = HelpStrings.pickByLocale("сегодня", "today");
        public static final String WEEK = HelpStrings.pickByLocale("неделя", "week");
        public static final String QUARTER = HelpStrings.pickByLocale("квартал", "quarter");
        public static final String MONTH = HelpStrings.pickByLocale("месяц", "month");
        public static final String YEAR = HelpStrings.pickByLocale("год", "year");
    }

    /**
     * Period choices without ALL or RANGE. Picking ANY switches the two date filters off, and each
     * other entry sets them to the current period.
     */
    public static final String[] periodNames = {
            DatePeriod.ANY,
            DatePeriod.TODAY,
            DatePeriod.WEEK,
            DatePeriod.MONTH,
            DatePeriod.QUARTER,
            DatePeriod.YEAR,
    };

    /**
     * Three entries in the order that refreshDisplayValues and readFieldValues expect for Bool
     * filters: index 0 means the filter is off, 1 means true and 2 means false.
     */
    public static final String[] allYesNoOptions = {
            HelpStrings.pickByLocale("все", "all"),
            HelpStrings.pickByLocale("да", "yes"),
            HelpStrings.pickByLocale("нет", "no"),
    };

    static {
        String[] yesNoOptions = {
                HelpStrings.pickByLocale("да", "yes"),
                HelpStrings.pickByLocale("нет", "no"),
        };
    }

    /**
     * Ordered no then yes, for custom lists that are indexed by the byte form of a Bool value
     * column.
     */
    public static final String[] noYesOptions = {
            HelpStrings.pickByLocale("нет", "no"),
            HelpStrings.pickByLocale("да", "yes"),
    };

    /**
     * Schema for the grid rows. As an inner class, its computed columns read dataTable, dataModel
     * and currentRow of the owning DataGridFilter.
     */
    public final class FieldTable extends ColumnTable {
        /**
         * Decoded once per table in the constructor, and returned by column 42 for rows that have
         * help text.
         */
        public final Bitmap helpIcon;

        public DataGridFilter getOwner() { return DataGridFilter.this; }

        public FieldTable() {
            // HelpDisplay.appContext has to be set before any table is built.
            this.helpIcon = BitmapFactory.decodeResource(HelpDisplay.appContext.getResources(), R.drawable.ic_menu_pomosh);
        }

        /**
         * Linear scan of column 30 that returns the first row bound to filter fxIndex, or -1 when
         * there is none. Rows that are not filters are compared too.
         */
        public final int findFilterRow(int fxIndex) {
            for (int n = 0; n < size(); n++) {
                if (getInt(n, 30) == fxIndex) {
                    return n;
                }
            }
            return -1;
        }

        /**
         * Defines 43 columns, numbered 0 to 42, in a fixed order, and pairs each definition with
         * the number that every other method uses for it. Inserting or reordering a definition
         * shifts every hard-coded column number in this document.
         */
        public final void createField(final String name) {
            this.tableName = name;
            this.sparse = true;
            this.hasParent = false;
            this.hasTree = true;
            this.hasOrder = true;

            this.sorter.ready = false;
            checkFieldIndex(0, defineField("name", FieldType.String));
            checkFieldIndex(1, defineField("field1_index", FieldType.Int));
            final Field f2 = defineComputedField("field1_native_index", FieldType.Bool);
            checkFieldIndex(2, f2);
            f2.binding = new StatementBinding(this);
            checkFieldIndex(3, defineField("field1_enabled_index", FieldType.Int));
            final Field f4 = defineComputedField("field1_value", FieldType.String);
            checkFieldIndex(4, f4);
            // Display text of a row. Filter and stand-alone rows show a placeholder when empty,
            // then the list label in column 27, then a value formatted from the typed value
            // columns. Bound rows format the dataTable cell of the current record.
            f4.textSource = new TextSource() {
                @Override
                public String text(int row, boolean previewText, boolean numeric) {
                    // The placeholder depends on column 6: '- select -' when it is set, '- none -'
                    // otherwise.
                    if (getBool(row, 14) || getBool(row, 16)) {
                        if (getBool(row, 5)) {
                            if (getBool(row, 6)) {
                                return HelpStrings.pickByLocale("- выберите -", "- select -");
                            } else {
                                return HelpStrings.pickByLocale("- пусто -", "- none -");
                            }
                        }

                        // A label stored by a list pick or by refreshDisplayValues takes
                        // precedence over the raw value columns.
                        String displayValue = getString(row, 27);
                        if (displayValue != null && displayValue.length() > 0) {
                            return displayValue;
                        }

                        // Filter rows take their type from the bound filter. Stand-alone rows take
                        // it from the ordinal that addTypedField stored in column 28.
                        FieldType type = getBool(row, 14) ?
                                DataGridFilter.this.dataModel.filters.get(getInt(row, 30)).type
                                : FieldType.values()[getInt(row, 28)];
                        switch (type) {
                            case String:
                                return getString(row, 40);
                            case Int:
                                // Lookup filters show the linked label. Column 31 picks a field of
                                // dataModel.table, and column 36 holds the id of the chosen row in
                                // that field's linkTable. An id that is not found gives "".
                                // Non-lookup ints, and lookups whose link field is not String,
                                // fall through to column 40.
                                if (getBool(row, 7)) {
                                    int filteredField = getInt(row, 31);
                                    Field linkField = DataGridFilter.this.dataModel.table.fields.get(filteredField);
                                    switch (linkField.type) {
                                        case String:
                                            int linkRow = linkField.linkTable.findIndex(getInt(row, 36));
                                            if (linkRow >= 0) {
                                                return linkField.linkTable.getString(linkRow, linkField.linkColumn);
                                            }
                                            return "";
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case Bool:
                                // Custom lists index the names in column 25 by the byte of column
                                // 37. Without a list, the text is true or false.
                                if (getBool(row, 11)) {
                                    String[] customNames = (String[]) getObject(row, 25);
                                    return customNames[getByte(row, 37)];
                                } else {
                                    return String.valueOf(getBool(row, 37));
                                }
                            case Long:
                                return ColumnTable.formatDate(getLong(row, 39));
                            default:
                                return null;
                        }
                        return getString(row, 40);
                    }

                    // Bound rows read the current record, and column 1 gives the dataTable column.
                    int currentRowIndex = DataGridFilter.this.dataTable.findIndex(DataGridFilter.this.currentRow);
                    int fieldIndex = getInt(row, 1);
                    Field field = DataGridFilter.this.dataTable.fields.get(fieldIndex);

                    switch (field.type) {
                        case String:
                            // For String cells the placeholder comes from column 5, which checks
                            // the same dataTable cell.
                            if (getBool(row, 5)) {
                                if (getBool(row, 6)) {
                                    return HelpStrings.pickByLocale("- выберите -", "- select -");
                                } else {
                                    return HelpStrings.pickByLocale("- пусто -", "- none -");
                                }
                            } else {
                                return DataGridFilter.this.dataTable.getString(currentRowIndex, fieldIndex);
                            }
                        // Bool, Long and Double cells are formatted directly and never consult
                        // column 5, so they never show a placeholder.
                        case Bool:
                            if (getBool(row, 11)) {
                                String[] customNames = (String[]) getObject(row, 25);
                                return customNames[DataGridFilter.this.dataTable.getByte(currentRowIndex, fieldIndex)];
                            } else {
                                return String.valueOf(DataGridFilter.this.dataTable.getBool(currentRowIndex, fieldIndex));
                            }
                        case Long:
                            return ColumnTable.formatDate(DataGridFilter.this.dataTable.getLong(currentRowIndex, fieldIndex));
                        case Double:
                            return ColumnTable.formatDecimal(DataGridFilter.this.dataTable.getDouble(currentRowIndex, fieldIndex));
                        default:
                            break;
                    }
                    return null;
                }
            };
            // Computed emptiness. The text source above uses it for placeholders, and
            // mergeRowGroups uses it to decide which values move forward and which rows get
            // hidden.
            Field f5 = defineComputedField("is_field1_empty", FieldType.Bool);
            checkFieldIndex(5, f5);
            f5.filter = new RowFilter() {
                @Override
                public boolean matches(int row) {
                    // Filter rows: a String is empty when null or "", a lookup id when below 0,
                    // and a date when at or below 0. Non-lookup ints fall through and are judged
                    // by column 39. Bool and other types are never empty.
                    if (getBool(row, 14)) {
                        Filter filter = DataGridFilter.this.dataModel.filters.get(getInt(row, 30));
                        switch (filter.type) {
                            case String:
                                String str = getString(row, 40);
                                return (str == null || str.length() == 0);
                            case Int:
                                if (getBool(row, 7)) {
                                    return (getInt(row, 36) < 0);
                                }
                                // non-lookup ints are checked like dates
                            case Long:
                                return (getLong(row, 39) <= 0L);
                            default:
                                break;
                        }
                        return false;
                    }

                    // Stand-alone rows are never reported empty here.
                    if (getBool(row, 16)) {
                        return false;
                    }

                    int currentRowIndex = DataGridFilter.this.dataTable.findIndex(DataGridFilter.this.currentRow);
                    int fieldIndex = getInt(row, 1);
                    Field field = DataGridFilter.this.dataTable.fields.get(fieldIndex);

                    // Lookup emptiness is judged by the link id at field.linkIndex of the current
                    // record, not by the value in column fieldIndex.
                    if (getBool(row, 7)) {
                        return (DataGridFilter.this.dataTable.getInt(currentRowIndex, field.linkIndex) < 0);
                    }

                    switch (field.type) {
                        case String:
                            String str = DataGridFilter.this.dataTable.getString(currentRowIndex, fieldIndex);
                            return (str == null || str.length() == 0);
                        default:
                            break;
                    }
                    return false;
                }
            };
            checkFieldIndex(6, defineField("is_field1_required", FieldType.Bool));
            checkFieldIndex(7, defineField("is_field1_selectablelookup", FieldType.Bool));
            checkFieldIndex(8, defineField("is_field1_editable", FieldType.Bool));
            checkFieldIndex(9, defineField("is_shiftable", FieldType.Bool));
            checkFieldIndex(10, defineField("is_visible", FieldType.Bool));
            checkFieldIndex(11, defineField("is_customlist", FieldType.Bool));
            checkFieldIndex(12, defineField("is_directclick", FieldType.Bool));
            checkFieldIndex(13, defineField("is_disallow_empty", FieldType.Bool));
            checkFieldIndex(14, defineField("is_filter", FieldType.Bool));
            // Column 15 is the per-row on/off state. Filter rows mirror filter.active through it,
            // and DateRangeHandler reads it on the date-range row to decide whether to apply the
            // period.
            final Field f15 = defineField("is_filter_enabled", FieldType.Bool);
            checkFieldIndex(15, f15);
            checkFieldIndex(16, defineField("is_standalonevalue", FieldType.Bool));
            checkFieldIndex(17, defineField("is_customaction", FieldType.Bool));
            checkFieldIndex(18, defineField("is_resetable", FieldType.Bool));
            checkFieldIndex(19, defineField("is_checkbox_disabled", FieldType.Bool));
            checkFieldIndex(20, defineField("is_field1_non_nullable", FieldType.Bool));
            f15.expression = new ExprBinding(this);
            checkFieldIndex(21, defineField("field1_shifttag", FieldType.Int));
            checkFieldIndex(22, defineField("field1_parametercalltarget", FieldType.String));
            checkFieldIndex(23, defineField("field1_parametercallrequestcode", FieldType.Int));
            checkFieldIndex(24, defineField("field1_parametercustomtable", FieldType.String));
            checkFieldIndex(25, defineField("field1_customnameslist", FieldType.Object));
            checkFieldIndex(26, defineField("field1_customvalueslist", FieldType.Object));
            checkFieldIndex(27, defineField("field1_customvalue_display", FieldType.String));
            checkFieldIndex(28, defineField("field1_standalonetypecode", FieldType.Int));
            checkFieldIndex(29, defineField("field1_customaction", FieldType.Object));
            checkFieldIndex(30, defineField("filter_index", FieldType.Int));
            checkFieldIndex(31, defineField("filtered_lookup_field_index", FieldType.Int));
            checkFieldIndex(32, defineField("filter_custom_storefiltertomap", FieldType.Object));
            checkFieldIndex(33, defineField("filter_custom_storemaptofilter", FieldType.Object));
            checkFieldIndex(34, defineField("filter_date_from_filter", FieldType.Int));
            checkFieldIndex(35, defineField("filter_date_to_filter", FieldType.Int));
            checkFieldIndex(36, defineField("field1_value_int", FieldType.Int));
            checkFieldIndex(37, defineField("field1_value_bool", FieldType.Bool));
            checkFieldIndex(38, defineField("field1_value_double", FieldType.Double));
            checkFieldIndex(39, defineField("field1_value_datetime", FieldType.Long));
            checkFieldIndex(40, defineField("field1_value_string", FieldType.String));
            checkFieldIndex(41, defineField("help_message", FieldType.String));

            Field f42 = defineComputedField("help_icon", FieldType.Object);
            checkFieldIndex(42, f42);
            f42.objectSource = new ObjectSource() {
                @Override
                public Object value(int row) {
                    // Returns the shared icon only when column 41 holds help text, and null
                    // otherwise.
                    return TextUtils.isEmpty(getString(row, 41)) ? null : helpIcon;
                }
            };

            this.reallocate(32, false);
            // The sorted view is filtered on column 10 equal to true. mergeRowGroups clears column
            // 10 on surplus empty rows of a run.
            Filter f = this.sorter.addFilter(10, FilterOp.Equal, true, false);
            f.boolValue = true;
        }
    }

    /**
     * Custom action for rows that have column 17 set. handleCellClick takes it from column 29 and
     * passes it the table row key.
     */
    public interface RowAction {
        public void onRowAction(int row);
    }

    /**
     * Hook stored in column 32 or 33 of a row. A column 32 hook replaces or supplies the copy in
     * refreshDisplayValues. A column 33 hook does the same in readFieldValues and also runs after
     * a bound row is clicked.
     */
    public interface FieldCallback {
        public void onFieldEvent(DataGridFilter g, int row);
    }

    /**
     * Base of most add methods. It appends a row with column 10 set so the view shows it, and
     * stores the caption in column 0, the dataTable column in 1 and the help text in 41.
     */
    public final int addField(String caption, String info, int fieldIndex, boolean visible) {
        final int r = table.addRow();
        table.setString(r, 0, caption);
        table.setBool(r, 10, true);
        table.setInt(r, 1, fieldIndex);
        // The visible argument goes into column 8, which handleCellClick requires before opening
        // any editor. Visibility in the view comes from column 10 instead.
        table.setBool(r, 8, visible);
        table.setString(r, 41, info);
        return r;
    }

    /**
     * Bound lookup row. A click opens ActivitySelectSingleRow with the call target in column 22
     * and uses column 23 as the request code.
     */
    public final int addLookupField(String caption, String info, int fieldIndex, String calltarget, int calltargetrq) {
        final int r = table.addRow();
        table.setString(r, 0, caption);
        table.setBool(r, 10, true);
        table.setInt(r, 1, fieldIndex);
        table.setBool(r, 8, true);
        table.setBool(r, 9, false);
        // Column 9 cleared and a shift tag of -1 keep this row out of the runs that mergeRowGroups
        // compacts.
        table.setInt(r, 21, -1);
        table.setBool(r, 7, true);
        table.setBool(r, 6, false);
        table.setString(r, 22, calltarget);
        table.setInt(r, 23, calltargetrq);
        // -1 in column 36 means no id has been chosen. Filter lookups built on this count as empty
        // until a selection is stored, and with column 6 cleared they show '- none -'.
        table.setInt(r, 36, -1);
        table.setString(r, 41, info);
        return r;
    }

    /**
     * Stand-alone row (column 16): its value lives in this table's own value columns, and its type
     * is the ordinal in column 28, read back through FieldType.values().
     */
    public final int addTypedField(String caption, String info, int fieldIndex, boolean visible, FieldType type) {
        final int r = addField(caption, info, fieldIndex, visible);
        table.setBool(r, 16, true);
        table.setInt(r, 28, type.ordinal());
        return r;
    }

    /**
     * Stand-alone row with no dataTable column. Column 20 makes the text editor store "" instead
     * of null when the text is cleared, while column 15 is still switched off.
     */
    public final int addNonNullableField(String caption, String info, FieldType type) {
        final int r = addTypedField(caption, info, -1, true, type);
        table.setBool(r, 20, true);
        return r;
    }

    /**
     * Names in column 25 are shown in the pick dialog and the grid. Values in column 26 are what a
     * pick stores in column 40. Both arrays are read at the same index.
     */
    public final int addCustomListField(String caption, String info, int fieldIndex, FieldType type, Object valueNames, Object values) {
        final int r = addTypedField(caption, info, fieldIndex, true, type);
        table.setBool(r, 11, true);
        table.setObject(r, 25, valueNames);
        table.setObject(r, 26, values);
        return r;
    }

    /**
     * One array serves as both names and values, so the stored value equals the shown label.
     */
    public final int addOptionListField(String caption, String info, int fieldIndex, Object values) {
        final int r = addField(caption, info, fieldIndex, true);
        table.setBool(r, 11, true);
        table.setObject(r, 25, values);
        table.setObject(r, 26, values);
        return r;
    }

    /**
     * Filter row bound to dataModel.filters at fxIndex through column 30. Column 1 is -1 because
     * no dataTable column is involved.
     */
    public final int addFilterField(String caption, String info, int fxIndex) {
        final int r = addField(caption, info, -1, true);
        table.setBool(r, 14, true);
        table.setInt(r, 30, fxIndex);
        return r;
    }

    /**
     * Lookup filter. Column 36 carries the chosen id, column 31 names the dataModel.table field
     * whose linkTable turns that id into text, and the request code is fixed at 13001.
     */
    public final int addFilteredLookupField(String caption, String info, int fieldIndex, int fxIndex, String calltarget) {
        final int r = addLookupField(caption, info, -1, calltarget, 13001);
        table.setBool(r, 14, true);
        table.setInt(r, 31, fieldIndex);
        table.setInt(r, 30, fxIndex);
        return r;
    }

    /**
     * Filter row chosen from a list. readFieldValues reads Bool filters by comparing the label in
     * column 27 with names[0] and names[1], so lists for those follow the order of
     * allYesNoOptions.
     */
    public final int addFilterListField(String caption, String info, int fxIndex, Object values) {
        final int r = addField(caption, info, -1, true);
        table.setBool(r, 14, true);
        table.setInt(r, 30, fxIndex);
        table.setBool(r, 11, true);
        table.setObject(r, 25, values);
        table.setObject(r, 26, values);
        return r;
    }

    /**
     * One handler is shared by every date-range row. It has no fields, and all its state comes
     * from the row it is given.
     */
    private static DateRangeHandler dateRangeHandler = new DateRangeHandler();

    /**
     * Turns the period picked on a date-range row into bounds for its two Long filters, and
     * mirrors those bounds into the two child filter rows. Stored in column 33 of a stand-alone
     * row, so it runs whenever readFieldValues reaches that row, for example after a list pick.
     */
    public static final class DateRangeHandler implements FieldCallback {
        @Override
        public void onFieldEvent(DataGridFilter g, int f) {
            // Column 27 holds the picked label. Columns 34 and 35 hold the indexes of the from and
            // to filters.
            String value = g.table.getString(f, 27);
            Filter f1 = g.dataModel.filters.get(g.table.getInt(f, 34));
            Filter f2 = g.dataModel.filters.get(g.table.getInt(f, 35));

            int t1 = g.table.findFilterRow(f1.index);
            int t2 = g.table.findFilterRow(f2.index);

            // When the row is off, its child rows are switched off too, unless the label was
            // already ANY, and the row is reset to ANY. The children follow this row in the table,
            // so the same readFieldValues pass then copies their cleared column 15 into the
            // filters.
            if (!g.table.getBool(f, 15)) {
                if (value != null && !value.equals(DatePeriod.ANY)) {
                    g.table.setBool(t1, 15, false);
                    g.table.setBool(t2, 15, false);
                }
                g.table.setString(f, 27, DatePeriod.ANY);
                g.table.setString(f, 40, DatePeriod.ANY);
            } else if (value != null && !value.equals(DatePeriod.RANGE)) {
                // Each period is computed from now in the default time zone. It runs from its
                // first millisecond to its last, and the upper bound is the start of the next
                // period minus 1 ms.
                if (!value.equals(DatePeriod.ALL) && !value.equals(DatePeriod.ANY)) {
                    f1.active = true;
                    f2.active = true;
                    Calendar c = Calendar.getInstance();
                    if (value.equals(DatePeriod.TODAY)) {
                        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        f1.longValue = c.getTimeInMillis();
                        c.add(Calendar.DATE, 1);
                        c.add(Calendar.MILLISECOND, -1);
                        f2.longValue = c.getTimeInMillis();
                    } else if (value.equals(DatePeriod.WEEK)) {
                        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        // Steps back one day at a time until Monday. On a Wednesday it moves back
                        // two days, and the range ends on Sunday at 23:59:59.999.
                        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                            c.add(Calendar.DATE, -1);
                        }
                        f1.longValue = c.getTimeInMillis();
                        c.add(Calendar.DATE, 7);
                        c.add(Calendar.MILLISECOND, -1);
                        f2.longValue = c.getTimeInMillis();
                    } else if (value.equals(DatePeriod.MONTH)) {
                        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        f1.longValue = c.getTimeInMillis();
                        c.add(Calendar.MONTH, 1);
                        c.add(Calendar.MILLISECOND, -1);
                        f2.longValue = c.getTimeInMillis();
                    } else if (value.equals(DatePeriod.QUARTER)) {
                        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        // Calendar months are zero-based, so quarters start at months 0, 3, 6 and
                        // 9. In August (7) it steps back to July (6), and the range runs to the
                        // end of September.
                        while (c.get(Calendar.MONTH) % 3 != 0) {
                            c.add(Calendar.MONTH, -1);
                        }
                        f1.longValue = c.getTimeInMillis();
                        c.add(Calendar.MONTH, 3);
                        c.add(Calendar.MILLISECOND, -1);
                        f2.longValue = c.getTimeInMillis();
                    } else if (value.equals(DatePeriod.YEAR)) {
                        c.set(c.get(Calendar.YEAR), 0, 1, 0, 0, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        f1.longValue = c.getTimeInMillis();
                        c.add(Calendar.YEAR, 1);
                        c.add(Calendar.MILLISECOND, -1);
                        f2.longValue = c.getTimeInMillis();
                    }
                    // f1.active was just set, so both bounds are copied into the child rows and
                    // those rows are switched on. The same pass of readFieldValues then reads
                    // their column 39 back into the filters.
                    if (f1.active) {
                        g.table.setBool(t1, 15, f1.active);
                        g.table.setLong(t1, 39, f1.longValue);
                        g.table.setBool(t2, 15, f2.active);
                        g.table.setLong(t2, 39, f2.longValue);
                    }
                } else {
                    // ALL or ANY while the row is on switches off the child rows, both filters and
                    // the row itself.
                    if (g.table.getBool(f, 15)) {
                        g.table.setBool(t1, 15, false);
                        g.table.setBool(t2, 15, false);
                    }
                    g.table.setBool(f, 15, false);
                    f1.active = false;
                    f2.active = false;
                }
            } else {
                g.table.setBool(f, 15, false);
            }
        }
    }

    /**
     * Builds a stand-alone String list row plus two child filter rows for the from and to bounds.
     * dateNameValueList supplies both names and values, and its labels need to match the
     * DatePeriod strings for DateRangeHandler to act on them.
     */
    public final int addDateRangeField(String caption, String fromCaption, String toCaption, Object dateNameValueList, int filterArg1, int filterArg2) {
        final int f = addCustomListField(caption, HelpStrings.dateRangeHelp, -1, FieldType.String, dateNameValueList, dateNameValueList);
        final int fIndex = table.rowId(f);
        // Column 18 makes clearFieldFlags switch this row off, and makes handleCellChange call
        // readFieldValues when the row changes.
        table.setBool(f, 18, true);
        table.setInt(f, 34, filterArg1);
        table.setInt(f, 35, filterArg2);
        table.setObject(f, 33, dateRangeHandler);

        int ref = addFilterField(fromCaption, HelpStrings.startDateHelp, filterArg1);
        // Writes the date row's id into the tree's groupRow entry of each child row, which nests
        // both filter rows under it.
        table.tree.groupRow[table.toColumnIndex(ref)] = fIndex;
        ref = addFilterField(toCaption, HelpStrings.endDateHelp, filterArg2);
        table.tree.groupRow[table.toColumnIndex(ref)] = fIndex;
        return f;
    }

    /**
     * Converts the currentRow id into the position that dataTable getters take.
     */
    public final int getCurrentRowIndex() {
        return dataTable.findIndex(currentRow);
    }

    /**
     * Within each run of shiftable rows sharing a shift tag, moves the non-empty values to the
     * front and shows only the first empty row of the run.
     */
    public final void mergeRowGroups() {
        int start = 0;
        while (true) {
            // start skips forward to the next shiftable row (column 9). Once none remain, the
            // sorter is brought up to date and the method returns.
            while (start < table.size() && !table.getBool(start, 9)) {
                start++;
            }
            if (start >= table.size()) {
                table.sorter.updateIfNeeded();
                return;
            }
            int end;
            // A run is the consecutive shiftable rows that share the shift tag in column 21 of its
            // first row, and end is one past its last row.
            for (end = start + 1; end < table.size() && table.getBool(end, 9) && table.getInt(end, 21) == table.getInt(start, 21); end++) {
            }
            // Whether the run holds filter rows is judged from its first row only.
            if (table.getBool(start, 14)) {
                int target = start;
                // Copies columns 15 and 36 of each non-empty row to the next free slot, then
                // resets the remaining slots to off and -1. For example, ids 5, -1, 7 in a run of
                // three lookup filter rows become 5, 7, -1.
                for (int r = start; r < end; r++) {
                    if (!table.getBool(r, 5)) {
                        table.setBool(target, 15, table.getBool(r, 15));
                        table.setInt(target, 36, table.getInt(r, 36));
                        target++;
                    }
                }
                for (; target < end; target++) {
                    table.setBool(target, 15, false);
                    table.setInt(target, 36, -1);
                }
            } else {
                // Bound runs compact the current record instead. Column 2 of each table row is
                // read as its dataTable column, and freed columns get -1.
                int rowIndex = dataTable.findIndex(currentRow);
                int target = start;
                for (int r = start; r < end; r++) {
                    if (!table.getBool(r, 5)) {
                        dataTable.setInt(rowIndex, table.getInt(target, 2), dataTable.getInt(rowIndex, table.getInt(r, 2)));
                        target++;
                    }
                }
                for (; target < end; target++) {
                    dataTable.setInt(rowIndex, table.getInt(target, 2), -1);
                }
            }
            // Every row in the run is shown except empty rows after the first. A run therefore
            // offers one blank slot when any row is empty, and none when all are filled.
            boolean firstEmpty = true;
            for (; start < end; start++) {
                table.setBool(start, 10, true);
                if (table.getBool(start, 5)) {
                    if (!firstEmpty) {
                        table.setBool(start, 10, false);
                    }
                    firstEmpty = false;
                }
            }
            start = end;
        }
    }

    /**
     * f is a row of table. storeFilterToMap runs in refreshDisplayValues, and storeMapToFilter
     * runs in readFieldValues and after bound-row clicks, each in place of the default copy for
     * filter rows.
     */
    public final void setCallbacks(int f, FieldCallback storeFilterToMap, FieldCallback storeMapToFilter) {
        this.table.setObject(f, 32, storeFilterToMap);
        this.table.setObject(f, 33, storeMapToFilter);
    }

    /**
     * Copies filter state from dataModel into the rows, the reverse of readFieldValues.
     * Stand-alone rows are touched only through their column 32 hook, and bound rows not at all.
     */
    public final void refreshDisplayValues() {
        for (int r = 0; r < table.size(); r++) {
            if (table.getBool(r, 14)) {
                Filter filter = dataModel.filters.get(table.getInt(r, 30));

                // Set before the hook runs, so the hook sees the current on/off state.
                table.setBool(r, 15, filter.active);

                FieldCallback callback = (FieldCallback) table.getObject(r, 32);
                if (callback != null) {
                    callback.onFieldEvent(this, r);
                } else if (table.getBool(r, 7)) {
                    table.setInt(r, 36, filter.intValue);
                } else {
                    switch (filter.type) {
                        case String:
                            table.setString(r, 40, filter.stringValue);
                            break;
                        // Label order is [off, true, false], as in allYesNoOptions. The label goes
                        // into column 27 because the display text and readFieldValues read it
                        // there.
                        case Bool:
                            if (!filter.active) {
                                String[] possibleValues = (String[]) table.getObject(r, 25);
                                table.setString(r, 27, possibleValues[0]);
                            } else if (filter.boolValue) {
                                String[] possibleValues = (String[]) table.getObject(r, 25);
                                table.setString(r, 27, possibleValues[1]);
                            } else {
                                String[] possibleValues = (String[]) table.getObject(r, 25);
                                table.setString(r, 27, possibleValues[2]);
                            }
                            break;
                        case Long:
                            // An unset date is seeded with today and written back into the filter.
                            // LessEq filters get 23:59:59.999, and others get 00:00:00.000.
                            if (filter.longValue <= 0L) {
                                Calendar c = Calendar.getInstance();
                                if (filter.op == RowFilterSort.FilterOp.LessEq) {
                                    c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                                    c.set(Calendar.MILLISECOND, 999);
                                } else {
                                    c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                                    c.set(Calendar.MILLISECOND, 0);
                                }
                                filter.longValue = c.getTimeInMillis();
                            }
                            table.setLong(r, 39, filter.longValue);
                            break;
                        default:
                            break;
                    }
                }
            } else if (table.getBool(r, 16)) {
                FieldCallback callback = (FieldCallback) table.getObject(r, 32);
                if (callback != null) {
                    callback.onFieldEvent(this, r);
                }
            }
        }
    }

    /**
     * Writes row values back into dataModel's filters. Rows are visited in table order, so changes
     * that a stand-alone hook such as DateRangeHandler makes to later rows are read in the same
     * pass.
     */
    public final void readFieldValues() {
        for (int r = 0; r < table.size(); r++) {
            if (table.getBool(r, 14)) {
                Filter filter = dataModel.filters.get(table.getInt(r, 30));

                // The active state comes from column 15 first, and the type cases below may still
                // switch it off.
                filter.active = table.getBool(r, 15);

                FieldCallback callback = (FieldCallback) table.getObject(r, 33);
                if (callback != null) {
                    callback.onFieldEvent(this, r);
                } else if (table.getBool(r, 7)) {
                    filter.intValue = table.getInt(r, 36);
                } else {
                    switch (filter.type) {
                        case String:
                            // Non-empty text is lowercased before it becomes the filter value.
                            // Null or "" switches the filter off and clears the value.
                            filter.stringValue = table.getString(r, 40);
                            if (filter.stringValue != null && filter.stringValue.length() > 0) {
                                filter.stringValue = filter.stringValue.toLowerCase();
                            } else {
                                filter.active = false;
                                filter.stringValue = null;
                            }
                            break;
                        case Bool:
                            // A null label or one equal to names[0] switches the filter off.
                            // names[1] means true, and any other label means false. boolValue
                            // keeps its old value when the filter is switched off.
                            String[] possibleValues = (String[]) table.getObject(r, 25);
                            String value = table.getString(r, 27);
                            if (value != null && !value.equals(possibleValues[0])) {
                                if (value.equals(possibleValues[1])) {
                                    filter.boolValue = true;
                                } else {
                                    filter.boolValue = false;
                                }
                            } else {
                                filter.active = false;
                            }
                            break;
                        case Long:
                            // Dates are copied as they are. A value at or below 0 still leaves the
                            // filter active if column 15 is set.
                            filter.longValue = table.getLong(r, 39);
                            break;
                        // Other types, including non-lookup ints, take only the active state.
                        default:
                            break;
                    }
                }
            } else if (table.getBool(r, 16)) {
                FieldCallback callback = (FieldCallback) table.getObject(r, 33);
                if (callback != null) {
                    callback.onFieldEvent(this, r);
                }
            }
        }
    }

    /**
     * Switches off column 15 on filter and resetable rows only. The filters keep their state until
     * readFieldValues runs.
     */
    public final void clearFieldFlags() {
        for (int r = 0; r < table.size(); r++) {
            if (table.getBool(r, 14) || table.getBool(r, 18)) {
                table.setBool(r, 15, false);
            }
        }
    }

    /**
     * Comma-joined summary of the active filter rows in table order, using the list label when one
     * is stored and the computed text of column 4 otherwise. For example, two active rows labelled
     * week and abc give "week,abc".
     */
    public final String getSummaryText() {
        valueBuilder.delete(0, valueBuilder.length());
        for (int r = 0; r < table.size(); r++) {
            if (table.getBool(r, 14) && table.getBool(r, 15)) {
                if (valueBuilder.length() != 0) {
                    valueBuilder.append(",");
                }
                String value = table.getString(r, 27);
                if (value != null && value.length() > 0) {
                    valueBuilder.append(value);
                } else {
                    valueBuilder.append(table.getString(r, 4));
                }
            }
        }
        return valueBuilder.toString();
    }

    /**
     * For each row of table, copies value columns from the first previousTable row with the same
     * caption that binds the same filter (for filter rows) or the same dataTable column (for other
     * rows). Every row of table needs a non-null caption, because equals is called on it.
     */
    public final void restoreFromPrevious() {
        for (int r = 0; r < table.size(); r++) {
            int fieldIndex = table.getInt(r, 1);
            int fxIndex = table.getInt(r, 30);
            String caption = table.getString(r, 0);
            boolean isFilter = table.getBool(r, 14);
            for (int r2 = 0; r2 < previousTable.size(); r2++) {
                boolean wasFilter = previousTable.getBool(r2, 14);
                // Both rows have to be filter rows, or both not, so a filter row never matches a
                // bound row even when their captions are the same.
                if (caption.equals(previousTable.getString(r2, 0))
                        && ((isFilter && wasFilter && fxIndex == previousTable.getInt(r2, 30))
                        || (!isFilter && !wasFilter && fieldIndex == previousTable.getInt(r2, 1)))) {
                    // Only the state and value columns are copied. Flags, lists and callbacks stay
                    // as the add methods set them.
                    table.setBool(r, 15, previousTable.getBool(r2, 15));
                    table.setBool(r, 37, previousTable.getBool(r2, 37));
                    table.setInt(r, 36, previousTable.getInt(r2, 36));
                    table.setDouble(r, 38, previousTable.getDouble(r2, 38));
                    table.setLong(r, 39, previousTable.getLong(r2, 39));
                    table.setString(r, 40, previousTable.getString(r2, 40));
                    table.setString(r, 27, previousTable.getString(r2, 27));
                    break;
                }
            }
        }
    }

    /**
     * Always returns false, so the grid's own click handling also runs. Here gridRow is the grid's
     * row index, used only to read the grid's per-row type, while c.rowKey is this table's row.
     */
    public final boolean handleCellClick(Activity activity, DataGridView grid, DataGridView.CellInfo c) {
        // Clicks with a negative row index do nothing.
        if (c.rowIndex >= 0) {
            int gridRow = c.rowIndex;
            // The type is read from column 5 of the grid's defaultSettings for this grid row.
            int rowType = grid.defaultSettings.getInt(gridRow, 5);

            // The clicked row becomes the grid's selection, stored as a row id.
            grid.selectedRow = grid.dataTable.rowId(c.rowKey);

            // Type 15 clicks skip this repaint, and handleCellChange reacts to type 15 changes on
            // resetable rows.
            if (rowType != 15) {
                grid.invalidate();
            }

            // Type 42 only shows the help text from column 41, if there is any.
            if (rowType == 42) {
                String caption = table.getString(c.rowKey, 41);
                if (!TextUtils.isEmpty(caption)) {
                    HelpDisplay.showInfoDialog(activity, caption);
                }
            } else if (!c.fromOutside) {
                // Editing runs only for clicks that did not come from outside. A custom-action row
                // (column 17) hands its row key to the RowAction in column 29, and nothing else
                // happens.
                if (table.getBool(c.rowKey, 17)) {
                    RowAction action = (RowAction) table.getObject(c.rowKey, 29);
                    if (action != null) {
                        action.onRowAction(c.rowKey);
                    }
                } else if (!table.getBool(c.rowKey, 14) && !table.getBool(c.rowKey, 16)) {
                    // Bound rows edit the current record directly, and only when column 8 is set.
                    if (table.getBool(c.rowKey, 8)) {
                        final int rowIndex = dataTable.findIndex(currentRow);
                        final int fieldIndex = table.getInt(c.rowKey, 1);
                        Field field = dataTable.fields.get(fieldIndex);

                        // Bound lookups start the selection activity with the current link id from
                        // field.linkIndex and the dataTable column, using the request code in
                        // column 23.
                        if (table.getBool(c.rowKey, 7)) {
                            Intent intent = new Intent(activity, ActivitySelectSingleRow.class);
                            intent.putExtra("callTarget", table.getString(c.rowKey, 22));
                            intent.putExtra("selectedRowKey", dataTable.getInt(rowIndex, field.linkIndex));
                            intent.putExtra("fieldIndex", fieldIndex);
                            String pct = table.getString(c.rowKey, 24);
                            if (!TextUtils.isEmpty(pct))
                                intent.putExtra("customTableName", pct);
                            activity.startActivityForResult(intent, table.getInt(c.rowKey, 23));
                        } else {
                            switch (field.type) {
                                case String:
                                    if (!NotesPopupWindow.showing) {
                                        final DataGridFilter g = this;
                                        NotesPopupWindow.open(activity, dataTable.getString(rowIndex, fieldIndex), new NotesPopupWindow.OnTextSubmitListener() {
                                            @Override
                                            public void onSubmit(String text) {
                                                // Column 13 decides how empty input is handled. When
                                                // it is clear, empty text is stored as null. When it
                                                // is set, null or empty text is ignored and the old
                                                // value kept.
                                                if (!g.table.getBool(c.rowKey, 13)) {
                                                    if (text != null && text.length() == 0) {
                                                        text = null;
                                                    }
                                                } else if (text == null || text.length() == 0) {
                                                    return;
                                                }
                                                g.dataTable.setString(rowIndex, fieldIndex, text);
                                                grid.invalidate();
                                            }
                                        });
                                    }
                                    break;
                                case Bool:
                                    dataTable.toggleBool(rowIndex, fieldIndex);
                                    grid.invalidate();
                                    break;
                                case Long: {
                                    // The picker changes only the date. The hour, minute, second
                                    // and millisecond of the old value are captured here and put
                                    // back in onDateSet.
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTimeInMillis(dataTable.getLong(rowIndex, fieldIndex));
                                    final int h = calendar.get(Calendar.HOUR_OF_DAY);
                                    final int mi = calendar.get(Calendar.MINUTE);
                                    final int se = calendar.get(Calendar.SECOND);
                                    final int ms = calendar.get(Calendar.MILLISECOND);
                                    new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                                        private Calendar complex = calendar;
                                        private int hour = h;
                                        private int minute = mi;
                                        private int second = se;
                                        private int millisecond = ms;
                                        private int row = rowIndex;
                                        private int column = fieldIndex;
                                        private DataGridFilter g = DataGridFilter.this;
                                        private DataGridView tableGrid = grid;

                                        @Override
                                        public void onDateSet(DatePicker view, int year, int month, int day) {
                                            complex.set(year, month, day, hour, minute, second);
                                            complex.set(Calendar.MILLISECOND, millisecond);
                                            g.dataTable.setLong(row, column, complex.getTimeInMillis());
                                            tableGrid.invalidate();
                                        }
                                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                                    break;
                                }
                                case Double:
                                    // The calculator starts from the current cell value, and its
                                    // result is written back into the same cell.
                                    CalculatorPopupWindow.show(activity,
                                            dataTable.getDouble(rowIndex, fieldIndex),
                                            true,
                                            2,
                                            true,
                                            new CalculatorPopupWindow.ValueCallback() {
                                                private DataGridFilter g = DataGridFilter.this;
                                                private int row = rowIndex;
                                                private int column = fieldIndex;
                                                private DataGridView tableGrid = grid;

                                                @Override
                                                public void onValue(double value) {
                                                    g.dataTable.setDouble(row, column, value);
                                                    tableGrid.invalidate();
                                                }
                                            });
                                    break;
                                default:
                                    break;
                            }

                            // The hook and mergeRowGroups run right after the editor is opened,
                            // not from the listeners, so values submitted later through a listener
                            // are not seen by them.
                            FieldCallback callback = (FieldCallback) table.getObject(c.rowKey, 33);
                            if (callback != null) {
                                callback.onFieldEvent(this, c.rowKey);
                            }

                            mergeRowGroups();
                            grid.invalidate();
                            grid.requestLayout();
                        }
                    }
                } else if (rowType != 15 && table.getBool(c.rowKey, 8)) {
                    // Filter and stand-alone rows, handled only when column 8 is set and the click
                    // is not type 15. Lookups pass the chosen id from column 36 and the table row
                    // key as fieldIndex.
                    if (table.getBool(c.rowKey, 7)) {
                        Intent intent = new Intent(activity, ActivitySelectSingleRow.class);
                        intent.putExtra("callTarget", table.getString(c.rowKey, 22));
                        intent.putExtra("selectedRowKey", table.getInt(c.rowKey, 36));
                        intent.putExtra("fieldIndex", c.rowKey);
                        String pct = table.getString(c.rowKey, 24);
                        if (!TextUtils.isEmpty(pct))
                            intent.putExtra("customTableName", pct);
                        activity.startActivityForResult(intent, table.getInt(c.rowKey, 23));
                    } else if (table.getBool(c.rowKey, 11) && !table.getBool(c.rowKey, 12)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setIcon(android.R.drawable.ic_dialog_info);
                        builder.setTitle(table.getString(c.rowKey, 0));
                        final DataGridFilter g = this;
                        builder.setItems((String[]) table.getObject(c.rowKey, 25), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A pick stores values[which] in column 40 and names[which] in
                                // column 27, and switches a filter row on. It then pushes all rows
                                // into the filters and compacts the runs again.
                                g.table.setString(c.rowKey, 40, ((String[]) g.table.getObject(c.rowKey, 26))[which]);
                                g.table.setString(c.rowKey, 27, ((String[]) g.table.getObject(c.rowKey, 25))[which]);
                                if (g.table.getBool(c.rowKey, 14)) {
                                    g.table.setBool(c.rowKey, 15, true);
                                }
                                g.readFieldValues();
                                g.mergeRowGroups();
                                grid.invalidate();
                                grid.requestLayout();
                            }
                        });
                        builder.setNegativeButton(HelpStrings.cancelLabel, null);
                        builder.show();
                    } else {
                        // Filter rows take their type from the bound filter, and other rows from
                        // column 28. A custom-list row with column 12 set also reaches this point.
                        FieldType type = table.getBool(c.rowKey, 14)
                                ? dataModel.filters.get(table.getInt(c.rowKey, 30)).type
                                : FieldType.values()[table.getInt(c.rowKey, 28)];
                        switch (type) {
                            case String:
                                if (!NotesPopupWindow.showing) {
                                    final DataGridFilter g = this;
                                    NotesPopupWindow.open(activity, table.getString(c.rowKey, 40), new NotesPopupWindow.OnTextSubmitListener() {
                                        @Override
                                        public void onSubmit(String text) {
                                            // Empty text becomes null, which switches the row off.
                                            // Non-nullable rows (column 20) keep "" as the value
                                            // but are still switched off.
                                            if (text != null && text.length() == 0) {
                                                text = null;
                                            }
                                            g.table.setString(c.rowKey, 40, text);
                                            if (text == null && g.table.getBool(c.rowKey, 20)) {
                                                g.table.setString(c.rowKey, 40, "");
                                            }
                                            g.table.setBool(c.rowKey, 15, text != null);
                                            grid.invalidate();
                                        }
                                    });
                                }
                                break;
                            case Bool: {
                                // Toggles the stored bool. For custom lists, the byte of that bool
                                // picks the value and the label at the same index. The filters are
                                // updated only in this custom-list case.
                                table.toggleBool(c.rowKey, 37);
                                if (table.getBool(c.rowKey, 11)) {
                                    byte k = table.getByte(c.rowKey, 37);
                                    table.setString(c.rowKey, 40, ((String[]) table.getObject(c.rowKey, 26))[k]);
                                    table.setString(c.rowKey, 27, ((String[]) table.getObject(c.rowKey, 25))[k]);
                                    if (table.getBool(c.rowKey, 14)) {
                                        table.setBool(c.rowKey, 15, true);
                                    }
                                    readFieldValues();
                                    mergeRowGroups();
                                }
                                grid.invalidate();
                                break;
                            }
                            case Long: {
                                // As with bound dates, the time of day in column 39 is kept and
                                // only the date changes. Choosing a date also switches the row on.
                                final Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(table.getLong(c.rowKey, 39));
                                final int hour = calendar.get(Calendar.HOUR_OF_DAY);
                                final int minute = calendar.get(Calendar.MINUTE);
                                final int second = calendar.get(Calendar.SECOND);
                                final int millisecond = calendar.get(Calendar.MILLISECOND);
                                final DataGridFilter g = this;
                                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int day) {
                                        calendar.set(year, month, day, hour, minute, second);
                                        calendar.set(Calendar.MILLISECOND, millisecond);
                                        g.table.setLong(c.rowKey, 39, calendar.getTimeInMillis());
                                        g.table.setBool(c.rowKey, 15, true);
                                        grid.invalidate();
                                    }
                                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns false, like handleCellClick. On a type 15 change to a resetable row (column 18) that
     * did not come from outside, it pushes all rows into the filters, which lets DateRangeHandler
     * react to the row being switched on or off.
     */
    public final boolean handleCellChange(DataGridView grid, DataGridView.CellInfo c) {
        if (c.rowIndex >= 0) {
            int gridRow = c.rowIndex;
            if (!c.fromOutside && grid.defaultSettings.getInt(gridRow, 5) == 15 && table.getBool(c.rowKey, 18)) {
                readFieldValues();
            }
        }
        return false;
    }

    /**
     * Builds both tables with the same caption and schema. It must run before any add method,
     * because those methods write to table.
     */
    public final void initTables(String caption) {
        table = new FieldTable();
        table.createField(caption);

        // previousTable is created empty here, so restoreFromPrevious copies nothing until it has
        // rows.
        previousTable = new FieldTable();
        previousTable.createField(caption);
    }
}
