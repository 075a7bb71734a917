package unnamed;

/** Row id and display name of the colour table entry with key "condition.default.applied"; ids are set by GridPrefsManager.loadColorTables. */
public final class DefaultConditionRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("основной цвет", "default color");
}
