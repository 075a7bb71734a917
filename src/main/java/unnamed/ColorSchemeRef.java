package unnamed;

/** Row id and display name of the default colour scheme (tag "colorscheme.default"); the id is set by GridPrefsManager.loadColorTables. */
public final class ColorSchemeRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("Схема по умолчанию", "Default scheme");
}
