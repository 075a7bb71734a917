/*
 * Shows GridPrefsManager.columnLayout in a DataGridView, filtered to the layout whose id arrives
 * in the "selected_layout_id" intent extra. Extra up and down menu items let the user move the
 * selected row. onCreate sets up the grid in order: settings rows, behaviour and icon flags, the
 * shared popup menu, listeners, and finally the table filter and index rebuild. onPause saves the
 * grid preferences and then the NoteManager data, and the grid gets the first chance at key
 * presses and activity results.
 */
package com.velsaren;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.alrevia.R;

import unnamed.ColumnTable;
import unnamed.RowFilterSort;
import unnamed.GridLayoutModel;
import unnamed.GridPrefsManager;
import unnamed.HelpDisplay;
import unnamed.HelpStrings;
import unnamed.NoteManager;

// activity for editing the column layout
public class ActivityColumnLayout extends Activity implements DataGridView.ItemChoiceListener {
	/**
	 * Bound in onCreate; every listener and lifecycle method below works through it.
	 */
	private DataGridView grid;

	// static data
	// popup menu model, shared by all instances of the window
	private static GridLayoutModel sharedMenu = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		// The result is preset to OK, so leaving by Back still reports RESULT_OK to the caller.
		setResult(Activity.RESULT_OK);
		
		// set title
		setTitle(HelpStrings.pickByLocale("Расположение колонок", "Column layout"));

		// get refs to the grid widget
		grid = (DataGridView) findViewById(R.id.datagrid01);
		grid.settingsName = "column layout";
		grid.dataTable = GridPrefsManager.columnLayout;
		grid.tableAdapter = GridPrefsManager.columnLayout.layoutFilter;

		// visibility
		int fld = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Видима", "Visible"), 32, 35);
		// findOrCreateSettingsRow returns the columnDefs row for that label, and the flags are
		// then set on that row; the numeric arguments are kept exactly as written.
		GridPrefsManager.columnDefs.setBool(fld, 14, true );
		GridPrefsManager.columnDefs.setBool(fld, 19, true );

		// column name
		fld = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Колонка", "Column"), 8, 275);
		GridPrefsManager.columnDefs.setBool(fld, 9, true );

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

		// icons
		grid.showNavigateIcon = true;
		grid.showAddIcon = false;
		grid.showEditIcon = false;
		grid.showDeleteIcon = false;
		grid.showSettingsIcon = true;
		grid.showBackIcon = true;
		grid.editableByDefault = true;

		grid.backKeyLevelUp = true;

		// create drawables
		grid.initDrawables();

		// получатель выбранных пунктов меню
		grid.onItemSelectedListener = this;

		// tune icons and PopUp menu items
		// меню создается один раз, все пересозданные окна ссылаются на то же меню
		if (sharedMenu != null) {
			grid.columnMenuSource = sharedMenu;	
		}
		else {
			// A single assignment stores the new model in both the static field and this grid.
			grid.columnMenuSource = sharedMenu = new GridLayoutModel();
			int helpSection = grid.columnMenuSource.addSection( false );

			// help on column layout
			grid.columnMenuSource.addMenuItem( -1, helpSection,
					HelpStrings.columnLayoutTitle, R.drawable.ic_menu_helpmessage, 
					HelpStrings.columnLayoutHelpText );
			// The build step runs only after every item has been added, so the shared model holds
			// exactly the items added above.
			grid.columnMenuSource.build( true, true, true );
		}
		
		final ActivityColumnLayout activity = this;

		// additional menu items
		grid.extraMenuItems.add(new DataGridView.ColumnMenuItem( getResources().getDrawable(R.drawable.ic_menu_down),
				new DataGridView.ActionListener() {
					public final boolean onAction() {
						// findIndex is negative when the selected key is not in the table, for
						// example when nothing has been selected yet; in that case the move is
						// refused with a toast.
						if (activity.grid.dataTable.findIndex(activity.grid.selectedRow) >= 0) {
							activity.grid.moveRecordRelative(ColumnTable.Anchor.After);
						} else
							HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
						return false;
					}
				}));

		grid.extraMenuItems.add(new DataGridView.ColumnMenuItem( getResources().getDrawable(R.drawable.ic_menu_up),
						new DataGridView.ActionListener() {
					public final boolean onAction() {
						if (activity.grid.dataTable.findIndex(activity.grid.selectedRow) >= 0) {
							activity.grid.moveRecordRelative(ColumnTable.Anchor.Before);
						} else
							HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
						return false;
					}
				}));

		// select the clicked row
		grid.setOnBeforeCellClickListener(new DataGridView.CellClickListener() {
			public final boolean onCellClick(DataGridView.CellInfo sentCell) {
				if (sentCell.rowIndex >= 0) {
					int oldRecord = activity.grid.selectedRow;
					// convert internal row ID to external unique key
					activity.grid.selectedRow = activity.grid.dataTable.rowId(sentCell.rowKey);
					activity.grid.invalidate();
					// repeated click on the same row
					if (!sentCell.fromOutside && oldRecord == activity.grid.selectedRow) {
						activity.grid.defaultSettings.getInt(sentCell.rowIndex, 5);
					}
				}
				// Always returns false, whether or not a row was hit.
				return false;
			}
		});
		
		// фильтр по выбранной раскладке
		Intent intent = getIntent();

		// Filter 0 of the layout table gets the intent's layout id, or -1 if the extra is missing.
		// It is activated and the index rebuilt so the grid lists only that layout's rows, and
		// nothing in this class deactivates it again.
		RowFilterSort.Filter f = GridPrefsManager.columnLayout.layoutFilter.filters.get(0);
		f.intValue = intent.getIntExtra("selected_layout_id", -1);
		f.active = true;
		GridPrefsManager.columnLayout.layoutFilter.rebuildIndex();
	}

	// возвращение из другого окна
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are not forwarded to the grid.
		if (resultCode != RESULT_CANCELED)
			grid.onActivityResultHandled( requestCode, resultCode, data );
	}

	public void onPause() {
		super.onPause();

		// save
		grid.saveGridPrefs();

		// save changes in a data and settings
		NoteManager.instance.saveNotes();
	}

	public void onStop() {
		super.onStop();
	}

	// поворот дисплея
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The grid checks for an orientation change after the base class has applied the new
		// configuration.
		grid.checkOrientationChange();
	}

	// клавиши сначала обрабатывает сетка
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The grid sees each key first, and only keys it leaves unhandled fall through to the
		// default Activity handling.
		return grid.onKeyDownHandled( keyCode, event ) ? true : super.onKeyDown( keyCode, event ); 
	}

	// пункты всплывающего меню
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is cleared on every prepare, so it always holds exactly one item, id 1000.
		menu.clear();
		MenuItem menuItem = menu.add(Menu.NONE, 1000, Menu.NONE, HelpStrings.menuLabel);
		// getIdentifier resolves the system drawable by its name and returns 0 when the name is
		// not found.
		menuItem.setIcon(Resources.getSystem().getIdentifier( "android:drawable/ic_menu_more", null, null));
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1000:
			// Item 1000 toggles the grid's own popup menu instead of opening a native submenu.
			grid.toggleMenu();
			break;
		}
		return true;
	}

	@Override
	public final boolean onItemChosen(int choice) {
	    return true;
	}
}
