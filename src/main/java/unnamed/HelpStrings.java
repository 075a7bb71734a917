/*
 * Holds the user-facing help texts, screen titles, button labels and messages of the notes
 * application in two languages. Each string picks its Russian or English text from one shared
 * locale flag. Every public field is a static final String that is built once during class
 * initialization, in the order the fields are written. The flag is declared first, so every later
 * initializer sees its real value. Earlier fields pick their text with an inline ternary on the
 * flag, and later ones call pickByLocale, which takes the Russian text first and the English text
 * second. A few texts splice in names from AppState arrays, and a few labels are %s patterns meant
 * for String.format with record text.
 */
package unnamed;

import java.util.Locale;

/**
 * Declared final and built only of static members, so callers reach every text through the class
 * name. No instance state is involved. All fields are filled during class initialization and are
 * read-only from then on, because nothing in the class assigns the locale flag after its
 * initializer.
 */
public final class HelpStrings {
	
	/**
	 * Read only once, at class load, so a later change of the default locale does not switch any
	 * of the strings below. Russian, Ukrainian and Belarusian get the Russian text; any language
	 * not in the list gets English.
	 */
	private static boolean cyrillicLocale = "ru".equals(Locale.getDefault().getLanguage()) ||
			"uk".equals(Locale.getDefault().getLanguage()) ||
			"be".equals(Locale.getDefault().getLanguage());

	/**
	 * For a default locale of uk_UA, getLanguage() gives "uk", so the flag is true, the negated
	 * test is false, and the Russian branch is stored. For de_DE the flag is false and the English
	 * branch is kept. The flag is not a final constant, so the ternary itself runs at class
	 * initialization. Each branch's chain of literals is still a constant expression. Paragraphs
	 * are split by a blank line ("\n\n"), and most multi-paragraph texts below use the same
	 * layout.
	 */
	public static final String menuHelp = !cyrillicLocale ? "Menu is switched via menu button on the device.\n\n" +
			"On the most of screen menu is transparent panel with icons, buttons and help icons.\n\n" +
			"Taping on icon and button with title will perform desired action.\n\n" +
			"Taping help icon will show context help for this action.\n\n" +
			"Some actions are closing menu, other, more frequently used actions are leaving open menu.\n\n" +
			"At the bottom there is return button to get to the previous level menu " +
			"(return button on the device will not affect this menu).\n\n" +
			"Also there is a button to minimize panel in order to free screen place.\n\n" +
			"Rest of the screens have default menu wich acts as usually."
			:
			"Меню включается и выключается кнопкой меню на устройстве.\n\n" +
			"На многих экранах оно представляет собой прозрачную панель справа с кнопками, иконками и кнопками помощи.\n\n" +
			"Нажатие на иконку и кнопку с заголовком приводят к нужному действию.\n\n" +
			"Нажатие на иконку помощи показывает контекстную помощь по этому действию.\n\n" +
			"Некоторые действия закрывают за собой меню, другие, более часто употрепляемые, оставляют меню на экране.\n\n" +
			"Внизу меню есть кнопка возврата на предыдущий уровень меню " +
			"(кнопка возврата на устройстве не действует на меню).\n\n" +
			"И кнопка сворачивания панели меню, чтобы оно занимало меньше места на экране.\n\n" +
			"На остальных экранах стандартное меню, работает как обычно.";
	
	/**
	 * The English text sits in the true branch of the negated test, as in every `!cyrillicLocale
	 * ?` field. Swapping the two branches would show Russian to every locale outside the three
	 * listed ones.
	 */
	public static final String bottomPanelTitle = !cyrillicLocale ? "Bottom panel" : "Нижняя панель";
	/**
	 * Both branches hold four paragraphs joined with "\n\n", so code that splits on blank lines
	 * gets four parts in either language. The plus signs between literals carry no newline of
	 * their own. Each break must be written inside a literal, as here.
	 */
	public static final String bottomPanelHelp = !cyrillicLocale ?
			"Most common actions are also avialable via bottom panel in the grid.\n\n"+
			"They have the same icons as in menu.\n\n"+
			"It is possible to turn off bottom panel from the grid settings.\n\n"+
			"Perhaps in next version this panel will be configurable."
			:
			"Наиболее часто используемые действия дублируются в нижней панели таблицы.\n\n"+
			"Иконки у них такие же как в меню.\n\n"+
			"Отключить нижнюю панель можно в настройках таблицы.\n\n"+
			"Возможно в следующих версиях эта панель будет настраиваемой.";

	/**
	 * Chosen by the same flag as every other field, so it and featuresText below always come out
	 * in the same language.
	 */
	public static final String appHelpTitle = !cyrillicLocale ? "What this application is" : "Что это за программа";
	/**
	 * The application name comes first and is the same in both branches, followed by a blank line.
	 * The Russian branch adds a subtitle paragraph before its feature list. Its list is one line
	 * longer than the English one, 10 items against 9, because it splits tree depth and node
	 * relocation into two lines. Items are separated by a single "\n" and start with "- ", unlike
	 * the blank-line separation used between paragraphs.
	 */
	public static final String featuresText = !cyrillicLocale ?
			"Agent Notes\n\nprimary features:\n" +
			"- 6-level tree with arbitrary node relocation\n" +
			"- calendar, dates, todo and done marks\n" +
			"- add any custom columns (numbers, dates, notes, category/choice)\n" +
			"- search and sort any columns\n" +
			"- calculate totals for any number columns\n" +
			"- setup visibility and order for columns\n" +
			"- color schemes for grid and calendar\n" +
			"- import/export notes\n" +
			"- and many others..."
			:
			"Agent Notes\n\nдревовидные заметки / электронные таблицы\n\nвозможности:\n" +
			"- древовидные заметки, 6 уровней\n" +
			"- произвольное перемещение заметок по дереву\n" +
			"- календарь, даты, планирование и отметки о выполнении\n" +
			"- можно добавлять свои поля (числа, даты, строки, категории/выбор)\n" +
			"- фильтрация, поиск и сортировка по всем полям\n" +
			"- вычисление итогов по числовым полям\n" +
			"- настройка видимости и расположения колонок\n" +
			"- цветовые схемы для таблицы и календаря\n" +
			"- импорт/экспорт заметок\n" +
			"- и много чего ещё...";
	/**
	 * A short screen name. mainScreenHelpTitle and mainScreenHelpPrompt below are longer wordings
	 * for the same screen, and each is chosen by the same negated flag test.
	 */
	public static final String mainScreenTitle = !cyrillicLocale ? "Main screen" : "Главный экран";
	/**
	 * Both branches are plain literals with no line breaks, so the text stays on one line wherever
	 * it is placed.
	 */
	public static final String mainScreenHelpTitle = !cyrillicLocale ?
			"Help about notes main screen" : "Помощь по главному экрану заметок";
	/**
	 * The shortest of the main screen strings; neither branch ends with punctuation.
	 */
	public static final String mainScreenHelpPrompt = !cyrillicLocale ?
			"What is this" : "Что это такое";
	/**
	 * Two paragraphs in each language. The second paragraph is split across two literals, and the
	 * joining space sits at the end of the first literal. Removing that trailing space would glue
	 * two words together in the shown text.
	 */
	public static final String mainScreenHelpText = !cyrillicLocale ?
			"This is the main screen of the application where your primary data is placed as a tree list of notes.\n\n" +
			"Most of the operations are described in different help sections, if we have missed something " +
			"or something is not clear, please email us and we will add missing."
			:
			"Это главный экран приложения, в котором ваши основные данные - древовидный список заметок.\n\n" +
			"Большинство операций расписано в остальных разделах помощи, если мы что то упустили или " +
			"непонятно - пишите нам, дополним.";

	/**
	 * The counts this title refers to are spelled out in titleCountsHelp further down, which lists
	 * the three numbers in the order they appear.
	 */
	public static final String numbersInTitle = !cyrillicLocale ? "Numbers in title" : "Числа в заголовке";



	//Строки помощи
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
   * Title for the column layout help. The Russian branch says "location and visibility of
   * columns", matching the English wording.
   */
  public static final String columnLayoutTitle = !cyrillicLocale ?
      "Column layout and visibility" : "Расположение и видимость колонок";

  /**
   * Five paragraphs in each branch. The last paragraph points to the up/down icons, and the same
   * closing sentence appears in sortHelpText and customColumnsHelpText. A change to how rows are
   * moved would need the same edit in all three fields, in both languages.
   */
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

  /**
   * Title for the sort settings help. Like the other titles, it has no trailing newline or
   * punctuation.
   */
  public static final String sortTitle = !cyrillicLocale ?
      "Sort" : "Сортировка";

  /**
   * The three sort choices are a list with single "\n" line breaks. A colon line introduces them,
   * and a blank line follows the last one. Sorting is described as ordered by the position of the
   * column names, so the example in the text works out as follows. Putting the finished mark first
   * and the date second groups unfinished records before finished ones, then orders each group by
   * date. Both branches keep that same example.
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

  /**
   * The English title says "Custom columns" while the Russian one says "additional fields".
   * additionalColumnsLabel below uses the same Russian text with a different English one.
   */
  public static final String customColumnsTitle = !cyrillicLocale ?
      "Custom columns" : "Дополнительные поля";

  /**
   * Five paragraphs in each branch. The Russian third paragraph spells out the double tap as "two
   * short presses" in parentheses, like the English one.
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

	// Static help texts for record selection and moving, in English and, for Russian-speaking locales, in Russian.
	public static final String startMoveHelp = cyrillicLocale ? "Для того чтобы начать перемещение записи, её сначала надо выбрать.\n\nНажмите в таблице на нужную запись для её выбора.\nОна тогда станет подсвеченной."
			: "In order to start move the record, you have to select it first\n\nTap the desired record in grid to select it.\nIt will become highlighted.";

	/**
	 * This and the move help strings that follow use the positive test, `cyrillicLocale ? Russian
	 * : English`, the reverse of the negated form above. When adding a string, check which branch
	 * a given form puts first. The three quick-move kinds form a single-newline list between a
	 * colon line and a blank line.
	 */
	public static final String quickMoveHelp = cyrillicLocale ? "Быстрое перемещение выбранной записи по списку:\n- вверх/вниз на одну запись (только внутри родительской записи для дочерних записей)\n- в начало/конец списка\n- в начало/конец родительской записи.\n\nЧтобы переместить запись между родителями или на большие расстояния, воспользуйтесь длинным перемещением."
			: "Quick move of selected record across the list:\n- up/down by one record (only inside parent record for the child record)\n- top/bottom of the list\n- top/bottom of the parent record.\n\nTo move record across parents or on the long distances, use long move menu.";

