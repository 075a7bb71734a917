package unnamed;

import java.util.Locale;

/**
 * Holds every help text and label as a constant picked once, at class load, between a Russian and
 * an English version. Each field is chosen when the class is initialised. A later change of the
 * default locale does not change any text until the process restarts.
 */
public final class HelpStrings {
    // Russian texts are shown for these locale languages, English otherwise
    private static boolean cyrillicLocale = "ru".equals(Locale.getDefault().getLanguage()) || "ua".equals(Locale.getDefault().getLanguage()) || "by".equals(Locale.getDefault().getLanguage());
    /**
     * Static fields initialise in the order they are written. cyrillicLocale sits above this line
     * so it is already set when pickByLocale runs here. If a text field moved above it, that field
     * would read the default false and always come out in English.
     */
    public static final String menuLabel = pickByLocale("Меню", "Menu");

    /**
     * The blank line between the two paragraphs comes from the "\n\n" pair. The same pair
     * separates paragraphs in every multi-part text below, so a dialog showing these should keep
     * newlines.
     */
    public static final String rateUsHint =
            pickByLocale(
                    "Проголосуйте за нас на маркете, оставьте отзыв о программе.\n\n" +
                            "Ваши голоса помогают сделать программу популярнее, а ваши отзывы помогают нам сделать её лучше!",
                    "Rate us on market, write comment about the program.\n\n" +
                            "Your votes helping making the program popular, your comments helping us make the program better!"
            );

    /**
     * A single sentence without line breaks, unlike the longer hints around it.
     */
    public static final String emailHint =
            pickByLocale("Напишите нам по почте, если вы хотите развёрнуто изложить свои мысли или задать вопрос.",
                    "Write us email if you want extensively share your thoughts or want to ask a question.");

    /**
     * Built from one string literal per list item joined with "+", each ending in "\n\n". Adding
     * or removing an item means keeping that separator so the items stay apart when shown.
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
     * Short one-line hints like this one and the file hints below take no paragraph breaks.
     */
    public static final String returnToOriginalFolderHint =
            pickByLocale("Вернуться в исходный каталог программы.",
                    "Return to the program original folder.");

    /**
     * The two paragraphs are joined inside one literal here rather than by "+". The "\n\n" in the
     * middle still splits them.
     */
    public static final String selectFileHint =
            pickByLocale(
                    "Выберите файл и нажмите эту кнопку, этот файл будет использован в нужной вам операции.\n\nЕсли вам нужен новый файл, используйте кнопку добавить.",
                    "Select file and tap this button, selected file will be used in desired operation.\n\nIf you want a new file, use add button.");

    public static final String writeNewFileHint =
            pickByLocale("Записать результаты операции в новый файл.\n\nВам будет предложено ввести имя файла.",
                    "Write operation results into a new file.\n\nYou will be suggested to enter file name.");

    public static final String renameFileHint =
            pickByLocale("Переименовать файл на носителе.",
                    "Rename file on the media.");

    public static final String removeFileHint =
            pickByLocale("Удалить файл с носителя.",
                    "Remove file from the media.");


    /**
     * The Russian and English versions are passed in that order. Swapping the arguments would show
     * each text under the other locale.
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
     * Together with endDateHelp, this describes one end of the range set up under dateRangeHelp.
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
     * This and substringSearchHelp share their last four paragraphs word for word. A change to the
     * shared wording has to be made in both, in both languages.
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
     * The English version has no final full stop, while the Russian one ends its sentences
     * normally. This is carried as the literal stands.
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
     * The multiple-category paragraph names two filter options by their quoted labels. Those
     * labels should stay in step with the texts of collapsedSearchHelp and attachParentsHelp,
     * which describe the same options.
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

    public static final String parentSearchHelp =
            pickByLocale(
                    "Настройка поиска внутри родительских записей.\n\n"
                    +"Будьте внимательны с этими настройками, иначе результаты поиска окажутся непонятными для вас!",
                    "Set up search in parent records.\n\n"
                    +"Be careful with these settings, otherwise search results will be misleading for you!"
                    );

    /**
     * Describes the "yes" and "no" states of a single option, followed by a note on how it
     * interacts with attachParentsHelp.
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
     * Reads AppState.fieldTypeNames[0] to [5] while this class initialises. That array must
     * already hold at least six entries by then. A shorter array throws
     * ArrayIndexOutOfBoundsException, which surfaces as ExceptionInInitializerError and makes the
     * whole class unusable. Each description is tied to its index, so reordering the names there
     * without reordering the text here would attach the wrong description to a type.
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
     * The Russian text ends without a full stop, and so does the English one.
     */
    public static final String popupTableHelp =
            pickByLocale(
                    "Таблица, из которой будут выбираться значения для всплывающего списка.\n\n"
                    +"Разные поля могут ссылаться на одинаковые таблицы",
                    "The table, which values will be used in popup list.\n\n"
                    +"Different fields can refer to the same table"
                    );

    public static final String checkboxDrawHelp =
            pickByLocale(
                    "Как рисовать чекбокс - птичкой или квадратиком",
                    "How to draw a checkbox - as a checkbox or as a rectangle"
                    );

    public static final String highlightRowHelp =
            pickByLocale(
                    "Подсвечивать ли строку когда значение поля-флажка 'да' (чекбокс отмечен).\n\n"
                    +"Если включено, то когда чекбокс отмечен, будет подсвечена вся строка в таблице.",
                    "Enable highlight of row when field value is 'yes' (checkbox is checked).\n\n"
                    +"When turned on, whole row in grid will be highlighted when field/column value is 'yes' (checked)"
                    );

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
     * Refers to the 'Refresh' icon by name. The same name appears in totalFieldCheckboxHelp.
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
     * Eight paragraphs per language, kept in the same order in both versions so they can be
     * compared line by line.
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
     * Describes the parent-total option alongside verticalTotalHelp. The claim that parents are
     * excluded from sum and count matches the quantity note in totalFieldCheckboxHelp.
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
     * The reference to "the row below" points at the text in horizontalTotalModeHelp, which
     * follows this one in the settings.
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
     * Reads AppState.totalModeNames[0] to [2] during class initialisation, so that array needs at
     * least three entries by then. Each line describes the mode at its index. Index 2 is the
     * selected-fields mode that horizontalTotalFieldsHelp refers to.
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
     * Applies only to the selected-fields mode named in horizontalTotalModeHelp.
     */
    public static final String horizontalTotalFieldsHelp =
            pickByLocale(
                    "Выбрать поля, которые попадут в горизонтальный итог этого поля.",
                    "Select fields which will be added to horizontal total for this field."
                    );

    /**
     * Returns the first argument when the locale check matched, otherwise the second. The argument
     * order is Russian then English at every call. Neither argument is checked, so a null passed
     * for the chosen language is returned as null.
     */
    public static final String pickByLocale(String russian, String english) {
        return cyrillicLocale ? russian : english;
    }

}
