/*
 * Drives the main notes screen through ChildScreenSteps to check three settings screens: the
 * filter editor opened by menu item 30003, the column layout opened by 1050002 and the sort
 * preferences opened by 1050003. Each test seeds notes, mostly through start. It then changes a
 * setting by tapping rows found by caption or title and answering dialogs, and goes back to the
 * main screen. Finally it compares the notes shown, the title or the column titles the grid draws.
 * The steps field holds the navigation state every helper works on, so it must be set before
 * openFilter or any use of steps.main.
 */
package com.velsaren;

import static com.velsaren.ChildScreenSteps.choose;
import static com.velsaren.ChildScreenSteps.submit;
import static com.velsaren.ChildScreenSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.alrevia.AppRun;
import com.alrevia.AppTestBase;
import com.alrevia.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppState;
import unnamed.ColumnTable;
import unnamed.DataGridFilter;
import unnamed.NoteManager;

/** The filter editor (30003), the column layout (1050002) and the sort preferences (1050003) of the main screen. */
public class FilterLayoutSortTest extends AppTestBase {

	ChildScreenSteps steps;

	@Test
	public void aTextFilterLeavesOnlyMatchingNotesAndResetShowsAll() {
		start("Apple pie", "Banana", "pineapple");
		DataGridView grid = openFilter();
		tap(grid, filterRow("Note starts:"), 0);
		// The main screen then shows only "Apple pie": "Banana" and "pineapple" do not start with
		// AP, and the upper-case pattern still matches "Apple", so the match ignores case.
		submit("AP");
		steps.back();
		assertEquals("[Apple pie]", steps.shown().toString());
		// The title carries the filter text AP while the filter is on; after the reset below it no
		// longer does.
		assertEquals("AlreVia Notes|1|1|3|AP", steps.main.getTitle().toString());

		grid = openFilter();
		// Menu item 10000 clears the filter set before; the reset check further down relies on the
		// same item bringing all three notes back.
		ChildScreenSteps.menu(grid, null, 10000);
		tap(grid, filterRow("Note contains:"), 0);
		// A contains match, again ignoring case: "Apple pie" and "pineapple" hold apple, "Banana"
		// does not.
		submit("apple");
		steps.back();
		assertEquals("[Apple pie, pineapple]", steps.shown().toString());

		grid = openFilter();
		ChildScreenSteps.menu(grid, null, 10000);
		steps.back();
		assertEquals("[Apple pie, Banana, pineapple]", steps.shown().toString());
		assertEquals("AlreVia Notes|3|3|3", steps.main.getTitle().toString());
	}

	@Test
	public void aCheckboxFilterLeavesOnlyDoneNotes() {
		start("a", "b", "c");
		// Row 1 is "b", the second note added, and column 4 is the one the Done filter tests, as
		// the expected [b] shows.
		NoteManager.instance.notes.setBool(1, 4, true);
		DataGridView grid = openFilter();
		tap(grid, filterRow("Done:"), 0);
		// Picks the second item of the list dialog the Done row opened; together with the flag set
		// above, the filter keeps only b.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		steps.back();
		assertEquals("[b]", steps.shown().toString());
	}

	@Test
	public void aPopupListFilterLeavesOnlyNotesWithTheRecordPicked() {
		steps = new ChildScreenSteps();
		// Menu 60002 opens the custom tables screen, where 10000 adds a table named by the
		// submitted text; the restart reopens the screens so the new table is listed.
		steps.main.onItemChosen(60002);
		ActivityCustomTables tables = (ActivityCustomTables) steps.next();
		tables.onItemChosen(10000);
		submit("Colors");
		steps.restart();
		steps.main.onItemChosen(60002);
		tables = (ActivityCustomTables) steps.next();
		// Selects the Colors table by its row id, found by name in column 0, before 10003 opens
		// its records editor.
		tables.grid.selectedRow = AppState.TableStore.table.rowId(AppState.TableStore.table.findDuplicate(0, "Colors", -1));
		tables.onItemChosen(10003);
		ActivityEditCustomTable records = (ActivityEditCustomTable) steps.next();
		for (String color : new String[] { "red", "green" }) {
			records.onItemChosen(20001);
			choose(1);
			submit(color);
		}
		steps.restart();
		steps.main.onItemChosen(60001);
		((ActivityCustomFields) steps.next()).onItemChosen(10000);
		DataGridView field = grid(steps.next());
		ChildScreenSteps.tapAt(field, 0, 0);
		submit("Color");
		ChildScreenSteps.tapAt(field, 1, 0);
		choose(5);
		ChildScreenSteps.tapAt(field, 2, 0);
		pick(grid(steps.next()), "Colors");
		steps.back();
		// After the restart the notes have the Color field that the loop below looks up by name.
		steps.restart();
		steps.note("plain", Calendar.getInstance());
		int green = steps.note("green one", Calendar.getInstance());
		ColumnTable.Field color = null;
		for (ColumnTable.Field f : NoteManager.instance.notes.fields) if (f.name.equals("Color")) color = f;
		// Links the green note to the green record: the field's linkIndex column gets the row id
		// of the record named green in column 0 of the linked table.
		NoteManager.instance.notes.setInt(green, color.linkIndex, color.linkTable.rowId(color.linkTable.findDuplicate(0, "green", -1)));
		steps.refresh();

		tap(openFilter(), filterRow("Color"), 0);
		pick(grid(steps.next()), "green");
		steps.back();
		// Two backs: one leaves the record picker, one the filter editor.
		steps.back();
		assertEquals("[green one]", steps.shown().toString());
	}