	/**
	 * The up and down texts differ only in direction. Each states that child records stay inside
	 * their parent, and each points to the long move for crossing parents.
	 */
	public static final String moveUpHelp = cyrillicLocale ? "Передвинуть запись вверх на одну запись.\n\nДочерние записи перемещаются только внутри родительских записей.\n\nЧтобы переместить запись между родителями воспользуйтесь длинным перемещением."
			: "Move the record up by one record.\n\nChild records are moved only inside parent records.\n\nTo move record across parents use long move menu.";

	/**
	 * Mirrors moveUpHelp word for word except for the direction, so an edit to one should be
	 * matched in the other to keep the pair parallel.
	 */
	public static final String moveDownHelp = cyrillicLocale ? "Передвинуть запись вниз на одну запись.\n\nДочерние записи перемещаются только внутри родительских записей.\n\nЧтобы переместить запись между родителями воспользуйтесь длинным перемещением."
			: "Move the record down by one record.\n\nChild records are moved only inside parent records.\n\nTo move record across parents use long move menu.";

	/**
	 * Describes placing the record as the first child of its current parent. The sibling field
	 * below covers the last-child case.
	 */
	public static final String moveToParentTopHelp = cyrillicLocale ? "Передвинуть запись в начало родительской записи.\n\nОна станет первой дочерней записью."
			: "Move the record to the top inside parent record.\n\nIt will become first child record.";

	/**
	 * Counterpart of moveToParentTopHelp for the bottom position, with the same two-paragraph
	 * layout in both languages.
	 */
	public static final String moveToParentBottomHelp = cyrillicLocale ? "Передвинуть запись в конец родительской записи.\n\nОна станет последней дочерней записью."
			: "Move the record to the bottom inside parent record.\n\nIt will become last child record.";

	/**
	 * Moving to the list top is described as making the record the first record of the whole list,
	 * not of its parent.
	 */
	public static final String moveToListTopHelp = cyrillicLocale ? "Передвинуть запись в начало списка.\n\nОна станет первой записью в списке."
			: "Move the record to the top of the list.\n\nIt will become first record in the list.";

	/**
	 * Carries exactly the same text as moveToListTopHelp in both languages, so the two fields read
	 * identically wherever they are shown.
	 */
	public static final String moveToListTopAltHelp = cyrillicLocale ? "Передвинуть запись в начало списка.\n\nОна станет первой записью в списке."
			: "Move the record to the top of the list.\n\nIt will become first record in the list.";

	/**
	 * A single sentence in each language with no line breaks. The step-by-step version of the same
	 * operation is moveProcessHelp below.
	 */
	public static final String moveAnywhereHelp = cyrillicLocale ? "Перемещение выбранной записи в любое место списка и между родителями."
			: "Moving selected record into any place across the list and between parents.";

	/**
	 * The quoted action name 'move record' is plain text inside the literal and is not linked to
	 * any label field. Renaming the matching button label leaves this text unchanged.
	 */
	public static final String movingInProgressHelp = cyrillicLocale ? "Выбранная запись в процессе перемещения.\n\nВыберите запись, около которой её переместить и нажмите 'переместить запись'."
			: "Selected record is being moved.\n\nSelect destination record and tap 'move record' to finish movement.";

	/**
	 * Four paragraphs that walk through the whole long move: select, start, pick a destination,
	 * then choose the exact placement. The quoted 'start moving' and 'move record' are literal
	 * text, as in movingInProgressHelp.
	 */
	public static final String moveProcessHelp = cyrillicLocale ? "Для того чтобы начать перемещение записи, выберите её в таблице и нажмите 'начать перемещение'.\n\nВ любой момент вы можете выбрать другую запись для перемещения.\n\nЗатем выберите запись, около которой её переместить и нажмите 'переместить запись' чтобы завершить перемещение.\n\nВам будет предложено несколько вариантов, как именно вставить перемещаемую запись около выбранной."
			: "In order to start record moving, select it in the grid and tap 'start moving'.\n\nAnytime you can select another record for moving.\n\nThen select destination record and tap 'move record' to finish movement.\n\nYou will be offered several choices how to exactly insert moving record near desired record.";

	/**
	 * Lists three placement groups as single-newline items, then adds two paragraphs about
	 * inserting a reference. Only the Russian branch ends with "\n\n", so the two languages end
	 * differently if anything is appended to this text.
	 */
	public static final String destinationChoiceHelp = cyrillicLocale ? "Выберите запись, около которой поместить перемещаемую запись и нажмите 'переместить запись' чтобы завершить перемещение.\n\nВам будет предложено несколько вариантов, как именно вставить перемещаемую запись около выбранной:\n- до или после выбранной записи\n- внутрь (дочерняя) в начало или в конец выбранной записи\n- в начало или конец списка безотносительно выбранной записи.\n\nТакже можно вставить ссылку на запись.\n\nСсылка всегда будет точной копией записи, за исключением дочерних записей.\n\n"
			: "Select destination record where to place moving record and tap 'move record' to finish movement.\n\nYou will be offered several choices how to exactly insert moving record near desired record:\n- before or after selected record\n- inside (child) of selected record as first or last child\n- list top or bottom regardless selected record.\n\nAlso you can insert reference for the record.\n\nIt will be always copy of original record, except its children.";


	// Static help texts for grid features such as references, data view, search, sorting, calendar and
	// tree navigation. A locale flag picks between the English and the Russian text.
	public static final String insertReferenceHelp = 
			!cyrillicLocale ? "It is possible to insert reference (copy) instead of original record.\n\nIt will be always copy of original record, except its children.\n\nEditing of reference will change original record and vice versa.\n\nDeleting of original will remove all references and their children, removing reference will remove only desired reference and its children.\n\nIn next versions it will be some visual difference between references and originals."
				:
				"Можно переместить не саму запись, а вставить ссылку на запись (её копию).\n\nСсылка всегда будет точной копией записи, за исключением дочерних записей.\n\nРедактирование ссылки приводит к изменению оригинала и наоборот.\n\nУдаление оригинала удаляет все ссылки, удаление ссылки - только саму ссылку и её дочерние записи.\n\nВ следующих версиях ссылки и оригиналы будут как то различаться визуально.";	
	
	// data view and search
	public static final String dataViewHelp = 
			!cyrillicLocale ? "Data view and search operations."
				:
				"Операции по просмотру и по поиску данных."; 	
	
	/**
	 * The trailing semicolon sits on its own line after the Russian literal. The quoted button
	 * name differs by language, 'Refresh' and 'Обновить', so both must change together if the
	 * button is renamed.
	 */
	public static final String recalculateTotalsHelp = 
			!cyrillicLocale ? "Recalculate totals and update filter/search results.\n\nAfter editing cells, in order to apply search for the updated data and recalcuate totals for changed numbers, tap 'Refresh'."
					:
					"Пересчитать итоги и обновить результаты поиска/фильтрации.\n\nПосле редактирования полей, для того чтобы применить поиск к обновлённым данным и пересчитать итоги изменённых числовых полей, нажмите 'Обновить'."
					  ; 
	
	/**
	 * Three paragraphs describing two quick-search modes, first symbols and a sequence of symbols.
	 * The same two modes appear as the short labels startsWithLabel and containsLabel further
	 * down.
	 */
	public static final String quickSearchHelp = 
			!cyrillicLocale ? "Quick search for first symbols in notes or search for sequnce of symbols.\n\nSearch is operated right at the grid and results are updated as you enter characters.\n\nIt is possible to switch between first symbols and occurence of symbol sequence."
					:
					"Быстрый поиск по первым символам заметки или по вхождению группы символов.\n\nПоиск происходит прямо в таблице, и результаты обновляются по мере ввода символов.\n\nМожно переключить поиск между первыми символами и вхождением группы символов."
					  ; 
	
	/**
	 * Says totals count only found records, including collapsed ones. verticalTotalHelp and
	 * searchHelpText repeat that rule, so a change in how totals treat collapsed records touches
	 * several texts.
	 */
	public static final String columnSearchHelp = 
			!cyrillicLocale ? "Search any columns for desired conditions.\n\nOnly records satisfying the conditions will be shown in the grid.\n\nTotals will be calculated only for found records (including collapsed).\n\nAfter editing records use 'Refresh' icon to see updated search results."
					:
					"Поиск по всем полям по заданным условиям.\n\nБудут показаны только те записи, которые соответствуют условиям поиска.\n\nИтоги будут рассчитаны только по найденным записям (включая свёрнутые).\n\nПосле изменения записей используйте иконку 'Обновить' чтобы обновить результаты поиска."
					  ;	
	
	// sort
	public static final String sortHelp = 
			!cyrillicLocale ? "Sort by any columns in desired order.\n\nIt is possible by which columns to sort, direction of sorting and order of column comparison while sorting."
					:
					"Сортировка по всем полям в заданной последовательности.\n\nМожно выбрать по каким полям сортировать, в каком направлении и последовательность сравнения полей при сортировке."
					; 
	
	// calendar help
	public static final String calendarHelp = 
			!cyrillicLocale ? "Calendar with records shown by their dates.\n\nIt is possible to choose which dates to show in the calendar (creation/modification/plan).\n\nBy taping on date cell the grid will show records for the selected date.\n\nBy long taping the cell you can select period, including this date (day/week/month/quarter/year).\n\nTo show again all dates, disable date filter or select show all dates from the calendar.\n\nIn next versions it will be possible to display custom dates."
					:
					"Календарь, в котором отображены записи по их датам.\n\nМожно выбрать какие именно даты показывать в календаре (создание/модификация/план).\n\nПри нажатии на ячейку с датой в таблице будут показаны записи за эту дату.\n\nДлинным нажатием на ячейку можно выбрать период, включающий эту дату (день/неделя/месяц/квартал/год).\n\nЧтобы показать снова все даты, выключите фильтр по датам или выберите в календаре показ всех дат.\n\nВ следующих версиях будет возможность отображать любые дополнительные даты."		
					;
	
	
	/** Tree navigation help. */
	public static final String treeNavigationHelp2 = 
			!cyrillicLocale ? "Tree list navigation:\n- collapse/expand all parent records\n- entering inside parent record (similar to entering folder)\n- returning back to previous level or to top level." 
					:
					"Навигация по древовидному списку:\n- сворачивание/разворачивание всех родительских записей\n- вхождение внутрь родительской записи (как в каталог)\n- возврат на предыдущий уровень и на самый верхний уровень."
					; 
	
	
	/**
	 * Two paragraphs. The second names the folder history panel, which enterRecordHelp below says
	 * appears after entering a record.
	 */
	public static final String goToTopHelp = 
			!cyrillicLocale ? "Go to the top of tree list (similar to root folder).\n\nThis command is also available in fodler history, which will appear when entering record." 
					:
					"Перейти на самый верхний уровень древовидного списка (как корневой каталог).\n\nЭта команда так же доступна в панели истории папок, которая появляется при вхождении в запись."
					; 	

