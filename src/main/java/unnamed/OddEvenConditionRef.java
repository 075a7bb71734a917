package unnamed;

/** Row ids and display names of the two conditions "condition.oddeven.odd" (first) and "condition.oddeven.even" (second); ids are set by GridPrefsManager.loadColorTables. */
public final class OddEvenConditionRef {
	public static int firstId = -1, secondId = -1;
	public static String firstName = HelpStrings.pickByLocale("нечётные", "odd");
	public static String secondName = HelpStrings.pickByLocale("чётные", "even");
}
