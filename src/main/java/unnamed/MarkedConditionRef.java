package unnamed;

/** Row ids and display names of the two conditions "condition.marked.marked" (first) and "condition.marked.unmarked" (second); ids are set by GridPrefsManager.loadColorTables. */
public final class MarkedConditionRef {
	public static int firstId = -1, secondId = -1;
	public static String firstName = HelpStrings.pickByLocale("отмеченные", "marked");
	public static String secondName = HelpStrings.pickByLocale("неотмеченные", "unmarked");
}
