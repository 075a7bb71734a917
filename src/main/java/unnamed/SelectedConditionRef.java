package unnamed;

/** Row ids and display names of the two conditions "condition.selected.selected" (first) and "condition.selected.regular" (second); ids are set by GridPrefsManager.loadColorTables. */
public final class SelectedConditionRef {
	public static int firstId = -1, secondId = -1;
	public static String firstName = HelpStrings.pickByLocale("выделенные", "selected");
	public static String secondName = HelpStrings.pickByLocale("обычные", "regular");
}
