/*
 * Tests custom tables and custom fields end to end through the main screen's menus. It covers
 * creating tables and records, renaming, text, number, total and popup list fields, deleting,
 * refusing duplicate names, and data surviving a restart. The class keeps its own static stack of
 * screens below the one in front. next pushes the current controller, restart ends each pushed
 * screen not yet destroyed before the new process starts, and back delivers the front screen's
 * result to a given screen with an explicit request code. previous keeps the field list screen
 * opened by addField or editFirstField, so a test can return results to it.
 */
package com.velsaren;

import static com.velsaren.ChildScreenSteps.add;
import static com.velsaren.ChildScreenSteps.choose;
import static com.velsaren.ChildScreenSteps.confirm;
import static com.velsaren.ChildScreenSteps.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alrevia.AppRun;
import com.alrevia.AppTestBase;
import com.alrevia.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.ColumnTable;
import unnamed.GridPrefsManager;
import unnamed.HelpStrings;
import unnamed.NoteManager;

public class CustomTablesAndFieldsTest extends AppTestBase {

	@Test
	public void customTableWithTwoRecordsKeepsThemAfterRestart() {
		ActivityNotesMain main = start();
		addTable(main, "Colors");
		main = restart();
		ActivityEditCustomTable records = editTable(main, "Colors");
		addRecord(records, "red");
		addRecord(records, "green");
		// Records are read from the reloaded store. Their order is the add order because addRecord
		// always chooses the end position.
		restart();
		ColumnTable colors = NoteManager.instance.notesStore.findTable("Colors");
		assertEquals(2, colors.size());
		assertEquals("red", colors.getString(0, 0));
		assertEquals("green", colors.getString(1, 0));
	}

	@Test
	public void renamedTableKeepsItsRecords() {
		ActivityNotesMain main = start();
		addTable(main, "Colors");
		main = restart();
		addRecord(editTable(main, "Colors"), "red");
		main = restart();
		main.onItemChosen(60002);
		ActivityCustomTables tables = (ActivityCustomTables) next();
		// Row 1 is the table just added, since the table list already holds one row before it, as
		// the duplicate-name test's count of 2 shows.
		tables.grid.selectedRow = AppState.TableStore.table.rowId(1);
		tables.onItemChosen(10002);
		submit("Fruits");
		restart();
		assertEquals("Fruits", AppState.TableStore.table.getString(1, 0));
		// After the rename, the records answer only to the new name.
		assertNull(NoteManager.instance.notesStore.findTable("Colors"));
		assertEquals("red", NoteManager.instance.notesStore.findTable("Fruits").getString(0, 0));
	}

	@Test
	public void textFieldIsAColumnOfTheMainGridAfterRestartAndTakesAValue() {
		ActivityNotesMain main = start();
		// Place 3 of the type list gives a String field, as asserted below.
		ActivityEditCustomField editor = addField(main, "Color", 3);
		// The editor finishes, but its result is never delivered because a restart follows.
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		main = restart();
		int field = field("Color");
		assertEquals(ColumnTable.FieldType.String, NoteManager.instance.notes.fields.get(field).type);
		assertTrue(shownFields(main).contains(field));
		add(main, 1, "note");
		// Selects the first note before tapping its cell. The tap opens the text editor, which
		// submit fills.
		main.grid.selectedRow = NoteManager.instance.notes.rowId(0);
		tap(main, 0, field);
		submit("red");
		assertEquals("red", NoteManager.instance.notes.getString(0, field));
	}

	@Test
	public void numberFieldWithATotalShowsItsSumInTheColumnTitle() {
		ActivityNotesMain main = start();
		addField(main, "Amount", 0);
		main = restart();
		int field = field("Amount");
		add(main, 1, "a");
		add(main, 1, "b");
		// Place 0 of the type list gives an integer field. The refresh recomputes the column
		// title, so column 10 of the Amount column definition reads 2 + 3 = 5.
		NoteManager.instance.notes.setInt(0, field, 2);
		NoteManager.instance.notes.setInt(1, field, 3);
		main.onItemChosen(30001);
		AppRun.idle();
		assertEquals("5", GridPrefsManager.columnDefs.getString(GridPrefsManager.columnDefs.findDuplicate(6, "Amount", -1), 10));
	}