	/** Strings for help window. */
  public static final String goToParentHelp = !cyrillicLocale ? "Go to the previous level (parent record) of tree list (similar to parent folder).\n\n" +
                  "This command is also available in fodler history, which will appear when entering record.\n\n"+
                  "Also it is possible to use return button on the device." :
          "Перейти на предыдущий уровень (родительская запись) древовидного списка (как родительский каталог)." +
                          "\n\nЭта команда так же доступна в панели истории папок, которая появляется при вхождении в запись." +
                          "\n\nТак же можно воспользоваться кнопкой возврата на самом устройстве.";

  /**
   * Unlike most fields, each continuation literal starts with "\n\n" instead of ending with it, so
   * the first literal has no trailing break. The English branch has five paragraphs, the last
   * mentioning entry by long tap. The Russian branch matches that count.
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

  /**
   * One sentence each. expandAllHelp below is its mirror and differs only in the verb.
   */
  public static final String collapseAllHelp = !cyrillicLocale ? "Collapse all parent records in the tree list." :
                  "Свернуть все родительские записи в древовидном списке.";

  /**
   * Mirror of collapseAllHelp. Both are single lines with no breaks.
   */
  public static final String expandAllHelp = !cyrillicLocale ? "Expand all parent records in the tree list." :
                  "Развернуть все родительские записи в древовидном списке.";

  /**
   * A one-line summary that names three areas. The more detailed texts for them are
   * gridAppearanceHelp, gridColumnsHelp and colorSchemeHelp below.
   */
  public static final String gridSettingsHelp = !cyrillicLocale ? "Grid appearance settings, column layout, color schemes." :
                   "Настройка внешнего вида таблицы, расположения колонок, цветовых схем.";

  /**
   * A colon line followed by four single-newline items; the last item is an open-ended "and
   * other". The Russian branch keeps the same four items in the same order.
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

  /**
   * A single line in both languages, describing which columns are shown and their order.
   */
  public static final String gridColumnsHelp = !cyrillicLocale ? "Which columns to show in the grid and in which order." :
                  "Какие колонки показывать в таблице и в каком порядке.";

  /**
   * A single line in both languages about choosing the grid color scheme.
   */
  public static final String colorSchemeHelp = !cyrillicLocale ? "Select color scheme for the grid." :
                  "Выбрать цветовую схему для таблицы.";

  /**
   * Groups three actions in one sentence: setting up additional columns, export and import. Each
   * has its own text further down.
   */
  public static final String additionalColumnsHelp = !cyrillicLocale ? "Here you can set up additional columns in grid, export data to external file and import data from external file." :
                  "Здесь можно настроить дополнительные поля в таблице, экспортировать данные во внешний файл и импортировать данные в программу из внешнего файла.";

  /**
   * Lists four custom field kinds after a colon, with a blank line after the last item, then one
   * closing paragraph. fieldTypeHelp below describes six kinds by position in
   * AppState.fieldTypeNames, so the two lists do not line up one to one.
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


  /**
   * A single line in each language about the tables that feed popup list columns.
   */
  public static final String popupListTablesHelp = !cyrillicLocale ? "Set up additional tables, which contains values for popup list columns." :
          "Настройка дополнительных таблиц, в которых хранятся значения для полей со всплывающим списком значений.";

  /**
   * Two paragraphs. restartToApplySettingsMessage further down carries a shorter, lowercase form
   * of the same instruction.
   */
  public static final String restartHelp = !cyrillicLocale ? "Restart application in order to apply changes in data structure.\n\n" +
                  "Some changes in data structure requires application restart, otherwise they will be not available." :
                  "Перезапустить приложение, чтобы изменения в структуре данных вступили в силу.\n\n"+
                  "Некоторые изменения в структуре данных требуют перезапуска приложения, без этого они видны не будут.";

  /**
   * A single line in each language with no breaks. The two sentences of the English text are
   * joined inside one literal.
   */
  public static final String exportImportHelp = !cyrillicLocale ? "Save and load data to external file. This file is possible to use from other programs." :
                  "Сохранение и загрузка данных из внешнего файла, который можно использовать в других программах.";


  /**
   * Seven paragraphs in each language. The English branch ends each literal with "\n\n", while the
   * Russian branch starts each continuation with it. Either way the paragraph count matches, and
   * neither text ends with a trailing break.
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

	/**
	 * Written as `final static` and wrapped in parentheses. Neither changes meaning: the modifier
	 * order is free in Java, and the outer parentheses do not alter the ternary. Here the positive
	 * test puts Russian first.
	 */
	public final static String clearNotesHint = (cyrillicLocale?
			  "Очистить все заметки в программе.\n\nКасается только заметок, структура данных и дополнительные таблицы останутся.\n\nВозможно вам понадобится очистить данные перед импортом, потому что импорт данные не удаляет.\n\nВ следующих версиях можно будет очищать только выбранные записи."
			: "Clear all notes in the program.\n\nThis applies only note records, data structure and additional tables will remain.\n\nPerhaps you will need clear data before import, because import does not clearing the data.\n\nIn the next versions it will be possible to clear only selected records.");
			

	
	/**
	 * The text "\\n" is an escaped backslash, so users see the two characters backslash and n,
	 * which the text names as the in-note newline marker. The plain "\n" elsewhere is a real line
	 * break. Levels are shown by leading dashes, one fewer than the level: "-- third level note"
	 * has two dashes. By that pattern a fourth-level note would carry three dashes, up to the
	 * stated six levels.
	 */
	public final static String importDataHint = (cyrillicLocale?
			  "Загрузить данные из внешнего текстового файла.\n\nДанные будут добавлены к существующим, все предыдущие данные останутся.\n\nЕсли вы хотите загрузить данные вместо существующих, воспользуйтесь операцией очистки данных.\n\nКодировка utf-8.\n\nФормат данных:\nзаметка первого уровня\n- заметка второго уровня\n-- заметка третьего уровня\nи так далее, до 6 уровней вложенности.\n\nСимвол новой строки в заметке: \\n.\n\nСейчас загружается только колонка с заметками.\n\nВ следующих версиях будет обмен по всем полям и таблицам."
			: "Load data from the external text file.\n\nNew data will be appended to the existing data, all previous data will remain.\n\nTo overwrite old data, you have to use clear data operation.\n\nEncoding is utf-8.\n\nData format is following:\nfirst level note\n- second level note\n-- third level note\nand so on, up to 6 levels.\n\nNew line symbol in note is: \\n.\n\nOnly note column is loaded now.\n\nIn next version it will be exchange of all fields and tables.");
			
	
	
	/**
	 * Describes the same text format as importDataHint: utf-8, leading dashes per level and "\\n"
	 * for in-note newlines. A change to the exchange format therefore needs the same edit in both
	 * fields and in both languages, four places in all.
	 */
	public final static String exportDataHint = (cyrillicLocale?
			  "Сохранить все данные во внешний текстовый файл.\n\nКодировка utf-8.\n\nФормат данных:\nзаметка первого уровня\n- заметка второго уровня\n-- заметка третьего уровня\nи так далее, до 6 уровней вложенности.\n\nСимвол новой строки в заметке: \\n.\n\nСохраняется только колонка с заметками.\n\nДля сохранения всех колонок воспользуйтесь расширенным экспортом."
			: "Save all data into the external text file.\n\nEncoding is utf-8.\n\nData format is following:\nfirst level note\n- second level note\n-- third level note\nand so on, up to 6 levels.\n\nNew line symbol in note is: \\n.\n\nOnly note column is saved.\n\nUse advanced export to save all columns.");
			
	
	
	/**
	 * Title paired in wording with advancedExportHint just below. Both are picked with the
	 * positive form of the test.
	 */
	public final static String advancedExportTitle = (cyrillicLocale?
			  "Расширенный экспорт"
			: "Advanced export");
			
	
	/**
	 * Four paragraphs. The second repeats the sentence held by selectColumnsHint, which is the
	 * same text standing alone.
	 */
	public final static String advancedExportHint = (cyrillicLocale?
			  "Сохранить выбранные данные во внешний текстовый файл или csv-файл, совместимый с Excel.\n\nЗдесь можно выбирать какие колонки и в каком порядке экспортировать, включая некоторые скрытые системные колонки.\n\nМожно настраивать параметры форматирования.\n\nМожно сохранить все записи или только те, которые показаны в фильтре."
			: "Save selected data into the external text file or Excel-compatible csv file.\n\nHere you can select which columns and in which order to export, including some hidden system columns.\n\nMany formatting parameters are available.\n\nIt is possible to save all records or only records, shown by filter rules.");
			
	
	/**
	 * Title for choosing which columns to export. Like the other titles, it has no trailing
	 * punctuation.
	 */
	public final static String selectColumnsTitle = (cyrillicLocale?
			  "Выбор колонок для экспорта"
			: "Select columns for export");
			
	
	/**
	 * Identical in both languages to the second paragraph of advancedExportHint, so the two should
	 * be edited together.
	 */
	public final static String selectColumnsHint = (cyrillicLocale?
			  "Здесь можно выбирать какие колонки и в каком порядке экспортировать, включая некоторые скрытые системные колонки."
			:  "Here you can select which columns and in which order to export, including some hidden system columns.");
			

	
	/**
	 * A single sentence in each language pointing to more information in the menu. The positive
	 * test puts Russian first.
	 */
	public final static String supportMessage =  (cyrillicLocale?
			  "Поддержите наш проект, помогите нам сделать программу лучше, посмотрите дополнительную информацию в меню."
            :"Support our project, help us make program better, see additional information in the menu.");



    /**
     * The first use of pickByLocale, whose argument order is Russian first and English second.
     * That order is the opposite of the English-first branches of the negated ternaries above, so
     * copying text between the two styles needs care.
     */
    public static final String menuLabel = pickByLocale("Меню", "Menu");

    /**
     * Two paragraphs passed as two concatenated arguments. Each argument is fully built before the
     * call, so both language texts are always created, not only the one returned.
     */
    public static final String rateUsHint =
            pickByLocale(
                    "Проголосуйте за нас на маркете, оставьте отзыв о программе.\n\n" +
                            "Ваши голоса помогают сделать программу популярнее, а ваши отзывы помогают нам сделать её лучше!",
                    "Rate us on market, write comment about the program.\n\n" +
                            "Your votes helping making the program popular, your comments helping us make the program better!"
            );

