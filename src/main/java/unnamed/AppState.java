package unnamed;

import com.velsaren.ClientSettings;

/**
 * Structure store: the custom tables and the custom field definitions of the notes, kept in
 * datastructure.data. One instance, {@link #TableStore}, is created at start-up by the Application.
 */
public final class AppState {

	public static AppState TableStore;

	/** Field type names; index i names the field type of ordinal i + 1, index 5 the popup list. */
	public static final String[] fieldTypeNames = {
			HelpStrings.pickByLocale("Целое", "Integer"),
			HelpStrings.pickByLocale("Флажок", "Checkbox"),
			HelpStrings.pickByLocale("Дробное", "Decimal"),
			HelpStrings.pickByLocale("Строка", "String"),
			HelpStrings.pickByLocale("Дата/время", "Date/time"),
			HelpStrings.pickByLocale("Всплывающий список", "Popup list") };

	/** Modes of a horizontal total: all fields, visible fields, selected fields. */
	public static final String[] totalModeNames = {
			HelpStrings.pickByLocale("Все поля", "All fields"),
			HelpStrings.pickByLocale("Видимые поля", "Visible fields"),
			HelpStrings.pickByLocale("Выбранные поля", "Selected fields") };

	/** Custom tables: 0 name, 1 kind (0 the notes table, 1 a popup list), 2 kind label, 3 new. */
	public ColumnTable table;
	/** Custom field definitions of the notes table; column numbers as read by NoteManager and the screens. */
	public FieldsTable columns;
	/** Fields of a selected-fields total: 0 total field row id, 1 source field row id. */
	public ColumnTable totalFields;
	/** Row id of the notes table in {@link #table}. */
	public int notesTableId = -1;
	public FileStore structureStore;

	public final class FieldsTable extends ColumnTable {
		/** Fields a horizontal total may add up: those that are not totals themselves. */
		public RowFilterSort totalsSorter;
		/** Checkbox fields that may gate a vertical total. */
		public RowFilterSort checkboxFieldsView;
	}

