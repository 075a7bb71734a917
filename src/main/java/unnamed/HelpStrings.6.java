package unnamed;

import java.util.Locale;

/**
 * Holds every user-facing help text and title in two languages, picked once per run from the
 * default locale; the class is final and exposes only constants.
 */
public final class HelpStrings
{
    
	/**
	 * Evaluated once, when the class is first initialized; changing the default locale afterwards
	 * does not switch any string in this class. Language codes are compared case-sensitively
	 * against what Locale.getLanguage() returns, so any code not listed here falls through to
	 * English.
	 */
	private static boolean cyrillicLocale = "ru".equals(Locale.getDefault().getLanguage())
			|| "ua".equals(Locale.getDefault().getLanguage())
			|| "by".equals(Locale.getDefault().getLanguage());
	
	
	
	
	/**
	 * Each constant picks its text at class initialization from cyrillicLocale; when adding one,
	 * keep the Russian branch first and the English branch second, as the ternary expects.
	 */
	public final static String clearNotesHint = (cyrillicLocale?
			  "Очистить все заметки в программе.\n\nКасается только заметок, структура данных и дополнительные таблицы останутся.\n\nВозможно вам понадобится очистить данные перед импортом, потому что импорт данные не удаляет.\n\nВ следующих версиях можно будет очищать только выбранные записи."
			: "Clear all notes in the program.\n\nThis applies only note records, data structure and additional tables will remain.\n\nPerhaps you will need clear data before import, because import does not clearing the data.\n\nIn the next versions it will be possible to clear only selected records.");
			

	
	/**
	 * The import format described here, with one leading dash per level beyond the first, up to 6
	 * levels, and a literal backslash-n for line breaks inside a note, must stay in step with the
	 * export text below and with the code that parses it.
	 */
	public final static String importDataHint = (cyrillicLocale?
			  "Загрузить данные из внешнего текстового файла.\n\nДанные будут добавлены к существующим, все предыдущие данные останутся.\n\nЕсли вы хотите загрузить данные вместо существующих, воспользуйтесь операцией очистки данных.\n\nКодировка utf-8.\n\nФормат данных:\nзаметка первого уровня\n- заметка второго уровня\n-- заметка третьего уровня\nи так далее, до 6 уровней вложенности.\n\nСимвол новой строки в заметке: \\n.\n\nСейчас загружается только колонка с заметками.\n\nВ следующих версиях будет обмен по всем полям и таблицам."
			: "Load data from the external text file.\n\nNew data will be appended to the existing data, all previous data will remain.\n\nTo overwrite old data, you have to use clear data operation.\n\nEncoding is utf-8.\n\nData format is following:\nfirst level note\n- second level note\n-- third level note\nand so on, up to 6 levels.\n\nNew line symbol in note is: \\n.\n\nOnly note column is loaded now.\n\nIn next version it will be exchange of all fields and tables.");
			
	
	
	/**
	 * Must describe the same layout as importDataHint, so that an exported file reads back in
	 * unchanged.
	 */
	public final static String exportDataHint = (cyrillicLocale?
			  "Сохранить все данные во внешний текстовый файл.\n\nКодировка utf-8.\n\nФормат данных:\nзаметка первого уровня\n- заметка второго уровня\n-- заметка третьего уровня\nи так далее, до 6 уровней вложенности.\n\nСимвол новой строки в заметке: \\n.\n\nСохраняется только колонка с заметками.\n\nДля сохранения всех колонок воспользуйтесь расширенным экспортом."
			: "Save all data into the external text file.\n\nEncoding is utf-8.\n\nData format is following:\nfirst level note\n- second level note\n-- third level note\nand so on, up to 6 levels.\n\nNew line symbol in note is: \\n.\n\nOnly note column is saved.\n\nUse advanced export to save all columns.");
			
	
	
	public final static String advancedExportTitle = (cyrillicLocale?
			  "Расширенный экспорт"
			: "Advanced export");
			
	
	/**
	 * The English and Russian texts say the same thing; edit both when the advanced export options
	 * change.
	 */
	public final static String advancedExportHint = (cyrillicLocale?
			  "Сохранить выбранные данные во внешний текстовый файл или csv-файл, совместимый с Excel.\n\nЗдесь можно выбирать какие колонки и в каком порядке экспортировать, включая некоторые скрытые системные колонки.\n\nМожно настраивать параметры форматирования.\n\nМожно сохранить все записи или только те, которые показаны в фильтре."
			: "Save selected data into the external text file or Excel-compatible csv file.\n\nHere you can select which columns and in which order to export, including some hidden system columns.\n\nMany formatting parameters are available.\n\nIt is possible to save all records or only records, shown by filter rules.");
			
	
	public final static String selectColumnsTitle = (cyrillicLocale?
			  "Выбор колонок для экспорта"
			: "Select columns for export");
			
	
	public final static String selectColumnsHint = (cyrillicLocale?
			  "Здесь можно выбирать какие колонки и в каком порядке экспортировать, включая некоторые скрытые системные колонки."
			:  "Here you can select which columns and in which order to export, including some hidden system columns.");
			

	
	/**
	 * Declared with a static initializer expression, unlike the blank finals below.
	 */
	public final static String supportMessage =  (cyrillicLocale?
			  "Поддержите наш проект, помогите нам сделать программу лучше, посмотрите дополнительную информацию в меню."
            :"Support our project, help us make program better, see additional information in the menu.");


	// Blank finals, assigned in the class's static initializer.
	public final static String rateUsHint;

	/**
	 * Like every blank final here, it must be assigned exactly once in a static initializer, or
	 * the class will not compile.
	 */
	public final static String emailHint;

	public final static String developmentDirections;

	public final static String returnToOriginalFolderHint;

	public final static String selectFileHint;

	public final static String renameFileHint;

	public final static String removeFileHint;

	public final static String settingsLabel;

	public final static String dateRangeHelp;

	public static final String startDateHelp;

	public static final String endDateHelp;

	public static final String prefixSearchHelp;

	public static final String substringSearchHelp;

	public static final String checkboxSearchHelp;

	public static final String lockedSearchHelp;

	public static final String categorySearchHelp;

	public static final String parentSearchHelp;

	public static final String collapsedSearchHelp;

	public static final String attachParentsHelp;

	public static final String fieldNameHelp;

	public static final String fieldTypeHelp;

	public static final String popupTableHelp;

	public static final String checkboxDrawHelp;

	public static final String highlightRowHelp;

	public static final String editableHelp;

	public static final String settingsTitle;

	public static final String totalFieldCheckboxHelp;

	public static final String parentTotalHelp;

	public static final String horizontalTotalHelp;

	public static final String horizontalTotalModeHelp;

	public static final String horizontalTotalFieldsHelp;
	
}
