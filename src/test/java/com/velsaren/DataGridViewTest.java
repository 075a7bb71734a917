/*
 * Robolectric tests for DataGridView on a three-row tree table (A, its child B, then C) with
 * checkbox, number and text columns. Before each test, showSmallGrid fills the static table and
 * only then starts SmallGridActivity, because onCreate binds that table and sets up the column
 * settings and side menu. Tests reach the grid through taps at computed coordinates, key events
 * and side-menu buttons found in the menu model. After each interaction they run the main looper
 * and redraw, so the grid's state is settled before the assertions.
 */
package com.velsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alrevia.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.ColumnTable;
import unnamed.GridLayoutModel;
import unnamed.GridPrefsManager;
import unnamed.HelpDisplay;
import unnamed.HelpStrings;

/**
 * Each test shows a grid on a small tree table: A with its child B, then C. Columns: Name (tree
 * column), Done (Bool), Amount (Double), all editable.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataGridViewTest {

	/**
	 * The table is flagged as a tree and sized by reallocate before any row is added; field
	 * indices 0 to 2 are the columns the tap helper reaches as 0, 1 and 2.
	 */
	static final class SmallTable extends ColumnTable {
		SmallTable() {
			tableName = "small";
			hasTree = true;
			sorter.ready = false;
			defineFieldAt(0, "name", FieldType.String);
			defineFieldAt(1, "done", FieldType.Bool);
			defineFieldAt(2, "amount", FieldType.Double);
			reallocate(8, false);
		}
	}

	/**
	 * Static so the activity's onCreate, which has no other way to get it, can bind the table that
	 * showSmallGrid just filled; it is replaced before each test.
	 */
	static SmallTable table;
	static int keyA, keyB, keyC;

	/** Binds the grid the way the screens do. */
	public static class SmallGridActivity extends Activity {
		DataGridView grid;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);
			grid = (DataGridView) findViewById(R.id.datagrid01);
			grid.settingsName = "small grid";
			grid.dataTable = table;
			int name = grid.findOrCreateSettingsRow("Name", 0, 100);
			GridPrefsManager.columnDefs.setBool(name, 19, true);
			GridPrefsManager.columnDefs.setBool(grid.findOrCreateSettingsRow("Done", 1, 40), 19, true);
			GridPrefsManager.columnDefs.setBool(grid.findOrCreateSettingsRow("Amount", 2, 60), 19, true);
			grid.fieldIndexForTree = GridPrefsManager.columnDefs.rowId(name);
			grid.expandFromAnyColumn = false;
			grid.initDrawables();
			GridLayoutModel menu = new GridLayoutModel();
			int section = menu.addSection(false);
			menu.addMenuItem(-1, section, "Small grid", R.drawable.ic_menu_helpmessage, "Help of the small grid");
			int edit = menu.addMenuItem(20000, -1, "Edit", R.drawable.ic_menu_edit, null);
			menu.addMenuItem(20001, edit, "Add", R.drawable.ic_menu_add, null);
			menu.addMoveItems(edit);
			menu.addNavigationItems();
			menu.build(true, true, true);
			grid.columnMenuSource = menu;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The grid gets each key first, so the back and menu keys reach the grid's folder and
			// menu handling before the Activity default runs.
			return grid.onKeyDownHandled(keyCode, event) || super.onKeyDown(keyCode, event);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Item 1000 is the id the side-menu test clicks through the shadow activity.
			if (item.getItemId() == 1000) {
				grid.toggleMenu();
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	SmallGridActivity activity;
	DataGridView grid;

	@Before
	public void showSmallGrid() {
		// A fresh ClientSettings whose database folder lies in the temporary folder keeps tests
		// from sharing files.
		ClientSettings.instance = new ClientSettings();
		ClientSettings.instance.databaseFolder = new File(folder.getRoot(), "data").getPath();
		HelpDisplay.appContext = RuntimeEnvironment.getApplication();
		// The grid preferences are loaded once per process, as the Application does.
		if (GridPrefsManager.grid == null) {
			GridPrefsManager.initTables();
			GridPrefsManager.loadPrefs(RuntimeEnvironment.getApplication().getAssets());
		}

		table = new SmallTable();
		int a = table.addRow();
		table.setString(a, 0, "A");
		keyA = table.rowId(a);
		int b = table.addRow();
		table.setString(b, 0, "B");
		keyB = table.rowId(b);
		// Setting B's group to A's key is what makes B a child of A; rebuildLinks must run after
		// it, or the tree order the tests assert is not built.
		table.tree.groupRow[table.toColumnIndex(b)] = keyA;
		int c = table.addRow();
		table.setString(c, 0, "C");
		keyC = table.rowId(c);
		table.rebuildLinks(true, false, false);

		// The table must be complete before the activity is built, since onCreate reads it.
		activity = Robolectric.buildActivity(SmallGridActivity.class).setup().get();
		grid = activity.grid;
		idle();
		draw();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void draw() {
		// The bitmap is one pixel larger in each direction so that Bitmap.createBitmap, which
		// rejects a width or height of zero, still works if the grid has not been laid out.
		grid.draw(new Canvas(Bitmap.createBitmap(grid.getWidth() + 1, grid.getHeight() + 1, Bitmap.Config.ARGB_8888)));
	}

	/** Taps the centre of a column (0 Name, 1 Done, 2 Amount) of the row shown at a position. */
	void tap(int position, int column) {
		// The row height is fontSize * 1.15 + 1, and y skips one such line above the first row.
		// Each column starts after the earlier ones' widths, scaled by widthPixels / 320 and
		// rounded, plus a gap of 5 dp each. With widthPixels 320 and density 1, column 2 is at
		// 100+5 + 40+5 + 60/2 = 180.
		float line = grid.fontSize * 1.15F + 1.0F;
		float density = activity.getResources().getDisplayMetrics().density;
		float scale = activity.getResources().getDisplayMetrics().widthPixels / 320.0F;
		int[] widths = { 100, 40, 60 };
		float x = 0;
		for (int i = 0; i < column; i++) {
			x += (int) (widths[i] * scale + 0.5F) + (int) (5.0F * density + 0.5F);
		}
		x += widths[column] * scale / 2;
		float y = line + position * line + line / 2;
		long t = SystemClock.uptimeMillis();
		// Down and up only 50 ms apart make a short tap; the long-press test instead idles the
		// looper for a second between them.
		grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		draw();
	}

	int rowAt(int position) {
		// tableAdapter maps a visible position to a table index, and rowId turns that into the key
		// the tests compare.
		return table.rowId(grid.tableAdapter.getRow(position));
	}

	Button menuButtonOfOption(int optionId) {
		// Column 4 of a menu-model row holds its option id and column 11 its Button; null comes
		// back when no row matches, so a later performClick fails there.
		GridLayoutModel menu = grid.columnMenuSource;
		for (int row = 0; row < menu.size(); row++) {
			if (menu.getInt(row, 4) == optionId) {
				return (Button) menu.getObject(row, 11);
			}
		}
		return null;
	}

	Button menuButtonLabelled(String label) {
		GridLayoutModel menu = grid.columnMenuSource;
		for (int row = 0; row < menu.size(); row++) {
			// Rows are matched by the label in column 0, and the first matching row wins.
			if (label.equals(menu.getString(row, 0))) {
				return (Button) menu.getObject(row, 11);
			}
		}
		return null;
	}

	@Test
	public void rowsShowInTreeOrder() {
		assertEquals(3, grid.tableAdapter.getVisibleCount());
		assertEquals(keyA, rowAt(0));
		assertEquals(keyB, rowAt(1));
		assertEquals(keyC, rowAt(2));
		grid.selectedRow = keyC;
		draw();
		// C is selected directly, then a redraw is done before the check.
		assertTrue(grid.isSelectedRowVisible());
	}

	@Test
	public void checkboxCellTogglesOnTap() {
		// Position 2, column 1 is C's Done cell; each tap flips the stored boolean.
		tap(2, 1);
		assertTrue(table.getBool(table.findIndex(keyC), 1));
		tap(2, 1);
		assertFalse(table.getBool(table.findIndex(keyC), 1));
	}

	@Test
	public void numberCellTakesValueFromCalculator() {
		// A tap on a Double cell opens the calculator popup; pressing 4, 2 and OK writes 42.0 into
		// C.
		tap(2, 2);
		CalculatorPopupWindow calculator = CalculatorPopupWindow.current;
		assertNotNull(calculator);
		calculator.getContentView().findViewById(R.id.calculator_popup_button_digit_4).performClick();
		calculator.getContentView().findViewById(R.id.calculator_popup_button_digit_2).performClick();
		calculator.getContentView().findViewById(R.id.calculator_popup_button_digit_ok).performClick();
		assertEquals(42.0, table.getDouble(table.findIndex(keyC), 2), 0.0);
	}

	@Test
	public void textCellTakesValueFromNotesPopup() {
		tap(2, 0);
		assertTrue(NotesPopupWindow.showing);
		NotesPopupWindow notes = (NotesPopupWindow) ShadowDialog.getLatestDialog();
		notes.editText.setText("C edited");
		LinearLayout container = (LinearLayout) notes.editText.getParent();
		// The confirm button is taken as the last child of the last row of buttons under the edit
		// text.
		LinearLayout buttons = (LinearLayout) container.getChildAt(container.getChildCount() - 1);
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		idle();
		assertEquals("C edited", table.getString(table.findIndex(keyC), 0));
		assertFalse(NotesPopupWindow.showing);
	}

	@Test
	public void treeRowCollapsesAndExpands() {
		// Position 0, column 0 is A's tree cell. Folding A hides B, so C moves up to position 1; a
		// second tap brings B back.
		tap(0, 0);
		assertEquals(2, grid.tableAdapter.getVisibleCount());
		assertEquals(keyC, rowAt(1));
		tap(0, 0);
		assertEquals(3, grid.tableAdapter.getVisibleCount());
		assertEquals(keyB, rowAt(1));
	}

	@Test
	public void folderOpensOnLongPressAndBackKeyLeavesIt() {
		float line = grid.fontSize * 1.15F + 1.0F;
		long t = SystemClock.uptimeMillis();
		// x = 50 falls inside the 100-wide Name column, and y = 1.5 lines lands in row 0, A. The
		// long press opens A as a folder at depth 1, where only B is listed; the back key returns
		// to depth 0.
		grid.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, line * 1.5F, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, line * 1.5F, 0));
		draw();
		assertEquals(1, grid.tableAdapter.depth);
		assertEquals(1, grid.tableAdapter.getVisibleCount());
		assertEquals(keyB, rowAt(0));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		draw();
		assertEquals(0, grid.tableAdapter.depth);
		assertEquals(3, grid.tableAdapter.getVisibleCount());
	}

	@Test
	public void recordMovesUpFromSideMenu() {
		grid.selectedRow = keyC;
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		menuButtonLabelled("Edit").performClick();
		menuButtonLabelled(HelpStrings.quickMoveLabel).performClick();
		menuButtonOfOption(1021002).performClick();
		// Moving C up places it before A, and A's child B stays with it, giving C, A, B.
		assertEquals(keyC, rowAt(0));
		assertEquals(keyA, rowAt(1));
		assertEquals(keyB, rowAt(2));
	}

	@Test
	public void firstRecordDoesNotMoveUp() {
		grid.selectedRow = keyA;
		// A is already first, so the order is unchanged and a toast in the device's language says
		// the border was reached.
		grid.moveRecordRelative(ColumnTable.Anchor.Before);
		assertEquals(keyA, rowAt(0));
		assertEquals(keyC, rowAt(2));
		assertEquals(HelpStrings.pickByLocale("дошли до границы", "reached the border"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sideMenuOpensFromItem1000AndShowsHelp() {
		// Menu item 1000 shows the side menu; the help label then lists the sections, and "Small
		// grid" shows its help text in an alert.
		shadowOf(activity).clickMenuItem(1000);
		assertTrue(grid.isMenuVisible());
		menuButtonLabelled(HelpStrings.helpLabel).performClick();
		menuButtonLabelled("Small grid").performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Help of the small grid", shadowOf(help).getMessage().toString());
	}

	@Test
	public void menuShowsOnlyItemsThatApply() {
		grid.toggleMenu();
		menuButtonLabelled("Edit").performClick();
		menuButtonLabelled(HelpStrings.quickMoveLabel).performClick();
		// Without a selection the move items are disabled and the hint shows.
		assertFalse(menuButtonOfOption(1021002).isEnabled());
		// The visibility checked is that of the button's parent view, which is hidden once a row
		// is selected.
		assertEquals(View.VISIBLE, ((View) menuButtonOfOption(1021001).getParent()).getVisibility());
		grid.selectedRow = keyB;
		// Changing selectedRow alone does not refresh the menu, so updateMenuState has to be
		// called before the buttons are checked.
		grid.updateMenuState();
		assertTrue(menuButtonOfOption(1021002).isEnabled());
		assertTrue(menuButtonOfOption(1021004).isEnabled());
		assertEquals(View.GONE, ((View) menuButtonOfOption(1021001).getParent()).getVisibility());
	}

	@Test
	public void columnMovedWithTheMoveChooserTakesItsNewPlaceInTheColumnLayout() {
		grid.openColumnLayout();
		// openColumnLayout only starts an activity; the test builds ActivityColumnLayout from that
		// next started intent and gets that screen's grid.
		DataGridView columns = (DataGridView) Robolectric.buildActivity(ActivityColumnLayout.class,
			shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(R.id.datagrid01);
		int name = columns.tableAdapter.getRow(0);
		int amount = columns.tableAdapter.getRow(2);
		columns.selectedRow = columns.dataTable.rowId(amount);
		// The row selected when startMove is called, Amount, is the one moved; the selection is
		// then switched to Name as the move target.
		columns.startMove();
		columns.selectedRow = columns.dataTable.rowId(name);
		columns.showMoveTargets();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The "Before" option is found in the chooser by its label, so that click puts Amount at
		// position 0 and Name at 1.
		shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems())
			.indexOf(columns.findInsertOption(ColumnTable.Anchor.Before).label));
		assertEquals(amount, columns.tableAdapter.getRow(0));
		assertEquals(name, columns.tableAdapter.getRow(1));
	}
}