    /**
     * A single sentence in each language. Both arguments are literal constants, so building both
     * costs no extra work.
     */
    public static final String emailHint =
            pickByLocale("Напишите нам по почте, если вы хотите развёрнуто изложить свои мысли или задать вопрос.",
                    "Write us email if you want extensively share your thoughts or want to ask a question.");

    /**
     * Eight single-line items, each followed by a blank line, then a closing sentence. English and
     * Russian keep the same item order, so the two lists line up item by item.
     */
    public static final String developmentDirections =
            pickByLocale(
                    "Возможные варианты развития программы:\n\n" +
                            "- несколько значений внутри одной категории для любой записи и фильтрация одновременно по нескольким значениям внутри одной категории, иерархическая фильтрация\n\n" +
                            "- групповые операции: удаление, перемещение, установка значений сразу группе записей одним действием\n\n" +
                            "- произвольные аттрибуты (категории, числа, строки...) для любой записи независимо от набора колонок\n\n" +
                            "- быстрое переключение фильтров между запомненными и быстрая навигация по закладкам\n\n" +
                            "- поддержка финансовых, торговых, учётных операций\n\n" +
                            "- полноценный обмен данными с внешними файлами по всем полям и таблицам, в идеале полноценное отображение данных программы в экселе\n\n" +
                            "- поддержка множества независимых файлов данных и обмен ими (аналог страниц и книг в экселе)\n\n" +
                            "- другие общепринятые фичи и улучшение юзабилити\n\n" +
                            "Развитие программы зависит от ваших пожеланий и поддержки.",
                    "Possible directions of the program development:\n\n" +
                            "- multiple values inside single category for any record and filtering by multiple values inside single category, hierarchical filtering\n\n" +
                            "- group actions: delete, move, set values to the group of selected records via single action\n\n" +
                            "- arbirary attributes for any record (categories, numbers, strings...) regardless of the column set\n\n" +
                            "- quick switch between favorite filters, quick navigation between bookmarks\n\n" +
                            "- support for money management, sales, shopping and accounting\n\n" +
                            "- full data exchange (all fields and tables) to external file, ideally full mapping of program data to Excel file\n\n" +
                            "- support of multiple independent data files (like sheets and books in Excel), sharing and exchange\n\n" +
                            "- other standard features and usability improvements\n\n" +
                            "Support and comment the program to help it further development."
            );

    /**
     * A single sentence in each language about returning to the starting folder of the file
     * dialog.
     */
    public static final String returnToOriginalFolderHint =
            pickByLocale("Вернуться в исходный каталог программы.",
                    "Return to the program original folder.");

    /**
     * Two paragraphs. The second points to the add button for creating a new file, which
     * writeNewFileHint below describes.
     */
    public static final String selectFileHint =
            pickByLocale(
                    "Выберите файл и нажмите эту кнопку, этот файл будет использован в нужной вам операции.\n\nЕсли вам нужен новый файл, используйте кнопку добавить.",
                    "Select file and tap this button, selected file will be used in desired operation.\n\nIf you want a new file, use add button.");

    /**
     * Two paragraphs. The second says a name will be asked for, which the dialog code is expected
     * to do; the string itself holds no placeholder.
     */
    public static final String writeNewFileHint =
            pickByLocale("Записать результаты операции в новый файл.\n\nВам будет предложено ввести имя файла.",
                    "Write operation results into a new file.\n\nYou will be suggested to enter file name.");

    /**
     * A single sentence in each language, next to removeFileHint. Both speak of the file on the
     * media, not of the data inside the program.
     */
    public static final String renameFileHint =
            pickByLocale("Переименовать файл на носителе.",
                    "Rename file on the media.");

    /**
     * Counterpart of renameFileHint, with the same one-line layout.
     */
    public static final String removeFileHint =
            pickByLocale("Удалить файл с носителя.",
                    "Remove file from the media.");


    /**
     * Six paragraphs in each language, written with the plus sign at the start of each
     * continuation line. The "\n\n" sits at the end of each piece except the last, so the text
     * ends without a break.
     */
    public static final String dateRangeHelp =
            pickByLocale(
                    "Здесь можно настроить период времени, за который показать записи.\n\n"
                    +"Записи, не попадающие в этот период видны не будут.\n\n"
                    +"Для каждой колонки даты есть свой фильтр, их можно применять совместно.\n\n"
                    +"Нажмите на строку, чтобы выбрать период из списка.\n\n"
                    +"Войдите внутрь, чтобы выбрать произвольный период.\n\n"
                    +"Начальная и конечная даты периода могут использоваться и совместно и раздельно.",
                    "Here you can set up date range to show records.\n\n"
                    +"Records outside this period willnot be shown.\n\n"
                    +"Each date column have its own filter, all of them can be used together.\n\n"
                    +"Tap the row to select period from the list.\n\n"
                    +"Enter inside to select arbitrary period.\n\n"
                    +"Starting and ending date of period can be used both together and separately."
                    );

    /**
     * Three paragraphs. endDateHelp below mirrors this text, differing only in the side of the
     * range it filters.
     */
    public static final String startDateHelp =
            pickByLocale(
                    "Установите начальную дату для показа записей.\n\n"
                    +"Записи раньше этой даты не будут показаны.\n\n"
                    +"Отметьте птичку слева чтобы включить фильтр.",
                    "Set up arbitrary starting date to show records.\n\n"
                    +"Records earlier this date will not be shown.\n\n"
                    +"Check the left box to enable filter."
                    );

    /**
     * Mirror of startDateHelp for the end of the range. The last paragraph, about the check box,
     * is the same sentence in both fields.
     */
    public static final String endDateHelp =
            pickByLocale(
                    "Установите конечную дату для показа записей.\n\n"
                    +"Записи позже этой даты не будут показаны.\n\n"
                    +"Отметьте птичку слева чтобы включить фильтр.",
                    "Set up arbitrary ending date to show records.\n\n"
                    +"Records older this date will not be shown.\n\n"
                    +"Check the left box to enable filter."
                    );

    /**
     * Six paragraphs that match substringSearchHelp except for the first two, which describe
     * matching at the start of the text instead of anywhere in it. Both say case is ignored.
     */
    public static final String prefixSearchHelp =
            pickByLocale(
                    "Поиск по первым символам в заметке (или другом поле) записи.\n\n"
                    +"Будут показаны только записи, начинающиеся на заданные символы.\n\n"
                    +"Большие и маленькие буквы не различаются.\n\n"
                    +"Отметьте птичку слева чтобы включить фильтр.\n\n"
                    +"Для заметок этот фильтр доступен прямо на главном экране через иконку быстрого поиска.\n\n"
                    +"Для каждого дополнительного строкового поля существует свой фильтр, они могут использоваться совместно.",
                    "Search by first symbols of record note (or in other string field).\n\n"
                    +"Only records starting with desired symbols will be shown.\n\n"
                    +"Big and small letters treated equally.\n\n"
                    +"Check the left box to enable filter.\n\n"
                    +"For the note column this search is available on the main screen via quick search icon.\n\n"
                    +"Each additional string field have its own filter, they can be used together."
                    );

    /**
     * Shares its last four paragraphs with prefixSearchHelp, so an edit to one of those shared
     * sentences has to be repeated in the other field.
     */
    public static final String substringSearchHelp =
            pickByLocale(
                    "Поиск по набору символов в заметке (или другом поле) записи.\n\n"
                    +"Будут показаны только записи, содержащие набор заданных символов.\n\n"
                    +"Большие и маленькие буквы не различаются.\n\n"
                    +"Отметьте птичку слева чтобы включить фильтр.\n\n"
                    +"Для заметок этот фильтр доступен прямо на главном экране через иконку быстрого поиска.\n\n"
                    +"Для каждого дополнительного строкового поля существует свой фильтр, они могут использоваться совместно.",
                    "Search symbol sequence in record note (or in other string field).\n\n"
                    +"Only records containing desired symbol sequence will be shown.\n\n"
                    +"Big and small letters treated equally.\n\n"
                    +"Check the left box to enable filter.\n\n"
                    +"For the note column this search is available on the main screen via quick search icon.\n\n"
                    +"Each additional string field have its own filter, they can be used together."
                    );

    /**
     * Lists the three filter choices inline in one paragraph: all, checked or unchecked. The
     * English branch ends without a period, while the Russian one ends with one.
     */
    public static final String checkboxSearchHelp =
            pickByLocale(
                    "Поиск по флажкам-признакам.\n\n"
                    +"Нажмите на строку и выберите какие записи показывать: все, отмеченные флажком или не отмеченные.\n\n"
                    +"Отметьте птичку слева чтобы включить фильтр.\n\n"
                    +"Каждое дополнительное поле-признак имеет свой фильтр, их можно использовать вместе.",
                    "Search by checkbox mark.\n\n"
                    +"Tap the row to select which records to show: all, only marked by checkbox or only unchecked.\n\n"
                    +"Check the left box to enable filter.\n\n"
                    +"Each additional checkbox column have its own filter, they can be used together"
                    );

    /**
     * Three paragraphs offering three choices, in the same layout as checkboxSearchHelp.
     */
    public static final String lockedSearchHelp =
            pickByLocale(
                    "Поиск по закрытых записей.\n\n"
                    +"Нажмите на строку и выберите какие записи показывать: все, открытые или зыкрытые.\n\n"
                    +"Отметьте птичку слева чтобы включить фильтр.",
                    "Search locked records.\n\n"
                    +"Tap the row to select which records to show: all, only locked or only unlocked.\n\n"
                    +"Check the left box to enable filter."
                    );

    /**
     * Seven paragraphs. The fifth names two filter options in quotes, 'search collapsed' and
     * 'attach parents', whose own texts are collapsedSearchHelp and attachParentsHelp below. The
     * quoted names are plain text and do not follow those fields.
     */
    public static final String categorySearchHelp =
            pickByLocale(
                "Поиск по всплывающим спискам-категориям.\n\n"
                +"Нажмите на строку и выберите из таблицы значение.\n\n"
                +"Будут показаны только те записи, в выбранной колонке которых стоит такое же значение.\n\n"
                +"Чтобы показать записи, не имеющие категории, нажмите кнопку 'стереть' в таблице выбора записи.\n\n"
                +"На одну запись можно назначить несколько категорий. Для этого создайте в ней несколько дочерних записей с нужными категориями и включите в фильтре опции 'поиск в свёрнутых' и 'присоединять родителей'.\n\n"
                +"Каждая колонка имеет свой фильтр, они могут использоваться совместно.\n\n"
                +"Отметьте птичку слева чтобы включить фильтр.",
                "Search by popup list/category value.\n\n"
                +"Tap the row and select the value from the table.\n\n"
                +"Only records will be shown, where desired column have the same value.\n\n"
                +"Tap 'clear' icon in the category table in order to show records without categories.\n\n"
                +"It is possible to set multiple categories for a single record. To do this add several child records with desired categories and enable in filter options 'search collapsed' and 'attach parents'.\n\n"
                +"Each category column have its own filter, they can be used together.\n\n"
                +"Check the left box to enable filter."
                );

