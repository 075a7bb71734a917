package unnamed;

/** Row id and display name of the colour table entry with key "condition.iconcolors.applied"; ids are set by GridPrefsManager.loadColorTables. */
public final class IconColorsConditionRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("иконки", "icons");
}