	@Test
	public void aHiddenColumnIsNotDrawnAndAMovedColumnChangesPlace() {
		start("a");
		assertEquals("[Done, Notes, Locked]", headers(steps.main.grid).subList(0, 3).toString());
		ChildScreenSteps.menu(steps.main.grid, "Appearance", 1050002);
		DataGridView grid = (DataGridView) steps.next().findViewById(R.id.datagrid01);
		// On the layout grid, the tap given 32 on the Done row hides it and the tap given 8 on the
		// Locked row moves it, as the headers checked below show.
		tap(grid, layoutRow(grid, "Done"), 32);
		tap(grid, layoutRow(grid, "Locked"), 8);
		// Runs the grid's second extra menu action directly, without opening a menu.
		grid.extraMenuItems.get(1).listener.onAction();
		steps.back();
		List<String> headers = headers(steps.main.grid);
		assertEquals("[Locked, Notes]", headers.subList(0, 2).toString());
		assertTrue(headers.toString(), !headers.contains("Done"));
	}

	@Test
	public void aDescendingSortOrdersTheNotesAndResetRestoresTheTreeOrder() {
		start("b", "c", "a");
		ChildScreenSteps.menu(steps.main.grid, "View", 1050003);
		DataGridView grid = ((ActivitySortPrefs) steps.next()).grid;
		// Taps the Notes row of the sort grid; item 2 of the dialog this opens sets a descending
		// order, giving c, b, a.
		tap(grid, layoutRow(grid, "Notes"), 3);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		steps.back();
		assertEquals("[c, b, a]", steps.shown().toString());

		ChildScreenSteps.menu(steps.main.grid, "View", 1050003);
		grid = ((ActivitySortPrefs) steps.next()).grid;
		// Menu 10000 resets the sort, which gives back the order the notes were added in, b, c, a,
		// rather than an ascending sort.
		ChildScreenSteps.menu(grid, null, 10000);
		steps.back();
		assertEquals("[b, c, a]", steps.shown().toString());
	}

	/**
	 * Creates a fresh ChildScreenSteps, adds one note per text with the current time, then
	 * refreshes so the main grid lists them.
	 */
	private void start(String... texts) {
		steps = new ChildScreenSteps();
		for (String text : texts) steps.note(text, Calendar.getInstance());
		steps.refresh();
	}

	private DataGridView openFilter() {
		ChildScreenSteps.menu(steps.main.grid, "View", 30003);
		return (DataGridView) steps.next().findViewById(R.id.datagrid01);
	}

	private static DataGridView grid(Activity activity) {
		return (DataGridView) activity.findViewById(R.id.datagrid01);
	}

	/** Taps the row of the picker whose first field is text. */
	private static void pick(DataGridView grid, String text) {
		// Maps each visible position to its table row to read column 0, but taps the position p;
		// the row serves only to read the text.
		for (int p = 0; p < grid.tableAdapter.getVisibleCount(); p++) {
			if (text.equals(grid.dataTable.getString(grid.tableAdapter.getRow(p), 0))) {
				ChildScreenSteps.tapAt(grid, p, 0);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static int filterRow(String caption) {
		DataGridFilter filter = NoteManager.instance.notes.filterPanel;
		// Reads the filter panel's table directly, so the index returned is a data row found by
		// the caption in column 0, which tap takes as is.
		for (int row = 0; row < filter.table.size(); row++) {
			if (caption.equals(filter.table.getString(row, 0))) return row;
		}
		throw new AssertionError("no filter row " + caption);
	}

	/** The row of the column-layout or sort grid whose title is title. */
	private static int layoutRow(DataGridView grid, String title) {
		for (int p = 0; p < grid.tableAdapter.getVisibleCount(); p++) {
			int row = grid.tableAdapter.getRow(p);
			// The layout table keeps the title in column 8 and the sort table in column 7; the
			// grid's table name decides which.
			if (title.equals(grid.dataTable.getString(row, grid.dataTable.tableName.equals("ColumnLayout") ? 8 : 7))) return row;
		}
		throw new AssertionError("no row " + title);
	}

	/** The column titles the grid draws, left to right. */
	private static List<String> headers(DataGridView grid) {
		// Lets pending work run so the grid is current before it is drawn.
		AppRun.idle();
		final List<String> titles = new ArrayList<String>();
		// Bitmap.createBitmap rejects a width or height of zero, hence the 1 by 1 floor for an
		// unmeasured grid. The Canvas subclass records each string passed to drawText with float
		// coordinates, cells included, so the tests look only at the first entries.
		grid.draw(new Canvas(Bitmap.createBitmap(Math.max(1, grid.getWidth()), Math.max(1, grid.getHeight()), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				titles.add(text);
			}
		});
		return titles;
	}
}
