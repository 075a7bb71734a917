/*
 * Defines the column layouts of the grid preference tables and the grid colour-scheme tables,
 * keeps each table in a static field, and stores them in two FileStore databases. initTables must
 * run first: it builds and registers every table. loadPrefs or reloadPrefs then fill the tables
 * from the data folder or the bundled assets, and call loadColorTables, which upserts the built-in
 * colours and conditions by tag and makes sure a default scheme exists. Colour-scheme rows form a
 * tree: a root row holds a foreground and a background colour, and each of its child rows names
 * one condition id. resetSchemeColors, updateConditionSummary, updateInheritedColors and the two
 * findMatching methods all read and rewrite that tree.
 */
package unnamed;

import android.content.res.AssetManager;

import com.velsaren.ClientSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Has only static members, so every caller shares one set of grid preferences and colour schemes.
 */
public final class GridPrefsManager {
	
	/**
	 * Layout of one row of display settings per grid.
	 */
	public static final class GridTable extends ColumnTable {
		public final void rebuildKeyIndex () {
			tableName = "Grid";
			sparse = true;
			hasTree = false;
			hasOrder = false;
			// Fields are numbered in the order they are defined, and the number passed to
			// checkFieldIndex is the column number that getInt/getBool callers use, so inserting a
			// field shifts every later column.
			checkFieldIndex (0, defineField ("name", FieldType.String));
			checkFieldIndex (1, defineField ("allowChildrenOutlineOffset", FieldType.Bool));
			checkFieldIndex (2, defineField ("allowTwoStringsRows", FieldType.Bool));
			{
				Field f ;
				// Only this field and customMenuMode are given an explicit default, 0.
				checkFieldIndex (3, f = defineField ("outlineHistoryMode", FieldType.Int));
			f.defaultInt = 0;
}
			checkFieldIndex (4, defineField ("allowMenuInGrid", FieldType.Bool));
			checkFieldIndex (5, defineField ("showPrefsButton", FieldType.Bool));
			checkFieldIndex (6, defineField ("cursorMode", FieldType.Int));
			checkFieldIndex (7, defineField ("allowCursorHilight", FieldType.Bool));
			checkFieldIndex (8, defineField ("showColumnHeaders", FieldType.Bool));
			checkFieldIndex (9, defineField ("currentColorSchemeKey", FieldType.Int));
			checkFieldIndex (10, defineField ("textSizeInGrid", FieldType.Double));
			{
				Field f ;
				checkFieldIndex (11, f = defineField ("customMenuMode", FieldType.Int));
			f.defaultInt = 0;
}
			reallocate (32, false);
		}
	}
	
	/**
	 * Named column layouts, each tied to a grid through grid_id in column 0.
	 */
	public static final class LayoutTable extends ColumnTable {
		public final void rebuildKeyIndex () {
			tableName = "Layout";
			sparse = true;
			hasTree = false;
			hasOrder = false;
			checkFieldIndex (0, defineField ("grid_id", FieldType.Int));
			checkFieldIndex (1, defineField ("name", FieldType.String));
			checkFieldIndex (2, defineField ("is_default", FieldType.Bool));
			reallocate (1024, false);
		}
	}
	
	/**
	 * Column definitions for a grid. The id of a row here is what ColumnLayout and
	 * SortPrefsDetails store in their column 0 (column_id), and their linked fields read this
	 * table's columns through that id.
	 */
	public static final class ColumnDefsTable extends ColumnTable {
		public final void rebuildKeyIndex () {
			tableName = "ColumnDefs";
			sparse = true;
			hasTree = false;
			hasOrder = false;
			// columnLayout and sortPrefsDetails must already be constructed when this runs.
			// initTables ensures that by creating all six tables before it defines any of them.
			addLink (columnLayout, 0, true);
			addLink (sortPrefsDetails, 0, true);
			checkFieldIndex (0, defineField ("grid_id", FieldType.Int));
			checkFieldIndex (1, defineField ("field_index", FieldType.Int));
			checkFieldIndex (2, defineField ("field_index_original", FieldType.Int));
			checkFieldIndex (3, defineField ("field_name_save", FieldType.String));
			checkFieldIndex (4, defineField ("custom_field_id", FieldType.Int));
			checkFieldIndex (5, defineField ("valid", FieldType.Bool));
			checkFieldIndex (6, defineField ("title", FieldType.String));
			checkFieldIndex (7, defineField ("original_width_default", FieldType.Int));
			checkFieldIndex (8, defineField ("width_default", FieldType.Int));
			checkFieldIndex (9, defineField ("is_twolinestitle", FieldType.Bool));
			checkFieldIndex (10, defineField ("secondtitle", FieldType.String));
			checkFieldIndex (11, defineField ("showfrac", FieldType.Bool));
			checkFieldIndex (12, defineField ("fracdigits", FieldType.Int));
			checkFieldIndex (13, defineField ("showsign", FieldType.Bool));
			checkFieldIndex (14, defineField ("is_imagecheckbox", FieldType.Bool));
			checkFieldIndex (15, defineField ("is_bitmapicon", FieldType.Bool));
			checkFieldIndex (16, defineField ("is_rightaligned", FieldType.Bool));
			checkFieldIndex (17, defineField ("is_centeraligned", FieldType.Bool));
			checkFieldIndex (18, defineField ("is_trimleft", FieldType.Bool));
			checkFieldIndex (19, defineField ("is_editable", FieldType.Bool));
			checkFieldIndex (20, defineField ("is_visible", FieldType.Bool));
			checkFieldIndex (21, defineField ("is_secondcolumn", FieldType.Bool));
			checkFieldIndex (22, defineField ("is_expandfirstcolumnwhenempty", FieldType.Bool));
			checkFieldIndex (23, defineField ("is_datetime", FieldType.Bool));
			checkFieldIndex (24, defineField ("is_dateonly", FieldType.Bool));
			checkFieldIndex (25, defineField ("is_timeonly", FieldType.Bool));
			checkFieldIndex (26, defineField ("secondcolumn_id", FieldType.Int));
			checkFieldIndex (27, defineField ("lookupedit_parametercalltarget", FieldType.String));
			checkFieldIndex (28, defineField ("lookupedit_parametercallrequestcode", FieldType.Int));
			checkFieldIndex (29, defineField ("lookupedit_parametercustomtable", FieldType.String));
			reallocate (1024, false);
		}
	}
	