    /**
     * Two paragraphs that introduce the two settings described in detail by collapsedSearchHelp
     * and attachParentsHelp.
     */
    public static final String parentSearchHelp =
            pickByLocale(
                    "Настройка поиска внутри родительских записей.\n\n"
                    +"Будьте внимательны с этими настройками, иначе результаты поиска окажутся непонятными для вас!",
                    "Set up search in parent records.\n\n"
                    +"Be careful with these settings, otherwise search results will be misleading for you!"
                    );

    /**
     * Describes the yes and no outcomes as separate paragraphs, with a middle paragraph tying the
     * yes case to the attach-parents setting. The English branch ends without a period.
     */
    public static final String collapsedSearchHelp =
            pickByLocale(
                    "Искать ли внутри свёрнутых родительских записей.\n\n"
                    +"Да - в результаты поиска будут включены все записи, независимо от того, свёрнуты родители или нет.\n\n"
                    +"Если выключено присоединение родителей к найденным записям, все записи будут развёрнуты без возможности свернуть их.\n\n"
                    +"Нет - в результаты поиска будут включены только те записи, которые на верхнем уровне или родители которых развёрнуты (т.е. поиск только по тем записям, которые видны в таблице).",
                    "How to search inside collapsed parent records.\n\n"
                    +"Yes - search results will include all records, despite they parents collapsed or expanded.\n\n"
                    +"If you have turned off attachment of parents to found records, all records will be expanded without possibility to collapse.\n\n"
                    +"No - search resulsts will inlude only top level records, or records which parents are expanded (i.e. search only records which are visible in grid)"
                    );

    /**
     * Yes and no cases in separate paragraphs, with a note on how records show when their parents
     * are not attached. The Russian branch ends without a period, the English one with it.
     */
    public static final String attachParentsHelp =
            pickByLocale(
                    "Присоединять ли родителей к найденным записям.\n\n"
                    +"Да - для найденных записей будут показаны родители, независимо от того, соответствуют ли они условиям поиска.\n\n"
                    +"В следующих версиях такие родители будут как-то обозначены.\n\n"
                    +"Нет - будут показаны только записи, соответствующие условиям поиска.\n\n"
                    +"Если родители не попали в результаты поиска, запись будет показана как висящая",
                    "How to attach parents to found records.\n\n"
                    +"Yes - parents will be attached to all found records, despite parent satisfies search condition or not.\n\n"
                    +"In next version such parents will be marked somehow.\n\n"
                    +"No - only records mathcing search conditions will be shown.\n\n"
                    +"If no parents in search results, such records will be shown as floating."
                    );

    /**
     * Four paragraphs. The third states that field names must differ, which matches
     * fieldAlreadyExistsMessage further down.
     */
    public static final String fieldNameHelp =
            pickByLocale(
                    "Имя поля.\n\n"
                    +"Будет видно как название колонки в таблице.\n\n"
                    +"Должно отличаться от названий других полей.\n\n"
                    +"Поле всегда можно переименовать, данные останутся.",
                    "Field name.\n\n"
                    +"Will be visible as column name in grid.\n\n"
                    +"Should differ from other field names.\n\n"
                    +"Field can be renamed at any time, all the data will remain."
                    );

    /**
     * Reads AppState.fieldTypeNames at indices 0 to 5 while this class initializes, which also
     * starts AppState's initialization if it has not run yet. The text pairs the names with
     * meanings by position: 0 integer, 1 checkbox, 2 fractional number, 3 string, 4 date and time,
     * 5 popup list. Reordering the array mismatches them. An array shorter than six throws
     * ArrayIndexOutOfBoundsException inside the initializer, which fails initialization of this
     * whole class. Both language texts read the same names, and the names are copied in at this
     * moment.
     */
    public static final String fieldTypeHelp =
            pickByLocale(
                    "Тип поля.\n\n"
                    +"Кака информация будет храниться в этом поле:\n\n"+ AppState.fieldTypeNames[0]+" - целое число без дробной части\n\n"
                    + AppState.fieldTypeNames[1]+" - флажок-признак да/нет (чекбокс)\n\n"+ AppState.fieldTypeNames[2]+" - число с дробной частью (цифры после запятой)\n\n"
                    + AppState.fieldTypeNames[3]+" - строка символов\n\n"+ AppState.fieldTypeNames[4]+" - дата и время\n\n"+ AppState.fieldTypeNames[5]+" - выбор значений из всплывающего списка (настраивается в отдельной таблице)\n\n"
                    +"При смене типа поля вся информация будет потеряна, поэтому выбирайте тип внимательно!",
                    "Field type.\n\n"
                    +"Which kind of information will be stored in this field:\n\n"+ AppState.fieldTypeNames[0]+" - integer number without fractional part\n\n"
                    + AppState.fieldTypeNames[1]+" - checkbox-mark, yes/no\n\n"+ AppState.fieldTypeNames[2]+" - number with fractional part (digits after dot)\n\n"
                    + AppState.fieldTypeNames[3]+" - symbol string\n\n"+ AppState.fieldTypeNames[4]+" - date and time\n\n"+ AppState.fieldTypeNames[5]+" - value selection from popup list (configured in separate table)\n\n"
                    +"When changing the type all the information will be lost, so choose field type carefuly!"
                    );

    /**
     * Two paragraphs. Neither branch ends with a period.
     */
    public static final String popupTableHelp =
            pickByLocale(
                    "Таблица, из которой будут выбираться значения для всплывающего списка.\n\n"
                    +"Разные поля могут ссылаться на одинаковые таблицы",
                    "The table, which values will be used in popup list.\n\n"
                    +"Different fields can refer to the same table"
                    );

    /**
     * A single line in each language describing the two checkbox drawing styles.
     */
    public static final String checkboxDrawHelp =
            pickByLocale(
                    "Как рисовать чекбокс - птичкой или квадратиком",
                    "How to draw a checkbox - as a checkbox or as a rectangle"
                    );

    /**
     * Two paragraphs about highlighting the whole row when the checkbox field is checked. The
     * English branch ends without a period.
     */
    public static final String highlightRowHelp =
            pickByLocale(
                    "Подсвечивать ли строку когда значение поля-флажка 'да' (чекбокс отмечен).\n\n"
                    +"Если включено, то когда чекбокс отмечен, будет подсвечена вся строка в таблице.",
                    "Enable highlight of row when field value is 'yes' (checkbox is checked).\n\n"
                    +"When turned on, whole row in grid will be highlighted when field/column value is 'yes' (checked)"
                    );

    /**
     * Three paragraphs. The second mentions locking horizontal total fields, which
     * horizontalTotalHelp below says are overwritten by the computed total.
     */
    public static final String editableHelp =
            pickByLocale(
                    "Разрешить или запретить редактирование этого поля в таблице.\n\n"
                    +"Можно защитить поле от случайных изменений, или запретить редактирование полей горизонтальных итогов.\n\n"
                    +"Переключается в любое время.",
                    "Enable or disable editing this field/column in grid.\n\n"
                    +"It is possible to prevent field from occasional changes, or disable editing of horizontal total fields.\n\n"
                    +"Can be switched at any time"
                    );

    /**
     * Four paragraphs. The quoted 'Refresh' and 'Обновить' must match the button text named in
     * recalculateTotalsHelp and columnSearchHelp.
     */
    public static final String verticalTotalHelp =
            pickByLocale(
                    "Вычислять ли вертикальный итог для поля/колонки.\n\n"
                    +"Вертикальный итог будет показан в заголовке колонки под её названием.\n\n"
                    +"Если включён поиск, то только записи, удовлетворяющие условиям поиска (включая свёрнутые), будут посчитаны в итог.\n\n"
                    +"Для того, чтобы пересчитать итоги при изменении поля, нажмите иконку 'Обновить'.",
                    "Calculate vertical total for field/column.\n\n"
                    +"Vertical total will be shown in column header below its title.\n\n"
                    +"When search is enabled, only records, satisfying search conditions (including collapsed) will be calculated into total.\n\n"
                    +"In order to recalculate totals after field change, tap 'Refresh' icon."
                    );

    /**
     * Eight paragraphs, the longest of the total texts. The third and fourth describe two figures
     * shown in headers, the total over checked records next to the total over all records. The
     * quoted trash icon sentence tells how to unset the checkbox field.
     */
    public static final String totalFieldCheckboxHelp =
            pickByLocale(
                    "Можно настроить чтобы поле включалось в итог, только когда отмечено другое поле-флажок (чекбокс).\n\n"
                    +"Здесь можно выбрать это поле-флажок.\n\n"
                    +"Если поле-флажок выбрано, то в итоговом поле в заголовке будет показана и сумма по отмеченным записям и сумма по всем записям.\n\n"
                    +"В заголовке флажка будет показано количество выбранных записей и их общее количество.\n\n"
                    +"Количество записей в итоге отличается, в зависимости от того, попадают ли родительские записи в итог.\n\n"
                    +"Если поле-флажок не выбрано, это поле всегда включается в вертикальный итог.\n\n"
                    +"Чтобы убрать поле-флажок, нажмите корзинку в таблице выбора поля.\n\n"
                    +"Для того, чтобы пересчитать итоги при изменении флажка, нажмите иконку 'Обновить'.",
                    "It is possible to include field into total only when corresponding field-checkbox will be checked.\n\n"
                    +"Here you can select such a field.\n\n"
                    +"When field-checkbox is selected, total column header will show both total for selected records and for all records.\n\n"
                    +"Header of checkbox column will show quantity of selected records together with quantity of all records.\n\n"
                    +"Quantity of records will differ depending whether parent records are calculated to total or not.\n\n"
                    +"When field-checkbox is not selected, this field will be always included into vertical total.\n\n"
                    +"To remove field-checkbox tap trash icon when selecting field.\n\n"
                    +"In order to recalculate totals after checkbox change, tap 'Refresh' icon."
                    );

