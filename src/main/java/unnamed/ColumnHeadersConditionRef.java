package unnamed;

/** Row id and display name of the colour table entry with key "condition.columnheaders.applied"; ids are set by GridPrefsManager.loadColorTables. */
public final class ColumnHeadersConditionRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("заголовки колонок", "column headers");
}
