package com.velsaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.alrevia.AppRun;
import com.alrevia.AppTestBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ColorPickerDialog;
import unnamed.ColorSchemeRef;
import unnamed.GridPrefsManager;
import unnamed.NoteManager;
import unnamed.OddEvenConditionRef;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorSchemesTest extends AppTestBase {

	@Test
	public void aNewSchemeWithAPickedColourColoursTheNotesAndStaysAfterRestart() {
		ActivityNotesMain main = startWithNotes(2);
		int before = rowColor(main.grid, 0);

		ActivityEditColorSchemes schemes = openSchemes(main);
		schemes.onItemChosen(10003);
		int scheme = schemes.grid.selectedRow;
		ActivityGridColorSettings colors = editColors(schemes);
		pickColor(colors, OddEvenConditionRef.firstId, 0x102030, 0x4080C0);
		back(colors);
		schemes.onItemChosen(10000);
		back(schemes);

		assertEquals(scheme, main.grid.colorSchemeKey);
		assertEquals(0xFF4080C0, rowColor(main.grid, 0));
		assertNotEquals(before, rowColor(main.grid, 0));

		main = AppRun.restart();
		assertEquals(0xFF4080C0, rowColor(main.grid, 0));
	}

	@Test
	public void oddAndEvenConditionsGiveAlternatingRowColours() {
		ActivityNotesMain main = startWithNotes(3);
		ActivityEditColorSchemes schemes = openSchemes(main);
		schemes.onItemChosen(10003);
		ActivityGridColorSettings colors = editColors(schemes);
		pickColor(colors, OddEvenConditionRef.firstId, 0xFFFFFF, 0x800000);
		pickColor(colors, OddEvenConditionRef.secondId, 0xFFFFFF, 0x008000);
		back(colors);
		schemes.onItemChosen(10000);
		back(schemes);

		assertEquals(0xFF800000, rowColor(main.grid, 0));
		assertEquals(0xFF008000, rowColor(main.grid, 1));
		assertEquals(0xFF800000, rowColor(main.grid, 2));
	}

	@Test
	public void restoreBringsBackTheDefaultSchemes() {
		ActivityNotesMain main = startWithNotes(1);
		ActivityEditColorSchemes schemes = openSchemes(main);
		List<String> defaults = names();
		schemes.onItemChosen(10003);
		schemes.onItemChosen(10003);
		schemes.onItemChosen(10004);
		AppRun.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals(defaults.size() + 1, names().size());

		schemes.onItemChosen(10005);
		AppRun.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals(defaults, names());
		assertEquals(ColorSchemeRef.id, schemes.grid.selectedRow);
	}

	@Test
	public void conditionRowsPickTheirConditionAndRowsAreAddedAndDeleted() {
		ActivityNotesMain main = startWithNotes(1);
		ActivityEditColorSchemes schemes = openSchemes(main);
		schemes.onItemChosen(10003);
		ActivityGridColorSettings colors = editColors(schemes);
		DataGridView grid = field(colors, ActivityGridColorSettings.class, "grid");
		int condition = -1;
		for (int r = 0; r < GridPrefsManager.colorByScheme.size() && condition < 0; r++) {
			if (GridPrefsManager.colorByScheme.getInt(r, 0) == GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue
					&& GridPrefsManager.colorByScheme.getInt(r, 6) == OddEvenConditionRef.firstId) {
				condition = r;
			}
		}
		tap(grid, grid.tableAdapter.getPosition(GridPrefsManager.colorByScheme.findIndex(GridPrefsManager.colorByScheme.getInt(condition, 4))), 17);
		tap(grid, grid.tableAdapter.getPosition(condition), 9);
		Activity list = open();
		assertEquals("colorCondition", list.getIntent().getStringExtra("callTarget"));
		list.setResult(Activity.RESULT_OK, new android.content.Intent().putExtra("selectedRowKey", OddEvenConditionRef.secondId));
		back(list);
		assertEquals(OddEvenConditionRef.secondId, GridPrefsManager.colorByScheme.getInt(condition, 6));

		int rows = GridPrefsManager.colorByScheme.size();
		grid.onButtonAddListener.onAction();
		AppRun.idle();
		android.widget.PopupWindow popup = field(colors, ActivityGridColorSettings.class, "addPopup");
		find(popup.getContentView(), android.widget.Button.class).get(0).performClick();
		AppRun.idle();
		assertEquals(rows + 2, GridPrefsManager.colorByScheme.size());

		grid.onButtonRemoveListener.onAction();
		AppRun.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals(rows, GridPrefsManager.colorByScheme.size());
	}

	private static ActivityNotesMain startWithNotes(int count) {
		ActivityNotesMain main = AppRun.start();
		for (int i = 0; i < count; i++) {
			int row = NoteManager.instance.notes.addRow();
			NoteManager.instance.notes.setString(row, 0, "note " + i);
		}
		NoteManager.instance.notes.rebuildLinks(true, true, true);
		main.grid.selectedRow = -1;
		main.grid.requestLayout();
		AppRun.idle();
		return main;
	}

	private static ActivityEditColorSchemes openSchemes(ActivityNotesMain main) {
		main.grid.openColorSchemes();
		return (ActivityEditColorSchemes) open();
	}

	private static ActivityGridColorSettings editColors(ActivityEditColorSchemes schemes) {
		schemes.onItemChosen(10002);
		return (ActivityGridColorSettings) open();
	}

	private static final List<ActivityController<? extends Activity>> callers = new ArrayList<>();

	private static Activity open() {
		callers.add(AppRun.current);
		return AppRun.next();
	}

	/** Hands the finishing activity's result to the one that started it, which comes to the front. */
	private static void back(Activity done) {
		done.finish();
		ActivityController<? extends Activity> caller = callers.remove(callers.size() - 1);
		shadowOf(caller.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		AppRun.current.pause().stop().destroy();
		AppRun.current = caller;
		caller.resume();
		AppRun.idle();
	}

	/** Taps the foreground cell of the first colour row that holds the condition, and sets both colours. */
	private static void pickColor(ActivityGridColorSettings colors, int conditionId, int foreground, int background) {
		DataGridView grid = field(colors, ActivityGridColorSettings.class, "grid");
		int colorKey = -1;
		for (int r = 0; r < GridPrefsManager.colorByScheme.size(); r++) {
			if (GridPrefsManager.colorByScheme.getInt(r, 0) == GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue
					&& !GridPrefsManager.colorByScheme.getBool(r, 3) && GridPrefsManager.colorByScheme.getInt(r, 6) == conditionId) {
				colorKey = GridPrefsManager.colorByScheme.getInt(r, 4);
				break;
			}
		}
		int position = grid.tableAdapter.getPosition(GridPrefsManager.colorByScheme.findIndex(colorKey));
		assertTrue(position >= 0);
		tap(grid, position, 9);
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		List<SeekBar> bars = find(picker.getWindow().getDecorView(), SeekBar.class);
		int[] parts = {foreground >> 16 & 0xFF, foreground >> 8 & 0xFF, foreground & 0xFF,
				background >> 16 & 0xFF, background >> 8 & 0xFF, background & 0xFF};
		for (int i = 0; i < 6; i++) {
			bars.get(i).setProgress(parts[i]);
		}
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/** The colour drawn at the left edge of the shown row at position. */
	private static int rowColor(DataGridView grid, int position) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, grid.getWidth()), Math.max(1, grid.getHeight()), Bitmap.Config.ARGB_8888);
		grid.draw(new Canvas(bitmap));
		int x = (Integer) field(grid, DataGridView.class, "leftOffset") + 1;
		float y = (Float) field(grid, DataGridView.class, "bodyTopY") + (position + 0.5F) * (Float) field(grid, DataGridView.class, "rowHeight");
		return bitmap.getPixel(x, (int) y);
	}

	private static void tap(DataGridView grid, int position, int field) {
		grid.draw(new Canvas(Bitmap.createBitmap(Math.max(1, grid.getWidth()), Math.max(1, grid.getHeight()), Bitmap.Config.ARGB_8888)));
		float x = (Integer) field(grid, DataGridView.class, "leftOffset");
		for (int c = grid.findFirstVisibleRow(); c >= 0; c = grid.findNextVisibleRow(c)) {
			if (!grid.defaultSettings.getBool(c, 32)) continue;
			int width = grid.defaultSettings.getInt(c, 2);
			if (grid.defaultSettings.getInt(c, 5) == field) {
				x += width / 2;
				break;
			}
			x += width + (Integer) field(grid, DataGridView.class, "columnPadding");
		}
		float y = (Float) field(grid, DataGridView.class, "bodyTopY") + (position + 0.5F) * (Float) field(grid, DataGridView.class, "rowHeight");
		long now = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppRun.idle();
	}

	private static List<String> names() {
		List<String> names = new ArrayList<>();
		for (int r = 0; r < GridPrefsManager.colorSchemeByGrid.size(); r++) {
			names.add(GridPrefsManager.colorSchemeByGrid.getString(r, 1));
		}
		return names;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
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
}