    /**
     * Four paragraphs. The last states that parent records holding subtotals are excluded from
     * both the sum and the count, so values are not counted twice.
     */
    public static final String parentTotalHelp =
            pickByLocale(
                    "Помещать ли итог дочерних записей по этому полю в родительскую запись.\n\n"
                    +"При рассчёте вертикальных итогов можно группировать промежуточные итоги в родительские записи.\n\n"
                    +"Исходные значения этого поля в самих родительских записях при этом будут замещены итогами по дочерним записям.\n\n"
                    +"Родительские записи при этом не будут учитываться ни в сумме, ни в количестве итога.",
                    "Place total of chield records for this field/column into parent record.\n\n"
                    +"When calculating vertical totals it is possible to have intermediate total in parent records.\n\n"
                    +"Original values of this field in parents records will be replaced by children totals.\n\n"
                    +"Parent records will not be included neither into total, nor into quantity."
                    );

    /**
     * Five paragraphs. The third points to "the row below", which is the mode described by
     * horizontalTotalModeHelp, and the last says only fields of the same type are added.
     */
    public static final String horizontalTotalHelp =
            pickByLocale(
                    "Поместить ли в это поле горизонтальный итог по другим полям.\n\n"
                    +"Исходное значение поля будет затёрто итогом.\n\n"
                    +"Можно рассчитывать горизонтальные итоги по другим полям. Как именно - выберите в следующей строке.\n\n"
                    +"Обычные и вертикально-итоговые поля будут правильно скомбинированы в горизонтальный итог.\n\n"
                    +"Суммируются только поля с одинаковым типом.",
                    "Place horizontal total of other fields into this field.\n\n"
                    +"Original field value will be replaced by total.\n\n"
                    +"It is possible to calculate horizontal total over other fields. Choose exact settings from the row below.\n\n"
                    +"Regular and vertical total fields will be combined correctly into horizontal total.\n\n"
                    +"Only fields with the same type will be added."
                    );

    /**
     * Reads AppState.totalModeNames at indices 0, 1 and 2, with meanings by position: all fields,
     * visible fields, selected fields. The names are copied in once during class initialization,
     * and an array shorter than three would fail that initialization.
     */
    public static final String horizontalTotalModeHelp =
            pickByLocale(
                    "Как именно рассчитывать горизонтальный итог.\n\n"
                            +AppState.totalModeNames[0]+" - по всем полям, которые есть в таблице.\n\n"
                            +AppState.totalModeNames[1]+" - только по полям, которые сейчас показаны в таблице.\n\n"
                            +AppState.totalModeNames[2]+" - только по выбранным полям (выберите в следующей строке).",
                    "Set up how to calculate horizontal total.\n\n"
                            +AppState.totalModeNames[0]+" - all fields/columns present in grid.\n\n"
                            +AppState.totalModeNames[1]+" - only fields/columns, which are now visible in grid.\n\n"
                            +AppState.totalModeNames[2]+" - only selected fields (choose them from the row below)."
                    );

    /**
     * A single line in each language. It covers the selected-fields mode of
     * horizontalTotalModeHelp, the one that points to "the row below".
     */
    public static final String horizontalTotalFieldsHelp =
            pickByLocale(
                    "Выбрать поля, которые попадут в горизонтальный итог этого поля.",
                    "Select fields which will be added to horizontal total for this field."
                    );

    /**
     * Returns the first argument when the flag is true and the second otherwise. For a default
     * language "be", pickByLocale("Меню", "Menu") gives "Меню"; for "fr" it gives "Menu". It does
     * no check for null and returns whichever argument was chosen. Because it reads the flag on
     * every call, it only sees the final value when called after the flag's initializer, which the
     * declaration order at the top of the class ensures for every field.
     */
    public static final String pickByLocale(String russian, String english) {
        // The choice is made after both arguments have been evaluated by the caller. Only which of
        // the two finished strings is handed back depends on the flag.
        return cyrillicLocale ? russian : english;
    }



    /**
     * Title-case label with no period. successConfirmationMessage further down is the same word
     * with a trailing period.
     */
    public static final String successLabel = !cyrillicLocale ? "Success" : "Успешно";

    /**
     * Single-word label in both languages. The Russian one is the verb form "cancel".
     */
    public static final String cancelLabel = !cyrillicLocale ? "Cancel" : "Отменить";

    /**
     * Single-word label used as a heading word. It is unrelated to the per-action help texts
     * above, which carry full sentences.
     */
    public static final String helpLabel = !cyrillicLocale ? "Help" : "Помощь";

    /**
     * Written in lowercase with no period in both languages, unlike the title-case labels around
     * it.
     */
    public static final String selectRecordFirstMessage = !cyrillicLocale ? "select record first" : "сначала выбери запись";

    /**
     * Lowercase message without a period. restartHelp above explains the same restart at length.
     */
    public static final String restartToApplySettingsMessage = !cyrillicLocale ? "restart the app from the main menu to apply settings" : "перезапустите приложение из главного меню для обновления настроек";

    /**
     * Title-case label; the Russian text matches customTablesTitle's Russian text, while the
     * English wording differs.
     */
    public static final String additionalTablesLabel = !cyrillicLocale ? "Additional tables" : "Дополнительные таблицы";

    /**
     * Shares its Russian text with customColumnsTitle, while the English versions read "Additional
     * columns" and "Custom columns".
     */
    public static final String additionalColumnsLabel = !cyrillicLocale ? "Additional columns" : "Дополнительные поля";

    /**
     * Imperative label. selectFolderLabel below follows the same pattern for folders.
     */
    public static final String selectFileLabel = !cyrillicLocale ? "Select file" : "Выбери файл";

    /**
     * Folder counterpart of selectFileLabel, using the same informal imperative in Russian.
     */
    public static final String selectFolderLabel = !cyrillicLocale ? "Select folder" : "Выбери каталог";

    /**
     * Lowercase, with no period, in the same style as fieldAlreadyExistsMessage below.
     */
    public static final String tableAlreadyExistsMessage = !cyrillicLocale ? "table with this name already exists" : "таблица с таким именем уже существует";

    /**
     * Matches the rule in fieldNameHelp that field names must differ from each other.
     */
    public static final String fieldAlreadyExistsMessage = !cyrillicLocale ? "field with this name already exists" : "поле с таким именем уже существует";

    /**
     * Ends with a colon in both languages, so the text is meant to be followed by a field name.
     */
    public static final String addToTotalByLabel = !cyrillicLocale ? "Add to total by:" : "Включать в итог по:";

    /**
     * Title-case error message without a period, like the file and drive errors that follow.
     */
    public static final String retrieveResultsErrorMessage = !cyrillicLocale ? "Problem while retrieving results" : "Проблемы при получении результата";

    /**
     * Mentions both file and folder in one message, separated by a slash.
     */
    public static final String createFileErrorMessage = !cyrillicLocale ? "Problem creating file/folder" : "Проблемы при создании файла/каталога";

    /**
     * One sentence in each language telling the user to go online, sign in and retry.
     */
    public static final String googleServicesConnectErrorMessage = !cyrillicLocale ? "Unable to connect google services, turn on internet connection, log in and try again please" : "Не могу соединиться с Google Services, включите интернет, залогиньтесь и попробуйте ещё раз";

    /**
     * Write error for the drive service. driveReadErrorMessage below is its read counterpart.
     */
    public static final String driveWriteErrorMessage = !cyrillicLocale ? "Unable to write google drive file contents" : "Проблемы при записи файла google drive";

    /**
     * Counterpart of driveWriteErrorMessage, differing only in the verb.
     */
    public static final String driveReadErrorMessage = !cyrillicLocale ? "Unable to read google drive file contents" : "Проблемы при чтении файла google drive";

    /**
     * Same word as successLabel with a trailing period added, in both languages.
     */
    public static final String successConfirmationMessage = !cyrillicLocale ? "Success." : "Успешно.";

    /**
     * Lowercase label ending with a colon for the first-symbols search mode that prefixSearchHelp
     * describes.
     */
    public static final String startsWithLabel = !cyrillicLocale ? "starts:" : "начинается:";

    /**
     * Lowercase label ending with a colon for the symbol-sequence search mode that
     * substringSearchHelp describes.
     */
    public static final String containsLabel = !cyrillicLocale ? "contains:" : "содержит:";

    /**
     * Title-case label for the quick search described by quickSearchHelp.
     */
    public static final String quickSearchLabel = !cyrillicLocale ? "Quick search" : "Быстрый поиск";

    /**
     * Ends with a colon in both languages, ahead of the list of choices.
     */
    public static final String chooseValueLabel = !cyrillicLocale ? "Choose value:" : "Выберите значение:";

    /**
     * Lowercase label, paired in style with doNotChangeLabel below.
     */
    public static final String editValueLabel = !cyrillicLocale ? "edit value" : "редактировать значение";

    /**
     * Lowercase label in both languages with no punctuation.
     */
    public static final String doNotChangeLabel = !cyrillicLocale ? "do not change" : "не изменять";

    /**
     * Title for the settings that gridAppearanceHelp lists.
     */
    public static final String gridAppearanceLabel = !cyrillicLocale ? "Grid appearance" : "Вид таблицы";

    /**
     * Title-case label. The Russian text reads "go back".
     */
    public static final String returnBackLabel = !cyrillicLocale ? "Return back" : "Вернуться назад";

    /**
     * Title-case label. The quoted 'move record' inside the move help texts is lowercase text
     * written separately from this field.
     */
    public static final String moveRecordLabel = !cyrillicLocale ? "Move record" : "Переместить запись";

    /**
     * Label for the group described by quickMoveHelp.
     */
    public static final String quickMoveLabel = !cyrillicLocale ? "Quick move" : "Быстрое перемещение";

    /**
     * The Russian move labels from here to moveToListBottomLabel use the verb "передвинуть", while
     * moveRecordLabel uses "переместить". These short labels pair with the help texts of the same
     * names above.
     */
    public static final String moveRecordUpLabel = !cyrillicLocale ? "Move record up" : "Передвинуть вверх";

    /**
     * Mirror of moveRecordUpLabel for the downward direction.
     */
    public static final String moveRecordDownLabel = !cyrillicLocale ? "Move record down" : "Передвинуть вниз";

    /**
     * Label for the action that moveToParentTopHelp explains, placing the record as the first
     * child.
     */
    public static final String moveToParentTopLabel = !cyrillicLocale ? "Move to parent top" : "Передвинуть в начало родителя";

    /**
     * Label for the last-child placement that moveToParentBottomHelp explains.
     */
    public static final String moveToParentBottomLabel = !cyrillicLocale ? "Move to parent bottom" : "Передвинуть в конец родителя";

    /**
     * Label for moving to the top of the whole list, as moveToListTopHelp explains.
     */
    public static final String moveToListTopLabel = !cyrillicLocale ? "Move to list top" : "Передвинуть в начало списка";

