package com.velsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alrevia.AppRun;
import com.alrevia.AppTestBase;
import com.alrevia.TestAlreViaApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.ColumnTable;
import unnamed.GridPrefsManager;
import unnamed.HelpStrings;
import unnamed.NoteManager;

public class ActivityNotesMainTest extends AppTestBase {

	@Test
	public void firstStartOnAnEmptyFolderEndsOnAnEmptyMainScreen() {
		ActivityNotesMain main = AppRun.start();
		assertEquals("AlreVia Notes|0|0|0", main.getTitle().toString());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void notesAddedBeforePauseAreThereAfterRestart() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "kept");
		main = AppRun.restart();
		assertEquals("AlreVia Notes|1|1|1", main.getTitle().toString());
		assertEquals("[kept]", shown(main).toString());
	}

	@Test
	public void noteIsAddedWhereThePositionDialogSays() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "a");
		add(main, 1, "b");
		tap(main, 0, 0);
		add(main, 5, "inside a");
		assertEquals("[a, -inside a, b]", shown(main).toString());
	}

	@Test
	public void secondTapOnTheNotesCellEditsTheText() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "old");
		NoteManager.instance.notes.setLong(0, 2, 0);
		tap(main, 0, 0);
		NotesPopupWindow editor = (NotesPopupWindow) ShadowDialog.getLatestDialog();
		assertEquals("old", editor.editText.getText().toString());
		editor.editText.setText("new");
		last(buttons(editor)).performClick();
		AppRun.idle();
		assertEquals("[new]", shown(main).toString());
		assertTrue(NoteManager.instance.notes.getLong(0, 2) > 0);
	}

	@Test
	public void aLockedNoteOpensReadOnly() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "fixed");
		tap(main, 0, 6);
		assertTrue(NoteManager.instance.notes.getBool(0, 5));
		tap(main, 0, 0);
		NotesPopupWindow editor = (NotesPopupWindow) ShadowDialog.getLatestDialog();
		assertEquals(1, buttons(editor).size());
		editor.editText.setText("changed");
		buttons(editor).get(0).performClick();
		AppRun.idle();
		assertEquals("[fixed]", shown(main).toString());
	}

	@Test
	public void deleteRemovesTheNoteAndItsChildren() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "a");
		add(main, 5, "child");
		add(main, 1, "b");
		// A tap on a row with children folds it, so "a" is selected as a leaf would be.
		main.grid.selectedRow = NoteManager.instance.notes.rowId(0);
		main.onItemChosen(20002);
		AppRun.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals("[b]", shown(main).toString());
	}

	@Test
	public void quickSearchShowsOnlyMatchingRowsAndClosingShowsAll() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "Apple");
		add(main, 1, "Banana");
		add(main, 1, "Grape");
		main.onItemChosen(30002);
		EditText text = find(main.getWindow().getDecorView(), EditText.class).get(0);
		text.setText("AP");
		AppRun.idle();
		assertEquals("[Apple, Grape]", shown(main).toString());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.idle();
		assertEquals("[Apple, Banana, Grape]", shown(main).toString());
	}

	@Test
	public void titleCountsTheRows() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "a");
		add(main, 1, "b");
		main.onItemChosen(30002);
		find(main.getWindow().getDecorView(), EditText.class).get(0).setText("b");
		AppRun.idle();
		assertTrue(main.getTitle().toString(), main.getTitle().toString().startsWith("AlreVia Notes|1|1|2|"));
	}

	@Test
	public void refreshWritesTheTotalOfATotalColumnIntoItsHeader() {
		AppRun.start();
		// A custom Int field with a vertical total, as the custom fields screen saves it.
		ColumnTable fields = AppState.TableStore.columns;
		int k = fields.addRow();
		fields.setOrder(k, fields.nextOrder());
		fields.setInt(k, 0, AppState.TableStore.rootType);
		fields.setString(k, 1, "amount");
		fields.setInt(k, 2, ColumnTable.FieldType.Int.ordinal());
		fields.setInt(k, 6, -1);
		fields.setInt(k, 8, -1);
		fields.setBool(k, 14, true);
		fields.rebuildLinks(false, false, false);
		AppState.TableStore.saveAll();
		ActivityNotesMain main = AppRun.restart();
		int amount = AppState.TableStore.columns.getInt(0, 4);
		add(main, 1, "x");
		add(main, 1, "y");
		NoteManager.instance.notes.setInt(0, amount, 3);
		NoteManager.instance.notes.setInt(1, amount, 4);
		main.onItemChosen(30001);
		int header = -1;
		for (int r = 0; r < GridPrefsManager.columnDefs.size(); r++) {
			if ("amount".equals(GridPrefsManager.columnDefs.getString(r, 6))) header = r;
		}
		assertEquals("7", GridPrefsManager.columnDefs.getString(header, 10));
	}

	@Test
	public void clearAllLeavesNoNotes() throws Exception {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "a");
		main.onItemChosen(70001);
		AppRun.idle();
		Button yes = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
		for (int i = 0; i < 100 && !yes.isEnabled(); i++) {
			Thread.sleep(100);
			AppRun.idle();
		}
		yes.performClick();
		AppRun.idle();
		assertEquals(0, NoteManager.instance.notes.size());
		assertEquals("AlreVia Notes|0|0|0", main.getTitle().toString());
	}

	@Test
	public void saveAndRestartStartsTheLauncherInANewProcess() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "saved");
		main.onItemChosen(60003);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivitySplash.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(new File(TestAlreViaApplication.dataFolder, "alrevia.data").exists());
	}

	@Test
	public void supportItemsSendTheirIntents() {
		ActivityNotesMain main = AppRun.start();
		main.onItemChosen(90002);
		assertEquals("market://details?id=com.alrevia", shadowOf(main).getNextStartedActivity().getDataString());
		main.onItemChosen(90003);
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		main.onItemChosen(90004);
		assertEquals("http://notes-app.example/?visit", shadowOf(main).getNextStartedActivity().getDataString());
		main.onItemChosen(90005);
		AppRun.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anEmptyNoteTextIsStoredAsEmpty() {
		ActivityNotesMain main = AppRun.start();
		main.onItemChosen(20001);
		AppRun.idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		AppRun.idle();
		NotesPopupWindow editor = (NotesPopupWindow) ShadowDialog.getLatestDialog();
		buttons(editor).get(0).performClick();
		AppRun.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals(1, NoteManager.instance.notes.size());
		assertEquals("", NoteManager.instance.notes.getString(0, 0));
	}

	@Test
	public void deleteWithNothingSelectedAsksToSelectFirst() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "a");
		main.grid.selectedRow = -1;
		main.onItemChosen(20002);
		AppRun.idle();
		assertEquals(HelpStrings.selectRecordFirstMessage, ShadowToast.getTextOfLatestToast());
		assertEquals(1, NoteManager.instance.notes.size());
	}

	/** The new note is selected afterwards. Menu 20001, the position numbered choice (0 begin, 1 end, 2 before, 3 after, 4 and 5 inside), the text. */
	private static void add(ActivityNotesMain main, int choice, String text) {
		main.onItemChosen(20001);
		AppRun.idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
		AppRun.idle();
		NotesPopupWindow editor = (NotesPopupWindow) ShadowDialog.getLatestDialog();
		editor.editText.setText(text);
		last(buttons(editor)).performClick();
		AppRun.idle();
	}

	/** Texts of the rows the grid shows, a dash per level. */
	private static List<String> shown(ActivityNotesMain main) {
		List<String> rows = new ArrayList<String>();
		DataGridView grid = main.grid;
		for (int p = 0; p < grid.tableAdapter.getVisibleCount(); p++) {
			int row = grid.tableAdapter.getRow(p);
			String dashes = "";
			for (int d = grid.dataTable.tree.depth[grid.dataTable.toColumnIndex(row)]; d > 0; d--) dashes += "-";
			rows.add(dashes + grid.dataTable.getString(row, 0));
		}
		return rows;
	}

	/** A finger tap on the cell of the shown row at position in the column of the notes field. */
	private static void tap(ActivityNotesMain main, int position, int field) {
		DataGridView grid = main.grid;
		grid.draw(new Canvas(Bitmap.createBitmap(Math.max(1, grid.getWidth()), Math.max(1, grid.getHeight()), Bitmap.Config.ARGB_8888)));
		float x = (Integer) value(grid, "leftOffset");
		for (int c = grid.findFirstVisibleRow(); c >= 0; c = grid.findNextVisibleRow(c)) {
			if (!grid.defaultSettings.getBool(c, 32)) continue;
			int width = grid.defaultSettings.getInt(c, 2);
			if (grid.defaultSettings.getInt(c, 5) == field) {
				x += width / 2;
				break;
			}
			x += width + (Integer) value(grid, "columnPadding");
		}
		float y = (Float) value(grid, "bodyTopY") + (position + 0.5F) * (Float) value(grid, "rowHeight");
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle();
	}

	private static Object value(Object owner, String name) {
		try {
			Field f = DataGridView.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The buttons the dialog shows, in their order. */
	private static List<Button> buttons(Dialog dialog) {
		List<Button> shown = new ArrayList<Button>();
		for (Button b : find(dialog.getWindow().getDecorView(), Button.class)) {
			if (b.isShown()) shown.add(b);
		}
		return shown;
	}

	private static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}
}
