/*
 * Builds and updates the side-menu table of a grid. The builder methods append rows with label,
 * help, icon and option id, and write each row's parent straight into the tree's group array;
 * build then links them. The grid puts its views into columns 10 to 12. The set methods find every
 * row with a given option id and change both the stored column and any attached view, so a change
 * shows whether the views exist yet or not. clearViews drops the view references.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import com.alrevia.R;

/**
 * Side menu of a grid: a tree of items that DataGridView shows level by level. Columns: 0 label,
 * 1 help, 2 system icon name, 3 icon, 4 option id (-1 help only), 5 checkable, 6 checked,
 * 8 hidden, 10 icon button, 11 label button, 12 line of the shown item. Builder calls
 * return row keys, which later items take as parent keys; -1 is the top level.
 */
public final class GridLayoutModel extends ColumnTable {

	public GridLayoutModel () {
		tableName = "Menu";
		sparse = true;
		hasTree = true;
		hasOrder = true;
		sorter.ready = false;
		// defineFieldAt fixes the column number of each field, and the methods below use those
		// numbers directly.
		defineFieldAt (0, "label", FieldType.String);
		defineFieldAt (1, "help", FieldType.String);
		defineFieldAt (2, "icon_name", FieldType.String);
		defineFieldAt (3, "icon", FieldType.Int);
		defineFieldAt (4, "option_id", FieldType.Int);
		defineFieldAt (5, "checkable", FieldType.Bool);
		defineFieldAt (6, "checked", FieldType.Bool);
		defineFieldAt (7, "spare1", FieldType.Bool);
		defineFieldAt (8, "hidden", FieldType.Bool);
		defineFieldAt (9, "spare2", FieldType.Int);
		// Columns 10 to 12 hold the views made for the item. They start null and are reset by
		// clearViews.
		defineFieldAt (10, "icon_view", FieldType.Object);
		defineFieldAt (11, "label_view", FieldType.Object);
		defineFieldAt (12, "line_view", FieldType.Object);
		reallocate (64, false);
	}

	/**
	 * Returns the row id, not the row index. The id is what later items pass as parentKey, and
	 * findIndex turns it back into a row. The parent written into tree.groupRow takes effect once
	 * build runs rebuildLinks.
	 */
	public final int addMenuItem (int id, int parentKey, String label, int iconRes, String help) {
		int row = addRow ();
		setString (row, 0, label);
		setString (row, 1, help);
		setInt (row, 3, iconRes);
		setInt (row, 4, id);
		tree.groupRow[toColumnIndex (row)] = parentKey;
		return rowId (row);
	}

	/**
	 * Help folder of the screen, whose key is returned for the screen's own help items, with the
	 * help on operations common to most screens; other screens than the main one also get the
	 * return item.
	 */
	public final int addSection (boolean mainScreen) {
		// Only screens other than the main one get the return item, option id 1000000, and it is
		// added before the help folder.
		if (!mainScreen) addMenuItem (1000000, -1, HelpStrings.returnBackLabel, R.drawable.ic_menu_nazad, HelpStrings.backToMenuHelp);
		int section = addMenuItem (-1, -1, HelpStrings.helpLabel, R.drawable.ic_menu_pomosh, HelpStrings.currentScreenHelpText);
		if (mainScreen) addMenuItem (-1, section, HelpStrings.appHelpTitle, R.drawable.ic_menu_info, HelpStrings.featuresText);
		// The generic folder nests a grid folder, so grid help sits three levels deep: section,
		// generic, grid.
		int generic = addMenuItem (-1, section, HelpStrings.genericOperationLabel, R.drawable.ic_menu_podmenuspom, HelpStrings.genericOperationDescription);
		addMenuItem (-1, generic, HelpStrings.menuTitle, R.drawable.ic_menu_helpmessage, HelpStrings.menuHelp);
		addMenuItem (-1, generic, HelpStrings.bottomPanelTitle, R.drawable.ic_menu_helpmessage, HelpStrings.bottomPanelHelp);
		int grid = addMenuItem (-1, generic, HelpStrings.gridLabel, R.drawable.ic_menu_podmenuspom, HelpStrings.gridHelpText);
		addMenuItem (-1, grid, HelpStrings.selectingRecordLabel, R.drawable.ic_menu_helpmessage, HelpStrings.selectRecordHelp);
		addMenuItem (-1, grid, HelpStrings.editingRecordTitle, R.drawable.ic_menu_helpmessage, HelpStrings.editingRecordHelp);
		addMenuItem (-1, grid, HelpStrings.addingRecordsLabel, R.drawable.ic_menu_helpmessage, HelpStrings.addingRecordsHelpText);
		addMenuItem (-1, grid, HelpStrings.deletingRecordsLabel, R.drawable.ic_menu_helpmessage, HelpStrings.deletingRecordsHelpText);
		addMenuItem (-1, grid, HelpStrings.columnsTitle, R.drawable.ic_menu_helpmessage, HelpStrings.columnsHelp);
		addMenuItem (-1, grid, HelpStrings.treeNavigationTitle, R.drawable.ic_menu_helpmessage, HelpStrings.treeNavigationHelp);
		return section;
	}

