/*
 * Shows the custom tables held in AppState.TableStore.table in a DataGridView, and lets the user
 * add, rename, edit, delete and reorder them. onCreate configures the grid's columns and flags and
 * builds the column menu once per process. It then wires button listeners that change the table
 * store directly. Menu choices arrive in onItemChosen and reuse those same listeners. Editing
 * opens ActivityEditCustomTable for a result, and onActivityResult restores the selection from it.
 * onPause saves grid preferences, the store and the notes, and onDestroy asks for a restart if a
 * table was added or deleted.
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

import unnamed.AppState;
import unnamed.ColumnTable;
import unnamed.GridLayoutModel;
import unnamed.GridPrefsManager;
import unnamed.HelpStrings;
import unnamed.NoteManager;
import unnamed.HelpDisplay;

public class ActivityCustomTables extends Activity implements DataGridView.ItemChoiceListener {
    /**
     * Set only when a table is added or deleted, not when one is renamed; onDestroy reads it to
     * decide whether to show the restart message.
     */
    boolean tableChanged = false;
    /**
     * Kept in a field so that onItemChosen (id 10002) can call its listener, even though the icon
     * itself is hidden.
     */
    private DataGridView.ColumnMenuItem renameButton;

    /**
     * Static, so the menu model is built by the first instance and reused by every later instance
     * in the same process; its localized labels are fixed when it is first built.
     */
    private static GridLayoutModel sharedMenu = null;

    DataGridView grid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The result is set to OK before any setup, so a caller receives RESULT_OK however the
        // activity is closed.
        setResult(Activity.RESULT_OK);
        setTitle(HelpStrings.additionalTablesLabel);

        final ActivityCustomTables activity = this;

        grid = (DataGridView) findViewById(R.id.datagrid01);
        grid.settingsName = "custom tables";
        // The grid shows the shared table store itself, so every listener below edits the same
        // rows that the grid draws.
        grid.dataTable = AppState.TableStore.table;

        int nameIndex;
        int kindIndex;

        // Each findOrCreateSettingsRow call returns an index into GridPrefsManager.columnDefs: the
        // name column binds field 0 of the store, and the kind column binds field 2. The flags
        // after each call are written to that index.
        nameIndex = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Название", "Name"), 0, 315);
        GridPrefsManager.columnDefs.setBool(nameIndex, 17, true);
        GridPrefsManager.columnDefs.setBool(nameIndex, 19, false);

        kindIndex = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Назначение", "Kind"), 2, 35);
        GridPrefsManager.columnDefs.setBool(kindIndex, 17, true);
        GridPrefsManager.columnDefs.setBool(kindIndex, 21, true);
        GridPrefsManager.columnDefs.setBool(kindIndex, 22, false);
        // The name column's setting 26 holds the row id of the kind settings row, not its index,
        // so the link still holds if the index changes.
        GridPrefsManager.columnDefs.setInt(nameIndex, 26, GridPrefsManager.columnDefs.rowId(kindIndex));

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
        grid.showAddIcon = true;
        grid.showEditIcon = true;
        grid.showDeleteIcon = false;
        grid.showSettingsIcon = true;
        grid.showBackIcon = true;
        grid.editableByDefault = true;
        grid.backKeyLevelUp = true;
        grid.initDrawables();
        grid.onItemSelectedListener = this;

        // Only the first creation reaches the else branch; later creations attach the existing
        // model unchanged.
        if (sharedMenu != null) {
            grid.columnMenuSource = sharedMenu;
        } else {
            grid.columnMenuSource = sharedMenu = new GridLayoutModel();

            int s;
            // The help entry has id -1 and sits in the new section. The four actions use section
            // -1 and the ids 10000 to 10003, which are the values onItemChosen switches on.
            s = grid.columnMenuSource.addSection(false);
            grid.columnMenuSource.addMenuItem(-1, s,
                    HelpStrings.customTablesTitle, R.drawable.ic_menu_helpmessage, HelpStrings.customTablesHelp);
            grid.columnMenuSource.addMenuItem(10000, -1,
                    HelpStrings.pickByLocale("Добавить таблицу", "Add table"), R.drawable.ic_menu_add, null);
            grid.columnMenuSource.addMenuItem(10001, -1,
                    HelpStrings.pickByLocale("Удалить таблицу", "Delete table"), R.drawable.ic_menu_del, null);
            grid.columnMenuSource.addMenuItem(10002, -1,
                    HelpStrings.pickByLocale("Переименовать таблицу", "Rename table"), R.drawable.ic_menu_pereimen, null);
            grid.columnMenuSource.addMenuItem(10003, -1,
                    HelpStrings.pickByLocale("Редактировать таблицу", "Edit table"), R.drawable.ic_menu_edit, null);

            // Built only once, because the shared model keeps its state across activity instances.
            grid.columnMenuSource.build(true, true, true);
        }

        grid.setOnButtonAddListener(new DataGridView.ActionListener() {
            @Override
            public boolean onAction() {
                // The suggested name uses the store's next id without taking it; for example, if
                // peekNextId returns 4, the field starts as "new table 4".
                NotesPopupWindow.open(activity,
                        String.format(HelpStrings.pickByLocale("новая таблица %d", "new table %d"), AppState.TableStore.table.peekNextId()),
                        new NotesPopupWindow.OnTextSubmitListener() {
                            @Override
                            public void onSubmit(String name) {
                                // An empty or null name is dropped without any message.
                                if (name == null || name.length() == 0) return;
                                // Passing -1 excludes no row, so any existing table with the same
                                // name in field 0 blocks the add.
                                if (AppState.TableStore.table.hasDuplicate(0, name, -1)) {
                                    HelpDisplay.showShortToast(HelpStrings.tableAlreadyExistsMessage);
                                    return;
                                }
                                tableChanged = true;
                                // The order is read before addRow so that the new row gets the
                                // next free position rather than being counted in it.
                                int order = AppState.TableStore.table.nextOrder();
                                int newRow = AppState.TableStore.table.addRow();
                                AppState.TableStore.table.setOrder(newRow, order);
                                AppState.TableStore.table.setBool(newRow, 3, true);
                                // Field 1 is set to 1, so isPrimaryTable, which tests for 0,
                                // treats every table added here as non-primary.
                                AppState.TableStore.table.setInt(newRow, 1, 1);
                                AppState.TableStore.table.setString(newRow, 0, name);

                                // Links are rebuilt before rowId converts the new row's index into
                                // the grid's selection id.
                                AppState.TableStore.table.rebuildLinks(false, false, false);
                                grid.selectedRow = grid.dataTable.rowId(newRow);
                                grid.invalidate();
                                grid.requestLayout();
                                if (!grid.isSelectedRowVisible()) {
                                    grid.scrollToSelectedRow();
                                }
                            }
                        }
                );
                // Every grid listener here returns false once its action has run or its dialog has
                // been opened.
                return false;
            }
        });

        grid.setOnButtonRemoveListener(new DataGridView.ActionListener() {
            @Override
            public boolean onAction() {
                // A negative index means nothing is selected (selectedRow is -1) or the selected
                // row no longer exists; both cases show the same toast.
                final int index = AppState.TableStore.table.findIndex(grid.selectedRow);
                if (index < 0) {
                    HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
                } else if (!isPrimaryTable(index)) {
                    HelpDisplay.showCountdownConfirmDialog(
                            ActivityCustomTables.this,
                            HelpStrings.pickByLocale(
                                    "Удалить таблицу?\n\nВсе её данные будут потеряны!",
                                    "Delete table?\n\nAll its data will be lost!"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    tableChanged = true;

                                    // The notes table is looked up by name before the row is
                                    // removed, because the name is read from the row at index and
                                    // that row is about to go.
                                    ColumnTable removedTable =
                                        NoteManager.instance.notesStore.findTable(AppState.TableStore.table.getString(index, 0));

                                    // The index is the one computed when the delete button was
                                    // pressed. The row's subtree is removed, orphans are pruned,
                                    // the sorter is reindexed, and then the removals are applied.
                                    AppState.TableStore.table.removeSubtree(index);
                                    AppState.TableStore.table.pruneOrphans();
                                    AppState.TableStore.table.sorter.rebuildIndex();
                                    AppState.TableStore.table.applyRemovals();

                                    if (removedTable != null) {
                                        // clear links of note fields that pointed to the removed table
                                        for (ColumnTable.Field field : NoteManager.instance.notes.fields) {
                                            if (field.linkTable == removedTable) {
                                                NoteManager.instance.notes.fillInt(field.linkIndex, -1);
                                            }
                                        }
                                    }

                                    // The deleted row was the selected one, so the selection is
                                    // cleared rather than left pointing at a missing id.
                                    grid.selectedRow = -1;
                                    grid.invalidate();
                                    grid.requestLayout();
                                }
                            }
                    );
                }
                return false;
            }
        });

        grid.setOnButtonEditListener(new DataGridView.ActionListener() {
            @Override
            public boolean onAction() {
                int index = AppState.TableStore.table.findIndex(grid.selectedRow);
                if (index < 0) {
                    HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
                } else if (!isPrimaryTable(index)) {
                    // The table is passed by name, and request code 1 matches the case handled in
                    // onActivityResult.
                    Intent intent = new Intent(activity, ActivityEditCustomTable.class);
                    intent.putExtra("parameterNameSelectedTable", AppState.TableStore.table.getString(index, 0));
                    activity.startActivityForResult(intent, 1);
                }
                return false;
            }
        });

        grid.extraMenuItems.add(
                renameButton = new DataGridView.ColumnMenuItem(
                        getResources().getDrawable(R.drawable.ic_menu_pereimen),
                        new DataGridView.ActionListener() {
                            @Override
                            public boolean onAction() {
                                int index = AppState.TableStore.table.findIndex(grid.selectedRow);
                                if (index < 0) {
                                    HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
                                } else if (!isPrimaryTable(index)) {
                                    renameTable();
                                }
                                return false;
                            }
                        }
                )
        );
        // Hidden among the grid's icons, but still reachable through menu id 10002, which calls
        // this item's listener.
        renameButton.visible = false;

        grid.extraMenuItems.add(
                new DataGridView.ColumnMenuItem(
                        getResources().getDrawable(R.drawable.ic_menu_down),
                        new DataGridView.ActionListener() {
                            @Override
                            public boolean onAction() {
                                // The down icon moves the selected record after its neighbour, and
                                // the up icon below moves it before.
                                if (grid.dataTable.findIndex(grid.selectedRow) >= 0) {
                                    grid.moveRecordRelative(ColumnTable.Anchor.After);
                                } else {
                                    HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
                                }
                                return false;
                            }
                        }
                )
        );

        grid.extraMenuItems.add(
                new DataGridView.ColumnMenuItem(
                        getResources().getDrawable(R.drawable.ic_menu_up),
                        new DataGridView.ActionListener() {
                            @Override
                            public boolean onAction() {
                                if (grid.dataTable.findIndex(grid.selectedRow) >= 0) {
                                    grid.moveRecordRelative(ColumnTable.Anchor.Before);
                                } else {
                                    HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
                                }
                                return false;
                            }
                        }
                )
        );

        grid.setOnBeforeCellClickListener(new DataGridView.CellClickListener() {
            @Override
            public boolean onCellClick(DataGridView.CellInfo cell) {
                // Clicks with a negative row index pass through without changing the selection.
                if (cell.rowIndex < 0) return false;
                int oldSelectedRow = grid.selectedRow;
                // The selection changes before the fromOutside check, so clicks from outside still
                // select a row but never open the editor.
                grid.selectedRow = grid.dataTable.rowId(cell.rowKey);
                grid.invalidate();
                if (cell.fromOutside) return false;
                // The first click on a different row only selects it and consumes the click. A
                // second click on the same row runs the edit listener, which also applies the
                // primary-table check.
                if (oldSelectedRow != grid.selectedRow) {
                    return true; // treat as select on first click
                } else {
                    grid.onButtonEditListener.onAction(); // treat as edit on second click
                    return false;
                }
            }
        });

    }

    /**
     * A table whose field 1 is 0 counts as primary; in that case the method shows a toast as a
     * side effect and returns true, meaning the caller must stop.
     */
    public static boolean isPrimaryTable(int index) {
        boolean rv;
        if (AppState.TableStore.table.getInt(index, 1) == 0) {
            HelpDisplay.showShortToast(HelpStrings.pickByLocale(
                    "основная таблица не изменяется",
                    "primary table is not allowed to change"));
            rv = true;
        } else {
            rv = false;
        }
        return rv;
    }

    public final void renameTable() {
        // The index and primary check are recomputed here, so the method behaves the same
        // whichever path calls it.
        final int index = AppState.TableStore.table.findIndex(grid.selectedRow);
        if (index < 0 || isPrimaryTable(index)) return;

        NotesPopupWindow.open(this,
                AppState.TableStore.table.getString(index, 0),
                new NotesPopupWindow.OnTextSubmitListener() {
                    @Override
                    public void onSubmit(String name) {
                        if (name == null || name.length() == 0) return;
                        // The row's own index is excluded, so submitting the unchanged name is not
                        // treated as a duplicate.
                        if (AppState.TableStore.table.hasDuplicate(0, name, index)) {
                            HelpDisplay.showShortToast(HelpStrings.tableAlreadyExistsMessage);
                            return;
                        }
                        // The matching notes table is found by its old name before field 0 is
                        // overwritten, and its tableName is then set to the new name so the two
                        // stay in step.
                        ColumnTable renamedTable = NoteManager.instance.notesStore.findTable(AppState.TableStore.table.getString(index, 0));
                        AppState.TableStore.table.setString(index, 0, name);
                        if (renamedTable != null) {
                            renamedTable.tableName = name;
                        }
                        grid.invalidate();
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns before the grid's own handler, so the grid never sees it.
        if (resultCode == Activity.RESULT_CANCELED) return;
        switch (requestCode) {

            case 1: {
                if (data != null) {
                    // The editor returns a record key; if the extra is absent, the selection
                    // becomes -1.
                    grid.selectedRow = data.getIntExtra("parameterNameRecordKey", -1);
                }
                // If the returned key no longer exists in the store, the selection is cleared.
                if (AppState.TableStore.table.findIndex(grid.selectedRow) < 0) {
                    grid.selectedRow = -1; // selected record no longer exists
                }
                grid.invalidate();
                grid.requestLayout();
                if (!grid.isSelectedRowVisible()) {
                    grid.scrollToSelectedRow();
                }
                break;
            }

        }
        // Every non-cancelled result reaches the grid, including request codes not handled above.
        grid.onActivityResultHandled(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Grid preferences, the table store and the notes (whose tables a rename or delete
        // changes) are written on every pause, so edits are stored before the activity can be
        // destroyed.
        grid.saveGridPrefs();
        AppState.TableStore.saveAll();
        NoteManager.instance.saveNotes();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only adding or deleting a table triggers the message; renaming does not.
        if (tableChanged) {
            HelpDisplay.showShortToast(HelpStrings.restartToApplySettingsMessage);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        grid.checkOrientationChange();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The grid handles the key first; the default handling runs only if the grid declines it.
        return grid.onKeyDownHandled(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared and rebuilt on each prepare, so it always holds exactly one item. Id
        // 1000 toggles the grid's own menu, and its icon is looked up by name among the system
        // drawables.
        menu.clear();
        menu.add(0, 1000, 0, HelpStrings.menuLabel).
                setIcon(Resources.getSystem().
                        getIdentifier("android:drawable/ic_menu_more", null, null));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case 1000: {
                // The grid's column menu is shown or hidden here, and a choice made in it arrives
                // through onItemChosen.
                grid.toggleMenu();
                break;
            }

        }
        return true;
    }

    @Override
    public final boolean onItemChosen(int menuItemId) {
        switch (menuItemId) {

            case 10000: {
                grid.onButtonAddListener.onAction();
                break;
            }

            case 10001: {
                grid.onButtonRemoveListener.onAction();
                break;
            }

            case 10002: {
                // Rename goes through the hidden icon's listener, which checks the selection and
                // primary status before calling renameTable.
                renameButton.listener.onAction();
                break;
            }

            case 10003: {
                grid.onButtonEditListener.onAction();
                break;
            }

        }
        return true;
    }

}
