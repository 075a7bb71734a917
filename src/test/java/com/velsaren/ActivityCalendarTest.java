/*
 * Tests the calendar screen of the notes app. Each test first calls start, which records four
 * notes through ChildScreenSteps, and then opens the calendar with menu item 30004. The results
 * come from cells, which draws every day cell into a Canvas that counts filled rectangles, or from
 * steps.shown after steps.back returns to the main screen. The pager holds three pages told apart
 * by their tags; page finds the middle one, tag 1, whose buttons the tests press, and swipe
 * settles a scroll to a side page.
 */
package com.velsaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.alrevia.AppRun;
import com.alrevia.AppTestBase;
import com.alrevia.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import unnamed.NoteManager;

/** Notes a and b are created on the 10th of this month, c on the 20th, d on the 5th of last month. */
public class ActivityCalendarTest extends AppTestBase {

	/**
	 * start sets this anew in each test; all helpers that act on the main screen go through it.
	 */
	ChildScreenSteps steps;

	@Test
	public void barsAreDrawnOnTheDaysWithNotesOnly() {
		start();
		Map<Integer, Integer> bars = new TreeMap<Integer, Integer>();
		Calendar now = Calendar.getInstance();
		for (CalendarCell cell : cells(openCalendar())) {
			// Days of the current month are stored as positive keys and days of other months as
			// negative ones, so a bar on the 5th of last month would show up as -5 and fail the
			// check.
			if (cell.bars > 0) bars.put(cell.view.cellMonth == now.get(Calendar.MONTH) ? cell.view.cellDay : -cell.view.cellDay, cell.bars);
		}
		// TreeMap keeps keys in order: the 10th draws two bars (a and b) and the 20th draws one
		// (c).
		assertEquals("{10=2, 20=1}", bars.toString());
	}

	@Test
	public void aTapOnADayShowsOnlyThatDaysNotes() {
		start();
		ActivityCalendar calendar = openCalendar();
		CalendarCell day = find(cells(calendar), 10);
		GridView grid = (GridView) day.view.getParent();
		// The position is the cell's child index, which also counts the first seven children that
		// cells skips.
		grid.performItemClick(day.view, grid.indexOfChild(day.view), 0);
		// Once back on the main screen, the list holds only the notes dated on the 10th.
		steps.back();
		assertEquals("[a, b]", steps.shown().toString());
	}

	@Test
	public void aMonthFromALongPressShowsThatMonthsNotesAndAllDatesShowsAllAgain() {
		start();
		ActivityCalendar calendar = openCalendar();
		CalendarCell day = find(cells(calendar), 10);
		GridView grid = (GridView) day.view.getParent();
		grid.getOnItemLongClickListener().onItemLongClick(grid, day.view, grid.indexOfChild(day.view), 0);
		// Item 2 of the long-press menu is the one that filters by the cell's month, so a, b and c
		// show but not d from last month.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		steps.back();
		assertEquals("[a, b, c]", steps.shown().toString());

		calendar = openCalendar();
		// All dates drops the date filter, so d from last month shows again.
		page(calendar).findViewById(R.id.button_all_dates).performClick();
		steps.back();
		assertEquals("[a, b, c, d]", steps.shown().toString());
	}

