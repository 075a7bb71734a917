/*
 * Shows a month calendar whose day cells carry one bar per note dated that day, and returns the
 * tapped date to the calling activity as a result. A three-page ViewPager holds the previous,
 * shown and next month. The shared monthOffset counts months from today's month, and every
 * navigation path changes it and then rebinds each attached page from its tag. onCreate resolves
 * the colours, picks the date field and a starting month from the active note filter, and
 * re-applies the note filter. Each page is a 7x7 GridView: row 0 holds weekday names and rows 1 to
 * 6 hold days. A cell counts its notes by looking up its day's start and end in the note filter.
 * Taps, the "all dates" button and the menu finish the activity with extras: cell_year,
 * cell_month, cell_day, selected_date_period and selected_date_field.
 */
package com.velsaren;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.ColorSchemeRef;
import unnamed.ColumnHeadersConditionRef;
import unnamed.DefaultConditionRef;
import unnamed.FolderHeadersConditionRef;
import unnamed.GridPrefsManager;
import unnamed.HelpDisplay;
import unnamed.HelpStrings;
import unnamed.IconColorsConditionRef;
import unnamed.LineColorsConditionRef;
import unnamed.NoteManager;
import unnamed.OddEvenConditionRef;
import unnamed.RowFilterSort;

public class ActivityCalendar extends Activity {

	/**
	 * Parallel to periodLabels in the same order: the index picked in the long-click dialog
	 * selects the key that is sent back as selected_date_period.
	 */
	public static final String[] periodKeys = { "day", "week", "month", "quarter", "year" };
	public static final CharSequence[] periodLabels = {
		HelpStrings.pickByLocale("день", "day"), 
		HelpStrings.pickByLocale("неделя", "week"),
		HelpStrings.pickByLocale("месяц", "month"),
		HelpStrings.pickByLocale("квартал", "quarter"),
		HelpStrings.pickByLocale("год", "year")
	};

	/**
	 * One instance serves the month button on every page and menu item 4.
	 */
	final MonthPickClickListener monthPickListener = new MonthPickClickListener();
	
	/**
	 * Set by every bindPage call and used as both the column width and the minimum width and
	 * height of new cells, so cells come out square.
	 */
	private int cellWidth;
	
	private SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM, yyyy");

	/**
	 * Stays null until the first bindPage, which fills it with the device's short date format;
	 * onPrepareOptionsMenu reads it without a null check.
	 */
	private SimpleDateFormat dayFormat = null; 
	private TodayClickListener todayListener = new TodayClickListener();

	private AllDatesClickListener allDatesListener = new AllDatesClickListener();

	/**
	 * One-based, values 1 to 3: it selects dateFieldLabels[dateFieldIndex - 1], is written into
	 * the note filter's first sort column, and is returned as selected_date_field.
	 */
	public int dateFieldIndex = 1;
	final CharSequence[] dateFieldLabels = { 
		HelpStrings.pickByLocale("дата создания", "creation date"),
		HelpStrings.pickByLocale("дата изменения", "modification date"),
		HelpStrings.pickByLocale("дата план", "plan date")
	};
	private DateFieldClickListener dateFieldListener = new DateFieldClickListener();
	
	private ItemClickListener itemClickListener = new ItemClickListener();
	private ItemLongClickListener itemLongClickListener = new ItemLongClickListener();

	/**
	 * False until the first time the pager settles; until then instantiateItem binds each new page
	 * itself.
	 */
	private boolean pagesInitialized = false;
	private int currentPage = 0;
	/**
	 * Page 1 shows this month, and pages 0 and 2 show monthOffset - 1 and monthOffset + 1.
	 */
	private int monthOffset = 0; //< смещение месяца относительно текущего
	// формат названия дня недели в заголовке
	SimpleDateFormat weekdayFormat = new SimpleDateFormat("E");

	ViewPager pager;
	
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	private float textSize = 16f;

	/**
	 * -1 means no date is selected; the values are set only in onCreate from an active date
	 * filter, and onDraw compares them with each cell.
	 */
	private int selectedYear = -1, selectedMonth = -1, selectedDay = -1;
	
