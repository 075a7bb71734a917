/*
 * Builds and persists the notes data set and its filter and export settings. init creates a
 * FileStore holding the notes table and one folder table per qualifying row of
 * AppState.TableStore.table. It then lets NotesTable.rebuildKeyIndex build the notes schema and
 * filter panel, and wires two filter stores to that panel's tables. loadNotes/saveNotes and
 * loadFilters/saveFilters read and write these stores in ClientSettings.instance.databaseFolder
 * with the configured password, so init must run before any of them. The loadFailed flag, set
 * while loading notes, later stops saveNotes from writing. The nested ExportOptions and
 * ExportColumnTable describe the export dialog form and its column choices.
 */
package unnamed;

import afzkl.AppHelpers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.velsaren.ClientSettings;

import java.io.File;

public final class NoteManager
{
    /**
     * Shared static handle; no code in this class assigns it.
     */
    public static NoteManager instance;

    /**
     * Four localized folder-mode labels; each is built by passing a two-language pair to
     * HelpStrings.pickByLocale.
     */
    public static final class FolderModes
    {
        public static final String attachAll = HelpStrings.pickByLocale("во всех", "all (attach folders)");
        public static final String attachOpen = HelpStrings.pickByLocale("только в открытых (+)", "open (attach folders)");
        public static final String ignoreAll = HelpStrings.pickByLocale("без групп", "all (ignore folders)");
        public static final String ignoreOpen = HelpStrings.pickByLocale("только в открытых (-)", "open (ignore folders)");
    }

    /**
     * Created by init and registered first in notesStore, so it is saved and loaded together with
     * the folder tables.
     */
    public NotesTable notes;
    /**
     * Holds the notes table plus every FolderTable made by init; NotesTable.rebuildKeyIndex
     * resolves lookup fields by finding tables in it by name, so those tables must be added before
     * that call.
     */
    public FileStore notesStore;
    /**
     * Writes the live filter table (filterPanel.table) to filters.data.
     */
    public FileStore filtersFile;
    /**
     * Reads filters.data into filterPanel.previousTable rather than the live table; set up by init
     * alongside filtersFile.
     */
    private FileStore loadedFiltersFile;
    public ExportOptions exportOptions = new ExportOptions();
    public ExportColumnTable exportColumns = new ExportColumnTable();
    /**
     * Set by loadNotes when the probe file cannot be created; once true, saveNotes skips writing,
     * and nothing here sets it back to false.
     */
    public boolean loadFailed = false;

    static
    {
        String[] folderModes = {FolderModes.attachAll, FolderModes.attachOpen, FolderModes.ignoreAll, FolderModes.ignoreOpen};
        HelpStrings.pickByLocale("начинается:", "starts:");
        HelpStrings.pickByLocale("содержит:", "contains:");
    }

    /**
     * Needs init first, since loadedFiltersFile is created there; returns the store's load result
     * unchanged.
     */
    public final boolean loadFilters()
    {
        // Filters load into a separate store backed by filterPanel.previousTable, so a failed or
        // partial load leaves the live filter table untouched; only on success are the loaded
        // values copied over and the panel refreshed.
        boolean loaded = loadedFiltersFile.load(ClientSettings.instance.databaseFolder, "filters.data", ClientSettings.instance.filePassword);
        if (loaded)
        {
            // The previous values are restored into the live table before readFieldValues, so the
            // fields are read from the restored values.
            notes.filterPanel.restoreFromPrevious();
            notes.filterPanel.readFieldValues();
        }
        return loaded;
    }

    /**
     * Writes the live filter table to the same filters.data name that loadFilters reads; a failure
     * is only reported as a long toast carrying the store's lastError, and the caller gets no
     * result.
     */
    public final void saveFilters()
    {
        if (!filtersFile.save(ClientSettings.instance.databaseFolder, "filters.data", ClientSettings.instance.filePassword))
        {
            HelpDisplay.showLongToast(String.format("Сохранение фильтров: %s", filtersFile.lastError));
        }
    }

    /**
     * Must run before any load or save, because every store used by them is created here; the
     * order of steps inside also matters, as noted below.
     */
    public final void init()
    {
        // The notes table is added to notesStore before the folder tables, so it is the first
        // table of the store.
        notes = new NotesTable();
        notesStore = new FileStore();
        notesStore.name = "alrevia";
        notesStore.version = "v1.0.0.0";
        notesStore.addTable(notes);
        // One table per folder definition, names are limited to 128 chars
        for (int row = 0; row < AppState.TableStore.table.size(); row++)
        {
            if (AppState.TableStore.table.getBool(row, 3))
            {
                AppState.TableStore.table.setBool(row, 3, false);
            }
            if (AppState.TableStore.table.getInt(row, 1) != 0)
            {
                String folderName = AppState.TableStore.table.getString(row, 0);
                // For example a 200-character name is cut to its first 128 characters and becomes
                // the table name.
                if (folderName.length() > 128)
                {
                    folderName = folderName.substring(0, 128);
                }
                // Two rows with the same name, or two long names that share their first 128
                // characters, yield one table, because the second finds the first already in the
                // store.
                if (notesStore.findTable(folderName) == null)
                {
                    FolderTable folder = new FolderTable();
                    folder.createField(folderName);
                    notesStore.addTable(folder);
                }
            }
        }
        // Runs after all folder tables are added, so lookup fields in the notes schema can find
        // their target tables through owner.notesStore; it also creates the filterPanel used by
        // the two filter stores below.
        notes.rebuildKeyIndex();
        filtersFile = new FileStore();
        filtersFile.name = "filters";
        filtersFile.version = "v1.0.0.2";
        // Saving uses the live table of the panel just created by rebuildKeyIndex.
        filtersFile.addTable(notes.filterPanel.table);
        loadedFiltersFile = new FileStore();
        loadedFiltersFile.name = "filters";
        // Copied from filtersFile so both stores sharing filters.data carry one version value.
        loadedFiltersFile.version = filtersFile.version;
        // Loading targets previousTable, which loadFilters copies into the live table only after a
        // successful load.
        loadedFiltersFile.addTable(notes.filterPanel.previousTable);
    }