    /**
     * Bottom-of-list label. Among the help texts above, only a top-of-list help and its duplicate
     * exist, with no matching bottom-of-list help field.
     */
    public static final String moveToListBottomLabel = !cyrillicLocale ? "Move to list bottom" : "Передвинуть в конец списка";

    /**
     * Label for the long move described by moveAnywhereHelp and moveProcessHelp.
     */
    public static final String longMoveLabel = !cyrillicLocale ? "Long move" : "Длинное перемещение";

    /**
     * Plain form of the text. movingRecordFormat below adds the record text on its own line.
     */
    public static final String movingRecordLabel = !cyrillicLocale ? "moving record" : "перемещение записи";

    /**
     * A pattern for String.format with one %s argument. String.format(movingRecordFormat, "Buy
     * milk") gives "moving record" on one line and "Buy milk" in double quotes on the next. The
     * record text goes in as an argument, so a % inside it is not read as a pattern. Adding a
     * literal % to this pattern would have to be written as %%.
     */
    public static final String movingRecordFormat = !cyrillicLocale ? "moving record\n\"%s\"" : "перемещение записи\n\"%s\"";

    /**
     * A label without placeholders, for when the record text is not shown.
     */
    public static final String startMovingSelectedLabel = !cyrillicLocale ? "start moving selected record" : "начать перемещение выбранной записи";

    /**
     * A one-argument pattern in the same shape as movingRecordFormat: the first line is the
     * action, the second line is the quoted record text.
     */
    public static final String startMovingRecordFormat = !cyrillicLocale ? "start moving record\n\"%s\"" : "начать перемещение записи\n\"%s\"";

    /**
     * A one-argument pattern for confirming that the move started; format it with the moved
     * record's text.
     */
    public static final String movingRecordStartedFormat = !cyrillicLocale ? "moving record started\n\"%s\"" : "перемещение записи начато\n\"%s\"";

    /**
     * A two-argument pattern filled in order. The English wording puts the moving record first and
     * the destination second. String.format(moveRecordToRecordFormat, "A", "B") gives "move
     * record", then "A" in quotes, "to record", then "B" in quotes, on four lines. Passing only
     * one argument makes String.format throw MissingFormatArgumentException.
     */
    public static final String moveRecordToRecordFormat = !cyrillicLocale ? "move record\n\"%s\"\nto record\n\"%s\"" : "переместить запись\n\"%s\"\nсюда\n\"%s\"";

    /**
     * Lowercase label for inserting a reference, which insertReferenceHelp explains.
     */
    public static final String insertReferenceLabel = !cyrillicLocale ? "insert reference" : "вставить ссылку";

    /**
     * Title-case prompt. It matches the instruction given at length by the move help texts.
     */
    public static final String selectRecordToStartMoveLabel = !cyrillicLocale ? "Select record to start move" : "Выбери запись чтобы начать перемещение";

    /**
     * Title for the navigation actions listed under it.
     */
    public static final String navigationLabel = !cyrillicLocale ? "Navigation" : "Навигация";

    /**
     * Label for the action that goToTopHelp explains.
     */
    public static final String topLevelLabel = !cyrillicLocale ? "Top level" : "Верхний уровень";

    /**
     * Label for the action that goToParentHelp explains.
     */
    public static final String levelUpLabel = !cyrillicLocale ? "Level up" : "Уровень выше";

    /**
     * Label for entering a parent record, which enterRecordHelp explains.
     */
    public static final String enterFolderLabel = !cyrillicLocale ? "Enter folder" : "Войти внутрь";

    /**
     * Paired with expandAllLabel below and with the collapseAllHelp text.
     */
    public static final String collapseAllLabel = !cyrillicLocale ? "Collapse all" : "Свернуть все";

    /**
     * Counterpart of collapseAllLabel.
     */
    public static final String expandAllLabel = !cyrillicLocale ? "Expand all" : "Развернуть все";

    /**
     * Two paragraphs in one literal per language, split by a blank line.
     */
    public static final String currentScreenHelpText = !cyrillicLocale ? "Help about current screen.\n\nIf something is missing or not clear, email us please, we will add." : "Подсказки по текущему экрану.\n\nЕсли чего-то не хватает или непонятно, пишите нам, дополним.";

    /**
     * Title paired in wording with genericOperationDescription below.
     */
    public static final String genericOperationLabel = !cyrillicLocale ? "Generic operation" : "Общие операции";

    /**
     * Only the English branch ends with a period.
     */
    public static final String genericOperationDescription = !cyrillicLocale ? "Description of generic operation for the most of screens." : "Описание общих операций для большинства экранов";

    /**
     * Single-word title; gridHelpText below is its one-line description.
     */
    public static final String gridLabel = !cyrillicLocale ? "Grid" : "Таблица";

    /**
     * A single line in both languages with no period.
     */
    public static final String gridHelpText = !cyrillicLocale ? "Help about grid operations" : "Подсказки по операциям в таблице";

    /**
     * Title paired with addingRecordsHelpText below.
     */
    public static final String addingRecordsLabel = !cyrillicLocale ? "Adding records" : "Добавление записей";

    /**
     * Three paragraphs in one literal per language. addRecordHelp further down lists the exact
     * placement choices that this text leaves out.
     */
    public static final String addingRecordsHelpText = !cyrillicLocale ? "Most of grids have possibility to add records.\n\nThis is performed via plus icon in menu or bottom panel.\n\nThen it possible to edit or remove record." : "В большинстве таблиц можно добавлять записи.\n\nЭто делается иконкой с плюсиком в меню или нижней панели.\n\nДалее запись можно изменить или удалить.";

    /**
     * Title paired with deletingRecordsHelpText below.
     */
    public static final String deletingRecordsLabel = !cyrillicLocale ? "Deleting records" : "Удаление записей";

    /**
     * Four paragraphs. They describe two ways of deleting: directly in some grids, and through a
     * separate editing screen in others.
     */
    public static final String deletingRecordsHelpText = !cyrillicLocale ? "Most of grids have possibility to remove records.\n\nThis is performed via trash icon in menu or bottom panel.\n\nSome grids have possibility to remove records right in the grid after selecting it.\n\nIn other grids you have to enter record editing, this will be another screen, where delete icon will be available." : "В большинстве таблиц можно удалять записи.\n\nЭто делается иконкой с корзинкой в меню или нижней панели.\n\nВ некоторых таблицах запись можно удалить прямо на месте, просто выделив её.\n\nВ других таблицах надо войти в редактирование записи, это будет другой экран, в котором и будет иконка удаления.";

    /**
     * Title-case label. selectRecordHelp further down is the text that explains selecting a
     * record.
     */
    public static final String selectingRecordLabel = !cyrillicLocale ? "Selecting record" : "Выбор записи";


    /* Help strings */

    public static final String editingRecordTitle =
            cyrillicLocale ? "Редактирование записи" : "Editing record";

    /**
     * Uses the positive test, so the Russian text comes first here, unlike the negated fields
     * nearby. Seven paragraphs in each language describe the rule that frequently shown grids
     * select on the first tap and act on the second, while other grids select and edit on one tap.
     */
    public static final String editingRecordHelp = cyrillicLocale ?
            "Редактирование записей в таблицах действует по разному, в зависимости от конкретной таблицы.\n\n" +
            "В таблицах, которые часто видны на экране (например заметки), первое нажатие только выделяет запись, а вторым нажатием с записью что-то можно сделать.\n\n" +
            "Это сделано для того, чтобы уменьшить случайные изменения.\n\n" +
            "В таблицах, которые видны на экране реже (большинство остальных таблиц), первое нажатие сразу же и выделяет запись, и редактирует её (если редактирование возможно).\n\n" +
            "Чекбоксы и некоторые другие поля при нажатии переключаются.\n\n" +
            "Большинство остальных полей показывает диалог редактирования.\n\n" +
            "В некоторых таблицах запись редактируется не по полям/ячейкам, а в отдельном экране, вход в редактирование вторым нажатием после выделения записи."
            : "Records editing have some differences, depending on exact grid.\n\n" +
            "It grids which are appearing on screen most frequently (i.e. notes), first tap is only selecting record, you have to tap it second time to make something with record.\n\n" +
            "This is done in order to prevent occasional changes.\n\n" +
            "In grids, which are appearing less frequently (most of other grids), first tap performs both selection and some editing (if available).\n\n" +
            "Checkboxes and some other fields are switched by tap.\n\n" +
            "Most of other fields are showing editing dialog.\n\n" +
            "Some grids are editing whole record on the separate screen, tap record second time after selection.";

    /**
     * Title in the positive-test form, Russian first.
     */
    public static final String columnsTitle =
            cyrillicLocale ? "Колонки в таблицах" : "Columns in the grid";

    /**
     * Four paragraphs. Only the Russian branch ends with "\n\n", so its text ends with a blank
     * line while the English one does not.
     */
    public static final String columnsHelp = cyrillicLocale ?
            "Во всех таблицах есть колонки.\n\n" +
            "В некоторых таблицах заголовки колонок по умолчанию спрятаны, но их можно включить в настройках таблицы.\n\n" +
            "Когда заголовки видны, можно менять их размер, перетягивая границы между ними.\n\n" +
            "В таблице заметок, кроме этого, можно настроить порядок расположения и видимость колонок, можно сортировать по любым колонкам и добавлять свои колонки (поля).\n\n" :
            "All grids have columns.\n\n" +
            "In some grids column headers are hidden by default, you can show them again in grid settings.\n\n" +
            "When column headers are visible, you can change their size by dragging their borders.\n\n" +
            "In the notes grid it is possible to set up column layout and visibility, sort by any columns and add own columns." ;

    /**
     * Title in the positive-test form for the tree navigation text below.
     */
    public static final String treeNavigationTitle =
            cyrillicLocale ? "Навигация по древовидному списку" : "Navigating the tree list";

    /**
     * Six paragraphs in each language. The fourth places the long tap for entering a record to the
     * right of the plus sign, and the last lists three ways back: the history panel, the
     * navigation menu and the device return button.
     */
    public static final String treeNavigationHelp = cyrillicLocale ?
            "Многие таблицы представляют собой древовидные списки, в которых дочерние записи вложены в родительские.\n\n" +
            "Родительские записи можно раскрывать и закрывать, нажимая на значок плюсика.\n\n" +
            "Так же можно войти внутрь родительской записи, тогда дочерние записи будут показаны на первом уровне.\n\n" +
            "Войти в запись можно длинным нажатием на ячейку с плюсиком, нажать надо правее плюсика. Или через меню навигации после выделения записи.\n\n" +
            "Будет показана панель истории вхождения в родительские записи.\n\n" +
            "Выйти обратно на верхние уровни можно или через панель истории, или через меню навигации или кнопкой возврата на самом устройстве." :
            "Many grids appearing as tree lists, where child records are nested inside parent records.\n\n" +
            "Parent records are possible to expand and collapse by taping plus symbol.\n\n" +
            "Also it is possible to enter inside parent record, so children records will become at the top level.\n\n" +
            "You can enter record by long taping cell with plus sign, at the right of the plus sign. Or via navigation menu after selecting the record.\n\n" +
            "Folder history panel for parents records will be shown.\n\n" +
            "To return back to the upper levels you may use via folder history, navigation menu or by taping return button on the device.";