	/**
	 * Keeps exactly three pages, tagged 0, 1 and 2. Endless browsing comes from recentring on page
	 * 1 after each swipe and shifting monthOffset, not from adding pages.
	 */
	public final class CalendarPagerAdapter extends PagerAdapter
	{
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(com.alrevia.R.layout.layout_calendar, container, false);
			// The slot number is read back by every rebind loop to choose offset -1, 0 or +1;
			// views without a tag are skipped.
			view.setTag(new Integer(position));
			// кнопки
			((Button) view.findViewById(com.alrevia.R.id.button_year_prev)).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					// Moves a year back, then rebinds every attached page from its tag so the
					// three pages stay one month apart; the pager's current item does not change.
					monthOffset -= 12; // год назад
					for(int p = 0; p < pager.getChildCount(); p++) {
						View view2 = pager.getChildAt(p);
						if(view2 != null) {
							Integer index = (Integer) view2.getTag();
							if(index == null) continue;
							switch(index.intValue()) {
							case 0: bindPage(view2, monthOffset - 1); break;
							case 1: bindPage(view2, monthOffset); break;
							case 2: bindPage(view2, monthOffset + 1); break;
							}
						}
					}
				}
			});
			((Button) view.findViewById(com.alrevia.R.id.button_year_next)).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					// Same rebind as above, one year forward.
					monthOffset += 12; // год вперёд
					for(int p = 0; p < pager.getChildCount(); p++) {
						View view2 = pager.getChildAt(p);
						if(view2 != null) {
							Integer index = (Integer) view2.getTag();
							if(index == null) continue;
							switch(index.intValue()) {
							case 0: bindPage(view2, monthOffset - 1); break;
							case 1: bindPage(view2, monthOffset); break;
							case 2: bindPage(view2, monthOffset + 1); break;
							}
						}
					}
				}
			});
			((Button) view.findViewById(com.alrevia.R.id.button_month_prev)).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					// Same rebind, one month back.
					monthOffset--; // на месяц назад
					for(int p = 0; p < pager.getChildCount(); p++) {
						View view2 = pager.getChildAt(p);
						if(view2 != null) {
							Integer index = (Integer) view2.getTag();
							if(index == null) continue;
							switch(index.intValue()) {
							case 0: bindPage(view2, monthOffset - 1); break;
							case 1: bindPage(view2, monthOffset); break;
							case 2: bindPage(view2, monthOffset + 1); break;
							}
						}
					}
				}
			});
			((Button) view.findViewById(com.alrevia.R.id.button_month_next)).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					// Same rebind, one month forward.
					monthOffset++; // на месяц вперёд
					for(int p = 0; p < pager.getChildCount(); p++) {
						View view2 = pager.getChildAt(p);
						if(view2 != null) {
							Integer index = (Integer) view2.getTag();
							if(index == null) continue;
							switch(index.intValue()) {
							case 0: bindPage(view2, monthOffset - 1); break;
							case 1: bindPage(view2, monthOffset); break;
							case 2: bindPage(view2, monthOffset + 1); break;
							}
						}
					}
				}
			});
			((Button) view.findViewById(com.alrevia.R.id.button_selected_month)).setOnClickListener(monthPickListener);

			// заполнение страницы при первом создании
			if(!pagesInitialized) {
				// Binds only while pagesInitialized is false; after the first settled swipe, the
				// scroll-state handler rebinds the pages instead.
				switch(position) {
				case 0: bindPage(view, monthOffset - 1); break;
				case 1: bindPage(view, monthOffset); break;
				case 2: bindPage(view, monthOffset + 1); break;
				}
			}

			container.addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
	
	/**
	 * Fills one page for the month monthOffset months from today's month: the month title, the
	 * "today", "all dates" and date-field buttons, and the day grid and its cell size. The
	 * parameter shadows the field, so callers pass the page's own offset. Returns at once for a
	 * null view.
	 */
	private void bindPage(View view, int monthOffset)
	{
		if(view == null) return;

		// отображаем текущий месяц
		Button selectedMonth = (Button) view.findViewById(com.alrevia.R.id.button_selected_month);
		Calendar calendar = Calendar.getInstance();
		// For example, an offset of -1 shows the previous month's name; the Calendar rolls the
		// year over as needed.
		calendar.add(Calendar.MONTH, monthOffset); //< с учётом смещения относительно текущего
		selectedMonth.setText(monthFormat.format(new Date(calendar.getTimeInMillis())));
		
		if(dayFormat == null) 
			dayFormat = (SimpleDateFormat) DateFormat.getDateFormat(getApplicationContext());

		Button today = (Button) view.findViewById(com.alrevia.R.id.button_today);
		today.setText(String.format(HelpStrings.pickByLocale("Сегодня: %s", "Today: %s"), dayFormat.format(new Date(Calendar.getInstance().getTimeInMillis()))));
		today.setOnClickListener(todayListener);
		
		Button allDates = (Button) view.findViewById(com.alrevia.R.id.button_all_dates);
		allDates.setText(HelpStrings.pickByLocale("Показать все даты в таблице", "Show all dates in grid"));
		allDates.setOnClickListener(allDatesListener);

		Button dateField = (Button) view.findViewById(com.alrevia.R.id.button_date_field);
		// Throws if dateFieldIndex is outside 1 to 3.
		dateField.setText(String.format(HelpStrings.pickByLocale("Поле: %s", "Field: %s"), dateFieldLabels[dateFieldIndex - 1]));
		dateField.setOnClickListener(dateFieldListener);

		GridView gridView = (GridView) view.findViewById(com.alrevia.R.id.calendar_grid);

		// Reuses the page's adapter when it has one. Setting it again below makes the grid rebuild
		// its cells with the new monthOffset.
		CalendarGridAdapter adapter = (CalendarGridAdapter) gridView.getAdapter();
		if(adapter == null) { 			 // создаём адаптер
			adapter = new CalendarGridAdapter(); 
		}
		adapter.monthOffset = monthOffset; //< смещение отображаемого месяца относительно текущего
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);

		// рассчитываем размер ячейки
		float pixelDensity = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		Display display = ((WindowManager) getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		size.x = display.getWidth();
		size.y = display.getHeight();
		// The shorter screen side keeps the cells the same size in both orientations. For example,
		// 480x800 pixels at 1.5 pixels per dp gives (480 - 12) / 7, which truncates to 66 pixels
		// per cell.
		int actualWidth = Math.min(size.x, size.y);
		// ячейка: ширина и отступы
		cellWidth = (int)((actualWidth - pixelDensity * 8f) / 7f);
		gridView.setNumColumns(7);
		gridView.setColumnWidth(cellWidth);
		gridView.setStretchMode(GridView.NO_STRETCH); //< ширина столбцов задана вручную
		gridView.setPadding(0, 0, 0, 0);
		// One dp of spacing, truncated to whole pixels: a density of 1.5 gives 1 pixel.
		gridView.setHorizontalSpacing((int) pixelDensity);
		gridView.setVerticalSpacing((int) pixelDensity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(com.alrevia.R.layout.activity_calendar);
		setTitle(HelpStrings.pickByLocale("Календарь", "Calendar"));
		
		// choose a valid color scheme
		int schemeIndex = GridPrefsManager.colorSchemeByGrid.findIndex(themeId);
		// Falls back first to the scheme stored in filter 0 of colorByScheme, then to
		// ColorSchemeRef.id, and writes the chosen id back to filter 0.
		if(schemeIndex < 0) {
			themeId = GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue;
		}
		schemeIndex = GridPrefsManager.colorSchemeByGrid.findIndex(themeId);
		if(schemeIndex < 0) {
			themeId = ColorSchemeRef.id;
		}
		GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue = themeId;


		// Resolve the colors of all cell kinds
		backgroundColor =    GridPrefsManager.findMatchingColor(themeEnabled, themeId, DefaultConditionRef.id, true, backgroundColor);
		// Each lookup passes the field's own default from the declaration as its last argument.
		backgroundColorAlt = GridPrefsManager.findMatchingColor(themeEnabled, themeId, DefaultConditionRef.id, false, backgroundColorAlt);
		headerBackgroundColor = GridPrefsManager.findMatchingColor(themeEnabled, themeId, ColumnHeadersConditionRef.id, true, headerBackgroundColor);
		headerTextColor =       GridPrefsManager.findMatchingColor(themeEnabled, themeId, ColumnHeadersConditionRef.id, false, headerTextColor);
		weekdayBackgroundColor = GridPrefsManager.findMatchingColor(themeEnabled, themeId, OddEvenConditionRef.firstId, true, weekdayBackgroundColor);
		weekdayTextColor =       GridPrefsManager.findMatchingColor(themeEnabled, themeId, OddEvenConditionRef.firstId, false, weekdayTextColor);
		weekendBackgroundColor = GridPrefsManager.findMatchingColor(themeEnabled, themeId, OddEvenConditionRef.secondId, true, weekendBackgroundColor);
		weekendTextColor =       GridPrefsManager.findMatchingColor(themeEnabled, themeId, OddEvenConditionRef.secondId, false, weekendTextColor);
		// Cells outside the shown month reuse the page background pair, with backgroundColorAlt as
		// their text colour.
		otherMonthBackgroundColor = backgroundColor;
		otherMonthTextColor =    backgroundColorAlt;
		todayBackgroundColor =   GridPrefsManager.findMatchingColor(themeEnabled, themeId, FolderHeadersConditionRef.id, true, todayBackgroundColor);
		todayTextColor =         GridPrefsManager.findMatchingColor(themeEnabled, themeId, FolderHeadersConditionRef.id, false, todayTextColor);
		borderColor =            GridPrefsManager.findMatchingColor(themeEnabled, themeId, LineColorsConditionRef.id, false, borderColor);
		holidayBackgroundColor = GridPrefsManager.findMatchingColor(themeEnabled, themeId, IconColorsConditionRef.id, true, holidayBackgroundColor);
		selectedBackgroundColor = GridPrefsManager.findMatchingColorForSet(themeEnabled, themeId, GridPrefsManager.markedOddIds, true, selectedBackgroundColor);
		selectedTextColor =       GridPrefsManager.findMatchingColorForSet(themeEnabled, themeId, GridPrefsManager.markedOddIds, false, selectedTextColor);
		periodBackgroundColor =  GridPrefsManager.findMatchingColorForSet(themeEnabled, themeId, GridPrefsManager.markedEvenIds, true, periodBackgroundColor);
		periodTextColor =        GridPrefsManager.findMatchingColorForSet(themeEnabled, themeId, GridPrefsManager.markedEvenIds, false, periodTextColor);
		markerBackgroundColor =  GridPrefsManager.findMatchingColorForSet(themeEnabled, themeId, GridPrefsManager.selectedOddIds, true, markerBackgroundColor);
		markerTextColor =        GridPrefsManager.findMatchingColorForSet(themeEnabled, themeId, GridPrefsManager.selectedOddIds, false, markerTextColor);
		headerAltBackgroundColor = GridPrefsManager.findMatchingColorForSet(themeEnabled, themeId, GridPrefsManager.selectedEvenIds, true, headerAltBackgroundColor);
		headerAltTextColor =       GridPrefsManager.findMatchingColorForSet(themeEnabled, themeId, GridPrefsManager.selectedEvenIds, false, headerAltTextColor);
		getWindow().getDecorView().setBackgroundColor(backgroundColor);
		
		// -1 means no date filter. The first enabled filter among note filters 4, 6 and 8 wins,
		// and it sets dateFieldIndex to 1, 2 or 3 in that order.
		long dateFilter = -1;
		if(NoteManager.instance.notes.sorter.filters.get(4).active) {
			dateFilter = NoteManager.instance.notes.sorter.filters.get(4).longValue;
			dateFieldIndex = 1;
		}
		else if(NoteManager.instance.notes.sorter.filters.get(6).active) {
			dateFilter = NoteManager.instance.notes.sorter.filters.get(6).longValue;
			dateFieldIndex = 2;
		}
		else if(NoteManager.instance.notes.sorter.filters.get(8).active) {
			dateFilter = NoteManager.instance.notes.sorter.filters.get(8).longValue;
			dateFieldIndex = 3;
		}
		else {
			// With no date filter, the field already used by the first sort column is kept. It
			// must be 1 to 3 for the label lookups.
			dateFieldIndex = NoteManager.instance.notes.ascendingSort.sortKeys.get(0).column;
		}
		
		// отображаем текущий месяц
		Calendar calendar2 = Calendar.getInstance();

		int todayYear = calendar2.get(Calendar.YEAR);
		int todayMonth = calendar2.get(Calendar.MONTH);
		
		// Only a positive filter time selects a day and moves the starting month.
		if(dateFilter > 0) 
		{
			calendar2.set(todayYear, todayMonth, 1, 0, 0, 0);
			calendar2.set(Calendar.MILLISECOND, 0);
			// monthStart is midnight on the first of the current month, used only to decide which
			// way to step.
			long monthStart = calendar2.getTimeInMillis();
			calendar2.setTimeInMillis(dateFilter);
			selectedYear = calendar2.get(Calendar.YEAR);
			selectedMonth = calendar2.get(Calendar.MONTH);
			selectedDay = calendar2.get(Calendar.DAY_OF_MONTH);

			// calendar2 now sits on the first of the filtered month.
			calendar2.set(selectedYear, selectedMonth, 1, 0, 0, 0);
			calendar2.set(Calendar.MILLISECOND, 0);
			// the filtered month lies before (-1) or after (1) the current one
			int direction = (monthStart > dateFilter) ? -1 : 1;
			// step from the filtered month to the current one, counting the offset
			do {
				// Steps the filtered month toward today's month one month at a time, and moves
				// monthOffset the other way. For example, a filter two months back gives direction
				// -1, two steps forward, and monthOffset -2. A filter in the current month breaks
				// at once, leaving 0.
				if(todayYear == calendar2.get(Calendar.YEAR) && todayMonth == calendar2.get(Calendar.MONTH))
					break;
				calendar2.add(Calendar.MONTH, - direction);
				monthOffset += direction;
			} while(todayYear != calendar2.get(Calendar.YEAR) || todayMonth != calendar2.get(Calendar.MONTH));
		}
		
		// onDraw counts notes per day from positions in this filter, so the filter is re-sorted by
		// the chosen date field before any page is drawn.
		NoteManager.instance.notes.ascendingSort.sortKeys.get(0).column = dateFieldIndex;
		NoteManager.instance.notes.ascendingSort.rebuild();
		
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		textSize = 16f;
		// Chooses the day-number size by screen density: low 16, medium 20, high 24, and anything
		// denser 34. Any other value keeps 16.
		if(displayMetrics.densityDpi == DisplayMetrics.DENSITY_LOW)
			textSize = 16f;
		else if(displayMetrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
			textSize = 20f;
		else if(displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
			textSize = 24f;
		else if(displayMetrics.densityDpi > DisplayMetrics.DENSITY_HIGH)
			textSize = 34f;
		
		// After this, a high-density screen uses 20 for day numbers; header cells add the 4 back.
		textSize -= 4;
		
		/* Locate the viewpager in activity_calendar.xml */
		pager = (ViewPager) findViewById(com.alrevia.R.id.pager);
		
		/* When a side page settles, shift the month and recenter the pager. */
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
		    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		    }

		    @Override
		    public final void onPageSelected(int position) {
		    	// Records the last selected page so that the idle handler knows which way the user
		    	// swiped.
		    	currentPage = position;
		    }

	        @Override
	        public final void onPageScrollStateChanged(int state) {
	        	// Once a swipe settles on a side page, the offset moves one month that way. The
	        	// pager jumps back to page 1 without animation, which recreates the page it dropped,
	        	// and all three pages are rebound, so a neighbouring month is always ready on each side.
	        	if(state == ViewPager.SCROLL_STATE_IDLE) {
	                if(currentPage == 0) {
	                    monthOffset--; // левый разворот
	                }
	                else if(currentPage == 2) {
	                    monthOffset++; // правый разворот
	                }

					// From here on, instantiateItem leaves binding to this handler.
					pagesInitialized = true;
        			pager.setCurrentItem(1, false);
	   
        			for(int p = 0; p < pager.getChildCount(); p++) {
        				View view = pager.getChildAt(p);
        				if(view != null) {
        					Integer index = (Integer) view.getTag();
        					if(index == null) continue;
        					switch(index.intValue()) {
        					case 0: bindPage(view, monthOffset - 1); break;
        					case 1: bindPage(view, monthOffset); break;
        					case 2: bindPage(view, monthOffset + 1); break;
        					}
        				}
        			}
	        	}
	        }

		});
		
		/* Instantiate a PagerAdapter. */
		PagerAdapter adapter = new CalendarPagerAdapter();
		/* Set the pagerAdapter to that instantiated pager. */
		pager.setAdapter(adapter);
		// Starts on the middle page so that the user can swipe either way.
		pager.setCurrentItem(1, false);

	}

	/* Создаёт меню */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	   super.onPrepareOptionsMenu(menu);
	   // The menu is rebuilt on every opening so that the field label and today's date are
	   // current. The item ids 1 to 5 must match the switch in onOptionsItemSelected.
	   menu.clear();
		final int MENU_HELP = 1;

	   // Looks up the platform help icon by name at run time.
	   menu.add(Menu.NONE, MENU_HELP, Menu.NONE, HelpStrings.helpLabel).setIcon(Resources.getSystem().getIdentifier("android:drawable/ic_menu_help", null, null));

		final int FIELD = 2;
	   menu.add(Menu.NONE, FIELD, Menu.NONE, String.format(HelpStrings.pickByLocale("Поле: %s", "Field: %s"), dateFieldLabels[dateFieldIndex - 1]));

	   final int TODAY = 3;
	   // Assumes dayFormat was set by an earlier bindPage.
	   menu.add(Menu.NONE, TODAY, Menu.NONE, String.format(HelpStrings.pickByLocale("Сегодня: %s", "Today: %s"), dayFormat.format(new Date(Calendar.getInstance().getTimeInMillis()))));
	   
	   final int JUMP = 4;
	   menu.add(Menu.NONE, JUMP, Menu.NONE, HelpStrings.pickByLocale("Перейти на дату", "Jump to date"));
	   
	   final int SHOW_ALL_DATES = 5;
	   menu.add(Menu.NONE, SHOW_ALL_DATES, Menu.NONE, HelpStrings.pickByLocale("Показать все даты", "Show all dates"));

	   return true;
		}

		/* @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)

	   Перенаправляет к нужному обработчику
	   */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
				case 1: HelpDisplay.showInfoDialog(this, HelpStrings.calendarHelp); break;
				// The listeners ignore their View argument, so null is passed.
				case 2: dateFieldListener.onClick(null); break;
				case 3: todayListener.onClick(null); break;
				case 4: monthPickListener.onClick(null); break;
				case 5: allDatesListener.onClick(null); break;
			}
	   return true;
		}

	/**
	 * Draws one grid cell: row 0 shows a weekday name, and other rows show a day number, its
	 * colours and note bars. It works out its date from its position and the adapter's monthOffset
	 * on each draw.
	 */
	public class CalendarGridCellView extends View
	{
		/**
		 * Filled in by onDraw, so the click listeners send back the date of the cell's last draw.
		 */
		public int cellYear, cellMonth, cellDay;
		public int position;

		private int row, column;
		public CalendarGridCellView(Context context) {
			super(context);
		}
		/**
		 * For example, position 23 gives row 3 and column 2.
		 */
		public void computePosition() {
			row = position / 7;
			column = position % 7;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
	        // lazy initialization
	        if(textPaint == null) {
	            // The paints are fields of the activity, created once and shared by every cell;
	            // colour and text size are set again before each draw.
	            textPaint = new Paint();
	            textPaint.setAntiAlias(true);
	            textPaint.setColor(Color.WHITE);
	            textPaint.setStyle(Paint.Style.STROKE);
	            textPaint.setTextSize(textSize);
	        }
	        if(borderPaint == null) {
	        	borderPaint = new Paint();
	        	borderPaint.setColor(borderColor);
	        	borderPaint.setStyle(Paint.Style.STROKE);
	        }
	        if(fillPaint == null) {
	        	fillPaint = new Paint();
				fillPaint.setColor(borderColor);
				fillPaint.setStyle(Paint.Style.FILL);
	        }
			Calendar calendar = Calendar.getInstance();
	        // заголовок с днём недели
	        if(row == 0) {
	        	canvas.drawColor(headerBackgroundColor);
				// Columns count from the locale's first weekday. With a Monday-first locale,
				// column 6 asks for day 8, which the lenient Calendar rolls to Sunday, so the name
				// is still correct.
				calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek() + column);
				textPaint.setColor(headerTextColor);
				textPaint.setTextSize(textSize + 4);
				// The ascent is negative, so subtracting it puts the top of the text one pixel
				// below the cell's top.
				canvas.drawText(weekdayFormat.format(new Date(calendar.getTimeInMillis())), 1.0f, 1.0f - textPaint.ascent(), textPaint);
	        }
	        else {
	        	// вычисляем дату в нужной ячейке,
	        	// – исходная дата 
				int todayYear = calendar.get(Calendar.YEAR);
				int todayMonth = calendar.get(Calendar.MONTH);
				int todayDay = calendar.get(Calendar.DAY_OF_MONTH);

				// Moves to the 1st first, so the month offset and the week-start search work from
				// the first day of the shown month.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				CalendarGridAdapter adapter = (CalendarGridAdapter) ((GridView)getParent()).getAdapter();
				calendar.add(Calendar.MONTH, adapter.monthOffset); //< с учётом смещения относительно текущего
				// actualMonth is the shown month; cells that fall outside it use the other-month
				// colours.
				int actualMonth = calendar.get(Calendar.MONTH), actualDay;
				// начало первой строки: первый день недели перед первым числом месяца (или неделей раньше)
				if(calendar.get(Calendar.DAY_OF_WEEK) != calendar.getFirstDayOfWeek()) {
					// Moves back to the start of the week that holds the 1st.
					calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
				} 
				else
				{
					// When the 1st is itself a week start, a whole week of the previous month is
					// shown first.
					calendar.add(Calendar.DAY_OF_YEAR, -7);
				}
				// помещаем искомое поле
				calendar.add(Calendar.DAY_OF_YEAR, position - 7);
				// Position 7, the first date cell, is the start date found above. For example, in
				// a Monday-first locale with the 1st on a Wednesday, position 9 lands on the 1st.
				cellYear = calendar.get(Calendar.YEAR);
				cellMonth = calendar.get(Calendar.MONTH);
				actualDay = cellDay = calendar.get(Calendar.DAY_OF_MONTH);
				// Brackets the whole cell day, from 00:00:00.000 to 23:59:59.999, in local time.
				calendar.set(cellYear, cellMonth, actualDay, 0, 0, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				long dayStart = calendar.getTimeInMillis();
				calendar.set(cellYear, cellMonth, actualDay, 23, 59, 59);
				calendar.set(Calendar.MILLISECOND, 999);
				long dayEnd = calendar.getTimeInMillis();
				// количество записей, попадающих в диапазон [dayStart, dayEnd]
				eventRange.value = dayStart;
				// The notes on this day are the difference between the first position at or after
				// dayStart and the position just past dayEnd. This holds only while the filter is
				// sorted by the current date field.
				int firstPos = NoteManager.instance.notes.ascendingSort.findInsertPoint(eventRange, -1); //< min direction
				eventRange.value = dayEnd;
				int lastPos = NoteManager.instance.notes.ascendingSort.findInsertPoint(eventRange, 1); //< max direction
				int nNotes = lastPos - firstPos;

				// Rows 1, 3 and 5 take the weekday and selected colours, and rows 2, 4 and 6 take
				// the weekend and period colours; the alternation is by row, not by day of week.
				boolean isOdd = (row & 1) == 1; //< чётность строки

				// Today's highlight wins over the selected-day colours; days outside the shown
				// month never get either.
				if(actualMonth == cellMonth) {
					// сегодняшний день подсвечен
					if(todayYear == cellYear && todayMonth == cellMonth && todayDay == actualDay) {
						canvas.drawColor(todayBackgroundColor);
						textPaint.setColor(todayTextColor);
					}
					else if(selectedYear == cellYear && selectedMonth == cellMonth && selectedDay == actualDay) {
						canvas.drawColor(isOdd ? selectedBackgroundColor : periodBackgroundColor);
						textPaint.setColor(isOdd ? selectedTextColor : periodTextColor);
					}
					else {
						canvas.drawColor(isOdd ? weekdayBackgroundColor : weekendBackgroundColor);
						textPaint.setColor(isOdd ? weekdayTextColor : weekendTextColor);
					}
				}
				else {
					canvas.drawColor(otherMonthBackgroundColor);
					textPaint.setColor(otherMonthTextColor);
				}
				// Resets the size that a header draw may have enlarged.
				textPaint.setTextSize(textSize);
				canvas.drawText(String.format("%d", actualDay), 1.0f, 1.0f - textPaint.ascent(), textPaint);
				// Наполняем клетку полосками, по одной на запись; если записей больше 10 – сплошной прямоугольник.
				float left = 10.f + getWidth() / 3.0f, right = getWidth() - 10;
				// With more than 10 notes, one block inset 10 pixels replaces the bars.
				if(nNotes > 10) {
					int top = 10, bottom = 10;
				    canvas.drawRect(left, top, right, getHeight() - bottom, fillPaint);
				}
				else {
					for(int i = 0; i < nNotes; i++) {
						// For example, 3 notes draw 3-pixel bars at y 6 to 9, 12 to 15 and 18 to
						// 21.
						float top = (i + 1) * 6;
						float bottom = top + 3;
					    canvas.drawRect(left, top, right, bottom, fillPaint);
					}
				}
			}
	        // The border is drawn last on every cell, so it stays on top of the fill.
	        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, borderPaint); 
		}
	}
	
    /**
     * Serves 49 cell views for one page. monthOffset is set by bindPage and read by each cell in
     * onDraw.
     */
    public final class CalendarGridAdapter extends BaseAdapter 
    {
        private ActivityCalendar owner = ActivityCalendar.this;
        
        public CalendarGridAdapter() {
            super();
        }

        public int monthOffset = 0;

        @Override
        public int getCount() {
            return 7 * 7;
        }        
        
        @Override
        public Object getItem(int position) {
            // There are no item objects or ids; the click listeners read the date from the cell
            // view.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View view;
            if(convertView == null) {
            	view = new CalendarGridCellView(owner);
            	((CalendarGridCellView)view).position = position;
            	((CalendarGridCellView)view).computePosition();
            	// размеры ячеек только для той, что создана впервые
                view.setMinimumWidth(cellWidth);
                view.setMinimumHeight(cellWidth);
            }
            else {
            	// A recycled view takes its new position and recomputes its row and column; its
            	// date changes on the next draw.
            	view = convertView;
            	((CalendarGridCellView)view).position = position;
            	((CalendarGridCellView)view).computePosition();
            }
            return view;
        }

	    }
		
	    /**
	     * Asks which period to show around the pressed day, then returns it with the cell's date
	     * and the current date field.
	     */
	    final class ItemLongClickListener implements AdapterView.OnItemLongClickListener
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, final long id) {
				final CalendarGridCellView cellView = (CalendarGridCellView)view;
				
				final ItemLongClickListener listener = ItemLongClickListener.this;
				HelpDisplay.showChoiceDialog(ActivityCalendar.this, 
					HelpStrings.pickByLocale("Показать период:", "Show date range for:"),
					periodLabels,
					new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int item) {
					    	Intent intent = new Intent();
					    	intent.putExtra("cell_year", cellView.cellYear);
					    	intent.putExtra("cell_month", cellView.cellMonth);
					    	intent.putExtra("cell_day", cellView.cellDay);
					    	// The dialog's item index maps into periodKeys, which must stay in the
					    	// same order as periodLabels.
					    	intent.putExtra("selected_date_period", periodKeys[item]);
					    	intent.putExtra("selected_date_field", listener.owner().dateFieldIndex);
					    	listener.owner().setResult(RESULT_OK, intent);
					        listener.owner().finish();
						}
					}
				);
				
				// Returning true stops the long press from also counting as a tap.
				return true;
			}

			/**
			 * Lets the dialog callback reach the activity.
			 */
			final ActivityCalendar owner() {
				return ActivityCalendar.this;
			}
		}
	    	
		
	    /**
	     * A tap returns the cell's date with the period "day".
	     */
	    final class ItemClickListener implements AdapterView.OnItemClickListener
		{
			private ActivityCalendar owner = ActivityCalendar.this;
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CalendarGridCellView cellView = (CalendarGridCellView)view;
		    	Intent intent = new Intent();
		    	intent.putExtra("cell_year", cellView.cellYear);
		    	intent.putExtra("cell_month", cellView.cellMonth);
		    	intent.putExtra("cell_day", cellView.cellDay);
		    	intent.putExtra("selected_date_period", "day");
		    	intent.putExtra("selected_date_field", owner.dateFieldIndex);
		    	owner.setResult(RESULT_OK, intent);
		        owner.finish();
			}
		}	    	
		Paint textPaint;
	    final class TodayClickListener implements View.OnClickListener {
			// возврат к текущему месяцу
			@Override public void onClick(View view) {
				// Goes back to today's month and rebinds the pages; the pager stays on its current
				// item.
				monthOffset = 0;
				for(int p = 0; p < pager.getChildCount(); p++) {
					View view2 = pager.getChildAt(p);
					if(view2 != null) {
						Integer index = (Integer) view2.getTag();
						if(index == null) continue;
						switch(index.intValue()) {
						case 0: bindPage(view2, monthOffset - 1); break;
						case 1: bindPage(view2, monthOffset); break;
						case 2: bindPage(view2, monthOffset + 1); break;
						}
					}
				}
			}
		}	    	
		
		Paint borderPaint;
		Paint fillPaint;

		/**
		 * Возвращает результат с периодом "all dates" и выбранным полем даты.
		 */
	    final class AllDatesClickListener implements View.OnClickListener {
    		/**
    		 * Unlike the cell listeners, it puts no cell_year, cell_month or cell_day extras in
    		 * the result.
    		 */
    		private ActivityCalendar owner = ActivityCalendar.this;
			@Override public void onClick(View view) {
		    	Intent intent = new Intent();
		    	intent.putExtra("selected_date_period", "all dates");
		    	intent.putExtra("selected_date_field", owner.dateFieldIndex);
		    	owner.setResult(RESULT_OK, intent);
		        owner.finish();
			}
		}	    	
		
	    final class DateFieldClickListener implements View.OnClickListener {
			// показываем список полей для выбора
			@Override public void onClick(View view) {
				final DateFieldClickListener listener = DateFieldClickListener.this;
				HelpDisplay.showChoiceDialog(ActivityCalendar.this, 
					HelpStrings.pickByLocale("Поле даты", "Date field"),
					dateFieldLabels,
					new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int item) {
			    			// Dialog items 0 to 2 map to fields 1 to 3.
			    			listener.owner().dateFieldIndex = item + 1;
			    			// фильтруем нужное
			    			NoteManager.instance.notes.ascendingSort.sortKeys.get(0).column = listener.owner().dateFieldIndex;
			    			// Re-sorts the notes by the new field before the rebind, so the bar
			    			// counts follow it.
			    			NoteManager.instance.notes.ascendingSort.rebuild();
						    // Rebinding also refreshes the "Field" label on every attached page.
						    for(int p = 0; p < listener.owner().pager.getChildCount(); p++) {
								View view = listener.owner().pager.getChildAt(p);
								if(view != null) {
								    Integer index = (Integer) view.getTag();
								    if(index == null) continue;
								    switch(index.intValue()) {
								    	case 0: listener.owner().bindPage(view, listener.owner().monthOffset - 1); break;
								    	case 1: listener.owner().bindPage(view, listener.owner().monthOffset); break;
								    	case 2: listener.owner().bindPage(view, listener.owner().monthOffset + 1); break;
								    }
								}
						    }
						}
					}
				);
			}
			final ActivityCalendar owner() {
				return ActivityCalendar.this;
			}
		}	    	
	    	
	    final class MonthPickClickListener implements View.OnClickListener {
			@Override public void onClick(View view) {
				final int todayYear, todayMonth;
				// The picker opens on today's date, not on the month shown; the day picked is
				// ignored.
				final Calendar calendar = Calendar.getInstance();
				todayYear = calendar.get(Calendar.YEAR);
				todayMonth = calendar.get(Calendar.MONTH);
				new DatePickerDialog(ActivityCalendar.this, new DatePickerDialog.OnDateSetListener() {
					@Override public void onDateSet(DatePicker view, int year, int month, int day) {
						// refDate is midnight on the first of the current month; calendar still
						// holds today's date at this point.
						calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						final long refDate = calendar.getTimeInMillis();
						// находим смещение выбранного месяца
						calendar.set(year, month, 1, 0, 0, 0);
						monthOffset = 0;
						// Counts months from the picked month back to today's month. For example,
						// a month two ahead gives 2 and a month three back gives -3; picking the
						// current month skips both loops and leaves 0.
						if(calendar.getTimeInMillis() > refDate) {
							while(todayYear != calendar.get(Calendar.YEAR) || todayMonth != calendar.get(Calendar.MONTH)) {
								calendar.add(Calendar.MONTH, -1);
								monthOffset++;
							}
						}
						else {
							while(todayYear != calendar.get(Calendar.YEAR) || todayMonth != calendar.get(Calendar.MONTH)) {
								calendar.add(Calendar.MONTH, +1);
								monthOffset--;
							}
						}
						// обновляем
					    for(int p = 0; p < pager.getChildCount(); p++) {
							// Rebinds the attached pages from their tags; the pager is not
							// recentred.
							View view2 = pager.getChildAt(p);
							if(view2 != null) {
							    Integer index = (Integer) view2.getTag();
							    if(index == null) continue;
							    switch(index.intValue()) {
							    case 0: bindPage(view2, monthOffset - 1); break;
							    case 1: bindPage(view2, monthOffset); break;
							    case 2: bindPage(view2, monthOffset + 1); break;
							    }
							}
					    }
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		}	    	
    	
	    
	    /**
	     * A single search key is reused for every cell's lookups; onDraw overwrites its value
	     * before each findInsertPoint call.
	     */
	    RowFilterSort.SearchKey eventRange = new RowFilterSort.SearchKey(this);

		// cell colors, resolved from the color scheme in onCreate()
		private int themeId = -1;
		private boolean themeEnabled = true;

		/**
		 * Defaults used as fallbacks for the colour lookups in onCreate. Only the resolved values
		 * are used when drawing.
		 */
		private int backgroundColor = 0xFF000000, backgroundColorAlt = 0xFFFFFFFF,
				headerBackgroundColor = 0xFFAAAAAA, headerTextColor = 0xFFFFFFFF, 
				weekdayBackgroundColor = 0xFF77AAAA, weekdayTextColor = 0xFFFFFFFF, 
				weekendBackgroundColor = 0xFF77AAAA, weekendTextColor = 0xFFFFFFFF, 
				otherMonthBackgroundColor = 0xFF7A7A7A, otherMonthTextColor = 0xFFFFFFFF,
				todayBackgroundColor = 0xFF000000, todayTextColor = 0xFFFFFFFF, 
				borderColor = 0xFFFFFFFF, holidayBackgroundColor = 0xFFFFFFFF,
				selectedBackgroundColor = 0xFFAAAA77, selectedTextColor = 0xFFFFFFFF,
				periodBackgroundColor = 0xFFAAAA77, periodTextColor = 0xFFFFFFFF,
				markerBackgroundColor = 0xFF206BFF, markerTextColor = 0xFFFFFFFF,
				headerAltBackgroundColor = 0xFF206BFF, headerAltTextColor = 0xFFFFFFFF;
}