	@Test
	public void renamedFieldKeepsItsValues() {
		ActivityNotesMain main = start();
		ActivityEditCustomField editor = addField(main, "Qty", 0);
		main = restart();
		add(main, 1, "a");
		add(main, 1, "b");
		NoteManager.instance.notes.setInt(0, field("Qty"), 42);
		NoteManager.instance.notes.setInt(1, field("Qty"), 8);
		// The controllers are kept because back needs each screen that receives a result, with the
		// request code that screen expects.
		ActivityController<? extends Activity> mainController = AppRun.current;
		editor = editFirstField(main);
		ActivityController<? extends Activity> fieldsController = previous;
		tap(editor, 0, 0);
		submit("Quantity");
		editor.onBackPressed();
		// Request code 1 returns the editor's result to the field list, and 10 returns the field
		// list's result to the main screen.
		back(fieldsController, 1);
		fieldsController.get().onBackPressed();
		back(mainController, 10);
		restart();
		// The old name is gone, and the values 42 and 8 are found under the new name.
		assertEquals(-1, field("Qty"));
		assertEquals(42, NoteManager.instance.notes.getInt(0, field("Quantity")));
		assertEquals(8, NoteManager.instance.notes.getInt(1, field("Quantity")));
	}

	@Test
	public void horizontalTotalOfSelectedFieldsAddsOnlyThem() {
		ActivityNotesMain main = start();
		ActivityEditCustomField editor = addField(main);
		ActivityController<? extends Activity> fieldsController = previous;
		// Each pass names the open editor, gives it type 0 and returns to the field list, where
		// 10000 opens a new field's editor. After A and B, the open editor is a third field.
		for (String name : new String[] { "A", "B" }) {
			tap(editor, 0, 0);
			submit(name);
			tap(editor, 1, 0);
			choose(0);
			editor.onBackPressed();
			back(fieldsController, 1);
			((ActivityCustomFields) fieldsController.get()).onItemChosen(10000);
			editor = (ActivityEditCustomField) next();
		}
		ActivityController<? extends Activity> editorController = AppRun.current;
		tap(editor, 0, 0);
		submit("C");
		tap(editor, 1, 0);
		choose(0);
		// Rows 9, 10 and 11 of the editor are tapped, with choice 2 for row 10. Row 11 opens the
		// field picker, where field 19 of the first row is tapped.
		tap(editor, 9, 0);
		tap(editor, 10, 0);
		choose(2);
		tap(editor, 11, 0);
		ActivitySelectCustomFields picker = (ActivitySelectCustomFields) next();
		tap(picker, 0, 19);
		picker.finish();
		// The picker was finished directly, so its result reaches the editor with request code 3.
		back(editorController, 3);
		// Exactly one total field exists after the editor returns.
		assertEquals(1, AppState.TableStore.totalFields.size());

		main = restart();
		add(main, 1, "n");
		NoteManager.instance.notes.setInt(0, field("A"), 2);
		NoteManager.instance.notes.setInt(0, field("B"), 3);
		main.onItemChosen(30001);
		AppRun.idle();
		// C holds 2, A's value alone and not 2 + 3, so the picker's first row chose A and left B
		// out.
		assertEquals(2, NoteManager.instance.notes.getInt(0, field("C")));
	}

	@Test
	public void popupListFieldTakesTheRecordPickedFromItsTable() {
		ActivityNotesMain main = start();
		addTable(main, "Colors");
		main = restart();
		ActivityEditCustomTable records = editTable(main, "Colors");
		addRecord(records, "red");
		addRecord(records, "green");
		main = restart();
		// Place 5 gives a field that takes its value from a table. Row 2 of the editor opens a
		// list of tables.
		ActivityEditCustomField editor = addField(main, "Color", 5);
		ActivityController<? extends Activity> editorController = AppRun.current;
		tap(editor, 2, 0);
		ActivitySelectSingleRow tablePicker = (ActivitySelectSingleRow) next();
		// Row 1 is Colors, as the assert on column 7 of the field's row confirms.
		tap(tablePicker, 1, 0);
		back(editorController, 1);
		assertEquals("Colors", AppState.TableStore.columns.getString(0, 7));

		main = restart();
		ActivityController<? extends Activity> mainController = AppRun.current;
		int field = field("Color");
		add(main, 1, "note");
		main.grid.selectedRow = NoteManager.instance.notes.rowId(0);
		// Tapping the selected note's cell opens the record picker. Its row 1 is "green", the
		// second record added.
		tap(main, 0, field);
		ActivitySelectSingleRow recordPicker = (ActivitySelectSingleRow) next();
		tap(recordPicker, 1, 0);
		// The picked record goes back to the main screen under request code 1008.
		back(mainController, 1008);
		assertEquals("green", NoteManager.instance.notes.getString(0, field));
	}