	/**
	 * Per-layout entry for one column definition: its own widths and visibility, plus fields 4 to
	 * 31 mirrored from the ColumnDefs row whose id is in column_id.
	 */
	public static final class ColumnLayoutTable extends ColumnTable {
		public RowFilterSort layoutFilter;
		public RowFilterSort sortedByTotal;
		public final void rebuildKeyIndex () {
			tableName = "ColumnLayout";
			sparse = true;
			hasTree = true;
			hasOrder = true;
			checkFieldIndex (0, defineField ("column_id", FieldType.Int));
			checkFieldIndex (1, defineField ("layout_id", FieldType.Int));
			checkFieldIndex (2, defineField ("width_portrait", FieldType.Int));
			checkFieldIndex (3, defineField ("width_landscapde", FieldType.Int));
			// Each linked field reads the given ColumnDefs column through column 0; for example,
			// field 8 shows ColumnDefs column 6, the title. columnDefs must already be defined
			// when this method runs.
			defineLinkedFieldAt (4, "grid_id", columnDefs, 0, 0);
			defineLinkedFieldAt (5, "field_index", columnDefs, 0, 1);
			defineLinkedFieldAt (6, "field_index_original", columnDefs, 0, 2);
			defineLinkedFieldAt (7, "custom_field_id", columnDefs, 0, 4);
			defineLinkedFieldAt (8, "title", columnDefs, 0, 6);
			defineLinkedFieldAt (9, "original_width_default", columnDefs, 0, 7);
			defineLinkedFieldAt (10, "width_default", columnDefs, 0, 8);
			defineLinkedFieldAt (11, "is_twolinestitle", columnDefs, 0, 9);
			defineLinkedFieldAt (12, "secondtitle", columnDefs, 0, 10);
			defineLinkedFieldAt (13, "showfrac", columnDefs, 0, 11);
			defineLinkedFieldAt (14, "fracdigits", columnDefs, 0, 12);
			defineLinkedFieldAt (15, "showsign", columnDefs, 0, 13);
			defineLinkedFieldAt (16, "is_imagecheckbox", columnDefs, 0, 14);
			defineLinkedFieldAt (17, "is_bitmapicon", columnDefs, 0, 15);
			defineLinkedFieldAt (18, "is_rightaligned", columnDefs, 0, 16);
			defineLinkedFieldAt (19, "is_centeraligned", columnDefs, 0, 17);
			defineLinkedFieldAt (20, "is_trimleft", columnDefs, 0, 18);
			defineLinkedFieldAt (21, "is_editable", columnDefs, 0, 19);
			// The definition's own visibility is kept under a separate name from
			// is_visible_layout, the per-layout flag defined at column 32.
			defineLinkedFieldAt (22, "is_visible_original", columnDefs, 0, 20);
			defineLinkedFieldAt (23, "is_secondcolumn", columnDefs, 0, 21);
			defineLinkedFieldAt (24, "is_expandfirstcolumnwhenempty", columnDefs, 0, 22);
			defineLinkedFieldAt (25, "is_datetime", columnDefs, 0, 23);
			defineLinkedFieldAt (26, "is_dateonly", columnDefs, 0, 24);
			defineLinkedFieldAt (27, "is_timeonly", columnDefs, 0, 25);
			defineLinkedFieldAt (28, "secondcolumn_id", columnDefs, 0, 26);
			defineLinkedFieldAt (29, "lookupedit_parametercalltarget", columnDefs, 0, 27);
			defineLinkedFieldAt (30, "lookupedit_parametercallrequestcode", columnDefs, 0, 28);
			defineLinkedFieldAt (31, "lookupedit_parametercustomtable", columnDefs, 0, 29);
			checkFieldIndex (32, defineField ("is_visible_layout", FieldType.Bool));
			{
				Field f ;
				// Column 7 is the custom_field_id mirrored from ColumnDefs and is used to find the
				// row in AppState.TableStore.columns. When no row has that id, the flag is false.
				checkFieldIndex (33, f = defineComputedField ("is_horizontal_total", FieldType.Bool));
				final ColumnLayoutTable table = this;
			f.filter = new RowFilter() {
				@Override
				public final boolean matches (int row) {
					// Флаг берётся из описания пользовательского поля (столбец 16)
					int k = AppState.TableStore.columns.findIndex (table.getInt (row, 7));
					if (k >= 0) return AppState.TableStore.columns.getBool (k, 16);

					return false;
}
};
}

			reallocate (1024, false);
			// layoutFilter keeps the rows whose layout_id (column 1) equals the filter value.
			// sortedByTotal keeps the same rows and also orders them by the computed column 33.
			this.layoutFilter = new RowFilterSort (this);
			this.layoutFilter.addFilterAt (0, 1, RowFilterSort.FilterOp.Equal, true);
			this.sortedByTotal = new RowFilterSort (this);
			this.sortedByTotal.addFilterAt (0, 1, RowFilterSort.FilterOp.Equal, true);
			this.sortedByTotal.addSortKey (33, RowFilterSort.SortDirection.Ascending);
		}
	}
	
	/**
	 * Named sort presets per grid, with the same shape as Layout: grid_id, name and an is_default
	 * flag.
	 */
	public static final class SortPrefsInstancesTable extends ColumnTable {
		public final void rebuildKeyIndex () {
			tableName = "SortPrefsInstances";
			sparse = true;
			hasTree = false;
			hasOrder = false;
			checkFieldIndex (0, defineField ("grid_id", FieldType.Int));
			checkFieldIndex (1, defineField ("name", FieldType.String));
			checkFieldIndex (2, defineField ("is_default", FieldType.Bool));
			reallocate (1024, false);
		}
	}
	
