/*
 * Drives the colour scheme screens from the main grid and reads back what the grid paints. The
 * helpers open the scheme list, add a scheme, open its colour settings, set colours through the
 * picker's sliders and pick the scheme. Each screen is opened with next and left with back, which
 * hands the child's result to the screen under it before the next menu call. Row colours are
 * measured by drawing the grid onto a canvas that records the fill under one point. Condition and
 * colour rows are looked up in GridPrefsManager.colorByScheme.
 */
package com.velsaren;

import static com.velsaren.ChildScreenSteps.confirm;
import static com.velsaren.ChildScreenSteps.field;
import static com.velsaren.ChildScreenSteps.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.alrevia.AppRun;
import com.alrevia.AppTestBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ColorPickerDialog;
import unnamed.ColorSchemeRef;
import unnamed.GridPrefsManager;
import unnamed.OddEvenConditionRef;

public class ColorSchemesTest extends AppTestBase {

	@Test
	public void aNewSchemeWithAPickedColourColoursTheNotesAndStaysAfterRestart() {
		ChildScreenSteps steps = startWithNotes(2);
		// The colour before any scheme is picked, kept to show that picking one changes it.
		int before = rowColor(steps.main.grid, 0);

		// The triple is the condition, the foreground 0x102030 and the background 0x4080C0.
		// rowColor reads the fill behind the row, so the background comes back with full alpha as
		// 0xFF4080C0.
		int scheme = pickNewScheme(steps, OddEvenConditionRef.firstId, 0x102030, 0x4080C0);

		assertEquals(scheme, steps.main.grid.colorSchemeKey);
		assertEquals(0xFF4080C0, rowColor(steps.main.grid, 0));
		assertNotEquals(before, rowColor(steps.main.grid, 0));

		// After a new process on the same data folder, the grid still paints the picked scheme's
		// colour.
		steps.restart();
		assertEquals(0xFF4080C0, rowColor(steps.main.grid, 0));
	}

	@Test
	public void oddAndEvenConditionsGiveAlternatingRowColours() {
		ChildScreenSteps steps = startWithNotes(3);
		// Both triples share a white foreground and differ in background. Positions 0 and 2 take
		// the first condition's background and position 1 takes the second's.
		pickNewScheme(steps, OddEvenConditionRef.firstId, 0xFFFFFF, 0x800000, OddEvenConditionRef.secondId, 0xFFFFFF, 0x008000);

		assertEquals(0xFF800000, rowColor(steps.main.grid, 0));
		assertEquals(0xFF008000, rowColor(steps.main.grid, 1));
		assertEquals(0xFF800000, rowColor(steps.main.grid, 2));
	}

	@Test
	public void conditionRowsPickTheirConditionAndRowsAreAddedAndDeleted() {
		ChildScreenSteps steps = startWithNotes(1);
		ActivityGridColorSettings colors = newSchemeColors(steps, OddEvenConditionRef.firstId);
		DataGridView grid = field(colors, "grid");
		int condition = conditionRow(OddEvenConditionRef.firstId);
		// Field 9 of a condition row opens the condition list as a child screen, marked by its
		// callTarget extra.
		ChildScreenSteps.tap(grid, condition, 9);
		Activity list = steps.next();
		assertEquals("colorCondition", list.getIntent().getStringExtra("callTarget"));
		// Plays the list returning a choice. back hands this result to the colour screen, which
		// stores the returned id in column 6 of the same condition row.
		list.setResult(Activity.RESULT_OK, new Intent().putExtra("selectedRowKey", OddEvenConditionRef.secondId));
		list.finish();
		steps.back();
		assertEquals(OddEvenConditionRef.secondId, GridPrefsManager.colorByScheme.getInt(condition, 6));

		int rows = GridPrefsManager.colorByScheme.size();
		// Add opens a popup whose first button adds two rows to colorByScheme.
		grid.onButtonAddListener.onAction();
		AppRun.idle();
		PopupWindow popup = field(colors, "addPopup");
		find(popup.getContentView(), Button.class).get(0).performClick();
		AppRun.idle();
		assertEquals(rows + 2, GridPrefsManager.colorByScheme.size());

		// Remove followed by yes brings the count back to what it was before the add.
		grid.onButtonRemoveListener.onAction();
		confirm();
		assertEquals(rows, GridPrefsManager.colorByScheme.size());
	}