    /**
     * Title in the positive-test form. The body it heads is menuHelp at the top of the class,
     * which uses the negated form.
     */
    public static final String menuTitle =
            cyrillicLocale ? "Использование меню" : "Using menu";

    /**
     * Five paragraphs in the positive-test form. The last one points to the editing help,
     * editingRecordHelp above, for how short and long taps differ.
     */
    public static final String selectRecordHelp = cyrillicLocale ?
            "Для того, чтобы с записью что-то сделать, её сначала надо выделить.\n\n" +
            "Для этого нажмите на неё, и она станет подсвечена.\n\n" +
            "Достаточно короткого нажатия.\n\n" +
            "Короткие и длинные нажатия в таблицах действуют по разному.\n\n" +
            "Как именно - смотрите помощь по редактированию или экспериментируйте."
            :
            "In order to make something with the record, you have to select it first.\n\n" +
            "Tap the record and it will become highlighted.\n\n" +
            "Short tap is enough.\n\n" +
            "Short and long tap have different actions in the grid.\n\n" +
            "See details in editing help or experiment to figure it out.";


  /**
   * The three counts are listed as single-newline items: visible records, records visible with
   * every parent expanded, and all records in the grid. A later paragraph notes that these counts
   * can differ between expanding parents one by one and using expand all when orphaned records are
   * found.
   */
  public static final String titleCountsHelp = !cyrillicLocale
    ? "There are three numbers soncequently in the title of the program:\n- the number of visible records in the grid\n- the numbers of records will be visible when all parent records are expanded (i.e. number of records in search result)\n- total number of records in the grid.\n\nNotice, when search result includes orphaned records, the number of found records (and totals) will differ, depending you are manually expanding parend records one by one, or by expand all command.\n\nBe careful with parent search setting, there is quite complex logic.\n\nIn the column headers there are possible other numbers, quantity and amount of records in total, see total fields help."
    : "В заголовке программы последовательно видны три числа:\n- сколько записей видно сейчас в таблице\n- сколько записей будет видно если развернуть все родительские записи (т.е. сколько записей в результатах поиска)\n- сколько записей всего в таблице.\n\nПримечание: если в результатах поиска есть висячие записи, то количество найденных записей (и итоги) будет не совпадать, если разворачивать родительские записи по одной или командой развернуть все.\n\nБудьте внимательны с настройками поиска внутри родителей, здесь сложная логика.\n\nВ заголовке колонок могут быть другие числа, количество и сумма по записям, входящим в итог. Это описано в помощи по итоговым полям.";

  /**
   * Title in the negated form, English first, for the column list below.
   */
  public static final String defaultColumnsTitle = !cyrillicLocale ? "Default columns" : "Первоначальные колонки";

  /**
   * The Russian list has one more item than the English one, six against five, adding a lock
   * column between the done flag and the creation date. The rest of the paragraphs match in order.
   */
  public static final String defaultColumnsHelp = !cyrillicLocale
      ? "Default columns in the program is following:\n- notes (text column)\n- mark/checkbox that task is done, however you may use it anyway\n- creation date, it is possible to figure when records were created\n- modification date, now it is depending only on notes column modification, you may figure out when records were modified\n- plan date, you may change this column, for example setting to future dates planned tasks.\n\nDate columns also have time part.\n\nYou may hide unused columns in program settings, also you may change layout and size of columns.\n\nDefault column set intended for simple notes/tasks, but you may extend program functionality by adding own fields, including number fields with total calculation.\n\nSo the program will be able to make simple calculations and accounting.\n\nIn next versions it will be full support of financial and accounting operations."
      : "Первоначальный набор колонок в программе такой:\n- заметки (текстовое поле)\n- флажок/чекбокс завершено, признак того, что дело выполнено, хотя вы можете использовать эту колонку как угодно\n- колонка, закрывающая запись от изменений. Закрытую запись нельзя изменить, хотя её можно открыть вновь.\n- дата создания записи, можно отследить что и когда было создано\n- дата модификации записи, сейчас она зависит только от поля заметок, можно проследить когда заметка изменялась\n- дата планирования, эту дату можно изменять, например устанавливать на будущее запланированные дела.\n\nДля дат есть и поле времени.\n\nНенужные вам колонки можно скрыть в настройках программы, также можно изменить их порядок и размер.\n\nИзначальный набор колонок предназначен для простеньких заметок/дел, но вы можете расширить функционал программы, добавив свои поля, в т.ч. числовые, по которым есть рассчёт итогов.\n\nТогда программа позволяет производить некоторые учёт и рассчёты.\n\nВ следующих версиях этот функционал будет расширен до полноценной поддержки финансовых и учётных операций.";

  /**
   * Title in the negated form, English first.
   */
  public static final String dataLocationTitle = !cyrillicLocale ? "Where the data is stored" : "Где хранятся данные";

  /**
   * Five paragraphs in each language. The fourth says data is saved on each screen change and when
   * the device turns off.
   */
  public static final String dataStorageHelp = !cyrillicLocale
      ? "Program data is stored on the first sd-card (it may be built in), folder is /sdcard/alrevia.\n\nYou may copy the data or restore back by yourself.\n\nThe program can't work on devices with no sd-card.\n\nThe data is saved each time you are changing program screens or turning off the device.\n\nAlso you may save your data to google drive."
      : "Данные программы хранятся на первой sd-карте (она может быть встроенная), в каталоге /sdcard/alrevia.\n\nИх можно вручную оттуда скопировать или восстановить обратно.\n\nЕсли в устройстве нет sd-карты, программа не сможет работать.\n\nДанные сохраняются каждый раз, когда вы переходите между экранами программы или выключаете устройство.\n\nТак же можно сохранить данные в гуглдрайв.";

  /**
   * Title-case label. The Russian text reads "filtering and search".
   */
  public static final String filterAndSearchTitle = !cyrillicLocale ? "Filter and search" : "Фильтрация и поиск";


    // help titles and texts
	public static final String fieldEditingTitle = !cyrillicLocale ? 
			"Custom field editing" 
                : "Редактирование поля";
    /**
     * A single sentence in each language. The continuation lines are indented with spaces while
     * the first line uses a tab; layout has no effect on the string.
     */
    public static final String fieldEditingHelp = !cyrillicLocale ? 
			"Here you can set up additional field properties or delete it." 
                : "Здесь вы можете настроить свойства дополнительного поля или удалить его.";
	/**
	 * Title for the custom tables text that follows.
	 */
	public static final String customTablesTitle = !cyrillicLocale ? 
			"Custom tables" 
                : "Дополнительные таблицы";
    /**
     * Five paragraphs in each language. The English branch keeps "\n\n" at the end of each
     * literal, while the Russian branch moves one break to the start of a continuation literal.
     * Both give the same paragraph count.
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
     * Title for the single-table editing text below.
     */
    public static final String customTableEditingTitle = !cyrillicLocale ? 
    			"Custom table editing" 
                : "Редактирование дополнительной таблицы";
    /**
     * Four paragraphs. The Russian branch puts its last paragraph break inside a literal in the
     * middle of a line.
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
     * Title for the file dialog, whose individual buttons are described by the file hints above.
     */
    public static final String fileDialogTitle = !cyrillicLocale ? 
			"File and folder selection dialog" 
                : "Диалог выбора файлов и каталогов";
    /**
     * Two paragraphs. Only the Russian branch ends with "\n\n", so it closes with a blank line
     * that the English text lacks.
     */
    public static final String fileDialogHelp = !cyrillicLocale ? 
			"Here you can select existing file or folder, or enter a new file name for the desired operation.\n\n"
            + "Also it is possible to rename or delete file from the file system." 
                : "Здесь можно выбрать как существующий файл или каталог, так и задать имя нового файла для нужной"
                + " вам операции.\n\nТакже можно переименовать или удалить файл на файловой системе.\n\n";
    /**
     * Describes the panel shrinking in steps on repeated taps: help buttons go first, then titled
     * buttons, and a further tap restores everything. The Russian first paragraph has no period
     * before its break.
     */
    public static final String panelMinimizeHelp = !cyrillicLocale ? 
			"Minimize panel to free screen place.\n\n"
            + "Consequently you can hide help icons, title buttons, so only panel with icons will remain.\n\n" 
            + "Tap again to restore all buttons." 
                : "Свернуть панель, чтобы она занимала меньше места на экране\n\nПоследовательно убираются "
                + "кнопки помощи, потом кнопки с надписями, оставляя только панель с иконками.\n\n"
                + "После этого нажатие восстанавливает все кнопки опять.";
    /**
     * Title for the menu back button. The English and Russian texts both say "previous level".
     */
    public static final String backToMenuTitle = !cyrillicLocale ? 
			"Return back to previous menu level" 
                : "Перейти на предыдущий уровень меню";
    /**
     * The title above speaks of the previous menu level, while this text says previous screen, in
     * both languages.
     */
    public static final String backToMenuHelp = !cyrillicLocale ? 
			"Return back to previous screen." 
                : "Вернуться на предыдущий экран.";
    /**
     * A single sentence in each language.
     */
    public static final String editRecordHelp = !cyrillicLocale ? 
			"Edit record/cell content." 
                : "Изменить содержимое записи/ячейки.";
    /**
     * A colon line followed by three single-newline items and no trailing break.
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
     * Lists six placement choices as single-newline items, then explains that without a selected
     * record only the list top and bottom choices are offered. destinationChoiceHelp describes a
     * similar set of choices for moves.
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
     * Two paragraphs. The second states that children and references are deleted along with the
     * record after confirmation, which matches insertReferenceHelp.
     */
    public static final String deleteRecordHelp = !cyrillicLocale ? 
			"Delete selected record.\n\n"
                + "Selected record with all its child record and copise (references) will be deleted after confirmation." 
                : "Удалить выбранную запись.\n\n"
                + "Выбранная запись, вместе со всеми дочерними записями и копиями (ссылками) будет удалена"
					+ " после подтверждения.";

}
