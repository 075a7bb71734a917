/*
 * Shows a settings grid for exporting notes to a text file and then writes that file. onCreate
 * binds a DataGridView to the shared NoteManager.instance.exportOptions table, fills the shared
 * exportColumns list on first use, and gives each editable option row a choice action. Those
 * actions store the chosen text in column 40 and the chosen option index in column 36 of that row.
 * The confirm item leads through one or two confirmation dialogs to performExport, which reads
 * every option back from the same rows, walks the notes tree in sorted order and writes header,
 * titles, one line per note and extra lines for split multiline values. All state lives in static
 * NoteManager and GridPrefsManager objects, so the settings persist while the process runs.
 */
package com.velsaren;

import afzkl.AppHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.alrevia.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.SortedMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ColumnTable;
import unnamed.DataGridFilter;
import unnamed.GridLayoutModel;
import unnamed.GridPrefsManager;
import unnamed.HelpDisplay;
import unnamed.HelpStrings;
import unnamed.NoteManager;

/**
 * Implements ItemChoiceListener so the grid's column menu can route the confirm item, id 10000,
 * back to onItemChosen.
 */
public class ActivityAdvancedExport extends Activity implements DataGridView.ItemChoiceListener {

	// extra items
	private static GridLayoutModel optionsMenu = null;

	// export settings
	private DataGridFilter gridModel;
	/**
	 * Package-visible grid that the dialog callbacks below redraw after each change.
	 */
	DataGridView dataGrid;

	// items
	private DataGridView.ColumnMenuItem confirmAction;
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setTitle(HelpStrings.pickByLocale("Расширенный экспорт", "Advanced export"));
        // The result is set to OK before anything else, so the caller gets RESULT_OK however the
        // screen is left.
        setResult(RESULT_OK);