	@Test
	public void aTappedConditionIsDeletedOnYesAndKeptOnNo() {
		ChildScreenSteps steps = startWithNotes(1);
		ActivityGridColorSettings colors = newSchemeColors(steps, OddEvenConditionRef.firstId);
		DataGridView grid = field(colors, "grid");
		int condition = conditionRow(OddEvenConditionRef.firstId);
		int key = GridPrefsManager.colorByScheme.rowId(condition);
		// The tap on field 17 of the condition row makes it the row the remove below acts on.
		ChildScreenSteps.tap(grid, condition, 17);
		grid.onButtonRemoveListener.onAction();
		AppRun.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(condition, GridPrefsManager.colorByScheme.findIndex(key));
		grid.onButtonRemoveListener.onAction();
		confirm();
		assertTrue(GridPrefsManager.colorByScheme.findIndex(key) < 0);
		// Deleting one condition does not close the colour screen.
		assertFalse(colors.isFinishing());
	}

	@Test
	public void restoreBringsBackTheDefaultSchemes() {
		ChildScreenSteps steps = startWithNotes(1);
		ActivityEditColorSchemes schemes = openSchemes(steps);
		// Read before any change, so these are the default schemes in their order.
		List<String> defaults = names();
		// Two schemes are added, and 10004 with yes removes one of them, leaving the defaults plus
		// one.
		schemes.onItemChosen(10003);
		schemes.onItemChosen(10003);
		schemes.onItemChosen(10004);
		confirm();
		assertEquals(defaults.size() + 1, names().size());

		// 10005 with yes restores the list to exactly the defaults in the same order and selects
		// the ColorSchemeRef.id row.
		schemes.onItemChosen(10005);
		confirm();
		assertEquals(defaults, names());
		assertEquals(ColorSchemeRef.id, schemes.grid.selectedRow);
	}

	private static ChildScreenSteps startWithNotes(int count) {
		ChildScreenSteps steps = new ChildScreenSteps();
		for (int i = 0; i < count; i++) {
			steps.note("note " + i, Calendar.getInstance());
		}
		steps.refresh();
		// Clears the main grid's selection once the notes are shown.
		steps.main.grid.selectedRow = -1;
		return steps;
	}

	/**
	 * Adds a scheme, sets the colours of the conditions given as (condition, foreground,
	 * background) triples and picks it for the main grid; returns its id.
	 */
	private static int pickNewScheme(ChildScreenSteps steps, int... colours) {
		ActivityEditColorSchemes schemes = openSchemes(steps);
		schemes.onItemChosen(10003);
		// Right after the add, the scheme grid's selected row is the new scheme, whose key is
		// later compared with colorSchemeKey.
		int scheme = schemes.grid.selectedRow;
		ActivityGridColorSettings colors = editColors(steps, schemes);
		// The varargs are read in steps of three, so a length that is not a multiple of three runs
		// past the end of the array.
		for (int i = 0; i < colours.length; i += 3) {
			pickColor(colors, colours[i], colours[i + 1], colours[i + 2]);
		}
		// The first back returns to the scheme list, 10000 picks the selected scheme, and the
		// second back returns to the main screen with that result.
		steps.back();
		schemes.onItemChosen(10000);
		steps.back();
		return scheme;
	}

	private static ActivityEditColorSchemes openSchemes(ChildScreenSteps steps) {
		steps.main.grid.openColorSchemes();
		return (ActivityEditColorSchemes) steps.next();
	}

	private static ActivityGridColorSettings editColors(ChildScreenSteps steps, ActivityEditColorSchemes schemes) {
		schemes.onItemChosen(10002);
		return (ActivityGridColorSettings) steps.next();
	}

