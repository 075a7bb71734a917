/*
 * Shows one ColumnTable as an editable tree of named records in a DataGridView; the table is
 * looked up by the name passed in the launching Intent. onCreate configures the grid and reuses
 * one static menu model across instances. It also wires the add, remove and edit listeners, which
 * change the table and then repaint the grid; onItemChosen routes menu ids to those same
 * listeners. A FilterPanel handles search and refresh and calls back into refreshTable. Grid
 * prefs and NoteManager data are saved on every pause, and the controller's state on stop.
 */
package com.velsaren;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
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
import com.velsaren.NotesPopupWindow.OnTextSubmitListener;

import unnamed.ColumnTable;
import unnamed.GridLayoutModel;
import unnamed.HelpDisplay.PositionListener;
import unnamed.NoteManager;
import unnamed.FilterPanel;

import static unnamed.GridPrefsManager.columnDefs;
import static unnamed.HelpDisplay.showAddRecordDialog;
import static unnamed.HelpDisplay.showConfirmDialog;
import static unnamed.HelpDisplay.showShortToast;
import static unnamed.HelpStrings.addRecordHelp;
import static unnamed.HelpStrings.customTableEditingHelp;
import static unnamed.HelpStrings.customTableEditingTitle;
import static unnamed.HelpStrings.deleteRecordHelp;
import static unnamed.HelpStrings.editRecordHelp;
import static unnamed.HelpStrings.menuLabel;
import static unnamed.HelpStrings.pickByLocale;
import static unnamed.HelpStrings.quickSearchHelp;
import static unnamed.HelpStrings.quickSearchLabel;
import static unnamed.HelpStrings.recordMenuHelp;
import static unnamed.HelpStrings.restartToApplySettingsMessage;
import static unnamed.HelpStrings.selectRecordFirstMessage;

