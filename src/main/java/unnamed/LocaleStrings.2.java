package unnamed;

import java.util.Locale;

/**
 * Strings, separated by languages.
 * Currently only Russian and English.
 */
public final class LocaleStrings {

    /**
     * The flag is computed once, when the class is initialized, from the default locale at that
     * moment; a later Locale.setDefault does not change any string below, since all are static
     * finals built from it. The match is exact and case-sensitive against the language code
     * returned by Locale, so any language other than these three codes gets English.
     */
    private static boolean cyrillicLocale =
        "ru".equals(Locale.getDefault().getLanguage()) ||
        "ua".equals(Locale.getDefault().getLanguage()) ||
        "by".equals(Locale.getDefault().getLanguage()) ;

    /* Help strings */

    public static final String editingRecordTitle =
            cyrillicLocale ? "Редактирование записи" : "Editing record";

    /**
     * Paragraphs are separated by a blank line ("\n\n"), so the text is meant for a plain
     * multi-line view. Both branches hold the same paragraphs in the same order; keep them paired
     * when editing either language.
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
     * Title and help strings come in pairs of the form xxxTitle and xxxHelp; each pair should
     * switch on the same flag so a dialog never mixes languages.
     */
    public static final String columnsTitle =
            cyrillicLocale ? "Колонки в таблицах" : "Columns in the grid";

    /**
     * The Russian text ends with a trailing "\n\n" while the English one does not, so the two
     * versions differ in length at the end.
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

    public static final String treeNavigationTitle =
            cyrillicLocale ? "Навигация по древовидному списку" : "Navigating the tree list";

    /**
     * The texts refer to the plus sign, long tap to enter a record, and the history panel; if
     * those controls change, both language versions need the same update.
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
     * This title has no help string of the same name; it sits next to selectRecordHelp, the text
     * that follows it.
     */
    public static final String menuTitle =
            cyrillicLocale ? "Использование меню" : "Using menu";

    /**
     * Short versus long taps are only named here; the editing help (editingRecordHelp) holds the
     * details this text points the reader to.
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

}
