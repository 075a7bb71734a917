/*
 * Picks one row and returns it to the caller, with a single activity serving several callers. The
 * caller's "callTarget" extra chooses the table, title, settings row and click behaviour. Tapping
 * a row puts its rowId into "selectedRowKey", calls setResult and finishes; the clear actions send
 * -1, or -2 for the color-inherit targets. The fieldIndex and editingRowKey extras are sent back
 * unchanged, so the caller can tell which field the answer belongs to. For custom records, a
 * FilterPanel reports data changes to finishRowSelection, and onStop stops it.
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

import unnamed.ColumnTable;
import unnamed.FilterPanel;
import unnamed.GridPrefsManager;
import unnamed.HelpDisplay;
import unnamed.HelpStrings;
import unnamed.NoteManager;
import unnamed.AppState;

public class ActivitySelectSingleRow extends Activity {
	private DataGridView dataGrid;
	/**
	 * Created only in the selectCustomRecord branch and null otherwise, which is why onStop and
	 * onKeyDown check it.
	 */
	private FilterPanel gridHelper;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Final so that the anonymous listeners below can reach the activity and its grid.
		final ActivitySelectSingleRow activity = this;
		dataGrid = (DataGridView) findViewById(R.id.datagrid01);
		Intent intent = getIntent();
		// The callTarget extra is required, because the branch chain below calls equals on it.
		String callTarget = intent.getStringExtra("callTarget");
		// Defaults to -1 when absent; several branches echo it back unchanged in their result.
		final int fieldIndex = intent.getIntExtra("fieldIndex", -1);
		// Starts the grid on the caller's selection, or on -1 when the extra is absent.
		dataGrid.selectedRow = intent.getIntExtra("selectedRowKey", -1);
		// Adding callTarget keeps each caller's preferences separate, e.g. "select single row from
		// colorCondition".
		dataGrid.settingsName = "select single row from " + callTarget;

		// These flags are defaults for every target; the branches below override some of them.
		dataGrid.expandOnlyByIcon = false;
		dataGrid.showColumnHeaders = true;
		dataGrid.useSharedColorScheme = true;
		dataGrid.showBottomIcons = true;
		dataGrid.allowIconsOption = false;
		dataGrid.allowMoveButtons = false;
		dataGrid.allowColorSchemesOption = true;
		dataGrid.allowSettingsIconOption = true;
		dataGrid.allowHighlightOption = false;
		dataGrid.highlightMode = DataGridView.HighlightMode.None;
		dataGrid.showAddIcon = false;
		dataGrid.showDeleteIcon = false;
		dataGrid.showEditIcon = false;
		dataGrid.showNavigateIcon = false;
		dataGrid.showSettingsIcon = true;
		dataGrid.showBackIcon = true;
		dataGrid.allowTreeOptions = false;
		dataGrid.editableByDefault = false;
		dataGrid.twoLineCells = false;
		if (callTarget.equals("colorCondition")) {
			setTitle(HelpStrings.pickByLocale("Выбери условие и значение", "Select condition and value"));
			dataGrid.dataTable = GridPrefsManager.colorCondition;
			int folderRow = dataGrid.findOrCreateSettingsRow(
					HelpStrings.pickByLocale("условие/значение", "condition/value"),
					5, 315);
			GridPrefsManager.columnDefs
					.setBool(folderRow,
							9,
							true);
			// Points the tree field at the rowId of the settings row just created.
			dataGrid.fieldIndexForTree = GridPrefsManager.columnDefs.rowId(folderRow);
			dataGrid.setOnBeforeCellClickListener(new DataGridView.CellClickListener() {

				@Override
				public boolean onCellClick(DataGridView.CellInfo cellInfo) {
					if (cellInfo.rowIndex >= 0) {
						// A row whose boolean in column 2 is true cannot be chosen: the listener
						// returns false and the activity stays open. Only rows where it is false
						// are returned.
						if (!GridPrefsManager.colorCondition
								.getBool(
										cellInfo.rowKey,
										2)) {

							final Intent data = new Intent();
							data.putExtra(
									"selectedRowKey",
									activity.dataGrid.dataTable
										.rowId(cellInfo.rowKey));
							// Set the result before finishing, so the caller receives the data
							// Intent; returning true reports the tap as consumed.
							activity.setResult(RESULT_OK, data);
							activity.finish();
							return true;
						}
					}
					return false;
				}

			});
		} else if (callTarget.equals("colorSchemeByGrid")) {
			setTitle(HelpStrings.pickByLocale("Выбери цветовую схему", "Select color scheme"));
			dataGrid.dataTable = GridPrefsManager.colorSchemeByGrid;
			dataGrid.allowTreeOptions = false;
			int folderRow = dataGrid.findOrCreateSettingsRow(
					HelpStrings.pickByLocale("цветовая схема", "color scheme"),
					1, 315);
			GridPrefsManager.columnDefs
					.setBool(folderRow,
							9,
							true);
			dataGrid.setOnBeforeCellClickListener(new DataGridView.CellClickListener() {

				@Override
				public boolean onCellClick(DataGridView.CellInfo cellInfo) {
					// Any real row is accepted here, with no extra condition.
					if (cellInfo.rowIndex >= 0) {
						final Intent data = new Intent();
						data.putExtra(
								"selectedRowKey",
								activity.dataGrid.dataTable
									.rowId(cellInfo.rowKey));
						activity.setResult(RESULT_OK, data);
						activity.finish();
						return true;
					}
					return false;
				}

			});
		} else if (callTarget.equals("colorInheritForeground")
				|| callTarget.equals("colorInheritBackground")) {
			// Used only to fill the title; the two inherit targets differ only in that title.
			final String colorInheritor = intent
					.getStringExtra("colorInheritor");
			if (callTarget.equals("colorInheritForeground"))
				setTitle(String.format(HelpStrings.pickByLocale("Наследовать цвет для '%s':",
						"Inherit foreground for '%s':"), colorInheritor));
			else
				setTitle(String.format(HelpStrings.pickByLocale("Наследовать фон для '%s:'",
						"Inherit background for '%s':"), colorInheritor));
			dataGrid.dataTable = GridPrefsManager.colorByScheme;
			// The only target that turns expandOnlyByIcon on.
			dataGrid.expandOnlyByIcon = true;
			int folderRow = dataGrid.findOrCreateSettingsRow(
					HelpStrings.pickByLocale("цвет/условие", "color/condition"),
					1, 315);
			GridPrefsManager.columnDefs
					.setBool(folderRow,
							9,
							true);
			dataGrid.showDeleteIcon = true;
			// The remove button sends the fixed value -2 rather than a row id, and closes the
			// picker.
			dataGrid.setOnButtonRemoveListener(new DataGridView.ActionListener() {
				
				@Override
				public boolean onAction() {
					final Intent data = new Intent();
					data.putExtra("selectedRowKey", -2);
					activity.setResult(RESULT_OK, data);
					activity.finish();
					return false;
				}
			});
			dataGrid.setOnBeforeCellClickListener(new DataGridView.CellClickListener() {

				@Override
				public boolean onCellClick(DataGridView.CellInfo cellInfo) {
					if (cellInfo.rowIndex >= 0) {
						final Intent data = new Intent();
						data.putExtra("selectedRowKey", activity.dataGrid.dataTable
								.rowId(cellInfo.rowKey));
						activity.setResult(RESULT_OK, data);
						activity.finish();
						return true;
					}
					return false;
				}

			});
		} else if (callTarget.equals("selectCustomTable")) {
			setTitle(HelpStrings.pickByLocale("Выбери таблицу", "Select custom table"));
			dataGrid.dataTable = AppState.TableStore.table;
			dataGrid.allowTreeOptions = false;
			dataGrid.editableByDefault = false;
			dataGrid.showColumnHeaders = false;
			int folderRow = dataGrid.findOrCreateSettingsRow(
					HelpStrings.pickByLocale("таблица", "table"),
					0, 315);
			GridPrefsManager.columnDefs
					.setBool(folderRow,
							9,
							true);
			// As in the colorCondition branch, the tree field is the rowId of this settings row.
			dataGrid.fieldIndexForTree = GridPrefsManager.columnDefs.rowId(folderRow);
			dataGrid.showDeleteIcon = false;
			// Clearing returns -1 together with the caller's fieldIndex.
			dataGrid.setOnButtonRemoveListener(new DataGridView.ActionListener() {
				
				@Override
				public boolean onAction() {
					final Intent data = new Intent();
					data.putExtra("selectedRowKey", -1);
					data.putExtra("fieldIndex", fieldIndex);
					activity.setResult(RESULT_OK, data);
					activity.finish();
					return false;
				}
			});
			// The clear menu item reads onButtonRemoveListener when it is tapped, so it always
			// returns whatever the remove listener currently returns.
			dataGrid.extraMenuItems.add(new DataGridView.ColumnMenuItem(getResources().getDrawable(
					R.drawable.ic_menu_clear), new DataGridView.ActionListener() {
				
				@Override
				public boolean onAction() {
					activity.dataGrid.onButtonRemoveListener.onAction();
					return false;
				}
			}));
			dataGrid.setOnBeforeCellClickListener(new DataGridView.CellClickListener() {
				
				@Override
				public boolean onCellClick(DataGridView.CellInfo cellInfo) {
					if (cellInfo.rowIndex >= 0) {
						// The selection is updated and repainted before the result is built from
						// the same rowId.
						activity.dataGrid.selectedRow = activity.dataGrid.dataTable.rowId(cellInfo.rowKey);
						activity.dataGrid.invalidate();
						final Intent data = new Intent();
						data.putExtra("selectedRowKey", activity.dataGrid.dataTable
								.rowId(cellInfo.rowKey));
						data.putExtra("fieldIndex", fieldIndex);
						activity.setResult(RESULT_OK, data);
						activity.finish();
						return true;
					}
					return false;
				}
			});
		} else if (callTarget.equals("selectCustomRecord")) {
			// Looks up the named table in the notes store; when it is not found, a toast is shown
			// and the activity finishes before any result is set, skipping the rest of onCreate,
			// initDrawables included.
			final String customTableName = intent
					.getStringExtra("customTableName");
			ColumnTable customTable = NoteManager.instance.notesStore
					.findTable(customTableName);
			if (customTable == null) {
				HelpDisplay.showShortToast(HelpStrings.restartToApplySettingsMessage);
				finish();
				return;
			}
			// Finds the custom table's row by matching column 0 against the name; the edit
			// listener later reads the table name back from this index.
			int customTableIndex = AppState.TableStore.table
					.findDuplicate(0, customTableName, -1);
			// The table counts as read-only when column 1 of its row holds 0; this only controls
			// whether the edit icon is shown.
			final boolean readOnlyTable = AppState.TableStore.table.getInt(
					customTableIndex, 1) == 0;
			final NoteManager.NotesTable notes = NoteManager.instance.notes;
			setTitle(String.format(HelpStrings.pickByLocale("Выбери запись из %s", "Select record from %s"),
					customTableName));
			final int editingRowKey = intent.getIntExtra("editingRowKey", -1);
			dataGrid.dataTable = customTable;
			// Only when the looked-up table is the same object as the main notes table is the
			// adapter switched to its unsortedView and rebuilt; other tables keep the grid's
			// current adapter.
			if (customTable == NoteManager.instance.notes) {
				dataGrid.tableAdapter = NoteManager.instance.notes.unsortedView;
				dataGrid.tableAdapter.rebuild();
			}
			// Overrides the earlier settings name, so preferences are kept per table, e.g. "custom
			// table X".
			dataGrid.settingsName = String.format(
					"custom table %s", customTableName);
			dataGrid.allowTreeOptions = true;
			dataGrid.editableByDefault = true;
			dataGrid.backKeyLevelUp = true;
			dataGrid.showColumnHeaders = false;
			int folderRow = dataGrid.findOrCreateSettingsRow(
					HelpStrings.pickByLocale("название", "name"),
					0, 315);
			GridPrefsManager.columnDefs
					.setBool(folderRow,
							9,
							true);
			dataGrid.fieldIndexForTree = GridPrefsManager.columnDefs.rowId(folderRow);
			dataGrid.showDeleteIcon = false;
			// Clearing returns -1 plus fieldIndex and editingRowKey, so the caller knows which
			// field of which record to clear.
			dataGrid.setOnButtonRemoveListener(new DataGridView.ActionListener() {
				
				@Override
				public boolean onAction() {
					final Intent data = new Intent();
					data.putExtra("selectedRowKey", -1);
					data.putExtra("fieldIndex", fieldIndex);
					data.putExtra("editingRowKey", editingRowKey);
					activity.setResult(RESULT_OK, data);
					activity.finish();
					return false;
				}
			});
			dataGrid.extraMenuItems.add(new DataGridView.ColumnMenuItem(getResources().getDrawable(
					R.drawable.ic_menu_clear), new DataGridView.ActionListener() {
				
				@Override
				public boolean onAction() {
					activity.dataGrid.onButtonRemoveListener.onAction();
					return false;
				}
			}));
			dataGrid.showEditIcon = !readOnlyTable;
			// Opens ActivityEditCustomTable for this table with request code 9; onActivityResult
			// handles code 9 by redrawing and re-laying out the grid.
			dataGrid.setOnButtonEditListener(new DataGridView.ActionListener() {
				
				@Override
				public boolean onAction() {
					String tableName = AppState.TableStore.table.getString(customTableIndex, 0);
					Intent intent = new Intent(activity,
						ActivityEditCustomTable.class);
					intent.putExtra(
							"parameterNameSelectedTable",
							tableName);
					startActivityForResult(intent, 9);
					return false;
				}
			});
			// Every field is assigned before init(). Data changes go to finishRowSelection(false,
			// changed), and a reset goes to finishRowSelection(true, false).
			gridHelper = new FilterPanel();
			gridHelper.activity = this;
			gridHelper.grid = dataGrid;
			gridHelper.mode = 1;
			gridHelper.listener = new FilterPanel.Listener() {
				
				@Override
				public void onRefresh(boolean changed) {
					activity.finishRowSelection(false, changed);
				}
				
				@Override
				public void onChange() {
					activity.finishRowSelection(true, false);
				}
			};
			gridHelper.init();
			dataGrid.setOnBeforeCellClickListener(new DataGridView.CellClickListener() {

				@Override
				public boolean onCellClick(DataGridView.CellInfo cellInfo) {
					if (cellInfo.rowIndex >= 0) {
						activity.dataGrid.selectedRow = activity.dataGrid.dataTable
								.rowId(cellInfo.rowKey);
						activity.dataGrid.invalidate();
						// A tap flagged fromOutside only shows the row's column-0 text as a toast,
						// when it is non-empty, and consumes the tap without returning a result.
						if (cellInfo.fromOutside) {
							String folderName = activity.dataGrid.dataTable
									.getString(cellInfo.rowKey, 0);
							if (folderName != null && folderName.length() > 0)
								HelpDisplay.showShortToast(folderName);
							return true;
						}
						// An ordinary tap returns the rowId together with both echoed extras.
						final Intent data = new Intent();
						data.putExtra("selectedRowKey", activity.dataGrid.dataTable
								.rowId(cellInfo.rowKey));
						data.putExtra("fieldIndex", fieldIndex);
						data.putExtra("editingRowKey", editingRowKey);
						activity.setResult(RESULT_OK, data);
						activity.finish();
						return true;
					}
					return false;
				}

			});
		} else if (callTarget.equals("selectFTotalField")) {
			setTitle(HelpStrings.addToTotalByLabel);
			dataGrid.dataTable = AppState.TableStore.columns;
			// Uses the view of the checkbox fields, which is rebuilt before the grid draws.
			dataGrid.tableAdapter = AppState.TableStore.columns.checkboxFieldsView;
			dataGrid.tableAdapter.rebuild();
			dataGrid.allowTreeOptions = false;
			dataGrid.editableByDefault = true;
			dataGrid.showColumnHeaders = false;
			int folderRow = dataGrid.findOrCreateSettingsRow(
					HelpStrings.pickByLocale("название", "name"),
					1, 315);
			GridPrefsManager.columnDefs
					.setBool(folderRow,
							9,
							true);
			dataGrid.showDeleteIcon = false;
			dataGrid.setOnButtonRemoveListener(new DataGridView.ActionListener() {
				
				@Override
				public boolean onAction() {
					final Intent data = new Intent();
					data.putExtra("selectedRowKey", -1);
					data.putExtra("fieldIndex", fieldIndex);
					activity.setResult(RESULT_OK, data);
					activity.finish();
					return false;
				}
			});
			dataGrid.extraMenuItems.add(new DataGridView.ColumnMenuItem(getResources().getDrawable(
					R.drawable.ic_menu_clear), new DataGridView.ActionListener() {
				
				@Override
				public boolean onAction() {
					activity.dataGrid.onButtonRemoveListener.onAction();
					return false;
				}
			}));
			dataGrid.setOnBeforeCellClickListener(new DataGridView.CellClickListener() {
				
				@Override
				public boolean onCellClick(DataGridView.CellInfo cellInfo) {
					if (cellInfo.rowIndex >= 0) {
						activity.dataGrid.selectedRow = activity.dataGrid.dataTable.rowId(cellInfo.rowKey);
						activity.dataGrid.invalidate();
						final Intent data = new Intent();
						data.putExtra("selectedRowKey", activity.dataGrid.dataTable
								.rowId(cellInfo.rowKey));
						data.putExtra("fieldIndex", fieldIndex);
						activity.setResult(RESULT_OK, data);
						activity.finish();
						return true;
					}
					return false;
				}
			});
		}
		// Runs for every target that did not return early above.
		dataGrid.initDrawables();
	}

	// Rebuilds the grid after its data changed, then scrolls to the kept
	// selection, to the top, or to the current selection.
	private final void finishRowSelection(boolean selectTop,
			boolean jumpToSelected) {
		// The scroll target stays -1 unless jumping is requested, a selection exists, its adapter
		// position is non-negative and it is visible; in that case it holds the selection's
		// findIndex value.
		int scrollTarget = -1;
		if (jumpToSelected && dataGrid.selectedRow >= 0) {
			int selectedRowIndex = dataGrid.tableAdapter
					.getPosition(dataGrid.dataTable.findIndex(dataGrid.selectedRow));
			if (selectedRowIndex >= 0 && dataGrid.isSelectedRowVisible())
				scrollTarget = dataGrid.dataTable.findIndex(dataGrid.selectedRow);
		}
		// The index is rebuilt after the old position has been read, so the visibility check looks
		// at the layout from before the change.
		dataGrid.tableAdapter.rebuildIndex();
		dataGrid.invalidate();
		dataGrid.requestLayout();
		// A jump is posted to the decor view so that it runs after the requested layout pass.
		// Example: onRefresh(true) with a visible selection scrolls to that row, and with no
		// usable selection scrolls to the top; onChange scrolls to the top at once;
		// onRefresh(false) scrolls to the current selection.
		if (jumpToSelected) {
			final int rowToSelect = scrollTarget;
			final ActivitySelectSingleRow activity = this;
			getWindow().getDecorView().post(new Runnable() {

				@Override
				public void run() {
					if (rowToSelect >= 0) {
						activity.dataGrid.scrollToRow(rowToSelect);
					} else {
						activity.dataGrid.scrollToTop();
					}
				}
			});
		} else if (selectTop) {
			dataGrid.scrollToTop();
		} else {
			dataGrid.clampScroll();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Request 9 comes from the edit activity; the grid is repainted and re-laid out in case
		// the table changed.
		case 9:
			dataGrid.invalidate();
			dataGrid.requestLayout();
			break;
		}
		// Every result, including a cancelled one, is also passed to the grid.
		dataGrid.onActivityResultHandled(requestCode, resultCode, intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the grid's settings on every pause.
		dataGrid.saveCurrentSettings();
	}

	@Override
	public void onStop() {
		// The helper is stopped before the superclass handles onStop.
		if (gridHelper != null)
			gridHelper.stop();
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		dataGrid.checkOrientationChange();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go to the helper first, then to the grid, and only then to the default handling.
		if (gridHelper != null && gridHelper.onKeyDown(keyCode, event))
			return true;
		if (dataGrid.onKeyDownHandled(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.clear();
		menu.add(Menu.NONE, 1003, Menu.NONE,
				HelpStrings.pickByLocale("Настройки таблицы", "Grid settings")).setIcon(R.drawable.ic_menu_tablset);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1003:
			dataGrid.showSettingsPopup();
			break;
		// Item 1001 closes the activity without setting a result of its own.
		case 1001:
			finish();
			break;
		}
		return true;
	}

}