	/**
	 * One sort key of a preset: column_id points at a ColumnDefs row, sortprefs_id at the preset,
	 * and direction holds a numeric code.
	 */
	public static final class SortPrefsDetailsTable extends ColumnTable {
		public RowFilterSort sortDirectionFilter;
		public final void rebuildKeyIndex () {
			tableName = "SortPrefsDetails";
			sparse = true;
			hasTree = true;
			hasOrder = true;
			checkFieldIndex (0, defineField ("column_id", FieldType.Int));
			checkFieldIndex (1, defineField ("sortprefs_id", FieldType.Int));
			checkFieldIndex (2, defineField ("direction", FieldType.Int));
			{
				Field f ;
				checkFieldIndex (3, f = defineComputedField ("direction_name", FieldType.String));
				final SortPrefsDetailsTable table = this;
			// Maps the code in column 2: 0 gives " - ", 1 gives "A - Z", 2 gives "Z - A", and any
			// other value gives null. Both locale variants are the same text.
			f.textSource = new TextSource () {
				public final String text (int row, boolean showUnit, boolean fullName) {
					int k = table.getInt (row, 2);

					if (k == 0) return HelpStrings.pickByLocale (" - ", " - ");
					if (k == 1) return HelpStrings.pickByLocale ("A - Z", "A - Z");
					if (k == 2) return HelpStrings.pickByLocale ("Z - A", "Z - A");

					return null;
}
};
}

			defineLinkedFieldAt (4, "grid_id", columnDefs, 0, 0);
			defineLinkedFieldAt (5, "field_index", columnDefs, 0, 1);
			defineLinkedFieldAt (6, "field_index_original", columnDefs, 0, 2);
			defineLinkedFieldAt (7, "title", columnDefs, 0, 6);
			reallocate (1024, false);
			// Both the table's own sorter and sortDirectionFilter filter on sortprefs_id (column
			// 1), which limits each of them to the keys of one preset.
			this.sorter.addFilterAt (0, 1, RowFilterSort.FilterOp.Equal, true);
			this.sortDirectionFilter = new RowFilterSort (this);
			this.sortDirectionFilter.addFilterAt (0, 1, RowFilterSort.FilterOp.Equal, true);
		}
	}
	
	/**
	 * Both stores are created in initTables. prefsDatabase holds the six grid tables and
	 * colorSchemesDatabase holds the three colour tables.
	 */
	public static FileStore prefsDatabase;
	public static FileStore colorSchemesDatabase;
	
	// < Стили
	
	public static ColorConditionTable colorCondition;
	/**
	 * These colour tables are created by the static rebuildKeyIndex of their own classes, so they
	 * stay null until initTables calls those methods.
	 */
	public static ColorSchemeByGridTable colorSchemeByGrid;
	public static ColorByschemeTable colorByScheme;
	
	/**
	 * Catalogue of colours and their conditions, kept as a tree. A colour row has column 2 true,
	 * and column 3 says whether it is special. A condition row has column 2 false and holds its
	 * parent colour's id in column 4 and as its tree parent. Column 1 holds the tag that
	 * loadColorTables matches on.
	 */
	public static final class ColorConditionTable extends ColumnTable {
		/**
		 * Creates the instance itself and assigns it to the static field. Fields without
		 * checkFieldIndex are still numbered in definition order, 0 to 4.
		 */
		public static final void rebuildKeyIndex () {
			colorCondition = new ColorConditionTable ();
			colorCondition.tableName = "ColorCondition";
			colorCondition.sparse = true;
			colorCondition.hasTree = true;
			colorCondition.hasOrder = false;
			colorCondition.defineField ("name", FieldType.String);
			colorCondition.defineField ("tag", FieldType.String);
			colorCondition.defineField ("is_condition", FieldType.Bool);
			colorCondition.defineField ("is_singlecondition", FieldType.Bool);
			colorCondition.defineField ("parentcondition_id", FieldType.Int);
			{
				Field f ;
				colorCondition.checkFieldIndex (5, f = colorCondition.defineComputedField ("display_name", FieldType.String));
			// The display name comes from colorDisplayNames by tag. That map only holds tags
			// upserted by loadColorTables, so any other tag shows "???".
			f.textSource = new TextSource () {
				public final String text (int row, boolean showUnit, boolean fullName) {
					String key = colorCondition.getString (row, 1);
					return GridPrefsManager.colorDisplayNames.containsKey (key) ? GridPrefsManager.colorDisplayNames.get (key) : "???";
}
};
}

			colorCondition.reallocate (1024, false);
		}
	}
	
	/**
	 * One row per colour scheme: grid_id (-1 for the default scheme), a name and a tag.
	 * colorByScheme rows refer to a scheme through their column 0.
	 */
	public static final class ColorSchemeByGridTable extends ColumnTable {
		public static final void rebuildKeyIndex () {
			colorSchemeByGrid = new ColorSchemeByGridTable ();
			colorSchemeByGrid.tableName = "ColorSchemeByGrid";
			colorSchemeByGrid.sparse = true;
			colorSchemeByGrid.hasTree = true;
			colorSchemeByGrid.hasOrder = true;
			colorSchemeByGrid.defineField ("grid_id", FieldType.Int);
			colorSchemeByGrid.defineField ("name", FieldType.String);
			colorSchemeByGrid.defineField ("tag", FieldType.String);
			colorSchemeByGrid.reallocate (1024, false);
		}
	}
	
