package unnamed;

/** Row id and display name of the colour table entry with key "condition.new.new"; ids are set by GridPrefsManager.loadColorTables. */
public final class NewConditionRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("новое условие", "new condition");
}
