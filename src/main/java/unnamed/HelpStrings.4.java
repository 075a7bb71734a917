package unnamed;

import java.util.Locale;

// Static help texts for grid features such as references, data view, search, sorting, calendar and
// tree navigation. A locale flag picks between the English and the Russian text.
public final class HelpStrings {

	/**
	 * Read once when the class is initialised, so changing the default locale afterwards does not
	 * switch the texts already chosen below. The comparison is with the language code only; the
	 * country part is ignored.
	 */
	private static boolean cyrillicLocale = "ru".equals(Locale.getDefault().getLanguage())
			|| 
			"ua".equals(Locale.getDefault().getLanguage())
			||
			"by".equals(Locale.getDefault().getLanguage());
	
	
	/**
	 * Every text below is a compile-time choice on cyrillicLocale: the Russian text when the flag
	 * is true, the English text otherwise. A new locale needs both variants added here, as there
	 * is no fallback lookup.
	 */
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
	 * Both variants name the 'Refresh' control by its visible label, so they must stay in step
	 * with the label shown in each language.
	 */
	public static final String recalculateTotalsHelp = 
			!cyrillicLocale ? "Recalculate totals and update filter/search results.\n\nAfter editing cells, in order to apply search for the updated data and recalcuate totals for changed numbers, tap 'Refresh'."
					:
					"Пересчитать итоги и обновить результаты поиска/фильтрации.\n\nПосле редактирования полей, для того чтобы применить поиск к обновлённым данным и пересчитать итоги изменённых числовых полей, нажмите 'Обновить'."
					  ; 
	
	public static final String quickSearchHelp = 
			!cyrillicLocale ? "Quick search for first symbols in notes or search for sequnce of symbols.\n\nSearch is operated right at the grid and results are updated as you enter characters.\n\nIt is possible to switch between first symbols and occurence of symbol sequence."
					:
					"Быстрый поиск по первым символам заметки или по вхождению группы символов.\n\nПоиск происходит прямо в таблице, и результаты обновляются по мере ввода символов.\n\nМожно переключить поиск между первыми символами и вхождением группы символов."
					  ; 
	
	/**
	 * Both texts state that totals cover only found records, collapsed ones included, and that
	 * results refresh only on 'Refresh'. Keep them in line with the search and totals behaviour
	 * they describe.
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
	 * Both texts state that the command is also available in the folder history panel, which
	 * appears when entering a record. Keep that panel offering it, or change this text.
	 */
	public static final String goToTopHelp = 
			!cyrillicLocale ? "Go to the top of tree list (similar to root folder).\n\nThis command is also available in fodler history, which will appear when entering record." 
					:
					"Перейти на самый верхний уровень древовидного списка (как корневой каталог).\n\nЭта команда так же доступна в панели истории папок, которая появляется при вхождении в запись."
					; 	
}
