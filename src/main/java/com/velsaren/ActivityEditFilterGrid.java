/*
 * Edits a DataGridFilter handed over through the static pendingFilter field. onCreate takes that
 * filter, clears the field, and shows the filter's table in a DataGridView with requisite, value
 * and help columns. Cell clicks and finished edits are passed to the filter model. A reset action
 * clears every field flag; it can come from the grid's remove button, an extra icon or menu id
 * 10000. Values picked in another activity come back through onActivityResult with request 13001.
 * On each pause the field values are read and the grid settings saved.
 */
package com.velsaren;

import afzkl.AppHelpers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.alrevia.R;
import com.velsaren.DataGridView.ActionListener;
import com.velsaren.DataGridView.CellClickListener;
import com.velsaren.DataGridView.CellInfo;
import com.velsaren.DataGridView.HighlightMode;
import com.velsaren.DataGridView.ItemChoiceListener;

import unnamed.ColumnTable;
import unnamed.DataGridFilter;
import unnamed.GridLayoutModel;
import unnamed.NoteManager;

import static unnamed.GridPrefsManager.columnDefs;
import static unnamed.HelpDisplay.showShortToast;
import static unnamed.HelpStrings.filterAndSearchTitle;
import static unnamed.HelpStrings.helpLabel;
import static unnamed.HelpStrings.menuLabel;
import static unnamed.HelpStrings.pickByLocale;
import static unnamed.HelpStrings.searchHelpText;

public class ActivityEditFilterGrid extends Activity implements ItemChoiceListener
{
	/**
	 * The caller sets this before starting the activity; onCreate reads it once and sets it back
	 * to null, so a later onCreate without a new value gets null.
	 */
	public static DataGridFilter pendingFilter;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		this.setTitle(pickByLocale("Фильтр", "Filter"));
		this.setResult(RESULT_OK);

		// Without a NoteManager instance, setup stops after passing the activity to
		// AppHelpers.restartApp.
		if (NoteManager.instance == null)
		{
			AppHelpers.restartApp(this);
			return;
		}

		this.getIntent().getBooleanExtra("parameterNameSaveFilters", true);

		// take over the filter handed in by the caller
		filterModel = pendingFilter;
		pendingFilter = null;

		// Display values are refreshed and row groups merged before the grid is bound to the
		// filter's table.
		filterModel.refreshDisplayValues();
		filterModel.mergeRowGroups();

		grid = (DataGridView)findViewById(R.id.datagrid01);
		grid.settingsName = "filter edit";
		grid.dataTable = filterModel.table;

		// Columns are created in order: an unlabeled one, the requisite column the tree is drawn
		// by, the value column, and a help column. The numeric flags on each are written to columnDefs
		// for the grid to use.
		int colIndex = grid.findOrCreateSettingsRow("", 15, 35);
		columnDefs.setBool(colIndex, 19, true);
		columnDefs.setBool(colIndex, 14, true);

		final int requisitRow = grid.findOrCreateSettingsRow(pickByLocale("реквизит", "requisit"), 0, 235);
		columnDefs.setBool(requisitRow, 17, true);

		colIndex = grid.findOrCreateSettingsRow(pickByLocale("значение", "value"), 4, 235);
		columnDefs.setBool(colIndex, 17, true);
		columnDefs.setBool(colIndex, 21, true);
		columnDefs.setBool(colIndex, 22, true);

		// link the requisite column to the value column
		columnDefs.setInt(requisitRow, 26, columnDefs.rowId(colIndex));
		colIndex = grid.findOrCreateSettingsRow(helpLabel, 42, 35);
		columnDefs.setBool(colIndex, 15, true);

		grid.fieldIndexForTree = columnDefs.rowId(requisitRow);

		grid.expandFromAnyColumn = false;
		grid.backKeyLevelUp = true;
		grid.showColumnHeaders = false;
		grid.useSharedColorScheme = true;
		grid.expandOnlyByIcon = false;
		grid.twoLineCells = true;
		grid.showBottomIcons = true;
		grid.allowIconsOption = false;
		grid.allowMoveButtons = false;
		grid.allowColorSchemesOption = true;
		grid.allowHighlightOption = false;
		grid.highlightMode = HighlightMode.None;
		grid.showNavigateIcon = false;
		grid.showAddIcon = false;
		grid.showEditIcon = false;
		grid.showDeleteIcon = false;
		grid.showSettingsIcon = true;
		grid.showBackIcon = true;
		grid.editableByDefault = true;
		grid.initDrawables();
		grid.onItemSelectedListener = this;

