package unnamed;

/** Row id and display name of the colour table entry with key "color.default"; ids are set by GridPrefsManager.loadColorTables. */
public final class DefaultColorRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("Основной цвет", "Default color");
}
