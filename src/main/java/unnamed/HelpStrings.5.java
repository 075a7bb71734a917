package unnamed;

import java.util.Locale;

/** Strings for help window. */
public final class HelpStrings {
  /**
   * Read once when the class loads, so a later change of the default locale does not switch the
   * language of these strings. Only the language part of the locale is compared; the country is
   * ignored. This field must stay above the constants below: static fields are set in textual
   * order, so if it moved below them they would read it as false and always pick English.
   */
  private static boolean cyrillicLocale = "ru".equals(Locale.getDefault().getLanguage()) || "ua".equals(Locale.getDefault().getLanguage()) || "by".equals(Locale.getDefault().getLanguage());

  /**
   * Each text is chosen once when the class loads, using the flag above. English is the default
   * for every locale the flag does not match. Paragraphs are separated by a blank line ("\n\n"),
   * so the help window is expected to keep line breaks.
   */
  public static final String goToParentHelp = !cyrillicLocale ? "Go to the previous level (parent record) of tree list (similar to parent folder).\n\n" +
                  "This command is also available in fodler history, which will appear when entering record.\n\n"+
                  "Also it is possible to use return button on the device." :
          "Перейти на предыдущий уровень (родительская запись) древовидного списка (как родительский каталог)." +
                          "\n\nЭта команда так же доступна в панели истории папок, которая появляется при вхождении в запись." +
                          "\n\nТак же можно воспользоваться кнопкой возврата на самом устройстве.";

  /**
   * The English text puts the paragraph breaks at the end of each piece and the Russian text puts
   * them at the start. Both give the same layout, so keep the two variants in step when editing.
   */
  public static final String enterRecordHelp = !cyrillicLocale ? "Enter parent record (similar to entering folder)." +
          "\n\nSelect record in the grid and then use enter command." +
          "\n\nOnly child records will be show as a top level." +
          "\n\nFolder history panel will appear, where you can return to previous levels." +
          "\n\nAlso it is possible to enter record by long taping it." :

          "Войти в родительскую запись (как в каталог)." +
                  "\n\nВыберите сначала запись в таблице, чтобы войти в неё." +
                  "\n\nБудут показаны только дочерние записи как верхний уровень." +
                  "\n\nПоявится панель истории папок, в которой можно вернуться на предыдущие уровни." +
                  "\n\nТак же войти в запись можно длинным нажатием на ней.";

  public static final String collapseAllHelp = !cyrillicLocale ? "Collapse all parent records in the tree list." :
                  "Свернуть все родительские записи в древовидном списке.";

  public static final String expandAllHelp = !cyrillicLocale ? "Expand all parent records in the tree list." :
                  "Развернуть все родительские записи в древовидном списке.";

  public static final String gridSettingsHelp = !cyrillicLocale ? "Grid appearance settings, column layout, color schemes." :
                   "Настройка внешнего вида таблицы, расположения колонок, цветовых схем.";

  /**
   * The list items are separated by single line breaks and the last item has no trailing break.
   * Keep the same item order in both languages.
   */
  public static final String gridAppearanceHelp = !cyrillicLocale ? "Grid appearance settings:\n" +
          "- font size\n" +
          "- tree appearance\n" +
          "- icon panel\n" +
          "- and other." :
                   "Настройки внешнего вида таблицы:\n" +
                  "- размер шрифта\n" +
                  "- вид дерева\n" +
                  "- панель с иконками\n" +
                  "- и другие.";

  public static final String gridColumnsHelp = !cyrillicLocale ? "Which columns to show in the grid and in which order." :
                  "Какие колонки показывать в таблице и в каком порядке.";

  public static final String colorSchemeHelp = !cyrillicLocale ? "Select color scheme for the grid." :
                  "Выбрать цветовую схему для таблицы.";

  public static final String additionalColumnsHelp = !cyrillicLocale ? "Here you can set up additional columns in grid, export data to external file and import data from external file." :
                  "Здесь можно настроить дополнительные поля в таблице, экспортировать данные во внешний файл и импортировать данные в программу из внешнего файла.";

  /**
   * The four column kinds listed here should match the custom field types the program offers.
   * Update both languages together if a type is added.
   */
  public static final String customFieldsHelp = !cyrillicLocale ? "It is possible to add custom columns (fields) into the grid:\n" +
          "- numbers\n" +
          "- strings\n" +
          "- dates (and time)\n" +
          "- values from popup list.\n\n" +
          "All columns are available for search, number columns have possibility to calculate totals." :
                  "В таблице можно добавить свои дополнительные поля:\n" +
                  "- числа\n" +
                  "- строки\n" +
                  "- даты (и время)\n" +
                  "- всплывающий список значений.\n\n" +
                  "Все поля доступны в фильтре-поиске, по числовым полям можно рассчитывать итоги.";


  public static final String popupListTablesHelp = !cyrillicLocale ? "Set up additional tables, which contains values for popup list columns." :
          "Настройка дополнительных таблиц, в которых хранятся значения для полей со всплывающим списком значений.";

  /**
   * Used to tell the user why a restart is offered after a change in data structure. Without the
   * restart, the new structure is not shown.
   */
  public static final String restartHelp = !cyrillicLocale ? "Restart application in order to apply changes in data structure.\n\n" +
                  "Some changes in data structure requires application restart, otherwise they will be not available." :
                  "Перезапустить приложение, чтобы изменения в структуре данных вступили в силу.\n\n"+
                  "Некоторые изменения в структуре данных требуют перезапуска приложения, без этого они видны не будут.";

  public static final String exportImportHelp = !cyrillicLocale ? "Save and load data to external file. This file is possible to use from other programs." :
                  "Сохранение и загрузка данных из внешнего файла, который можно использовать в других программах.";


  /**
   * This is the longest text, with seven paragraphs in each language. The window showing it has to
   * scroll or wrap. Service and setting names are kept in English in the Russian variant too.
   */
  public static final String googleDriveHelp = !cyrillicLocale ? "Save and load data to Google Drive.\n\n" +
          "You may save your data on the internet with possibility to restore on any android device.\n\n" +
          "Your device must have google account set up, the program will ask to do this when necessary.\n\n" +
          "After starting operation, wait please the program to complete work, it will notify.\n\n" +
          "Before loading data from Google Drive, your current data will be backed up locally, so you will be able to restore it manually if needed.\n\n" +
          "Please notice, your data is cached by google services and synced by schedule, so it may be sometime inconsistency between device and online data.\n\n"+
          "To clear cache, go to settigs-applications-Google Play Services-clear data." :
                  "Сохранение и загрузка данных в Google Drive." +
                  "\n\nВы можете сохранить данные в интернете и восстановить оттуда на любом android-устройстве." +
                  "\n\nДля этого на устройстве должен быть настроен и выбран акаунт гугл, программа попросит вас это сделать, если надо." +
                  "\n\nПосле старта операции, дождитесь когда программа выполнит работу и сообщит об этом." +
                  "\n\nПри загрузке данных из Google Drive, текущие данные будут забэкаплены локально, так что вы их сможете восстановить вручную, если понадобиться." +
                  "\n\nОбратите внимание, данные кэшируются на устройстве, синхронизируются по расписанию и могут некоторое время не соответствовать онлайн-данным." +
                  "\n\nЧтобы очистить кэш, выберите в настройках приложения-сервисы Google Play-очистить данные.";
}