	/**
	 * Scheme contents as a tree. Root rows (column 3 true) hold a foreground colour (9), a
	 * background colour (10) and optional inherit ids (11, 12). Their child rows hold a condition
	 * id (6) and that condition's parent colour (5) from colorCondition.
	 */
	public static final class ColorByschemeTable extends ColumnTable {
		/**
		 * Columns in definition order: 0 scheme id, 1 name, 2 tag, 3 root flag, 4 root id, 5 and 6
		 * colour and condition ids, 7 and 8 their display names, 9 and 10 colours, 11 and 12
		 * inherit ids, 13 and 14 inherit names, 15 and 16 resolved flags, 17 summary.
		 * colorCondition must already exist, because columns 7 and 8 read its display_name.
		 */
		public static final void rebuildKeyIndex () {
			colorByScheme = new ColorByschemeTable ();
			colorByScheme.tableName = "ColorByScheme";
			colorByScheme.sparse = true;
			colorByScheme.hasTree = true;
			colorByScheme.hasOrder = false;
			colorByScheme.defineField ("color_scheme_id", FieldType.Int);
			colorByScheme.defineField ("name", FieldType.String);
			colorByScheme.defineField ("tag", FieldType.String);
			colorByScheme.defineField ("is_root", FieldType.Bool);
			colorByScheme.defineField ("root_id", FieldType.Int);
			colorByScheme.defineField ("color_condition_id", FieldType.Int);
			colorByScheme.defineField ("color_condition_value_id", FieldType.Int);
			colorByScheme.defineLinkedField ("color_condition_name", colorCondition, 5, 5);
			colorByScheme.defineLinkedField ("color_condition_value_name", colorCondition, 6, 5);
			{
				// Java evaluates the left field access first, so foregroundcolor_value becomes
				// column 9 and backgroundcolor_value column 10. The two share one validator that
				// accepts only root rows.
				colorByScheme.defineField ("foregroundcolor_value", FieldType.Int).validator = colorByScheme.defineField ("backgroundcolor_value", FieldType.Int).validator = new RowMatcher () {
					@Override
					public final boolean accepts (int row) {
						return colorByScheme.getBool (row, 3);
					}
				};
			}
			colorByScheme.defineField ("foreground_inherit_color_id", FieldType.Int);
			colorByScheme.defineField ("background_inherit_color_id", FieldType.Int);
			{
				// The inherit names read column 1, the name, of the row in this same table whose
				// id is in column 11 or 12. Like the colour values, they are accepted only on root
				// rows.
				Field fore = colorByScheme.defineLinkedField ("foreground_inherit_color_name", colorByScheme, 11, 1);
				Field back = colorByScheme.defineLinkedField ("background_inherit_color_name", colorByScheme, 12, 1);
				colorByScheme.defineField ("foreground_inherit_color_resolved", FieldType.Bool);
				colorByScheme.defineField ("background_inherit_color_resolved", FieldType.Bool);
				fore.validator = back.validator = new RowMatcher () {
					@Override
					public final boolean accepts (int row) {
						return colorByScheme.getBool (row, 3);
					}
				};
			}
			{
				Field f;
				(f = colorByScheme.defineComputedField ("summary", FieldType.String)).tag = new Token ();
				// With textOnly the text is the condition name (8). Otherwise a root shows its
				// name (1), which updateConditionSummary fills, and a child shows its colour name
				// (7), or "colour: condition" when groupsOnly is set.
				f.textSource = new TextSource () {
					public final String text (int row, boolean textOnly, boolean groupsOnly) {
						if (textOnly) return colorByScheme.getString (row, 8);

						if (colorByScheme.getBool (row, 3)) {
							return colorByScheme.getString (row, 1);
						} else if (!groupsOnly) {
							return colorByScheme.getString (row, 7);
						} else {
							return colorByScheme.getString (row, 7) + ": " + colorByScheme.getString (row, 8);
						}
					}
				};
			}
			colorByScheme.reallocate (1024, false);
			// Filter 0 keeps the rows of the current scheme, whose id is its value (no scheme, -1,
			// at first). Filter 1, switched on while an inherit source is picked, keeps only colour
			// nodes (column 3 true).
			colorByScheme.sorter.addFilter (0, RowFilterSort.FilterOp.Equal, true, false);
			colorByScheme.sorter.filters.get (0).intValue = -1;
			colorByScheme.sorter.addFilter (3, RowFilterSort.FilterOp.Equal, false, false);
			colorByScheme.sorter.filters.get (1).boolValue = true;
		}
	}
	
	// > Стили
	// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// < Настройки сетки
	
	public static GridTable grid;
	public static LayoutTable layout;
	public static ColumnDefsTable columnDefs;
	public static ColumnLayoutTable columnLayout;
	public static SortPrefsInstancesTable sortPrefsInstances;
	public static SortPrefsDetailsTable sortPrefsDetails;
	
	// > Настройки сетки
	// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// < Вспомогательные методы цветов сетки
	
	public static HashSet<Integer> markedOddIds = new HashSet<Integer> ();
	/**
	 * Each set pairs one state condition id with the odd or the even condition id, which is the
	 * shape findMatchingColorForSet takes. loadPrefs fills them after loadColorTables has assigned
	 * the ids.
	 */
	public static HashSet<Integer> markedEvenIds = new HashSet<Integer> ();
	
	public static HashSet<Integer> unmarkedOddIds = new HashSet<Integer> ();
	public static HashSet<Integer> unmarkedEvenIds = new HashSet<Integer> ();
	public static HashSet<Integer> selectedOddIds = new HashSet<Integer> ();
	public static HashSet<Integer> selectedEvenIds = new HashSet<Integer> ();
	
	/**
	 * Same pattern, built from the second selection condition, the one tagged as regular.
	 */
	private static HashSet<Integer> regularOddIds = new HashSet<Integer> ();
	private static HashSet<Integer> regularEvenIds = new HashSet<Integer> ();
	
	/**
	 * Maps every colorCondition tag, whether colour or condition, to its row id. It is refilled
	 * from the table at the start of loadColorTables and read by upsertColor and upsertCondition.
	 */
	private static HashMap<String, Integer> colorIdByName = new HashMap<String, Integer> ();
	/**
	 * Maps a tag to its display name. The upserts add a key only if it is absent, so the first
	 * name registered for a tag is the one kept.
	 */
	public static final HashMap<String, String> colorDisplayNames = new HashMap<String, String> ();
	/**
	 * Maps a scheme tag (colorSchemeByGrid column 2) to its row id; used to find the default
	 * scheme.
	 */
	private static HashMap<String, Integer> schemeIdByName = new HashMap<String, Integer> ();
	
