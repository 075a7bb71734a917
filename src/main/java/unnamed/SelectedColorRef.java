package unnamed;

/** Row id and display name of the colour table entry with key "color.selected"; ids are set by GridPrefsManager.loadColorTables. */
public final class SelectedColorRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("Выделенные строки", "Selected rows");
}
