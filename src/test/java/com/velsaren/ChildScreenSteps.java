package com.velsaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.alrevia.AppRun;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

import unnamed.GridLayoutModel;
import unnamed.NoteManager;

/** Steps shared by the tests of the screens the main screen opens and reads back. */
final class ChildScreenSteps {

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
		grid.draw(new Canvas(Bitmap.createBitmap(Math.max(1, grid.getWidth()), Math.max(1, grid.getHeight()), Bitmap.Config.ARGB_8888)));
		float x = (Integer) value(grid, "leftOffset");
		for (int c = grid.findFirstVisibleRow(); c >= 0; c = grid.findNextVisibleRow(c)) {
			// Hit-tested as DataGridView does: shown columns, second lines of two-line cells excluded.
			if (!grid.defaultSettings.getBool(c, 32) || (grid.twoLineCells && grid.defaultSettings.getBool(c, 23))) continue;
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
}