	@Test
	public void monthYearTodayAndJumpButtonsMoveTheShownMonth() {
		start();
		ActivityCalendar calendar = openCalendar();
		Button month = (Button) page(calendar).findViewById(R.id.button_selected_month);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("MMMM, yyyy");
		page(calendar).findViewById(R.id.button_month_next).performClick();
		c.add(Calendar.MONTH, 1);
		assertEquals(format.format(c.getTime()), month.getText().toString());
		page(calendar).findViewById(R.id.button_year_prev).performClick();
		page(calendar).findViewById(R.id.button_month_prev).performClick();
		// Year back plus month back move 13 months: from next month (+1) to twelve months before
		// this one (-12).
		c.add(Calendar.MONTH, -13);
		assertEquals(format.format(c.getTime()), month.getText().toString());
		page(calendar).findViewById(R.id.button_year_next).performClick();
		// Plus 12 brings the shown month back to the current month.
		c.add(Calendar.MONTH, 12);
		assertEquals(format.format(c.getTime()), month.getText().toString());
		page(calendar).findViewById(R.id.button_month_prev).performClick();
		c.add(Calendar.MONTH, -1);
		assertEquals(format.format(c.getTime()), month.getText().toString());
		// The shown month is now last month, where only d draws a bar, on the 5th.
		assertEquals("{5=1}", barsOfShownMonth(calendar, c.get(Calendar.MONTH)).toString());

		page(calendar).findViewById(R.id.button_today).performClick();
		assertEquals(format.format(new Date()), month.getText().toString());
		month.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		c = Calendar.getInstance();
		// The picker gets day 1 of the month 14 months ahead; the button shows only month and
		// year, so c's own day does not matter.
		c.add(Calendar.MONTH, 14);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper work before the button text is read.
		AppRun.idle();
		assertEquals(format.format(c.getTime()), month.getText().toString());
	}

