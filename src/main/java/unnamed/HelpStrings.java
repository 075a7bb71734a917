package unnamed;

import java.util.Locale;

/**
 * Static holder of user-facing help text; each string has an English and a Russian form, picked
 * once when the class is initialised.
 */
public final class HelpStrings {
	
	/**
	 * Read only once, at class load, so a later change of the default locale does not switch any
	 * of the strings below. "ua" and "by" are compared as language codes exactly as written; any
	 * language not in the list gets English.
	 */
	private static boolean cyrillicLocale = "ru".equals(Locale.getDefault().getLanguage()) ||
			"ua".equals(Locale.getDefault().getLanguage()) ||
			"by".equals(Locale.getDefault().getLanguage());

	/**
	 * Every field uses the same pattern: the English text when cyrillicLocale is false, otherwise
	 * the Russian text. Adding a string means giving both branches, or one locale sees a gap.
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
	
	public static final String bottomPanelTitle = !cyrillicLocale ? "Bottom panel" : "Нижняя панель";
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

	public static final String appHelpTitle = !cyrillicLocale ? "What this application is" : "Что это за программа";
	/**
	 * The Russian branch has an extra subtitle line and splits tree features over two items, so
	 * the two lists are not line-for-line matches.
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
	public static final String mainScreenTitle = !cyrillicLocale ? "Main screen" : "Главный экран";
	public static final String mainScreenHelpTitle = !cyrillicLocale ?
			"Help about notes main screen" : "Помощь по главному экрану заметок";
	public static final String mainScreenHelpPrompt = !cyrillicLocale ?
			"What is this" : "Что это такое";
	public static final String mainScreenHelpText = !cyrillicLocale ?
			"This is the main screen of the application where your primary data is placed as a tree list of notes.\n\n" +
			"Most of the operations are described in different help sections, if we have missed something " +
			"or something is not clear, please email us and we will add missing."
			:
			"Это главный экран приложения, в котором ваши основные данные - древовидный список заметок.\n\n" +
			"Большинство операций расписано в остальных разделах помощи, если мы что то упустили или " +
			"непонятно - пишите нам, дополним.";

	/**
	 * Title only; no matching help text field sits beside it in this class.
	 */
	public static final String numbersInTitle = !cyrillicLocale ? "Numbers in title" : "Числа в заголовке";


}
