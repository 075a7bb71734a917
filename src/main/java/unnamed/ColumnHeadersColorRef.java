package unnamed;

/** Row id and display name of the colour table entry with key "color.columnheaders"; ids are set by GridPrefsManager.loadColorTables. */
public final class ColumnHeadersColorRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("Заголовки колонок", "Column headers");
}
