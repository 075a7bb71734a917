package unnamed;

import java.util.Locale;

public final class HelpStrings//Строки помощи
{
  /**
   * Read once from the default locale during class initialization; changing Locale.setDefault
   * later does not switch any of the strings below, since they are fixed when the class loads.
   */
  private static boolean cyrillicLocale =
      "ru".equals(Locale.getDefault().getLanguage()) ||
      "ua".equals(Locale.getDefault().getLanguage()) ||
      "by".equals(Locale.getDefault().getLanguage());

  /**
   * Every constant picks English when the flag is false and Russian otherwise, so both branches
   * must be edited together to keep the two languages in step.
   */
  public static final String searchHelpText = !cyrillicLocale ?
      "Here it is possible to setup search conditions for the notes table.\n\n" +
      "The grid wil show only records, satisfying these conditions.\n\n" +
      "Totals will be calculated only for found records (including collapsed).\n\n" +

      "Almost for any column/field (including custom fields) it is possible " +
      "to set one or several conditions near its name.\n\n" +

      "Each kind of field have its own style of conditions.\n\n" +

      "Conditions for several fields are performing together.\n\n" +

      "For example you can search note for desired text only inside desired date range.\n\n" +

      "Checkbox infront of conditions means condition is active and applied.\n\n" +

      "To disable particular search condition, uncheck it.\n\n" +

      "To disable all search conditions (show all records) tap trash icon." :
      "Здесь можно задать условия поиска по таблице с заметками.\n\n" +

      "В таблице будут показаны только те записи, которые соответствуют " +
      "условиям поиска.\n\n" +

      "Итоги будут рассчитаны только для найденных записей (включая свёрнутые).\n\n" +

      "Почти для каждого поля (включая дополнительные) можно задать условие " +
      "или несколько условий, рядом с его названием.\n\n" +

      "Для каждого поля условия задаются по своему.\n\n" +

      "Условия по нескольким полям действуют вместе.\n\n" +

      "Например, можно искать заметку с нужным текстом только внутри нужного " +
      "диапазона дат.\n\n" +

      "Птичка напротив условия поиска означает, что оно включено и действует.\n\n" +

      "Чтобы выключить поиск по этому условию, уберите птичку.\n\n" +

      "Чтобы выключить все условия сразу (показать все записи), нажмите иконку " +
      "с корзинкой.";

  /**
   * Titles are paired with the help text that follows; each title and help text share the same
   * locale check.
   */
  public static final String columnLayoutTitle = !cyrillicLocale ?
      "Column layout and visibility" : "Расположение и видимость колонок";

  public static final String columnLayoutHelpText = !cyrillicLocale ?
      "Here it is possible to set up column layout and visibility in notes grid.\n\n" +

      "Checkbox infront of column name switches its visibility.\n\n" +

      "Column names are in the same sequence that will be in the grid header.\n\n" +

      "To change column layout order, select the record with colimn name " +
      "and move it to the desired place.\n\n" +

      "Move it using up-down icons in bottom panel or navigation menu." :
      "Здесь можно задать расположение и видимость колонок в таблице заметок.\n\n" +

      "Чекбокс напротив названия колонки переключает её видимость в таблице.\n\n" +

      "Названия колонок идут в таком же порядке, как они будут видны в заголовке таблицы.\n\n" +

      "Чтобы изменить порядок отображения колонок, нажмите на название колонки и передвиньте " +
      "его в нужное место.\n\n" +

      "Для этого воспользуйтесь кнопками вверх-вниз в нижней панели или меню навигации.";

  public static final String sortTitle = !cyrillicLocale ?
      "Sort" : "Сортировка";

  /**
   * The list items end with a single "\n" so they show as consecutive lines, and only the last
   * item closes with "\n\n" to start the next paragraph.
   */
  public static final String sortHelpText = !cyrillicLocale ?
      "Here it is possible to set up sorting rules for the notes grid.\n\n" +

      "At the right of the column name there is a field with sorting rule " +
      "for this column:\n" +
      "- ascending\n" +
      "- descending\n" +
      "- do not sort this column.\n\n" +

      "It is possible to sort by several columns together.\n\n" +

      "For example you may first sort by finished mark, so the unfinished records " +
      "will be first, and finished second, then by date, so the records in each group " +
      "will be arranged by date.\n\n" +

      "Column names are in the same sequence that will compared while sorting.\n\n" +

      "To change column comparison order, select the record with colimn name " +
      "and move it to the desired place.\n\n" +

      "Move it using up-down icons in bottom panel or navigation menu." :
      "Здесь можно задать порядок сортировки записей в таблице заметок.\n\n" +

      "Справа от названия колонки поле, определяющее как будут сортироваться записи " +
      "по этой колонке:\n" +
      "- по возрастанию\n" +
      "- по убыванию\n" +
      "- не сортировать по этой колонке.\n\n" +

      "Сортировать можно по нескольким полям одновременно.\n\n" +

      "Например, сначала можно отсортировать по признаку завершённости, чтобы " +
      "незавершённые заметки были видны первыми, а завершённые за ними, а потом " +
      "по дате, чтобы внутри каждой группы записи были упорядочены по дате.\n\n" +

      "Названия колонок идут в таком же порядке, в каком они будут сравниваться " +
      "при сортировке.\n\n" +

      "Чтобы изменить порядок сравнения колонок, нажмите на название колонки и " +
      "передвиньте его в нужное место.\n\n" +

      "Для этого воспользуйтесь кнопками вверх-вниз в нижней панели или меню навигации.";

  public static final String customColumnsTitle = !cyrillicLocale ?
      "Custom columns" : "Дополнительные поля";

  /**
   * This text has no separate title constant pair beyond customColumnsTitle above; the paragraph
   * about reordering applies only to this grid's order of fields.
   */
  public static final String customColumnsHelpText = !cyrillicLocale ?
      "It is possible to setup additional columns (fields) in the notes grid.\n\n" +

      "Use plus icon to add the field.\n\n" +

      "To change field properties enter its editing (short tap it twice), " +
      "also in editing it is possible to delete the field.\n\n" +

      "You may change order of fields in this grid, it does not affect other places.\n\n" +

      "Move it using up-down icons in bottom panel or navigation menu." :
      "Здесь можно настроить дополнительные поля в таблице заметок.\n\n" +

      "Иконка с плюсом добавляет новое поле.\n\n" +

      "Изменить параметры поля можно войдя в его редактирование (два коротких нажатия), " +
      "там же его можно удалить.\n\n" +

      "Порядок полей в этой таблице можно изменить для удобства, больше этот порядок " +
      "ни на что не влияет.\n\n" +

      "Для этого воспользуйтесь кнопками вверх-вниз в нижней панели или меню навигации.";
}