	public final void initialize () {

		table = new ColumnTable ();
		table.tableName = "custom tables";
		table.hasTree = true;
		table.hasOrder = true;
		table.checkFieldIndex (0, table.defineField ("name", ColumnTable.FieldType.String));
		table.checkFieldIndex (1, table.defineField ("kind", ColumnTable.FieldType.Int));
		ColumnTable.Field kindName = table.defineComputedField ("kind_name", ColumnTable.FieldType.String);
		table.checkFieldIndex (2, kindName);
		kindName.textSource = new ColumnTable.TextSource () {
			public final String text (int row, boolean compact, boolean filtered) {
				return table.getInt (row, 1) == 0 ? HelpStrings.pickByLocale ("основная", "primary") : fieldTypeNames [5];
			}
		};
		table.checkFieldIndex (3, table.defineField ("is_new", ColumnTable.FieldType.Bool));
		table.reallocate (32, false);

		columns = new FieldsTable ();
		columns.tableName = "custom fields";
		columns.hasTree = true;
		columns.hasOrder = true;
		columns.checkFieldIndex (0, columns.defineField ("table_id", ColumnTable.FieldType.Int));
		columns.checkFieldIndex (1, columns.defineField ("name", ColumnTable.FieldType.String));
		columns.checkFieldIndex (2, columns.defineField ("type", ColumnTable.FieldType.Int));
		ColumnTable.Field typeName = columns.defineComputedField ("type_name", ColumnTable.FieldType.String);
		columns.checkFieldIndex (3, typeName);
		// Types below 1000 are FieldType ordinals, named from index ordinal - 1; 1000 is a lookup.
		typeName.textSource = new ColumnTable.TextSource () {
			public final String text (int row, boolean compact, boolean filtered) {
				int type = columns.getInt (row, 2);
				return type >= 1000 ? fieldTypeNames [5] : (type >= 1 && type <= 5 ? fieldTypeNames [type - 1] : "");
			}
		};
		columns.checkFieldIndex (4, columns.defineField ("field_index", ColumnTable.FieldType.Int));
		columns.checkFieldIndex (5, columns.defineField ("is_new", ColumnTable.FieldType.Bool));
		columns.checkFieldIndex (6, columns.defineField ("lookup_table_id", ColumnTable.FieldType.Int));
		columns.defineLinkedFieldAt (7, "lookup_table_name", table, 6, 0);
		columns.checkFieldIndex (8, columns.defineField ("condition_field_id", ColumnTable.FieldType.Int));
		columns.checkFieldIndex (9, columns.defineField ("reserved9", ColumnTable.FieldType.Int));
		columns.checkFieldIndex (10, columns.defineField ("count_field_index", ColumnTable.FieldType.Int));
		columns.checkFieldIndex (11, columns.defineField ("is_checkbox_style", ColumnTable.FieldType.Bool));
		columns.checkFieldIndex (12, columns.defineField ("is_highlight_row", ColumnTable.FieldType.Bool));
		columns.checkFieldIndex (13, columns.defineField ("is_readonly", ColumnTable.FieldType.Bool));
		columns.checkFieldIndex (14, columns.defineField ("is_vertical_total", ColumnTable.FieldType.Bool));
		columns.checkFieldIndex (15, columns.defineField ("is_minus", ColumnTable.FieldType.Bool));
		columns.checkFieldIndex (16, columns.defineField ("is_horizontal_total", ColumnTable.FieldType.Bool));
		columns.checkFieldIndex (17, columns.defineField ("total_mode", ColumnTable.FieldType.Int));
		columns.checkFieldIndex (18, columns.defineField ("reserved18", ColumnTable.FieldType.Int));
		columns.checkFieldIndex (19, columns.defineField ("is_selected", ColumnTable.FieldType.Bool));
		columns.checkFieldIndex (20, columns.defineField ("reserved20", ColumnTable.FieldType.Int));
		columns.checkFieldIndex (21, columns.defineField ("is_shown", ColumnTable.FieldType.Bool));
		columns.reallocate (32, false);
		columns.totalsSorter = new RowFilterSort (columns);
		columns.totalsSorter.addFilter (16, RowFilterSort.FilterOp.Equal, true, true).boolValue = false;
		columns.checkboxFieldsView = new RowFilterSort (columns);
		columns.checkboxFieldsView.addFilter (2, RowFilterSort.FilterOp.Equal, true, true).intValue = ColumnTable.FieldType.Bool.ordinal ();

		totalFields = new ColumnTable ();
		totalFields.tableName = "total fields";
		totalFields.checkFieldIndex (0, totalFields.defineField ("total_field_id", ColumnTable.FieldType.Int));
		totalFields.checkFieldIndex (1, totalFields.defineField ("source_field_id", ColumnTable.FieldType.Int));
		totalFields.reallocate (32, false);

		// A deleted custom table leaves its lookup fields pointing nowhere.
		table.addLink (columns, 6, false);

		structureStore = new FileStore ();
		structureStore.name = "datastructure";
		structureStore.version = "v1.0.0.0";
		structureStore.addTable (table);
		structureStore.addTable (columns);
		structureStore.addTable (totalFields);
	}

	/**
	 * Loads datastructure.data; a missing or unreadable file leaves the tables empty. The notes
	 * table row (kind 0, named like the notes table so lookups can find it) is created when there
	 * is none.
	 */
	public final boolean load () {

		boolean loaded = structureStore.load (ClientSettings.instance.databaseFolder, "datastructure.data", ClientSettings.instance.filePassword);

		int row = -1;
		for (int r = 0; r < table.size (); r++) if (table.getInt (r, 1) == 0) row = r;
		if (row < 0) {
			int order = table.nextOrder ();
			row = table.addRow ();
			table.setOrder (row, order);
			table.setString (row, 0, "notes");
			table.setInt (row, 1, 0);
			table.rebuildLinks (false, false, false);
		}
		notesTableId = table.rowId (row);

		return loaded;
	}

	public final void saveAll () {
		if (!structureStore.save (ClientSettings.instance.databaseFolder, "datastructure.data", ClientSettings.instance.filePassword))
			HelpDisplay.showLongToast (String.format (HelpStrings.pickByLocale ("Сохранение структуры: %s", "Saving structure: %s"), structureStore.lastError));
	}
}