    public final boolean loadNotes()
    {
        File file = new File(ClientSettings.instance.databaseFolder, "alrevia.data");
        // Probe whether the data folder is writable, saving is disabled otherwise
        if (!file.exists())
        {
            // The probe runs only when the data file does not exist yet; if it already exists,
            // loadFailed is left as it was.
            try
            {
                file.createNewFile();
            }
            catch (Exception e)
            {
                // A failure to create the probe file logs the exception message and sets
                // loadFailed, which later blocks saveNotes.
                Log.i("Load", e.getMessage());
                loadFailed = true;
            }
            finally
            {
                // The finally block deletes the probe file whether or not creation succeeded, so
                // the probe leaves no file behind; errors from delete are ignored.
                try
                {
                    file.delete();
                }
                catch (Exception e)
                {
                }
            }
        }
        // The load result is returned whatever the probe found; loadFailed only affects saving.
        return notesStore.load(ClientSettings.instance.databaseFolder, "alrevia.data", ClientSettings.instance.filePassword);
    }

    public final void saveNotes()
    {
        // Short-circuit order: when loadFailed is true no save is attempted and no toast is shown;
        // the toast appears only when an attempted save returns false.
        if (!loadFailed && !notesStore.save(ClientSettings.instance.databaseFolder, "alrevia.data", ClientSettings.instance.filePassword))
        {
            HelpDisplay.showLongToast(String.format(HelpStrings.pickByLocale("Сохранение данных: %s", "Saving data: %s"), notesStore.lastError));
        }
    }

    /**
     * Table for one folder definition: a single string field "name", plus a prefix filter and a
     * substring filter on it, stored sparse with parent, tree and order support.
     */
    public final class FolderTable extends ColumnTable
    {
        public final void createField(String name)
        {
            // The table name is the folder name passed by init, which notesStore.findTable later
            // matches when NotesTable resolves lookup fields.
            tableName = name;
            sparse = true;
            hasParent = true;
            hasTree = true;
            hasOrder = true;
            sorter.ready = false;
            checkFieldIndex(0, defineField("name", FieldType.String));
            reallocate(128, false);
            // Same flag values as the notes table; the notes filter panel's callbacks treat
            // ascendingFirst as attach-parents (off) and descendingFirst as search-collapsed (on).
            sorter.ascendingFirst = false;
            sorter.descendingFirst = true;
            // Filter slots 0 and 1 both target field 0, one as a prefix match and one as a
            // substring match.
            sorter.addFilterAt(0, 0, RowFilterSort.FilterOp.Starts, false);
            sorter.addFilterAt(1, 0, RowFilterSort.FilterOp.Contains, false);
        }
    }

    /**
     * One row per exported column: an id, a kind, a manual name, a computed display name and an
     * export flag, in field positions 0 to 4.
     */
    public final class ExportColumnTable extends ColumnTable
    {
        public final String columnNames[] =
            {
                HelpStrings.pickByLocale("поле", "field"),
                HelpStrings.pickByLocale("id записи", "record id"),
                HelpStrings.pickByLocale("id родителя", "parent id"),
                HelpStrings.pickByLocale("есть вложенные", "have nested"),
                HelpStrings.pickByLocale("количество вложенных", "nested count"),
                HelpStrings.pickByLocale("уровень вложенности", "nested level"),
                HelpStrings.pickByLocale("уровень смещение", "level offset"),
                HelpStrings.pickByLocale("обозначение уровня пустыми полями", "level offset via emtpy fields")
            };

        public ExportColumnTable()
        {
            tableName = "export columns";
            sparse = true;
            hasParent = false;
            hasTree = true;
            hasOrder = true;
            sorter.ready = false;
            sorter.allowAll = true;
            sorter.persistent = true;
            // Each field is defined with its expected position passed to checkFieldIndex, so the
            // numbers used by getInt/getString below match these positions.
            checkFieldIndex(0, defineField("column_id", FieldType.Int));
            checkFieldIndex(1, defineField("column_kind", FieldType.Int));
            checkFieldIndex(2, defineField("column_manual_name", FieldType.String));
            // column_name stores no value; its text is produced on request by the textSource
            // below.
            Field nameField = defineComputedField("column_name", FieldType.String);
            checkFieldIndex(3, nameField);
            // Captured because inside the anonymous TextSource, this refers to the TextSource, not
            // to the table.
            final ExportColumnTable table = this;
            nameField.textSource = new TextSource()
            {
                // Kind 0 takes the name from the grid column definitions, others use the manual name
                @Override
                public String text(int row, boolean effective, boolean hideNumericIds)
                {
                    // Example: a row with kind 0 and column_id 12 looks up id 12 in
                    // GridPrefsManager.columnDefs and returns that row's column 6 string, or null
                    // when the id is absent; a row with kind 1 returns its own manual name from
                    // column 2. The effective and hideNumericIds arguments are not used.
                    int source = table.getInt(row, 1);
                    String textValue = null;
                    if (source == 0)
                    {
                        ColumnTable customTable = GridPrefsManager.columnDefs;
                        int index1 = customTable.findIndex(table.getInt(row, 0));
                        if (index1 >= 0)
                        {
                            textValue = customTable.getString(index1, 6);
                        }
                    }
                    else
                    {
                        textValue = table.getString(row, 2);
                    }
                    return textValue;
                }
            };
            // Declared after the computed field so it lands at position 4.
            checkFieldIndex(4, defineField("fexport", FieldType.Bool));
            reallocate(128, false);
        }
    }