	@Test
	public void deletedFieldIsGoneAfterRestart() {
		ActivityNotesMain main = start();
		ActivityEditCustomField editor = addField(main);
		tap(editor, 0, 0);
		submit("Gone");
		main = restart();
		int field = field("Gone");
		assertTrue(shownFields(main).contains(field));
		editor = editFirstField(main);
		editor.onItemChosen(10000);
		confirm();
		assertTrue(editor.isFinishing());
		// After the delete, the editor's result reports -1 under parameterNameRecordKey.
		assertEquals(-1, shadowOf(editor).getResultIntent().getIntExtra("parameterNameRecordKey", 0));
		main = restart();
		assertEquals(-1, field("Gone"));
		assertEquals(0, AppState.TableStore.columns.size());
		// With the only custom field gone, six columns remain shown.
		assertEquals(6, shownFields(main).size());
	}

	@Test
	public void tableNameThatExistsIsRefused() {
		ActivityNotesMain main = start();
		addTable(main, "Colors");
		ActivityCustomTables tables = (ActivityCustomTables) AppRun.current.get();
		tables.onItemChosen(10000);
		submit("Colors");
		// The duplicate name is refused with a toast, and the count stays at the table there
		// before plus Colors.
		assertEquals(HelpStrings.tableAlreadyExistsMessage, ShadowToast.getTextOfLatestToast());
		assertEquals(2, AppState.TableStore.table.size());
	}

