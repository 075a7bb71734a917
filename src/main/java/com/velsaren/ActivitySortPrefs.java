/*
 * Shows and edits the sort preferences for one record: a DataGridView is bound to
 * GridPrefsManager.sortPrefsDetails, and its first row filter is set to the id passed in the
 * launching intent. Clicking a row whose settings value is 3 opens a choice dialog, and the chosen
 * index is written into column 2 of that row. Reset, from the remove button, the clear icon or
 * menu id 10000, writes 0 into column 2 of every visible row. The column menu model is static and
 * built once, then shared by later instances. Pausing saves the grid preferences and all notes.
 */
package com.velsaren;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.alrevia.R;

import unnamed.ColumnTable;
import unnamed.GridLayoutModel;
import unnamed.GridPrefsManager;
import unnamed.HelpDisplay;
import unnamed.HelpStrings;
import unnamed.NoteManager;
import unnamed.RowFilterSort;

/**
 * Implements ItemChoiceListener so that entries picked from the grid's column menu come back
 * through onItemChosen.
 */
public class ActivitySortPrefs extends Activity implements DataGridView.ItemChoiceListener {
	
	
	DataGridView grid;
	
	
	/**
	 * Static, so it outlives the activity: the first onCreate builds it and every later instance
	 * reuses the same object instead of adding the entries again.
	 */
	private static GridLayoutModel sharedMenu = null;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {    
         super.onCreate(savedInstanceState);                        
         
         setContentView(R.layout.main);
         // The result is set to OK before anything else, so any way of leaving the screen reports
         // OK to the caller.
         setResult(Activity.RESULT_OK);
         
         setTitle(HelpStrings.pickByLocale("Порядок сортировки","Sort prefs"));
         
         final ActivitySortPrefs activity = this;
         
         this.grid = (DataGridView)findViewById(R.id.datagrid01);         
         this.grid.settingsName = "sort prefs";
         // dataTable and tableAdapter refer to the same sort table; the adapter is its sortDirectionFilter,
         // whose filter (set at the end of onCreate) decides which rows are visible.
         this.grid.dataTable = GridPrefsManager.sortPrefsDetails;
         this.grid.tableAdapter = GridPrefsManager.sortPrefsDetails.sortDirectionFilter;
         
         
         int settingsRow;
                                      
         // findOrCreateSettingsRow returns a row index into columnDefs, and the flags that follow
         // are set on that row.
         settingsRow = this.grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Колонка","Column"), 7, 245);
         GridPrefsManager.columnDefs.setBool(settingsRow, 9, true);
        
         // The 3 passed for this row is the same value the cell click handler tests for in its
         // case 3 branch.
         settingsRow = this.grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Направление","Direction"), 3, 65);
         GridPrefsManager.columnDefs.setBool(settingsRow, 17, true);
         GridPrefsManager.columnDefs.rowId(settingsRow);
         
         
         grid.allowTreeOptions = false;
         grid.fieldIndexForTree = -1;
         grid.expandFromAnyColumn = false;
         
         grid.useSharedColorScheme = true;
         grid.expandOnlyByIcon = false;    
         grid.showBottomIcons = true;
         grid.allowIconsOption = true;
         grid.allowMoveButtons = true;
         grid.allowInsideMove = false;
         grid.allowColorSchemesOption = true;
         
         
         grid.allowHighlightOption = false;
         grid.highlightSelectedRow = true;
         grid.highlightMode = DataGridView.HighlightMode.None;
         
         grid.showNavigateIcon = true;
         grid.showAddIcon = false;
         grid.showEditIcon = false;
         grid.showDeleteIcon = false;
         
         grid.showSettingsIcon = true;
         grid.showBackIcon = true;
         
         grid.editableByDefault = true;
         
         grid.backKeyLevelUp = true;
         
         // Runs after all the display flags above have been set and before the listeners and menus
         // are attached.
         grid.initDrawables();
         
         grid.onItemSelectedListener = this;
                  
         // When a menu is being built, it gets a help group entry and then, after it,
         // a reset entry with id 10000. onItemChosen maps that id to the remove
         // listener.
         if (sharedMenu != null) {
        	 grid.columnMenuSource = sharedMenu;
         }
         else {
        	 grid.columnMenuSource = sharedMenu = new GridLayoutModel();
        	 grid.columnMenuSource.addMenuItem(-1, grid.columnMenuSource.addSection(false), HelpStrings.sortTitle, R.drawable.ic_menu_helpmessage, HelpStrings.sortHelpText);         	          	
        	 
        	 grid.columnMenuSource.addMenuItem(10000, -1, HelpStrings.pickByLocale("Сбросить сортировку","Reset sorting"), R.drawable.ic_menu_clear, null);        	 
        	 
        	 grid.columnMenuSource.build(true, true, true);
         }
         
         // The reset walks visible positions 0 to getVisibleCount() minus 1, turns each position
         // into a row key with getRow, and writes 0 (the "none" entry of the choices below) into
         // column 2. Only rows that pass the current filter are touched.
         grid.setOnButtonRemoveListener(new DataGridView.ActionListener() {
				@Override
				public final boolean onAction() {				
					for (int rowIndex = 0; rowIndex < GridPrefsManager.sortPrefsDetails.sortDirectionFilter.getVisibleCount(); ++rowIndex) {
                   	 int rowKey = GridPrefsManager.sortPrefsDetails.sortDirectionFilter.getRow(rowIndex);
                   	 
                   	 GridPrefsManager.sortPrefsDetails.setInt(rowKey, 2, 0);
                    }                   
					
					grid.invalidate();
					HelpDisplay.showShortToast(HelpStrings.pickByLocale("сортировка сброшена", "sorting is turned off"));
					return false;
				}
         });
         
         
         // extra menu
         
         grid.extraMenuItems.add(
        		 new DataGridView.ColumnMenuItem(getResources().getDrawable(R.drawable.ic_menu_clear), 
        				 new DataGridView.ActionListener() {
        		 					@Override
        		 					public final boolean onAction() {
        		 						// The clear icon reuses the remove listener, so it gives
        		 						// the same reset as menu id 10000.
        		 						grid.onButtonRemoveListener.onAction();
        		 						return false;
        		 					}
        		 }));
         grid.extraMenuItems.add(
                 new DataGridView.ColumnMenuItem(getResources().getDrawable(R.drawable.ic_menu_down), new DataGridView.ActionListener() {
                             @Override
                             public final boolean onAction() {
                                 // A move happens only when findIndex finds selectedRow in the
                                 // table; otherwise the user is asked to select a record first.
                                 // This check is the same for both directions.
                                 if (grid.dataTable.findIndex(grid.selectedRow) >= 0) {
                                     grid.moveRecordRelative(ColumnTable.Anchor.After);
                                 }
                                 else {
                                     HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
                                 }
                                 return false;
                             }
                 }));
              grid.extraMenuItems.add(
                 new DataGridView.ColumnMenuItem(getResources().getDrawable(R.drawable.ic_menu_up), new DataGridView.ActionListener() {
                             @Override
                             public final boolean onAction() {
                                 if (grid.dataTable.findIndex(grid.selectedRow) >= 0) {
                                     grid.moveRecordRelative(ColumnTable.Anchor.Before);
                                 }
                                 else {
                                     HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
                                 }
                                 return false;
                             }
                 }));
         
         
         // The order of these labels is the stored encoding: dialog choice 0 is none, 1 is
         // ascending and 2 is descending, and that index is written into column 2 unchanged.
         final CharSequence[] sequences = new CharSequence[] { HelpStrings.pickByLocale("нет", "none"), HelpStrings.pickByLocale("возрастание", "ascending"), HelpStrings.pickByLocale("убывание","descending")            	                                                                                 
     	};
     	 
         grid.setOnBeforeCellClickListener(
                 new DataGridView.CellClickListener() {                
                     @Override
                     public final boolean onCellClick(final DataGridView.CellInfo cellInfo) {
                         // Clicks with a negative rowIndex do nothing and fall through to return
                         // false.
                         if (cellInfo.rowIndex >= 0) {
                        	 // selectedRow holds a key, not a table index, so the row index from the
                        	 // click is converted with rowId.
                        	 grid.selectedRow = grid.dataTable.rowId(cellInfo.rowKey);
                        	 grid.invalidate();          
                        	 
                        	 // Clicks flagged fromOutside only move the selection; the dialog
                        	 // opens only for direct clicks.
                        	 if (!cellInfo.fromOutside) {                         
                        		 // The kind of column is read from column 5 of defaultSettings at
                        		 // rowIndex, the settings row of the tapped column.
                        		 final int choiceItem = grid.defaultSettings.getInt(cellInfo.rowIndex, 5);

                        		 switch (choiceItem) {                         	 
                        		 case 3: // direction
                        			 HelpDisplay.showChoiceDialog(activity, HelpStrings.pickByLocale("направление:","direction:"), sequences, new DialogInterface.OnClickListener() {
                        				 @Override
                        				 public final void onClick(DialogInterface dialog, int choice) {
                        					 // The row key captured from the click is where the
                        					 // choice is written; for example, picking
                        					 // "descending" stores 2 in column 2.
                        					 GridPrefsManager.sortPrefsDetails.setInt(cellInfo.rowKey, 2, choice);
                        					 grid.invalidate();
                        				 }
                        			 });
                        			 break;
                        		 }
                        	 }
                         }
                         
                         // Always returns false, whatever the branch above did.
                         return false;
                     }
                 });
         
         
         Intent data = getIntent();
         // The first filter of sortDirectionFilter is limited to the id from the intent extra
         // "selected_sortprefs_id", or -1 when the extra is absent. rebuildIndex runs after the
         // change so the visible row list uses the new filter.
         RowFilterSort.Filter filter = GridPrefsManager.sortPrefsDetails.sortDirectionFilter.filters.get(0);
         filter.intValue = 
         		(data.getIntExtra("selected_sortprefs_id", -1));
         filter.active = true;
         GridPrefsManager.sortPrefsDetails.sortDirectionFilter.rebuildIndex();         
	
}
    
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are not passed on to the grid.
		if (resultCode != RESULT_CANCELED) {
			grid.onActivityResultHandled(requestCode, resultCode, data);
		}
	}
	
    @Override
    public void onPause() {
        super.onPause();        
        // The grid layout is saved first and then every note, on each pause.
        grid.saveGridPrefs();        
        NoteManager.instance.saveNotes();
    }		
    
    @Override
    public void onStop() {
    	super.onStop();
    }            
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	grid.checkOrientationChange();    	    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
			// The grid handles the key first; the platform's default handling runs only when the
			// grid declines it.
			return grid.onKeyDownHandled(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu); 
    	
    	// The menu is cleared each time so that only the single item with id 1000 appears. Its
    	// icon is looked up by name in the system resources.
    	menu.clear();
    	
    	menu.add(0, 1000, 0, HelpStrings.menuLabel)
		.setIcon(Resources.getSystem().getIdentifier("android:drawable/ic_menu_more", null, null));
    	
    	
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected (MenuItem menuItem) {
    	// handle item selection
        switch (menuItem.getItemId())
        {
            case 1000:
                    // Item 1000 opens or closes the grid's own menu instead of an Android menu.
                    // The method returns true for every item.
                    grid.toggleMenu();
                    break;
                }
    	return true;
    }



	@Override
	public final boolean onItemChosen(int index) {		
		switch (index) {
			case 10000:
				grid.onButtonRemoveListener.onAction();
				break;
		}	
		return true;
	
	}
	
}
