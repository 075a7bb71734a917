package unnamed;

/** Row id and display name of the colour table entry with key "color.oddeven"; ids are set by GridPrefsManager.loadColorTables. */
public final class OddEvenColorRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("Чётные и нечётные строки", "Odd and even rows");
}
