/*
 * Shows the totals table in a grid where the user picks fields, and sets the grid up entirely in
 * onCreate before it is first drawn. It creates or reuses two settings rows in
 * GridPrefsManager.columnDefs and sets the grid's display and permission flags. Tapping a row only
 * moves the grid's selection; the activity never finishes itself. Results from launched
 * activities, key presses and the settings menu all go to the grid, and the grid's preferences are
 * saved on every pause.
 */
package com.velsaren;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.alrevia.R;

import unnamed.GridPrefsManager;
import unnamed.HelpStrings;
import unnamed.AppState;

public class ActivitySelectCustomFields extends Activity {
	/**
	 * Assigned in onCreate; every later callback dereferences it.
	 */
	private DataGridView dataGrid;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The result is RESULT_OK before any interaction, so leaving with Back still reports OK,
		// with no data Intent.
		setResult(Activity.RESULT_OK);
		setTitle(HelpStrings.pickByLocale("Выберите поля для итога", "Select fields for total"));
		ActivitySelectCustomFields activity = this;
		dataGrid = (DataGridView) findViewById(R.id.datagrid01);
		dataGrid.settingsName = "select fields for total";
		dataGrid.dataTable = AppState.TableStore.columns;
		dataGrid.tableAdapter = AppState.TableStore.columns.totalsSorter;
		// Rebuilt after the sorter is attached, so the index matches the current columns
		// contents before the grid draws.
		dataGrid.tableAdapter.rebuildIndex();
		// Returns the row index in GridPrefsManager.columnDefs for this label; the setBool calls
		// that follow write flags into that row by column index, and the variable is reused for
		// the second row.
		int folderRow = dataGrid.findOrCreateSettingsRow(
				HelpStrings.pickByLocale("Выбрано", "Selected"),
				19,
				35);
		GridPrefsManager.columnDefs.setBool(
				folderRow, 14,
				true);
		GridPrefsManager.columnDefs.setBool(
				folderRow, 19,
				true);
		folderRow = dataGrid.findOrCreateSettingsRow(
				HelpStrings.pickByLocale("Название", "Name"),
				1,
				310);
		GridPrefsManager.columnDefs.setBool(
				folderRow, 9,
				true);
		dataGrid.allowTreeOptions = false;
		dataGrid.showColumnHeaders = false;
		dataGrid.fieldIndexForTree = -1;
		dataGrid.expandFromAnyColumn = false;
		dataGrid.useSharedColorScheme = true;
		dataGrid.expandOnlyByIcon = false;
		dataGrid.showBottomIcons = true;
		dataGrid.allowIconsOption = true;
		dataGrid.allowMoveButtons = true;
		dataGrid.allowInsideMove = false;
		dataGrid.allowColorSchemesOption = true;
		dataGrid.allowHighlightOption = false;
		dataGrid.highlightSelectedRow = true;
		dataGrid.highlightMode = DataGridView.HighlightMode.None;
		dataGrid.showNavigateIcon = false;
		dataGrid.showAddIcon = false;
		dataGrid.showEditIcon = false;
		dataGrid.showDeleteIcon = false;
		dataGrid.showSettingsIcon = true;
		dataGrid.showBackIcon = true;
		dataGrid.editableByDefault = true;
		dataGrid.backKeyLevelUp = true;
		// Called only after every display and permission flag above has been assigned.
		dataGrid.initDrawables();
		dataGrid.setOnButtonRemoveListener(new DataGridView.ActionListener() {
			
			@Override
			public boolean onAction() {
				return false;
			}
		});
		// Negative rowIndex values are ignored; otherwise the selection becomes the rowId of the
		// tapped key and the grid repaints. The listener returns false even after changing the
		// selection.
		dataGrid.setOnBeforeCellClickListener(new DataGridView.CellClickListener() {

			@Override
			public boolean onCellClick(DataGridView.CellInfo cellInfo) {
				if (cellInfo.rowIndex >= 0) {
					activity.dataGrid.selectedRow = activity.dataGrid.dataTable.rowId(cellInfo.rowKey);
					activity.dataGrid.invalidate();
					if (cellInfo.fromOutside) {
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results with RESULT_CANCELED are dropped; every other result is passed to the grid.
		if (resultCode != Activity.RESULT_CANCELED)
			dataGrid.onActivityResultHandled(requestCode, resultCode, intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause, so grid preferences are written whenever the activity leaves the
		// foreground.
		dataGrid.saveGridPrefs();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		dataGrid.checkOrientationChange();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The grid sees each key first; only keys it does not handle reach the default Activity
		// handling.
		if (dataGrid.onKeyDownHandled(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Clearing first means the single item is rebuilt on each prepare and is never duplicated.
		menu.clear();
		menu.add(Menu.NONE, 1202, Menu.NONE,
				HelpStrings.pickByLocale("Настройки таблицы", "Grid settings")).setIcon(R.drawable.ic_menu_tablset);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1202:
			dataGrid.showSettingsPopup();
			break;
		}
		// Returns true for every item id, including ids not handled here.
		return true;
	}

}
