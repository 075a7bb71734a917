/*
 * Lists the custom field definitions in AppState.TableStore.columns and lets the user add, edit
 * and reorder them. Add creates a row filled with defaults, and both add and edit open
 * ActivityEditCustomField with the row id under "parameterNameRecordKey", using request code 1.
 * When the editor returns, onActivityResult takes the selected key from the result, clears it if
 * the row is gone, and scrolls it into view. fieldsChanged is set whenever the editor is opened
 * and is checked in onDestroy to show a restart toast, while onPause saves the grid preferences
 * and TableStore state.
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

import unnamed.AppState;
import unnamed.ColumnTable;
import unnamed.GridLayoutModel;
import unnamed.GridPrefsManager;
import unnamed.HelpDisplay;
import unnamed.HelpStrings;

// activity listing the custom fields
public class ActivityCustomFields extends Activity implements DataGridView.ItemChoiceListener {
	private DataGridView grid; // сетка экрана
	/**
	 * Set as soon as add or edit opens the editor, even if the user then cancels; it is read only
	 * in onDestroy.
	 */
	private boolean fieldsChanged = false; // были изменения в "дополнительных колонках"
	
	// static data
	// popup menu model, shared by all instances of the window
	private static GridLayoutModel sharedMenu = null;  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		// The result is preset to OK, so leaving by Back reports RESULT_OK.
		setResult(Activity.RESULT_OK);
		
		// set title
		setTitle( HelpStrings.additionalColumnsLabel );

		// get refs to the grid widget
		grid = (DataGridView) findViewById(R.id.datagrid01);
		grid.settingsName = "custom fields";
		grid.dataTable = AppState.TableStore.columns;

		// fields
		int fld = grid.findOrCreateSettingsRow( HelpStrings.pickByLocale("Название", "Name"),
				1, 315);
		// fld is the columnDefs row returned for the Name label, and the flag is set on that row.
		GridPrefsManager.columnDefs.setBool(fld, 17, true );

		int typeFld = grid.findOrCreateSettingsRow( HelpStrings.pickByLocale("Тип", "Type"),
				3, 35);
		GridPrefsManager.columnDefs.setBool(typeFld, 17, true );
		GridPrefsManager.columnDefs.setBool(typeFld, 21, true );
		GridPrefsManager.columnDefs.setBool(typeFld, 22, false );

		// The Name settings row stores the type row's rowId, a stable key, rather than its index
		// typeFld.
		GridPrefsManager.columnDefs.setInt(fld, 26, GridPrefsManager.columnDefs.rowId(typeFld));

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
		grid.showAddIcon = true;
		grid.showEditIcon = true;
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
		if(sharedMenu!=null)
			grid.columnMenuSource = sharedMenu;
		else {
			// Only the first instance builds the menu; the model is stored in both the static
			// field and the grid.
			grid.columnMenuSource = sharedMenu = new GridLayoutModel();
			int helpSection = grid.columnMenuSource.addSection( false );

			// help item
			grid.columnMenuSource.addMenuItem( -1, helpSection,
					HelpStrings.customColumnsTitle, R.drawable.ic_menu_helpmessage, 
					HelpStrings.customColumnsHelpText );
			
			// own menu items
			grid.columnMenuSource.addMenuItem(10000, -1,
					HelpStrings.pickByLocale("Добавить поле", "Add column"), 
					R.drawable.ic_menu_add, null);

			// Items 10000 and 10001 come back through onItemChosen, which calls the add listener
			// or editSelectedField.
			grid.columnMenuSource.addMenuItem(10001, -1,
					HelpStrings.pickByLocale("Редактировать поле", "Edit column"), 
					R.drawable.ic_menu_edit, null);
			grid.columnMenuSource.build( true, true, true );
		}
		
		final ActivityCustomFields activity = this;

		grid.setOnButtonEditListener( new DataGridView.ActionListener() {
            public final boolean onAction() {
				activity.editSelectedField();
	            return false;
            }
		});
		
		grid.setOnButtonAddListener( new DataGridView.ActionListener() {
            public final boolean onAction () {
				// The flag is set first, before the row exists, so the restart toast appears even
				// if the editor is cancelled.
				activity.fieldsChanged = true;
				
				// The order value is read before addRow and then assigned to the new row k.
				int q = AppState.TableStore.columns.nextOrder();

				// создать новую строку
				int k = AppState.TableStore.columns.addRow();
				// установить ее порядок
				AppState.TableStore.columns.setOrder(k, q);

				// A new field starts with fixed defaults, and its data type is FieldType.Bool.
				AppState.TableStore.columns.setBool(k, 5, true);
				AppState.TableStore.columns.setInt(k, 0, AppState.TableStore.notesTableId);
				// data type
				AppState.TableStore.columns.setInt(k, 2, ColumnTable.FieldType.Bool.ordinal());
				AppState.TableStore.columns.setInt(k, 6, -1);
				AppState.TableStore.columns.setInt(k, 8, -1);
				AppState.TableStore.columns.setBool(k, 11, false);
				AppState.TableStore.columns.setBool(k, 13, false);
				AppState.TableStore.columns.setBool(k, 14, true);
				AppState.TableStore.columns.setBool(k, 15, false);
				AppState.TableStore.columns.setBool(k, 16, false);
				AppState.TableStore.columns.setInt(k, 17, 1);

				// default name
				AppState.TableStore.columns.setString(k, 1, String.format( HelpStrings.pickByLocale("новое поле %d", "new field %d"), 
						AppState.TableStore.columns.rowId(k)));

				// The default name built above uses rowId(k), so a row with id 7 is named "new
				// field 7" in English. rebuildLinks runs only after all values are set.
				AppState.TableStore.columns.rebuildLinks(false, false, false);

				Intent intent = new Intent(activity, ActivityEditCustomField.class);
				// The editor gets the row id, not the index k, which is the same key form that
				// editSelectedField sends.
				intent.putExtra("parameterNameRecordKey", AppState.TableStore.columns.rowId(k));
				activity.startActivityForResult(intent, 1);
                // Request code 1 sends the editor's result back to onActivityResult.
                return false;
            }
		});

		// additional menu items
		grid.extraMenuItems.add( new DataGridView.ColumnMenuItem( getResources().getDrawable(R.drawable.ic_menu_down),
				new DataGridView.ActionListener() {
					public final boolean onAction() {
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
				// The result is true only for an inside click that moves the selection to a
				// different row; a repeat click opens the editor instead.
				boolean consumed = false;
				if (sentCell.rowIndex >= 0) {
					int oldRecord = activity.grid.selectedRow;
					// convert internal row ID to external unique key
					activity.grid.selectedRow = activity.grid.dataTable.rowId(sentCell.rowKey);
					activity.grid.invalidate();
					// repeated click on the same row opens the editor
					if (!sentCell.fromOutside)
						if ( oldRecord == activity.grid.selectedRow ) {
							// A second click on the row that is already selected opens the editor
							// for it.
							activity.editSelectedField();
						}
						else
							consumed = true;
				}

				return consumed;
			}
		});
	}

	// редактировать выделенное поле
	public final void editSelectedField() {
		// допустимая строка?
		if (grid.dataTable.findIndex(grid.selectedRow) < 0) {
	        // This also covers selectedRow being -1, since no row has that key.
	        HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
			return;
		}

		// Set before the outcome of the editor is known.
		fieldsChanged = true;
		Intent intent = new Intent(this, ActivityEditCustomField.class);
		intent.putExtra("parameterNameRecordKey", grid.selectedRow);
		startActivityForResult(intent, 1);
	}

	// возвращение из окна редактирования
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
				// parameterNameRecordKey
				if (data != null) {
					// The editor may return a different key; if there is no data, the current
					// selection is kept.
					grid.selectedRow = data.getIntExtra("parameterNameRecordKey", -1);
				}

				// If the returned key no longer exists, for example because the row was deleted,
				// the selection is cleared to -1.
				if (AppState.TableStore.columns.findIndex(grid.selectedRow) < 0)
					grid.selectedRow = -1;

				// The grid is redrawn and re-laid out first, and it scrolls only when the selected
				// row is off screen.
				grid.invalidate();
				grid.requestLayout();
				
				// прокрутить к выделенной строке, если она не видна
				if (!grid.isSelectedRowVisible())
	                grid.scrollToSelectedRow();
				break;
			}

			// Every non-cancelled result is also passed to the grid, including request code 1
			// after the handling above.
			grid.onActivityResultHandled( requestCode, resultCode, data );
		}
	}

	public void onPause() {
		// Grid preferences are saved, then TableStore state; NoteManager is not saved here.
		super.onPause();

		// save
		grid.saveGridPrefs();

		// save changes in a data and settings
		AppState.TableStore.saveAll();
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
		// Shown only if add or edit was started at least once while this instance was alive.
		if (fieldsChanged)
			HelpDisplay.showShortToast(HelpStrings.restartToApplySettingsMessage);
	}
	
	// поворот дисплея
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The grid checks for an orientation change after the base class has applied the new
		// configuration.
		grid.checkOrientationChange();
	}
	
	// клавиши сначала обрабатывает сетка
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The grid sees each key first, and only unhandled keys reach the Activity.
		return grid.onKeyDownHandled( keyCode, event ) ? true : super.onKeyDown( keyCode, event ); 
	}
	
	// пункты всплывающего меню
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.clear();
		// The menu is cleared each time, so it holds exactly one item, id 1000, which toggles the
		// grid menu.
		MenuItem menuItem = menu.add(Menu.NONE, 1000, Menu.NONE, HelpStrings.menuLabel);
		menuItem.setIcon(Resources.getSystem().getIdentifier( "android:drawable/ic_menu_more", null, null));
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1000:
			grid.toggleMenu();
			break;
		}
		return true;
	}

	// get a popup item and perform the action.
	@Override
	public final boolean onItemChosen(int choice)
	{
		// Choice 10000 reuses the same add listener as the add button, and 10001 edits the
		// selection; any other choice is ignored but still returns true.
		switch (choice) {
		case 10000:
			grid.onButtonAddListener.onAction();
			break;

		case 10001:
			editSelectedField();
			break;
		}

	    return true;
	}
}
