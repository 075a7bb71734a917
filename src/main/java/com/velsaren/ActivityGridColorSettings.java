/*
 * Lets the user edit the colors of one scheme, stored in the shared table
 * GridPrefsManager.colorByScheme and shown as a tree in a DataGridView. Color rows have column 3
 * true; condition rows have column 3 false and hang under a color through tree.groupRow and column
 * 4. onCreate works out the scheme key, sets up the grid columns and installs the listeners that
 * drive editing. A cell click records selectedRowKey and then opens either the color picker or
 * ActivitySelectSingleRow, whose result onActivityResult matches by request code. The add popup
 * inserts rows at the place held in insertPosition, and onPause writes the whole scheme database
 * to disk.
 */
package com.velsaren;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.alrevia.R;

import unnamed.ColorPickerDialog;
import unnamed.ColumnTable;
import unnamed.GridLayoutModel;
import unnamed.GridPrefsManager;
import unnamed.HelpDisplay;
import unnamed.HelpStrings;
import unnamed.NewColorRef;
import unnamed.NewConditionRef;

/**
 * The grid calls back into this activity through onMenuChanged and onItemChosen, so this class
 * also acts as the menu model for its own grid.
 */
public class ActivityGridColorSettings extends Activity implements DataGridView.MenuRefreshListener, DataGridView.ItemChoiceListener {
    private DataGridView grid;
    private ColorPickerDialog colorPickerDialog;
    /**
     * Key of the row being edited. It is set when a cell is clicked and read later by the color
     * dialog's OK handler and by onActivityResult, so it must hold its value across that round
     * trip.
     */
    private int selectedRowKey = -1;
    /**
     * Group key of the row being dragged, captured before an outline move so the old group's
     * summary can be refreshed after the move.
     */
    private int oldGroupKey = -1;
    /**
     * These hold columnDefs row keys, not indexes. The cell click handler compares them with the
     * key of the clicked column to decide what the click does.
     */
    private int colorColumn;
    private int backgroundColumn;
    private int inheritForegroundColumn;
    private int inheritBackgroundColumn;
    private int schemeKey = -1;
    /**
     * Static, so the column menu model is built once per process and every later instance of this
     * activity reuses it.
     */
    private static GridLayoutModel sharedColumnSet = null;
    private PopupWindow addPopup = null;
    private Button beforeButton;
    private Button afterButton;
    private Button beginButton;
    private Button endButton;
    /**
     * Insert position chosen in the add popup. It starts at End and stays set across popups for as
     * long as this activity instance lives.
     */
    private ColumnTable.Anchor insertPosition = ColumnTable.Anchor.End;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The scheme being edited is taken from the key of the first filter of the shared
        // table's sorter. rebuildIndex then rebuilds the sorted view before the grid reads it.
        schemeKey = GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue;
        GridPrefsManager.colorByScheme.sorter.rebuildIndex();

        // If the scheme is not found in colorSchemeByGrid, the generic title without a name is
        // used instead.
        int idx = GridPrefsManager.colorSchemeByGrid.findIndex(schemeKey);
        if (idx >= 0) {
            setTitle(String.format(HelpStrings.pickByLocale("Настройка цветов в схеме '%s'", "Setup colors in scheme '%s'"), GridPrefsManager.colorSchemeByGrid.getString(idx, 1)));
        } else {
            setTitle(HelpStrings.pickByLocale("Настройка цветов в схеме", "Setup colors in scheme"));
        }