        // check data engine
        if (NoteManager.instance != null && NoteManager.instance.exportOptions != null) {
        
        // init grid
        gridModel = NoteManager.instance.exportOptions;
        NoteManager.instance.exportOptions.readFieldValues();
        NoteManager.instance.exportOptions.updateFileName();
        
        // init columns if empty
        if (NoteManager.instance.exportColumns.size() == 0) {
        	// fill with fields of the notes folder
        	NoteManager.instance.exportColumns.clear();
        	// filterKey is the key that findDuplicate returns for the grid named "notes main";
        	// only column layout rows whose column 1 equals it are copied, in the layout sorter's
        	// order.
        	int filterKey = GridPrefsManager.grid.findDuplicate(0, "notes main", -1);
        	
            for (int i = 0; i < GridPrefsManager.columnLayout.sorter.getVisibleCount(); i++) {
            	int columnLayoutRow = GridPrefsManager.columnLayout.sorter.getRow(i);
            	if (GridPrefsManager.columnLayout.getInt(columnLayoutRow, 1) != filterKey) continue;
            	// pick from column defs
            	int columnKey = GridPrefsManager.columnLayout.getInt(columnLayoutRow, 0);
            	// columnLayoutRow is reused to hold the column definition row; a negative result
            	// skips the service block below, but the column itself is still added.
            	columnLayoutRow = GridPrefsManager.columnDefs.findIndex(columnKey);
            	int exportRow;
            	// add extra columns
            	if (columnLayoutRow >= 0 && GridPrefsManager.columnDefs.getInt(columnLayoutRow, 1) == 0) {
	            	// The column whose definition has 0 in column 1 gets seven service rows in
	            	// front of it, each with key -1 and link ids 1 to 7. performExport writes
	            	// these as row id, group row, expanded flag, child count, depth, indentation
	            	// text and a marker that spreads the next value over six level cells. Only 6
	            	// and 7 start selected.
	            	for (int j = 1; j < 8; j++) {
	            		exportRow = NoteManager.instance.exportColumns.addRow();
	            		NoteManager.instance.exportColumns.setInt(exportRow, 0, -1);
	            		NoteManager.instance.exportColumns.setInt(exportRow, 1, j);
	            		// Each service row's text comes from exportColumns.columnNames at the same
	            		// index j.
	            		NoteManager.instance.exportColumns.setString(exportRow, 2, NoteManager.instance.exportColumns.columnNames[j]);
	            		// select the last two by default
	            		NoteManager.instance.exportColumns.setBool(exportRow, 4, j == 6 || j == 7);
	            	}
            	}
            	// add to export
            	exportRow = NoteManager.instance.exportColumns.addRow();
            	// A data column stores its definition key and link id 0, which performExport
            	// treats as a plain field value; column 4 is the selected flag that every export
            	// pass checks first.
            	NoteManager.instance.exportColumns.setInt(exportRow, 0, columnKey);
            	NoteManager.instance.exportColumns.setInt(exportRow, 1, 0);
            	NoteManager.instance.exportColumns.setBool(exportRow, 4, true);
            }
            // realize column order
            NoteManager.instance.exportColumns.rebuildLinks(true, true, true);
        }

        dataGrid = (DataGridView) this.findViewById(R.id.datagrid01);
        // The grid's layout settings are stored under this name, and onPause saves them.
        dataGrid.settingsName = "advanved export field map grid";
        dataGrid.dataTable = gridModel.table;

	    // columns; reclaim
	    int requisitColumnIndex = dataGrid.findOrCreateSettingsRow(HelpStrings.pickByLocale("реквизит", "requisit"), 0, 275);
	    // The flags set here on columnDefs change shared column definitions. Column 26 of the
	    // requisit column receives the row id of the value column, which ties the two together.
	    GridPrefsManager.columnDefs.setBool(requisitColumnIndex, 17, true);
	    int valueColumnIndex = dataGrid.findOrCreateSettingsRow(HelpStrings.pickByLocale("значение", "value"), 4, 275);
	    GridPrefsManager.columnDefs.setBool(valueColumnIndex, 17, true);
        GridPrefsManager.columnDefs.setBool(valueColumnIndex, 21, true);
        GridPrefsManager.columnDefs.setBool(valueColumnIndex, 22, true);
        GridPrefsManager.columnDefs.setInt(requisitColumnIndex, 26, GridPrefsManager.columnDefs.rowId(valueColumnIndex));
	    // A narrow help column is added next to the requisit and value columns.
	    int helpColumnIndex = dataGrid.findOrCreateSettingsRow(HelpStrings.helpLabel, 42, 35);
	    GridPrefsManager.columnDefs.setBool(helpColumnIndex, 15, true);
        
		// display parameters
	    dataGrid.allowTreeOptions = false;
	    // The tree is drawn on the requisit column, identified by its columnDefs row id rather
	    // than its row index.
	    dataGrid.fieldIndexForTree = GridPrefsManager.columnDefs.rowId(requisitColumnIndex);
	    dataGrid.expandFromAnyColumn = false;
	    dataGrid.backKeyLevelUp = true; 
	    dataGrid.showColumnHeaders = false; 
	    dataGrid.useSharedColorScheme = true; 
    	dataGrid.expandOnlyByIcon = false; 
    	dataGrid.twoLineCells = true; 
	    dataGrid.showBottomIcons = true; 
	    dataGrid.allowIconsOption = false; 
	    dataGrid.allowMoveButtons = false; 
	    dataGrid.allowColorSchemesOption = true; 
	    dataGrid.allowHighlightOption = false;
	    dataGrid.highlightMode = DataGridView.HighlightMode.None;
	    dataGrid.showNavigateIcon = false; 
	    dataGrid.showAddIcon = false; 
	    dataGrid.showEditIcon = false; 
	    dataGrid.showDeleteIcon = false; 
	    dataGrid.showSettingsIcon = true;
	    dataGrid.showBackIcon = true;
	    dataGrid.editableByDefault = true;
	    dataGrid.initDrawables();
	    // Registering this activity sends the grid's menu choices to onItemChosen.
	    dataGrid.onItemSelectedListener = this;

        // init extra items	    	   
	    final ActivityAdvancedExport activity = this;
	    // optionsMenu is static, so the menu model is built only the first time this screen opens
	    // in the process and is reused afterwards. The help and confirm items are therefore never
	    // added twice.
	    if (optionsMenu != null) {
	    	dataGrid.columnMenuSource = optionsMenu;
	    } else {
	    	dataGrid.columnMenuSource = optionsMenu = new GridLayoutModel();
	    	
	    	// Help goes into the group created here, while the confirm item with id 10000 is added
	    	// with group -1; onItemChosen matches on that id.
	    	final int settingsGroup = dataGrid.columnMenuSource.addSection(false);
			// help
			dataGrid.columnMenuSource.addMenuItem(-1, settingsGroup, HelpStrings.advancedExportTitle, R.drawable.ic_menu_helpmessage, HelpStrings.advancedExportHint);
			// confirm
			dataGrid.columnMenuSource.addMenuItem(10000, -1, HelpStrings.pickByLocale("Произвести экспорт", "Perform export"), R.drawable.ic_menu_ok, null);
	    	
	    	// build layout
	    	dataGrid.columnMenuSource.build(true, true, true);
	    }
	    
	    // confirmAction is kept in a field because onItemChosen calls its listener directly.
	    // Unlike the static menu model, it is added to extraMenuItems on every onCreate.
	    dataGrid.extraMenuItems.add(confirmAction = new DataGridView.ColumnMenuItem(this.getResources().getDrawable(R.drawable.ic_menu_ok), 
	    		new DataGridView.ActionListener(){
			// Only opens the dialog and returns false; the export itself runs later from the
			// dialog's OK callback.
			public final boolean onAction() {
				HelpDisplay.showConfirmDialog(
						activity, 
						HelpStrings.pickByLocale("Произвести экспорт?", "Perform export?"), 
						new DialogInterface.OnClickListener(){
							@Override
							public final void onClick(DialogInterface dialog,int which) {
								// check if target file exists
								String pathValue = NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.fileNameId, 40);
					            // The path is read when the dialog is confirmed, so edits made
					            // while it was open are included.
					            final File file = new File(pathValue);
					            // An existing file needs a second confirmation before
					            // performExport overwrites it; when no file exists, export starts
					            // at once.
					            if (file.exists() ) {
					            	HelpDisplay.showConfirmDialog(activity, 
					            			String.format(
					            					HelpStrings.pickByLocale("Файл %s уже существует, перезаписать?", "File %s is already existing, overwrite?"), 
					            					pathValue
					            					), 
					            					new DialogInterface.OnClickListener(){
						            					@Override
						            					public final void onClick(DialogInterface dialog, int which) {
						            						performExport();					
						            					}
						            					}, 
						            				null);
					            } else {
					            	// export to target
					            	performExport();
					            }
							}
						}, 
						null);
				return false;
			}
		}));
	    
	    // init choice fields editing
	    