public class ActivityEditCustomTable extends Activity implements ItemChoiceListener
{
	/**
	 * Rebuilds the adapter index, repaints, then picks a scroll target. With restoreSelection, the
	 * selected row's index is kept only if it was in the adapter and visible before the rebuild;
	 * otherwise the grid scrolls to the top. Without it, scrollTop chooses between the top and the
	 * current selection. The controller listener below calls this with (false, restore) for a
	 * refresh and (true, false) for a full refresh.
	 */
	private final void refreshTable(boolean scrollTop, boolean restoreSelection)
	{
		int restoredSelection = -1;
		// The index is taken before rebuildIndex runs, so the position and visibility checks use
		// the adapter as it was before the refresh.
		if (restoreSelection && grid.selectedRow >= 0 && grid.tableAdapter.getPosition(grid.dataTable.findIndex(grid.selectedRow)) >= 0 && grid.isSelectedRowVisible())
			restoredSelection = grid.dataTable.findIndex(grid.selectedRow);

		grid.tableAdapter.rebuildIndex();
		grid.invalidate();
		grid.requestLayout();

		if (restoreSelection)
		{
			final int srow = restoredSelection;
			// The scroll runs from a posted runnable, after the invalidate and layout request
			// above; srow stays -1 when the selection was missing or off screen, which gives
			// scrollToTop.
			this.getWindow().getDecorView().post(new Runnable() { public final void run() { if (srow >= 0) grid.scrollToRow(srow); else grid.scrollToTop(); } } );
		}
		else
		{
			if (scrollTop)
				grid.scrollToTop();
			else
				grid.clampScroll();
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// RESULT_OK is set before anything can fail, so the caller receives it however the
		// activity closes.
		setResult(RESULT_OK);

		String tableName = getIntent().getStringExtra("parameterNameSelectedTable");
		setTitle(tableName);

		final ColumnTable table = NoteManager.instance.notesStore.findTable(tableName);
		// When no table has that name, a toast is shown and the activity finishes before any grid
		// setup.
		if (table == null)
		{
			showShortToast(restartToApplySettingsMessage);
			this.finish();
			return;
		}

		grid = (DataGridView)findViewById(R.id.datagrid01);
		grid.settingsName = String.format("custom table %s", tableName);
		grid.dataTable = table;

		// The name column's settings row is found or created and becomes the field the tree is
		// drawn by.
		final int nameRow = grid.findOrCreateSettingsRow(pickByLocale("Название", "Name"), 0, 315);
		columnDefs.setBool(nameRow, 9, true);
		columnDefs.setBool(nameRow, 19, true);
		grid.fieldIndexForTree = columnDefs.rowId(nameRow);

		grid.allowTreeOptions = true;
		grid.expandFromAnyColumn = false;
		grid.showColumnHeaders = false;
		grid.useSharedColorScheme = true;
		grid.expandOnlyByIcon = false;
		grid.showBottomIcons = true;
		grid.allowIconsOption = true;

		grid.allowMoveButtons = true;
		grid.allowInsideMove = true;
		grid.allowColorSchemesOption = true;

		grid.allowHighlightOption = false;
		grid.highlightSelectedRow = true;
		grid.highlightMode = HighlightMode.None;
		grid.showNavigateIcon = true;
		grid.showAddIcon = true;
		grid.showEditIcon = false;
		grid.showDeleteIcon = true;
		grid.showSettingsIcon = true;
		grid.showBackIcon = true;
		grid.editableByDefault = true;
		grid.backKeyLevelUp = true;
		grid.initDrawables();
		grid.onItemSelectedListener = this;

		// The menu model is built only by the first instance and kept in sMenu. The ids given here
		// (20001–20003, 30002) are the ones onItemChosen dispatches on; entries with id -1 have no
		// action there.
		if (sMenu != null)
			grid.columnMenuSource = sMenu;
		else
		{
			sMenu = grid.columnMenuSource = new GridLayoutModel();
			int mainMenuEntry = grid.columnMenuSource.addSection(false);
			grid.columnMenuSource.addMenuItem(-1, mainMenuEntry, customTableEditingTitle, R.drawable.ic_menu_helpmessage, customTableEditingHelp);
			int editMenu = grid.columnMenuSource.addMenuItem(20000, -1, pickByLocale("Редактирование", "Edit"), R.drawable.ic_menu_edit, recordMenuHelp);
			grid.columnMenuSource.addMenuItem(20001, editMenu, pickByLocale("Добавить", "Add"), R.drawable.ic_menu_add, addRecordHelp);
			grid.columnMenuSource.addMenuItem(20002, editMenu, pickByLocale("Удалить", "Delete"), R.drawable.ic_menu_del, deleteRecordHelp);
			grid.columnMenuSource.addMenuItem(20003, editMenu, pickByLocale("Редактировать", "Edit record"), R.drawable.ic_menu_pereimen, editRecordHelp);
			grid.columnMenuSource.addMoveItems(editMenu);
			grid.columnMenuSource.addMenuItem(30002, -1, quickSearchLabel, R.drawable.ic_menu_search, quickSearchHelp);
			grid.columnMenuSource.build(true, true, true);
		}

		grid.setOnButtonAddListener(new ActionListener()
		{
			@Override
			public final boolean onAction()
			{
				// Adding takes two steps: showAddRecordDialog reports the position (targetRow,
				// groupRow), then a posted text popup asks for the record's name.
				showAddRecordDialog(ActivityEditCustomTable.this, grid, new PositionListener()
				{
					@Override
					public final void onPositionChosen(final int targetRow, final int groupRow)
					{
						getWindow().getDecorView().post(new Runnable() { public final void run() {

							NotesPopupWindow.open(ActivityEditCustomTable.this, null, new OnTextSubmitListener()
							{
								@Override
								public final void onSubmit(String enteredText)
								{
									// Null or empty text adds nothing. Otherwise the new row is
									// ordered relative to targetRow, put under groupRow through
									// the tree's groupRow array, and named. Links are rebuilt only
									// after all these writes. The row then becomes the selection
									// and is scrolled to only when it is not already visible.
									if (enteredText != null && enteredText.length() != 0)
									{
										int newRow = table.addRow();
										table.setOrder(newRow, targetRow);
										table.tree.groupRow[table.tree.owner.toColumnIndex(newRow)] = groupRow;
										table.setString(newRow, 0, enteredText);

										table.rebuildLinks(false, false, false);
										// selectedRow holds a row id, not an index; the listeners
										// convert it back with findIndex, which yields a negative
										// value when the id is not in the table.
										grid.selectedRow = grid.dataTable.rowId(newRow);
										grid.invalidate();
										grid.requestLayout();
										if (!grid.isSelectedRowVisible())
											grid.scrollToSelectedRow();
									}
								}

							});

						} } );
					}

				});
				return false;
			}
		});

		grid.setOnButtonRemoveListener(new ActionListener()
		{
			@Override
			public final boolean onAction()
			{
				// A negative index covers both no selection (selectedRow is -1 after a delete) and
				// an id no longer present.
				final int itemIndex = table.findIndex(grid.selectedRow);
				if (itemIndex < 0)
					showShortToast(selectRecordFirstMessage);
				else
				{
					final String name = grid.dataTable.getString(itemIndex, 0);
					final String message = String.format(pickByLocale("Удалить запись '%s' и все вложенные в неё записи?", "Delete record '%s' and all nested records?"), name);

					showConfirmDialog(ActivityEditCustomTable.this, message, new OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which)
						{
							// On confirmation the record and its whole subtree are removed, then
							// orphans pruned, the sorter index rebuilt and removals applied, in
							// that order. The selection is cleared because its id is gone.
							table.removeSubtree(itemIndex);
							table.pruneOrphans();
							table.sorter.rebuildIndex();
							table.applyRemovals();
							grid.selectedRow = -1;
							grid.invalidate();
							grid.requestLayout();
						}
					}, 	null);
				}
				return false;
			}
		});

