package unnamed;

import java.util.Locale;

/**
 * Holds the user-facing help titles and texts, each picked once from two fixed variants, English
 * or Russian, with English as the default.
 */
public final class LocaleStrings {
    
    // Russian texts are used for the "ru", "ua" and "by" language codes
    private static boolean cyrillicLocale = ("ru".equals(Locale.getDefault().getLanguage())) 
            || ("ua".equals(Locale.getDefault().getLanguage()))
    		|| ("by".equals(Locale.getDefault().getLanguage()));
    
    // help titles and texts
	public static final String fieldEditingTitle = !cyrillicLocale ? 
			"Custom field editing" 
                : "Редактирование поля";
    /**
     * Every constant here is a compile-time choice made during class initialization, so changing
     * the default locale later while the program runs never switches the language; all texts stay
     * in the language chosen when the class was first loaded.
     */
    public static final String fieldEditingHelp = !cyrillicLocale ? 
			"Here you can set up additional field properties or delete it." 
                : "Здесь вы можете настроить свойства дополнительного поля или удалить его.";
	/**
	 * Each title and help pair must keep both branches of the conditional, since the field is
	 * final and static and a missing branch leaves no fallback text.
	 */
	public static final String customTablesTitle = !cyrillicLocale ? 
			"Custom tables" 
                : "Дополнительные таблицы";
    /**
     * Paragraphs are separated by a blank line written as two newline characters; translations
     * follow the same layout so both variants render alike.
     */
    public static final String customTablesHelp = !cyrillicLocale ? 
			"It is possible to custom tables which will contain values for popup list fields.\n\n"
            + "Use plus icon to add the table, use trash icon to delete the table.\n\n"
            + "To edit table contents tap it short twice.\n\n"
            + "You may change order of tables in this grid, it does not affect other places.\n\n"
            + "Move it using up-down icons in bottom panel or navigation menu." 
                : "Здесь можно добавить дополнительные таблицы из который выбираются значения для "
                + "полей-всплывающих списков.\n\n"
                + "Иконка с плюсом добавляет новую таблицу, иконка с корзиной удаляет.\n\n"
                + "Чтобы отредактировать содержимое таблицы нажмите на неё два раза коротко."
                + "\n\nПорядок таблиц в этой таблице можно изменить для удобства, больше "
                + "этот порядок ни на что не влияет.\n\n"
                + "Для этого воспользуйтесь кнопками вверх-вниз в нижней панели или меню навигации.";
    /**
     * Any language code other than the three checked above, including an empty code, falls through
     * to the English text.
     */
    public static final String customTableEditingTitle = !cyrillicLocale ? 
    			"Custom table editing" 
                : "Редактирование дополнительной таблицы";
    /**
     * The Russian variant is broken into several concatenated literals only for line length; the
     * pieces join with no added spaces, so each break must keep its own space or newline.
     */
    public static final String customTableEditingHelp = !cyrillicLocale ? 
			"This is a custom table.\n\n"
            + "It is also tree list, but contains only one text column.\n\n"
            + "Editing is similar to editing of main notes table.\n\n"
            + "In next versions it will be additional fields with possibility to copy or refer from the main table." 
                : "Это дополнительная таблица.\n\n"
                + "Она также представляет собой древовидный список, но содержит только одно текстовое поле.\n\n"
                + "Её можно редактировать как и главную таблицу заметок.\n\nВ следующих версиях будут дополнительные поля "
                + "с возможностью их копировать или ссылаться в основной таблице.";
    /**
     * Title strings stay on one line with no newlines, unlike the help strings, which carry
     * paragraph breaks.
     */
    public static final String fileDialogTitle = !cyrillicLocale ? 
			"File and folder selection dialog" 
                : "Диалог выбора файлов и каталогов";
    /**
     * The Russian text here ends with an extra blank line that the English text lacks, so the two
     * variants do not end with the same whitespace.
     */
    public static final String fileDialogHelp = !cyrillicLocale ? 
			"Here you can select existing file or folder, or enter a new file name for the desired operation.\n\n"
            + "Also it is possible to rename or delete file from the file system." 
                : "Здесь можно выбрать как существующий файл или каталог, так и задать имя нового файла для нужной"
                + " вам операции.\n\nТакже можно переименовать или удалить файл на файловой системе.\n\n";
    /**
     * The order of the steps described must match the order in which the panel hides its parts:
     * help icons first, then title buttons.
     */
    public static final String panelMinimizeHelp = !cyrillicLocale ? 
			"Minimize panel to free screen place.\n\n"
            + "Consequently you can hide help icons, title buttons, so only panel with icons will remain.\n\n" 
            + "Tap again to restore all buttons." 
                : "Свернуть панель, чтобы она занимала меньше места на экране\n\nПоследовательно убираются "
                + "кнопки помощи, потом кнопки с надписями, оставляя только панель с иконками.\n\n"
                + "После этого нажатие восстанавливает все кнопки опять.";
    public static final String backToMenuTitle = !cyrillicLocale ? 
			"Return back to previous menu level" 
                : "Перейти на предыдущий уровень меню";
    public static final String backToMenuHelp = !cyrillicLocale ? 
			"Return back to previous screen." 
                : "Вернуться на предыдущий экран.";
    public static final String editRecordHelp = !cyrillicLocale ? 
			"Edit record/cell content." 
                : "Изменить содержимое записи/ячейки.";
    /**
     * List items are written one per line with a leading dash, and the last item has no trailing
     * newline.
     */
    public static final String recordMenuHelp = !cyrillicLocale ? 
			"This menu contains basic operations for record editing:\n"
					+ "- adding\n"
                    + "- deleting\n"
                    + "- moving record across the list" 
                : "В этом меню основные операции по редактированию записей:\n"
                	+ "- добавление\n"
                    + "- удаление\n"
                    + "- перемещение по списку";
    /**
     * The six insertion choices are listed in the same order in both languages; keep them aligned
     * if one list changes.
     */
    public static final String addRecordHelp = !cyrillicLocale ? 
			"Add record.\n\n"
                + "When adding record you will be offered several choices where exactly to add the record:\n"
                    + "- list top (first record)\n"
                    + "- list bottom (last record)\n"
                    + "- inside selected record at top (first child record)\n"
                    + "- inside selected record at bottom (last child record)\n"
                    + "- before selected record\n"
                    + "- after selected record.\n\n"
                + "In order to add record inside or near other record, you have to select desired record in the grid.\n"
                + "Otherwise only list top and bottom choices will be available.\n\n"
                + "After adding record you can anytime move it to any other place across the list." 
            : "Добавить запись.\n\n"
                + "При добавлении записи вам будут предложены варианты, куда именно добавить запись:\n"
                    + "- в начало списка (первая запись в списке)\n"
                    + "- в конец списка (последняя запись в списке)\n"
                    + "- внутрь выбранной записи в начало (первая дочерняя запись)\n"
                    + "- внутрь выбранной записи в конец (последняя дочерняя запись)\n"
                    + "- перед выбранной записью\n"
                    + "- после выбранной записи.\n\n"
                + "Чтобы добавить запись внутрь другой записи или рядом, надо выбрать нужную запись.\n"
                + "Иначе будут доступны только варианты в начало и конец списка.\n\n"
                + "После добавления вы всегда можете передвинуть запись в другое место по всему списку.";
    /**
     * The confirmation mentioned here applies to the selected record, its child records and its
     * copies together.
     */
    public static final String deleteRecordHelp = !cyrillicLocale ? 
			"Delete selected record.\n\n"
                + "Selected record with all its child record and copise (references) will be deleted after confirmation." 
                : "Удалить выбранную запись.\n\n"
                + "Выбранная запись, вместе со всеми дочерними записями и копиями (ссылками) будет удалена"
					+ " после подтверждения.";

}