	// Цвет (непрозрачный) узла схемы, у которого единственное условие совпадает с заданным
	public static final int findMatchingColor (final boolean enabled, final int schemeKey, final int conditionId, final boolean background, final int fallback) {
		// When disabled, returns fallback at once. Otherwise it scans the scheme's child rows in
		// row order. A child with this condition counts only if its root has exactly one child, so
		// a root that needs a second condition is skipped and scanning goes on. Alpha 0xff is
		// added to the stored colour: a background of 0xaaaaaa returns 0xffaaaaaa.
		if (enabled) {
			for (int row = 0; row < colorByScheme.size (); row ++) if (!colorByScheme.getBool (row, 3) && colorByScheme.getInt (row, 0) == schemeKey && colorByScheme.getInt (row, 6) == conditionId) {
				// Index of the child's root; a negative value means no root was found and the
				// child is skipped.
				int colorRow = colorByScheme.indexOfGroupValue (row);
				if (colorRow >= 0 && colorByScheme.tree.childCount [colorByScheme.toColumnIndex (colorRow)] == 1) {
					return colorByScheme.getInt (colorRow, background ? 10 : 9) | 0xff000000;
				}
			}
		}
		return fallback;
	}
	
	// Цвет (непрозрачный) узла схемы, набор условий которого в точности совпадает с заданным
	public static final int findMatchingColorForSet (final boolean enabled, final int schemeKey, final HashSet<Integer> conditions, final boolean background, final int fallback) {
		// Only roots of the scheme whose child count equals the set size are tested, and then
		// every child's condition id (column 6) must be in the set. For example, markedOddIds
		// holds two ids, so only roots with two children are tried. An empty set matches the first
		// root of the scheme that has no children.
		if (enabled) {
			int count = conditions.size ();
			for (int row = 0; row < colorByScheme.size (); row ++) {
				int children = colorByScheme.tree.childCount [colorByScheme.toColumnIndex (row)];
				if (colorByScheme.getBool (row, 3) && colorByScheme.getInt (row, 0) == schemeKey && children == count) {
					boolean all = true;
					for (int k = 0; k < children; k ++) if (!conditions.contains (colorByScheme.getInt (colorByScheme.rowOffset (row, k), 6))) {
						all = false;
						break;
					}
					if (all) return colorByScheme.getInt (row, background ? 10 : 9) | 0xff000000;
				}
			}
		}
		return fallback;
	}
	
	// > Вспомогательные методы цветов сетки
	// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Внутренние методы
	
