package unnamed;

import java.util.Locale;

// Static help texts for record selection and moving, in English and, for Russian-speaking locales, in Russian.
public final class HelpStrings {

	/**
	 * Evaluated once, when the class is initialised, so a default-locale change made after that
	 * does not switch the language of these texts. The check compares only the language part of
	 * the default locale, and the comparison is exact and case-sensitive, so any other value,
	 * including an empty language, falls back to English.
	 */
	private static boolean cyrillicLocale = "ru".equals(Locale.getDefault().getLanguage())
			|| "ua".equals(Locale.getDefault().getLanguage()) || "by".equals(Locale.getDefault().getLanguage());

	/**
	 * Every constant chooses between its Russian and English text through the same flag, so each
	 * one has to keep both branches. Otherwise users in the other language would get a text that
	 * does not match.
	 */
	public static final String startMoveHelp = cyrillicLocale ? "Для того чтобы начать перемещение записи, её сначала надо выбрать.\n\nНажмите в таблице на нужную запись для её выбора.\nОна тогда станет подсвеченной."
			: "In order to start move the record, you have to select it first\n\nTap the desired record in grid to select it.\nIt will become highlighted.";

	/**
	 * Describes the one-step and top/bottom moves. Its closing sentence sends users to the long
	 * move for moves between parents or over long distances, which matches the limit stated in
	 * moveUpHelp and moveDownHelp.
	 */
	public static final String quickMoveHelp = cyrillicLocale ? "Быстрое перемещение выбранной записи по списку:\n- вверх/вниз на одну запись (только внутри родительской записи для дочерних записей)\n- в начало/конец списка\n- в начало/конец родительской записи.\n\nЧтобы переместить запись между родителями или на большие расстояния, воспользуйтесь длинным перемещением."
			: "Quick move of selected record across the list:\n- up/down by one record (only inside parent record for the child record)\n- top/bottom of the list\n- top/bottom of the parent record.\n\nTo move record across parents or on the long distances, use long move menu.";

	public static final String moveUpHelp = cyrillicLocale ? "Передвинуть запись вверх на одну запись.\n\nДочерние записи перемещаются только внутри родительских записей.\n\nЧтобы переместить запись между родителями воспользуйтесь длинным перемещением."
			: "Move the record up by one record.\n\nChild records are moved only inside parent records.\n\nTo move record across parents use long move menu.";

	public static final String moveDownHelp = cyrillicLocale ? "Передвинуть запись вниз на одну запись.\n\nДочерние записи перемещаются только внутри родительских записей.\n\nЧтобы переместить запись между родителями воспользуйтесь длинным перемещением."
			: "Move the record down by one record.\n\nChild records are moved only inside parent records.\n\nTo move record across parents use long move menu.";

	public static final String moveToParentTopHelp = cyrillicLocale ? "Передвинуть запись в начало родительской записи.\n\nОна станет первой дочерней записью."
			: "Move the record to the top inside parent record.\n\nIt will become first child record.";

	public static final String moveToParentBottomHelp = cyrillicLocale ? "Передвинуть запись в конец родительской записи.\n\nОна станет последней дочерней записью."
			: "Move the record to the bottom inside parent record.\n\nIt will become last child record.";

	public static final String moveToListTopHelp = cyrillicLocale ? "Передвинуть запись в начало списка.\n\nОна станет первой записью в списке."
			: "Move the record to the top of the list.\n\nIt will become first record in the list.";

	/**
	 * Holds the same text as moveToListTopHelp in both languages, so editing one of them without
	 * the other makes the two diverge.
	 */
	public static final String moveToListTopAltHelp = cyrillicLocale ? "Передвинуть запись в начало списка.\n\nОна станет первой записью в списке."
			: "Move the record to the top of the list.\n\nIt will become first record in the list.";

	public static final String moveAnywhereHelp = cyrillicLocale ? "Перемещение выбранной записи в любое место списка и между родителями."
			: "Moving selected record into any place across the list and between parents.";

	public static final String movingInProgressHelp = cyrillicLocale ? "Выбранная запись в процессе перемещения.\n\nВыберите запись, около которой её переместить и нажмите 'переместить запись'."
			: "Selected record is being moved.\n\nSelect destination record and tap 'move record' to finish movement.";

	/**
	 * Button names quoted inside the texts, such as 'start moving' and 'move record', must stay in
	 * step with the labels users actually see, or the instructions stop matching the screen.
	 */
	public static final String moveProcessHelp = cyrillicLocale ? "Для того чтобы начать перемещение записи, выберите её в таблице и нажмите 'начать перемещение'.\n\nВ любой момент вы можете выбрать другую запись для перемещения.\n\nЗатем выберите запись, около которой её переместить и нажмите 'переместить запись' чтобы завершить перемещение.\n\nВам будет предложено несколько вариантов, как именно вставить перемещаемую запись около выбранной."
			: "In order to start record moving, select it in the grid and tap 'start moving'.\n\nAnytime you can select another record for moving.\n\nThen select destination record and tap 'move record' to finish movement.\n\nYou will be offered several choices how to exactly insert moving record near desired record.";

	/**
	 * Unlike the English branch, the Russian branch ends with two newline characters, so the two
	 * versions leave different trailing space when shown.
	 */
	public static final String destinationChoiceHelp = cyrillicLocale ? "Выберите запись, около которой поместить перемещаемую запись и нажмите 'переместить запись' чтобы завершить перемещение.\n\nВам будет предложено несколько вариантов, как именно вставить перемещаемую запись около выбранной:\n- до или после выбранной записи\n- внутрь (дочерняя) в начало или в конец выбранной записи\n- в начало или конец списка безотносительно выбранной записи.\n\nТакже можно вставить ссылку на запись.\n\nСсылка всегда будет точной копией записи, за исключением дочерних записей.\n\n"
			: "Select destination record where to place moving record and tap 'move record' to finish movement.\n\nYou will be offered several choices how to exactly insert moving record near desired record:\n- before or after selected record\n- inside (child) of selected record as first or last child\n- list top or bottom regardless selected record.\n\nAlso you can insert reference for the record.\n\nIt will be always copy of original record, except its children.";

}
