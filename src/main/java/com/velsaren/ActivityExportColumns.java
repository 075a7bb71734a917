/*
 * Lets the user review and reorder the entries of NoteManager.instance.exportColumns in a
 * DataGridView. onCreate binds the grid to that table, defines its two settings rows, sets its
 * display flags, attaches a help menu model and adds move-down and move-up actions that shift the
 * selected record. Key presses, configuration changes and activity results are passed on to the
 * grid. onPause saves the grid preferences and the notes data, and the options menu holds a single
 * item that toggles the grid's own menu.
 */
package com.velsaren;

import android.app.Activity;
import android.content.Intent;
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

public class ActivityExportColumns extends Activity implements DataGridView.ItemChoiceListener {
	
	/**
	 * Assigned in onCreate. Every later callback dereferences it, so they all rely on onCreate
	 * having run first.
	 */
	private DataGridView grid;
	/**
	 * Static, so one model outlives each activity instance and is shared by all of them. It is
	 * built by the first onCreate that finds it null, and later instances reuse it without
	 * rebuilding.
	 */
	private static GridLayoutModel helpMenu = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);
		// Set before any user action, so leaving the screen by any route reports RESULT_OK to the
		// caller.
		this.setResult(Activity.RESULT_OK);
		this.setTitle(HelpStrings.pickByLocale("Колонки для экспорта", "Export columns"));
		
		this.grid = (DataGridView) this.findViewById(R.id.datagrid01);
		this.grid.settingsName = "export columns grid";
		this.grid.dataTable = NoteManager.instance.exportColumns;
		{
			// create export flag column
			{
				// The returned index addresses the column definition whose boolean flags are set
				// next in GridPrefsManager.columnDefs.
				final int col = this.grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Экспорт", "Export"), 4, 35);
				GridPrefsManager.columnDefs.setBool(col, 14, true);
				GridPrefsManager.columnDefs.setBool(col, 19, true);
			}

			// create data column
			{
				final int col = this.grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Колонка", "Column"), 3, 275);
				GridPrefsManager.columnDefs.setBool(col, 9, true);
			}
			
			// configure grid
			this.grid.allowTreeOptions = false;
			this.grid.fieldIndexForTree = -1;
			this.grid.expandFromAnyColumn = false;
			this.grid.useSharedColorScheme = true;
			this.grid.expandOnlyByIcon = false;
			this.grid.showBottomIcons = true;
			this.grid.allowIconsOption = true;
			this.grid.allowMoveButtons = true;
			this.grid.allowInsideMove = false;
			this.grid.allowColorSchemesOption = true;
			this.grid.allowHighlightOption = false;
			this.grid.highlightSelectedRow = true;
			this.grid.highlightMode = DataGridView.HighlightMode.None;
			this.grid.showNavigateIcon = true;
			this.grid.showAddIcon = false;
			this.grid.showEditIcon = false;
			this.grid.showDeleteIcon = false;
			this.grid.showSettingsIcon = true;
			this.grid.showBackIcon = true;
			this.grid.editableByDefault = true;
			this.grid.backKeyLevelUp = true;
			this.grid.initDrawables();
			// Choices are reported to onItemChosen, which accepts every key without acting on it.
			this.grid.onItemSelectedListener = this;
			
			// Assign the shared column menu, creating it on first use.
			if (helpMenu != null)
				this.grid.columnMenuSource = helpMenu;
			else {
				helpMenu = new GridLayoutModel();
				this.grid.columnMenuSource = helpMenu;
				
				final int r = helpMenu.addSection(false);
				helpMenu.addMenuItem(-1, r, HelpStrings.selectColumnsTitle, R.drawable.ic_menu_helpmessage, HelpStrings.selectColumnsHint);
				// The model is built once, right after its single item is filled in.
				helpMenu.build(true, true, true);
			}
			
			this.grid.extraMenuItems.add(new DataGridView.ColumnMenuItem(this.getResources().getDrawable(R.drawable.ic_menu_down), 
					new DataGridView.ActionListener() {
				@Override
				public final boolean onAction() {
					// findIndex below zero means no record is selected. In that case the move is
					// skipped and a toast asks the user to select one first.
					if (grid.dataTable.findIndex(grid.selectedRow) >= 0) {
						grid.moveRecordRelative(ColumnTable.Anchor.After);
					} else 
						HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
					// Both move actions return false whether or not anything moved.
					return false;
				}
			}));
			
			this.grid.extraMenuItems.add(new DataGridView.ColumnMenuItem(this.getResources().getDrawable(R.drawable.ic_menu_up), 
					new DataGridView.ActionListener() {
				@Override
				public final boolean onAction() {
					if (grid.dataTable.findIndex(grid.selectedRow) >= 0) {
						grid.moveRecordRelative(ColumnTable.Anchor.Before);
					} else 
						HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
					return false;
				}
			}));
				
			
			this.grid.setOnBeforeCellClickListener(new DataGridView.CellClickListener() {
				@Override
				public final boolean onCellClick(DataGridView.CellInfo info) {
					if (info.rowIndex >= 0) {
						final int oldSelectedRow = grid.selectedRow;
						// The clicked row becomes the selection before the default click handling
						// runs. invalidate redraws the grid so the new highlight shows.
						grid.selectedRow = grid.dataTable.rowId(info.rowKey);
						grid.invalidate();
						
						// if the same row was clicked.
						if (!info.fromOutside && oldSelectedRow == grid.selectedRow) {
							final int column = info.rowIndex;
							grid.defaultSettings.getInt(column, 5);
						}		
					}
					
					return false; // proceed to a default action
				}
			});

		}
		
	}

	@Override
	protected void onActivityResult (final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results return here, so the grid only ever receives non-cancelled results.
		if (resultCode == RESULT_CANCELED)
			return;
		
		this.grid.onActivityResultHandled(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Grid layout and data are both written here because onPause is the last callback Android
		// guarantees before the process may be killed.
		this.grid.saveGridPrefs();
		NoteManager.instance.saveNotes();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onConfigurationChanged(android.content.res.Configuration config) {
		super.onConfigurationChanged(config);		
		this.grid.checkOrientationChange();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// The grid gets the first chance at every key, and only unhandled keys reach the default
		// handling.
		if (this.grid.onKeyDownHandled(keyCode, msg))
			return true;
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Android calls this method before each time the menu is shown. Clearing first keeps the
		// single item from piling up.
		menu.clear();
		// Id 1000 is the value matched in onOptionsItemSelected. The icon is looked up by name in
		// the system resources.
		menu.add(0, 1000, 0, HelpStrings.menuLabel).setIcon(android.content.res.Resources.getSystem().getIdentifier("android:drawable/ic_menu_more", null, null));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case 1000:
				this.grid.toggleMenu();
				break;
		}
		// Returns true even for ids other than 1000, which are otherwise ignored.
		return true;
	}

	@Override
	public final boolean onItemChosen(int key) {
		return true;
	}

}