	static final void loadColorTables () {
		int id ;
		
		// Refilled from the table on each call, so tags already stored reuse their rows and keep
		// their ids. Rows added by the upserts below are not put back into the map.
		for (int k = 0; k < colorCondition.size (); k ++) colorIdByName.put (colorCondition.getString (k, 1), colorCondition.rowId (k));
		// Each colour is upserted before its conditions because its row id becomes their parent
		// id. Colours with two states get two conditions, kept in firstId and secondId.
		NewColorRef.id = id = upsertColor (NewColorRef.displayName, "color.new", false);
		NewConditionRef.id = upsertCondition (id, NewConditionRef.displayName, "condition.new.new");
		DefaultColorRef.id = id = upsertColor (DefaultColorRef.displayName, "color.default", true);
		DefaultConditionRef.id = upsertCondition (id, DefaultConditionRef.displayName, "condition.default.applied");
		ColumnHeadersColorRef.id = id = upsertColor (ColumnHeadersColorRef.displayName, "color.columnheaders", true);
		ColumnHeadersConditionRef.id = upsertCondition (id, ColumnHeadersConditionRef.displayName, "condition.columnheaders.applied");
		FolderHeadersColorRef.id = id = upsertColor (FolderHeadersColorRef.displayName, "color.folderheaders", true);
		FolderHeadersConditionRef.id = upsertCondition (id, FolderHeadersConditionRef.displayName, "condition.folderheaders.applied");
		LineColorsRef.id = id = upsertColor (LineColorsRef.displayName, "color.linecolors", true);
		LineColorsConditionRef.id = upsertCondition (id, LineColorsConditionRef.displayName, "condition.linecolors.applied");
		IconColorsRef.id = id = upsertColor (IconColorsRef.displayName, "color.iconcolors", true);
		IconColorsConditionRef.id = upsertCondition (id, IconColorsConditionRef.displayName, "condition.iconcolors.applied");
		OddEvenColorRef.id = id = upsertColor (OddEvenColorRef.displayName, "color.oddeven", false);
		OddEvenConditionRef.firstId = upsertCondition (id, OddEvenConditionRef.firstName, "condition.oddeven.odd");
		OddEvenConditionRef.secondId = upsertCondition (OddEvenColorRef.id, OddEvenConditionRef.secondName, "condition.oddeven.even");
		MarkedColorRef.id = id = upsertColor (MarkedColorRef.displayName, "color.marked", false);
		MarkedConditionRef.firstId = upsertCondition (id, MarkedConditionRef.firstName, "condition.marked.marked");
		MarkedConditionRef.secondId = upsertCondition (MarkedColorRef.id, MarkedConditionRef.secondName, "condition.marked.unmarked");
		SelectedColorRef.id = id = upsertColor (SelectedColorRef.displayName, "color.selected", false);
		SelectedConditionRef.firstId = upsertCondition (id, SelectedConditionRef.firstName, "condition.selected.selected");
		SelectedConditionRef.secondId = upsertCondition (SelectedColorRef.id, SelectedConditionRef.secondName, "condition.selected.regular");
		// Rebuilt after all the upserts so the links take in the parent ids just written.
		colorCondition.rebuildLinks (true, true, false);
		for (int k = 0; k < colorSchemeByGrid.size (); k ++) schemeIdByName.put (colorSchemeByGrid.getString (k, 2), colorSchemeByGrid.rowId (k));
		// The group order sets the order of the starter colour nodes that
		// resetSchemeColors creates. Groups with two ids are matched as a set by
		// findMatchingColorForSet.
		conditionGroups = new int [][] {
			{DefaultConditionRef.id},
			{ColumnHeadersConditionRef.id},
			{FolderHeadersConditionRef.id},
			{LineColorsConditionRef.id},
			{IconColorsConditionRef.id},
			{OddEvenConditionRef.firstId},
			{OddEvenConditionRef.secondId},
			{MarkedConditionRef.firstId, OddEvenConditionRef.firstId},
			{MarkedConditionRef.firstId, OddEvenConditionRef.secondId},
			{SelectedConditionRef.firstId, OddEvenConditionRef.firstId},
			{SelectedConditionRef.firstId, OddEvenConditionRef.secondId},
		};
		
		// When no scheme has the default tag, this creates one with grid_id -1. It gets one root
		// with a white foreground (0xffffff), a black background (0) and no inheritance (-1), plus
		// one child for the default condition, and then the root's summary is written. Otherwise
		// only the existing scheme's id is taken.
		if (!schemeIdByName.containsKey ("colorscheme.default")) {
			int row = colorSchemeByGrid.addRow ();
			ColorSchemeRef.id = colorSchemeByGrid.rowId (row);
			colorSchemeByGrid.setInt (row, 0, -1);
			colorSchemeByGrid.setString (row, 1, ColorSchemeRef.displayName);
			colorSchemeByGrid.setString (row, 2, "colorscheme.default");
			colorSchemeByGrid.rebuildLinks (true, false, false);
			row = colorByScheme.addRow ();
			DefaultSchemeHolder.id = colorByScheme.rowId (row);
			colorByScheme.setInt (row, 0, ColorSchemeRef.id);
			colorByScheme.setString (row, 2, "colorbyscheme.default");
			colorByScheme.setBool (row, 3, true);
			colorByScheme.setInt (row, 9, 0xffffff);
			colorByScheme.setInt (row, 10, 0);
			colorByScheme.setInt (row, 11, -1);
			colorByScheme.setInt (row, 12, -1);
			colorByScheme.tree.selected [colorByScheme.toColumnIndex (row)] = 1;
			row = colorByScheme.addRow ();
			colorByScheme.setInt (row, 0, ColorSchemeRef.id);
			colorByScheme.setBool (row, 3, false);
			// The child is attached to the root's row id twice: as its tree parent (groupRow) and
			// in column 4.
			colorByScheme.tree.groupRow [colorByScheme.toColumnIndex (row)] = DefaultSchemeHolder.id;
			colorByScheme.setInt (row, 4, DefaultSchemeHolder.id);
			colorByScheme.setInt (row, 5, DefaultColorRef.id);
			colorByScheme.setInt (row, 6, DefaultConditionRef.id);
			colorByScheme.rebuildLinks (true, true, false);
			updateConditionSummary (DefaultSchemeHolder.id);
		} else {
			ColorSchemeRef.id = schemeIdByName.get ("colorscheme.default");
		}
		
		// Refreshes the summary of every row so that root names built from linked names match the
		// current catalogue.
		for (int k = colorByScheme.size () - 1; k >= 0; k --) {
			updateConditionSummary (colorByScheme.rowId (k));
		}
	}
	/**
	 * Set by loadColorTables and null before it runs, so resetSchemeColors must not be called
	 * earlier.
	 */
	private static int [][] conditionGroups;
	/**
	 * Replaces the scheme's rows with one root per condition group, each with one child per
	 * condition id in the group. The 11 groups are 7 single ids and 4 pairs, which gives 11 roots
	 * and 15 children, 26 rows in all.
	 */
	public static final void resetSchemeColors (final int schemeKey) {
		int row;
		
		// Удалить все строки этой цветовой схемы
		for (int srcRow = colorByScheme.size () - 1; srcRow >= 0; srcRow --) if (colorByScheme.getInt (srcRow, 0) == schemeKey) {
			// Removing from the end keeps the indices of the rows not yet visited valid.
			colorByScheme.removeAt (srcRow);
		}
		
		for (int group = 0; group < conditionGroups.length; group ++) {
			int colorRow = colorByScheme.addRow ();
			int colorId = colorByScheme.rowId (colorRow);
			colorByScheme.setInt (colorRow, 0, schemeKey);
			// The name includes the new row id; for example, row id 57 gives "new color 57".
			colorByScheme.setString (colorRow, 1, String.format (HelpStrings.pickByLocale ("новый цвет %d", "new color %d"), colorId));
			colorByScheme.setBool (colorRow, 3, true);
			// Each root starts with a white foreground, a black background and no inheritance
			// (-1). Some conditions below override these colours.
			colorByScheme.setInt (colorRow, 9, 0xffffff);
			colorByScheme.setInt (colorRow, 10, 0);
			colorByScheme.setInt (colorRow, 11, -1);
			colorByScheme.setInt (colorRow, 12, -1);
			colorByScheme.tree.setFinal (colorRow, true);
			colorByScheme.tree.selected [colorByScheme.toColumnIndex (colorRow)] = 1;
			int [] conditions = conditionGroups [group];
			
			for (int k = 0; k < conditions.length; k ++) {
				row = colorByScheme.addRow ();
				colorByScheme.setInt (row, 0, schemeKey);
				colorByScheme.setBool (row, 3, false);
				colorByScheme.tree.groupRow [colorByScheme.toColumnIndex (row)] = colorId;
				colorByScheme.setInt (row, 4, colorId);
				// Column 5 gets the condition's parent colour id, read from the colorCondition
				// tree.
				colorByScheme.setInt (row, 5, colorCondition.tree.groupRow [colorCondition.toColumnIndex (colorCondition.findIndex (conditions [k]))]);
				colorByScheme.setInt (row, 6, conditions [k]);
				colorByScheme.setString (row, 1, String.format (HelpStrings.pickByLocale ("новое условие %d", "new condition %d"), colorByScheme.rowId (row)));
				// Special starting colours are written on the root: icon colours black on white,
				// marked black on 0xaaaaaa, and selected white on 0x7a7a7a. In a pair such as
				// marked plus odd only the marked id matches, so that root gets the marked
				// colours.
				if (conditions [k] == IconColorsConditionRef.id) {
					colorByScheme.setInt (colorRow, 9, 0);
					colorByScheme.setInt (colorRow, 10, 0xffffff);
				} else if (conditions [k] == MarkedConditionRef.firstId) {
					colorByScheme.setInt (colorRow, 9, 0);
					colorByScheme.setInt (colorRow, 10, 0xaaaaaa);
				} else if (conditions [k] == SelectedConditionRef.firstId) {
					colorByScheme.setInt (colorRow, 9, 0xffffff);
					colorByScheme.setInt (colorRow, 10, 0x7a7a7a);
				}
			}
		}
		
		// Rebuilt once all the rows exist and before the summaries, which read the linked name
		// columns 7 and 8.
		colorByScheme.rebuildLinks (false, false, false);
		
		for (int srcRow = colorByScheme.size () - 1; srcRow >= 0; srcRow --) if (colorByScheme.getInt (srcRow, 0) == schemeKey) {
			updateConditionSummary (colorByScheme.rowId (srcRow));
		}
	}
	