	    // encoding
	    ArrayList<String> choiceItems = new ArrayList<String>(); 
	    // availableCharsets returns a map sorted by canonical name, so the choices appear in
	    // alphabetical order and each one is a name that OutputStreamWriter takes in
	    // performExport.
	    SortedMap<String,Charset> allCharsets = Charset.availableCharsets();
	    for (String charsetName : allCharsets.keySet()) choiceItems.add(allCharsets.get(charsetName).name());
	    // The array is captured by the callback below, so the index the dialog reports maps
	    // straight back to a charset name.
	    final CharSequence[] sequences = choiceItems.toArray(new CharSequence[choiceItems.size()]);
	    // Each editable option row gets an action object in column 29 of the options table; the
	    // selected value goes to column 40, which performExport reads back.
	    NoteManager.instance.exportOptions.table.setObject(
	    		NoteManager.instance.exportOptions.encodingId, 
	    		29, 
	    		new DataGridFilter.RowAction(){
			@Override
			public final void onRowAction(int row) {
				HelpDisplay.showChoiceDialog(
						activity, 
						HelpStrings.pickByLocale("Кодировка:", "Encoding:"), 
						sequences, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NoteManager.instance.exportOptions.table.setString(
										NoteManager.instance.exportOptions.encodingId, 
										40, 
										sequences[which].toString()
										);
								dataGrid.invalidate();
							}
				    });						
			}}
	    );
	    
	    // path
	    NoteManager.instance.exportOptions.table.setObject(
	    		NoteManager.instance.exportOptions.fileNameId, 
	    		29, 
	    		new DataGridFilter.RowAction(){
			@Override
			public final void onRowAction(int row) {
				HelpDisplay.showChoiceDialog(
						activity, 
						HelpStrings.pickByLocale("Изменить имя файл:", "Change file name:"), 
						NoteManager.instance.exportOptions.fileActions, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// which is the position in fileActions; only 0, 1 and 2 are
								// handled, and any other position does nothing.
								switch (which) {
								// enter manually
								case 0: 
									// display notepad editor
									NotesPopupWindow.open(
											activity, 
											NoteManager.instance.exportOptions.table.getString(
													NoteManager.instance.exportOptions.fileNameId, 
													40
													), 	
											new NotesPopupWindow.OnTextSubmitListener() {
												@Override
												public final void onSubmit(String enteredText) {
													NoteManager.instance.exportOptions.table.setString(
															NoteManager.instance.exportOptions.fileNameId, 
															40, 
															enteredText
															);
													dataGrid.invalidate();
												}
											});
									break;
								// default
								case 1: 
									// set default path
									String defaultPath = NoteManager.instance.exportOptions.databasePath();
									NoteManager.instance.exportOptions.table.setString(
											NoteManager.instance.exportOptions.fileNameId, 
											40, 
											defaultPath
											);
									dataGrid.invalidate();
									HelpDisplay.showShortToast(defaultPath);
									break;
								// choose path
								case 2: 
									// The file dialog gets a suggested new file name and request
									// code 1; onActivityResult stores its ResultPath extra in the
									// path row.
									Intent intent = new Intent(activity, ActivityFileDialog.class);
									intent.putExtra("NewFileName", NoteManager.instance.exportOptions.fileName());
									intent.putExtra("IsNewFile", true);
									startActivityForResult(intent, 1);
									break;
								}							
							}
				    });						
			}}
	    );
	    
	    // flag text
	    NoteManager.instance.exportOptions.table.setObject(
	    		NoteManager.instance.exportOptions.presetId, 
	    		29, 
	    		new DataGridFilter.RowAction(){
			@Override
			public final void onRowAction(int row) {
				HelpDisplay.showChoiceDialog(
						activity, 
						HelpStrings.chooseValueLabel, 
						NoteManager.instance.exportOptions.formatPresets, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// which == 0 is passed as the flag, so the first entry of formatPresets
								// means csv; readFieldValues runs before the grid is redrawn.
								NoteManager.instance.exportOptions.applyCsvMode(which == 0);
								NoteManager.instance.exportOptions.readFieldValues();
								dataGrid.invalidate();
							}
				    });						
			}}
	    );
	    
	    // delimiters
	    NoteManager.instance.exportOptions.table.setObject(
	    		NoteManager.instance.exportOptions.newLineId, 
	    		29, 
	    		new ValuePicker(
	    				NoteManager.instance.exportOptions.newLineSymbols, 
	    				"; ", 2
	    				));
	    // Like the delimiter row above, each ValuePicker gets the default text used for manual
	    // entry and the highest option index that uses it. The delimiter row uses "; " for indexes
	    // 1 and 2; the quote and brace rows pass -1, which the constructor raises to 1.
	    NoteManager.instance.exportOptions.table.setObject(
	    		NoteManager.instance.exportOptions.quoteId, 
	    		29, 
	    		new ValuePicker(
	    				NoteManager.instance.exportOptions.quoteSymbols, 
	    				"'", -1
	    				));
	    NoteManager.instance.exportOptions.table.setObject(
	    		NoteManager.instance.exportOptions.openBraceId, 
	    		29, 
	    		new ValuePicker(
	    				NoteManager.instance.exportOptions.openBraceSymbols, 
	    				"{", -1
	    				));
	    NoteManager.instance.exportOptions.table.setObject(
	    		NoteManager.instance.exportOptions.closeBraceId, 
	    		29, 
	    		new ValuePicker(
	    				NoteManager.instance.exportOptions.closeBraceSymbols,
	    				"}", -1
	    				));
	    
	    // columns
	    NoteManager.instance.exportOptions.table.setObject(
	    		NoteManager.instance.exportOptions.columnsId, 
	    		29, 
	    		new DataGridFilter.RowAction(){
			@Override
			public final void onRowAction(int row) {
				// column config
				Intent intent = new Intent(activity, ActivityExportColumns.class);
				// Request code 2 has no case of its own in onActivityResult; its result only goes
				// to the grid's handler.
				activity.startActivityForResult(intent, 2);
			}}
	    );

	    // set event listeners
    	dataGrid.setOnBeforeCellClickListener(new DataGridView.CellClickListener() {public final boolean onCellClick(DataGridView.CellInfo clickedCell) {
    		// Both listeners delegate to gridModel, the same exportOptions object whose rows carry
    		// the actions set above.
    		return activity.gridModel.handleCellClick(activity, activity.dataGrid, clickedCell); }
    		});
    	dataGrid.setOnAfterCellEditListener(new DataGridView.CellClickListener() {public final boolean onCellClick(DataGridView.CellInfo clickedCell) {
    		return activity.gridModel.handleCellChange(activity.dataGrid, clickedCell); }
    		});
	    
        } else {
        	// Without NoteManager.instance or its export options, none of the grid setup runs, and
        	// the activity is passed to AppHelpers.restartApp instead.
        	AppHelpers.restartApp(this);
        }
    }

    // helper class to show items
    final class ValuePicker implements DataGridFilter.RowAction {
		/**
		 * Default text offered when manual entry starts from a preset.
		 */
		String defaultText;
		/**
		 * Highest stored option index for which manual entry starts from defaultText rather than
		 * from the stored text; always at least 1.
		 */
		int limit;

		/**
		 * Shows items for the clicked row. Position 0 opens a text editor, and any other position
		 * stores that entry's text directly.
		 */
		@Override
		public final void onRowAction(final int row) {
		HelpDisplay.showChoiceDialog(
    			ActivityAdvancedExport.this, 
    			HelpStrings.chooseValueLabel, 
    			items, 
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, final int which) {
    					final AlertDialog alertDialog = (AlertDialog) dialog;
    					// The chosen text is read back from the dialog's own list adapter, so it
    					// is exactly what was displayed.
    					final String value = alertDialog.getListView().getAdapter().getItem(which).toString();
    					switch (which) {
    					// enter manually
    					case 0: 
    						// display notepad editor for top of the list
    						// init value
    						int optionIndex = NoteManager.instance.exportOptions.table.getInt(row, 36);
    						// A stored index from 1 to limit means the row holds a preset, so the
    						// editor starts from defaultText; index 0 or an index above limit starts
    						// from the stored text. For example, with the delimiter row (limit 2)
    						// and stored index 2, the editor opens with "; ".
    						String enteredValue = optionIndex > 0 && optionIndex <= limit ? defaultText : NoteManager.instance.exportOptions.table.getString(row, 40); 
    						NotesPopupWindow.open(
    								ActivityAdvancedExport.this, 
    								enteredValue, 	
    								new NotesPopupWindow.OnTextSubmitListener() {
    									@Override
    									public final void onSubmit(String enteredText) {
    										NoteManager.instance.exportOptions.table.setString(row, 40, enteredText);
    										// Index 0 marks a manual value. Because performExport
    										// skips processing only for index 1, a manual value
    										// always enables replacement.
    										NoteManager.instance.exportOptions.table.setInt(row, 36, which);
    										dataGrid.invalidate();
    									}
    								});
    						break;
    					default:
    						// store the chosen value and its option index
    						NoteManager.instance.exportOptions.table.setString(row, 40, value);
    						// performExport leaves text unchanged for index 1 and splits lines
    						// into extra rows for index 2 on the delimiter row; every other index
    						// replaces with the stored text.
    						NoteManager.instance.exportOptions.table.setInt(row, 36, which);
    						dataGrid.invalidate();
    						break;
    					}
    				}
    			}
    		);
    	}
 		public ValuePicker(CharSequence[] items, String defaultText, int limit) {
			this.items = items;
			this.defaultText = defaultText;
			// Limits of zero or below become 1, so only option 1 prefills the editor with the
			// default.
			this.limit = limit <= 0 ? 1 : limit;
		}
		private CharSequence[] items; 
    }
 
    /**
     * Turns backslash escapes typed into option rows into real characters before they are written,
     * so markers such as a tab or line feed can be entered as text.
     */
    public static final class Unescaper {
        /**
         * escapeChars must stay in ascending order because unescape finds entries with
         * Arrays.binarySearch; unescapeChars holds the matching result at the same index.
         */
        private static char[] escapeChars = new char[] {'"', '\'', '\\', 'b', 'f', 'n', 'r', 't'};
        private static char[] unescapeChars = new char[] {'\"', '\'', '\\', '\b', '\f', '\n', '\r', '\t'};

        /**
         * There are three alternatives, each captured in its own group. Group 1 is a single-letter
         * escape. Group 2 is an octal number of one to three digits, where a three-digit number
         * starts with 0 to 3, so the maximum is 377 octal (255). Group 3 is four hex digits after
         * one or more u letters.
         */
        private static Pattern escapePattern =
            Pattern.compile("\\\\(?:(b|t|n|f|r|\\\"|\\'|\\\\)|((?:[0-3]?[0-7])?[0-7])|u+(\\p{XDigit}{4}))");
        
        
        /**
         * appendReplacement and appendTail copy the text between matches unchanged, so a backslash
         * not followed by a known escape stays as typed. For example, backslash-t becomes a tab,
         * backslash-101 becomes A, and backslash-u0041 also becomes A.
         */
        public static String unescape(CharSequence s) {
            StringBuffer sb = new StringBuffer();
            Matcher m = escapePattern.matcher(s);
           
            while (m.find()) {
                // quoteReplacement is needed because a result that is a backslash or dollar sign
                // would otherwise be read as a group reference. Matcher.start returns -1 for a
                // group that did not take part, which picks the branch.
                m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(
				    
				    // Escaped regular char
				    (m.start(1) >= 0) 
					? unescapeChars[Arrays.binarySearch(escapeChars, m.group(1).charAt(0))]

				    // Octal escape char
				    : (m.start(2) >= 0) 
					? (char) Integer.parseInt(m.group(2), 8) 

				    // Unicode escape char
				    : (char) Integer.parseInt(m.group(3), 16))));
            }
            
            m.appendTail(sb);
            return sb.toString();
        }
    }
    
    /**
     * Static: it reads everything from NoteManager.instance and GridPrefsManager, and it runs only
     * after onCreate found exportOptions set. Any exception, such as an unknown encoding name, a
     * bad date pattern or an unwritable path, ends the export with an error toast.
     */
    public static void performExport() {
		try {
			// create resources
            String pathValue;
			String encodingValue;
			boolean writeHeader;
			boolean writeTitles;
			boolean skipEmpty;
			boolean closeGroups;
			boolean onlyRetained;
			
			String decimalSeparator;
			SimpleDateFormat dateFormat;
			
			String delimiterValue; int delimiterStep;
			String quoteValue; int quoteStep;
			String braceOpenValue; int braceOpenStep;
			String braceCloseValue; int braceCloseStep;
			
			String cellOpenMark;
			String cellCloseMark;
			String columnDelimiter;
			
			String rowDelimiter;
			String flagYesValue;
			String flagNoValue;
			String indentLevelText;
			
            // file output
			pathValue = NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.fileNameId, 40);
			encodingValue = NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.encodingId, 40);
			// Boolean options are read from column 37, text values from column 40 and chosen
			// option indexes from column 36 of their rows.
			writeHeader = NoteManager.instance.exportOptions.table.getBool(NoteManager.instance.exportOptions.headersId, 37);
			writeTitles = NoteManager.instance.exportOptions.table.getBool(NoteManager.instance.exportOptions.totalsId, 37);
			skipEmpty = NoteManager.instance.exportOptions.table.getBool(NoteManager.instance.exportOptions.skipEmptyId, 37);
			closeGroups = NoteManager.instance.exportOptions.table.getBool(NoteManager.instance.exportOptions.emptyLinesId, 37);
			onlyRetained = NoteManager.instance.exportOptions.table.getBool(NoteManager.instance.exportOptions.rangeId, 37);
		    // field formatting
			decimalSeparator = Unescaper.unescape(NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.decimalId, 40));
			// The date pattern is unescaped like the other text options before SimpleDateFormat
			// parses it; an invalid pattern throws into the catch.
			dateFormat = new SimpleDateFormat(Unescaper.unescape(NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.dateFormatId, 40)));
		    // records formatting
			delimiterValue = Unescaper.unescape(NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.newLineId, 40));
			// The step values are the option indexes stored by ValuePicker. 1 leaves text as is;
			// on the delimiter row, 2 splits lines into extra rows.
			delimiterStep = NoteManager.instance.exportOptions.table.getInt(NoteManager.instance.exportOptions.newLineId, 36);
			quoteValue = Unescaper.unescape(NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.quoteId, 40));
			quoteStep = NoteManager.instance.exportOptions.table.getInt(NoteManager.instance.exportOptions.quoteId, 36);
			braceOpenValue = Unescaper.unescape(NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.openBraceId, 40));
			braceOpenStep = NoteManager.instance.exportOptions.table.getInt(NoteManager.instance.exportOptions.openBraceId, 36);
			braceCloseValue = Unescaper.unescape(NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.closeBraceId, 40));
			braceCloseStep = NoteManager.instance.exportOptions.table.getInt(NoteManager.instance.exportOptions.closeBraceId, 36);
		    // global markers
			cellOpenMark = Unescaper.unescape(NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.fieldOpenId, 40));
			cellCloseMark = Unescaper.unescape(NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.fieldCloseId, 40));
			columnDelimiter = Unescaper.unescape(NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.separatorId, 40));
			rowDelimiter = Unescaper.unescape(NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.recordSeparatorId, 40));
			flagYesValue = Unescaper.unescape(NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.boolOnId, 40));
			flagNoValue = Unescaper.unescape(NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.boolOffId, 40));
			indentLevelText = Unescaper.unescape(NoteManager.instance.exportOptions.table.getString(NoteManager.instance.exportOptions.levelSymbolId, 40));
			
            // init destination channel
            OutputStream outputStream = new FileOutputStream(pathValue);
            // The writer uses the charset name chosen from availableCharsets; a name the platform
            // rejects throws and lands in the catch.
            BufferedWriter bufferedWriter = new BufferedWriter(
                new OutputStreamWriter(outputStream, encodingValue));
            
            final ColumnTable dataTable = NoteManager.instance.notes; 
           	StringBuilder stringBuilder = new StringBuilder();
           	// One Date object is reused for every time value, with setTime called before each
           	// format.
           	Date dateValue = new Date();
           	
           	// Decimal text is changed only when the setting differs from ".". The replace is
           	// literal: with ColumnTable.decimalSeparator '.' and the setting ",", "3.5" becomes
           	// "3,5".
           	boolean replaceDecimal = !decimalSeparator.equals(".");
           	String tableDecimalSeparator = String.valueOf(ColumnTable.decimalSeparator);
           	
           	// table header
           	int processed = 0;
           	boolean endNeeded = false;
		    for (int i = 0; i < NoteManager.instance.exportColumns.sorter.getVisibleCount(); i++) {
		    	int columnIndex = NoteManager.instance.exportColumns.sorter.getRow(i);
		    	if (!NoteManager.instance.exportColumns.getBool(columnIndex, 4)) continue;
		    	int columnKey = NoteManager.instance.exportColumns.getInt(columnIndex, 0);
		    	// count columns that have a data label
		    	int exportColumnIndex = GridPrefsManager.columnDefs.findIndex(columnKey);
		    	if (exportColumnIndex >= 0 && !GridPrefsManager.columnDefs.getBool(exportColumnIndex, 9) && !TextUtils.isEmpty(GridPrefsManager.columnDefs.getString(exportColumnIndex, 10))) 
    		    	processed++;
		    	if (writeHeader) {
    		    	int linkId = NoteManager.instance.exportColumns.getInt(columnIndex, 1);
    		    	String columnTitle = NoteManager.instance.exportColumns.getString(columnIndex, 3);
    		    	// A link 7 column writes no cell of its own. It makes the next selected column
    		    	// fill six cells: the first holds that column's title and the rest read level
    		    	// 2 to level 6 (j + 1 for j = 1 to 5).
    		    	switch(linkId) {
    		    	// parent links
    		    	case 7: 
    		    		endNeeded = true;
    		    		break;
    		    	default:
    		    		if (endNeeded) {
        		    		for (int j = 0; j < 6; j++) {
        		    			bufferedWriter.write(cellOpenMark); 
        		    			if (j == 0) bufferedWriter.write(columnTitle);
        		    			else bufferedWriter.write(String.format(HelpStrings.pickByLocale("уровень %d", "level %d"), j + 1)); 
        		    			bufferedWriter.write(cellCloseMark); 
        		    			bufferedWriter.write(columnDelimiter);        		    			
        		    		}
        		    		endNeeded = false;
    		    		} else {
        				bufferedWriter.write(cellOpenMark); 
        				bufferedWriter.write(columnTitle);
        				bufferedWriter.write(cellCloseMark); 
        				bufferedWriter.write(columnDelimiter);
    		    		}
    		    	}
		    	}
		    }
	    	// Each cell already ends with columnDelimiter, so the last header cell is followed by
	    	// both that delimiter and rowDelimiter.
	    	if (writeHeader) bufferedWriter.write(rowDelimiter);
	    	// write titles
	    	if (writeTitles && processed > 0) {
	    		endNeeded = false;
    		    for (int i = 0; i < NoteManager.instance.exportColumns.sorter.getVisibleCount(); i++) {
    		    	int columnIndex = NoteManager.instance.exportColumns.sorter.getRow(i);
    		    	if (!NoteManager.instance.exportColumns.getBool(columnIndex, 4)) continue;
    		    	String columnValue = "";
		    		int exportColumnIndex = GridPrefsManager.columnDefs.findIndex(NoteManager.instance.exportColumns.getInt(columnIndex, 0)); 
		    		// Columns without a definition, or failing the same test used for processed,
		    		// get an empty title cell, so the title cells stay aligned with the header
		    		// cells.
		    		if (exportColumnIndex < 0 || GridPrefsManager.columnDefs.getBool(exportColumnIndex, 9) || TextUtils.isEmpty(GridPrefsManager.columnDefs.getString(exportColumnIndex, 10))) 
    				;else { columnValue = GridPrefsManager.columnDefs.getString(exportColumnIndex, 10);
    				if (replaceDecimal) columnValue = columnValue.replace(tableDecimalSeparator, decimalSeparator); }
		    		
		    			// write multiple parent levels
		    	    	int linkId = NoteManager.instance.exportColumns.getInt(columnIndex, 1);
		    	    	switch(linkId) {
		    	    	// parent links
		    	    	case 7: 
		    	    		endNeeded = true;
		    	    		break;
		    	    	default:
		    	    		if (endNeeded) {
		        		    		// After a link 7 column, the title goes only into the first of
		        		    		// the six level cells.
		        		    		for (int j = 0; j < 6; j++) {
		        		    			bufferedWriter.write(cellOpenMark); 
		        		    			if (j == 0) bufferedWriter.write(columnValue);
		        		    			else bufferedWriter.write(""); 
		        		    			bufferedWriter.write(cellCloseMark); 
		        		    			bufferedWriter.write(columnDelimiter);        		    			
		        		    		}
		        		    		endNeeded = false;
		        	    		} else {
		      				bufferedWriter.write(cellOpenMark); 
		          		    		bufferedWriter.write(columnValue);
		          		    		bufferedWriter.write(cellCloseMark); 
		          		    		bufferedWriter.write(columnDelimiter);
		          	    		}
		    	    	}      	    		    	
    		    }
        			bufferedWriter.write(rowDelimiter);
	    	}
		    // visible grid
    		// parenting
			int groupCurrentLevel = 1;
		    // groupCurrentLevel holds the depth of the previous row, starting at 1.
		    // hierarchicalMarks holds, for each cell written in the current row, the remaining
		    // lines of a split value or null, in output order.
		    ArrayList<ArrayList<String>> hierarchicalMarks = new ArrayList<ArrayList<String>>();
            for(int rowIndex = 0; rowIndex < dataTable.size(); rowIndex++) {
            	// Rows are visited in tree.sortedRows order; tree arrays such as depth are indexed
            	// through toColumnIndex(srcRow).
            	int srcRow = dataTable.tree.sortedRows[rowIndex];
            	if (onlyRetained) {
            		// With onlyRetained, a row is exported only when the sorter shows it and
            		// tree.isDetachedRow is true.
            		if (!(dataTable.sorter.getPosition(srcRow) >= 0) || !dataTable.tree.isDetachedRow(srcRow)) continue;
            	}
            	// close deeper groups first, if selected
                while(closeGroups && groupCurrentLevel > dataTable.tree.depth[dataTable.toColumnIndex(srcRow)]) {
                	// With closeGroups, each level the new row is shallower than the previous one
                	// adds an empty line. Going from depth 3 to depth 1 writes two rowDelimiters
                	// before the row.
                	groupCurrentLevel--;
    			    	bufferedWriter.write(rowDelimiter);
                }
    			// placeholder
                hierarchicalMarks.clear();
    			// entered folder as parent or started caption
        		groupCurrentLevel = dataTable.tree.depth[dataTable.toColumnIndex(srcRow)]; 
    			// endNeeded is reset for each row, so a link 7 column that is the last selected
    			// column has no effect.
    			endNeeded = false;
    			// set when a multiline value has lines left
    			boolean extraLines = false;
    			// walk over fields
    		    for (int i = 0; i < NoteManager.instance.exportColumns.sorter.getVisibleCount(); i++) {
    		    	int columnIndex = NoteManager.instance.exportColumns.sorter.getRow(i);
    		    	if (!NoteManager.instance.exportColumns.getBool(columnIndex, 4)) continue;
    		    	String stringValue = "";
    		    	ArrayList<String> auxillaryValue = null;
    		    	boolean writeAsInteger = false;
    		    	int integerValue = -1;
        	    	int linkId = NoteManager.instance.exportColumns.getInt(columnIndex, 1);
        	    	switch(linkId) {
   	    		// value links
    	    	case 0:
    	    		// A column whose key has no definition is skipped entirely and writes no cell.
    	    		int exportColumnIndex = GridPrefsManager.columnDefs.findIndex(NoteManager.instance.exportColumns.getInt(columnIndex, 0)); if (exportColumnIndex < 0) continue;
    	    		// The field index comes from column 2 of the definition, or from column 1 when
    	    		// column 2 is negative.
    	    		int valueIndex = GridPrefsManager.columnDefs.getInt(exportColumnIndex, 2);
    	    		if (valueIndex < 0) valueIndex = GridPrefsManager.columnDefs.getInt(exportColumnIndex, 1);
    	    		// Output depends on the field's type in the notes table; a type not listed
    	    		// here gives an empty cell.
    	    		switch (dataTable.fields.get(valueIndex).type)
    	    		{
    	    		case Int:
    	    			stringValue = String.valueOf(dataTable.getInt(srcRow, valueIndex));
    	    			break;
    	    		case Bool:
    	    			stringValue = dataTable.getBool(srcRow, valueIndex) ? flagYesValue : flagNoValue;
    	    			break;
    	    		case String:
    	    			stringValue = dataTable.getString(srcRow, valueIndex);
    	    			if (stringValue == null) stringValue = "";
    	    			// unescape values
    	    			if (quoteStep != 1) stringValue = stringValue.replace("\"", quoteValue);
    	    			// Unless a row's option index is 1, double quotes become quoteValue, and
    	    			// the cell open and close markers inside the text become the brace values,
    	    			// so data does not break the cell markers.
    	    			if (braceOpenStep != 1) stringValue = stringValue.replace(cellOpenMark, braceOpenValue);
    	    			if (braceCloseStep != 1) stringValue = stringValue.replace(cellCloseMark, braceCloseValue);
    	    			// Line endings are normalized to \n first, so \r\n counts as one break.
    	    			// Step 2 keeps the first line in the cell and moves the rest to
    	    			// auxillaryValue; any other step except 1 joins the lines with
    	    			// delimiterValue, so "a\r\nb" with " | " becomes "a | b".
    	    			if (delimiterStep != 1) 
	    	    				// split lines into extra rows
	    	    				if (delimiterStep == 2) 
	    	    				{ stringValue = stringValue.replace("\r\n", "\n").replace("\r", "\n"); 
	            	    			if (stringValue.contains("\n")) {
	            	    				// split drops trailing empty strings, so "a\n" leaves no
	            	    				// extra lines and auxillaryValue stays null.
	            	    				ArrayList<String> items = new ArrayList<String>( Arrays.asList( stringValue.split("\n") ) );
	            	    				stringValue = items.get(0); items.remove(0);
	            	    				if (items.size() > 0) { auxillaryValue = items; extraLines = true; } else auxillaryValue = null;
	            	    			}
	    	    				} else {
	        	    				stringValue = stringValue.replace("\r\n", "\n").replace("\r", "\n");
	        	    				stringValue = stringValue.replace("\n", delimiterValue);
	    	    				}
    	    			break;
    	    		case Double:
    	    			stringValue = ColumnTable.formatDecimal(dataTable.getDouble(srcRow, valueIndex));
        	    		if (replaceDecimal) stringValue = stringValue.replace(tableDecimalSeparator, decimalSeparator);
    	    			break;
    	    		case Long:
    	    			long timeValue = dataTable.getLong(srcRow, valueIndex);
    	    			// Only positive values are formatted as times; 0 or a negative value gives
    	    			// an empty cell.
    	    			if (timeValue > 0) { dateValue.setTime(timeValue); stringValue = dateFormat.format(dateValue); } else
    	    				stringValue = "";
    	    			break;
    	    		default:
    	    			stringValue = "";
    	    			break;
    	    		}
  	    		break;
    	    	// service columns
      	    	case 1:
            		// Link ids 1, 4 and 5 always write a number; link 2 writes one only when it is
            		// not negative.
            		integerValue = dataTable.rowId(srcRow);
    	    		writeAsInteger = true;
    	    		break;
    	    	case 2:
            		// A negative group row leaves writeAsInteger false, so the cell stays empty.
            		integerValue = dataTable.tree.groupRow[dataTable.toColumnIndex(srcRow)];
            		writeAsInteger = integerValue >= 0;
    	    		break;
    	    	case 3:
        	    	final boolean opened = dataTable.tree.isExpandedRow(srcRow);
        	    	stringValue = opened ? flagYesValue : flagNoValue;
    	    		break;
    	    	case 4:
            		writeAsInteger = true;
            		integerValue = dataTable.tree.childCount[dataTable.toColumnIndex(srcRow)];
    	    		break;
    	    	case 5:
            		writeAsInteger = true;
            		integerValue = dataTable.tree.depth[dataTable.toColumnIndex(srcRow)];
            		break;
    	    	case 6:
            		final char space = ' ';
            		stringBuilder.setLength(0);
            		int level = dataTable.tree.depth[dataTable.toColumnIndex(srcRow)];
            		// The indent text is repeated depth times and followed by one space. Depth 0
            		// gives only the space; depth 2 with "--" gives "---- ".
            		if (level > 0) do {
            			stringBuilder.append(indentLevelText);
            		} while(--level > 0);
            		stringBuilder.append(space);
            		stringValue = stringBuilder.toString();
	    			break;
        	    default:
        	    	break;
    	    	}      	    	
    	    	// process integer values
    	    	if (writeAsInteger) stringValue = String.valueOf(integerValue);
    	    	// link 7 makes the next column span all parent levels
    	    	if (linkId == 7) {
    	    		endNeeded = true;
    	    	} else {
			    	// output how many parent levels have to be completed
			    	if (endNeeded) {
			    		for (int j = 0; j < 6; j++) {
		    		    	bufferedWriter.write(cellOpenMark); 
		    		    	// In the six level cells, the value lands in the cell whose index
		    		    	// equals the row's depth, so a depth 2 note fills the third cell; a
		    		    	// depth of 6 or more writes it in none. Every level cell adds a mark,
		    		    	// which keeps positions aligned for the extra lines.
		    		    	if (j == dataTable.tree.depth[dataTable.toColumnIndex(srcRow)]) {
		    		    		bufferedWriter.write(stringValue);
		    		    		hierarchicalMarks.add(auxillaryValue);
		    		    	} else hierarchicalMarks.add(null);
		    		    	bufferedWriter.write(cellCloseMark); 
		        		    bufferedWriter.write(columnDelimiter);
			    		}
			    		endNeeded = false;
			    	} else {
			    		// output record according to default or user supplied settings 
			    		if (!skipEmpty || !TextUtils.isEmpty(stringValue)) {
	        		    	// With skipEmpty, an empty value writes no cell and adds no mark, so
	        		    	// the later cells of that line shift left.
	        		    	bufferedWriter.write(cellOpenMark); 
	        		    	bufferedWriter.write(stringValue);
			        		hierarchicalMarks.add(auxillaryValue);
	        		    	bufferedWriter.write(cellCloseMark); 
	        		    	bufferedWriter.write(columnDelimiter);
			    		}
			    	}
    	    	}
    		    }
    		    
			    // complete line 
	    	    bufferedWriter.write(rowDelimiter);
			    
			    // write remaining lines of multiline values as extra rows
            	while (extraLines) {
		    	    // Each pass writes one extra line. For every recorded cell it takes the next
		    	    // remaining line or leaves the cell empty, and it repeats while any list still
		    	    // has lines. For a cell holding a, b and c, the main line shows a and two
		    	    // extra lines show b and c.
		    	    ArrayList<String> values;
            		extraLines = false;
        		    for (int i = 0; i < hierarchicalMarks.size(); i++) {
        		    	bufferedWriter.write(cellOpenMark); 
        		    	values = hierarchicalMarks.get(i);
        		    	if (values != null && values.size() > 0) {
        		    		bufferedWriter.write(values.get(0)); values.remove(0);
        		    		if (values.size() > 0) { extraLines = true; }
        		    	} 
        		    	bufferedWriter.write(cellCloseMark); 
        		    	bufferedWriter.write(columnDelimiter);
        	    	}
        	    	bufferedWriter.write(rowDelimiter);
            	}  
            }

			// export complete, close file
			bufferedWriter.flush();
			// The BufferedWriter is flushed before the stream is closed so that its buffered text
			// reaches the file.
			outputStream.flush();
           	outputStream.close();
           	
           	// inform about results
           	HelpDisplay.showLongToast(HelpStrings.pickByLocale("Экспорт успешно завершён", "Export succesfully finished"));
           	
		} catch (Exception e) {// suppresses all catchable exceptions 
			// The toast includes the exception message in the language that pickByLocale chooses.
			e.printStackTrace();
			HelpDisplay.showLongToast(HelpStrings.pickByLocale(String.format("Ошибка экспорта: %s", e.getMessage()), String.format("Error while exporting: %s", e.getMessage())));
		}
 	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results return before the grid's handler sees them.
		if (resultCode == RESULT_CANCELED) return;
		switch (requestCode) {
			// file chosen
			case 1:
				// Request code 1 comes from the path row's file dialog.
				NoteManager.instance.exportOptions.table.setString(NoteManager.instance.exportOptions.fileNameId, 40, data.getStringExtra("ResultPath"));
				dataGrid.invalidate();
				break;
		}
		// Every result that is not cancelled, including code 2 from the columns screen, is passed
		// on to the grid.
		dataGrid.onActivityResultHandled(requestCode, resultCode, data);
	}

	@Override
    public void onPause() {
		super.onPause();
		// Grid settings are saved on every pause, under settingsName.
		dataGrid.saveCurrentSettings();
	}
	
    @Override
	public void onResume() {
		super.onResume();
    }

    @Override 
    public void onStop(){
       super.onStop();
    }
    
    @Override
	public void onDestroy() {
    	super.onDestroy();
    }
    
    @Override 
    public void onConfigurationChanged(Configuration c) {
        super.onConfigurationChanged(c);
        // The grid is told about the new configuration so it can adjust to a change in
        // orientation.
        dataGrid.checkOrientationChange();
    }    
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to the grid first; the default handling runs only when the grid does not take
		// them.
		return dataGrid.onKeyDownHandled(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	/* Creates the menu items */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	// Clearing on each preparation keeps the single item from being added again.
    	menu.clear();
    	
    	MenuItem menuItem;
    	// The icon is looked up by name in the system resources.
    	menuItem = menu.add(Menu.NONE, 1000, Menu.NONE, HelpStrings.menuLabel);
		// get system icon
		menuItem.setIcon(
				Resources.getSystem().getIdentifier(
				"android:drawable/ic_menu_more", null, null)
		);
    	
    	return true;
    }

    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1000:
        	// Item 1000 toggles the grid's menu, which holds the help and confirm items.
        	dataGrid.toggleMenu();
            break;
        }
        // Every item is reported as handled, including unknown ids.
        return true;
    }
    
	@Override
	public final boolean onItemChosen(int itemId) {
		switch (itemId) {
		// Choosing 10000 runs the same confirmation path as the confirm button.
		case 10000:
			// confirm item runs the export action
			confirmAction.listener.onAction();
			break;
		}
		// Every chosen id is reported as handled, including ids other than 10000.
		return true;
	}
}