        colorPickerDialog = new ColorPickerDialog(this);
        colorPickerDialog.setCancelable(true);
        final ActivityGridColorSettings localThis = this;
        // The OK handler stores the picked colors in the selected row.
        colorPickerDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                localThis.colorPickerDialog.commit();
                // Setting explicit colors clears both inherit links (columns 11 and 12) to -1, so
                // the row stops taking its colors from another row.
                GridPrefsManager.colorByScheme.setInt(localThis.selectedRowKey, 11, -1);
                GridPrefsManager.colorByScheme.setInt(localThis.selectedRowKey, 12, -1);
                GridPrefsManager.colorByScheme.setInt(localThis.selectedRowKey, 9, localThis.colorPickerDialog.foregroundColor & 0xffffff);
                GridPrefsManager.colorByScheme.setInt(localThis.selectedRowKey, 10, localThis.colorPickerDialog.backgroundColor & 0xffffff);
                // Rows that inherit from the changed row are recalculated before the grid is
                // redrawn.
                GridPrefsManager.updateInheritedColors(localThis.schemeKey);
                localThis.grid.invalidate();
            }
        });
        // Cancel has an empty handler, so the row is left unchanged.
        colorPickerDialog.setButton2(HelpStrings.cancelLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        //Display grid
        grid = (DataGridView) findViewById(R.id.datagrid01);
        grid.settingsName = "grid color settings";
        grid.dataTable = GridPrefsManager.colorByScheme;
        grid.expandFromAnyColumn = false;
        grid.allowTreeOptions = false;

        // findOrCreateSettingsRow returns an index into columnDefs, and rowId turns it into the
        // stable key kept in the fields. The tree is drawn on the color/condition column (field
        // 17).
        int colIndex = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("цвет/условие", "color/condition"), 17, 215);
        grid.fieldIndexForTree = colorColumn = GridPrefsManager.columnDefs.rowId(colIndex);
        int fgColorColumn = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("цвет", "foreground"), 9, 80);
        int bgColorColumn = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("фон", "background"), 10, 80);
        GridPrefsManager.columnDefs.rowId(fgColorColumn);
        backgroundColumn = GridPrefsManager.columnDefs.rowId(bgColorColumn);
        GridPrefsManager.columnDefs.setBool(bgColorColumn, 21, true);
        GridPrefsManager.columnDefs.setInt(fgColorColumn, 26, backgroundColumn);

        fgColorColumn = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("наследует цвет", "inherit foreground"), 13, 120);
        bgColorColumn = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("наследует фон", "inherit background"), 14, 120);
        inheritForegroundColumn = GridPrefsManager.columnDefs.rowId(fgColorColumn);
        inheritBackgroundColumn = GridPrefsManager.columnDefs.rowId(bgColorColumn);
        GridPrefsManager.columnDefs.setBool(bgColorColumn, 21, true);
        GridPrefsManager.columnDefs.setInt(fgColorColumn, 26, inheritBackgroundColumn);

        grid.useSharedColorScheme = true;
        grid.showBottomIcons = true;
        grid.allowIconsOption = true;
        grid.allowMoveButtons = false;
        grid.allowInsideMove = false;
        grid.colorSchemeEnabled = false;
        grid.allowColorSchemesOption = false;
        grid.allowSettingsIconOption = false;
        grid.allowHighlightOption = false;
        grid.highlightMode = DataGridView.HighlightMode.None;
        grid.showAddIcon = true;
        grid.showDeleteIcon = true;
        grid.showEditIcon = false;
        grid.showNavigateIcon = true;
        grid.showSettingsIcon = true;
        grid.showBackIcon  = true;
        grid.editableByDefault = false;
        grid.twoLineCells = false;
        grid.initDrawables();
        grid.onItemSelectedListener = this;
        grid.onMenuChangedListener = this;
        // The menu item ids 10000 and 10001 must match the cases in onItemChosen. Item 10000 is
        // created without a label because onMenuChanged sets its text from the current
        // colorSchemeEnabled state.
        if (sharedColumnSet != null) {
            grid.columnMenuSource = sharedColumnSet;
        } else {
            grid.columnMenuSource = sharedColumnSet = new GridLayoutModel();
            grid.columnMenuSource.addMenuItem(10000, -1, null, -1, null);
            grid.columnMenuSource.addMenuItem(10001, -1, HelpStrings.pickByLocale("Заполнить начальные условия", "Fill initial conditions"), -1, null);
            // The model is built only on first creation. Later instances reuse the finished
            // model as it stands.
            grid.columnMenuSource.build(true, true, true);
        }

        // Both button listeners return false after opening their own UI.
        grid.setOnButtonAddListener(new DataGridView.ActionListener() {
            public boolean onAction() {
                showAddPopup();
                return false;
            }
        });

        grid.setOnButtonRemoveListener(new DataGridView.ActionListener() {
            public boolean onAction() {
                confirmDeleteRow();
                return false;
            }
        });

        // Runs before the grid's own cell handling. Returning true swallows the click; in this
        // handler that happens only when the color picker or the condition picker is opened.
        grid.setOnBeforeCellClickListener(new DataGridView.CellClickListener() {
            @Override
            public boolean onCellClick(DataGridView.CellInfo cell) {
                // The tapped row becomes the grid's selection, which delete and add work on.
                grid.selectedRow = cell.recordKey;
                // cell.rowIndex is used as an index into columnDefs to find which column was
                // clicked, while cell.rowKey identifies the data row.
                if (cell.rowIndex >= 0) {
                    int contentRowKey = GridPrefsManager.columnDefs.rowId(cell.rowIndex);
                    if (contentRowKey == inheritForegroundColumn || contentRowKey == inheritBackgroundColumn) {
                        // Only color rows (column 3 true) respond to inherit and color clicks.
                        // Clicks on condition rows fall through to the grid.
                        if (GridPrefsManager.colorByScheme.getBool(cell.rowKey, 3)) {
                            selectedRowKey = cell.rowKey;
                            // The second filter is switched on while the user picks an inherit
                            // source. onActivityResult switches it off again for both 1006 and
                            // 1007, even when the pick is cancelled.
                            GridPrefsManager.colorByScheme.sorter.filters.get(1).active = true;
                            GridPrefsManager.colorByScheme.sorter.rebuildIndex();
                            Intent intent = new Intent(localThis, ActivitySelectSingleRow.class);
                            // Request 1006 (foreground) is used only when the inherit-foreground
                            // column was clicked on its first line. Every other case, including
                            // the second line of the foreground cell, goes through 1007 and writes
                            // the background link.
                            intent.putExtra("callTarget", (contentRowKey == inheritForegroundColumn && !cell.secondLine) ? "colorInheritForeground" : "colorInheritBackground");
                            intent.putExtra("colorInheritor", GridPrefsManager.colorByScheme.getString(cell.rowKey, 1));
                            startActivityForResult(intent, (contentRowKey == inheritForegroundColumn && !cell.secondLine) ? 1006 : 1007);
                        }
                    } else {
                        // Clicks on any other column of a color row, except the tree column, open
                        // the picker preloaded with the row's colors.
                        if (contentRowKey != colorColumn && GridPrefsManager.colorByScheme.getBool(cell.rowKey, 3)) {
                            selectedRowKey = cell.rowKey;
                            // OR-ing 0xff000000 makes the stored 24-bit value opaque for the
                            // dialog. For example 0x00FF00 becomes 0xFF00FF00.
                            colorPickerDialog.foregroundColor = GridPrefsManager.colorByScheme.getInt(cell.rowKey, 9) | 0xff000000;
                            colorPickerDialog.backgroundColor = GridPrefsManager.colorByScheme.getInt(cell.rowKey, 10) | 0xff000000;
                            colorPickerDialog.updateSwatches();
                            colorPickerDialog.show();
                            return true;
                        }
                        // The same columns of a condition row pick its condition; the result comes back
                        // under request 1001.
                        if (contentRowKey != colorColumn && !GridPrefsManager.colorByScheme.getBool(cell.rowKey, 3)) {
                            selectedRowKey = cell.rowKey;
                            Intent intent = new Intent(localThis, ActivitySelectSingleRow.class);
                            intent.putExtra("callTarget", "colorCondition");
                            startActivityForResult(intent, 1001);
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // Before a drag, the moving row's current group is remembered so that its summary can be
        // rebuilt once the row has left it.
        grid.setOnBeforeOutlineMoveListener(new DataGridView.OutlineMoveListener() {
            @Override
            public void onMove() {
                int mainIdx = GridPrefsManager.colorByScheme.findIndex(grid.movingRow);
                oldGroupKey = -1;
                if (mainIdx >= 0) {
                    // tree.groupRow is indexed by column index, so the table index is first
                    // converted with tree.owner.toColumnIndex.
                    oldGroupKey = GridPrefsManager.colorByScheme.tree.groupRow[GridPrefsManager.colorByScheme.tree.owner.toColumnIndex(mainIdx)];
                }
            }
        });
        grid.setOnAfterOutlineMoveListener(new DataGridView.OutlineMoveListener() {
            @Override
            public void onMove() {
                // The old group's summary is refreshed first, then the row's new group is read
                // from the tree after the move.
                if (oldGroupKey >= 0) {
                    GridPrefsManager.updateConditionSummary(oldGroupKey);
                }

                int mainIdx = GridPrefsManager.colorByScheme.findIndex(grid.movingRow);
                int groupKey = -1;
                if (mainIdx >= 0) {
                    groupKey = GridPrefsManager.colorByScheme.tree.groupRow[GridPrefsManager.colorByScheme.tree.owner.toColumnIndex(mainIdx)];
                }
                if (groupKey >= 0) {
                    // The new group is copied into column 4 so the stored parent matches the tree.
                    // Conflicting conditions in the new group are then removed before its summary
                    // is rebuilt.
                    GridPrefsManager.colorByScheme.setInt(mainIdx, 4, groupKey);
                    removeConflictingConditions(mainIdx);
                    GridPrefsManager.updateConditionSummary(groupKey);
                }
            }
        });

        // Decides where the selected row may be dropped relative to grid.movingRow. Setting an
        // entry of list (indexed by Anchor ordinal) to false removes that option, and returning
        // false refuses the drop altogether.
        grid.setOnInsertionPermissionsListener(new DataGridView.InsertionPermissionListener() {
            @Override
            public boolean allowInsertion(boolean[] list) {
                int rowTo = GridPrefsManager.colorByScheme.findIndex(grid.movingRow);
                int rowFrom = GridPrefsManager.colorByScheme.findIndex(grid.selectedRow);
                boolean result = true;
                // If the target is a color row, only a color may be dropped there, and only beside
                // it, never inside it. While a condition filter is active (depth > 0),
                // colors cannot be moved at all.
                if (GridPrefsManager.colorByScheme.getBool(rowTo, 3)) {
                    if (GridPrefsManager.colorByScheme.getBool(rowFrom, 3)) {
                        if (GridPrefsManager.colorByScheme.sorter.depth > 0) {
                            result = false;
                        } else {
                            list[ColumnTable.Anchor.InsideBegin.ordinal()] = false;
                            list[ColumnTable.Anchor.InsideEnd.ordinal()] = false;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    // If the target is a condition row, a color being dragged may only go inside
                    // it. A condition may only go beside it, and Begin/End are also removed when
                    // no condition filter is active.
                    if (GridPrefsManager.colorByScheme.getBool(rowFrom, 3)) {
                        list[ColumnTable.Anchor.Before.ordinal()] = false;
                        list[ColumnTable.Anchor.After.ordinal()] = false;
                        list[ColumnTable.Anchor.Begin.ordinal()] = false;
                        list[ColumnTable.Anchor.End.ordinal()] = false;
                    } else {
                        list[ColumnTable.Anchor.InsideBegin.ordinal()] = false;
                        list[ColumnTable.Anchor.InsideEnd.ordinal()] = false;
                        if (GridPrefsManager.colorByScheme.sorter.depth == 0) {
                            list[ColumnTable.Anchor.Begin.ordinal()] = false;
                            list[ColumnTable.Anchor.End.ordinal()] = false;
                        }
                    }
                }

                return result;
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The menu is cleared on every prepare call so the single item is not added again each
        // time the menu opens.
        menu.clear();
        menu.add(0, 1000, 0, HelpStrings.menuLabel)
                .setIcon(Resources.getSystem().getIdentifier("android:drawable/ic_menu_more", null, null)) ;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1000:
                // Item 1000 only toggles the grid's own menu, whose items come from
                // columnMenuSource.
                grid.toggleMenu();
                break;
        }
        return true;
    }

    //Adjusts the grid menu to the current state
    @Override
    public final void onMenuChanged() {
        // The label always describes the action that toggling colorSchemeEnabled would perform next.
        grid.columnMenuSource.setItemText(10000, grid.colorSchemeEnabled ? HelpStrings.pickByLocale("Отключить цвета в этой таблице", "Disable colors in this table") : HelpStrings.pickByLocale("Включить цвета в этой таблице", "Enable colors in this table"));
    }

    @Override
    public final boolean onItemChosen(int optionID) {
        switch (optionID) {
            case 10000:
                // Item 10000 flips colorSchemeEnabled and redraws. It does not change any stored rows
                // itself.
                grid.colorSchemeEnabled = !grid.colorSchemeEnabled;
                grid.invalidate();
                break;
            case 10001:
                final ActivityGridColorSettings activity = this;
                // Item 10001 resets the scheme only after the user confirms, and then redraws and
                // re-lays out the grid because the rows may have changed.
                HelpDisplay.showConfirmDialog(this, HelpStrings.pickByLocale("Заполнить начальные условия? Все цвета будут сброшены.", "Fill initial conditions? All color will be reset."), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GridPrefsManager.resetSchemeColors(activity.schemeKey);
                        activity.grid.invalidate();
                        activity.grid.requestLayout();
                    }
                }, null);
                break;
        }

        return true;
    }

    /**
     * Removes rows in idx's group that clash with the condition referenced by idx's column 5; the
     * row at idx itself is always kept. The condition's column 3 in colorCondition decides how
     * much is cleared.
     */
    protected static void removeConflictingConditions(int idx) {
        int origKey = GridPrefsManager.colorByScheme.getInt(idx, 5);
        int origIndex = GridPrefsManager.colorCondition.findIndex(origKey);
        int watchKey = GridPrefsManager.colorByScheme.rowId(idx);
        int groupKey = GridPrefsManager.colorByScheme.getInt(idx, 4);
        // If that condition has column 3 set, every other row in the group is removed, leaving idx
        // as the only condition of its color.
        if (GridPrefsManager.colorCondition.getBool(origIndex, 3)) {
            // The loop runs from the last index down so that removeAt never shifts a row that has
            // not been checked yet.
            for (int n = GridPrefsManager.colorByScheme.size() - 1; n >= 0; n--) {
                if (GridPrefsManager.colorByScheme.tree.groupRow[GridPrefsManager.colorByScheme.tree.owner.toColumnIndex(n)] == groupKey && GridPrefsManager.colorByScheme.rowId(n) != watchKey) {
                    GridPrefsManager.colorByScheme.removeAt(n);
                }
            }
        } else {
            for (int n = GridPrefsManager.colorByScheme.size() - 1; n >= 0; n--) {
                // Otherwise, any group member whose own condition has column 3 set is removed,
                // along with other rows that reference the same condition as idx.
                if (GridPrefsManager.colorByScheme.tree.groupRow[GridPrefsManager.colorByScheme.tree.owner.toColumnIndex(n)] == groupKey) {
                    int orig = GridPrefsManager.colorByScheme.getInt(n, 5);
                    int localIndex = GridPrefsManager.colorCondition.findIndex(orig);
                    if (GridPrefsManager.colorCondition.getBool(localIndex, 3)) {
                        GridPrefsManager.colorByScheme.removeAt(n);
                    } else {
                        if (GridPrefsManager.colorByScheme.rowId(n) != watchKey && orig == origKey) {
                            GridPrefsManager.colorByScheme.removeAt(n);
                        }
                    }
                }
            }
        }
        // After removing rows, the group's structure and the sorted view are refreshed so later
        // index lookups stay valid.
        GridPrefsManager.colorByScheme.updateAfterRemove(groupKey);
        GridPrefsManager.colorByScheme.sorter.rebuildIndex();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode picks the action; any code not listed returns without touching the grid.
        int idx = 0, templateKey = -1;

        switch (requestCode) {
            case 1001:
                // A resultCode of 0 is Activity.RESULT_CANCELED, so nothing is changed.
                if (resultCode == RESULT_CANCELED) {
                    //Canceled by user action
                    return;
                }
                templateKey = data.getIntExtra("selectedRowKey", -1);
                if (templateKey < 0) {
                    return;
                }

                // The chosen template row's column 4 supplies the condition key stored in column
                // 5, while the template key itself goes into column 6.
                idx = GridPrefsManager.colorCondition.findIndex(templateKey);
                int condKey = GridPrefsManager.colorCondition.getInt(idx, 4);
                GridPrefsManager.colorByScheme.setInt(selectedRowKey, 5, condKey);
                GridPrefsManager.colorByScheme.setInt(selectedRowKey, 6, templateKey);
                // The group key is read before removeConflictingConditions runs and is then used to
                // rebuild that group's summary.
                int gk = GridPrefsManager.colorByScheme.getInt(selectedRowKey, 4);
                removeConflictingConditions(selectedRowKey);
                GridPrefsManager.updateConditionSummary(gk);
                break;
            case 1006:
            case 1007:
                // The selection filter turned on at click time is switched off before the cancel
                // check, so it is reset on every path.
                GridPrefsManager.colorByScheme.sorter.filters.get(1).active = false;
                GridPrefsManager.colorByScheme.sorter.rebuildIndex();
                if (resultCode == RESULT_CANCELED) {
                    //Canceled by user action
                    return;
                }
                templateKey = data.getIntExtra("selectedRowKey", -1);
                // A non-negative key becomes the inherit source (column 11 for request 1006,
                // column 12 for 1007), and inherited colors are recalculated.
                if (templateKey >= 0) {
                    if (requestCode == 1006) {
                        GridPrefsManager.colorByScheme.setInt(selectedRowKey, 11, templateKey);
                    } else {
                        GridPrefsManager.colorByScheme.setInt(selectedRowKey, 12, templateKey);
                    }
                    GridPrefsManager.updateInheritedColors(schemeKey);
                    break;
                }
                // A key of -2 clears the link to -1 without recalculating. Any other negative
                // value returns with no change and no redraw.
                if (templateKey == -2) {
                    if (requestCode == 1006) {
                        GridPrefsManager.colorByScheme.setInt(selectedRowKey, 11, -1);
                    } else {
                        GridPrefsManager.colorByScheme.setInt(selectedRowKey, 12, -1);
                    }
                    break;
                }
                return;
            default:
                return;
        }

        grid.invalidate();
        grid.requestLayout();
    }

    public void onPause() {
        super.onPause();
        // Grid layout settings and the complete scheme database are both written whenever the
        // activity pauses. The file is saved to the configured database folder using the
        // configured password.
        grid.saveCurrentSettings();
        GridPrefsManager.colorSchemesDatabase.save(ClientSettings.instance.databaseFolder, "gridcolorschemes.data", ClientSettings.instance.filePassword);
    }

    public void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid re-checks its layout when the orientation changes, because the activity itself
        // is not recreated when this callback runs.
        grid.checkOrientationChange();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The grid gets the first chance at each key; only keys it does not handle reach the
        // default Activity handling.
        boolean result = grid.onKeyDownHandled(keyCode, event);
        if (!result) {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * Builds a new popup on every call. Which buttons appear depends on whether a row is selected
     * and whether a condition filter is active (depth).
     */
    public final void showAddPopup() {

        ScrollView addPopUpView = new ScrollView(this);
        LinearLayout addPopUpLayout = new LinearLayout(this);
        addPopUpLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        addPopUpLayout.setBackgroundColor(Integer.MAX_VALUE); // r,g,b =>255,255,255
        addPopUpLayout.setPadding(20, 10, 20, 10);
        addPopUpView.addView(addPopUpLayout, -1, -2);

        addPopup = new PopupWindow(this);
        addPopup.setBackgroundDrawable(new BitmapDrawable());
        addPopup.setWidth(LayoutParams.WRAP_CONTENT);
        addPopup.setHeight(LayoutParams.WRAP_CONTENT);
        addPopup.setTouchable(true);
        addPopup.setFocusable(true);
        addPopup.setOutsideTouchable(true);
        // A touch outside the popup dismisses it and consumes the event; all other touches pass
        // through.
        addPopup.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_OUTSIDE) {
                    addPopup.dismiss();
                    return true;
                }
                return false;
            }
        });

        addPopup.setContentView(addPopUpView);

        // The "add color" option is offered only when no condition filter is active.
        if (GridPrefsManager.colorByScheme.sorter.depth == 0) {
            Button addColorButton = new Button(this);
            addColorButton.setText(HelpStrings.pickByLocale("добавить цвет", "add color"));
            addColorButton.setTextSize(12);
            int h = addColorButton.getHeight();
            addColorButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_add, 0, 0, 0);
            addColorButton.setHeight(h);
            addColorButton.getBackground().setAlpha(0xdf);
            addColorButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    addPopup.dismiss();
                    int idx = GridPrefsManager.colorByScheme.findIndex(grid.selectedRow);
                    int defaultNewItemPos;
                    // When a condition row is selected, the new color is placed relative to that
                    // condition's parent color instead of the condition itself. A missing
                    // selection (idx -1) is still passed to positionOf.
                    if (idx >= 0 && !GridPrefsManager.colorByScheme.getBool(idx, 3)) {
                        int colorIdx = GridPrefsManager.colorByScheme.findIndex(GridPrefsManager.colorByScheme.tree.groupRow[GridPrefsManager.colorByScheme.tree.owner.toColumnIndex(idx)]);
                        defaultNewItemPos = GridPrefsManager.colorByScheme.positionOf(colorIdx, insertPosition);
                    } else {
                        defaultNewItemPos = GridPrefsManager.colorByScheme.positionOf(idx, insertPosition);
                    }

                    // A color row is created first so its key can be stored in the condition row
                    // that follows it.
                    idx = GridPrefsManager.colorByScheme.addRow();

                    int rowKey = GridPrefsManager.colorByScheme.rowId(idx);
                    GridPrefsManager.colorByScheme.setInt(idx, 0, schemeKey);
                    GridPrefsManager.colorByScheme.setString(idx, 1, String.format(HelpStrings.pickByLocale("новый цвет %d", "new color %d"), rowKey));
                    GridPrefsManager.colorByScheme.setBool(idx, 3, true);
                    // New colors start as foreground 0xffffff with background 0.
                    // tree.setFinal(idx, false) and selected = 1 mark the row as a tree node.
                    GridPrefsManager.colorByScheme.setInt(idx, 9, 0xffffff);
                    GridPrefsManager.colorByScheme.setInt(idx, 10, 0);
                    GridPrefsManager.colorByScheme.tree.setFinal(idx, false);
                    GridPrefsManager.colorByScheme.tree.selected[GridPrefsManager.colorByScheme.tree.owner.toColumnIndex(idx)] = 1;
                    // The post-increment places the color at position p and its first condition at
                    // p + 1, so with p = 4 the color gets 4 and the condition gets 5.
                    GridPrefsManager.colorByScheme.setOrder(idx, defaultNewItemPos++);

                    idx = GridPrefsManager.colorByScheme.addRow();
                    GridPrefsManager.colorByScheme.setInt(idx, 0, schemeKey);
                    GridPrefsManager.colorByScheme.setBool(idx, 3, false);
                    // The condition is linked to the new color both in tree.groupRow and in column
                    // 4. The two must agree, just as the outline-move handler keeps them in step.
                    GridPrefsManager.colorByScheme.tree.groupRow[GridPrefsManager.colorByScheme.tree.owner.toColumnIndex(idx)] = rowKey;
                    GridPrefsManager.colorByScheme.setInt(idx, 4, rowKey);
                    GridPrefsManager.colorByScheme.setInt(idx, 5, NewColorRef.id);
                    GridPrefsManager.colorByScheme.setInt(idx, 6, NewConditionRef.id);
                    GridPrefsManager.colorByScheme.setString(idx, 1, String.format(HelpStrings.pickByLocale("новое условие %d", "new condition %d"), GridPrefsManager.colorByScheme.rowId(idx)));
                    GridPrefsManager.colorByScheme.setOrder(idx, defaultNewItemPos);

                    // Links are rebuilt after both rows exist, and the new color becomes the
                    // selected row.
                    GridPrefsManager.colorByScheme.rebuildLinks(false, false, false);
                    grid.selectedRow = rowKey;
                    grid.invalidate();
                    grid.requestLayout();
                }
            });
            addPopUpLayout.addView(addColorButton, -1, -2);
        }

        // "add condition" is shown when there is a selected row to attach to or an active
        // condition filter that supplies a color.
        if (grid.selectedRow >= 0 || GridPrefsManager.colorByScheme.sorter.depth > 0) {
            Button addConditionButton = new Button(this);
            addConditionButton.setText(HelpStrings.pickByLocale("добавить условие", "add condition"));
            addConditionButton.setTextSize(12);
            int h = addConditionButton.getHeight();
            addConditionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_add, 0, 0, 0);
            addConditionButton.setHeight(h);
            addConditionButton.getBackground().setAlpha(0xdf);
            addConditionButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    addPopup.dismiss();

                    int idx = GridPrefsManager.colorByScheme.findIndex(grid.selectedRow);
                    // With a condition filter active, the new condition always goes into the
                    // filter's current color. A selection outside that group is replaced by
                    // sorter.anchorRow.
                    if (GridPrefsManager.colorByScheme.sorter.depth > 0) {
                        if (idx >= 0) {
                            if (GridPrefsManager.colorByScheme.tree.groupRow[GridPrefsManager.colorByScheme.tree.owner.toColumnIndex(idx)] == GridPrefsManager.colorByScheme.sorter.anchorRow) {
                                //add another condition, or just after selected
                            } else {
                                //add conditon to pre-selected color
                                grid.selectedRow = GridPrefsManager.colorByScheme.sorter.anchorRow;
                                idx = GridPrefsManager.colorByScheme.findIndex(grid.selectedRow);
                            }
                        } else {
                            //add conditon to pre-selected color
                            grid.selectedRow = GridPrefsManager.colorByScheme.sorter.anchorRow;
                            idx = GridPrefsManager.colorByScheme.findIndex(grid.selectedRow);
                        }
                    }

                    // Nothing is added if no usable row could be found.
                    if (idx < 0) {
                        return;
                    }

                    int colorIdx;
                    // A condition's parent color is found through its group row; a selected color
                    // is used directly.
                    if (!GridPrefsManager.colorByScheme.getBool(idx, 3)) {
                        colorIdx = GridPrefsManager.colorByScheme.findIndex(GridPrefsManager.colorByScheme.tree.groupRow[GridPrefsManager.colorByScheme.tree.owner.toColumnIndex(idx)]);
                    } else {
                        colorIdx = idx;
                    }
                    int rowKey = GridPrefsManager.colorByScheme.rowId(colorIdx);

                    // The position is computed from the selected row and its color key before
                    // addRow, while idx still points at the selected row.
                    int defaultNewItemPos = GridPrefsManager.colorByScheme.positionOfRow(idx, rowKey, insertPosition);
                    idx = GridPrefsManager.colorByScheme.addRow();
                    GridPrefsManager.colorByScheme.setInt(idx, 0, schemeKey);
                    GridPrefsManager.colorByScheme.setBool(idx, 3, false);
                    GridPrefsManager.colorByScheme.tree.groupRow[GridPrefsManager.colorByScheme.tree.owner.toColumnIndex(idx)] = rowKey;
                    GridPrefsManager.colorByScheme.setInt(idx, 4, rowKey);
                    GridPrefsManager.colorByScheme.setInt(idx, 5, NewColorRef.id);
                    GridPrefsManager.colorByScheme.setInt(idx, 6, NewConditionRef.id);
                    GridPrefsManager.colorByScheme.setString(idx, 1, String.format(HelpStrings.pickByLocale("новое условие %d", "new condition %d"), GridPrefsManager.colorByScheme.rowId(idx)));
                    GridPrefsManager.colorByScheme.setOrder(idx, defaultNewItemPos);

                    GridPrefsManager.colorByScheme.rebuildLinks(false, false, false);
                    // The new condition becomes the selection, so another "add condition" click
                    // attaches to the same color.
                    grid.selectedRow = GridPrefsManager.colorByScheme.rowId(idx);
                    grid.invalidate();
                    grid.requestLayout();
                }
            });
            addPopUpLayout.addView(addConditionButton, -1, -2);
        }

        // The button fields are cleared before rebuilding, so the radio handlers below only ever
        // update buttons in the current popup.
        beforeButton = null;
        afterButton = null;
        beginButton = null;
        endButton = null;

        boolean allowInsertBeforeAfer;
        // Before and After need a selected row. With a condition filter active, they also require
        // that row to be in the current group.
        if (grid.selectedRow < 0) {
            allowInsertBeforeAfer = false;
        } else {
            int idx = GridPrefsManager.colorByScheme.findIndex(grid.selectedRow);
            if (GridPrefsManager.colorByScheme.sorter.depth > 0) {
                allowInsertBeforeAfer = (GridPrefsManager.colorByScheme.tree.groupRow[GridPrefsManager.colorByScheme.tree.owner.toColumnIndex(idx)] == GridPrefsManager.colorByScheme.sorter.anchorRow);
            } else {
                allowInsertBeforeAfer = true;
            }
        }

        if (allowInsertBeforeAfer) {
            beforeButton = new Button(this);
            beforeButton.setText(HelpStrings.pickByLocale("добавить до", "add before"));
            beforeButton.setTextSize(12);
            int h = beforeButton.getHeight();
            // Each button shows a system radio icon, turned on only for the button matching
            // insertPosition.
            beforeButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.Before ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
            beforeButton.setHeight(h);
            beforeButton.getBackground().setAlpha(0xdf);
            // Each placement button sets insertPosition and refreshes all four icons, skipping
            // buttons that are null because they were not created in this popup.
            beforeButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    insertPosition = ColumnTable.Anchor.Before;
                    if (beforeButton != null) {
                        beforeButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.Before ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                    }
                    if (afterButton != null) {
                        afterButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.After ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                    }
                    if (beginButton != null) {
                        beginButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.Begin ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                    }
                    if (endButton != null) {
                        endButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.End ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                    }
                }
            });
            addPopUpLayout.addView(beforeButton, -1, -2);

            afterButton = new Button(this);
            afterButton.setText(HelpStrings.pickByLocale("добавить после", "add after"));
            afterButton.setTextSize(12);
            h = afterButton.getHeight();
            afterButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.After ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
            afterButton.setHeight(h);
            afterButton.getBackground().setAlpha(0xdf);
            afterButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    insertPosition = ColumnTable.Anchor.After;
                    if (beforeButton != null) {
                        beforeButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.Before ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                    }
                    if (afterButton != null) {
                        afterButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.After ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                    }
                    if (beginButton != null) {
                        beginButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.Begin ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                    }
                    if (endButton != null) {
                        endButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.End ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                    }
                }
            });
            addPopUpLayout.addView(afterButton, -1, -2);
        } else {
            // When Before and After are not offered, a leftover Before or After choice falls back
            // to End so the add handlers never use a hidden option.
            if (insertPosition == ColumnTable.Anchor.Before || insertPosition == ColumnTable.Anchor.After) {
                insertPosition = ColumnTable.Anchor.End;
            }
        }

        // Begin and End are always offered, whatever the selection.
        beginButton = new Button(this);
        beginButton.setText(HelpStrings.pickByLocale("добавить в начало", "add to begining"));
        beginButton.setTextSize(12);
        int h = beginButton.getHeight();
        beginButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.Begin ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
        beginButton.setHeight(h);
        beginButton.getBackground().setAlpha(0xdf);
        beginButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                insertPosition = ColumnTable.Anchor.Begin;
                if (beforeButton != null) {
                    beforeButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.Before ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                }
                if (afterButton != null) {
                    afterButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.After ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                }
                if (beginButton != null) {
                    beginButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.Begin ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                }
                if (endButton != null) {
                    endButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.End ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                }
            }
        });
        addPopUpLayout.addView(beginButton, -1, -2);

        endButton = new Button(this);
        endButton.setText(HelpStrings.pickByLocale("добавить в конец", "add to end"));
        endButton.setTextSize(12);
        h = endButton.getHeight();
        endButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.End ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
        endButton.setHeight(h);
        endButton.getBackground().setAlpha(0xdf);
        endButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                insertPosition = ColumnTable.Anchor.End;
                if (beforeButton != null) {
                    beforeButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.Before ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                }
                if (afterButton != null) {
                    afterButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.After ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                }
                if (beginButton != null) {
                    beginButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.Begin ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                }
                if (endButton != null) {
                    endButton.setCompoundDrawablesWithIntrinsicBounds(Resources.getSystem().getIdentifier(insertPosition == ColumnTable.Anchor.End ? "android:drawable/btn_radio_on" : "android:drawable/btn_radio_off", null, null), 0, 0, 0);
                }
            }
        });
        addPopUpLayout.addView(endButton, -1, -2);

        // The popup is centered, and only one placement icon is on at a time.
        addPopup.showAtLocation(addPopUpLayout, Gravity.CENTER, 0, 0);
    }

    public final void confirmDeleteRow() {
        // Nothing happens unless a row is selected. The row's index is captured now and used when
        // the user confirms.
        int idx = GridPrefsManager.colorByScheme.findIndex(grid.selectedRow);
        if (idx >= 0) {
            final ActivityGridColorSettings activity = this;
            final int selectedIndex = idx;
            HelpDisplay.showConfirmDialog(this, HelpStrings.pickByLocale("Удалить запись?", "Delete record?"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int summaryGroupRow = -1;
                    // Deleting a condition leaves its color in place, so that color's key is saved
                    // to refresh its summary after removal.
                    if (!GridPrefsManager.colorByScheme.getBool(selectedIndex, 3)) {
                        summaryGroupRow = GridPrefsManager.colorByScheme.getInt(selectedIndex, 4);
                    }
                    // While a condition filter is active, only rows in the current group can be
                    // deleted; the confirmation does nothing otherwise.
                    if (GridPrefsManager.colorByScheme.sorter.depth > 0) {
                        if (GridPrefsManager.colorByScheme.tree.groupRow[GridPrefsManager.colorByScheme.tree.owner.toColumnIndex(selectedIndex)] != GridPrefsManager.colorByScheme.sorter.anchorRow) {
                            return;
                        }
                    }
                    // removeSubtree removes the row together with anything under it, after which
                    // the sorted view is rebuilt and the selection cleared.
                    GridPrefsManager.colorByScheme.removeSubtree(selectedIndex);
                    GridPrefsManager.colorByScheme.sorter.rebuildIndex();
                    activity.grid.selectedRow = -1;
                    if (summaryGroupRow >= 0) {
                        GridPrefsManager.updateConditionSummary(summaryGroupRow);
                    }
                    // After a deletion the grid is refreshed and the screen stays open for more edits.
                    activity.grid.invalidate();
                    activity.grid.requestLayout();
                }
            }, null);
        }
    }
}