	/**
	 * Finds the row by tag or appends a new one, then rewrites its name, tag, colour flag (true)
	 * and special flag, and returns the row id.
	 */
	private static int upsertColor (final String displayName, final String key, final boolean isSpecial) {
		int row = colorIdByName.containsKey (key) ? colorCondition.findIndex (colorIdByName.get (key)) : colorCondition.addRow ();
		if (!colorDisplayNames.containsKey (key)) colorDisplayNames.put (key, displayName);
		colorCondition.setString (row, 0, displayName);
		colorCondition.setString (row, 1, key);
		colorCondition.setBool (row, 2, true);
		colorCondition.setBool (row, 3, isSpecial);
		return colorCondition.rowId (row);
	}
	/**
	 * Uses the same lookup as upsertColor, but marks the row as a condition and stores the parent
	 * colour both in column 4 and as its tree parent.
	 */
	private static int upsertCondition (final int parentColorId, final String displayName, final String key) {
		int row = colorIdByName.containsKey (key) ? colorCondition.findIndex (colorIdByName.get (key)) : colorCondition.addRow ();
		if (!colorDisplayNames.containsKey (key)) colorDisplayNames.put (key, displayName);
		colorCondition.setString (row, 0, displayName);
		colorCondition.setString (row, 1, key);
		colorCondition.setBool (row, 2, false);
		colorCondition.setInt (row, 4, parentColorId);
		colorCondition.tree.groupRow [colorCondition.toColumnIndex (row)] = parentColorId;
		return colorCondition.rowId (row);
	}
	
	/**
	 * Takes a row id, not an index. It walks the rows that follow the row in tree order, up to its
	 * last descendant, and joins one name per child with ", ": the colour name (7) when the
	 * child's colour is special, otherwise the condition name (8). Example: two non-special
	 * children named A and B give "A, B", and a row with no children gets "no conditions". The
	 * result overwrites column 1.
	 */
	public static void updateConditionSummary (final int schemeRow) {
		int schemeIndex = colorByScheme.findIndex (schemeRow), lastIndex = colorByScheme.tree.rowPosition [colorByScheme.findLastDescendant (schemeIndex)];
		int condKey;
		String summary = "";
		
		for (int k = colorByScheme.tree.rowPosition [schemeIndex] + 1; k <= lastIndex; k ++) {
			// sortedRows maps a tree position back to a row index.
			condKey = colorByScheme.tree.sortedRows [k];
			if (summary.length () > 0) summary += ", ";
			summary += colorCondition.getBool (colorCondition.findIndex (colorByScheme.getInt (condKey, 5)), 3) ? colorByScheme.getString (condKey, 7) : colorByScheme.getString (condKey, 8);
		}
		
		if (summary.length () == 0) summary = HelpStrings.pickByLocale ("нет условий", "no conditions");
		colorByScheme.setString (schemeIndex, 1, summary);
	}
	
	/**
	 * Holds row indices, not ids. Its capacity is 64, so add throws IllegalStateException if more
	 * rows than that are waiting.
	 */
	private static ArrayBlockingQueue<Integer> pendingRowQueue = new ArrayBlockingQueue<Integer> (64);
	/**
	 * Rows with no inherit id count as resolved; the others copy their source's colour once that
	 * source is resolved. Example: C inherits from B, B from A, and A has none; with C queued
	 * before B, C is put back, B copies A, and then C copies B. The loop stops after five times
	 * the starting queue length pops, so rows in a cycle stay unresolved and keep their old
	 * colour.
	 */
	public static final void updateInheritedColors (final int schemeKey) {
		pendingRowQueue.clear ();
		int linkRow;
		
		for (int schemeRow = colorByScheme.size () - 1; schemeRow >= 0; schemeRow --) if (colorByScheme.getInt (schemeRow, 0) == schemeKey && colorByScheme.getBool (schemeRow, 3)) {
			if (colorByScheme.getInt (schemeRow, 11) >= 0) {
				colorByScheme.setBool (schemeRow, 15, false);
			} else {
				colorByScheme.setBool (schemeRow, 15, true);
			}
			if (colorByScheme.getInt (schemeRow, 12) >= 0) {
				colorByScheme.setBool (schemeRow, 16, false);
			} else {
				colorByScheme.setBool (schemeRow, 16, true);
			}
			
			if (colorByScheme.getInt (schemeRow, 11) >= 0 || colorByScheme.getInt (schemeRow, 12) >= 0) {
				pendingRowQueue.add (schemeRow);
			}
		}
		
		int fails = pendingRowQueue.size () * 5;
		
		while (!pendingRowQueue.isEmpty () && -- fails >= 0) {
			int schemeRow = pendingRowQueue.remove ();
			if (!colorByScheme.getBool (schemeRow, 15)) {
				linkRow = colorByScheme.findIndex (colorByScheme.getInt (schemeRow, 11));
				// Only a source that is already resolved is copied, so a chain resolves from its
				// far end back.
				if (colorByScheme.getBool (linkRow, 15)) {
					colorByScheme.setInt (schemeRow, 9, colorByScheme.getInt (linkRow, 9));
					colorByScheme.setBool (schemeRow, 15, true);
				}
			}
			if (!colorByScheme.getBool (schemeRow, 16)) {
				linkRow = colorByScheme.findIndex (colorByScheme.getInt (schemeRow, 12));
				if (colorByScheme.getBool (linkRow, 16)) {
					colorByScheme.setInt (schemeRow, 10, colorByScheme.getInt (linkRow, 10));
					colorByScheme.setBool (schemeRow, 16, true);
				}
			}
			// A row goes back into the queue while either of its sides is still unresolved.
			if (!colorByScheme.getBool (schemeRow, 15) || !colorByScheme.getBool (schemeRow, 16)) {
				pendingRowQueue.add (schemeRow);
			}
		}
	}
	
