package unnamed;

/**
 * Structure store: the custom tables and the custom field definitions of the notes, kept in
 * datastructure.data. One instance, {@link #TableStore}, is created at start-up by the Application.
 */
public final class AppState {

	public static AppState TableStore;

	/** Field type names; index i names the field type of ordinal i + 1, index 5 the popup list. */
	public static final String[] fieldTypeNames = {
			HelpStrings.pickByLocale("Целое", "Integer"),
			HelpStrings.pickByLocale("Флажок", "Checkbox"),
			HelpStrings.pickByLocale("Дробное", "Decimal"),
			HelpStrings.pickByLocale("Строка", "String"),
			HelpStrings.pickByLocale("Дата/время", "Date/time"),
			HelpStrings.pickByLocale("Всплывающий список", "Popup list") };

	/** Modes of a horizontal total: all fields, visible fields, selected fields. */
	public static final String[] totalModeNames = {
			HelpStrings.pickByLocale("Все поля", "All fields"),
			HelpStrings.pickByLocale("Видимые поля", "Visible fields"),
			HelpStrings.pickByLocale("Выбранные поля", "Selected fields") };
}
