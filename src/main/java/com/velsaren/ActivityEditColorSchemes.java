/*
 * Shows the color schemes table in a DataGridView and lets the user add, rename, delete, recolor,
 * pick, or restore schemes, both from grid buttons and from a shared popup menu. Menu choices come
 * back through onItemChosen, which calls the same listeners that the buttons use. The color editor
 * reads the scheme to edit from the shared GridPrefsManager.colorByScheme setting, so that setting
 * is changed before the editor opens and set back in onActivityResult. Picking a scheme ends the
 * activity and returns the scheme's row id. Every onPause writes the whole scheme database to
 * disk.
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

import unnamed.ColorSchemeRef;
import unnamed.ColumnTable;
import unnamed.GridLayoutModel;
import unnamed.GridPrefsManager;
import unnamed.HelpDisplay;
import unnamed.HelpStrings;
import unnamed.RestoreColorSchemesListener;

/**
 * Receives popup menu choices through onItemChosen, registered as grid.onItemSelectedListener.
 */
public class ActivityEditColorSchemes extends Activity implements DataGridView.ItemChoiceListener {

    DataGridView grid;

    /**
     * Static, so it is built on the first onCreate and reused by every later instance for the life
     * of the process; its locale-dependent labels are fixed when it is first built.
     */
    private static GridLayoutModel contextMenu = null;
    /**
     * Kept as fields so onItemChosen can call the rename and select listeners directly.
     */
    private DataGridView.ColumnMenuItem renameButton;
    private DataGridView.ColumnMenuItem selectButton;

    public void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        setTitle(HelpStrings.pickByLocale("Цветовые схемы", "Color schemes"));

        final Activity activity = this;

        grid = findViewById(R.id.datagrid01);
        grid.settingsName = "color schemes";
        grid.dataTable = GridPrefsManager.colorSchemeByGrid;
        // The grid starts on whichever scheme the first grid settings entry currently uses.
        grid.selectedRow = GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue;
        grid.allowTreeOptions = false;

        int nameColumn = grid.findOrCreateSettingsRow(
                HelpStrings.pickByLocale("цветовая схема", "color scheme"),
               1,
		315);
        GridPrefsManager.columnDefs.setBool(nameColumn, 9, true);

        grid.useSharedColorScheme = true;
        grid.showBottomIcons = true;
        grid.allowIconsOption = true;
        grid.allowMoveButtons = true;
        grid.allowColorSchemesOption = false;
        grid.allowSettingsIconOption = false;
        grid.allowHighlightOption = true;
        grid.highlightMode = DataGridView.HighlightMode.Hilight;
        grid.showAddIcon = true;
        grid.showEditIcon = true;
        grid.showDeleteIcon = true;
        grid.showSettingsIcon = false;
        grid.showNavigateIcon = false;
        grid.showBackIcon = true;
        grid.editableByDefault = false;
        grid.twoLineCells = false;
        grid.initDrawables();
        // Sends popup menu choices to onItemChosen.
        grid.onItemSelectedListener = this;

        //
        // Set up menu items
        //
        if(contextMenu != null)
            grid.columnMenuSource = contextMenu;
        else
        {
            // The ids 10000 to 10005 must match the cases in onItemChosen; changing one side
            // without the other breaks that menu entry.
            grid.columnMenuSource = contextMenu = new GridLayoutModel();
            grid.columnMenuSource.addMenuItem(10000, -1, HelpStrings.pickByLocale("Выбрать", "Select"), R.drawable.ic_menu_select, null);
            grid.columnMenuSource.addMenuItem(10001, -1, HelpStrings.pickByLocale("Переименовать", "Rename"), R.drawable.ic_menu_pereimen, null);
            grid.columnMenuSource.addMenuItem(10002, -1, HelpStrings.pickByLocale("Настроить цвета", "Setup colors"), R.drawable.ic_menu_edit, null);
            grid.columnMenuSource.addMenuItem(10003, -1, HelpStrings.pickByLocale("Добавить", "Add"), R.drawable.ic_menu_add, null);
            grid.columnMenuSource.addMenuItem(10004, -1, HelpStrings.pickByLocale("Удалить", "Delete"), R.drawable.ic_menu_del, null);
            grid.columnMenuSource.addMenuItem(10005, -1, HelpStrings.pickByLocale("Восстановить цветовые схемы", "Restore color schemes"), R.drawable.ic_menu_clear, null);

            // Items are linked only on the first build; reuse skips this step.
            grid.columnMenuSource.build(true, true, true);
        }