	/** The record moves of the grid, as two folders under parentKey. */
	public final void addMoveItems (int parentKey) {
		// Quick moves use option ids 1021001 to 1021007 and long moves 1022001 to 1022005. These
		// ids are what the set methods below match.
		int quick = addMenuItem (-1, parentKey, HelpStrings.quickMoveLabel, 0, HelpStrings.quickMoveHelp);
		addMenuItem (1021001, quick, HelpStrings.selectRecordToStartMoveLabel, R.drawable.ic_menu_helpmessage, HelpStrings.startMoveHelp);
		addMenuItem (1021002, quick, HelpStrings.moveRecordUpLabel, R.drawable.ic_menu_up, HelpStrings.moveUpHelp);
		addMenuItem (1021003, quick, HelpStrings.moveRecordDownLabel, R.drawable.ic_menu_down, HelpStrings.moveDownHelp);
		addMenuItem (1021004, quick, HelpStrings.moveToParentTopLabel, 0, HelpStrings.moveToParentTopHelp);
		addMenuItem (1021005, quick, HelpStrings.moveToParentBottomLabel, 0, HelpStrings.moveToParentBottomHelp);
		addMenuItem (1021006, quick, HelpStrings.moveToListTopLabel, 0, HelpStrings.moveToListTopHelp);
		addMenuItem (1021007, quick, HelpStrings.moveToListBottomLabel, 0, HelpStrings.moveToListTopAltHelp);
		int move = addMenuItem (-1, parentKey, HelpStrings.longMoveLabel, 0, HelpStrings.moveAnywhereHelp);
		addMenuItem (1022001, move, HelpStrings.selectRecordToStartMoveLabel, R.drawable.ic_menu_helpmessage, HelpStrings.startMoveHelp);
		addMenuItem (1022002, move, HelpStrings.movingRecordLabel, 0, HelpStrings.movingInProgressHelp);
		addMenuItem (1022003, move, HelpStrings.startMovingSelectedLabel, 0, HelpStrings.moveProcessHelp);
		addMenuItem (1022004, move, HelpStrings.moveRecordLabel, 0, HelpStrings.destinationChoiceHelp);
		// addMenuItem returns an id, so findIndex gives the row index that setBool needs. The
		// insert-reference item is the only one these builders make checkable.
		int row = findIndex (addMenuItem (1022005, move, HelpStrings.insertReferenceLabel, R.drawable.ic_menu_vstavlink, HelpStrings.insertReferenceHelp));
		setBool (row, 5, true);
	}