    /**
     * Export settings form: each option is a row in the inherited filter table, and its row id is
     * kept in one of the *Id fields below. Options are gathered under group rows, and applyCsvMode
     * switches the defaults between the csv and text presets.
     */
    public final class ExportOptions extends DataGridFilter
    {
        /**
         * Order matters: index 0 means all records, index 1 visible records only.
         */
        private String rangeNames[] =
            {
                HelpStrings.pickByLocale("все записи", "all records"),
                HelpStrings.pickByLocale("только видимые записи", "visible records only")
            };
        public final CharSequence fileActions[] =
            {
                HelpStrings.pickByLocale("редактировать название", "edit file name"),
                HelpStrings.pickByLocale("сгенерировать новое название", "generate new file name"),
                HelpStrings.pickByLocale("выбрать другой файл", "select another file")
            };
        /**
         * The first two entries are shared labels and the rest are concrete choices; applyCsvMode
         * picks index 4 for csv and index 2 for text. The Java literals "\\r\\n" and "\\\\r\\\\n"
         * hold visible backslash escape text, not control characters.
         */
        public final CharSequence newLineSymbols[] =
            {
                HelpStrings.editValueLabel,
                HelpStrings.doNotChangeLabel,
                HelpStrings.pickByLocale("разбивать на строки", "break into several lines"),
                "; ",
                "\\r\\n",
                "\\\\r\\\\n"
            };
        /**
         * applyCsvMode picks index 2 (single quote) for csv and index 1 for text.
         */
        public final CharSequence quoteSymbols[] =
            {
                HelpStrings.editValueLabel,
                HelpStrings.doNotChangeLabel,
                "'",
                "\\\\\""
            };
        /**
         * Both presets in applyCsvMode pick index 1 here, and likewise for the closing-brace list.
         */
        public final CharSequence openBraceSymbols[] =
            {
                HelpStrings.editValueLabel,
                HelpStrings.doNotChangeLabel,
                "{"
            };
        public final CharSequence closeBraceSymbols[] =
            {
                HelpStrings.editValueLabel,
                HelpStrings.doNotChangeLabel,
                "}"
            };
        /**
         * Index 0 is the csv preset and index 1 the text preset, matching the index applyCsvMode
         * uses for csv true and false.
         */
        public final CharSequence formatPresets[] =
            {
                HelpStrings.pickByLocale("csv, Excel-совместимый текст", "csv, Excel-compatible text"),
                HelpStrings.pickByLocale("txt, читабельный текст", "txt, human readable text")
            };
        /**
         * Starts as "txt" but becomes "csv" once the constructor calls applyCsvMode(true);
         * databasePath and fileName take the extension from here.
         */
        private String extension = "txt";
        /**
         * Each id stays -1 until the constructor assigns it; every id declared on these three
         * lines is assigned there.
         */
        public int encodingId = -1, fileNameId = -1, rangeId = -1, columnsId = -1, headersId = -1, totalsId = -1, skipEmptyId = -1, emptyLinesId = -1, presetId = -1, newLineId = -1, quoteId = -1;
        public int openBraceId = -1, closeBraceId = -1, decimalId = -1, dateFormatId = -1;
        public int fieldOpenId = -1, fieldCloseId = -1, separatorId = -1, recordSeparatorId = -1, boolOnId = -1, boolOffId = -1, levelSymbolId = -1;

