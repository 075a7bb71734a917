package unnamed;

/** Row id and display name of the colour table entry with key "color.marked"; ids are set by GridPrefsManager.loadColorTables. */
public final class MarkedColorRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("Отмеченные строки", "Marked rows");
}
