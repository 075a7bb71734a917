/*
 * Tests the main notes screen end to end under Robolectric. Each test starts the app on a fresh
 * data folder with AppRun.start, then acts through ChildScreenSteps helpers and numeric menu ids
 * passed to onItemChosen. The tests check the grid text, the title, the note table of NoteManager,
 * dialogs, toasts and started intents. In the text from shown, a child note carries a leading
 * dash, so "[a, -inside a, b]" means one note under a. AppRun.idle runs the main looper after
 * clicks, before the results are read.
 */
package com.velsaren;

import static com.velsaren.ChildScreenSteps.add;
import static com.velsaren.ChildScreenSteps.buttons;
import static com.velsaren.ChildScreenSteps.choose;
import static com.velsaren.ChildScreenSteps.confirm;
import static com.velsaren.ChildScreenSteps.find;
import static com.velsaren.ChildScreenSteps.last;
import static com.velsaren.ChildScreenSteps.longPressAt;
import static com.velsaren.ChildScreenSteps.shown;
import static com.velsaren.ChildScreenSteps.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alrevia.AppRun;
import com.alrevia.AppTestBase;
import com.alrevia.TestAlreViaApplication;

import java.io.File;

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
		// On an empty folder all three counts in the title are zero, and no dialog is left open
		// after the start.
		assertEquals("AlreVia Notes|0|0|0", main.getTitle().toString());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void notesAddedBeforePauseAreThereAfterRestart() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "kept");
		// restart pauses the screen first, and the pause saves, so the new process on the same
		// folder loads the note.
		main = AppRun.restart();
		assertEquals("AlreVia Notes|1|1|1", main.getTitle().toString());
		assertEquals("[kept]", shown(main).toString());
	}

	@Test
	public void noteIsAddedWhereThePositionDialogSays() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "a");
		add(main, 1, "b");
		tapAt(main.grid, 0, 0);
		// With a selected, position 5 adds the new note as a's child, which is listed before b;
		// position 1 keeps adding at top level.
		add(main, 5, "inside a");
		assertEquals("[a, -inside a, b]", shown(main).toString());
	}

	@Test
	public void secondTapOnTheNotesCellEditsTheText() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "old");
		// Column 2 is zeroed first, so the later check that it is above 0 shows that the edit
		// wrote a new value there.
		NoteManager.instance.notes.setLong(0, 2, 0);
		// The note just added is the selected row, so this tap on its notes cell opens the editor.
		tapAt(main.grid, 0, 0);
		NotesPopupWindow editor = (NotesPopupWindow) ShadowDialog.getLatestDialog();
		assertEquals("old", editor.editText.getText().toString());
		editor.editText.setText("new");
		// The last button of the editor keeps the text that was typed.
		last(buttons(editor)).performClick();
		AppRun.idle();
		assertEquals("[new]", shown(main).toString());
		assertTrue(NoteManager.instance.notes.getLong(0, 2) > 0);
	}

	@Test
	public void aLockedNoteOpensReadOnly() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "fixed");
		// A tap on column 6 sets the boolean in column 5, which is checked next and makes the note
		// locked.
		tapAt(main.grid, 0, 6);
		assertTrue(NoteManager.instance.notes.getBool(0, 5));
		tapAt(main.grid, 0, 0);
		NotesPopupWindow editor = (NotesPopupWindow) ShadowDialog.getLatestDialog();
		// A locked note's editor has a single button, and pressing it after typing leaves the
		// stored text unchanged.
		assertEquals(1, buttons(editor).size());
		editor.editText.setText("changed");
		buttons(editor).get(0).performClick();
		AppRun.idle();
		assertEquals("[fixed]", shown(main).toString());
	}

	@Test
	public void aFolderFoldsByItsPlusSignAndATapOnItsTextSelectsItForDelete() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "a");
		add(main, 5, "child");
		add(main, 1, "b");
		// A tap at 2% of the cell width hits the plus sign and folds a; the same tap again unfolds
		// it.
		tapAt(main.grid, 0, 0, 0.02F);
		assertEquals("[a, b]", shown(main).toString());
		tapAt(main.grid, 0, 0, 0.02F);
		assertEquals("[a, -child, b]", shown(main).toString());
		// A tap in the text area selects a; deleting it after the confirmation removes its child
		// too, which leaves [b].
		tapAt(main.grid, 0, 0);
		main.onItemChosen(20002);
		confirm();
		assertEquals("[b]", shown(main).toString());
	}

	@Test
	public void aRecordAddedInsideAFoldedEnteredFolderShowsThere() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "Beta");
		add(main, 5, "child 1");
		add(main, 3, "child 2");
		tapAt(main.grid, 0, 0, 0.02F);
		// A long press enters Beta, which shows its children even though Beta was folded.
		longPressAt(main.grid, 0, 0);
		assertEquals("[-child 1, -child 2]", shown(main).toString());
		// Position 1 inside the entered folder adds at the end of its children, so child 3 is
		// listed after child 2.
		add(main, 1, "child 3");
		assertEquals("[-child 1, -child 2, -child 3]", shown(main).toString());
	}

	@Test
	public void aRecordAddedAtTheEndOfAnEnteredFolderWithNoChildLeftGoesInsideIt() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "a");
		add(main, 5, "child");
		longPressAt(main.grid, 0, 0);
		tapAt(main.grid, 0, 0);
		main.onItemChosen(20002);
		confirm();
		// The entered folder has no children left, and the list is empty.
		assertEquals("[]", shown(main).toString());
		// Position 1 in an empty entered folder still adds inside it, not at the top level.
		add(main, 1, "new child");
		assertEquals("[-new child]", shown(main).toString());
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
		// Item 30002 opens quick search, and the match ignores case: "AP" is found in Apple and in
		// Grape but not in Banana.
		assertEquals("[Apple, Grape]", shown(main).toString());
		// The grid starts below the open panel, so its headers and first row are not covered.
		View panel = (View) text.getParent();
		int[] panelAt = new int[2], gridAt = new int[2];
		panel.getLocationInWindow(panelAt);
		main.grid.getLocationInWindow(gridAt);
		assertTrue(panel.getHeight() > 0 && gridAt[1] >= panelAt[1] + panel.getHeight());
		// The back key closes the search panel and its filter, so all three notes show again.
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
		// With two notes and only b matching, the first two counts drop to 1 while the third stays
		// at 2; another part follows, so only the start is compared.
		assertTrue(main.getTitle().toString(), main.getTitle().toString().startsWith("AlreVia Notes|1|1|2|"));
	}

	@Test
	public void refreshWritesTheTotalOfATotalColumnIntoItsHeader() {
		AppRun.start();
		// A custom Int field with a vertical total, as the custom fields screen saves it.
		ColumnTable fields = AppState.TableStore.columns;
		int k = fields.addRow();
		fields.setOrder(k, fields.nextOrder());
		fields.setInt(k, 0, AppState.TableStore.notesTableId);
		fields.setString(k, 1, "amount");
		fields.setInt(k, 2, ColumnTable.FieldType.Int.ordinal());
		fields.setInt(k, 6, -1);
		fields.setInt(k, 8, -1);
		fields.setBool(k, 14, true);
		fields.rebuildLinks(false, false, false);
		// The field is saved before the restart, so the new process loads it from the data folder.
		AppState.TableStore.saveAll();
		ActivityNotesMain main = AppRun.restart();
		// Column 4 of the field's row is used below as the field's column in the notes table.
		int amount = AppState.TableStore.columns.getInt(0, 4);
		add(main, 1, "x");
		add(main, 1, "y");
		NoteManager.instance.notes.setInt(0, amount, 3);
		NoteManager.instance.notes.setInt(1, amount, 4);
		// Item 30001 refreshes the grid; the header of the amount column should then read 3 + 4 =
		// 7 in column 10.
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
		// Yes stays disabled for a while after the dialog opens; this waits up to 100 × 100 ms, 10
		// s in all.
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
		// Item 60003 saves, starts the launcher with FLAG_ACTIVITY_CLEAR_TASK and kills the
		// process, and the data file is left in the folder.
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
		// Item 90005 only shows a dialog; the other three support items start intents: a store
		// page, a mail chooser and a web page.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anEmptyNoteTextIsStoredAsEmpty() {
		ActivityNotesMain main = AppRun.start();
		main.onItemChosen(20001);
		// choose(1) answers the position dialog; the editor's first button then keeps the
		// untouched empty text, and a confirmation follows.
		choose(1);
		NotesPopupWindow editor = (NotesPopupWindow) ShadowDialog.getLatestDialog();
		buttons(editor).get(0).performClick();
		confirm();
		assertEquals(1, NoteManager.instance.notes.size());
		assertEquals("", NoteManager.instance.notes.getString(0, 0));
	}

	@Test
	public void deleteWithNothingSelectedAsksToSelectFirst() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "a");
		// With no row selected, delete shows only the select-first toast and the note is kept.
		main.grid.selectedRow = -1;
		main.onItemChosen(20002);
		AppRun.idle();
		assertEquals(HelpStrings.selectRecordFirstMessage, ShadowToast.getTextOfLatestToast());
		assertEquals(1, NoteManager.instance.notes.size());
	}
}
