package unnamed;

/** Row id and display name of the colour table entry with key "condition.linecolors.applied"; ids are set by GridPrefsManager.loadColorTables. */
public final class LineColorsConditionRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("линии сетки", "grid lines");
}