        /**
         * Option rows are created first, group by group, then applyCsvMode writes the preset
         * values and rebuildLinks runs last; applyCsvMode needs every id already assigned, because
         * it writes to the option rows by id.
         */
        public ExportOptions()
        {
            initTables("advanved export field map");
            // The form is built with no data table attached.
            dataTable = null;
            encodingId = addNonNullableField(HelpStrings.pickByLocale("Кодировка:", "Encoding:"), HelpStrings.pickByLocale("Кодировка текстового файла", "Encoding of the text file"), ColumnTable.FieldType.String);
            table.setBool(encodingId, 17, true);
            table.setString(encodingId, 40, "UTF-8");
            fileNameId = addNonNullableField(HelpStrings.pickByLocale("Имя файла:", "File name:"), HelpStrings.pickByLocale("Имя файла для сохранения данных", "File name to save data"), ColumnTable.FieldType.String);
            table.setBool(fileNameId, 17, true);
            // The yes/no style options (range, headers, totals, skip empty, empty lines) each get
            // the same three settings: columns 16 and 12 set true and column 28 set to the Bool
            // type ordinal.
            rangeId = addOptionListField(HelpStrings.pickByLocale("Экспортируемый диапазон:", "Export range:"), HelpStrings.pickByLocale("Выбрать какие записи сохранять, все, или только показанные в таблице.", "Select which records to save, all or only shown in table."), -1, rangeNames);
            table.setBool(rangeId, 16, true);
            table.setInt(rangeId, 28, ColumnTable.FieldType.Bool.ordinal());
            table.setBool(rangeId, 12, true);
            columnsId = addTypedField(HelpStrings.pickByLocale("Экспортируемые колонки...", "Select exported columns..."), HelpStrings.selectColumnsHint, -1, true, ColumnTable.FieldType.String);
            table.setBool(columnsId, 17, true);
            presetId = addNonNullableField(HelpStrings.pickByLocale("Подборка настроек форматирования:", "Quick presets for formatting:"), HelpStrings.pickByLocale("Выставить набор настроек по умолчанию, подходящих для текстового или csv-файла.", "Fill in default settings, proper for text or csv file."), ColumnTable.FieldType.String);
            table.setBool(presetId, 17, true);
            // Overwritten by applyCsvMode(true) at the end of the constructor with the same csv
            // label.
            table.setString(presetId, 40, formatPresets[0].toString());

            // The first group row is created with parent -1, like the later group rows that pass
            // -1 directly.
            int groupId = -1;
            groupId = addTypedField(HelpStrings.pickByLocale("Основные опции:", "Primary options:"), HelpStrings.pickByLocale("Некоторые общие для всего экспорта опции", "Some generic options"), groupId, false, ColumnTable.FieldType.String);
            // The group's id is turned into a row id by table.rowId; storing it in tree.groupRow
            // at each member's column index places that member under the group, as repeated for
            // every option of each group below.
            int groupParent = table.rowId(groupId);
            headersId = addOptionListField(HelpStrings.pickByLocale("Заголовки колонок:", "Write column headers:"), HelpStrings.pickByLocale("Выводить ли заголовки колонок", "Whether or not save the column headers"), -1, noYesOptions);
            table.tree.groupRow[table.toColumnIndex(headersId)] = groupParent;
            table.setBool(headersId, 16, true);
            table.setInt(headersId, 28, ColumnTable.FieldType.Bool.ordinal());
            table.setBool(headersId, 12, true);
            totalsId = addOptionListField(HelpStrings.pickByLocale("Итоговые значения:", "Write total values:"), HelpStrings.pickByLocale("Если в заметках рассчитываются вертикальные итоги, их можно сохранить в виде отдельной строки после заголовков колонок", "If the notes have some vertical totals, it is posible to save them as a separate line after column headers."), -1, noYesOptions);
            table.tree.groupRow[table.toColumnIndex(totalsId)] = groupParent;
            table.setBool(totalsId, 16, true);
            table.setInt(totalsId, 28, ColumnTable.FieldType.Bool.ordinal());
            table.setBool(totalsId, 12, true);
            skipEmptyId = addOptionListField(HelpStrings.pickByLocale("Пропускать пустые поля:", "Skip empty fields:"), HelpStrings.pickByLocale("Можно не выводить пустые поля для улучшения читабельности текста.\n\nЭта опция больше подходит для текстового файла, а не для csv.", "It is possible to skip empty fields to improve text readability.\n\nThis option is more proper for text file, rather than csv file."), -1, noYesOptions);
            table.tree.groupRow[table.toColumnIndex(skipEmptyId)] = groupParent;
            table.setBool(skipEmptyId, 16, true);
            table.setInt(skipEmptyId, 28, ColumnTable.FieldType.Bool.ordinal());
            table.setBool(skipEmptyId, 12, true);
            emptyLinesId = addOptionListField(HelpStrings.pickByLocale("Пустые строки между уровнями:", "Empty lines on level up:"), HelpStrings.pickByLocale("Можно добавлять пустые строки, перед заметками более высокого уровня, для улучшения читаемости текста.", "It is possible to add empty lines before higher level note to improve text readability."), -1, noYesOptions);
            table.tree.groupRow[table.toColumnIndex(emptyLinesId)] = groupParent;
            table.setBool(emptyLinesId, 16, true);
            table.setInt(emptyLinesId, 28, ColumnTable.FieldType.Bool.ordinal());
            table.setBool(emptyLinesId, 12, true);
            // Unlike headers, totals and skip empty, this option's column 37 flag is set only
            // here; applyCsvMode never changes it.
            table.setBool(emptyLinesId, 37, true);

            groupId = addTypedField(HelpStrings.pickByLocale("Формат данных для полей:", "Data format for fields:"), HelpStrings.pickByLocale("Форматирование значений колонок", "Formatting options for field values"), -1, false, ColumnTable.FieldType.String);
            groupParent = table.rowId(groupId);
            decimalId = addNonNullableField(HelpStrings.pickByLocale("Десятичная точка:", "Decimal separator:"), HelpStrings.pickByLocale("Разделитель десятичной точки", "Separator between integer and decimal part of number"), ColumnTable.FieldType.String);
            table.tree.groupRow[table.toColumnIndex(decimalId)] = groupParent;
            table.setString(decimalId, 40, ".");
            // The help text passed here is a fixed English reference for date/time pattern letters
            // and is not localized.
            dateFormatId = addNonNullableField(HelpStrings.pickByLocale("Формат даты/времени:", "Date/time format:"),
                                               "via http://docs.oracle.com/javase/7/docs/api/java/text/SimpleDateFormat.html:\n\n" +
                                               // Date and Time Patterns
                                               "Date and time formats are specified by date and time pattern strings. " +
                                               "Within date and time pattern strings, unquoted letters from 'A' to 'Z' and from 'a' to 'z' are interpreted as pattern letters representing the components of a date or time string. " +
                                               "Text can be quoted using single quotes (') to avoid interpretation. " +
                                               "\" ' ' \" represents a single quote. " +
                                               "All other characters are not interpreted; they're simply copied into the output string during formatting or matched against the input string during parsing." +
                                               // The following pattern letters are defined
                                               "\n\n" +
                                               "The following pattern letters are defined (all other characters from 'A' to 'Z' and from 'a' to 'z' are reserved):" +
                                               "\n\n" +
                                               "- G: Era designator: AD" + "\n" +
                                               "- y: Year: 1996; 96" + "\n" +
                                               "- Y: Week year: 2009; 09" + "\n" +
                                               "- M: Month in yeartMonth: July; Jul; 07" + "\n" +
                                               "- w: Week in year: 27" + "\n" +
                                               "- W: Week in month: 2" + "\n" +
                                               "- D: Day in year: 189" + "\n" +
                                               "- d: Day in month: 10" + "\n" +
                                               "- F: Day of week in month: 2" + "\n" +
                                               "- E: Day name in week: Tuesday; Tue" + "\n" +
                                               "- u: Day number of week (1 = Monday, ..., 7 = Sunday): 1" + "\n" +
                                               "- a: Am/pm marker: PM" + "\n" +
                                               "- H: Hour in day (0-23): 0" + "\n" +
                                               "- k: Hour in day (1-24): 24" + "\n" +
                                               "- K: Hour in am/pm (0-11): 0" + "\n" +
                                               "- h: Hour in am/pm (1-12): 12" + "\n" +
                                               "- m: Minute in hour: 30" + "\n" +
                                               "- s: Second in minute: 55" + "\n" +
                                               "- S: Millisecond: 978" + "\n" +
                                               "- z: General time zone: Pacific Standard Time; PST; GMT-08:00" + "\n" +
                                               "- Z: RFC 822 time zone: -0800" + "\n" +
                                               "- X: ISO 8601 time zone: -08; -0800; -08:00" + "\n" +
                                               "\n" + "Use more letter for more detailed value, i.e.: MMMMM: July; MMM: Jul; MM: 07.",
                    ColumnTable.FieldType.String
            );
            table.tree.groupRow[table.toColumnIndex(dateFormatId)] = groupParent;
            // Both language choices are the same pattern, so the default is identical in either
            // locale.
            table.setString(dateFormatId, 40, HelpStrings.pickByLocale("dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm:ss"));

            groupId = addTypedField(HelpStrings.pickByLocale("Замена символов внутри заметок:", "Symbol replacement inside notes:"), HelpStrings.pickByLocale("Некоторые символы внутри текстовых полей лучше заменить, для совместимости с форматом csv или для улучшения читабельности.", "Some symbols inside text fields are better to replace for compatibility with csv format or for better readability."), -1, false, ColumnTable.FieldType.String);
            groupParent = table.rowId(groupId);
            newLineId = addNonNullableField(HelpStrings.pickByLocale("Новая строка:", "New line:"), HelpStrings.pickByLocale("Символы новой строки внутри текстовых полей можно заменить на общепринятую новую строку (\\r\\n)\n\nИли на эскейп-последовательность (\\\\r\\\\n) или другие символы (; ) без перевода строк, чтобы не ломать форматирование строки с полями.\n\nНо можно разбить заметку по строкам и так, чтобы она была совместима с форматированием полей.", "It possible to replace new line symbols inside text fields to regular newline (\\r\\n)\n\nOr replace with escape-sequence (\\\\r\\\\n) or other symbols (; ) to avoid line breaks which may damage field formatting inside row.\n\nBut it is also posible to break notes into several lines preserving compatibility with field formatting."), ColumnTable.FieldType.String);
            table.tree.groupRow[table.toColumnIndex(newLineId)] = groupParent;
            // New line, quote and the two brace options get their values from applyCsvMode, not
            // from a setString here.
            table.setBool(newLineId, 17, true);
            quoteId = addNonNullableField(HelpStrings.pickByLocale("Двойная кавычка _\"_:", "Double quote _\"_:"), HelpStrings.pickByLocale("Для совместимости с csv-форматом двойную кавычку надо заменить на что-то другое, например на одинарную кавычку.", "To maintain compatibility with csv format it is required to change double qoute to something else, for example single quote."), ColumnTable.FieldType.String);
            table.tree.groupRow[table.toColumnIndex(quoteId)] = groupParent;
            table.setBool(quoteId, 17, true);

            // One help text is shared by the opening and closing brace options.
            String braceText = HelpStrings.pickByLocale("Если вы используете другие символы для того, чтобы вписать внутрь них значение поля,вам может понадобится заменять эти символы на что-то другое, если они встретятся в значении поля, чтобы не поломать форматирование.", "If you are using some other symbols to enclose field value, you may need to replace these symbols to something else when they occur inside field value in order not to break formatting.");
            openBraceId = addNonNullableField(HelpStrings.pickByLocale("Открывающая скобка:", "Opening brace:"), braceText, ColumnTable.FieldType.String);
            table.tree.groupRow[table.toColumnIndex(openBraceId)] = groupParent;
            table.setBool(openBraceId, 17, true);
            closeBraceId = addNonNullableField(HelpStrings.pickByLocale("Закрывающая скобка:", "Closing brace:"), braceText, ColumnTable.FieldType.String);
            table.tree.groupRow[table.toColumnIndex(closeBraceId)] = groupParent;
            table.setBool(closeBraceId, 17, true);

            groupId = addTypedField(HelpStrings.pickByLocale("Символы форматирования:", "Formatting symbols:"), HelpStrings.pickByLocale("Символы для разбиения текста на поля, строки и разделители между полями.", "Symbols to break text into fields, lines and field separators."), -1, false, ColumnTable.FieldType.String);
            groupParent = table.rowId(groupId);
            // One help text is shared by the field-opening and field-closing options.
            String fieldBraceText = HelpStrings.pickByLocale("Значние поля будет записано внутри этих скобок/кавычек.", "Field value will be enclosed between these braces/quotes.");
            fieldOpenId = addNonNullableField(HelpStrings.pickByLocale("Скобка открывающая поле:", "Field-opening brace:"), fieldBraceText, ColumnTable.FieldType.String);
            table.tree.groupRow[table.toColumnIndex(fieldOpenId)] = groupParent;
            table.setString(fieldOpenId, 40, "\"");
            fieldCloseId = addNonNullableField(HelpStrings.pickByLocale("Скобка закрывающая поле:", "Field-closing brace:"), fieldBraceText, ColumnTable.FieldType.String);
            table.tree.groupRow[table.toColumnIndex(fieldCloseId)] = groupParent;
            table.setString(fieldCloseId, 40, "\"");
            separatorId = addNonNullableField(HelpStrings.pickByLocale("Разделитель между полями:", "Field separator:"), HelpStrings.pickByLocale("Этот разделитель будет записан между значениями разных полей.", "This separator will be written between values of different fields."), ColumnTable.FieldType.String);
            table.tree.groupRow[table.toColumnIndex(separatorId)] = groupParent;
            // These defaults for field braces, separators, bool symbols and level symbol equal
            // what applyCsvMode(true) writes afterwards, so the final state matches the csv
            // preset.
            table.setString(separatorId, 40, ";");
            recordSeparatorId = addNonNullableField(HelpStrings.pickByLocale("Новая строка:", "New line:"), HelpStrings.pickByLocale("Символ-разделитель отдельных записей.", "Separator for different records."), ColumnTable.FieldType.String);
            table.tree.groupRow[table.toColumnIndex(recordSeparatorId)] = groupParent;
            // The stored text is a backslash-r-backslash-n escape sequence, not real line-break
            // characters.
            table.setString(recordSeparatorId, 40, "\\r\\n");
            String boolText = HelpStrings.pickByLocale("Символы для отображения значений полей-логических признаков", "Symbols to display values of bool fields.");
            boolOnId = addNonNullableField(HelpStrings.pickByLocale("Булево поле включено:", "Bool field on:"), boolText, ColumnTable.FieldType.String);
            table.tree.groupRow[table.toColumnIndex(boolOnId)] = groupParent;
            table.setString(boolOnId, 40, "[x]");
            boolOffId = addNonNullableField(HelpStrings.pickByLocale("Булево поле выключено:", "Bool field off:"), boolText, ColumnTable.FieldType.String);
            table.tree.groupRow[table.toColumnIndex(boolOffId)] = groupParent;
            table.setString(boolOffId, 40, "[ ]");
            levelSymbolId = addNonNullableField(HelpStrings.pickByLocale("Уровень вложенности:", "Nested level symbol:"), HelpStrings.pickByLocale("Уровень для вложенных записей.\n\nЧем глубже запись в иерархии, тем больше этих символов.", "Level for nested records.\n\nThe deeper level of the record, the more of these symbols will be written."), ColumnTable.FieldType.String);
            table.tree.groupRow[table.toColumnIndex(levelSymbolId)] = groupParent;
            table.setString(levelSymbolId, 40, "-");

            // Makes csv the starting preset: extension "csv", csv defaults for every symbol
            // option.
            applyCsvMode(true);
            table.rebuildLinks(true, true, true);
        }