	// > Внутренние методы
	// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Методы данных
	
	public static final void initTables () {
		// All six grid tables are constructed before any of them is defined. ColumnDefs links to
		// columnLayout and sortPrefsDetails, and those two define fields linked to columnDefs.
		grid = new GridTable ();
		layout = new LayoutTable ();
		columnDefs = new ColumnDefsTable ();
		columnLayout = new ColumnLayoutTable ();
		sortPrefsInstances = new SortPrefsInstancesTable ();
		sortPrefsDetails = new SortPrefsDetailsTable ();
		grid.rebuildKeyIndex ();
		layout.rebuildKeyIndex ();
		columnDefs.rebuildKeyIndex ();
		columnLayout.rebuildKeyIndex ();
		sortPrefsInstances.rebuildKeyIndex ();
		sortPrefsDetails.rebuildKeyIndex ();
		// The colour tables create their own instances. colorCondition comes first because
		// colorByScheme links to it, and the scheme-to-contents link is added only once both
		// tables exist.
		ColorConditionTable.rebuildKeyIndex ();
		ColorSchemeByGridTable.rebuildKeyIndex ();
		ColorByschemeTable.rebuildKeyIndex ();
		colorSchemeByGrid.addLink (colorByScheme, 0, true);
		colorByScheme.hook = new ColumnTable.Sentinel ();
		(prefsDatabase = new FileStore ()).name = "GridPrefs";
		prefsDatabase.version = "v1.0.0.8";
		prefsDatabase.addTable (grid);
		prefsDatabase.addTable (layout);
		prefsDatabase.addTable (columnDefs);
		prefsDatabase.addTable (columnLayout);
		prefsDatabase.addTable (sortPrefsInstances);
		prefsDatabase.addTable (sortPrefsDetails);
		(colorSchemesDatabase = new FileStore ()).name = "GridColorSchemes";
		colorSchemesDatabase.version = "v1.0.0.3";
		colorSchemesDatabase.addTable (colorSchemeByGrid);
		colorSchemesDatabase.addTable (colorByScheme);
		colorSchemesDatabase.addTable (colorCondition);
	}
	
	public static final boolean loadPrefs (AssetManager assets) {
		// The grid prefs are seeded from assets only when the data file cannot be loaded.
		if (!prefsDatabase.load (ClientSettings.instance.databaseFolder, "gridprefs.data", ClientSettings.instance.filePassword)) if (prefsDatabase.loadFromAssets (assets, "gridprefs.data", ClientSettings.instance.filePassword)) prefsDatabase.load (ClientSettings.instance.databaseFolder, "gridprefs.data", ClientSettings.instance.filePassword);
		// The result of loading the colour store becomes the return value. loadColorTables runs
		// even if nothing loaded, so the built-in colours, conditions and default scheme exist
		// either way.
		boolean loaded = colorSchemesDatabase.load (ClientSettings.instance.databaseFolder, "gridcolorschemes.data", ClientSettings.instance.filePassword);
		loadColorTables ();
		// Filled after loadColorTables because the sets hold the ids it assigned. A repeated call
		// adds nothing new, since these are sets.
		markedOddIds.add (MarkedConditionRef.firstId);
		markedOddIds.add (OddEvenConditionRef.firstId);
		markedEvenIds.add (MarkedConditionRef.firstId);
		markedEvenIds.add (OddEvenConditionRef.secondId);
		unmarkedOddIds.add (MarkedConditionRef.secondId);
		unmarkedOddIds.add (OddEvenConditionRef.firstId);
		unmarkedEvenIds.add (MarkedConditionRef.secondId);
		unmarkedEvenIds.add (OddEvenConditionRef.secondId);
		selectedOddIds.add (SelectedConditionRef.firstId);
		selectedOddIds.add (OddEvenConditionRef.firstId);
		selectedEvenIds.add (SelectedConditionRef.firstId);
		selectedEvenIds.add (OddEvenConditionRef.secondId);
		regularOddIds.add (SelectedConditionRef.secondId);
		regularOddIds.add (OddEvenConditionRef.firstId);
		regularEvenIds.add (SelectedConditionRef.secondId);
		regularEvenIds.add (OddEvenConditionRef.secondId);
		// When the colour file did not load, the asset copy is loaded, the built-ins are upserted
		// again and the data folder is tried once more; that last result is returned.
		if (!loaded) if (colorSchemesDatabase.loadFromAssets (assets, "gridcolorschemes.data", ClientSettings.instance.filePassword)) {
			loadColorTables ();
			loaded = colorSchemesDatabase.load (ClientSettings.instance.databaseFolder, "gridcolorschemes.data", ClientSettings.instance.filePassword);
		}
		return loaded;
	}
	/**
	 * Loads both stores from assets unconditionally, upserts the built-ins, and then loads both
	 * from the data folder. Returns whether the colour store loaded from the folder.
	 */
	public static final boolean reloadPrefs (AssetManager assets) {
		prefsDatabase.loadFromAssets (assets, "gridprefs.data", ClientSettings.instance.filePassword);
		colorSchemesDatabase.loadFromAssets (assets, "gridcolorschemes.data", ClientSettings.instance.filePassword);
		loadColorTables ();
		prefsDatabase.load (ClientSettings.instance.databaseFolder, "gridprefs.data", ClientSettings.instance.filePassword);
		return colorSchemesDatabase.load (ClientSettings.instance.databaseFolder, "gridcolorschemes.data", ClientSettings.instance.filePassword);
	}
	
	// > Методы данных
	// ----------------------------------------------------------------------------------------------------------------------------------------------------------------------
	
}