	/** The colour screen of a new scheme, with the colour of the condition unfolded. */
	private static ActivityGridColorSettings newSchemeColors(ChildScreenSteps steps, int conditionId) {
		ActivityEditColorSchemes schemes = openSchemes(steps);
		schemes.onItemChosen(10003);
		ActivityGridColorSettings colors = editColors(steps, schemes);
		// Column 4 of the condition row holds the key of its colour row. findIndex turns that key
		// into a table row, which tap maps to a shown position.
		int colour = GridPrefsManager.colorByScheme.getInt(conditionRow(conditionId), 4);
		ChildScreenSteps.tap(field(colors, "grid"), GridPrefsManager.colorByScheme.findIndex(colour), 17);
		return colors;
	}

	/** The first condition row of the edited scheme that holds the condition. */
	private static int conditionRow(int conditionId) {
		for (int r = 0; r < GridPrefsManager.colorByScheme.size(); r++) {
			// A condition row of the edited scheme has column 0 equal to the first sorter filter's
			// value, the column 3 flag clear, and the condition id in column 6.
			if (GridPrefsManager.colorByScheme.getInt(r, 0) == GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue
					&& !GridPrefsManager.colorByScheme.getBool(r, 3) && GridPrefsManager.colorByScheme.getInt(r, 6) == conditionId) {
				return r;
			}
		}
		throw new AssertionError("no condition " + conditionId);
	}

	/** Taps the foreground cell of the colour row of the condition, and sets both colours. */
	private static void pickColor(ActivityGridColorSettings colors, int conditionId, int foreground, int background) {
		// Field 9 on the colour row opens the ColorPickerDialog read just below.
		ChildScreenSteps.tap(field(colors, "grid"), GridPrefsManager.colorByScheme.findIndex(GridPrefsManager.colorByScheme.getInt(conditionRow(conditionId), 4)), 9);
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		List<SeekBar> bars = find(picker.getWindow().getDecorView(), SeekBar.class);
		// Split into red, green and blue bytes, foreground first. For example 0x4080C0 gives 64,
		// 128 and 192. The first six SeekBars in view order must be the foreground then the
		// background channels.
		int[] parts = {foreground >> 16 & 0xFF, foreground >> 8 & 0xFF, foreground & 0xFF,
				background >> 16 & 0xFF, background >> 8 & 0xFF, background & 0xFF};
		for (int i = 0; i < 6; i++) {
			bars.get(i).setProgress(parts[i]);
		}
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/** The colour last painted under the left edge of the shown row at position. */
	private static int rowColor(DataGridView grid, int position) {
		// A plain first draw lets the grid set leftOffset, bodyTopY and rowHeight for its current
		// size before they are read.
		grid.draw(new Canvas(Bitmap.createBitmap(Math.max(1, grid.getWidth()), Math.max(1, grid.getHeight()), Bitmap.Config.ARGB_8888)));
		final float x = (Integer) field(grid, "leftOffset") + 1;
		// Takes the middle of the row. With rowHeight 40, position 1 lands at bodyTopY + 60, and x
		// sits one pixel inside the left edge.
		final float y = (Float) field(grid, "bodyTopY") + (position + 0.5F) * (Float) field(grid, "rowHeight");
		final int[] color = {0};
		// Later paints overwrite earlier ones, so the topmost fill covering the point wins.
		// drawColor counts as a whole-canvas fill, and only non-stroke rectangles containing the
		// point count. If nothing is painted there, the result is 0.
		grid.draw(new Canvas(Bitmap.createBitmap(Math.max(1, grid.getWidth()), Math.max(1, grid.getHeight()), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawColor(int c) {
				color[0] = c;
			}

			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				if (left <= x && x < right && top <= y && y < bottom && paint.getStyle() != Paint.Style.STROKE) color[0] = paint.getColor();
			}
		});
		return color[0];
	}

	/**
	 * Column 1 of colorSchemeByGrid in row order, so the comparison with the defaults also checks
	 * order.
	 */
	private static List<String> names() {
		List<String> names = new ArrayList<>();
		for (int r = 0; r < GridPrefsManager.colorSchemeByGrid.size(); r++) {
			names.add(GridPrefsManager.colorSchemeByGrid.getString(r, 1));
		}
		return names;
	}
}