	@Test
	public void fieldNameThatExistsIsRefusedAndNotLeftBehind() {
		ActivityNotesMain main = start();
		ActivityEditCustomField first = addField(main);
		ActivityController<? extends Activity> fieldsController = previous;
		// The name the next field gets by default.
		String nextDefault = String.format("new field %d", AppState.TableStore.columns.peekNextId() - 1);
		tap(first, 0, 0);
		submit(nextDefault);
		// The first field takes the second editor's future default name, so that name is already
		// used when the second editor opens.
		first.onBackPressed();
		back(fieldsController, 1);
		ActivityCustomFields fields = (ActivityCustomFields) AppRun.current.get();
		fields.onItemChosen(10000);
		ActivityEditCustomField second = (ActivityEditCustomField) next();
		tap(second, 0, 0);
		submit(nextDefault);
		assertEquals(HelpStrings.fieldAlreadyExistsMessage, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		second.onBackPressed();
		// Leaving with the refused name is blocked too: the same toast shows and the editor stays
		// open until a free name is given.
		assertEquals(HelpStrings.fieldAlreadyExistsMessage, ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
		tap(second, 0, 0);
		submit("other");
		second.onBackPressed();
		assertTrue(second.isFinishing());
	}

	@Test
	public void editWithNothingSelectedAsksToSelectFirst() {
		ActivityNotesMain main = start();
		main.onItemChosen(60002);
		ActivityCustomTables tables = (ActivityCustomTables) next();
		// With no row selected, edit only shows a toast and starts nothing.
		tables.onItemChosen(10003);
		assertEquals(HelpStrings.selectRecordFirstMessage, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tables).peekNextStartedActivity());
		// Finished directly with no result handling, so the main screen can take the next menu
		// call.
		tables.finish();
		main.onItemChosen(60001);
		ActivityCustomFields fields = (ActivityCustomFields) next();
		// Clears the first toast so the check below cannot pass on it.
		ShadowToast.reset();
		fields.onItemChosen(10001);
		assertEquals(HelpStrings.selectRecordFirstMessage, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(fields).peekNextStartedActivity());
	}

	/** Controller of the activity in front before the last addField opened the editor. */
	private static ActivityController<? extends Activity> previous;

	/** Activities below the one in front, which a restart ends as the old process does. */
	private static final List<ActivityController<? extends Activity>> below = new ArrayList<ActivityController<? extends Activity>>();

	private static ActivityNotesMain start() {
		// The stack is static, so entries from an earlier test are dropped first.
		below.clear();
		return AppRun.start();
	}

	private static ActivityNotesMain restart() {
		for (ActivityController<? extends Activity> c : below) {
			// A screen already destroyed by back or otherwise is skipped so it is not destroyed
			// twice.
			if (!c.get().isDestroyed()) c.stop().destroy();
		}
		below.clear();
		return AppRun.restart();
	}

	private static Activity next() {
		below.add(AppRun.current);
		return AppRun.next();
	}

	/** Main menu 60002, add with the name; the tables screen stays in front. */
	private static void addTable(ActivityNotesMain main, String name) {
		main.onItemChosen(60002);
		ActivityCustomTables tables = (ActivityCustomTables) next();
		tables.onItemChosen(10000);
		submit(name);
	}

	/** Main menu 60002, the table selected, edit. */
	private static ActivityEditCustomTable editTable(ActivityNotesMain main, String name) {
		main.onItemChosen(60002);
		ActivityCustomTables tables = (ActivityCustomTables) next();
		tables.grid.selectedRow = AppState.TableStore.table.rowId(AppState.TableStore.table.findDuplicate(0, name, -1));
		tables.onItemChosen(10003);
		return (ActivityEditCustomTable) next();
	}

	/** Menu 20001, at the end, the name. */
	private static void addRecord(ActivityEditCustomTable records, String name) {
		records.onItemChosen(20001);
		choose(1);
		submit(name);
	}

	/** Main menu 60001, add: the editor of the new field. */
	private static ActivityEditCustomField addField(ActivityNotesMain main) {
		main.onItemChosen(60001);
		ActivityCustomFields fields = (ActivityCustomFields) next();
		previous = AppRun.current;
		fields.onItemChosen(10000);
		return (ActivityEditCustomField) next();
	}

	/** Main menu 60001, the first field selected, edit: its editor. */
	private static ActivityEditCustomField editFirstField(ActivityNotesMain main) {
		main.onItemChosen(60001);
		ActivityCustomFields fields = (ActivityCustomFields) next();
		previous = AppRun.current;
		((DataGridView) fields.findViewById(R.id.datagrid01)).selectedRow = AppState.TableStore.columns.rowId(0);
		fields.onItemChosen(10001);
		return (ActivityEditCustomField) next();
	}

	/** The editor of a new field with the name and the type at that place of the type list. */
	private static ActivityEditCustomField addField(ActivityNotesMain main, String name, int type) {
		ActivityEditCustomField editor = addField(main);
		tap(editor, 0, 0);
		submit(name);
		tap(editor, 1, 0);
		choose(type);
		return editor;
	}

	/** The activity in front finishes; the one below receives its result and comes to the front. */
	private static void back(ActivityController<? extends Activity> below, int requestCode) {
		Activity top = AppRun.current.get();
		assertTrue(top.isFinishing());
		// The front screen ends fully before the result is delivered, then the screen below
		// resumes.
		AppRun.current.pause().stop().destroy();
		// callOnActivityResult takes the request code as given, so the caller must pass the code
		// the receiving screen checks.
		shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		below.resume();
		// The parameter hides the static stack, so the class name picks the field. The resumed
		// screen leaves the stack because it is now in front.
		CustomTablesAndFieldsTest.below.remove(below);
		AppRun.current = below;
		AppRun.idle();
	}

	/** Index of the notes field with that name, -1 when there is none. */
	private static int field(String name) {
		for (ColumnTable.Field f : NoteManager.instance.notes.fields) {
			// The first field with the name wins.
			if (f.name.equals(name)) return f.index;
		}
		return -1;
	}

	/** Fields of the columns the main grid shows. */
	private static List<Integer> shownFields(ActivityNotesMain main) {
		List<Integer> shown = new ArrayList<Integer>();
		for (int c = main.grid.findFirstVisibleRow(); c >= 0; c = main.grid.findNextVisibleRow(c)) {
			// Only columns with the flag in column 32 set count, the same test tapAt uses for
			// shown columns. Column 5 gives the field each one shows.
			if (main.grid.defaultSettings.getBool(c, 32)) shown.add(main.grid.defaultSettings.getInt(c, 5));
		}
		return shown;
	}

	/** A finger tap on the cell of the shown row at position in the column of field. */
	private static void tap(Activity activity, int position, int field) {
		// Every screen these tests tap holds its grid under the same view id.
		ChildScreenSteps.tapAt((DataGridView) activity.findViewById(R.id.datagrid01), position, field);
	}
}
