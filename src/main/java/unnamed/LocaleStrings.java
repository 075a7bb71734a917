package unnamed;

import java.util.Locale;

/**
 * Handles application strings and their localization
 */
public final class LocaleStrings {

    /**
     * Read once, when the class is initialised: changing the default locale later does not switch
     * any label, because every constant below is fixed at that moment. The test compares language
     * codes exactly, so only "ru", "ua" and "by" select the Cyrillic text; any other language,
     * including "uk" or "be", gets English.
     */
    private static boolean cyrillicLocale = "ru".equals(Locale.getDefault().getLanguage()) || "ua".equals(Locale.getDefault().getLanguage()) || "by".equals(Locale.getDefault().getLanguage());

    /**
     * Each constant picks one of two literals with the same pattern, English when the flag is
     * false and Cyrillic when it is true. A new string should follow the pattern and supply both
     * variants, or one locale group will see the other's language.
     */
    public static final String menuLabel = !cyrillicLocale ? "Menu" : "Меню";

    public static final String successLabel = !cyrillicLocale ? "Success" : "Успешно";

    public static final String cancelLabel = !cyrillicLocale ? "Cancel" : "Отменить";

    public static final String helpLabel = !cyrillicLocale ? "Help" : "Помощь";

    public static final String selectRecordFirstMessage = !cyrillicLocale ? "select record first" : "сначала выбери запись";

    /**
     * The settings screen relies on this text to tell the user that changes need a restart from
     * the main menu.
     */
    public static final String restartToApplySettingsMessage = !cyrillicLocale ? "restart the app from the main menu to apply settings" : "перезапустите приложение из главного меню для обновления настроек";

    public static final String additionalTablesLabel = !cyrillicLocale ? "Additional tables" : "Дополнительные таблицы";

    public static final String additionalColumnsLabel = !cyrillicLocale ? "Additional columns" : "Дополнительные поля";

    public static final String selectFileLabel = !cyrillicLocale ? "Select file" : "Выбери файл";

    public static final String selectFolderLabel = !cyrillicLocale ? "Select folder" : "Выбери каталог";

    public static final String tableAlreadyExistsMessage = !cyrillicLocale ? "table with this name already exists" : "таблица с таким именем уже существует";

    public static final String fieldAlreadyExistsMessage = !cyrillicLocale ? "field with this name already exists" : "поле с таким именем уже существует";

    public static final String addToTotalByLabel = !cyrillicLocale ? "Add to total by:" : "Включать в итог по:";

    public static final String retrieveResultsErrorMessage = !cyrillicLocale ? "Problem while retrieving results" : "Проблемы при получении результата";

    public static final String createFileErrorMessage = !cyrillicLocale ? "Problem creating file/folder" : "Проблемы при создании файла/каталога";

    public static final String googleServicesConnectErrorMessage = !cyrillicLocale ? "Unable to connect google services, turn on internet connection, log in and try again please" : "Не могу соединиться с Google Services, включите интернет, залогиньтесь и попробуйте ещё раз";

    public static final String driveWriteErrorMessage = !cyrillicLocale ? "Unable to write google drive file contents" : "Проблемы при записи файла google drive";

    public static final String driveReadErrorMessage = !cyrillicLocale ? "Unable to read google drive file contents" : "Проблемы при чтении файла google drive";

    public static final String successConfirmationMessage = !cyrillicLocale ? "Success." : "Успешно.";

    public static final String startsWithLabel = !cyrillicLocale ? "starts:" : "начинается:";

    public static final String containsLabel = !cyrillicLocale ? "contains:" : "содержит:";

    public static final String quickSearchLabel = !cyrillicLocale ? "Quick search" : "Быстрый поиск";

    public static final String chooseValueLabel = !cyrillicLocale ? "Choose value:" : "Выберите значение:";

    public static final String editValueLabel = !cyrillicLocale ? "edit value" : "редактировать значение";

    public static final String doNotChangeLabel = !cyrillicLocale ? "do not change" : "не изменять";

    public static final String gridAppearanceLabel = !cyrillicLocale ? "Grid appearance" : "Вид таблицы";

    public static final String returnBackLabel = !cyrillicLocale ? "Return back" : "Вернуться назад";

    public static final String moveRecordLabel = !cyrillicLocale ? "Move record" : "Переместить запись";

    public static final String quickMoveLabel = !cyrillicLocale ? "Quick move" : "Быстрое перемещение";

    public static final String moveRecordUpLabel = !cyrillicLocale ? "Move record up" : "Передвинуть вверх";

    public static final String moveRecordDownLabel = !cyrillicLocale ? "Move record down" : "Передвинуть вниз";

    public static final String moveToParentTopLabel = !cyrillicLocale ? "Move to parent top" : "Передвинуть в начало родителя";

    public static final String moveToParentBottomLabel = !cyrillicLocale ? "Move to parent bottom" : "Передвинуть в конец родителя";

