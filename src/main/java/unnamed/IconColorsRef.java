package unnamed;

/** Row id and display name of the colour table entry with key "color.iconcolors"; ids are set by GridPrefsManager.loadColorTables. */
public final class IconColorsRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("Иконки", "Icons");
}
