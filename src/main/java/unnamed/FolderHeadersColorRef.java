package unnamed;

/** Row id and display name of the colour table entry with key "color.folderheaders"; ids are set by GridPrefsManager.loadColorTables. */
public final class FolderHeadersColorRef {
	public static int id = -1;
	public static String displayName = HelpStrings.pickByLocale("Заголовки папок", "Folder headers");
}