    public static final String moveToListTopLabel = !cyrillicLocale ? "Move to list top" : "Передвинуть в начало списка";

    public static final String moveToListBottomLabel = !cyrillicLocale ? "Move to list bottom" : "Передвинуть в конец списка";

    public static final String longMoveLabel = !cyrillicLocale ? "Long move" : "Длинное перемещение";

    public static final String movingRecordLabel = !cyrillicLocale ? "moving record" : "перемещение записи";

    /**
     * Format strings are meant for String.format with one %s each, placed after a line break. Both
     * variants must keep the same number and order of placeholders, or formatting fails or
     * misplaces arguments in one locale only.
     */
    public static final String movingRecordFormat = !cyrillicLocale ? "moving record\n\"%s\"" : "перемещение записи\n\"%s\"";

    public static final String startMovingSelectedLabel = !cyrillicLocale ? "start moving selected record" : "начать перемещение выбранной записи";

    public static final String startMovingRecordFormat = !cyrillicLocale ? "start moving record\n\"%s\"" : "начать перемещение записи\n\"%s\"";

    public static final String movingRecordStartedFormat = !cyrillicLocale ? "moving record started\n\"%s\"" : "перемещение записи начато\n\"%s\"";

    /**
     * Takes two %s arguments in order, first the record being moved, then the target record. The
     * Cyrillic variant keeps the same order, so callers pass arguments identically for both
     * locales.
     */
    public static final String moveRecordToRecordFormat = !cyrillicLocale ? "move record\n\"%s\"\nto record\n\"%s\"" : "переместить запись\n\"%s\"\nсюда\n\"%s\"";

    public static final String insertReferenceLabel = !cyrillicLocale ? "insert reference" : "вставить ссылку";

    public static final String selectRecordToStartMoveLabel = !cyrillicLocale ? "Select record to start move" : "Выбери запись чтобы начать перемещение";

    public static final String navigationLabel = !cyrillicLocale ? "Navigation" : "Навигация";

    public static final String topLevelLabel = !cyrillicLocale ? "Top level" : "Верхний уровень";

    public static final String levelUpLabel = !cyrillicLocale ? "Level up" : "Уровень выше";

    public static final String enterFolderLabel = !cyrillicLocale ? "Enter folder" : "Войти внутрь";

    public static final String collapseAllLabel = !cyrillicLocale ? "Collapse all" : "Свернуть все";

    public static final String expandAllLabel = !cyrillicLocale ? "Expand all" : "Развернуть все";

    /**
     * Help texts use "\n\n" to separate paragraphs; the display is expected to show the breaks as
     * they are.
     */
    public static final String currentScreenHelpText = !cyrillicLocale ? "Help about current screen.\n\nIf something is missing or not clear, email us please, we will add." : "Подсказки по текущему экрану.\n\nЕсли чего-то не хватает или непонятно, пишите нам, дополним.";

    public static final String genericOperationLabel = !cyrillicLocale ? "Generic operation" : "Общие операции";

    /**
     * Unlike the English text, the Cyrillic variant has no final period, so the two locales differ
     * slightly in punctuation.
     */
    public static final String genericOperationDescription = !cyrillicLocale ? "Description of generic operation for the most of screens." : "Описание общих операций для большинства экранов";

    public static final String gridLabel = !cyrillicLocale ? "Grid" : "Таблица";

    public static final String gridHelpText = !cyrillicLocale ? "Help about grid operations" : "Подсказки по операциям в таблице";

    public static final String addingRecordsLabel = !cyrillicLocale ? "Adding records" : "Добавление записей";

    public static final String addingRecordsHelpText = !cyrillicLocale ? "Most of grids have possibility to add records.\n\nThis is performed via plus icon in menu or bottom panel.\n\nThen it possible to edit or remove record." : "В большинстве таблиц можно добавлять записи.\n\nЭто делается иконкой с плюсиком в меню или нижней панели.\n\nДалее запись можно изменить или удалить.";

    public static final String deletingRecordsLabel = !cyrillicLocale ? "Deleting records" : "Удаление записей";

    /**
     * Long help texts are paired with a matching label constant just above, one label and one body
     * per help topic.
     */
    public static final String deletingRecordsHelpText = !cyrillicLocale ? "Most of grids have possibility to remove records.\n\nThis is performed via trash icon in menu or bottom panel.\n\nSome grids have possibility to remove records right in the grid after selecting it.\n\nIn other grids you have to enter record editing, this will be another screen, where delete icon will be available." : "В большинстве таблиц можно удалять записи.\n\nЭто делается иконкой с корзинкой в меню или нижней панели.\n\nВ некоторых таблицах запись можно удалить прямо на месте, просто выделив её.\n\nВ других таблицах надо войти в редактирование записи, это будет другой экран, в котором и будет иконка удаления.";

    /**
     * This label has no matching help text constant, unlike the topics above it.
     */
    public static final String selectingRecordLabel = !cyrillicLocale ? "Selecting record" : "Выбор записи";

}
