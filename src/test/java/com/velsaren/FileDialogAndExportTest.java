/*
 * Robolectric tests of the file dialog and the text, CSV and import paths, run through the app's
 * real screens via AppRun and ChildScreenSteps. Each test starts the main screen, chooses menu
 * options with onItemChosen, and takes the screen each option opens from AppRun.next. Screens that
 * finish hand back their result through back, which has to be called with the controller of the
 * screen that opened them. Files are written to and read from TestAlreViaApplication.dataFolder as
 * UTF-8, and results are checked byte for byte or line by line.
 */
package com.velsaren;

import static com.velsaren.ChildScreenSteps.add;
import static com.velsaren.ChildScreenSteps.choose;
import static com.velsaren.ChildScreenSteps.confirm;
import static com.velsaren.ChildScreenSteps.shown;
import static com.velsaren.ChildScreenSteps.submit;
import static com.velsaren.ChildScreenSteps.tap;
import static com.velsaren.ChildScreenSteps.tapAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.alrevia.AppRun;
import com.alrevia.AppTestBase;
import com.alrevia.TestAlreViaApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.NoteManager;

public class FileDialogAndExportTest extends AppTestBase {

	@Test
	public void exportWritesTheTreeAsDashedLines() throws Exception {
		// The exported text writes each note on its own line, ending in CRLF, and puts "- " before
		// each level of depth, so b under a comes out as "- b".
		ActivityNotesMain main = tree();
		ActivityController<? extends Activity> mainScreen = AppRun.current;
		main.onItemChosen(70003);
		ActivityFileDialog dialog = (ActivityFileDialog) AppRun.next();
		dialog.onItemChosen(20002);
		// The saved-file name is entered through the name editor that option 20002 opens, and the
		// dialog then finishes.
		submit("out.txt");
		back(mainScreen);
		assertEquals("a\r\n- b\r\nc\r\n", read(new File(TestAlreViaApplication.dataFolder, "out.txt")));
	}

	@Test
	public void fileDialogBrowsesFoldersAndReturnsTheConfirmedFile() throws Exception {
		File docs = new File(TestAlreViaApplication.dataFolder, "docs");
		new File(docs, "sub").mkdirs();
		write(new File(docs, "b.txt"), "bee");
		write(new File(docs, "A.txt"), "ay");
		ActivityNotesMain main = AppRun.start();
		ActivityController<? extends Activity> mainScreen = AppRun.current;
		main.onItemChosen(70002);
		ActivityFileDialog dialog = (ActivityFileDialog) AppRun.next();
		// The current path ends with a slash, and the listing starts with "..", then folders, then
		// files.
		assertEquals(TestAlreViaApplication.dataFolder.getPath() + "/", dialog.fileModel.currentPath);
		tapAt(dialog.dataGrid, listed(dialog).indexOf("docs"), 0);
		assertEquals("[.., sub, A.txt, b.txt]", listed(dialog).toString());
		tapAt(dialog.dataGrid, listed(dialog).indexOf("sub"), 0);
		assertEquals("[..]", listed(dialog).toString());
		// Position 0 is the ".." entry, so this tap goes from sub back up to docs.
		tapAt(dialog.dataGrid, 0, 0);
		assertEquals(docs.getPath() + "/", dialog.fileModel.currentPath);
		// Option 20000 returns straight to the data folder from docs.
		dialog.onItemChosen(20000);
		assertEquals(TestAlreViaApplication.dataFolder.getPath() + "/", dialog.fileModel.currentPath);
		tapAt(dialog.dataGrid, listed(dialog).indexOf("docs"), 0);
		tapAt(dialog.dataGrid, listed(dialog).indexOf("A.txt"), 0);
		dialog.onItemChosen(20001);
		AppRun.idle();
		AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
		// With A.txt tapped, option 20001 shows a preview whose text ends with the file's content;
		// confirming it sets RESULT_OK and puts the full path in the "ResultPath" extra.
		assertTrue(shadowOf(preview).getMessage().toString().endsWith("ay"));
		preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(new File(docs, "A.txt").getPath(), shadowOf(dialog).getResultIntent().getStringExtra("ResultPath"));
	}