        // Set up button handlers
        //
        grid.setOnButtonAddListener(new DataGridView.ActionListener() { public final boolean onAction() {
            // Taken before addRow, so it is the end position of the table before the new row
            // exists.
            int finalPosition = grid.dataTable.positionOf(-1, ColumnTable.Anchor.End);
            // Add new row with a numbered name
            int newRow = grid.dataTable.addRow();
            // addRow returns a row index, while selectedRow holds row ids, so the index is
            // converted; if the id is 7, the row is named "new scheme 7".
            grid.selectedRow = grid.dataTable.rowId(newRow);
            grid.dataTable.setString(newRow, 1, String.format(HelpStrings.pickByLocale("новая схема %d", "new scheme %d"), grid.selectedRow));
            // Move to end of table
            grid.dataTable.setOrder(newRow, finalPosition);
            grid.dataTable.rebuildLinks(false, false, false);
            grid.invalidate();
            grid.requestLayout();
            // Restore defaults
            GridPrefsManager.resetSchemeColors(grid.selectedRow);
            return(false); }});
        grid.setOnButtonRemoveListener(new DataGridView.ActionListener() { public final boolean onAction() {
            // Maps the selected id to a row index; a negative index means nothing is selected, for
            // example after a delete sets selectedRow to -1.
            final int index = grid.dataTable.findIndex(grid.selectedRow);
            if(index < 0)
                HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
            else if(grid.selectedRow == ColorSchemeRef.id)
                HelpDisplay.showShortToast(HelpStrings.pickByLocale("не могу удалить начальную схему", "default scheme can't be deleted"));
            else
            {
                HelpDisplay.showConfirmDialog(activity,
                        HelpStrings.pickByLocale("Удалить цветовую схему?", "Delete color scheme?"),
                        new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which){
                            // Runs only after the user confirms, using the index found when the
                            // button was pressed; after removal the selection is cleared so later
                            // actions ask for a new choice.
                            grid.dataTable.removeSubtree(index);
                            grid.dataTable.applyRemovals();
                            grid.dataTable.sorter.updateIfNeeded();
                            grid.selectedRow = -1;
                            grid.invalidate();
                            grid.requestLayout();}}, null);
            }
            return(false); }});
        grid.setOnButtonEditListener(new DataGridView.ActionListener() { public final boolean onAction() {
            final int index = grid.dataTable.findIndex(grid.selectedRow);
            if(index < 0)
                HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
            else
            {
                // The color editor works on the shared scheme id, so it is pointed at the
                // selected scheme before launch; onActivityResult sets it back under request code
                // 1003.
                GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue = grid.selectedRow;
                activity.startActivityForResult(new Intent(ActivityEditColorSchemes.this, ActivityGridColorSettings.class), 1003);
            }
            return(false); }});

        //
        // Add new buttons to menu
        //
        grid.extraMenuItems.add(renameButton = new DataGridView.ColumnMenuItem(getResources().getDrawable(R.drawable.ic_menu_pereimen), new DataGridView.ActionListener() { public boolean onAction(){
            final int index = grid.dataTable.findIndex(grid.selectedRow);
            if(index < 0)
                HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
            else if(grid.selectedRow == ColorSchemeRef.id)
                HelpDisplay.showShortToast(HelpStrings.pickByLocale("не могу переименовать начальную схему", "default scheme can't be renamed"));
            else
            {
		// The popup opens with the current name filled in; a null or empty answer leaves the name
		// as it was.
		NotesPopupWindow.open(activity, grid.dataTable.getString(index, 1), new NotesPopupWindow.OnTextSubmitListener() { public void onSubmit(String s) {
		    if (s != null && s.length() != 0) {
			grid.dataTable.setString(index, 1, s);
			grid.invalidate();
			grid.requestLayout();
		    }}});
            }
            return(false); }}));

        grid.extraMenuItems.add(selectButton = new DataGridView.ColumnMenuItem(getResources().getDrawable(R.drawable.ic_menu_select), new DataGridView.ActionListener() { public boolean onAction(){
            final int index = grid.dataTable.findIndex(grid.selectedRow);
            if(index < 0)
                HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
            else
            {
                // The caller gets the chosen scheme's row id under "selectedRowKey".
                Intent intent = new Intent();
                intent.putExtra("selectedRowKey", grid.selectedRow);
                ActivityEditColorSchemes.this.setResult(RESULT_OK, intent);
                ActivityEditColorSchemes.this.finish();
            }
            return(false); }}));

        grid.setOnInsertionPermissionsListener(new DataGridView.InsertionPermissionListener() { public final boolean allowInsertion(boolean[] permissions) {
            // Свои можно вставлять в начало и конец
            permissions[ColumnTable.Anchor.InsideBegin.ordinal()] = false;
            permissions[ColumnTable.Anchor.InsideEnd.ordinal()] = false;
            return(true); }});
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Done before the result check, so the shared scheme id is set back from
        // grid.colorSchemeKey even if the editor was cancelled.
        if(requestCode == 1003)
        {
            GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue = grid.colorSchemeKey;
        }

        // A result code of 0 is RESULT_CANCELED, so cancelled results never reach the grid or the
        // switch below.
        if(resultCode == RESULT_CANCELED)
            return;

        grid.onActivityResultHandled(requestCode, resultCode, data);

        switch(requestCode){
            case 1002:
                // A successful result for request 1002 also closes this screen.
                finish();
                break;
            case 1003:
                GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue = grid.colorSchemeKey;
                break;
        }
    }

    public void onPause() {
        super.onPause();
        // All color schemes could be modified
        grid.saveCurrentSettings();
	GridPrefsManager.colorSchemesDatabase.save(ClientSettings.instance.databaseFolder, "gridcolorschemes.data", ClientSettings.instance.filePassword);
    }

    public void onStop() {
        super.onStop();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the grid respond to rotation, because this activity handles configuration changes
        // itself and is not recreated.
        grid.checkOrientationChange();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The grid gets first claim on key presses; only keys it does not handle go to the default
        // behavior.
        if(grid.onKeyDownHandled(keyCode, event))
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The menu is cleared on every preparation, so it always holds just the single item 1000.
        menu.clear();
        menu.add(0, 1000, 0, HelpStrings.menuLabel).setIcon(Resources.getSystem().getIdentifier("android:drawable/ic_menu_more", null, null));
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Item 1000 opens or closes the grid's own popup menu, whose choices come back through
            // onItemChosen.
            case 1000: grid.toggleMenu(); break;
        }

        return true;
    }

    /**
     * Maps popup ids to the same listeners the buttons use, so both paths behave the same; it
     * always returns true, even for unknown ids.
     */
    public final boolean onItemChosen(int id){
	switch(id){
	case 10000: selectButton.listener.onAction(); break;
	case 10001: renameButton.listener.onAction(); break;
	case 10002: grid.onButtonEditListener.onAction(); break;
	case 10003: grid.onButtonAddListener.onAction(); break;
	case 10004: grid.onButtonRemoveListener.onAction(); break;
	case 10005:
	    // Restoring runs only after the user confirms; RestoreColorSchemesListener gets this
	    // activity and the grid to do the work.
	    HelpDisplay.showConfirmDialog(this, HelpStrings.pickByLocale(
"Восстановить цветовые схемы на начальные?\n\nЭто удалит все ваши изменения в цветовых схемах.",
"Restore color schemes to default?\n\nThis will delete all user changes in color schemes."),
		new RestoreColorSchemesListener(this, grid),
		null);
	    break;
	}
	return(true);
    }
}