	/** The tree navigation folder, at the top level. */
	public final void addNavigationItems () {
		int navigation = addMenuItem (-1, -1, HelpStrings.navigationLabel, 0, HelpStrings.treeNavigationHelp2);
		addMenuItem (1040001, navigation, HelpStrings.topLevelLabel, 0, HelpStrings.goToTopHelp);
		addMenuItem (1040002, navigation, HelpStrings.levelUpLabel, 0, HelpStrings.goToParentHelp);
		addMenuItem (1040003, navigation, HelpStrings.enterFolderLabel, 0, HelpStrings.enterRecordHelp);
		addMenuItem (1040004, navigation, HelpStrings.collapseAllLabel, 0, HelpStrings.collapseAllHelp);
		addMenuItem (1040005, navigation, HelpStrings.expandAllLabel, 0, HelpStrings.expandAllHelp);
	}

	/** Links the items into the tree; the grid shows the top level first. */
	public final void build (boolean orderOnly, boolean clearFlag, boolean flag) {
		rebuildLinks (orderOnly, clearFlag, flag);
	}

	/** An existing file is opened: the new-file item is hidden. */
	public final void setMode (boolean openExisting) {
		// If no row has option 20002, setItemVisible finds none and nothing changes.
		setItemVisible (20002, !openExisting);
	}

	private int findOption (int id, int from) {
		// Linear scan by row index starting at from; returns -1 when no later row has the id. The
		// set methods restart at row + 1, so every row with the id is changed, not only the first.
		for (int row = from; row < size (); row++)
			if (getInt (row, 4) == id) return row;
		return -1;
	}

	public final int findInsertReferenceRow () {
		return findOption (1022005, 0);
	}

	public final void setItemEnabled (int id, boolean enabled) {
		for (int row = findOption (id, 0); row >= 0; row = findOption (id, row + 1)) {
			// The enabled state has no column, so it reaches only views that already exist, and
			// views made later do not get it.
			if (getObject (row, 10) != null) ((View) getObject (row, 10)).setEnabled (enabled);
			if (getObject (row, 11) != null) ((View) getObject (row, 11)).setEnabled (enabled);
		}
	}

	public final void setItemVisible (int id, boolean visible) {
		for (int row = findOption (id, 0); row >= 0; row = findOption (id, row + 1)) {
			// Column 8 records hidden for views built later, and an existing line view is shown or
			// taken out of the layout at once.
			setBool (row, 8, !visible);
			if (getObject (row, 12) != null) ((View) getObject (row, 12)).setVisibility (visible ? View.VISIBLE : View.GONE);
		}
	}

	public final void setItemText (int id, String text) {
		for (int row = findOption (id, 0); row >= 0; row = findOption (id, row + 1)) {
			setString (row, 0, text);
			// Column 0 is updated as well as any existing label button, so the stored label and
			// the shown one agree.
			if (getObject (row, 11) != null) ((Button) getObject (row, 11)).setText (text);
		}
	}

	public final void setInsertReferenceChecked (boolean checked) {
		// Only the first row with option 1022005 is changed, unlike the set methods above.
		int row = findInsertReferenceRow ();
		if (row >= 0) {
			setBool (row, 6, checked);
			// The check box is drawn to the left of the label, using the platform btn_check_on or
			// btn_check_off drawable looked up by name.
			if (getObject (row, 11) != null)
				((Button) getObject (row, 11)).setCompoundDrawablesWithIntrinsicBounds (Resources.getSystem ().getIdentifier (
						checked ? "android:drawable/btn_check_on" : "android:drawable/btn_check_off", null, null), 0, 0, 0);
		}
	}

	public final boolean isInsertReferenceChecked () {
		int row = findInsertReferenceRow ();
		// False when the item is absent.
		return row >= 0 && getBool (row, 6);
	}

	/**
	 * Afterwards the set methods change only stored columns until the grid attaches new views.
	 */
	public final void clearViews () {
		for (int row = 0; row < size (); row++) {
			setObject (row, 10, null);
			setObject (row, 11, null);
			setObject (row, 12, null);
		}
	}
}