	@Test
	public void renameAndDeleteChangeTheFolderAndAnEmptyNameChangesNothing() throws Exception {
		File docs = new File(TestAlreViaApplication.dataFolder, "docs");
		new File(docs, "sub").mkdirs();
		write(new File(docs, "n.txt"), "n");
		write(new File(docs, "o.txt"), "o");
		AppRun.start().onItemChosen(70002);
		ActivityFileDialog dialog = (ActivityFileDialog) AppRun.next();
		tapAt(dialog.dataGrid, listed(dialog).indexOf("docs"), 0);
		rename(dialog, "n.txt", "m.txt");
		assertEquals("[.., sub, m.txt, o.txt]", listed(dialog).toString());
		// An empty new name leaves the listing as it was and shows a toast that starts with the
		// rename error.
		rename(dialog, "m.txt", "");
		assertEquals("[.., sub, m.txt, o.txt]", listed(dialog).toString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error renaming file m.txt"));
		tapAt(dialog.dataGrid, listed(dialog).indexOf("m.txt"), 0);
		dialog.onItemChosen(20004);
		confirm();
		assertEquals("[.., sub, o.txt]", listed(dialog).toString());
		assertFalse(new File(docs, "m.txt").exists());
		// A file that is gone before the delete is confirmed is not reported deleted.
		tapAt(dialog.dataGrid, listed(dialog).indexOf("o.txt"), 0);
		dialog.onItemChosen(20004);
		// The file is removed between the delete option and its confirmation, so the confirm step
		// finds nothing to delete and shows the error toast.
		new File(docs, "o.txt").delete();
		confirm();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error deleting file o.txt"));
	}

	@Test
	public void advancedExportWithTheCsvPresetWritesHeadersAndQuotedLines() throws Exception {
		ActivityNotesMain main = tree();
		main.onItemChosen(70004);
		ActivityAdvancedExport export = (ActivityAdvancedExport) AppRun.next();
		NoteManager.ExportOptions options = NoteManager.instance.exportOptions;
		// Tapping the preset row and choosing entry 0 sets the preset used here; option 10000 then
		// writes the file after confirm.
		tap(export.dataGrid, options.presetId, 0);
		choose(0);
		export.onItemChosen(10000);
		confirm();
		// The export's output path is read from column 40 of the file-name row of the options
		// table.
		File out = new File(options.table.getString(options.fileNameId, 40));
		assertEquals(TestAlreViaApplication.dataFolder, out.getParentFile());
		assertTrue(out.getName(), out.getName().matches("agent_notes_.+\\.csv"));
		List<String> lines = lines(out);
		// Each field is in double quotes and followed by a semicolon, the last one too. Nesting is
		// shown twice: "- " in "level offset" and the text moved to the "level 2" column, as in
		// b's line.
		assertEquals("\"Done\";\"level offset\";\"Notes\";\"level 2\";\"level 3\";\"level 4\";\"level 5\";\"level 6\";\"Locked\";\"Created\";\"Modified\";\"Plan\";", lines.get(0));
		assertEquals(4, lines.size());
		assertTrue(lines.get(1).startsWith("\"[ ]\";\" \";\"a\";\"\";\"\";\"\";\"\";\"\";\"[ ]\";\""));
		assertTrue(lines.get(2).startsWith("\"[ ]\";\"- \";\"\";\"b\";\"\";\"\";\"\";\"\";\"[ ]\";\""));
		assertTrue(lines.get(3).startsWith("\"[ ]\";\" \";\"c\";\"\";"));
	}

	@Test
	public void advancedExportWritesOnlyTheColumnsChosenInTheColumnsScreen() throws Exception {
		ActivityNotesMain main = tree();
		main.onItemChosen(70004);
		ActivityAdvancedExport export = (ActivityAdvancedExport) AppRun.next();
		ActivityController<? extends Activity> exportScreen = AppRun.current;
		NoteManager.ExportOptions options = NoteManager.instance.exportOptions;
		tap(export.dataGrid, options.columnsId, 0);
		ActivityExportColumns columns = (ActivityExportColumns) AppRun.next();
		DataGridView grid = (DataGridView) columns.findViewById(com.alrevia.R.id.datagrid01);
		// Each label is found in column 3 of the columns grid, and tapping column 4 of that row
		// switches it off; the labels must match the rows exactly, as written.
		for (String off : new String[] {"Done", "level offset", "level offset via emtpy fields", "Created", "Modified", "Plan"}) {
			for (int p = 0; p < grid.tableAdapter.getVisibleCount(); p++) {
				if (off.equals(grid.dataTable.getString(grid.tableAdapter.getRow(p), 3))) tapAt(grid, p, 4);
			}
		}
		columns.onBackPressed();
		back(exportScreen);
		export.onItemChosen(10000);
		confirm();
		File out = new File(options.table.getString(options.fileNameId, 40));
		// Only Notes and Locked are left, each value quoted and followed by a semicolon.
		assertEquals("[\"Notes\";\"Locked\";, \"a\";\"[ ]\";, \"b\";\"[ ]\";, \"c\";\"[ ]\";]", lines(out).toString());
	}

	@Test
	public void aNewFileNameInAFolderComesBackAsItsPath() {
		File docs = new File(TestAlreViaApplication.dataFolder, "docs");
		docs.mkdirs();
		AppRun.start().onItemChosen(70004);
		ActivityAdvancedExport export = (ActivityAdvancedExport) AppRun.next();
		ActivityController<? extends Activity> exportScreen = AppRun.current;
		NoteManager.ExportOptions options = NoteManager.instance.exportOptions;
		tap(export.dataGrid, options.fileNameId, 0);
		// Choice 2 on the file-name row opens the file dialog; option 20002 there opens the name
		// editor filled with a default agent_notes_ name.
		choose(2);
		ActivityFileDialog dialog = (ActivityFileDialog) AppRun.next();
		tapAt(dialog.dataGrid, listed(dialog).indexOf("docs"), 0);
		dialog.onItemChosen(20002);
		AppRun.idle();
		NotesPopupWindow name = (NotesPopupWindow) ShadowDialog.getLatestDialog();
		assertTrue(name.editText.getText().toString().startsWith("agent_notes_"));
		submit("list.csv");
		back(exportScreen);
		// The returned name is joined to the folder shown in the dialog, docs, and stored in the
		// options table.
		assertEquals(new File(docs, "list.csv").getPath(), options.table.getString(options.fileNameId, 40));
	}

	@Test
	public void importUnderAChosenNoteRebuildsTheTree() throws Exception {
		write(new File(TestAlreViaApplication.dataFolder, "in.txt"), "a\r\n- b\r\nc\r\n");
		ActivityNotesMain main = AppRun.start();
		ActivityController<? extends Activity> mainScreen = AppRun.current;
		add(main, 1, "x");
		add(main, 1, "y");
		// x is selected before importing, so with choice 5 the imported lines end up as children
		// of x, each dash in the listing being one level.
		main.grid.selectedRow = NoteManager.instance.notes.rowId(0);
		pick(main, "in.txt");
		confirm();
		back(mainScreen);
		choose(5);
		assertEquals("[x, -a, --b, -c, y]", shown(main).toString());
	}

	@Test
	public void importOfAFileThatIsGoneLeavesTheNotes() throws Exception {
		File gone = new File(TestAlreViaApplication.dataFolder, "in.txt");
		write(gone, "a\r\n");
		ActivityNotesMain main = AppRun.start();
		ActivityController<? extends Activity> mainScreen = AppRun.current;
		add(main, 1, "x");
		ActivityFileDialog dialog = pickLater(main, "in.txt");
		// The file is deleted after it is tapped but before it is chosen, so the import fails
		// later.
		gone.delete();
		dialog.onItemChosen(20001);
		confirm();
		back(mainScreen);
		// Old toasts are cleared so that the one checked comes from this import; the notes stay as
		// they were.
		ShadowToast.reset();
		choose(1);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error while importing: "));
		assertEquals("[x]", shown(main).toString());
	}

	@Test
	public void exportOverAnExistingFileAsksFirst() throws Exception {
		File out = new File(TestAlreViaApplication.dataFolder, "out.txt");
		write(out, "old");
		ActivityNotesMain main = tree();
		ActivityController<? extends Activity> mainScreen = AppRun.current;
		main.onItemChosen(70003);
		ActivityFileDialog dialog = (ActivityFileDialog) AppRun.next();
		dialog.onItemChosen(20002);
		submit("out.txt");
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("File " + out.getPath() + " is already existing, overwrite?", shadowOf(question).getMessage().toString());
		// The question is shown before anything is written; the dialog stays open until the
		// positive button replaces the old content.
		assertFalse(dialog.isFinishing());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		back(mainScreen);
		assertEquals("a\r\n- b\r\nc\r\n", read(out));
	}

	/** The file is tapped and renamed through the rename item's editor. */
	private static void rename(ActivityFileDialog dialog, String from, String to) {
		// The editor opened by option 20003 must show the old name before the new one is
		// submitted.
		tapAt(dialog.dataGrid, listed(dialog).indexOf(from), 0);
		dialog.onItemChosen(20003);
		AppRun.idle();
		NotesPopupWindow name = (NotesPopupWindow) ShadowDialog.getLatestDialog();
		assertEquals(from, name.editText.getText().toString());
		submit(to);
	}

	/** Import from the main screen: the file dialog opens, the file is tapped and chosen; the preview question is the latest dialog. */
	private static void pick(ActivityNotesMain main, String file) {
		pickLater(main, file).onItemChosen(20001);
		AppRun.idle();
	}

	/** Import from the main screen: the file dialog opens and the file is tapped. */
	private static ActivityFileDialog pickLater(ActivityNotesMain main, String file) {
		main.onItemChosen(70002);
		ActivityFileDialog dialog = (ActivityFileDialog) AppRun.next();
		tapAt(dialog.dataGrid, listed(dialog).indexOf(file), 0);
		return dialog;
	}

	/** The non-empty lines of a file. */
	private static List<String> lines(File file) throws Exception {
		List<String> lines = new ArrayList<String>();
		// Splitting on CRLF and dropping empty pieces keeps the last line break from adding an
		// entry: "a\r\nb\r\n" gives [a, b].
		for (String line : read(file).split("\r\n")) {
			if (!line.isEmpty()) lines.add(line);
		}
		return lines;
	}

	/** The notes a, b inside a, c. */
	private static ActivityNotesMain tree() {
		// a is added with option 1; with a selected, option 5 adds b under it. Clearing the
		// selection to -1 lets c be added at the top again.
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "a");
		main.grid.selectedRow = NoteManager.instance.notes.rowId(0);
		add(main, 5, "b");
		main.grid.selectedRow = -1;
		add(main, 1, "c");
		return main;
	}

	/** The finished activity in front gives its result to the screen that started it. */
	private static void back(ActivityController<? extends Activity> caller) {
		Activity done = AppRun.current.get();
		// Only a screen that has already finished may be closed, so a screen still open fails
		// here.
		assertTrue(done.isFinishing());
		AppRun.current.pause().stop().destroy();
		AppRun.current = caller;
		// The result reaches the caller before it resumes, as when Android returns to a screen,
		// and the looper then runs the work this posts.
		shadowOf(caller.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		caller.resume();
		AppRun.idle();
	}

	/** Names the file dialog lists, in the order shown. */
	private static List<String> listed(ActivityFileDialog dialog) {
		List<String> names = new ArrayList<String>();
		for (int p = 0; p < dialog.dataGrid.tableAdapter.getVisibleCount(); p++) {
			// Column 0 of the file model holds the shown name, including "..".
			names.add(dialog.fileModel.getString(dialog.dataGrid.tableAdapter.getRow(p), 0));
		}
		return names;
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