	@Test
	public void theDateFieldChoiceMovesBarsAndFilterToThatField() {
		start();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 15);
		// Row 2 is c, the third note added; column 3 of that row gets the 15th of this month.
		NoteManager.instance.notes.setLong(2, 3, c.getTimeInMillis());
		ActivityCalendar calendar = openCalendar();
		page(calendar).findViewById(R.id.button_date_field).performClick();
		// Item 2 of the date-field choice is the column written above, so the bars and the day
		// filter now follow it: one bar on the 15th, and tapping that day shows only c.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		assertEquals("{15=1}", barsOfShownMonth(calendar, c.get(Calendar.MONTH)).toString());
		CalendarCell day = find(cells(calendar), 15);
		GridView grid = (GridView) day.view.getParent();
		grid.performItemClick(day.view, grid.indexOfChild(day.view), 0);
		steps.back();
		assertEquals("[c]", steps.shown().toString());
	}

	@Test
	public void swipesMoveTheMonthAndEachOfTheThreePagesShowsItsOwnMonth() {
		start();
		ActivityCalendar calendar = openCalendar();
		swipe(calendar, 0);
		// After one swipe back, the middle page shows last month, so the pages hold -2, -1 and 0
		// months.
		assertEquals(months(-2), pageMonths(calendar));
		swipe(calendar, 2);
		swipe(calendar, 2);
		// Two swipes forward move the middle page to next month, so the pages hold 0, +1 and +2.
		assertEquals(months(0), pageMonths(calendar));
	}

	private void start() {
		steps = new ChildScreenSteps();
		// One Calendar is changed step by step, so each note keeps the fields set before it: a is
		// on the 10th at 9:00, b on the 10th at 18:00, c on the 20th at 18:00, and d on the 5th of
		// last month at 18:00.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 10);
		c.set(Calendar.HOUR_OF_DAY, 9);
		steps.note("a", c);
		c.set(Calendar.HOUR_OF_DAY, 18);
		steps.note("b", c);
		c.set(Calendar.DAY_OF_MONTH, 20);
		steps.note("c", c);
		c.set(Calendar.DAY_OF_MONTH, 5);
		c.add(Calendar.MONTH, -1);
		steps.note("d", c);
		steps.refresh();
	}

	private ActivityCalendar openCalendar() {
		// Menu item 30004 opens the calendar; steps.next waits for the started screen and returns
		// it.
		steps.main.onItemChosen(30004);
		return (ActivityCalendar) steps.next();
	}

	/**
	 * One drawn day cell, with the number of filled rectangles that its draw made.
	 */
	static final class CalendarCell {
		ActivityCalendar.CalendarGridCellView view;
		int bars;
	}

	/** The page showing the current month offset. */
	private static View page(ActivityCalendar calendar) {
		// Pages are searched by their tag because the code does not rely on the order of the
		// pager's children.
		for (int p = 0; p < calendar.pager.getChildCount(); p++) {
			if (Integer.valueOf(1).equals(calendar.pager.getChildAt(p).getTag())) return calendar.pager.getChildAt(p);
		}
		throw new AssertionError("no page 1");
	}

	/** Swipes the pager to a side page and lets it settle. */
	private static void swipe(ActivityCalendar calendar, int page) {
		calendar.pager.setCurrentItem(page);
		// Advances the main looper's clock by a second so the pager's smooth scroll can run its
		// course.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The first call scrolls to the end, the second one ends the scroll as the next frame would.
		calendar.pager.computeScroll();
		calendar.pager.computeScroll();
		// Runs whatever the settled scroll has posted, for example page updates, before titles are
		// read.
		AppRun.idle();
	}

	/** Each page's tag and the month its title shows, in tag order. */
	private static List<String> pageMonths(ActivityCalendar calendar) {
		List<String> months = new ArrayList<String>();
		for (int p = 0; p < calendar.pager.getChildCount(); p++) {
			View page = calendar.pager.getChildAt(p);
			months.add(page.getTag() + " " + ((Button) page.findViewById(R.id.button_selected_month)).getText());
		}
		// Sorting on the leading tag puts the entries in page order 0, 1, 2, whatever the child
		// order is.
		Collections.sort(months);
		return months;
	}

	/** What pageMonths gives when page 0 shows the month that lies first months from this one. */
	private static List<String> months(int first) {
		List<String> months = new ArrayList<String>();
		for (int p = 0; p < 3; p++) {
			Calendar c = Calendar.getInstance();
			// For example, months(-2) gives page 0 two months back, page 1 last month and page 2
			// this month, in the month button's format.
			c.add(Calendar.MONTH, first + p);
			months.add(p + " " + new SimpleDateFormat("MMMM, yyyy").format(c.getTime()));
		}
		return months;
	}

	/** Draws every day cell of the shown page, counting the filled bars each one draws. */
	private static List<CalendarCell> cells(ActivityCalendar calendar) {
		AppRun.idle();
		List<CalendarCell> cells = new ArrayList<CalendarCell>();
		GridView grid = (GridView) page(calendar).findViewById(R.id.calendar_grid);
		// The first seven children are skipped; every later child is cast to a day cell view.
		for (int i = 7; i < grid.getChildCount(); i++) {
			final CalendarCell cell = new CalendarCell();
			cell.view = (ActivityCalendar.CalendarGridCellView) grid.getChildAt(i);
			// drawRect is overridden without calling super, so rectangles are counted rather than
			// drawn; other draw calls go through as usual.
			cell.view.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawRect(float left, float top, float right, float bottom, Paint paint) {
					// Only fill-style rectangles count as bars; rectangles drawn with any other
					// style are ignored.
					if (paint.getStyle() == Paint.Style.FILL) cell.bars++;
				}
			});
			cells.add(cell);
		}
		return cells;
	}

	private static Map<Integer, Integer> barsOfShownMonth(ActivityCalendar calendar, int month) {
		Map<Integer, Integer> bars = new TreeMap<Integer, Integer>();
		for (CalendarCell cell : cells(calendar)) {
			// Days of neighbouring months shown on the page are dropped even if they have bars.
			if (cell.bars > 0 && cell.view.cellMonth == month) bars.put(cell.view.cellDay, cell.bars);
		}
		return bars;
	}

	private static CalendarCell find(List<CalendarCell> cells, int day) {
		// Only cells of the current month match, so a day of a neighbouring month with the same
		// number on the page is never returned.
		int month = Calendar.getInstance().get(Calendar.MONTH);
		for (CalendarCell cell : cells) {
			if (cell.view.cellMonth == month && cell.view.cellDay == day) return cell;
		}
		throw new AssertionError("no cell for day " + day);
	}
}