		grid.setOnButtonEditListener(new ActionListener()
		{
			@Override
			public final boolean onAction()
			{
				// Does nothing while a popup is already showing, so a second tap opens no second
				// popup.
				if (!NotesPopupWindow.showing)
				{
					final int itemIndex = table.findIndex(grid.selectedRow);
					if (itemIndex < 0)
						showShortToast(selectRecordFirstMessage);
					else
					{
						final String value = table.getString(itemIndex, 0);
						// The popup starts with the current name, and a null result stores an
						// empty string. The last runnable calls the remove listener, so deleting
						// from the popup goes through the same confirmation.
						NotesPopupWindow.open(ActivityEditCustomTable.this, value, false, new OnTextSubmitListener() {

							@Override
							public final void onSubmit(String text) {
								if (text == null) text = "";
								table.setString(itemIndex, 0, text);
								grid.invalidate();
							}

						}, new Runnable() { public final void run() { grid.onButtonRemoveListener.onAction(); } } );
					}
				}
				return false;
			}

		});

		// The controller receives the activity, grid, mode and refresh listener before init();
		// the search panel is enabled only after init.
		tableController = new FilterPanel();
		tableController.activity = this;
		tableController.grid = grid;
		tableController.mode = 1;
		tableController.listener = new FilterPanel.Listener()
		{
			@Override
			public final void onRefresh(boolean restoreSelection)
			{
				refreshTable(false, restoreSelection);
			}

			@Override
			public final void onChange()
			{
				refreshTable(true, false);
			}

		};
		tableController.init();
		tableController.searchPanel.setEnabled(true);

		// The down and up icons move the selected record with Anchor.After and Anchor.Before; both
		// need a valid selection first.
		grid.extraMenuItems.add(new DataGridView.ColumnMenuItem(getResources().getDrawable(R.drawable.ic_menu_down), new ActionListener() { public final boolean onAction() { if (grid.dataTable.findIndex(grid.selectedRow) >= 0) grid.moveRecordRelative(ColumnTable.Anchor.After); else showShortToast(selectRecordFirstMessage);  return false; } }));
		grid.extraMenuItems.add(new DataGridView.ColumnMenuItem(getResources().getDrawable(R.drawable.ic_menu_up), new ActionListener() { public final boolean onAction() { if (grid.dataTable.findIndex(grid.selectedRow) >= 0) grid.moveRecordRelative(ColumnTable.Anchor.Before); else showShortToast(selectRecordFirstMessage);  return false; } }));

		grid.setOnBeforeCellClickListener(new CellClickListener() {
			@Override
			public final boolean onCellClick(CellInfo cell)
			{
				// Clicks not on a row return false and are left to the grid.
				if (cell.rowIndex < 0)
					return false;

				// Every row click first selects that row. A fromOutside click only toasts the
				// record's name when it is non-empty. A click on the already selected row opens
				// the edit action. The method returns false only when no edit listener is set;
				// otherwise it returns true.
				boolean handled = true;
				final int oldSelection = grid.selectedRow;

				grid.selectedRow = grid.dataTable.rowId(cell.rowKey);
				grid.invalidate();

				if (cell.fromOutside)
				{
					String remark = grid.dataTable.getString(cell.rowKey, 0);
					if (remark != null && remark.length() > 0)
						showShortToast(remark);
				}
				else
				if (oldSelection == grid.selectedRow)
				{
					if (grid.onButtonEditListener != null)
						grid.onButtonEditListener.onAction();
					else
						handled = false;
				}

				return handled;
			}

		});

	}

	/**
	* Called when an activity you launched exits, giving you the requestCode
	* you started it with, the resultCode it returned, and any additional
	* data from it. The resultCode will be RESULT_CANCELED if the activity
	* explicitly returned that, didn't return any result, or crashed during
	* its operation.
	*
	* You will receive this call immediately before onResume() when your
	* activity is re-starting.
	*
	**/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are dropped; every other result goes to the grid.
		if (resultCode == RESULT_CANCELED)
			return;

		grid.onActivityResultHandled(requestCode, resultCode, data);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Grid prefs and all notes are written on every pause, so edits are stored whenever the
		// activity leaves the foreground.
		grid.saveGridPrefs();
		NoteManager.instance.saveNotes();
	}

	@Override
	public void onStop()
	{
		// Controller state is saved before super.onStop().
		tableController.stop();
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
		// Each key goes to the controller first, then the grid, then the default handling.
		if (tableController.onKeyDown(keyCode, event))
			return true;
		if (grid.onKeyDownHandled(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// The menu is cleared on every prepare, so it always holds one item. Item 1000 uses the
		// system ic_menu_more drawable, looked up by name, and toggles the grid's own menu.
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

	DataGridView grid;

	private FilterPanel tableController;

	/**
	 * Built once by the first onCreate and shared by every later instance for the life of the
	 * process.
	 */
	private static GridLayoutModel sMenu = null;

	@Override
	public final boolean onItemChosen(int itemId)
	{
		// Menu ids call the same listeners as the grid's buttons and search panel. Any other id,
		// including -1 help entries, does nothing but is still reported as handled.
		switch (itemId)
		{
		case 20001: grid.onButtonAddListener.onAction(); break;
		case 20002: grid.onButtonRemoveListener.onAction(); break;
		case 20003: grid.onButtonEditListener.onAction(); break;
		case 30002: tableController.searchButton.listener.onAction(); break;
		}
		return true;
	}

}