        public final String databasePath()
        {
            // The name uses AppHelpers.fileTimeStamp() and the extension of the current preset, so
            // its value depends on when it is called; updateFileName stores the full path.
            return String.format("%s/agent_notes_%s.%s", ClientSettings.instance.databaseFolder, AppHelpers.fileTimeStamp(), extension);
        }

        /**
         * Same name pattern as databasePath but without the folder; it takes its own timestamp
         * call, so it matches a stored path only if both calls get the same timestamp.
         */
        public final String fileName()
        {
            return String.format("agent_notes_%s.%s", AppHelpers.fileTimeStamp(), extension);
        }

        /**
         * The extension in use at call time ends up in the stored path, so calling this after
         * applyCsvMode keeps the file name in step with the preset.
         */
        public final void updateFileName()
        {
            table.setString(fileNameId, 40, databasePath());
        }

        /**
         * Example with csv true: preset label 0, extension "csv", new line index 4, quote index 2,
         * field braces "\"", separator ";". With csv false: preset label 1, extension "txt", new
         * line index 2, quote index 1, empty field braces, separator "\\t" escape text. Column 36
         * gets each chosen index and column 40 its text, keeping both in step.
         */
        public final void applyCsvMode(boolean csv)
        {
            table.setString(presetId, 40, formatPresets[csv ? 0 : 1].toString());
            // File extension follows the preset
            extension = csv ? "csv" : "txt";
            // Headers and totals flags follow csv, while skip-empty gets the opposite value.
            table.setBool(headersId, 37, csv);
            table.setBool(totalsId, 37, csv);
            table.setBool(skipEmptyId, 37, !csv);
            int defaultValueId = csv ? 4 : 2;
            table.setString(newLineId, 40, newLineSymbols[defaultValueId].toString());
            table.setInt(newLineId, 36, defaultValueId);
            // The same variable is reused for the quote option's index.
            defaultValueId = csv ? 2 : 1;
            table.setString(quoteId, 40, quoteSymbols[defaultValueId].toString());
            table.setInt(quoteId, 36, defaultValueId);
            table.setString(openBraceId, 40, openBraceSymbols[1].toString());
            table.setInt(openBraceId, 36, 1);
            table.setString(closeBraceId, 40, closeBraceSymbols[1].toString());
            table.setInt(closeBraceId, 36, 1);
            // The text preset writes empty strings, so no enclosing characters are set.
            table.setString(fieldOpenId, 40, csv ? "\"" : "");
            table.setString(fieldCloseId, 40, csv ? "\"" : "");
            table.setString(separatorId, 40, csv ? ";" : "\\t");
            table.setString(recordSeparatorId, 40, "\\r\\n");
            table.setString(boolOnId, 40, "[x]");
            table.setString(boolOffId, 40, "[ ]");
            table.setString(levelSymbolId, 40, "-");
        }
    }