		// The menu model is built only once and shared through sMenu; 10000 is the reset entry
		// that onItemChosen handles.
		if (sMenu != null)
			grid.columnMenuSource = sMenu;
		else
		{
			sMenu = grid.columnMenuSource = new GridLayoutModel();
			int helpSection = grid.columnMenuSource.addSection(false);
			grid.columnMenuSource.addMenuItem(-1, helpSection, filterAndSearchTitle, R.drawable.ic_menu_helpmessage, searchHelpText);
			grid.columnMenuSource.addMenuItem(10000, -1, pickByLocale("Сбросить фильтры", "Reset filters"), R.drawable.ic_menu_clear, null);

			grid.columnMenuSource.build(true, true, true);
		}

		grid.setOnButtonRemoveListener(new ActionListener()
		{
			@Override
			public final boolean onAction()
			{
				// Reset clears every field flag, then reads the field values again before
				// repainting and showing a toast.
				filterModel.clearFieldFlags();
				filterModel.readFieldValues();
				grid.invalidate();
				showShortToast(pickByLocale("все фильтры отключены", "all fiters are reset"));
				return false;
			}
		});

		// The clear icon looks up grid.onButtonRemoveListener when clicked, so it runs the same
		// reset as the remove button.
		grid.extraMenuItems.add(new DataGridView.ColumnMenuItem(getResources().getDrawable(R.drawable.ic_menu_clear), new ActionListener()
		{
			@Override
			public final boolean onAction()
			{
				grid.onButtonRemoveListener.onAction();
				return false;
			}
		} ));


		grid.setOnBeforeCellClickListener(new CellClickListener()
		{
			@Override
			public final boolean onCellClick(CellInfo cell)
			{
				// The filter model's result is returned straight to the grid, for clicks here and
				// for finished edits below.
				return filterModel.handleCellClick(ActivityEditFilterGrid.this, grid, cell);
			}
		});

		grid.setOnAfterCellEditListener(new CellClickListener()
		{
			@Override
			public final boolean onCellClick(CellInfo cell)
			{
				return filterModel.handleCellChange(grid, cell);
			}
		});


	}

	/**
	*	Called when an activity you launched exits, giving you the requestCode
	*	you started it with, the resultCode it returned, and any additional
	*	data from it. The resultCode will be RESULT_CANCELED if the activity
	*	explicitly returned that, didn't return any result, or crashed during
	*	its operation.
	* <p/>
	*	You will receive this call immediately before onResume() when your
	*	activity is re-starting.
	*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED)
			return;

		switch (requestCode)
		{
		// fieldIndex names a settings row and selectedRowKey the chosen record. If that row has
		// flag 14 set, the choice goes onto the row itself (flag 15, int 36). Otherwise it goes
		// into the link column of the current record. A negative fieldIndex skips both writes, but
		// row groups are still merged and the grid redrawn.
		case 13001:
			{
				int selectedRowKey = data.getIntExtra("selectedRowKey", -1);
				int fieldIndex = data.getIntExtra("fieldIndex", -1);
				if (fieldIndex >= 0)
				{
					if (filterModel.table.getBool(fieldIndex, 14))
					{
						filterModel.table.setBool(fieldIndex, 15, true);
						filterModel.table.setInt(fieldIndex, 36, selectedRowKey);
					}
					else
					{
						int recordRow = filterModel.dataTable.findIndex(filterModel.currentRow);
						ColumnTable.Field f = filterModel.dataTable.fields.get(fieldIndex);
						filterModel.dataTable.setInt(recordRow, f.linkIndex, selectedRowKey);
					}
				}
				filterModel.mergeRowGroups();
				grid.invalidate();
				grid.requestLayout();
			}
			break;
		}

		// Every non-cancelled result, including 13001, is also passed to the grid.
		grid.onActivityResultHandled(requestCode, resultCode, data);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Each pause reads the field values from the filter model and then saves the grid's
		// current settings.
		filterModel.readFieldValues();

		grid.saveCurrentSettings();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		grid.checkOrientationChange();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The grid gets each key first; unhandled keys fall to the default handling.
		if (grid.onKeyDownHandled(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		// The menu is cleared on every prepare, leaving only item 1000, which toggles the grid's
		// menu.
		menu.clear();
		menu.add(Menu.NONE, 1000, Menu.NONE, menuLabel).setIcon(Resources.getSystem().getIdentifier("android:drawable/ic_menu_more", null, null));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 1000:
			grid.toggleMenu();
			break;

		default:
			break;
		}
		return true;
	}

	private DataGridFilter filterModel;
	private DataGridView grid;

	private static GridLayoutModel sMenu = null;

	@Override
	public final boolean onItemChosen(int itemId)
	{
		// Only 10000 has an action. Other ids, such as the -1 help entry, do nothing but are still
		// reported as handled.
		switch (itemId)
		{
		case 10000: grid.onButtonRemoveListener.onAction(); break;
		}
		return true;
	}

}
