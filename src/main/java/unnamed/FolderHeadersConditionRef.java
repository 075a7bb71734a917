package unnamed;

/** Row id and display name of the colour table entry with key "condition.folderheaders.applied"; ids are set by GridPrefsManager.loadColorTables. */
public final class FolderHeadersConditionRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("заголовки папок", "folder headers");
}