    // Notes table with user-defined fields and its filter form
    public final class NotesTable extends ColumnTable
    {
        /**
         * Extra views over this table: ascendingSort is ordered by creation date, unsortedView has
         * no sort keys.
         */
        public RowFilterSort ascendingSort, unsortedView;
        public DataGridFilter filterPanel;
        /**
         * Decoded once per rebuildKeyIndex and shared by every row through the icon field.
         */
        private Bitmap loginIcon, lockIcon;
        /**
         * Used to reach notesStore and notes while building lookup fields.
         */
        private NoteManager owner;

        /**
         * Only names the table; fields, filters and the filter panel are built by rebuildKeyIndex.
         */
        public NotesTable()
        {
            super();
            owner = NoteManager.this;
            tableName = "notes";
        }

        /**
         * Defines the fixed fields 0 to 6 and then the user fields read from
         * AppState.TableStore.columns. It then adds filter slots 0 to 9, builds filterPanel with
         * its fixed options, and adds one set of filters per user field; init calls it after the
         * folder tables exist.
         */
        public final void rebuildKeyIndex()
        {
            tableName = "notes";
            sparse = true;
            hasParent = true;
            hasTree = true;
            hasOrder = true;
            sorter.ready = false;
            sorter.allowAll = true;
            sorter.persistent = true;
            // Fixed fields occupy positions 0 to 6, and the fixed filter slots 0 to 9 below refer
            // to these positions.
            checkFieldIndex(0, defineField("notes", FieldType.String));
            checkFieldIndex(1, defineField("date_creation", FieldType.Long));
            checkFieldIndex(2, defineField("date_modification", FieldType.Long));
            checkFieldIndex(3, defineField("date_plan", FieldType.Long));
            checkFieldIndex(4, defineField("is_done", FieldType.Bool));
            checkFieldIndex(5, defineField("is_locked", FieldType.Bool));
            Resources platformResources = Resources.getSystem();
            lockIcon = BitmapFactory.decodeResource(platformResources, platformResources.getIdentifier("android:drawable/ic_lock_lock", null, null));
            loginIcon = BitmapFactory.decodeResource(platformResources, platformResources.getIdentifier("android:drawable/ic_menu_login", null, null));
            Field lockField = defineComputedField("icon_is_locked", FieldType.Object);
            checkFieldIndex(6, lockField);
            final NotesTable notesTable = this;
            // Computed per row: a true is_locked (field 5) gives lockIcon, otherwise loginIcon;
            // nothing is stored.
            lockField.objectSource = new ColumnTable.ObjectSource()
            {
                @Override
                public Object value(int row)
                {
                    return (notesTable.getBool(row, 5) ? lockIcon: loginIcon);
                }
            };
            // Becomes true when any notes column row had its column 5 flag set; those flags are
            // cleared here and the change is saved once after the loop.
            boolean definitionsLoaded = false;
            for (int row = 0; row < AppState.TableStore.columns.size(); row++)
            {
                // Only rows belonging to the notes table are used; other tables' column rows are
                // skipped.
                if (AppState.TableStore.columns.getInt(row, 0) == AppState.TableStore.notesTableId)
                {
                    boolean locked = AppState.TableStore.columns.getBool(row, 5);
                    if (locked)
                    {
                        AppState.TableStore.columns.setBool(row, 5, false);
                        definitionsLoaded = true;
                    }
                    // Reset links
                    AppState.TableStore.columns.setInt(row, 4, -1);
                    // Both links are reset first so any row whose field is not created below keeps
                    // -1, and the filter loop later skips rows whose column 4 is -1.
                    AppState.TableStore.columns.setInt(row, 10, -1);
                    int type = AppState.TableStore.columns.getInt(row, 2);
                    String fieldName = AppState.TableStore.columns.getString(row, 1);
                    // Same 128-character limit as folder table names in init.
                    if (fieldName.length() > 128)
                    {
                        fieldName = fieldName.substring(0, 128);
                    }
                    // A name already defined, by a fixed field or an earlier row, creates nothing
                    // and leaves column 4 at -1, so that row also gets no filter.
                    Field f = fieldsByName.containsKey(fieldName) ? fieldsByName.get(fieldName) : null;
                    if (f == null)
                    {
                        // Values below 1000 index FieldType.values() directly; values from 1000 up
                        // are special kinds numbered by type - 1000, of which only kind 0 (lookup)
                        // is handled.
                        if (type < 1000)
                        {
                            // Primitive field type
                            f = defineField(fieldName, FieldType.values()[type]);
                            f.defaultInt = 0;
                            f.defaultString = "";
                            AppState.TableStore.columns.setInt(row, 4, f.index);
                            // Example: an Int field "price" with column 14 set also gets a hidden
                            // Int field "total count for price", whose index goes to column 10;
                            // column 4 already holds the value field's index because f is
                            // reassigned only afterwards.
                            if (type == FieldType.Int.ordinal() || type == FieldType.Double.ordinal())
                            {
                                if (AppState.TableStore.columns.getBool(row, 14))
                                {
                                    f = defineField(String.format("total count for %s", fieldName), FieldType.Int);
                                    f.hidden = true;
                                    AppState.TableStore.columns.setInt(row, 10, f.index);
                                }
                            }
                        }
                        else
                        {
                            switch (type - 1000)
                            {
                                case 0:
                                    // Lookup into another table of the notes store
                                    String linkName = AppState.TableStore.columns.getString(row, 7);
                                    ColumnTable linkedTable = owner.notesStore.findTable(linkName);
                                    if (linkedTable != null)
                                    {
                                        // Example: field "category" gets an Int key field
                                        // "category_key" defaulting to -1, and the visible field
                                        // shows field 0 of the linked table through that key.
                                        Field keyField = defineField(fieldName + "_key", FieldType.Int);
                                        keyField.defaultInt = -1;
                                        f = defineLinkedField(fieldName, linkedTable, keyField.index, 0);
                                        AppState.TableStore.columns.setInt(row, 4, f.index);
                                        // owner.notes is this table when called from init, since
                                        // init assigns notes before calling rebuildKeyIndex.
                                        linkedTable.addLink(owner.notes, keyField.index, false);
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
            if (definitionsLoaded)
            {
                // Saves the column definitions only when the loop changed a flag.
                AppState.TableStore.saveAll();
            }
            setCapacity(128);
            // These sorter flags are what the panel callbacks below show and edit: descendingFirst
            // as search-collapsed (starts on) and ascendingFirst as attach-parents (starts off).
            sorter.ascendingFirst = false;
            sorter.descendingFirst = true;
            // Slot numbers are what the panel fields use, for example the plan date range binds
            // slots 8 and 9.
            sorter.addFilterAt(0, 0, RowFilterSort.FilterOp.Starts, false); // note starts
            sorter.addFilterAt(1, 0, RowFilterSort.FilterOp.Contains, false); // note contains
            sorter.addFilterAt(2, 4, RowFilterSort.FilterOp.Equal, false); // done
            sorter.addFilterAt(3, 5, RowFilterSort.FilterOp.Equal, false); // locked
            sorter.addFilterAt(4, 1, RowFilterSort.FilterOp.GreaterEq, false); // created from
            sorter.addFilterAt(5, 1, RowFilterSort.FilterOp.LessEq, false); // created to
            sorter.addFilterAt(6, 2, RowFilterSort.FilterOp.GreaterEq, false); // modified from
            sorter.addFilterAt(7, 2, RowFilterSort.FilterOp.LessEq, false); // modified to
            sorter.addFilterAt(8, 3, RowFilterSort.FilterOp.GreaterEq, false); // planned from
            sorter.addFilterAt(9, 3, RowFilterSort.FilterOp.LessEq, false); // planned to
            ascendingSort = new RowFilterSort(this);
            // Sorted by creation date (field 1) with bypassIndex set on this view.
            ascendingSort.bypassIndex = true;
            ascendingSort.addSortKey(1, RowFilterSort.SortDirection.Ascending); // by creation date
            unsortedView = new RowFilterSort(this);
            // A new panel is built on each call; init creates its filter stores after this call,
            // so the stores are bound to this panel's tables.
            filterPanel = new DataGridFilter();
            filterPanel.initTables("notes filter map");
            // Binds the panel to this table's sorter, which is the dataModel the callbacks below
            // read and write.
            filterPanel.dataModel = sorter;
            filterPanel.addDateRangeField(HelpStrings.pickByLocale("Период план:", "Plan date range:"), HelpStrings.pickByLocale("Дата план от:", "Plan date from:"), HelpStrings.pickByLocale("Дата план до:", "Plan date to:"), DataGridFilter.periodNames, 8, 9);
            filterPanel.addDateRangeField(HelpStrings.pickByLocale("Период создана:", "Creation date range:"), HelpStrings.pickByLocale("Дата создана от:", "Creation date from:"), HelpStrings.pickByLocale("Дата создана до:", "Creation date to:"), DataGridFilter.periodNames, 4, 5);
            filterPanel.addDateRangeField(HelpStrings.pickByLocale("Период изменена:", "Modification date range:"), HelpStrings.pickByLocale("Дата изменена от:", "Modification date from:"), HelpStrings.pickByLocale("Дата изменена до:", "Modification date to:"), DataGridFilter.periodNames, 6, 7);
            filterPanel.addFilterField(HelpStrings.pickByLocale("Заметка начинается:", "Note starts:"), HelpStrings.prefixSearchHelp, 0);
            filterPanel.addFilterField(HelpStrings.pickByLocale("Заметка содержит:", "Note contains:"), HelpStrings.substringSearchHelp, 1);
            filterPanel.addFilterListField(HelpStrings.pickByLocale("Завершена:", "Done:"), HelpStrings.checkboxSearchHelp, 2, DataGridFilter.allYesNoOptions);
            filterPanel.addFilterListField(HelpStrings.pickByLocale("Закрыта:", "Locked:"), HelpStrings.lockedSearchHelp, 3, DataGridFilter.allYesNoOptions);
            // Folder search options group
            int groupId = filterPanel.addTypedField(HelpStrings.pickByLocale("Поиск в родителях:", "Folder search options:"), HelpStrings.parentSearchHelp, -1, false, FieldType.String);
            // The group's row comes from rowIndex.keyAt(groupId) and is stored as the tree parent
            // of both folder options below.
            int groupParent = filterPanel.table.rowIndex.keyAt(groupId);
            filterPanel.table.setBool(groupParent, 19, true);
            int searchCollapedId = filterPanel.addCustomListField(HelpStrings.pickByLocale("Поиск в свёрнутых:", "Search collapsed:"), HelpStrings.collapsedSearchHelp, -1, FieldType.Bool, DataGridFilter.noYesOptions, DataGridFilter.noYesOptions);
            filterPanel.table.setBool(searchCollapedId, 12, true);
            filterPanel.table.setBool(searchCollapedId, 19, true);
            filterPanel.table.tree.groupRow[filterPanel.table.toColumnIndex(searchCollapedId)] = groupParent;
            // The first callback copies the sorter state into the row's choice (column 27) and
            // column 37; the second copies the user's choice back into the sorter.
            filterPanel.setCallbacks(searchCollapedId,
                                     new DataGridFilter.FieldCallback()
                                     {
                                         @Override
                                         public void onFieldEvent(DataGridFilter filter, int row)
                                         {
                                             boolean includeCollapsed = filter.dataModel.descendingFirst;
                                             if (includeCollapsed)
                                             {
                                                 filter.table.setString(row, 27, DataGridFilter.noYesOptions[1]);
                                             }
                                             else
                                             {
                                                 filter.table.setString(row, 27, DataGridFilter.noYesOptions[0]);
                                             }
                                             filter.table.setBool(row, 37, filter.dataModel.descendingFirst);
                                         }
                                     },
                                     new DataGridFilter.FieldCallback() {
                                         @Override
                                         public void onFieldEvent(DataGridFilter filter, int row)
                                         {
                                             // A null choice turns search-collapsed on, the same
                                             // as choosing the second option; any other text turns
                                             // it off.
                                             String chosenOption = filter.table.getString(row, 27);
                                             if (chosenOption == null)
                                             {
                                                 filter.dataModel.descendingFirst = true;
                                             }
                                             else
                                             {
                                                 if (chosenOption.equals(DataGridFilter.noYesOptions[1]))
                                                 {
                                                     filter.dataModel.descendingFirst = true;
                                                 }
                                                 else
                                                 {
                                                     filter.dataModel.descendingFirst = false;
                                                 }
                                             }
                                         }
                                     }
                                    );
            int attachParentsId = filterPanel.addCustomListField(HelpStrings.pickByLocale("Присоединять родительские:", "Attach parents:"), HelpStrings.attachParentsHelp, -1, FieldType.Bool, DataGridFilter.noYesOptions, DataGridFilter.noYesOptions);
            filterPanel.table.setBool(attachParentsId, 12, true);
            filterPanel.table.setBool(attachParentsId, 19, true);
            filterPanel.table.tree.groupRow[filterPanel.table.toColumnIndex(attachParentsId)] = groupParent;
            filterPanel.setCallbacks(attachParentsId,
                                     new DataGridFilter.FieldCallback()
                                     {
                                         @Override
                                         public void onFieldEvent(DataGridFilter filter, int row)
                                         {
                                             boolean attachParents = filter.dataModel.ascendingFirst;
                                             if (attachParents)
                                             {
                                                 filter.table.setString(row, 27, DataGridFilter.noYesOptions[1]);
                                             }
                                             else
                                             {
                                                 filter.table.setString(row, 27, DataGridFilter.noYesOptions[0]);
                                             }
                                             filter.table.setBool(row, 37, filter.dataModel.ascendingFirst);
                                         }
                                     },
                                        new DataGridFilter.FieldCallback() {
                                            @Override
                                            public void onFieldEvent(DataGridFilter filter, int row)
                                            {
                                                String chosenOption = filter.table.getString(row, 27);
                                                // Unlike search-collapsed, a null choice here turns
                                                // attach-parents off; only the second option turns
                                                // it on.
                                                if ((chosenOption != null) && (chosenOption.equals(DataGridFilter.noYesOptions[1])))
                                                {
                                                    filter.dataModel.ascendingFirst = true;
                                                }
                                                else
                                                {
                                                    filter.dataModel.ascendingFirst = false;
                                                }
                                            }
                                        }
                                    );
            // The loop below walks column rows in the order and subset given by columns.sorter
            // after this rebuild, so filters are added in that order, and a row the sorter does
            // not show gets no filter even if its field exists.
            AppState.TableStore.columns.rebuildLinks(false, false, false);
            // Add filters for the user-defined fields
            for (int row = 0; row < AppState.TableStore.columns.sorter.getVisibleCount(); row++)
            {
                int sliceRow = AppState.TableStore.columns.sorter.getRow(row);
                if (AppState.TableStore.columns.getInt(sliceRow, 0) == AppState.TableStore.notesTableId)
                {
                    // Column 4 holds the field index set by the first loop; -1 means no field was
                    // created for the row.
                    int linkedFieldId = AppState.TableStore.columns.getInt(sliceRow, 4);
                    if (linkedFieldId >= 0)
                    {
                        int type = AppState.TableStore.columns.getInt(sliceRow, 2);
                        String fieldName = AppState.TableStore.columns.getString(sliceRow, 1);
                        if (type < 1000)
                        {
                            // Only Bool, String and Long fields get filters; Int, Double and other
                            // primitive types get none.
                            switch (FieldType.values()[type])
                            {
                                case Bool:
                                    {
                                        // addFilter appends slots after the fixed 0 to 9, and the
                                        // returned index ties the new panel field to that slot.
                                        RowFilterSort.Filter boolFilter = sorter.addFilter(linkedFieldId, RowFilterSort.FilterOp.Equal, false, true);
                                        filterPanel.addFilterListField(fieldName, HelpStrings.checkboxSearchHelp, boolFilter.index, DataGridFilter.allYesNoOptions);
                                    }
                                    break;
                                case String:
                                    {
                                        RowFilterSort.Filter
                                            startsFilter = sorter.addFilter(linkedFieldId, RowFilterSort.FilterOp.Starts, false, true);
                                        RowFilterSort.Filter
                                            containsFilter = sorter.addFilter(linkedFieldId, RowFilterSort.FilterOp.Contains, false, true);
                                        filterPanel.addFilterField(String.format(HelpStrings.pickByLocale("%s начинается:", "%s starts:"), fieldName), HelpStrings.prefixSearchHelp, startsFilter.index);
                                        filterPanel.addFilterField(String.format(HelpStrings.pickByLocale("%s содержит:", "%s contains:"), fieldName), HelpStrings.substringSearchHelp, containsFilter.index);
                                    }
                                    break;
                                case Long:
                                    {
                                        RowFilterSort.Filter
                                            fromFilter = sorter.addFilter(linkedFieldId, RowFilterSort.FilterOp.GreaterEq, false, true);
                                        RowFilterSort.Filter toFilter = sorter.addFilter(linkedFieldId, RowFilterSort.FilterOp.LessEq, false, true);
                                        // Long user fields are filtered as date ranges, with one
                                        // slot for the lower and one for the upper bound.
                                        filterPanel.addDateRangeField(String.format(HelpStrings.pickByLocale("Период %s:", "%s date range:"), fieldName), String.format(HelpStrings.pickByLocale("Дата %s от:", "%s date from:"), fieldName), String.format(HelpStrings.pickByLocale("Дата %s до:", "%s date to:"), fieldName), DataGridFilter.periodNames, fromFilter.index, toFilter.index);
                                    }
                                    break;
                            }
                        }
                        else
                        {
                            switch (type - 1000)
                            {
                                case 0:
                                    Field linkedField = fields.get(linkedFieldId);
                                    // The equality filter targets the linked field's key field
                                    // (linkIndex), so filtering matches on the stored key, not on
                                    // the displayed text.
                                    RowFilterSort.Filter lookupFilter = sorter.addFilter(linkedField.linkIndex, RowFilterSort.FilterOp.Equal, false, true);
                                    int id = filterPanel.addFilteredLookupField(fieldName, HelpStrings.categorySearchHelp, linkedField.index, lookupFilter.index, "selectCustomRecord");
                                    // The lookup field also gets the linked table's name from
                                    // column 7 of the column definition.
                                    filterPanel.table.setString(id, 24, AppState.TableStore.columns.getString(sliceRow, 7));
                                    break;
                            }
                        }
                    }
                }
            }
            // Runs once after every panel field, fixed and user-defined, has been added.
            filterPanel.table.rebuildLinks(true, true, true);
        }
    }
}
