package unnamed;

/** Row id and display name of the colour table entry with key "color.linecolors"; ids are set by GridPrefsManager.loadColorTables. */
public final class LineColorsRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("Линии сетки", "Grid lines");
}
