package unnamed;

import java.util.Locale;

/*
 * Help and title strings shown in English or Russian, chosen by the device locale.
 */
public final class LocaleStrings {
  /**
   * The flag is computed once, when the class loads, from the default locale's language code, so a
   * later locale change has no effect on any string here. Only the codes "ru", "ua" and "by"
   * select Russian; any other language, including an empty code, gets English.
   */
  private static boolean cyrillicLocale =
    ("ru".equals(Locale.getDefault().getLanguage()) || "ua".equals(Locale.getDefault().getLanguage()) || "by".equals(Locale.getDefault().getLanguage()));

  /**
   * Every public string is a static final chosen from the flag during class initialization, so the
   * flag must stay declared above them. Moving it below would make the constants read its default
   * false and always pick English.
   */
  public static final String titleCountsHelp = !cyrillicLocale
    ? "There are three numbers soncequently in the title of the program:\n- the number of visible records in the grid\n- the numbers of records will be visible when all parent records are expanded (i.e. number of records in search result)\n- total number of records in the grid.\n\nNotice, when search result includes orphaned records, the number of found records (and totals) will differ, depending you are manually expanding parend records one by one, or by expand all command.\n\nBe careful with parent search setting, there is quite complex logic.\n\nIn the column headers there are possible other numbers, quantity and amount of records in total, see total fields help."
    : "В заголовке программы последовательно видны три числа:\n- сколько записей видно сейчас в таблице\n- сколько записей будет видно если развернуть все родительские записи (т.е. сколько записей в результатах поиска)\n- сколько записей всего в таблице.\n\nПримечание: если в результатах поиска есть висячие записи, то количество найденных записей (и итоги) будет не совпадать, если разворачивать родительские записи по одной или командой развернуть все.\n\nБудьте внимательны с настройками поиска внутри родителей, здесь сложная логика.\n\nВ заголовке колонок могут быть другие числа, количество и сумма по записям, входящим в итог. Это описано в помощи по итоговым полям.";

  public static final String defaultColumnsTitle = !cyrillicLocale ? "Default columns" : "Первоначальные колонки";

  /**
   * The two texts differ in content as well as language. Only the Russian list has an extra column
   * that locks a record against changes, so edits to the column list must be made to each branch
   * separately.
   */
  public static final String defaultColumnsHelp = !cyrillicLocale
      ? "Default columns in the program is following:\n- notes (text column)\n- mark/checkbox that task is done, however you may use it anyway\n- creation date, it is possible to figure when records were created\n- modification date, now it is depending only on notes column modification, you may figure out when records were modified\n- plan date, you may change this column, for example setting to future dates planned tasks.\n\nDate columns also have time part.\n\nYou may hide unused columns in program settings, also you may change layout and size of columns.\n\nDefault column set intended for simple notes/tasks, but you may extend program functionality by adding own fields, including number fields with total calculation.\n\nSo the program will be able to make simple calculations and accounting.\n\nIn next versions it will be full support of financial and accounting operations."
      : "Первоначальный набор колонок в программе такой:\n- заметки (текстовое поле)\n- флажок/чекбокс завершено, признак того, что дело выполнено, хотя вы можете использовать эту колонку как угодно\n- колонка, закрывающая запись от изменений. Закрытую запись нельзя изменить, хотя её можно открыть вновь.\n- дата создания записи, можно отследить что и когда было создано\n- дата модификации записи, сейчас она зависит только от поля заметок, можно проследить когда заметка изменялась\n- дата планирования, эту дату можно изменять, например устанавливать на будущее запланированные дела.\n\nДля дат есть и поле времени.\n\nНенужные вам колонки можно скрыть в настройках программы, также можно изменить их порядок и размер.\n\nИзначальный набор колонок предназначен для простеньких заметок/дел, но вы можете расширить функционал программы, добавив свои поля, в т.ч. числовые, по которым есть рассчёт итогов.\n\nТогда программа позволяет производить некоторые учёт и рассчёты.\n\nВ следующих версиях этот функционал будет расширен до полноценной поддержки финансовых и учётных операций.";

  public static final String dataLocationTitle = !cyrillicLocale ? "Where the data is stored" : "Где хранятся данные";

  /**
   * The storage path is only shown to the user as text. Changing it here does not move where data
   * is stored, and it does not read the location from anywhere.
   */
  public static final String dataStorageHelp = !cyrillicLocale
      ? "Program data is stored on the first sd-card (it may be built in), folder is /sdcard/alrevia.\n\nYou may copy the data or restore back by yourself.\n\nThe program can't work on devices with no sd-card.\n\nThe data is saved each time you are changing program screens or turning off the device.\n\nAlso you may save your data to google drive."
      : "Данные программы хранятся на первой sd-карте (она может быть встроенная), в каталоге /sdcard/alrevia.\n\nИх можно вручную оттуда скопировать или восстановить обратно.\n\nЕсли в устройстве нет sd-карты, программа не сможет работать.\n\nДанные сохраняются каждый раз, когда вы переходите между экранами программы или выключаете устройство.\n\nТак же можно сохранить данные в гуглдрайв.";

  /**
   * This title has no matching help string among these constants, unlike the other titles.
   */
  public static final String filterAndSearchTitle = !cyrillicLocale ? "Filter and search" : "Фильтрация и поиск";

}
