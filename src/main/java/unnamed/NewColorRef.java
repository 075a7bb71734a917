package unnamed;

/** Row id and display name of the colour table entry with key "color.new"; ids are set by GridPrefsManager.loadColorTables. */
public final class NewColorRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("Новый цвет", "New color");
}
