package com.velsaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alrevia.AppRun;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.GridLayoutModel;
import unnamed.NoteManager;

/** Steps shared by the tests of the screens the main screen opens and reads back. */
public final class ChildScreenSteps {

	ActivityNotesMain main;

	/** Controllers of the activities under the one in front, the main screen first. */
	final List<ActivityController<? extends Activity>> below = new ArrayList<ActivityController<? extends Activity>>();

	ChildScreenSteps() {
		main = AppRun.start();
	}

	/** A new process on the same data folder; the screens of the old one end. */
	void restart() {
		for (ActivityController<? extends Activity> c : below) {
			if (!c.get().isDestroyed()) c.stop().destroy();
		}
		below.clear();
		main = AppRun.restart();
	}

	/** A top-level note at the end, created and modified at the given time; returns its row. */
	int note(String text, Calendar created) {
		NoteManager.NotesTable notes = NoteManager.instance.notes;
		int order = notes.nextOrder();
		int i = notes.addRow();
		notes.setString(i, 0, text);
		notes.setLong(i, 1, created.getTimeInMillis());
		notes.setLong(i, 2, created.getTimeInMillis());
		notes.setOrder(i, order);
		notes.tree.groupRow[notes.toColumnIndex(i)] = -1;
		notes.rebuildLinks(false, false, false);
		return i;
	}

	/** Refresh (30001) on the main screen. */
	void refresh() {
		main.onItemChosen(30001);
		AppRun.idle();
	}

	/** The activity the current one started. */
	Activity next() {
		below.add(AppRun.current);
		return AppRun.next();
	}

	/**
	 * Back on the screen in front (unless it already finished): it pauses, the screen under it
	 * receives its result and resumes, and it ends.
	 */
	void back() {
		ActivityController<? extends Activity> child = AppRun.current;
		ActivityController<? extends Activity> under = below.remove(below.size() - 1);
		Activity activity = child.get();
		if (!activity.isFinishing()) activity.onBackPressed();
		assertTrue(activity.isFinishing());
		child.pause();
		shadowOf(under.get()).receiveResult(child.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		under.resume();
		child.stop().destroy();
		AppRun.current = under;
		AppRun.idle();
	}

	/** Texts of the notes the main screen shows. */
	List<String> shown() {
		List<String> rows = new ArrayList<String>();
		for (int p = 0; p < main.grid.tableAdapter.getVisibleCount(); p++) {
			rows.add(main.grid.dataTable.getString(main.grid.tableAdapter.getRow(p), 0));
		}
		return rows;
	}

	/** Opens the side menu's folder labelled folder (null: top level) and clicks its item optionId. */
	static void menu(DataGridView grid, String folder, int optionId) {
		GridLayoutModel menu = grid.columnMenuSource;
		if (grid.isMenuVisible()) grid.toggleMenu();
		while (menu.sorter.depth > 0) menu.sorter.reselect();
		grid.toggleMenu();
		for (int row = 0; row < menu.size(); row++) {
			if (folder != null && folder.equals(menu.getString(row, 0))) ((Button) menu.getObject(row, 11)).performClick();
		}
		for (int row = 0; row < menu.size(); row++) {
			if (menu.getInt(row, 4) == optionId) {
				((Button) menu.getObject(row, 11)).performClick();
				return;
			}
		}
		throw new AssertionError("no menu item " + optionId);
	}

	/** A finger tap on the first line of the cell of table row in the column showing field. */
	static void tap(DataGridView grid, int row, int field) {
		tapAt(grid, grid.tableAdapter.getPosition(row), field);
	}

	/** A finger tap on the first line of the cell of the shown row at position in the column showing field. */
	static void tapAt(DataGridView grid, int position, int field) {
		tapAt(grid, position, field, 0.5F);
	}

	/** The same, at the fraction across of the cell's width from its left edge. */
	static void tapAt(DataGridView grid, int position, int field, float across) {
		touchAt(grid, position, field, across, false);
	}

	/** A finger held on the cell until it counts as a long press, which enters a folder. */
	static void longPressAt(DataGridView grid, int position, int field) {
		touchAt(grid, position, field, 0.5F, true);
	}

	private static void touchAt(DataGridView grid, int position, int field, float across, boolean longPress) {
		grid.draw(new Canvas(Bitmap.createBitmap(Math.max(1, grid.getWidth()), Math.max(1, grid.getHeight()), Bitmap.Config.ARGB_8888)));
		float x = (Integer) field(grid, "leftOffset");
		for (int c = grid.findFirstVisibleRow(); c >= 0; c = grid.findNextVisibleRow(c)) {
			// Hit-tested as DataGridView does: shown columns, second lines of two-line cells excluded.
			if (!grid.defaultSettings.getBool(c, 32) || (grid.twoLineCells && grid.defaultSettings.getBool(c, 23))) continue;
			int width = grid.defaultSettings.getInt(c, 2);
			if (grid.defaultSettings.getInt(c, 5) == field) {
				x += width * across;
				break;
			}
			x += width + (Integer) field(grid, "columnPadding");
		}
		float y = (Float) field(grid, "bodyTopY") + (position + 0.5F) * (Float) field(grid, "rowHeight");
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		if (longPress) grid.performLongClick();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle();
	}

	/** The private field name of owner, declared in owner's own class. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The new note is selected afterwards. Menu 20001, the position numbered choice (0 begin, 1 end, 2 before, 3 after, 4 and 5 inside), the text. */
	public static void add(ActivityNotesMain main, int choice, String text) {
		main.onItemChosen(20001);
		choose(choice);
		submit(text);
	}

	/** Clicks the item of the open list dialog. */
	static void choose(int item) {
		AppRun.idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		AppRun.idle();
	}

	/** Types text into the open text editor and presses its OK button, the last one shown. */
	static void submit(String text) {
		AppRun.idle();
		NotesPopupWindow editor = (NotesPopupWindow) ShadowDialog.getLatestDialog();
		editor.editText.setText(text);
		last(buttons(editor)).performClick();
		AppRun.idle();
	}

	/** Yes to the open question. */
	public static void confirm() {
		AppRun.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/** Texts of the rows the main grid shows, a dash per level. */
	static List<String> shown(ActivityNotesMain main) {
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

	/** The buttons the dialog shows, in their order. */
	static List<Button> buttons(Dialog dialog) {
		List<Button> shown = new ArrayList<Button>();
		for (Button b : find(dialog.getWindow().getDecorView(), Button.class)) {
			if (b.isShown()) shown.add(b);
		}
		return shown;
	}

	/** The views of the type in the tree under view, in their order. */
	static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}
}
