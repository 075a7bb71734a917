/*
 * Draws a scrollable table of dataTable records as an Android View, with optional tree navigation,
 * column headers, editable cells, bottom action icons and popup menus. Per-grid settings, column
 * layouts and sort choices live in shared GridPrefsManager tables, and every row belonging to this
 * grid carries settingsKey in column 0. The view must be created with an Activity context, because
 * field initializers already cast getContext(). initDrawables must run once dataTable is set and
 * the view sits inside its two scroll parents, and it must run before the first measure or draw.
 * onDraw recomputes colours and row geometry on each pass and stores the values that onTouchEvent
 * and the scroll helpers read. Moves, edits and folder changes update the dataTable tree arrays,
 * rebuild the adapter index, then request a redraw and a relayout.
 */
package com.velsaren;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import unnamed.ColorSchemeRef;
import unnamed.ColumnHeadersConditionRef;
import unnamed.ColumnTable;
import unnamed.DefaultConditionRef;
import unnamed.FolderHeadersConditionRef;
import unnamed.GridLayoutModel;
import unnamed.GridPrefsManager;
import unnamed.HelpDisplay;
import unnamed.HelpStrings;
import unnamed.IconColorsConditionRef;
import unnamed.LineColorsConditionRef;
import unnamed.OddEvenConditionRef;
import unnamed.RowFilterSort;

public class DataGridView extends View implements View.OnLongClickListener {

	/**
	 * Shared by all instances and decoded from system drawables on the first onDraw that finds
	 * them null. drawCell uses them for Bool columns whose layout column 16 is set, and picks the
	 * disabled pair when the row fails passesFilter.
	 */
	private static Bitmap checkOnBitmap;
	private static Bitmap checkOffBitmap;
	private static Bitmap checkOnDisabledBitmap;
	private static Bitmap checkOffDisabledBitmap;

	/**
	 * Shown when fitsMaxDepth rejects a move because the moved subtree would end up too deep.
	 */
	public static final String errorMaxDepth =
		HelpStrings.pickByLocale(
			"\u0441\u043b\u0438\u0448\u043a\u043e\u043c \u0431\u043e\u043b\u044c\u0448\u043e\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c \u0432\u043b\u043e\u0436\u0435\u043d\u043d\u043e\u0441\u0442\u0438",
			"max depth exceeded");

	/**
	 * Shown when the target of a move lies inside the record being moved, as detected by
	 * isSelfInsert or canMoveTo.
	 */
	private static String errorSelfInsert =
		HelpStrings.pickByLocale(
			"\u043d\u0435 \u043c\u043e\u0433\u0443 \u0432\u0441\u0442\u0430\u0432\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c \u0441\u0430\u043c\u0443 \u0432 \u0441\u0435\u0431\u044f",
			"can't insert record into itself");

	/**
	 * Shown by moveRecordRelative when no sibling is left in the chosen direction for a Before or
	 * After step.
	 */
	private static String errorBorderReached =
		HelpStrings.pickByLocale(
			"\u0434\u043e\u0448\u043b\u0438 \u0434\u043e \u0433\u0440\u0430\u043d\u0438\u0446\u044b",
			"reached the border");

	/**
	 * Shown by startMove and showMoveHint while a record is marked as moving and waits for a
	 * destination.
	 */
	private static String hintChooseMoveTarget =
		HelpStrings.pickByLocale(
			"\u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u043c\u0435\u0441\u0442\u043e \u043a\u0443\u0434\u0430 \u043f\u0435\u0440\u0435\u043c\u0435\u0441\u0442\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c \u0438 \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u043a\u043d\u043e\u043f\u043a\u0443 \"\u043f\u0435\u0440\u0435\u043c\u0435\u0441\u0442\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c\"",
			"choose a location where to place the record and click button \"move record\"");

	public boolean optionalFlag;
	public boolean auxFlag;
	/**
	 * A dataTable index set by moveToTopLevel and moveUpLevel to the folder being left.
	 * RedrawRunnable passes it to scrollToRow after a post, so the scroll runs outside the current
	 * call, after the queued invalidate and requestLayout.
	 */
	int pendingScrollRow;
	/**
	 * Filled lazily by ensureInsertOptions. showMoveTargets finds the chosen option again by
	 * comparing labels, so every label in this list must be distinct.
	 */
	public ArrayList<InsertOption> insertOptions;

	/**
	 * Created in initDrawables, so onMeasure cannot run before it. textPaint also draws grid
	 * lines, arrows, cursors and icon backgrounds, so each use sets its colour, style or alpha
	 * again first.
	 */
	private Paint textPaint;
	private Paint fillPaint;

	/**
	 * Loaded in initDrawables. drawIconButton sets their bounds during onDraw, and onTouchEvent
	 * uses those bounds as hit areas on ACTION_DOWN.
	 */
	private Drawable expandIcon;
	private Drawable backIcon;
	private Drawable settingsIcon;
	private Drawable navigateIcon;
	private Drawable deleteIcon;
	private Drawable addIcon;
	private Drawable editIcon;

	/**
	 * Buttons in the settings popup, kept in fields so their click handlers can refresh the check
	 * mark or the font size label after a change.
	 */
	private Button fontSizeButton;
	private Button offsetButton;
	private Button twoLinesButton;
	private Button headersButton;
	private Button iconsButton;
	private Button settingsIconButton;
	private Button highlightButton;

	/**
	 * Assigned in initDrawables by casting the parent and grandparent. Their scroll offsets turn
	 * canvas coordinates into visible positions, and their touchEnabled flags are cleared while a
	 * column is resized.
	 */
	private OnOffScrollView verticalScroll;
	private OnOffHorizontalScrollView horizontalScroll;
	/**
	 * Sum of the shown column widths plus padding, computed in onMeasure. onDraw uses it as the
	 * right edge of row background fills.
	 */
	private int contentWidth;

	private Button insertRefButton;
	private Button closeButton;

	/**
	 * Geometry cached by the last onDraw. onTouchEvent, clampScroll, isRowVisible and
	 * scrollToRowIfNeeded read it, so it is zero until the first draw has finished.
	 */
	private float lineHeight;
	private float rowHeight;
	private float cellTextHeight;
	private int leftOffset;
	private int visibleRowCount;
	private int firstVisibleRow;

	/**
	 * One slot per ColumnTable.Anchor up to and including Final. showMoveTargets resets every slot
	 * to true before handing the array to insertionPermissions, which may clear slots to hide
	 * positions.
	 */
	private boolean[] allowedPositions;

	/**
	 * Buttons of the options popup. updateOptionButtons shows or hides them and sets their texts
	 * on each call.
	 */
	private Button alwaysOnTopButton;
	private Button topLevelButton;
	private Button levelUpButton;
	private Button enterFolderButton;
	private Button moveUpButton;
	private Button moveDownButton;
	private Button moveToListTopButton;
	private Button moveToListBottomButton;
	private Button moveToParentTopButton;
	private Button moveToParentBottomButton;
	private Button movingRecordButton;
	private Button startMovingButton;
	private Button moveRecordButton;

	// bottom icon placement
	private int rectLeft;
	private int rectTop;
	private int rectRight;
	private int rectBottom;
	/**
	 * Bottom-right rectangle of the current icon row. drawIconButton moves the working rect left
	 * by iconStepX per icon, and when it wraps it raises this rectangle by iconStepY and starts
	 * the next row from it.
	 */
	private int settingsRectLeft;
	private int settingsRectTop;
	private int settingsRectRight;
	private int settingsRectBottom;
	private int iconStepX;
	private int iconStepY;

	/**
	 * Reusable buffer that getMetrics refills right before each use, since rotation can change the
	 * values between calls.
	 */
	private DisplayMetrics displayMetrics = new DisplayMetrics();
	/**
	 * Chooses which width slot every draw, measure and touch path reads: columnLayout column 3 in
	 * landscape and column 2 in any other orientation.
	 */
	private int orientation = 0;
	/**
	 * The same table object as GridPrefsManager.columnLayout; code in this view uses both names.
	 * Its rows hold a columnDefs row id in column 0, the layout id in column 1, the widths in
	 * columns 2 and 3, the data field index in column 5 and the shown flag in column 32.
	 */
	public final ColumnTable defaultSettings = GridPrefsManager.columnLayout;
	/**
	 * Row id of the GridPrefsManager.layout row chosen in initDrawables. findNextVisibleRow keeps
	 * only columnLayout rows whose column 1 equals it.
	 */
	public int layoutId = -1;
	/**
	 * Cache used by findFieldRow that maps a field id to a columnLayout row id. The id is turned
	 * back into a position with findIndex on every lookup, and a negative result falls back to a
	 * full scan.
	 */
	private SparseIntArray rowKeyToIndex = new SparseIntArray();
	/**
	 * Row id in sortPrefsInstances. It stays -1 unless initDrawables ran with sortEnabled, and
	 * applySortPrefsToSettings filters the detail rows by it.
	 */
	private int sortPrefsId = -1;
	/**
	 * Row id of this grid's row in GridPrefsManager.grid, resolved lazily by ensureSettingsKey.
	 * Rows of the other prefs tables that belong to this grid store it in column 0.
	 */
	private int settingsKey = -1;
	/**
	 * Set when ensureSettingsKey had to add the grid row. loadSettings then writes the current
	 * field values into the new row instead of reading from it.
	 */
	private boolean settingsCreated = false;
	/**
	 * Record source. Move code writes its tree arrays and order values, and the cell editors write
	 * its fields.
	 */
	public ColumnTable dataTable = null;
	/**
	 * Defaults to dataTable.sorter in initDrawables. When a different adapter is assigned, every
	 * tree change is followed by an explicit rebuildIndex call on it.
	 */
	public RowFilterSort tableAdapter = null;
	public boolean treeOffset = true;
	public boolean twoLineCells = false;
	public boolean showBottomIcons = true;
	public boolean backKeyLevelUp = true;
	/**
	 * Index of the entry in the folder history spinner: 0 is a single band, 1 is one line per
	 * level, 2 hides the history. onDraw draws the band only for values 0 and 1.
	 */
	public int folderHistoryMode = 0;
	public boolean expandOnlyByIcon = false;
	/**
	 * Persisted by ordinal in grid column 6 and used as the spinner position, so the order of the
	 * enum values is part of the stored format.
	 */
	public HighlightMode highlightMode = HighlightMode.None;
	public boolean highlightSelectedRow = true;
	public int colorSchemeKey = -1;
	/**
	 * Kept between 1 and 64 by the size buttons. A stored value of zero or below falls back to the
	 * density default in loadSettings.
	 */
	public float fontSize = 16.0F;
	public boolean showColumnHeaders = true;
	public boolean useBackListener = false;
	public boolean showBackIcon = true;
	public boolean showSettingsIcon = true;
	public boolean showNavigateIcon = true;
	public boolean showDeleteIcon = true;
	public boolean showAddIcon = true;
	public boolean showEditIcon = true;
	public boolean allowTreeOptions = true;
	private boolean allowHeadersOption = true;
	public boolean allowIconsOption = true;
	public boolean allowSettingsIconOption = true;
	public boolean allowHighlightOption = true;
	/**
	 * Holds a record row id compared with dataTable.rowId, not a position; -1 means nothing is
	 * selected.
	 */
	public int selectedRow = -1;
	public boolean allowMoveButtons = true;
	public boolean allowInsideMove = true;
	/**
	 * Row id of the record waiting to be moved, set by startMove. It is cleared after a successful
	 * moveRecordTo or when the highlight mode becomes None.
	 */
	public int movingRow = -1;
	public boolean colorSchemeEnabled = true;
	public boolean allowColorSchemesOption = true;
	public boolean sortEnabled = false;
	public boolean useSharedColorScheme = true;
	public boolean expandFromAnyColumn = true;
	/**
	 * When zero or more, this Bool field of each row decides editability, optionally inverted by
	 * invertEditFlag. Otherwise editableByDefault applies to every row.
	 */
	public int editFlagField = -1;
	public boolean invertEditFlag = false;
	public boolean editableByDefault = true;
	public String settingsName = null;
	/**
	 * Compared with columnLayout column 0, which holds columnDefs row ids. It picks the column
	 * that draws tree boxes and history titles, and -1 turns tree drawing off.
	 */
	public int fieldIndexForTree = -1;
	private int lastFieldIndex = -1;
	private String topLevelLabel =
		HelpStrings.pickByLocale(
			"\u041d\u0430 \u0432\u0435\u0440\u0445\u043d\u0438\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c...",
			"Top level...");
	/**
	 * Extra width used by onMeasure once the columns are wider than the screen. It is computed
	 * during construction, so it reflects the screen width at that time.
	 */
	private final int minContentWidth = pixelsFromDpiInt(150);

	/**
	 * Start values only. Every onDraw replaces these colours with lookups from the active colour
	 * scheme.
	 */
	private int backgroundColor = 0xFF000000;
	private int textColor = 0xFFFFFFFF;
	private int gridLineColor = 0xFFFFFFFF;
	private int headerColor = 0xFF000000;
	private int headerTextColor = 0xFFFFFFFF;
	private int bandColor = 0xFF000000;
	private int bandTextColor = 0xFFFFFFFF;
	private int iconBackgroundColor = 0xFF000000;
	private int evenRowColor = 0xFF000000;
	private int evenRowTextColor = 0xFFFFFFFF;
	private int oddRowColor = 0xFF000000;
	private int oddRowTextColor = 0xFFFFFFFF;
	private int selectedEvenColor = 0xFF000000;
	private int selectedEvenTextColor = 0xFFFFFFFF;
	private int selectedOddColor = 0xFF000000;
	private int selectedOddTextColor = 0xFFFFFFFF;
	private int evenFilteredColor = 0xFF000000;
	private int evenFilteredTextColor = 0xFFFFFFFF;
	private int oddFilteredColor = 0xFF000000;
	private int oddFilteredTextColor = 0xFFFFFFFF;

	// dashed line
	private DashPathEffect dashEffect = new DashPathEffect(new float[]{1.0F, 1.0F}, 0.0F);
	/**
	 * Posted by the level navigation methods to scroll to pendingScrollRow after the current call
	 * returns.
	 */
	private RedrawRunnable redrawRunnable = new RedrawRunnable();
	/**
	 * Settings popup, built on the first showSettingsPopup call and reused afterwards, so its set
	 * of options is fixed at the first build.
	 */
	private PopupWindow contextMenuWindow = null;
	/**
	 * When true, moveRecordTo inserts a new link row that points at the moving record instead of
	 * moving the record itself. It is reset after each choice and each time the options popup
	 * opens.
	 */
	private boolean insertReferenceMode = false;
	private InsertionPermissionListener insertionPermissions = null;
	/**
	 * When true, the options popup ignores outside touches, is not focusable and stays open after
	 * actions, and the close button is shown.
	 */
	private boolean optionsWindowAlwaysOnTop = true;
	private PopupWindow optionsWindow = null;
	/**
	 * Selection and moving ids seen by the last updateOptionButtons and updateMenuState calls.
	 * Both run on every onDraw, so button texts are rebuilt only when one of these ids changes.
	 */
	private int lastSelectedRow = -1;
	private int lastMovingRow = -1;
	private int lastMenuSelectedRow = -1;
	private int lastMenuMovingRow = -1;
	/**
	 * Model behind the side menu. Its rows hold the text in column 0, help text in 1, a system
	 * icon name in 2, an icon resource in 3, the option id in 4, a checkable flag in 5, the check
	 * state in 6 and a hidden flag in 8. Columns 10 to 12 hold the views built by addRowMenuItem.
	 */
	GridLayoutModel columnMenuSource = null;
	/**
	 * Cycled 0, 1, 2 by the minimize item. State 0 shows icon, text and help buttons; state 1
	 * hides the help buttons; state 2 also hides the texts and draws the icons opaque.
	 */
	int menuState = 0;
	public ItemChoiceListener onItemSelectedListener = null;
	public MenuRefreshListener onMenuChangedListener = null;
	private ButtonClickListener buttonClickListener = new ButtonClickListener();
	TooltipClickListener tooltipClickListener = new TooltipClickListener();
	/**
	 * When set, onBackPressed asks it before finishing the activity.
	 */
	private BackConfirmation backConfirmation = null;
	private ActionListener onButtonBackListener = null;
	public ActionListener onButtonAddListener = null;
	public ActionListener onButtonEditListener = null;
	public ActionListener onButtonRemoveListener = null;
	private CellClickListener beforeCellClickListener = null;
	public CellClickListener afterCellEditListener = null;
	private OutlineMoveListener beforeOutlineMoveListener = null;
	private OutlineMoveListener afterOutlineMoveListener = null;
	public Runnable onLayoutChangedListener = null;
	/**
	 * Extra bottom icons drawn after the built-in ones, in list order, and hit-tested in the same
	 * order.
	 */
	public ArrayList<ColumnMenuItem> extraMenuItems = new ArrayList<ColumnMenuItem>();

	// touch state
	private int touchRow = -1;
	/**
	 * Saved on ACTION_DOWN and compared on ACTION_UP, so a tap acts only when press and release
	 * fall in the same row, the same area and, in the body, the same column.
	 */
	private int touchCell = -1;
	private float touchDownX = -1.0F;
	private float touchDownY = -1.0F;
	/**
	 * Width of the touched column at ACTION_DOWN. Each ACTION_MOVE applies the total drag distance
	 * to it, so widths do not accumulate rounding from step to step.
	 */
	private int resizeStartWidth = -1;
	private boolean touchInHistory = false;
	private boolean touchInHeader = false;
	private boolean touchResizing = false;
	private boolean touchInBody = false;
	/**
	 * Set by onLongClick so that onTouchEvent(null) replays the saved down position as an
	 * ACTION_UP. It is cleared again when the touch state resets.
	 */
	private boolean longPressActive = false;
	/**
	 * Overwritten in every onDraw with 5 density-scaled pixels, so touch column mapping uses the
	 * padding of the last draw.
	 */
	private int columnPadding = 5;
	/**
	 * Canvas y coordinates, scroll included, where the history band ends and the record rows
	 * begin. Both are set in onDraw, and onTouchEvent uses them to classify touches.
	 */
	private float headerBottomY = 0.0F;
	private float bodyTopY = 0.0F;

	/**
	 * Changes the icon of the menu row returned by findInsertReferenceRow to match
	 * insertReferenceMode. The resource id is also written to column 3, so a later refreshMenu
	 * rebuilds the row with the same icon. Nothing happens until that row's icon button exists in
	 * column 10.
	 */
	private void updateInsertReferenceIcon() {
		int row = columnMenuSource.findInsertReferenceRow();
		if (row >= 0) {
			Button button = (Button) columnMenuSource.getObject(row, 10);
			if (button != null) {
				int resId = insertReferenceMode ?
					com.alrevia.R.drawable.ic_menu_paste_link :
					com.alrevia.R.drawable.ic_menu_vstavlink;
				columnMenuSource.setInt(row, 3, resId);
				button.setBackgroundResource(resId);
			}
		}
	}

	/**
	 * Constructors only pass through. The view cannot draw or take touches until dataTable is
	 * assigned and initDrawables has run.
	 */
	public DataGridView(Context context) {
		super(context);
	}

	public DataGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DataGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Scales by screen width over 320 rather than by density, rounding half up. For example, 150
	 * on a 720-pixel-wide screen gives 150 * 720 / 320 + 0.5 = 338. The result therefore changes
	 * when the screen rotates.
	 */
	private final int pixelsFromDpiInt(int dpi) {
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return (int) ((float) dpi * displayMetrics.widthPixels / 320.0F + 0.5F);
	}

	/**
	 * Finds or adds the columnDefs row for one data field of this grid. A row matches on
	 * settingsKey in column 0, the field name in column 3 compared without case, and sourceId in
	 * column 6, also without case. Any found or new row gets column 5 set, which protects it from
	 * the cleanup pass of the next initDrawables. Id, name and width are refreshed on every call.
	 * A negative field index returns -1 and changes nothing.
	 */
	public final int findOrCreateSettingsRow(String sourceId, int realFieldIndex, int columnWidth) {
		if (realFieldIndex >= 0) {
			ensureSettingsKey();
			ColumnTable.Field column = dataTable.fields.get(realFieldIndex);
			int rowIndex = -1;
			for (int row = 0; row < GridPrefsManager.columnDefs.size(); row++) {
				if (GridPrefsManager.columnDefs.getInt(row, 0) == settingsKey
						&& column.name.equalsIgnoreCase(GridPrefsManager.columnDefs.getString(row, 3))
						&& sourceId.equalsIgnoreCase(GridPrefsManager.columnDefs.getString(row, 6))) {
					rowIndex = row;
					break;
				}
			}
			// Defaults that only newly added rows receive. An existing row keeps any values the
			// user changed in these columns.
			if (rowIndex == -1) {
				rowIndex = GridPrefsManager.columnDefs.addRow();
				GridPrefsManager.columnDefs.setInt(rowIndex, 0, settingsKey);
				GridPrefsManager.columnDefs.setInt(rowIndex, 2, -1);
				GridPrefsManager.columnDefs.setBool(rowIndex, 11, true);
				GridPrefsManager.columnDefs.setInt(rowIndex, 12, 2);
				GridPrefsManager.columnDefs.setBool(rowIndex, 13, true);
				GridPrefsManager.columnDefs.setBool(rowIndex, 20, true);
				GridPrefsManager.columnDefs.setInt(rowIndex, 26, -1);
			}
			// Column 5 acts as a keep mark. initDrawables deletes this grid's rows without it and
			// then clears it on the rest, so each field must be registered again before every
			// init.
			GridPrefsManager.columnDefs.setBool(rowIndex, 5, true);
			GridPrefsManager.columnDefs.setString(rowIndex, 6, sourceId);
			GridPrefsManager.columnDefs.setInt(rowIndex, 1, realFieldIndex);
			GridPrefsManager.columnDefs.setString(rowIndex, 3, column.name);
			GridPrefsManager.columnDefs.setInt(rowIndex, 7, columnWidth);
			return rowIndex;
		}
		return -1;
	}

	/**
	 * Returns the first columnLayout row of the current layout in sorter order, or -1 when the
	 * layout has no columns.
	 */
	public final int findFirstVisibleRow() {
		return findNextVisibleRow(-1);
	}

	/**
	 * Scans the columnLayout sorter from the position after the given row and returns the next row
	 * whose column 1 equals layoutId. Passing each result back in visits this layout's columns in
	 * display order, and each step is a linear scan.
	 */
	public final int findNextVisibleRow(int row) {
		for (int i = GridPrefsManager.columnLayout.sorter.getPosition(row) + 1;
				i < GridPrefsManager.columnLayout.sorter.getVisibleCount(); i++) {
			int next = GridPrefsManager.columnLayout.sorter.getRow(i);
			if (GridPrefsManager.columnLayout.getInt(next, 1) == layoutId) {
				return next;
			}
		}
		return -1;
	}

	/**
	 * Returns the columnLayout index whose column 0 equals fieldId within the current layout, or
	 * -1. A hit through the cache costs one findIndex. On a miss the table is scanned and the row
	 * id is cached for later calls.
	 */
	private int findFieldRow(int fieldId) {
		int row = GridPrefsManager.columnLayout.findIndex(rowKeyToIndex.get(fieldId, -1));
		if (row < 0) {
			for (row = 0; row < GridPrefsManager.columnLayout.size(); row++) {
				if (GridPrefsManager.columnLayout.getInt(row, 1) == layoutId
						&& GridPrefsManager.columnLayout.getInt(row, 0) == fieldId) {
					rowKeyToIndex.append(fieldId, GridPrefsManager.columnLayout.rowId(row));
					return row;
				}
			}
			return -1;
		}
		return row;
	}

	/**
	 * Points filter 0 of the sortPrefsDetails sorter at sortPrefsId and rebuilds its index. After
	 * that, getVisibleCount and getRow iterate only the detail rows of this grid's sort prefs.
	 */
	private void applySortPrefsToSettings() {
		RowFilterSort.Filter sortPrefsSelector = GridPrefsManager.sortPrefsDetails.sorter.filters.get(0);
		sortPrefsSelector.intValue = sortPrefsId;
		sortPrefsSelector.active = true;
		GridPrefsManager.sortPrefsDetails.sorter.rebuildIndex();
	}

	/**
	 * Sets the mode in column 2 of every detail row to 0 and drops the adapter's sort keys. The
	 * adapter order is not refreshed here; callers follow with updateIfNeeded.
	 */
	public final void clearSorting() {
		applySortPrefsToSettings();
		for (int i = 0; i < GridPrefsManager.sortPrefsDetails.sorter.getVisibleCount(); i++) {
			int row = GridPrefsManager.sortPrefsDetails.sorter.getRow(i);
			GridPrefsManager.sortPrefsDetails.setInt(row, 2, 0);
		}
		tableAdapter.clearSortKeys();
	}

	/**
	 * Rebuilds the adapter's sort keys from the detail rows in their sorter order. Mode 1 is
	 * ascending, any other nonzero mode is descending, and 0 is skipped. The field comes from
	 * column 6, or from column 5 when column 6 is negative. For example, rows with modes 0 and 2,
	 * the second having column 6 = -1 and column 5 = 4, give a single descending key on field 4.
	 */
	private void applySortPrefs() {
		applySortPrefsToSettings();
		tableAdapter.clearSortKeys();
		for (int i = 0; i < GridPrefsManager.sortPrefsDetails.sorter.getVisibleCount(); i++) {
			int row = GridPrefsManager.sortPrefsDetails.sorter.getRow(i);
			int sortMode = GridPrefsManager.sortPrefsDetails.getInt(row, 2);
			if (sortMode != 0) {
				int fieldIndex = GridPrefsManager.sortPrefsDetails.getInt(row, 6);
				tableAdapter.addSortKey(fieldIndex < 0 ? GridPrefsManager.sortPrefsDetails.getInt(row, 5) : fieldIndex,
					sortMode == 1 ? RowFilterSort.SortDirection.Ascending : RowFilterSort.SortDirection.Descending);
			}
		}
	}

	/**
	 * Maps exact screen densities to font sizes: 120 gives 16, 160 gives 20, 240 gives 24, and
	 * anything above 240 gives 34. Values between the listed ones, such as 213, keep 16.
	 */
	private void updateFontSizeFromDensity() {
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		fontSize = 16.0F;
		// screen density
		if (displayMetrics.densityDpi == 120) {
			fontSize = 16.0F;
		} else if (displayMetrics.densityDpi == 160) {
			fontSize = 20.0F;
		} else if (displayMetrics.densityDpi == 240) {
			fontSize = 24.0F;
		} else if (displayMetrics.densityDpi > 240) {
			fontSize = 34.0F;
		}
	}

	/**
	 * Copies this grid's fields into its settings row, then writes the whole prefs database to
	 * gridprefs.data in the configured folder, using the configured password.
	 */
	public final void saveGridPrefs() {
		saveCurrentSettings();
		GridPrefsManager.prefsDatabase.save(ClientSettings.instance.databaseFolder, "gridprefs.data",
			ClientSettings.instance.filePassword);
	}

	/**
	 * Looks up the grid row whose column 0 equals settingsName, adding one and flagging
	 * settingsCreated when none exists. The result is cached, so changing settingsName after the
	 * first call does not switch rows.
	 */
	private final int ensureSettingsKey() {
		if (settingsKey < 0) {
			int optionsRow = -1;
			for (int i = 0; i < GridPrefsManager.grid.size(); i++) {
				if (GridPrefsManager.grid.getString(i, 0).equals(settingsName)) {
					optionsRow = i;
					break;
				}
			}
			if (optionsRow < 0) {
				optionsRow = GridPrefsManager.grid.addRow();
				GridPrefsManager.grid.setString(optionsRow, 0, settingsName);
				settingsCreated = true;
			}
			settingsKey = GridPrefsManager.grid.rowId(optionsRow);
		}
		return settingsKey;
	}

	/**
	 * A newly created row is seeded from the current field values. Otherwise the fields are read
	 * back in the same column layout that saveSettings writes. A stored highlight ordinal indexes
	 * HighlightMode.values() directly.
	 */
	private final void loadSettings() {
		ensureSettingsKey();
		int row = GridPrefsManager.grid.findIndex(settingsKey);
		if (settingsCreated) {
			settingsCreated = false;
			saveSettings(row);
		} else {
			treeOffset = GridPrefsManager.grid.getBool(row, 1);
			showBottomIcons = GridPrefsManager.grid.getBool(row, 4);
			showSettingsIcon = GridPrefsManager.grid.getBool(row, 5);
			folderHistoryMode = GridPrefsManager.grid.getInt(row, 3);
			twoLineCells = GridPrefsManager.grid.getBool(row, 2);
			highlightMode = HighlightMode.values()[GridPrefsManager.grid.getInt(row, 6)];
			highlightSelectedRow = GridPrefsManager.grid.getBool(row, 7);
			showColumnHeaders = GridPrefsManager.grid.getBool(row, 8);
			colorSchemeKey = GridPrefsManager.grid.getInt(row, 9);
			fontSize = (float) GridPrefsManager.grid.getDouble(row, 10);
			if (fontSize <= 0.0F) {
				updateFontSizeFromDensity();
			}
			menuState = GridPrefsManager.grid.getInt(row, 11);
		}
	}

	/**
	 * Column assignments must stay in step with loadSettings: 1 tree offset, 2 two-line cells, 3
	 * history mode, 4 bottom icons, 5 settings icon, 6 highlight ordinal, 7 row highlight, 8
	 * headers, 9 colour scheme, 10 font size, 11 menu state.
	 */
	private final void saveSettings(int row) {
		GridPrefsManager.grid.setBool(row, 1, treeOffset);
		GridPrefsManager.grid.setBool(row, 4, showBottomIcons);
		GridPrefsManager.grid.setBool(row, 5, showSettingsIcon);
		GridPrefsManager.grid.setInt(row, 3, folderHistoryMode);
		GridPrefsManager.grid.setBool(row, 2, twoLineCells);
		GridPrefsManager.grid.setInt(row, 6, highlightMode.ordinal());
		GridPrefsManager.grid.setBool(row, 7, highlightSelectedRow);
		GridPrefsManager.grid.setBool(row, 8, showColumnHeaders);
		GridPrefsManager.grid.setInt(row, 9, colorSchemeKey);
		GridPrefsManager.grid.setDouble(row, 10, fontSize);
		GridPrefsManager.grid.setInt(row, 11, menuState);
	}

	/**
	 * Updates the in-memory prefs table only; saveGridPrefs also writes it to the file.
	 */
	public final void saveCurrentSettings() {
		ensureSettingsKey();
		saveSettings(GridPrefsManager.grid.findIndex(settingsKey));
	}

	/**
	 * One-time setup. It takes the scroll parents, loads icons and settings, selects or creates
	 * the layout and sort prefs, syncs columnLayout with columnDefs, chooses the colour scheme and
	 * creates the paints.
	 */
	public final void initDrawables() {
		showNavigateIcon = false;
		if (tableAdapter == null) {
			tableAdapter = dataTable.sorter;
		}
		// Requires the view to sit directly in an OnOffHorizontalScrollView that sits in an
		// OnOffScrollView; any other parent chain fails these casts.
		verticalScroll = (OnOffScrollView) getParent().getParent();
		horizontalScroll = (OnOffHorizontalScrollView) getParent();
		// Grids showing the same table share one settings row unless a caller sets settingsName
		// before this call.
		if (settingsName == null) {
			settingsName = dataTable.tableName;
		}
		expandIcon = getContext().getResources().getDrawable(com.alrevia.R.drawable.ic_menu_uroven);
		backIcon = getContext().getResources().getDrawable(com.alrevia.R.drawable.ic_menu_nazad);
		settingsIcon = getContext().getResources().getDrawable(com.alrevia.R.drawable.ic_menu_tablset);
		navigateIcon = getContext().getResources().getDrawable(com.alrevia.R.drawable.ic_menu_navig);
		deleteIcon = getContext().getResources().getDrawable(com.alrevia.R.drawable.ic_menu_del);
		addIcon = getContext().getResources().getDrawable(com.alrevia.R.drawable.ic_menu_add);
		editIcon = getContext().getResources().getDrawable(com.alrevia.R.drawable.ic_menu_edit);
		// The density default is set first so that loadSettings can replace it with a stored size,
		// keeping the default only when the stored value is zero or below.
		updateFontSizeFromDensity();
		orientation = currentOrientation();
		// orientation is read before the settings, so the width slot in use is known before any
		// column is measured.
		loadSettings();

		// select first layout for this grid
		int prefsId = GridPrefsManager.layout.findIndex(layoutId);
		// An existing layoutId is kept while its row still exists. Otherwise the first layout row
		// of this grid with column 2 set is used, and if there is none a new row is created and
		// given the localized default name.
		if (prefsId < 0) {
			for (int i = 0; i < GridPrefsManager.layout.size(); i++) {
				if (GridPrefsManager.layout.getInt(i, 0) == settingsKey && GridPrefsManager.layout.getBool(i, 2)) {
					prefsId = i;
					break;
				}
			}
		}
		if (prefsId < 0) {
			String defaultLayoutName = HelpStrings.pickByLocale(
				"\u043d\u0430\u0447\u0430\u043b\u044c\u043d\u0430\u044f", "default");
			prefsId = GridPrefsManager.layout.addRow();
			GridPrefsManager.layout.rowId(prefsId);
			GridPrefsManager.layout.setBool(prefsId, 2, true);
			GridPrefsManager.layout.setInt(prefsId, 0, settingsKey);
			GridPrefsManager.layout.setString(prefsId, 1, defaultLayoutName);
		}
		layoutId = GridPrefsManager.layout.rowId(prefsId);

		// delete auto-generated column prefs rows
		for (int row = GridPrefsManager.columnDefs.size() - 1; row >= 0; row--) {
			// Deletes this grid's column definitions that were not registered again through
			// findOrCreateSettingsRow since the last init.
			if (GridPrefsManager.columnDefs.getInt(row, 0) == settingsKey && !GridPrefsManager.columnDefs.getBool(row, 5)) {
				GridPrefsManager.columnDefs.removeAt(row);
			}
		}
		// Removals are applied and the table compacted before any row ids are read below.
		GridPrefsManager.columnDefs.applyRemovals();
		GridPrefsManager.columnDefs.compact();

		// sync column layout with grid settings
		GridPrefsManager.columnLayout.rebuildLinks(false, false, false);
		// New columnLayout rows get consecutive order values starting from nextOrder, so newly
		// added columns appear after the existing ones in columnDefs order.
		int insertionPoint = GridPrefsManager.columnLayout.nextOrder();
		for (int i = 0; i < GridPrefsManager.columnDefs.size(); i++) {
			if (GridPrefsManager.columnDefs.getInt(i, 0) == settingsKey) {
				// Clears the keep mark so the next init deletes the row unless it is registered
				// again.
				GridPrefsManager.columnDefs.setBool(i, 5, false);
				int fieldIndex = GridPrefsManager.columnDefs.rowId(i);
				// Each columnDefs row needs one columnLayout row in the current layout. A missing
				// one is added with the width from column 7, converted by pixelsFromDpiInt into
				// both the portrait and landscape slots, and with the shown flag in column 32
				// copied from columnDefs column 20.
				if (findFieldRow(fieldIndex) < 0) {
					int row = GridPrefsManager.columnLayout.addRow();
					GridPrefsManager.columnLayout.setOrder(row, insertionPoint);
					GridPrefsManager.columnLayout.setInt(row, 0, fieldIndex);
					GridPrefsManager.columnLayout.setInt(row, 1, layoutId);
					GridPrefsManager.columnLayout.setBool(row, 32, GridPrefsManager.columnDefs.getBool(i, 20));
					((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
					int columnWidth = pixelsFromDpiInt(GridPrefsManager.columnDefs.getInt(i, 7));
					GridPrefsManager.columnDefs.setInt(i, 8, -1);
					GridPrefsManager.columnLayout.setInt(row, 2, columnWidth);
					GridPrefsManager.columnLayout.setInt(row, 3, columnWidth);
					insertionPoint++;
				}
			}
		}
		GridPrefsManager.columnLayout.rebuildLinks(false, false, false);

		// select first sort prefs for this grid
		if (sortEnabled) {
			// Same find-or-create pattern for sort prefs: reuse sortPrefsId, then the first row of
			// this grid with column 2 set, then a new row with the default name.
			int sortRow = GridPrefsManager.sortPrefsInstances.findIndex(sortPrefsId);
			if (sortRow < 0) {
				for (int i = 0; i < GridPrefsManager.sortPrefsInstances.size(); i++) {
					if (GridPrefsManager.sortPrefsInstances.getInt(i, 0) == settingsKey
							&& GridPrefsManager.sortPrefsInstances.getBool(i, 2)) {
						sortRow = i;
						break;
					}
				}
			}
			if (sortRow < 0) {
				String defaultSortPrefsName = HelpStrings.pickByLocale(
					"\u043d\u0430\u0447\u0430\u043b\u044c\u043d\u044b\u0439", "default");
				sortRow = GridPrefsManager.sortPrefsInstances.addRow();
				GridPrefsManager.sortPrefsInstances.rowId(sortRow);
				GridPrefsManager.sortPrefsInstances.setBool(sortRow, 2, true);
				GridPrefsManager.sortPrefsInstances.setInt(sortRow, 0, settingsKey);
				GridPrefsManager.sortPrefsInstances.setString(sortRow, 1, defaultSortPrefsName);
			}
			sortPrefsId = GridPrefsManager.sortPrefsInstances.rowId(sortRow);

			// sync with grid prefs
			GridPrefsManager.sortPrefsDetails.rebuildLinks(false, false, false);
			// Adds one unsorted detail row (mode 0) for each column definition of this grid that
			// has none yet, ordered after the existing details.
			int sortInsertionPoint = GridPrefsManager.sortPrefsDetails.nextOrder();
			for (int i = 0; i < GridPrefsManager.columnDefs.size(); i++) {
				if (GridPrefsManager.columnDefs.getInt(i, 0) == settingsKey) {
					int fieldIndex = GridPrefsManager.columnDefs.rowId(i);
					int detailRow = -1;
					for (int row = 0; row < GridPrefsManager.sortPrefsDetails.size(); row++) {
						if (GridPrefsManager.sortPrefsDetails.getInt(row, 1) == sortPrefsId
								&& GridPrefsManager.sortPrefsDetails.getInt(row, 0) == fieldIndex) {
							detailRow = row;
							break;
						}
					}
					if (detailRow < 0) {
						int row = GridPrefsManager.sortPrefsDetails.addRow();
						GridPrefsManager.sortPrefsDetails.setOrder(row, sortInsertionPoint);
						GridPrefsManager.sortPrefsDetails.setInt(row, 0, fieldIndex);
						GridPrefsManager.sortPrefsDetails.setInt(row, 1, sortPrefsId);
						GridPrefsManager.sortPrefsDetails.setInt(row, 2, 0);
						sortInsertionPoint++;
					}
				}
			}
			GridPrefsManager.sortPrefsDetails.rebuildLinks(false, false, false);
			// Installs the saved sort keys into tableAdapter once the detail rows are complete.
			applySortPrefs();
		}

		// A shared scheme, or a stored key that no longer exists, adopts whatever scheme filter 0
		// currently points at, so grids with a shared scheme follow the last scheme chosen
		// anywhere. The filter is then pointed back at this grid's key.
		if (useSharedColorScheme || GridPrefsManager.colorSchemeByGrid.findIndex(colorSchemeKey) < 0) {
			colorSchemeKey = GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue;
		}
		GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue = colorSchemeKey;

		// Paints are created last. Size and colours are set again on each onDraw, so these values
		// matter only for an onMeasure that runs before the first draw.
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(fontSize);
		textPaint.setColor(0xFFFFFFFF);
		fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setColor(0xFF000000);
		// The long click handler lets a long press in the body be replayed as a tap with the long
		// press flags set.
		setOnLongClickListener(this);
	}

	/**
	 * cycleSelection changes how many rows are visible, so the layout is requested again as well:
	 * onMeasure derives the height from the visible count.
	 */
	public final void collapseAll() {
		tableAdapter.cycleSelection(true);
		invalidate();
		requestLayout();
		notifyLayoutChanged();
	}

	public final void expandAll() {
		tableAdapter.cycleSelection(false);
		invalidate();
		requestLayout();
		notifyLayoutChanged();
	}

	/**
	 * The anchor's dataTable index is read before selectRow(-1) changes the anchor, so after
	 * returning to the top level the folder just left can be scrolled into view.
	 */
	public final void moveToTopLevel() {
		int recordId = dataTable.findIndex(tableAdapter.anchorRow);
		tableAdapter.selectRow(-1);
		invalidate();
		requestLayout();
		notifyLayoutChanged();
		// Consumed by RedrawRunnable through scrollToRow, which scrolls only when the row is not
		// already visible.
		pendingScrollRow = recordId;
		postDelayed(redrawRunnable, 0L);
	}

	/**
	 * Same as moveToTopLevel, except that reselect on the adapter moves up by one level only.
	 */
	public final void moveUpLevel() {
		int recordId = dataTable.findIndex(tableAdapter.anchorRow);
		tableAdapter.reselect();
		invalidate();
		requestLayout();
		notifyLayoutChanged();
		pendingScrollRow = recordId;
		postDelayed(redrawRunnable, 0L);
	}

	/**
	 * Each toggle flips one flag, stores it in memory and requests a redraw and a relayout, since
	 * these flags change row height, content width or the area used by headers and icons.
	 */
	public final void toggleTreeOffset() {
		treeOffset = !treeOffset;
		saveCurrentSettings();
		invalidate();
		requestLayout();
	}

	public final void toggleTwoLineCells() {
		twoLineCells = !twoLineCells;
		saveCurrentSettings();
		invalidate();
		requestLayout();
	}

	public final void toggleColumnHeaders() {
		showColumnHeaders = !showColumnHeaders;
		saveCurrentSettings();
		invalidate();
		requestLayout();
	}

	public final void toggleBottomIcons() {
		showBottomIcons = !showBottomIcons;
		saveCurrentSettings();
		invalidate();
		requestLayout();
	}

	public final void toggleSettingsIcon() {
		showSettingsIcon = !showSettingsIcon;
		saveCurrentSettings();
		invalidate();
		requestLayout();
	}

	public final void toggleHighlight() {
		highlightSelectedRow = !highlightSelectedRow;
		saveCurrentSettings();
		invalidate();
		requestLayout();
	}

	/**
	 * Stops at 1; for example, 2 becomes 1 and further presses do nothing. The settings are saved
	 * after the redraw request.
	 */
	public final void decreaseFontSize() {
		if (!(fontSize <= 1.0F)) {
			fontSize -= 1.0F;
			textPaint.setTextSize(fontSize);
			invalidate();
			requestLayout();
			saveCurrentSettings();
		}
	}

	/**
	 * Stops at 64, the same way the decrease stops at 1.
	 */
	public final void increaseFontSize() {
		if (!(fontSize >= 64.0F)) {
			fontSize += 1.0F;
			textPaint.setTextSize(fontSize);
			invalidate();
			requestLayout();
			saveCurrentSettings();
		}
	}

	/**
	 * Handles results of the screens opened by this view. The request codes match the ones passed
	 * when they were started: 1002 colour schemes, 1004 column layout, 1005 sort prefs, 1008
	 * reference record chooser. A cancelled result changes nothing.
	 */
	public final void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			// A negative key returns before the redraw, leaving the current scheme in place.
			case 1002: {
				int colorSchemeToPreview = data.getIntExtra("selectedRowKey", -1);
				if (colorSchemeToPreview >= 0) {
					colorSchemeKey = colorSchemeToPreview;
					saveCurrentSettings();
					GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue = colorSchemeKey;
					break;
				}
				return;
			}
			// Both codes rebuild the columnLayout sorter so layout edits show. Only 1005 reloads
			// the sort keys and reorders the adapter.
			case 1004:
			case 1005:
				if (requestCode == 1005) {
					applySortPrefs();
					tableAdapter.updateIfNeeded();
				}
				GridPrefsManager.columnLayout.sorter.rebuildIndex();
				break;
			case 1008: {
				// record selected for a reference field
				int selectedKey = data.getIntExtra("selectedRowKey", -1);
				// Writes the chosen record key into the field's linkIndex column of the edited
				// record, which is located by the row id sent with the request. A missing field or
				// record leaves the table unchanged.
				int fieldIdx = data.getIntExtra("fieldIndex", -1);
				int targetRec = dataTable.findIndex(data.getIntExtra("editingRowKey", -1));
				if (fieldIdx >= 0 && targetRec >= 0) {
					ColumnTable.Field field = dataTable.fields.get(fieldIdx);
					dataTable.setInt(targetRec, field.linkIndex, selectedKey);
				}
				break;
			}
			default:
				return;
			}
			invalidate();
			requestLayout();
		}
	}

	/**
	 * Formats with no decimals, for example 16.0 becomes "font size: 16" in the English text.
	 */
	private final void updateFontSizeLabel() {
		fontSizeButton.setText(String.format(
			HelpStrings.pickByLocale(
				"\u0440\u0430\u0437\u043c\u0435\u0440 \u0448\u0440\u0438\u0444\u0442\u0430: %.0f",
				"font size: %.0f"),
			Float.valueOf(fontSize)));
	}

	/**
	 * Result arrives in onActivityResultHandled under request code 1004.
	 */
	public final void openColumnLayout() {
		Intent intent = new Intent(getContext(), ActivityColumnLayout.class);
		intent.putExtra("selected_layout_id", layoutId);
		((Activity) getContext()).startActivityForResult(intent, 1004);
	}

	public final void openSortPrefs() {
		Intent intent = new Intent(getContext(), ActivitySortPrefs.class);
		intent.putExtra("selected_sortprefs_id", sortPrefsId);
		((Activity) getContext()).startActivityForResult(intent, 1005);
	}

	public final void openColorSchemes() {
		GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue = colorSchemeKey;
		((Activity) getContext()).startActivityForResult(
			new Intent(getContext(), ActivityEditColorSchemes.class), 1002);
	}

	/**
	 * Finishes the host activity unless a back confirmation is set and refuses.
	 */
	public final void onBackPressed() {
		if (backConfirmation == null || backConfirmation.canGoBack()) {
			((Activity) getContext()).finish();
		}
	}

	/**
	 * The popup is built only on the first call. Later calls show the same window, so
	 * allowTreeOptions and the other allow flags are read only once.
	 */
	public final void showSettingsPopup() {
		if (contextMenuWindow == null) {
			ScrollView scrollView = new ScrollView(getContext());
			scrollView.setScrollbarFadingEnabled(false);
			scrollView.setVerticalScrollBarEnabled(true);
			scrollView.setVerticalFadingEdgeEnabled(false);
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			// ARGB 0x7FFFFFFF: white at about half opacity behind the popup content.
			layout.setBackgroundColor(Integer.MAX_VALUE);
			layout.setPadding(20, 10, 20, 10);
			scrollView.addView(layout, -1, -2);
			contextMenuWindow = new PopupWindow(this);
			contextMenuWindow.setBackgroundDrawable(new BitmapDrawable());
			contextMenuWindow.setWidth(-2);
			contextMenuWindow.setHeight(-2);
			contextMenuWindow.setTouchable(true);
			contextMenuWindow.setFocusable(true);
			contextMenuWindow.setOutsideTouchable(true);
			// Closes the popup on touches outside it.
			contextMenuWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public final boolean onTouch(View v, MotionEvent event) {
					if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_OUTSIDE) {
						contextMenuWindow.dismiss();
						return true;
					}
					return false;
				}
			});
			contextMenuWindow.setContentView(scrollView);

			LinearLayout fontSizeLine = new LinearLayout(getContext());
			fontSizeLine.setOrientation(LinearLayout.HORIZONTAL);
			// 0xFFFFFF has alpha 0, so this row's background is fully transparent.
			fontSizeLine.setBackgroundColor(0xFFFFFF);
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// font size central button
			fontSizeButton = new Button(getContext());
			updateFontSizeLabel();
			fontSizeButton.setTextSize(12.0F);
			fontSizeButton.getBackground().setAlpha(223);
			fontSizeButton.setClickable(false);
			fontSizeLine.addView(fontSizeButton, -2, -2);

			Button button = new Button(getContext());
			button.setText("-");
			// 50 density-scaled pixels, rounded, unlike the width-based pixelsFromDpiInt.
			button.setWidth((int) (50.0F * displayMetrics.density + 0.5F));
			button.getBackground().setAlpha(223);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					decreaseFontSize();
					updateFontSizeLabel();
				}
			});
			fontSizeLine.addView(button, -2, -2);
			Button plusButton = new Button(getContext());
			plusButton.setText("+");
			plusButton.setWidth((int) (50.0F * displayMetrics.density + 0.5F));
			plusButton.getBackground().setAlpha(223);
			plusButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					increaseFontSize();
					fontSizeButton.setText(String.format(
						HelpStrings.pickByLocale(
							"\u0440\u0430\u0437\u043c\u0435\u0440 \u0448\u0440\u0438\u0444\u0442\u0430: %.0f",
							"font size: %.0f"),
						Float.valueOf(fontSize)));
				}
			});
			fontSizeLine.addView(plusButton, -2, -2);
			layout.addView(fontSizeLine, -1, -2);

			// Tree options appear only for tables that have a tree.
			if (allowTreeOptions && dataTable.hasTree) {
				offsetButton = addCheckMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u0441\u043c\u0435\u0449\u0435\u043d\u0438\u0435 \u0432 \u0434\u0435\u0440\u0435\u0432\u0435",
						"offset in tree"),
					treeOffset, new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							contextMenuWindow.dismiss();
							toggleTreeOffset();
							setButtonChecked(offsetButton, treeOffset);
						}
					});
			}

			twoLinesButton = addCheckMenuButton(layout,
				HelpStrings.pickByLocale(
					"\u044f\u0447\u0435\u0439\u043a\u0438 \u0432 \u0434\u0432\u0435 \u0441\u0442\u0440\u043e\u043a\u0438",
					"two lines for cells"),
				twoLineCells, new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						contextMenuWindow.dismiss();
						toggleTwoLineCells();
						setButtonChecked(twoLinesButton, twoLineCells);
					}
				});

			if (allowHeadersOption) {
				headersButton = addCheckMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u043d\u0430\u0437\u0432\u0430\u043d\u0438\u044f \u043a\u043e\u043b\u043e\u043d\u043e\u043a",
						"column headers"),
					showColumnHeaders, new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							contextMenuWindow.dismiss();
							toggleColumnHeaders();
							setButtonChecked(headersButton, showColumnHeaders);
						}
					});
			}

			if (allowIconsOption) {
				iconsButton = addCheckMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u043f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0442\u044c \u0438\u043a\u043e\u043d\u043a\u0438",
						"show bottom icons"),
					showBottomIcons, new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							contextMenuWindow.dismiss();
							toggleBottomIcons();
							setButtonChecked(iconsButton, showBottomIcons);
						}
					});
			}

			if (allowSettingsIconOption) {
				settingsIconButton = addCheckMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u0438\u043a\u043e\u043d\u043a\u0430 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438",
						"show settings icon"),
					showSettingsIcon, new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							contextMenuWindow.dismiss();
							toggleSettingsIcon();
							setButtonChecked(settingsIconButton, showSettingsIcon);
						}
					});
			}

			// The row highlight checkbox also appears when the option is disallowed but a
			// highlight mode is already active, so it can still be switched off.
			if (allowHighlightOption || highlightMode != HighlightMode.None) {
				highlightButton = addCheckMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u043f\u043e\u0434\u0441\u0432\u0435\u0442\u043a\u0430 \u0432\u044b\u0434\u0435\u043b\u0435\u043d\u043d\u043e\u0439 \u0441\u0442\u0440\u043e\u043a\u0438",
						"highlight selected row"),
					highlightSelectedRow, new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							contextMenuWindow.dismiss();
							toggleHighlight();
							setButtonChecked(highlightButton, highlightSelectedRow);
						}
					});
			}

			if (allowHighlightOption) {
				Spinner hlmtSpinner = new Spinner(getContext());
				ArrayAdapter<CharSequence> adapterHlmt = new ArrayAdapter<CharSequence>(
					getContext(), com.alrevia.R.layout.simple_spinner_item);
				adapterHlmt.setDropDownViewResource(com.alrevia.R.layout.simple_spinner_dropdown_item);
				adapterHlmt.add(HelpStrings.pickByLocale(
					"\u043a\u0443\u0440\u0441\u043e\u0440: \u0432\u044b\u043a\u043b\u044e\u0447\u0435\u043d",
					"cursor: off"));
				adapterHlmt.add(HelpStrings.pickByLocale(
					"\u043a\u0443\u0440\u0441\u043e\u0440: \u0442\u043e\u043b\u044c\u043a\u043e \u043a\u0443\u0440\u0441\u043e\u0440",
					"cursor: cursor click only"));
				adapterHlmt.add(HelpStrings.pickByLocale(
					"\u043a\u0443\u0440\u0441\u043e\u0440: \u043a\u0443\u0440\u0441\u043e\u0440 \u0438 \u0441\u0442\u0440\u043e\u043a\u0430",
					"cursor: cursor and row click"));
				adapterHlmt.add(HelpStrings.pickByLocale(
					"\u043a\u0443\u0440\u0441\u043e\u0440: \u043f\u043e\u0434\u0441\u0432\u0435\u0442\u043a\u0430",
					"cursor: highlight and row click"));
				hlmtSpinner.setAdapter(adapterHlmt);
				hlmtSpinner.setSelection(highlightMode.ordinal());
				hlmtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The guard makes the callback a no-op when the spinner reports the mode
						// already in force, as it does for its first selection.
						if (position != highlightMode.ordinal()) {
							highlightMode = HighlightMode.values()[position];
							// Turning highlighting off drops both the selection and the pending
							// move, since both depend on a selected row.
							if (highlightMode == HighlightMode.None) {
								selectedRow = -1;
								movingRow = -1;
							}
							saveCurrentSettings();
							contextMenuWindow.dismiss();
							invalidate();
							requestLayout();
						}
					}

					@Override
					public final void onNothingSelected(AdapterView<?> parent) {
					}
				});
				layout.addView(hlmtSpinner, -1, -2);
			}

			if (allowTreeOptions && dataTable.hasTree) {
				Spinner fldrSpinner = new Spinner(getContext());
				ArrayAdapter<CharSequence> adapterFldr = new ArrayAdapter<CharSequence>(
					getContext(), com.alrevia.R.layout.simple_spinner_item);
				adapterFldr.setDropDownViewResource(com.alrevia.R.layout.simple_spinner_dropdown_item);
				adapterFldr.add(HelpStrings.pickByLocale(
					"\u0438\u0441\u0442\u043e\u0440\u0438\u044f \u043f\u0430\u043f\u043e\u043a: \u0432 \u043e\u0434\u043d\u0443 \u0441\u0442\u0440\u043e\u043a\u0443",
					"folders history: single line"));
				adapterFldr.add(HelpStrings.pickByLocale(
					"\u0438\u0441\u0442\u043e\u0440\u0438\u044f \u043f\u0430\u043f\u043e\u043a: \u0432 \u043d\u0435\u0441\u043a\u043e\u043b\u044c\u043a\u043e \u0441\u0442\u0440\u043e\u043a",
					"folders history: multiple lines"));
				adapterFldr.add(HelpStrings.pickByLocale(
					"\u0438\u0441\u0442\u043e\u0440\u0438\u044f \u043f\u0430\u043f\u043e\u043a: \u043d\u0435 \u043f\u043e\u043a\u0430\u0437\u044b\u0432\u0430\u0442\u044c",
					"folders history: hide"));
				fldrSpinner.setAdapter(adapterFldr);
				fldrSpinner.setSelection(folderHistoryMode);
				fldrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if (position != folderHistoryMode) {
							folderHistoryMode = position;
							saveCurrentSettings();
							contextMenuWindow.dismiss();
							invalidate();
							requestLayout();
						}
					}

					@Override
					public final void onNothingSelected(AdapterView<?> parent) {
					}
				});
				layout.addView(fldrSpinner, -1, -2);
			}

			if (allowColorSchemesOption) {
				addMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u0446\u0432\u0435\u0442\u043e\u0432\u044b\u0435 \u0441\u0445\u0435\u043c\u044b",
						"color schemes"),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							contextMenuWindow.dismiss();
							openColorSchemes();
						}
					});
			}
		}
		// Shown centered over the activity's decor view on every call.
		contextMenuWindow.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Allows a move when target depth + (findMaxDepth of the source - source depth) + 1 stays
	 * below 6. For example, target depth 2, source depth 1 and findMaxDepth 3 give 2 + 2 + 1 = 5,
	 * which is allowed; findMaxDepth 4 gives 6, which is refused. A negative target key, meaning
	 * the root, is always allowed.
	 */
	private boolean fitsMaxDepth(int targetKey, int sourceIndex) {
		if (targetKey >= 0) {
			ColumnTable.RowLinks tree = dataTable.tree;
			int targetIndex = dataTable.findIndex(targetKey);
			int depth = tree.depth[tree.owner.toColumnIndex(targetIndex)]
				+ (dataTable.findMaxDepth(sourceIndex) - tree.depth[tree.owner.toColumnIndex(sourceIndex)]) + 1;
			return depth < 6;
		}
		return true;
	}

	/**
	 * True when the target is the movingRow record itself, or when the target's ancestor at the
	 * source's depth is movingRow, that is, the target lies inside the moving subtree. A negative
	 * target key never counts.
	 */
	private boolean isSelfInsert(int targetKey, int targetIndex, int sourceIndex) {
		if (targetKey >= 0) {
			ColumnTable.RowLinks tree = dataTable.tree;
			int depth = tree.depth[tree.owner.toColumnIndex(sourceIndex)];
			return tree.ancestors[depth][tree.owner.toColumnIndex(targetIndex)] == movingRow || targetKey == movingRow;
		}
		return false;
	}

	/**
	 * Moves the record marked by startMove (movingRow) to a place relative to the selected record,
	 * the current folder or the root. In reference mode it moves a new link row instead. Both ids
	 * must still resolve to records, otherwise a toast asks for a selection.
	 */
	public final void moveRecordTo(ColumnTable.Anchor mode) {
		if (ensureUnsorted()) {
			if (dataTable.findIndex(movingRow) >= 0 && dataTable.findIndex(selectedRow) >= 0) {
				ColumnTable.RowLinks tree = dataTable.tree;
				int movingRecord = movingRow;
				// A link to a link is avoided: when the moving row is itself a link, the new link
				// points at its target. The new row then becomes movingRow, and movingRecord keeps
				// the original for a failed attempt.
				if (insertReferenceMode) {
					int sourceIndex = dataTable.findIndex(movingRow);
					if (tree.isLinkRow(sourceIndex)) {
						movingRow = tree.linkTarget[tree.owner.toColumnIndex(sourceIndex)];
					}
					int linkRow = dataTable.addRow();
					tree.isLink[tree.owner.toColumnIndex(linkRow)] = 1;
					tree.linkTarget[tree.owner.toColumnIndex(linkRow)] = movingRow;
					movingRow = dataTable.rowId(linkRow);
				}
				// Indexes are resolved after the optional link insertion, because adding a row can
				// change them.
				int sourceIndex = dataTable.findIndex(movingRow);
				int selectedIndex = dataTable.findIndex(selectedRow);
				// Runs before the checks, so it also fires for attempts that end up refused.
				if (beforeOutlineMoveListener != null) {
					beforeOutlineMoveListener.onMove();
				}
				boolean success;
				switch (mode) {
				case Before:
				case After: {
					// Before and After make the source a sibling of the selected record. Before
					// takes the selected record's order value. After takes the order following the
					// selected record's last descendant, so the whole selected subtree stays ahead
					// of the moved record.
					int parentId = tree.groupRow[tree.owner.toColumnIndex(selectedIndex)];
					int parentIndex = dataTable.findIndex(parentId);
					if (isSelfInsert(parentId, parentIndex, sourceIndex)) {
						HelpDisplay.showShortToast(errorSelfInsert);
						success = false;
						break;
					}
					if (fitsMaxDepth(parentId, sourceIndex)) {
						tree.groupRow[tree.owner.toColumnIndex(sourceIndex)] = parentId;
						int n = mode == ColumnTable.Anchor.Before ?
							dataTable.orderOf(selectedIndex) :
							dataTable.orderAfter(dataTable.findLastDescendant(selectedIndex));
						dataTable.setOrder(sourceIndex, n);
						// rebuildLinks recomputes the tree order after the order and parent changes;
						// the changes are not reflected until then.
						dataTable.rebuildLinks(false, false, false);
						success = true;
						break;
					}
					HelpDisplay.showShortToast(errorMaxDepth);
					success = false;
					break;
				}
				case Begin:
				case End: {
					// Begin and End use the current folder as the parent when one is open and
					// still exists, and the root (-1) otherwise. Begin places the record first in
					// it and End after its last descendant.
					int targetId = tableAdapter.depth > 0 && dataTable.findIndex(tableAdapter.anchorRow) >= 0 ?
						tableAdapter.anchorRow : -1;
					int targetIndex = dataTable.findIndex(targetId);
					if (isSelfInsert(targetId, targetIndex, sourceIndex)) {
						HelpDisplay.showShortToast(errorSelfInsert);
						success = false;
						break;
					}
					if (fitsMaxDepth(targetId, sourceIndex)) {
						tree.groupRow[tree.owner.toColumnIndex(sourceIndex)] = targetId;
						int n = mode == ColumnTable.Anchor.Begin ?
							(targetIndex < 0 ? dataTable.firstOrder() : dataTable.orderAfter(targetIndex)) :
							dataTable.orderAfter(dataTable.findLastDescendant(targetIndex));
						dataTable.setOrder(sourceIndex, n);
						dataTable.rebuildLinks(false, false, false);
						success = true;
						break;
					}
					HelpDisplay.showShortToast(errorMaxDepth);
					success = false;
					break;
				}
				case InsideBegin:
				case InsideEnd: {
					// Inside modes make the selected record itself the new parent, placing the
					// source first or last among its children.
					int targetId = selectedRow;
					int targetIndex = dataTable.findIndex(targetId);
					if (isSelfInsert(targetId, targetIndex, sourceIndex)) {
						HelpDisplay.showShortToast(errorSelfInsert);
						success = false;
						break;
					}
					if (fitsMaxDepth(targetId, sourceIndex)) {
						tree.groupRow[tree.owner.toColumnIndex(sourceIndex)] = targetId;
						int n = mode == ColumnTable.Anchor.InsideBegin ?
							(targetIndex < 0 ? dataTable.firstOrder() : dataTable.orderAfter(targetIndex)) :
							dataTable.orderAfter(dataTable.findLastDescendant(targetIndex));
						dataTable.setOrder(sourceIndex, n);
						dataTable.rebuildLinks(false, false, false);
						success = true;
						break;
					}
					HelpDisplay.showShortToast(errorMaxDepth);
					success = false;
					break;
				}
				default:
					success = false;
					break;
				}
				// On success the selection follows the moved record, or the new link, and the move
				// mode ends. The list scrolls only if that row is off screen.
				if (success) {
					// A separate adapter needs its index rebuilt after rebuildLinks.
					if (tableAdapter != dataTable.sorter) {
						tableAdapter.rebuildIndex();
					}
					if (afterOutlineMoveListener != null) {
						afterOutlineMoveListener.onMove();
					}
					selectedRow = movingRow;
					movingRow = -1;
					invalidate();
					requestLayout();
					if (!isRowVisible(dataTable.findIndex(selectedRow))) {
						scrollToSelectedRow();
					}
				} else if (insertReferenceMode) {
					// A failed move in reference mode removes the link row created above, so no
					// orphan link remains, and the record being moved stays the moving one.
					dataTable.removeAt(sourceIndex);
					// The saved id is restored because movingRow was pointed at the link row that
					// has just been removed.
					movingRow = movingRecord;
				}
			} else {
				HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
			}
		}
	}

	/**
	 * Moves the selected record itself one step or to an edge, without a separate moving record.
	 * It is refused while sorting is active, and a toast asks for a selection when none resolves.
	 */
	public final void moveRecordRelative(ColumnTable.Anchor mode) {
		if (ensureUnsorted()) {
			int srcRecordId = dataTable.findIndex(selectedRow);
			if (srcRecordId < 0) {
				HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
			} else {
				if (beforeOutlineMoveListener != null) {
					beforeOutlineMoveListener.onMove();
				}
				ColumnTable.RowLinks tree = dataTable.tree;
				boolean success;
				switch (mode) {
				case Before:
				case After: {
					// Before and After look for the nearest visible sibling in the adapter's
					// order, skipping deeper descendants and stopping at the first row outside the
					// parent's subtree or at the list edge. For example, in the visible list A,
					// A1, A2, B, moving B up skips A2 and A1 (parent A) and stops at A.
					int parentId = tree.groupRow[tree.owner.toColumnIndex(srcRecordId)];
					int parentIndex = dataTable.findIndex(parentId);
					int parentDepth = parentId >= 0 ? tree.depth[tree.owner.toColumnIndex(parentIndex)] : -1;
					// Direction of the search through adapter positions: -1 looks upward, +1
					// downward.
					int deltaIndex = mode == ColumnTable.Anchor.Before ? -1 : 1;
					int maxIndex = tableAdapter.getVisibleCount();
					int sourceIndex = tableAdapter.getPosition(srcRecordId) + deltaIndex;
					int targetIndex;
					// nearest sibling in the given direction
					while (true) {
						// A root parent (parentDepth -1) accepts any row as a candidate; otherwise
						// the candidate's ancestor at the parent's depth must be the parent.
						if (sourceIndex >= 0 && sourceIndex < maxIndex) {
							targetIndex = tableAdapter.getRow(sourceIndex);
							if (parentDepth < 0 || tree.ancestors[parentDepth][tree.owner.toColumnIndex(targetIndex)] == parentId) {
								if (tree.groupRow[tree.owner.toColumnIndex(targetIndex)] == parentId) {
									break;
								}
								sourceIndex += deltaIndex;
								continue;
							}
						}
						// Reached at the list edge or at the first row outside the parent's
						// subtree, which ends the search without a target.
						targetIndex = -1;
						break;
					}
					// Before takes the sibling's own order value. After takes the order after the
					// sibling's last descendant, so the record does not land inside the sibling's
					// subtree.
					if (targetIndex >= 0) {
						int n = mode == ColumnTable.Anchor.Before ?
							dataTable.orderOf(targetIndex) :
							dataTable.orderAfter(dataTable.findLastDescendant(targetIndex));
						dataTable.setOrder(srcRecordId, n);
						dataTable.rebuildLinks(false, false, false);
						// The data table's own sorter is refreshed by rebuildLinks. A separate
						// adapter needs its index rebuilt explicitly.
						if (tableAdapter != dataTable.sorter) {
							tableAdapter.rebuildIndex();
						}
						success = true;
						break;
					}
					HelpDisplay.showShortToast(errorBorderReached);
					success = false;
					break;
				}
				case Begin:
				case End: {
					// Same parent choice as in moveRecordTo: the open folder when there is one,
					// otherwise the root.
					int targetParentId = tableAdapter.depth > 0 && dataTable.findIndex(tableAdapter.anchorRow) >= 0 ?
						tableAdapter.anchorRow : -1;
					int targetParentIndex = dataTable.findIndex(targetParentId);
					int selectedIndex = dataTable.findIndex(selectedRow);
					// canMoveTo requires the selected record to lie inside the open folder's
					// subtree; a negative index on either side passes.
					if (canMoveTo(targetParentIndex, selectedIndex)) {
						if (fitsMaxDepth(targetParentId, selectedIndex)) {
							tree.groupRow[tree.owner.toColumnIndex(selectedIndex)] = targetParentId;
							int n = mode == ColumnTable.Anchor.Begin ?
								(targetParentIndex < 0 ? dataTable.firstOrder() : dataTable.orderAfter(targetParentIndex)) :
								dataTable.orderAfter(dataTable.findLastDescendant(targetParentIndex));
							dataTable.setOrder(selectedIndex, n);
							dataTable.rebuildLinks(false, false, false);
							if (tableAdapter != dataTable.sorter) {
								tableAdapter.rebuildIndex();
							}
							success = true;
							break;
						}
						HelpDisplay.showShortToast(errorMaxDepth);
						success = false;
						break;
					}
					HelpDisplay.showShortToast(errorSelfInsert);
					success = false;
					break;
				}
				case InsideBegin:
				case InsideEnd: {
					// groupIndexOf's result is used as the parent row id, so Inside moves keep the
					// record under its current parent and place it first or last there.
					int targetId = dataTable.groupIndexOf(selectedRow);
					int targetIndex = dataTable.findIndex(targetId);
					int selectedIndex = dataTable.findIndex(selectedRow);
					if (canMoveTo(targetIndex, selectedIndex)) {
						if (fitsMaxDepth(targetId, selectedIndex)) {
							tree.groupRow[tree.owner.toColumnIndex(selectedIndex)] = targetId;
							int n = mode == ColumnTable.Anchor.InsideBegin ?
								(targetIndex < 0 ? dataTable.firstOrder() : dataTable.orderAfter(targetIndex)) :
								dataTable.orderAfter(dataTable.findLastDescendant(targetIndex));
							dataTable.setOrder(selectedIndex, n);
							dataTable.rebuildLinks(false, false, false);
							if (tableAdapter != dataTable.sorter) {
								tableAdapter.rebuildIndex();
							}
							success = true;
							break;
						}
						HelpDisplay.showShortToast(errorMaxDepth);
						success = false;
						break;
					}
					HelpDisplay.showShortToast(errorSelfInsert);
					success = false;
					break;
				}
				default:
					success = false;
					break;
				}
				// Unlike moveRecordTo, the selection is left as it is, so the moved record stays
				// selected.
				if (success) {
					if (afterOutlineMoveListener != null) {
						afterOutlineMoveListener.onMove();
					}
					invalidate();
					requestLayout();
					if (!isRowVisible(dataTable.findIndex(selectedRow))) {
						scrollToSelectedRow();
					}
				}
			}
		}
	}

	/**
	 * Moves need the unsorted tree order. While sort keys are active, a confirmation dialog is
	 * shown and false is returned at once. Confirming clears the sorting but does not repeat the
	 * move, so the user has to start it again.
	 */
	private boolean ensureUnsorted() {
		if (tableAdapter.hasSortKeys()) {
			HelpDisplay.showConfirmDialog(getContext(),
				HelpStrings.pickByLocale(
					"\u0412\u044b\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0441\u043e\u0440\u0442\u0438\u0440\u043e\u0432\u043a\u0443 \u0438 \u043f\u043e\u043f\u0440\u043e\u0431\u043e\u0432\u0430\u0442\u044c \u0435\u0449\u0451 \u0440\u0430\u0437?",
					"Disable sorting and try again?"),
				new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which) {
						clearSorting();
						tableAdapter.updateIfNeeded();
						invalidate();
						requestLayout();
						if (!isSelectedRowVisible()) {
							scrollToSelectedRow();
						}
					}
				}, null);
			// Returned right away; the dialog answer arrives later through the listener above.
			return false;
		}
		return true;
	}

	public final void showMoveHint() {
		if (movingRow >= 0) {
			HelpDisplay.showShortToast(hintChooseMoveTarget);
		}
	}

	/**
	 * Marks the selected record as the one to move. The destination is chosen later through
	 * showMoveTargets.
	 */
	public final void startMove() {
		if (selectedRow >= 0) {
			movingRow = selectedRow;
			HelpDisplay.showShortToast(hintChooseMoveTarget);
		} else {
			HelpDisplay.showShortToast(HelpStrings.selectRecordToStartMoveLabel);
		}
	}

	/**
	 * Offers the insert positions allowed by insertionPermissions and by allowInsideMove, then
	 * runs moveRecordTo with the chosen one. It is refused while sorting is active.
	 */
	public final void showMoveTargets() {
		if (ensureUnsorted()) {
			if (allowedPositions == null) {
				allowedPositions = new boolean[ColumnTable.Anchor.Final.ordinal() + 1];
			}
			// Each call starts from all positions allowed, so a listener only has to clear the
			// ones it forbids.
			Arrays.fill(allowedPositions, true);
			// A listener returning false rules out every position: the options popup closes and
			// only a toast is shown.
			if (insertionPermissions != null && !insertionPermissions.allowInsertion(allowedPositions)) {
				if (optionsWindow != null) {
					optionsWindow.dismiss();
				}
				HelpDisplay.showShortToast(HelpStrings.pickByLocale(
					"\u043d\u0435\u0442 \u043f\u043e\u0434\u0445\u043e\u0434\u044f\u0449\u0438\u0445 \u0432\u0430\u0440\u0438\u0430\u043d\u0442\u043e\u0432",
					"no suitable choices"));
			} else {
				ensureInsertOptions();
				ArrayList<CharSequence> optionStrings = new ArrayList<CharSequence>();
				// Labels are collected in insertOptions order; the inside positions are dropped
				// when allowInsideMove is false.
				for (InsertOption option : insertOptions) {
					if (allowedPositions[option.mode.ordinal()] && (allowInsideMove
							|| option.mode != ColumnTable.Anchor.InsideBegin && option.mode != ColumnTable.Anchor.InsideEnd)) {
						optionStrings.add(option.label);
					}
				}
				final CharSequence[] items = optionStrings.toArray(new CharSequence[optionStrings.size()]);
				String title = insertReferenceMode ?
					HelpStrings.pickByLocale(
						"\u0432\u0441\u0442\u0430\u0432\u0438\u0442\u044c \u0441\u0441\u044b\u043b\u043a\u0443 \u0432:",
						"insert reference to:") :
					HelpStrings.pickByLocale(
						"\u043f\u0435\u0440\u0435\u043c\u0435\u0441\u0442\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c \u0432:",
						"move record to:");
				HelpDisplay.showChoiceDialog(getContext(), title, items, new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int item) {
						if (!optionsWindowAlwaysOnTop && optionsWindow != null) {
							optionsWindow.dismiss();
						}
						CharSequence choice = items[item];
						// The chosen label is matched back to its option, which relies on labels
						// being distinct.
						for (InsertOption option : insertOptions) {
							if (!option.label.equals(choice)) {
								continue;
							}
							// Only anchors ordered before Final are passed to moveRecordTo.
							if (option.mode.ordinal() < ColumnTable.Anchor.Final.ordinal()) {
								moveRecordTo(option.mode);
							}
							// Reference mode always ends after a choice, and both the menu check
							// and the popup check are synced to it.
							insertReferenceMode = false;
							if (columnMenuSource != null) {
								columnMenuSource.setInsertReferenceChecked(false);
								updateInsertReferenceIcon();
							}
							setButtonChecked(insertRefButton, insertReferenceMode);
							break;
						}
					}
				});
			}
		}
	}

	/**
	 * Gives callers access to an option, for example to change its label. Returns null if the mode
	 * is not in the list.
	 */
	public final InsertOption findInsertOption(ColumnTable.Anchor mode) {
		ensureInsertOptions();
		for (InsertOption option : insertOptions) {
			if (option.mode == mode) {
				return option;
			}
		}
		return null;
	}

	/**
	 * The order of these additions is the order of the move dialog entries.
	 */
	public final void ensureInsertOptions() {
		if (insertOptions == null) {
			insertOptions = new ArrayList<InsertOption>();
			insertOptions.add(new InsertOption(ColumnTable.Anchor.Before,
				HelpStrings.pickByLocale("\u0434\u043e \u0437\u0430\u043f\u0438\u0441\u0438", "before record")));
			insertOptions.add(new InsertOption(ColumnTable.Anchor.After,
				HelpStrings.pickByLocale("\u043f\u043e\u0441\u043b\u0435 \u0437\u0430\u043f\u0438\u0441\u0438", "after record")));
			insertOptions.add(new InsertOption(ColumnTable.Anchor.Begin,
				HelpStrings.pickByLocale("\u0432 \u043d\u0430\u0447\u0430\u043b\u043e \u0441\u043f\u0438\u0441\u043a\u0430", "list top")));
			insertOptions.add(new InsertOption(ColumnTable.Anchor.End,
				HelpStrings.pickByLocale("\u0432 \u043a\u043e\u043d\u0435\u0446 \u0441\u043f\u0438\u0441\u043a\u0430", "list bottom")));
			insertOptions.add(new InsertOption(ColumnTable.Anchor.InsideBegin,
				HelpStrings.pickByLocale(
					"\u0432\u043d\u0443\u0442\u0440\u044c \u0437\u0430\u043f\u0438\u0441\u0438 \u0432 \u043d\u0430\u0447\u0430\u043b\u043e",
					"inside record top")));
			insertOptions.add(new InsertOption(ColumnTable.Anchor.InsideEnd,
				HelpStrings.pickByLocale(
					"\u0432\u043d\u0443\u0442\u0440\u044c \u0437\u0430\u043f\u0438\u0441\u0438 \u0432 \u043a\u043e\u043d\u0435\u0446",
					"inside record bottom")));
		}
	}

	/**
	 * The listener receives allowedPositions on every showMoveTargets call and may clear slots or
	 * return false.
	 */
	public final void setOnInsertionPermissionsListener(InsertionPermissionListener listener) {
		insertionPermissions = listener;
	}

	public final void setButtonVisibility(Button button, int visibility) {
		if (button != null) {
			button.setVisibility(visibility);
		}
	}

	public final void setButtonText(Button button, String text) {
		if (button != null) {
			button.setText(text);
		}
	}

	/**
	 * Adds a full-width, slightly transparent button to the popup layout and returns it.
	 */
	private Button addMenuButton(LinearLayout layout, String caption, View.OnClickListener clickListener) {
		Button button = new Button(getContext());
		button.setText(caption);
		button.setTextSize(12.0F);
		button.getBackground().setAlpha(223);
		button.setOnClickListener(clickListener);
		layout.addView(button, -1, -2);
		return button;
	}

	/**
	 * The listener may be null. Callers whose listener refers to the returned button attach it
	 * afterwards, as alwaysOnTopButton and insertRefButton do.
	 */
	private Button addCheckMenuButton(LinearLayout layout, String caption, boolean checked,
			View.OnClickListener clickListener) {
		Button button = new Button(getContext());
		button.setText(caption);
		button.setTextSize(12.0F);
		// keep the button height after adding the check drawable
		int buttonHeight = button.getHeight();
		setButtonChecked(button, checked);
		button.setHeight(buttonHeight);
		button.getBackground().setAlpha(223);
		button.setOnClickListener(clickListener);
		layout.addView(button, -1, -2);
		return button;
	}

	/**
	 * Sets the system check drawable, looked up by name, as the button's left compound drawable. A
	 * null button is ignored, so callers may pass buttons that were never created.
	 */
	public final void setButtonChecked(Button button, boolean checked) {
		if (button != null) {
			button.setCompoundDrawablesWithIntrinsicBounds(
				Resources.getSystem().getIdentifier(
					checked ? "android:drawable/btn_check_on" : "android:drawable/btn_check_off", null, null),
				0, 0, 0);
		}
	}

	private boolean isOptionsWindowShowing() {
		return optionsWindow != null && optionsWindow.isShowing();
	}

	/**
	 * Built on the first call and reused. Each call resets reference mode, refreshes the checks
	 * and button visibility, and shows the window at the right edge.
	 */
	public final void showOptionsPopup() {
		if (optionsWindow == null) {
			ScrollView scrollView = new ScrollView(getContext());
			scrollView.setScrollbarFadingEnabled(false);
			scrollView.setVerticalScrollBarEnabled(true);
			scrollView.setVerticalFadingEdgeEnabled(false);
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Integer.MAX_VALUE);
			layout.setPadding(20, 10, 20, 10);
			scrollView.addView(layout, -1, -2);
			optionsWindow = new PopupWindow(this);
			optionsWindow.setBackgroundDrawable(new BitmapDrawable());
			optionsWindow.setWidth(-2);
			optionsWindow.setHeight(-2);
			optionsWindow.setTouchable(true);
			// These flags follow optionsWindowAlwaysOnTop. The toggle below dismisses and reopens
			// the window because new flag values take effect only when the window is shown again.
			optionsWindow.setOutsideTouchable(!optionsWindowAlwaysOnTop);
			optionsWindow.setFocusable(!optionsWindowAlwaysOnTop);
			optionsWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public final boolean onTouch(View v, MotionEvent event) {
					if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_OUTSIDE) {
						if (!optionsWindowAlwaysOnTop) {
							optionsWindow.dismiss();
							return true;
						}
					}
					return false;
				}
			});
			optionsWindow.setContentView(scrollView);

			alwaysOnTopButton = addCheckMenuButton(layout,
				HelpStrings.pickByLocale("\u043d\u0435 \u0437\u0430\u043a\u0440\u044b\u0432\u0430\u0442\u044c", "always on top"),
				optionsWindowAlwaysOnTop, null);
			// The listener is attached after creation because it refers to alwaysOnTopButton,
			// which is assigned only once addCheckMenuButton returns.
			alwaysOnTopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View view) {
					optionsWindowAlwaysOnTop = !optionsWindowAlwaysOnTop;
					setButtonChecked(alwaysOnTopButton, optionsWindowAlwaysOnTop);
					optionsWindow.dismiss();
					optionsWindow.setOutsideTouchable(!optionsWindowAlwaysOnTop);
					optionsWindow.setFocusable(!optionsWindowAlwaysOnTop);
					showOptionsPopup();
				}
			});

			// Level navigation and collapse or expand exist only for tables with a tree.
			if (dataTable.hasTree) {
				topLevelButton = addMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u0432\u0435\u0440\u0445\u043d\u0438\u0439 \u0443\u0440\u043e\u0432\u0435\u043d\u044c",
						"top level"),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							if (!optionsWindowAlwaysOnTop) {
								optionsWindow.dismiss();
							}
							moveToTopLevel();
						}
					});
				levelUpButton = addMenuButton(layout,
					HelpStrings.pickByLocale("\u0443\u0440\u043e\u0432\u0435\u043d\u044c \u0432\u044b\u0448\u0435", "level up"),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							if (!optionsWindowAlwaysOnTop) {
								optionsWindow.dismiss();
							}
							moveUpLevel();
						}
					});
				enterFolderButton = addMenuButton(layout,
					HelpStrings.pickByLocale("\u0432\u043e\u0439\u0442\u0438 \u0432\u043d\u0443\u0442\u0440\u044c", "enter folder"),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							if (!optionsWindowAlwaysOnTop) {
								optionsWindow.dismiss();
							}
							// Opens the selected record as a folder; selectRow itself shows a
							// toast when nothing is selected.
							int recordWithChildren = dataTable.findIndex(selectedRow);
							if (recordWithChildren >= 0) {
								selectRow(recordWithChildren);
							}
						}
					});
				addMenuButton(layout,
					HelpStrings.pickByLocale("\u0441\u0432\u0435\u0440\u043d\u0443\u0442\u044c \u0432\u0441\u0435", "collapse all"),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							if (!optionsWindowAlwaysOnTop) {
								optionsWindow.dismiss();
							}
							collapseAll();
						}
					});
				addMenuButton(layout,
					HelpStrings.pickByLocale("\u0440\u0430\u0437\u0432\u0435\u0440\u043d\u0443\u0442\u044c \u0432\u0441\u0435", "expand all"),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							if (!optionsWindowAlwaysOnTop) {
								optionsWindow.dismiss();
							}
							expandAll();
						}
					});
			}

			if (allowMoveButtons) {
				moveUpButton = addMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u043f\u0435\u0440\u0435\u0434\u0432\u0438\u043d\u0443\u0442\u044c \u0432\u0432\u0435\u0440\u0445",
						"move record up"),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							if (!optionsWindowAlwaysOnTop) {
								optionsWindow.dismiss();
							}
							moveRecordRelative(ColumnTable.Anchor.Before);
						}
					});
				moveDownButton = addMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u043f\u0435\u0440\u0435\u0434\u0432\u0438\u043d\u0443\u0442\u044c \u0432\u043d\u0438\u0437",
						"move record down"),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							if (!optionsWindowAlwaysOnTop) {
								optionsWindow.dismiss();
							}
							moveRecordRelative(ColumnTable.Anchor.After);
						}
					});
				moveToParentTopButton = addMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u043f\u0435\u0440\u0435\u0434\u0432\u0438\u043d\u0443\u0442\u044c\n\u0432 \u043d\u0430\u0447\u0430\u043b\u043e \u0440\u043e\u0434\u0438\u0442\u0435\u043b\u044f",
						"move to parent top"),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							if (!optionsWindowAlwaysOnTop) {
								optionsWindow.dismiss();
							}
							moveRecordRelative(ColumnTable.Anchor.InsideBegin);
						}
					});
				moveToParentBottomButton = addMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u043f\u0435\u0440\u0435\u0434\u0432\u0438\u043d\u0443\u0442\u044c\n\u0432 \u043a\u043e\u043d\u0435\u0446 \u0440\u043e\u0434\u0438\u0442\u0435\u043b\u044f",
						"move to parent bottom"),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							if (!optionsWindowAlwaysOnTop) {
								optionsWindow.dismiss();
							}
							moveRecordRelative(ColumnTable.Anchor.InsideEnd);
						}
					});
				moveToListTopButton = addMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u043f\u0435\u0440\u0435\u0434\u0432\u0438\u043d\u0443\u0442\u044c\n\u0432 \u043d\u0430\u0447\u0430\u043b\u043e \u0441\u043f\u0438\u0441\u043a\u0430",
						"move to list top"),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							if (!optionsWindowAlwaysOnTop) {
								optionsWindow.dismiss();
							}
							moveRecordRelative(ColumnTable.Anchor.Begin);
						}
					});
				moveToListBottomButton = addMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u043f\u0435\u0440\u0435\u0434\u0432\u0438\u043d\u0443\u0442\u044c\n\u0432 \u043a\u043e\u043d\u0435\u0446 \u0441\u043f\u0438\u0441\u043a\u0430",
						"move to list bottom"),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							if (!optionsWindowAlwaysOnTop) {
								optionsWindow.dismiss();
							}
							moveRecordRelative(ColumnTable.Anchor.End);
						}
					});
				movingRecordButton = addMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u043f\u0435\u0440\u0435\u043c\u0435\u0449\u0435\u043d\u0438\u0435 \u0437\u0430\u043f\u0438\u0441\u0438",
						"moving record"),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							if (!optionsWindowAlwaysOnTop) {
								optionsWindow.dismiss();
							}
							showMoveHint();
						}
					});
				// The %s placeholders are filled with record descriptions by updateOptionButtons
				// before the popup is shown.
				startMovingButton = addMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u043d\u0430\u0447\u0430\u0442\u044c \u043f\u0435\u0440\u0435\u043c\u0435\u0449\u0435\u043d\u0438\u0435 \u0437\u0430\u043f\u0438\u0441\u0438\n\"%s\"",
						"start moving record\n\"%s\""),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							if (!optionsWindowAlwaysOnTop) {
								optionsWindow.dismiss();
							}
							startMove();
							updateOptionButtons();
						}
					});
				moveRecordButton = addMenuButton(layout,
					HelpStrings.pickByLocale(
						"\u043f\u0435\u0440\u0435\u043c\u0435\u0441\u0442\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c\n\"%s\"\n\u0441\u044e\u0434\u0430\n\"%s\"",
						"move record\n\"%s\"\nto record\n\"%s\""),
					new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							showMoveTargets();
						}
					});
				// The insert reference check exists only when dataTable.hasParent is set.
				if (dataTable.hasParent) {
					insertReferenceMode = false;
					insertRefButton = addCheckMenuButton(layout,
						HelpStrings.pickByLocale(
							"\u0432\u0441\u0442\u0430\u0432\u0438\u0442\u044c \u0441\u0441\u044b\u043b\u043a\u0443",
							"insert reference"),
						insertReferenceMode, null);
					insertRefButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public final void onClick(View view) {
							insertReferenceMode = !insertReferenceMode;
							setButtonChecked(insertRefButton, insertReferenceMode);
						}
					});
				}
			}
			closeButton = addMenuButton(layout,
				HelpStrings.pickByLocale("\u0437\u0430\u043a\u0440\u044b\u0442\u044c", "close"),
				new View.OnClickListener() {
					@Override
					public final void onClick(View view) {
						optionsWindow.dismiss();
					}
				});
		}
		// Every opening starts outside reference mode, whether the popup was just built or reused.
		insertReferenceMode = false;
		setButtonChecked(alwaysOnTopButton, optionsWindowAlwaysOnTop);
		setButtonChecked(insertRefButton, insertReferenceMode);
		updateOptionButtons();
		optionsWindow.showAtLocation(((Activity) getContext()).getWindow().getDecorView(),
			Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
	}

	/**
	 * Returns a short label for a record: the tree column's text if that column is in the layout,
	 * else the column for lastFieldIndex, else "record N" with the row id. Text longer than 24
	 * characters is cut to 24 plus "...". An id that does not resolve gives the localized "select
	 * record" prompt.
	 */
	private String describeRecord(int rowId) {
		int recordIndex = dataTable.findIndex(rowId);
		String movingText = HelpStrings.pickByLocale(
			"\u0432\u044b\u0431\u0435\u0440\u0438 \u0437\u0430\u043f\u0438\u0441\u044c", "select record");
		if (recordIndex >= 0) {
			int treeFieldRow = findFieldRow(fieldIndexForTree);
			int lastFieldRow = findFieldRow(lastFieldIndex);
			// The columnLayout row's column 5 gives the data field index to read.
			if (treeFieldRow >= 0) {
				movingText = dataTable.getString(recordIndex, defaultSettings.getInt(treeFieldRow, 5));
			} else if (lastFieldRow >= 0) {
				movingText = dataTable.getString(recordIndex, defaultSettings.getInt(lastFieldRow, 5));
			}
			if (TextUtils.isEmpty(movingText)) {
				movingText = String.format(
					HelpStrings.pickByLocale("\u0437\u0430\u043f\u0438\u0441\u044c %d", "record %d"),
					Integer.valueOf(rowId));
			}
			// For example, a 30-character name keeps its first 24 characters followed by "...".
			if (movingText.length() > 24) {
				movingText = movingText.substring(0, 24) + "...";
			}
		}
		return movingText;
	}

	/**
	 * Shows or hides each options button according to the current folder depth, selection and
	 * moving record. Texts that call describeRecord are rebuilt only when the selection or moving
	 * id changed since the last call.
	 */
	public final void updateOptionButtons() {
		if (tableAdapter.depth > 0) {
			setButtonVisibility(topLevelButton, View.VISIBLE);
			setButtonVisibility(levelUpButton, View.VISIBLE);
		} else {
			setButtonVisibility(topLevelButton, View.GONE);
			setButtonVisibility(levelUpButton, View.GONE);
		}
		int recordIndex = dataTable.findIndex(selectedRow);
		if (dataTable.findIndex(selectedRow) >= 0
				&& (dataTable.tree.isExpandedRow(recordIndex) || dataTable.tree.isSelectedRow(recordIndex))) {
			setButtonVisibility(enterFolderButton, View.VISIBLE);
		} else {
			setButtonVisibility(enterFolderButton, View.GONE);
		}
		// The moving record is reported alone only while nothing is selected; once a target is
		// selected, the move button below takes over.
		if (dataTable.findIndex(movingRow) >= 0 && dataTable.findIndex(selectedRow) < 0) {
			String movingText = String.format(
				HelpStrings.pickByLocale(
					"\u043f\u0435\u0440\u0435\u043c\u0435\u0449\u0435\u043d\u0438\u0435 \u0437\u0430\u043f\u0438\u0441\u0438\n\"%s\"",
					"moving record\n\"%s\""),
				describeRecord(movingRow));
			setButtonText(movingRecordButton, movingText);
			setButtonVisibility(movingRecordButton, View.VISIBLE);
		} else {
			setButtonVisibility(movingRecordButton, View.GONE);
		}
		if (dataTable.findIndex(selectedRow) >= 0) {
			// The start button reads "moving record started" when the selected record is already
			// the moving one.
			if (lastSelectedRow != selectedRow || lastMovingRow != movingRow) {
				String selText = describeRecord(selectedRow);
				setButtonText(startMovingButton, movingRow == selectedRow ?
					String.format(HelpStrings.pickByLocale(
						"\u043f\u0435\u0440\u0435\u043c\u0435\u0449\u0435\u043d\u0438\u0435 \u0437\u0430\u043f\u0438\u0441\u0438 \u043d\u0430\u0447\u0430\u0442\u043e\n\"%s\"",
						"moving record started\n\"%s\""), selText) :
					String.format(HelpStrings.pickByLocale(
						"\u043d\u0430\u0447\u0430\u0442\u044c \u043f\u0435\u0440\u0435\u043c\u0435\u0449\u0435\u043d\u0438\u0435 \u0437\u0430\u043f\u0438\u0441\u0438\n\"%s\"",
						"start moving record\n\"%s\""), selText));
			}
			setButtonVisibility(moveUpButton, View.VISIBLE);
			setButtonVisibility(moveDownButton, View.VISIBLE);
			setButtonVisibility(moveToListTopButton, View.VISIBLE);
			setButtonVisibility(moveToListBottomButton, View.VISIBLE);
			setButtonVisibility(startMovingButton, View.VISIBLE);
		} else {
			setButtonVisibility(moveUpButton, View.GONE);
			setButtonVisibility(moveDownButton, View.GONE);
			setButtonVisibility(moveToListTopButton, View.GONE);
			setButtonVisibility(moveToListBottomButton, View.GONE);
			setButtonVisibility(startMovingButton, View.GONE);
		}
		if (dataTable.groupIndexOf(selectedRow) >= 0) {
			setButtonVisibility(moveToParentTopButton, View.VISIBLE);
			setButtonVisibility(moveToParentBottomButton, View.VISIBLE);
		} else {
			setButtonVisibility(moveToParentTopButton, View.GONE);
			setButtonVisibility(moveToParentBottomButton, View.GONE);
		}
		// Moving needs two different existing records: the moving one and the selected target.
		if (selectedRow != movingRow && dataTable.findIndex(movingRow) >= 0 && dataTable.findIndex(selectedRow) >= 0) {
			if (lastSelectedRow != selectedRow || lastMovingRow != movingRow) {
				String movText = describeRecord(movingRow);
				String selText = describeRecord(selectedRow);
				setButtonText(moveRecordButton, String.format(
					HelpStrings.pickByLocale(
						"\u043f\u0435\u0440\u0435\u043c\u0435\u0441\u0442\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c\n\"%s\"\n\u0441\u044e\u0434\u0430\n\"%s\"",
						"move record\n\"%s\"\nto record\n\"%s\""),
					movText, selText));
			}
			setButtonVisibility(moveRecordButton, View.VISIBLE);
			setButtonVisibility(insertRefButton, View.VISIBLE);
		} else {
			setButtonVisibility(moveRecordButton, View.GONE);
			setButtonVisibility(insertRefButton, View.GONE);
		}
		// The close button is needed only when outside touches no longer close the popup.
		if (optionsWindowAlwaysOnTop) {
			setButtonVisibility(closeButton, View.VISIBLE);
		} else {
			setButtonVisibility(closeButton, View.GONE);
		}
		lastSelectedRow = selectedRow;
		lastMovingRow = movingRow;
	}

	/**
	 * Builds one side menu line of icon, text and help buttons. Each carries the row key as its
	 * tag so the click listeners can find the menu row. Keys -1 and -2 are the built-in back and
	 * minimize entries, which have no model row (row is -1).
	 */
	private void addRowMenuItem(LinearLayout layout, Integer rowKey, int row, String iconCode,
			int iconId, String text, String helpText) {
		String shownIconCode;
		// Icon precedence: the explicit code, then the row's system icon name, then the explicit
		// resource, then the row's resource. A row with none of them gets the submenu icon when it
		// is expanded and the action icon otherwise.
		if (row >= 0) {
			shownIconCode = TextUtils.isEmpty(iconCode) ? columnMenuSource.getString(row, 2) : iconCode;
			if (iconId <= 0) {
				iconId = columnMenuSource.getInt(row, 3);
			}
			if (TextUtils.isEmpty(shownIconCode) && iconId <= 0) {
				iconId = columnMenuSource.tree.isExpandedRow(row) ?
					com.alrevia.R.drawable.ic_menu_podmenu :
					com.alrevia.R.drawable.ic_menu_deystvie;
			}
		} else {
			shownIconCode = iconCode;
		}
		LinearLayout line = new LinearLayout(getContext());
		line.setOrientation(LinearLayout.HORIZONTAL);
		line.setGravity(Gravity.CENTER_VERTICAL);
		Button iconButton = new Button(getContext());
		iconButton.setTag(rowKey);
		// A non-empty icon code is looked up among the platform's drawables by name.
		if (TextUtils.isEmpty(shownIconCode)) {
			iconButton.setBackgroundResource(iconId);
		} else {
			iconButton.setBackgroundResource(
				Resources.getSystem().getIdentifier("android:drawable/" + shownIconCode, null, null));
		}
		// Icons are slightly transparent in menu states 0 and 1 and opaque in state 2, which shows
		// icons only.
		if (menuState <= 1) {
			iconButton.getBackground().setAlpha(223);
		} else {
			iconButton.getBackground().setAlpha(255);
		}
		iconButton.setOnClickListener(buttonClickListener);
		line.addView(iconButton, -2, -2);
		Button textButton = new Button(getContext());
		textButton.setTag(rowKey);
		textButton.setText(text);
		if (row >= 0 && columnMenuSource.getBool(row, 5)) {
			textButton.setGravity(Gravity.LEFT);
			setButtonChecked(textButton, columnMenuSource.getBool(row, 6));
		}
		textButton.getBackground().setAlpha(223);
		textButton.setOnClickListener(buttonClickListener);
		if (menuState > 1) {
			textButton.setVisibility(View.GONE);
		}
		// The text button has a fixed width of 200 pixels.
		line.addView(textButton, 200, -2);
		String shownHelpText = TextUtils.isEmpty(helpText) ? text : helpText;
		Button helpButton = new Button(getContext());
		// A row key of zero or more lets the tooltip listener read the help from the model.
		// Otherwise the help text itself becomes the tag and is shown directly.
		if (rowKey != null && rowKey.intValue() >= 0) {
			helpButton.setTag(rowKey);
		} else {
			helpButton.setTag(shownHelpText);
		}
		helpButton.setBackgroundResource(com.alrevia.R.drawable.ic_menu_pomosh);
		helpButton.getBackground().setAlpha(223);
		helpButton.setOnClickListener(tooltipClickListener);
		if (menuState > 0) {
			helpButton.setVisibility(View.GONE);
		}
		line.addView(helpButton, -2, -2);
		// Storing the views in columns 10 to 12 lets updateInsertReferenceIcon and
		// ButtonClickListener reach them; clearViews drops them on refresh and on detach.
		if (row >= 0) {
			columnMenuSource.setObject(row, 11, textButton);
			columnMenuSource.setObject(row, 10, iconButton);
			columnMenuSource.setObject(row, 12, line);
		}
		layout.addView(line, -1, -2);
	}

	/**
	 * Adds a 5-pixel strip with 10-pixel side margins between menu sections.
	 */
	private final void addSeparator(LinearLayout layout) {
		LinearLayout separator = new LinearLayout(getContext());
		separator.setOrientation(LinearLayout.HORIZONTAL);
		separator.setGravity(Gravity.CENTER_VERTICAL);
		separator.setBackgroundColor(0x4F080808);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 5);
		lp.setMargins(10, 0, 10, 5);
		layout.addView(separator, lp);
	}

	/**
	 * Rebuilds the whole side menu from columnMenuSource inside the activity's main_scrollpopup
	 * and main_layoutpopup views. The layout matches menuState, and the method ends by syncing
	 * item states through updateMenuState.
	 */
	public final void refreshMenu() {
		columnMenuSource.clearViews();
		ScrollView scrollView = (ScrollView) ((Activity) getContext()).findViewById(com.alrevia.R.id.main_scrollpopup);
		// States 0 and 1 leave the scroll container transparent; state 2 gives it a mostly opaque
		// white background.
		if (menuState <= 1) {
			scrollView.setBackgroundColor(0xFFFFFF);
		} else {
			scrollView.setBackgroundColor(0xCFFFFFFF);
		}
		LinearLayout layout = (LinearLayout) ((Activity) getContext()).findViewById(com.alrevia.R.id.main_layoutpopup);
		layout.removeAllViews();
		if (menuState <= 1) {
			layout.getBackground().setAlpha(223);
		} else {
			layout.getBackground().setAlpha(255);
		}
		// The listener runs before any item is built, after the old views were cleared.
		if (onMenuChangedListener != null) {
			onMenuChangedListener.onMenuChanged();
		}
		// Inside a submenu, its parent item comes first and is set off by a separator; clicking it
		// shows help rather than opening it again.
		if (columnMenuSource.sorter.depth > 0) {
			int parentRecord = columnMenuSource.findIndex(columnMenuSource.sorter.anchorRow);
			addRowMenuItem(layout, Integer.valueOf(columnMenuSource.rowId(parentRecord)), parentRecord, null, -1,
				columnMenuSource.getString(parentRecord, 0), columnMenuSource.getString(parentRecord, 1));
			addSeparator(layout);
		}
		// Items follow the menu sorter's order, and rows with column 8 set are left out.
		for (int i = 0; i < columnMenuSource.sorter.getVisibleCount(); i++) {
			int row = columnMenuSource.sorter.getRow(i);
			if (!columnMenuSource.getBool(row, 8)) {
				addRowMenuItem(layout, Integer.valueOf(columnMenuSource.rowId(row)), row, null, -1,
					columnMenuSource.getString(row, 0), columnMenuSource.getString(row, 1));
			}
		}
		addSeparator(layout);
		// The minimize entry is always last but one; its icon shows whether the next press widens
		// or narrows the panel.
		addRowMenuItem(layout, Integer.valueOf(-2), -1, null,
			menuState <= 1 ? com.alrevia.R.drawable.ic_menu_svernpan : com.alrevia.R.drawable.ic_menu_svernpanleft,
			HelpStrings.pickByLocale(
				"\u0421\u0432\u0435\u0440\u043d\u0443\u0442\u044c \u043f\u0430\u043d\u0435\u043b\u044c",
				"Minimize panel"),
			HelpStrings.panelMinimizeHelp);
		// Previous menu appears only inside a submenu.
		if (columnMenuSource.sorter.depth > 0) {
			addRowMenuItem(layout, Integer.valueOf(-1), -1, null, com.alrevia.R.drawable.ic_menu_undo,
				HelpStrings.pickByLocale(
					"\u041f\u0440\u0435\u0434\u044b\u0434\u0443\u0449\u0435\u0435 \u043c\u0435\u043d\u044e",
					"Previous menu"),
				HelpStrings.backToMenuTitle);
		}
		updateMenuState();
	}

	/**
	 * Reports false, instead of failing, when the activity has no menu container.
	 */
	public final boolean isMenuVisible() {
		ScrollView scrollView = (ScrollView) ((Activity) getContext()).findViewById(com.alrevia.R.id.main_scrollpopup);
		return scrollView != null && scrollView.getVisibility() == View.VISIBLE;
	}

	/**
	 * The menu is rebuilt only when it becomes visible, so its contents reflect the state at
	 * opening.
	 */
	public final void toggleMenu() {
		ScrollView scrollView = (ScrollView) ((Activity) getContext()).findViewById(com.alrevia.R.id.main_scrollpopup);
		if (scrollView.getVisibility() == View.VISIBLE) {
			scrollView.setVisibility(View.GONE);
		} else {
			scrollView.setVisibility(View.VISIBLE);
		}
		if (scrollView.getVisibility() == View.VISIBLE) {
			refreshMenu();
		}
	}

	/**
	 * Enables, shows and relabels menu items by the option ids that ButtonClickListener
	 * dispatches. It follows the same rules updateOptionButtons applies to the popup buttons.
	 */
	public final void updateMenuState() {
		boolean hasLevelUp = tableAdapter.depth > 0;
		columnMenuSource.setItemEnabled(1040001, hasLevelUp);
		columnMenuSource.setItemEnabled(1040002, hasLevelUp);
		int recordIndex = dataTable.findIndex(selectedRow);
		boolean hasChildren = dataTable.findIndex(selectedRow) >= 0
			&& (dataTable.tree.isExpandedRow(recordIndex) || dataTable.tree.isSelectedRow(recordIndex));
		columnMenuSource.setItemEnabled(1040003, hasChildren);
		// 1022002, handled by showMoveHint, is visible only while a moving record exists and
		// nothing is selected.
		if (dataTable.findIndex(movingRow) >= 0 && dataTable.findIndex(selectedRow) < 0) {
			columnMenuSource.setItemText(1022002, String.format(HelpStrings.movingRecordFormat, describeRecord(movingRow)));
			columnMenuSource.setItemVisible(1022002, true);
		} else {
			columnMenuSource.setItemVisible(1022002, false);
		}
		boolean isSelection = dataTable.findIndex(selectedRow) >= 0;
		columnMenuSource.setItemEnabled(1021002, isSelection);
		columnMenuSource.setItemEnabled(1021003, isSelection);
		columnMenuSource.setItemEnabled(1021006, isSelection);
		columnMenuSource.setItemEnabled(1021007, isSelection);
		columnMenuSource.setItemEnabled(1022003, isSelection);
		columnMenuSource.setItemVisible(1022001, !isSelection);
		columnMenuSource.setItemVisible(1021001, !isSelection);
		if (isSelection) {
			// Item texts that call describeRecord are rebuilt only when the selection or moving id
			// changed since the last call.
			if (lastMenuSelectedRow != selectedRow || lastMenuMovingRow != movingRow) {
				String selText = describeRecord(selectedRow);
				columnMenuSource.setItemText(1022003, movingRow == selectedRow ?
					String.format(HelpStrings.movingRecordStartedFormat, selText) :
					String.format(HelpStrings.startMovingRecordFormat, selText));
			}
		} else {
			columnMenuSource.setItemText(1022003, HelpStrings.startMovingSelectedLabel);
		}
		// 1021004 and 1021005, the Inside moves, need the selected record to have a parent.
		boolean hasParent = dataTable.groupIndexOf(selectedRow) >= 0;
		columnMenuSource.setItemEnabled(1021004, hasParent);
		columnMenuSource.setItemEnabled(1021005, hasParent);
		if (selectedRow != movingRow && dataTable.findIndex(movingRow) >= 0 && dataTable.findIndex(selectedRow) >= 0) {
			if (lastMenuSelectedRow != selectedRow || lastMenuMovingRow != movingRow) {
				String movText = describeRecord(movingRow);
				String selText = describeRecord(selectedRow);
				columnMenuSource.setItemText(1022004, String.format(
					HelpStrings.pickByLocale(
						"\u043f\u0435\u0440\u0435\u043c\u0435\u0441\u0442\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c\n\"%s\"\n\u0441\u044e\u0434\u0430\n\"%s\"",
						"move record\n\"%s\"\nto record\n\"%s\""),
					movText, selText));
			}
			columnMenuSource.setItemEnabled(1022004, true);
			columnMenuSource.setItemEnabled(1022005, true);
		} else {
			columnMenuSource.setItemText(1022004, HelpStrings.pickByLocale(
				"\u043f\u0435\u0440\u0435\u043c\u0435\u0441\u0442\u0438\u0442\u044c \u0437\u0430\u043f\u0438\u0441\u044c",
				"move record"));
			columnMenuSource.setItemEnabled(1022004, false);
			columnMenuSource.setItemEnabled(1022005, false);
		}
		lastMenuSelectedRow = selectedRow;
		lastMenuMovingRow = movingRow;
	}

	public final void setOnBackConfirmationListener(BackConfirmation listener) {
		backConfirmation = listener;
	}

	public final void setOnButtonBackListener(ActionListener listener) {
		onButtonBackListener = listener;
	}

	public final void setOnButtonAddListener(ActionListener listener) {
		onButtonAddListener = listener;
	}

	public final void setOnButtonEditListener(ActionListener listener) {
		onButtonEditListener = listener;
	}

	public final void setOnButtonRemoveListener(ActionListener listener) {
		onButtonRemoveListener = listener;
	}

	public final void setOnBeforeCellClickListener(CellClickListener listener) {
		beforeCellClickListener = listener;
	}

	public final void setOnAfterCellEditListener(CellClickListener listener) {
		afterCellEditListener = listener;
	}

	public final void setOnBeforeOutlineMoveListener(OutlineMoveListener listener) {
		beforeOutlineMoveListener = listener;
	}

	public final void setOnAfterOutlineMoveListener(OutlineMoveListener listener) {
		afterOutlineMoveListener = listener;
	}

	/**
	 * Lets the host react to folder changes, for example to update its own controls.
	 */
	private void notifyLayoutChanged() {
		if (onLayoutChangedListener != null) {
			onLayoutChangedListener.run();
		}
	}

	/**
	 * Retrieves screen orientation.
	 */
	private int currentOrientation() {
		int retval = getResources().getConfiguration().orientation;
		// An undefined configuration falls back to the display rotation. At rotation 0, width and
		// height decide between square, portrait and landscape; any other rotation value is
		// returned as it is.
		if (retval == Configuration.ORIENTATION_UNDEFINED) {
			Display defaultDisplay = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
			retval = defaultDisplay.getOrientation();
			if (retval == Surface.ROTATION_0) {
				if (defaultDisplay.getWidth() == defaultDisplay.getHeight()) {
					retval = Configuration.ORIENTATION_SQUARE;
				} else if (defaultDisplay.getWidth() < defaultDisplay.getHeight()) {
					retval = Configuration.ORIENTATION_PORTRAIT;
				} else {
					retval = Configuration.ORIENTATION_LANDSCAPE;
				}
			}
		}
		return retval;
	}

	/**
	 * Rereads settings on screen orientation change.
	 */
	public final void checkOrientationChange() {
		int curr = currentOrientation();
		// Settings are saved under the old orientation, the new value is stored, and then they are
		// read back and saved again. From then on the draw and touch code read the width slot for
		// the new orientation.
		if (orientation != curr) {
			saveCurrentSettings();
			orientation = curr;
			loadSettings();
			saveCurrentSettings();
		}
	}

	/**
	 * True when either index is negative. Otherwise the record at fromIndex must have the record
	 * at toIndex as its ancestor at toIndex's depth, that is, it must lie inside that subtree.
	 */
	private boolean canMoveTo(int toIndex, int fromIndex) {
		if (toIndex >= 0 && fromIndex >= 0) {
			ColumnTable.RowLinks tree = dataTable.tree;
			int depth = tree.depth[tree.owner.toColumnIndex(toIndex)];
			if (tree.ancestors[depth][tree.owner.toColumnIndex(fromIndex)] != dataTable.rowId(toIndex)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Opens the record at rowIndex as the current folder. A negative index shows a toast instead.
	 */
	public final void selectRow(int rowIndex) {
		if (rowIndex < 0) {
			HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
		} else {
			// A selection that would lie outside the new folder is dropped.
			if (!canMoveTo(rowIndex, dataTable.findIndex(selectedRow))) {
				selectedRow = -1;
			}
			tableAdapter.selectRow(rowIndex);
			invalidate();
			requestLayout();
			// A new folder always starts scrolled to the top.
			verticalScroll.scrollTo(verticalScroll.getScrollX(), 0);
			notifyLayoutChanged();
		}
	}

	public final void scrollToTop() {
		verticalScroll.scrollTo(verticalScroll.getScrollX(), 0);
	}

	/**
	 * Keeps the list from resting past its end. Fewer rows than fit scrolls to the top; otherwise
	 * the first row is capped. For example, 100 rows with 20 visible cap the first row at 81.
	 */
	public final void clampScroll() {
		if (tableAdapter.getVisibleCount() < visibleRowCount) {
			verticalScroll.scrollTo(verticalScroll.getScrollX(), 0);
		} else {
			// don't scroll past the last row
			int maxFirstRow = tableAdapter.getVisibleCount() - visibleRowCount + 1;
			// firstVisibleRow comes from the last draw, so this check uses the geometry of that
			// draw.
			if (firstVisibleRow > maxFirstRow) {
				scrollToRowIfNeeded(maxFirstRow);
			}
		}
	}

	/**
	 * Puts the given adapter position just below the header area. For example, rowHeight 40, row
	 * 10 and a header 60 pixels tall on screen give scroll y 460. A negative position only
	 * redraws.
	 */
	private void scrollToRowIfNeeded(int row) {
		if (row >= 0) {
			// bodyTopY - scrollY is the height of the history and header band on screen, so the
			// target row lands just below it.
			verticalScroll.scrollTo(verticalScroll.getScrollX(),
				(int) (row * rowHeight + (bodyTopY - verticalScroll.getScrollY())));
		} else {
			invalidate();
		}
	}

	/**
	 * Uses the adapter position of the selected record; a record missing from the adapter only
	 * redraws.
	 */
	public final void scrollToSelectedRow() {
		scrollToRowIfNeeded(tableAdapter.getPosition(dataTable.findIndex(selectedRow)));
	}

	public final void scrollToRow(int rowIndex) {
		if (!isRowVisible(rowIndex)) {
			scrollToRowIfNeeded(tableAdapter.getPosition(rowIndex));
		}
	}

	public final boolean isSelectedRowVisible() {
		return isRowVisible(dataTable.findIndex(selectedRow));
	}

	/**
	 * Rows the adapter does not hold count as visible, so callers do not scroll for them. The
	 * last, partly shown row counts as hidden: with first row 10 and 12 visible, positions 10 to
	 * 20 count as visible.
	 */
	private boolean isRowVisible(int row) {
		int position = tableAdapter.getPosition(row);
		return position < 0 || position >= firstVisibleRow && position < firstVisibleRow + visibleRowCount - 1;
	}

	/**
	 * Edits the date part of a Long field. The time of day is kept, seconds and milliseconds
	 * become zero, and a value of zero or below starts the picker at the current date.
	 */
	public final void showDatePicker(final CellInfo cell, final int column) {
		final Calendar calendar = Calendar.getInstance();
		long n = dataTable.getLong(cell.rowKey, column);
		if (n > 0L) {
			calendar.setTimeInMillis(n);
		}
		// The hour and minute are captured before the dialog opens, so the existing time is
		// written back with the new date.
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int minute = calendar.get(Calendar.MINUTE);
		new DatePickerDialog((Activity) getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public final void onDateSet(DatePicker view, int year, int month, int day) {
				// Months are zero-based here, the same as in Calendar and DatePicker.
				calendar.set(year, month, day, hour, minute, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				dataTable.setLong(cell.rowKey, column, calendar.getTimeInMillis());
				if (afterCellEditListener == null || !afterCellEditListener.onCellClick(cell)) {
					invalidate();
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
	}

	/**
	 * Edits the time of a Long field in a 24-hour picker, keeping its date. Seconds and
	 * milliseconds become zero.
	 */
	public final void showTimePicker(final CellInfo cell, final int column) {
		final Calendar calendar = Calendar.getInstance();
		long n = dataTable.getLong(cell.rowKey, column);
		if (n > 0L) {
			calendar.setTimeInMillis(n);
		}
		final int day = calendar.get(Calendar.DAY_OF_MONTH);
		final int month = calendar.get(Calendar.MONTH);
		final int year = calendar.get(Calendar.YEAR);
		new TimePickerDialog((Activity) getContext(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public final void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
				calendar.set(year, month, day, hourOfDay, minuteOfHour, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				dataTable.setLong(cell.rowKey, column, calendar.getTimeInMillis());
				if (afterCellEditListener == null || !afterCellEditListener.onCellClick(cell)) {
					invalidate();
				}
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A replayed long press arrives with a null event, so super and every getAction call are
		// skipped and the saved down position is used as an ACTION_UP.
		if (!longPressActive) {
			super.onTouchEvent(event);
		}
		// Events whose pointer index bits are set, meaning extra fingers, are ignored.
		if (!longPressActive && (event.getAction() & ~MotionEvent.ACTION_MASK) != 0) {
			return false;
		}
		int action = longPressActive ? MotionEvent.ACTION_UP : event.getAction() & MotionEvent.ACTION_MASK;
		float touchX = longPressActive ? this.touchDownX : event.getX();
		float touchY = longPressActive ? this.touchDownY : event.getY();

		// Icons are tested only on ACTION_DOWN, against the bounds set by the last draw, and the
		// first hit consumes the event. A hit on an icon whose listener is null is still consumed.
		if (showBottomIcons && action == MotionEvent.ACTION_DOWN) {
			// The expand icon acts as the level-up button when inside a folder; with
			// useBackListener it calls the back listener instead.
			if ((tableAdapter.depth > 0 || useBackListener) && expandIcon.getBounds().contains((int) touchX, (int) touchY)) {
				if (useBackListener) {
					if (onButtonBackListener != null) {
						onButtonBackListener.onAction();
					}
				} else {
					moveUpLevel();
				}
				return true;
			}
			if (showBackIcon && backIcon.getBounds().contains((int) touchX, (int) touchY)) {
				onBackPressed();
				return true;
			}
			if (showAddIcon && addIcon.getBounds().contains((int) touchX, (int) touchY)) {
				if (onButtonAddListener != null) {
					onButtonAddListener.onAction();
				}
				return true;
			}
			if (showDeleteIcon && deleteIcon.getBounds().contains((int) touchX, (int) touchY)) {
				if (onButtonRemoveListener != null) {
					onButtonRemoveListener.onAction();
				}
				return true;
			}
			if (showEditIcon && editIcon.getBounds().contains((int) touchX, (int) touchY)) {
				if (onButtonEditListener != null) {
					onButtonEditListener.onAction();
				}
				return true;
			}
			if (showSettingsIcon && settingsIcon.getBounds().contains((int) touchX, (int) touchY)) {
				showSettingsPopup();
				return true;
			}
			if (showNavigateIcon && navigateIcon.getBounds().contains((int) touchX, (int) touchY)) {
				if (isOptionsWindowShowing()) {
					optionsWindow.dismiss();
				} else {
					showOptionsPopup();
				}
				return true;
			}
			// Extra icons are tested after the built-in ones, matching the order in which they are
			// drawn.
			for (int i = 0; i < extraMenuItems.size(); i++) {
				ColumnMenuItem item = extraMenuItems.get(i);
				if (item.visible && item.icon.getBounds().contains((int) touchX, (int) touchY)) {
					if (item.listener != null) {
						item.listener.onAction();
					}
					return true;
				}
			}
		}

		boolean resizable = false;
		// The scroll offsets let positions in the scrolled content be converted back to positions
		// on screen.
		int scrollX = horizontalScroll.getScrollX();
		int scrollY = verticalScroll.getScrollY();
		int row;
		boolean secondLine;
		boolean inBody;
		boolean inHeader;
		boolean inHistory;
		if (touchY <= headerBottomY) {
			// folder history area
			if (folderHistoryMode == 0) {
				// In single-line history the band is split into depth + 1 equal columns, and row
				// is the column index. For example, a width of 600 and depth 2 give 200-pixel
				// columns, so x 450 with no scroll gives column 2.
				row = (int) ((touchX - scrollX) / (verticalScroll.getWidth() / (tableAdapter.depth + 1)));
			} else {
				// In multi-line history each level takes one line; row 0 is the top level entry.
				row = (int) ((touchY - scrollY) / (lineHeight * (twoLineCells ? 2 : 1)));
			}
			secondLine = false;
			inBody = false;
			inHeader = false;
			inHistory = true;
		} else if (touchY <= bodyTopY) {
			// Header touches all share row 1, so press and release in the header always match.
			row = 1;
			secondLine = false;
			inBody = false;
			inHeader = true;
			inHistory = false;
		} else {
			// Body rows are counted from the top of the visible body, not from the start of the
			// list; the scroll offset is added later to get the adapter position.
			row = (int) ((touchY - bodyTopY) / rowHeight);
			// Marks touches in the lower half of a two-line row; the Long editor uses this to
			// choose between date and time.
			secondLine = twoLineCells && touchY - bodyTopY - row * rowHeight >= lineHeight;
			inBody = true;
			inHeader = false;
			inHistory = false;
		}

		// x walks the column left edges, starting after the cursor strip.
		int x = this.leftOffset;
		int cellColumn;
		findColumn: {
			// -2 marks the cursor strip at the left, -1 marks no column, and other values are
			// columnLayout rows.
			if (touchX < this.leftOffset + scrollX && (inHeader || inBody)) {
				cellColumn = -2;
			} else {
				if (touchX >= scrollX + this.leftOffset && (inHeader || inBody)) {
					// Same visibility rule as drawing: a shown column (column 32) that is not
					// hidden in two-line mode (column 23).
					for (cellColumn = findNextVisibleRow(-1); cellColumn >= 0; cellColumn = findNextVisibleRow(cellColumn)) {
						if ((!twoLineCells || !defaultSettings.getBool(cellColumn, 23)) && defaultSettings.getBool(cellColumn, 32)) {
							int columnWidth = defaultSettings.getInt(cellColumn, orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
							// In the header, 10 pixels either side of a column's right edge,
							// padding included, starts a resize of that column.
							if (inHeader && touchX >= x + columnWidth - 10 && touchX < x + columnWidth + columnPadding + 10) {
								resizable = true;
								break findColumn;
							}
							if (touchX >= x && touchX < x + columnWidth) {
								break findColumn;
							}
							x += columnWidth + columnPadding;
						}
					}
				}
				// Also reached for touches right of the last column and for any touch in the
				// history area.
				cellColumn = -1;
			}
		}

		boolean keepState;
		// The down state is kept so the matching ACTION_UP can be compared with it.
		if (action == MotionEvent.ACTION_DOWN) {
			touchRow = row;
			touchCell = cellColumn;
			this.touchDownX = touchX;
			this.touchDownY = touchY;
			// The start width comes from the slot for the current orientation.
			if (resizable) {
				resizeStartWidth = defaultSettings.getInt(touchCell, orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
			}
			touchInHistory = inHistory;
			touchInHeader = inHeader;
			touchResizing = resizable;
			touchInBody = inBody;
			keepState = true;
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (touchResizing) {
				int oldWidth = defaultSettings.getInt(touchCell, orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
				// New width = start width + drag distance, at least 15. For example, start 120
				// pressed at x 300 and dragged to x 260 gives 80. The value is written straight
				// into the layout prefs.
				int width = resizeStartWidth - (int) (this.touchDownX - touchX);
				if (width < 15) {
					width = 15;
				}
				defaultSettings.setInt(touchCell, orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2, width);
				// A wider column can enlarge the content, so layout is requested; a narrower one
				// only needs a redraw.
				if (width > oldWidth) {
					requestLayout();
				}
				invalidate();
			}
			keepState = true;
		} else if (action == MotionEvent.ACTION_UP) {
			// Acts only when release and press share the row and the area; touches in the history
			// area and the header also need row zero or more.
			if (row >= 0 && row == touchRow && touchInHistory == inHistory && touchInHeader == inHeader && touchInBody == inBody) {
				if (inHistory) {
					// History entry 0 returns to the top level. Entry r opens level r - 1: the
					// current folder itself at the current depth, otherwise its ancestor at that
					// level.
					if (row == 0) {
						moveToTopLevel();
					} else {
						// The ancestor is taken from the current folder's record, which is the
						// anchor of the adapter.
						int recordIndex = dataTable.findIndex(tableAdapter.anchorRow);
						int level = row - 1;
						if (level != tableAdapter.depth) {
							ColumnTable.RowLinks tree = dataTable.tree;
							recordIndex = dataTable.findIndex(tree.ancestors[level][tree.owner.toColumnIndex(recordIndex)]);
						}
						if (recordIndex >= 0) {
							selectRow(recordIndex);
						}
					}
				} else if (inBody && row == touchRow && cellColumn == touchCell) {
					// The first fully scrolled-off row count plus the on-screen row gives the
					// adapter position.
					int position = (int) (scrollY / rowHeight) + row;
					if (position >= 0 && position < tableAdapter.getVisibleCount()) {
						final CellInfo cell = new CellInfo();
						cell.rowKey = tableAdapter.getRow(position);
						cell.recordKey = dataTable.rowId(cell.rowKey);
						cell.rowIndex = cellColumn;
						// secondLine carries whether the lower line of a two-line cell was touched.
						// The Long editor uses it to choose between date and time.
						cell.secondLine = secondLine;
						cell.fromOutside = longPressActive;
						// A tap moves the selection in Cursor mode only on the cursor strip, and
						// in the other two modes on any column, unless the row is already
						// selected.
						if ((highlightMode == HighlightMode.Cursor && cellColumn == -2
								|| highlightMode == HighlightMode.CursorAndRow
								|| highlightMode == HighlightMode.Hilight) && cell.recordKey != selectedRow) {
							cell.isCursor = true;
						}
						// Tapping the cursor strip of the selected row clears the selection
						// instead.
						if (highlightMode != HighlightMode.None && cellColumn == -2 && cell.recordKey == selectedRow) {
							cell.isHighlight = true;
						}
						// Expanded or selected tree rows can act as folders, from any column or
						// only from the tree column.
						if (cellColumn >= 0 && fieldIndexForTree >= 0
								&& (dataTable.tree.isExpandedRow(cell.rowKey) || dataTable.tree.isSelectedRow(cell.rowKey))) {
							boolean isTreeColumn = fieldIndexForTree >= 0 && defaultSettings.getInt(cellColumn, 0) == fieldIndexForTree;
							if (expandFromAnyColumn || isTreeColumn) {
								ColumnTable.RowLinks tree = dataTable.tree;
								// indent is the right edge of the folder box. For example, record
								// depth 3, folder depth 1 and line height 20 give 60, and with
								// expandOnlyByIcon a tap must fall within x + 60 + 20.
								float indent = (tree.depth[tree.owner.toColumnIndex(cell.rowKey)] - tableAdapter.depth + 1) * cellTextHeight;
								// A long press opens the folder; a short tap toggles it. Both
								// clear the cursor flags so a folder action never also changes the
								// selection.
								if (longPressActive) {
									cell.entersFolder = true;
									cell.isCursor = false;
									cell.isHighlight = false;
								} else if (!expandOnlyByIcon || touchX <= indent + x + cellTextHeight) {
									cell.togglesFolder = true;
									cell.isCursor = false;
									cell.isHighlight = false;
								}
							}
						}
						// Without a cursor or highlight action, the tap toggles a folder, enters
						// it, or falls through to editing.
						if (!cell.isCursor && !cell.isHighlight) {
							if (cell.togglesFolder) {
								// expand or collapse the folder and update its descendants
								RowFilterSort adapter = this.tableAdapter;
								int folderRow = cell.rowKey;
								// The folder's final flag is flipped, and then its descendants are
								// updated according to the new value.
								boolean newState = !dataTable.tree.isFinalRow(cell.rowKey);
								int folderKey = adapter.table.rowId(folderRow);
								ColumnTable.RowLinks tree = adapter.table.tree;
								int folderDepth = tree.depth[tree.owner.toColumnIndex(folderRow)];
								adapter.table.tree.setFinal(folderRow, newState);
								int rowCount = adapter.table.size();
								// sortedRows is walked from the folder onward. The loop stops at
								// the first row whose ancestor at the folder's depth is not the
								// folder, so it relies on each subtree following its root without
								// gaps.
								for (int i = adapter.table.tree.rowPosition[folderRow] + 1; i < rowCount; i++) {
									int child = adapter.table.tree.sortedRows[i];
									ColumnTable.RowLinks childTree = adapter.table.tree;
									if (childTree.ancestors[folderDepth][childTree.owner.toColumnIndex(child)] != folderKey) {
										break;
									}
									boolean hidden;
									// When the flag was cleared, a descendant becomes detached
									// unless an ancestor between the folder and it still has the
									// final flag set. When the flag was set, every descendant's
									// detached flag is cleared.
									if (!newState) {
										boolean ancestorFinal = false;
										int childDepth = childTree.depth[childTree.owner.toColumnIndex(child)];
										for (int level = folderDepth + 1; level < childDepth; level++) {
											if (childTree.isFinalRow(adapter.table.findIndex(
													childTree.ancestors[level][childTree.owner.toColumnIndex(child)]))) {
												ancestorFinal = true;
												break;
											}
										}
										hidden = !ancestorFinal;
									} else {
										hidden = false;
									}
									childTree.setDetached(child, hidden);
								}
								// The adapter index must be rebuilt after flags change, or
								// getVisibleCount() and getRow() keep returning the old visible set.
								adapter.rebuildIndex();
								invalidate();
								requestLayout();
							} else if (cell.entersFolder) {
								selectRow(cell.rowKey);
							} else if ((beforeCellClickListener == null || !beforeCellClickListener.onCellClick(cell)) && cellColumn >= 0) {
								// The per-row flag field, when configured, overrides
								// editableByDefault.
								boolean editable = editableByDefault;
								if (editFlagField >= 0) {
									editable = dataTable.getBool(cell.rowKey, editFlagField);
									if (invertEditFlag) {
										editable = !editable;
									}
								}
								final int fieldIndex = defaultSettings.getInt(cellColumn, 5);
								ColumnTable.Field column = dataTable.fields.get(fieldIndex);
								// Editing needs layout column 21 on the column and an editable
								// row. Plain fields are edited by type; linked fields open a
								// record chooser.
								if (defaultSettings.getBool(cellColumn, 21) && editable) {
									if (!column.linked) {
										switch (dataTable.fields.get(fieldIndex).type) {
										// A Bool that fails passesFilter is drawn with the
										// disabled check and cannot be toggled.
										case Bool:
											if (dataTable.passesFilter(cell.rowKey, fieldIndex)) {
												dataTable.toggleBool(cell.rowKey, fieldIndex);
												if (afterCellEditListener == null || !afterCellEditListener.onCellClick(cell)) {
													invalidate();
												}
											}
											break;
										// Layout columns 13, 14 and 15 are passed through to the
										// calculator for Double fields.
										case Double:
											CalculatorPopupWindow.show((Activity) getContext(),
												dataTable.getDouble(cell.rowKey, fieldIndex),
												defaultSettings.getBool(cellColumn, 13), defaultSettings.getInt(cellColumn, 14),
												defaultSettings.getBool(cellColumn, 15),
												new CalculatorPopupWindow.ValueCallback() {
													@Override
													public final void onValue(double value) {
														dataTable.setDouble(cell.rowKey, fieldIndex, value);
														if (afterCellEditListener == null || !afterCellEditListener.onCellClick(cell)) {
															invalidate();
														}
													}
												});
											break;
										// Int fields pass false and 0 where Double fields pass
										// their columns 13 and 14.
										case Int:
											CalculatorPopupWindow.show((Activity) getContext(),
												dataTable.getInt(cell.rowKey, fieldIndex),
												false, 0, defaultSettings.getBool(cellColumn, 15),
												new CalculatorPopupWindow.ValueCallback() {
													@Override
													public final void onValue(double value) {
														// The cast truncates toward zero, so 3.9 becomes 3
														// and -3.9 becomes -3.
														dataTable.setInt(cell.rowKey, fieldIndex, (int) value);
														if (afterCellEditListener == null || !afterCellEditListener.onCellClick(cell)) {
															invalidate();
														}
													}
												});
											break;
										case String:
											// Only one notes window can be open at a time; while
											// one shows, the tap does nothing.
											if (!NotesPopupWindow.showing) {
												NotesPopupWindow.open((Activity) getContext(),
													dataTable.getString(cell.rowKey, fieldIndex),
													new NotesPopupWindow.OnTextSubmitListener() {
														@Override
														public final void onSubmit(String data) {
															// A null submission is stored as an empty string.
															String stringValue = data == null ? "" : data;
															dataTable.setString(cell.rowKey, fieldIndex, stringValue);
															if (afterCellEditListener == null || !afterCellEditListener.onCellClick(cell)) {
																invalidate();
															}
														}
													});
											}
											break;
										case Long:
											// Columns with layout column 25 ask first: date, time,
											// now, or reset to the field's defaultLong.
											if (defaultSettings.getBool(cellColumn, 25)) {
												CharSequence[] items = {
													HelpStrings.pickByLocale("\u0434\u0430\u0442\u0430", "date"),
													HelpStrings.pickByLocale("\u0432\u0440\u0435\u043c\u044f", "time"),
													HelpStrings.pickByLocale("\u0441\u0435\u0439\u0447\u0430\u0441", "now"),
													HelpStrings.pickByLocale("\u0441\u0442\u0435\u0440\u0435\u0442\u044c", "clear")
												};
												HelpDisplay.showChoiceDialog(getContext(),
													HelpStrings.pickByLocale("\u0434\u0430\u0442\u0430/\u0432\u0440\u0435\u043c\u044f", "date/time"),
													items, new DialogInterface.OnClickListener() {
														@Override
														public final void onClick(DialogInterface dialog, int which) {
															switch (which) {
															case 0: // date
																showDatePicker(cell, fieldIndex);
																break;
															case 1: // time
																showTimePicker(cell, fieldIndex);
																break;
															case 2: // now
																dataTable.setLong(cell.rowKey, fieldIndex,
																	Calendar.getInstance().getTimeInMillis());
																if (afterCellEditListener == null || !afterCellEditListener.onCellClick(cell)) {
																	invalidate();
																}
																break;
															case 3: // clear
																// Clearing writes the field's default value rather
																// than zero.
																dataTable.setLong(cell.rowKey, fieldIndex,
																	dataTable.fields.get(fieldIndex).defaultLong);
																if (afterCellEditListener == null || !afterCellEditListener.onCellClick(cell)) {
																	invalidate();
																}
																break;
															default:
																break;
															}
														}
													});
												break;
											}
											// Column 26 opens the date picker and column 27 the
											// time picker.
											if (defaultSettings.getBool(cellColumn, 26)
													|| defaultSettings.getBool(cellColumn, 25) && !cell.secondLine) {
												showDatePicker(cell, fieldIndex);
											} else if (defaultSettings.getBool(cellColumn, 27)
													|| defaultSettings.getBool(cellColumn, 25) && cell.secondLine) {
												showTimePicker(cell, fieldIndex);
											}
											break;
										default:
											break;
										}
									} else if (column.linkTable != null) {
										// The chooser receives the current key, the edited
										// record's row id and the field index; its result comes
										// back under request code 1008.
										Intent intent = new Intent(getContext(), ActivitySelectSingleRow.class);
										intent.putExtra("callTarget", "selectCustomRecord");
										intent.putExtra("selectedRowKey", dataTable.getInt(cell.rowKey, column.linkIndex));
										intent.putExtra("editingRowKey", dataTable.rowId(cell.rowKey));
										intent.putExtra("fieldIndex", fieldIndex);
										String customTableName = column.linkTable.tableName;
										if (!TextUtils.isEmpty(customTableName)) {
											intent.putExtra("customTableName", customTableName);
										}
										((Activity) getContext()).startActivityForResult(intent, 1008);
									}
								}
							}
						} else {
							// The tap selects the touched record; a highlight tap clears the
							// selection.
							selectedRow = cell.recordKey;
							if (cell.isHighlight) {
								selectedRow = -1;
							}
							invalidate();
						}
					}
				}
			}
			keepState = false;
		} else {
			keepState = true;
		}
		// Resetting here also makes the real ACTION_UP after a long press fall through, because
		// touchRow is then -1.
		if (!keepState) {
			touchRow = -1;
			touchCell = -1;
			touchInHistory = false;
			touchInHeader = false;
			touchResizing = false;
			touchInBody = false;
			longPressActive = false;
		}
		// disable scrolling while a column is resized
		verticalScroll.touchEnabled = !touchResizing;
		horizontalScroll.touchEnabled = !touchResizing;
		return true;
	}

	/**
	 * Only long presses in the body are replayed, as a tap with the long press flags set;
	 * returning true tells the framework the long press was consumed.
	 */
	@Override
	public boolean onLongClick(View view) {
		// touchInBody was set by the preceding ACTION_DOWN.
		if (touchInBody) {
			longPressActive = true;
			onTouchEvent(null);
			return true;
		}
		return false;
	}

	/**
	 * Drops the menu views stored in the model when the view leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (columnMenuSource != null) {
			columnMenuSource.clearViews();
		}
	}

	/**
	 * Lets the vertical scroll parent update its fast scroll handling for the new size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		verticalScroll.updateFastScroll();
	}

	/**
	 * Back returns true after moving up a level while inside a folder and backKeyLevelUp is set;
	 * otherwise it returns false so the host handles it. Menu toggles the side menu when a menu
	 * model exists. Repeated key events are ignored.
	 */
	public final boolean onKeyDownHandled(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK && e.getRepeatCount() == 0) {
			if (backKeyLevelUp && tableAdapter.depth > 0) {
				moveUpLevel();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU && e.getRepeatCount() == 0 && columnMenuSource != null) {
			toggleMenu();
			return true;
		}
		return false;
	}

	/**
	 * Draws a triangle outline with a vertical left edge of arrowSize and a tip at half size to
	 * the right, at x shifted by arrowSize / 3 - 1 plus the local offsets.
	 */
	private void drawUpArrow(Canvas canvas, float x, float y, float localX, float localY, float arrowSize) {
		float cx = x - 1.0F + arrowSize / 3.0F;
		canvas.drawLine(cx + localX, y + localY, cx + localX, y + localY + arrowSize, textPaint);
		canvas.drawLine(cx + localX, y + localY, arrowSize / 2.0F + (cx + localX), arrowSize / 2.0F + (y + localY), textPaint);
		canvas.drawLine(arrowSize / 2.0F + (cx + localX), arrowSize / 2.0F + (y + localY), cx + localX, y + localY + arrowSize, textPaint);
	}

	/**
	 * Draws a triangle outline with a horizontal top edge of arrowSize and a tip half that size
	 * below its middle.
	 */
	private void drawDownArrow(Canvas canvas, float x, float y, float localX, float localY, float arrowSize) {
		float cx = x - 1.0F + arrowSize / 3.0F;
		canvas.drawLine(cx + localX, y + localY, cx + localX + arrowSize, y + localY, textPaint);
		canvas.drawLine(cx + localX, y + localY, arrowSize / 2.0F + (cx + localX), arrowSize / 2.0F + (y + localY), textPaint);
		canvas.drawLine(cx + localX + arrowSize, y + localY, arrowSize / 2.0F + (cx + localX), arrowSize / 2.0F + (y + localY), textPaint);
	}

	/**
	 * Draws text inside maxWidth, using at most two lines when wrap is set. Text that fits is
	 * centered vertically within the two-line cell, and text that does not fit breaks at a space
	 * when the remainder still fits on the second line.
	 */
	private void drawWrappedText(Canvas canvas, float x, float y, String text, float maxWidth,
			boolean wrap, boolean rightAligned, boolean centerAligned, boolean fitAfterWrap) {
		// Null is drawn as "(null)", and line breaks and tabs become spaces so a cell stays on one
		// line.
		String line = (text == null ? "(null)" : text).replaceAll("[\r\n\t]", " ");
		// The baseline lies one pixel below the ascent, so the text top sits at y.
		float cy = y - (textPaint.ascent() + 1.0F);
		// The single-line path cuts the text to what fits. A right-aligned cell with fitAfterWrap
		// draws the full text ending at the right edge, and the caller's clip cuts off the left
		// side.
		if (!wrap) {
			int count = textPaint.breakText(line, true, maxWidth, null);
			if (rightAligned) {
				if (fitAfterWrap) {
					int length = line.length();
					canvas.drawText(line, 0, length, x + maxWidth - textPaint.measureText(line, 0, length), cy, textPaint);
				} else {
					canvas.drawText(line, 0, count, x + maxWidth - textPaint.measureText(line, 0, count), cy, textPaint);
				}
			} else if (centerAligned) {
				canvas.drawText(line, 0, count, x + (maxWidth - textPaint.measureText(line, 0, count)) / 2.0F, cy, textPaint);
			} else {
				canvas.drawText(line, 0, count, x, cy, textPaint);
			}
		} else {
			// The wrap path measures how many characters fit on the first line.
			int count = textPaint.breakText(line, true, maxWidth, null);
			if (count != line.length()) {
				char[] chars = line.toCharArray();
				// look back for a space after which the rest still fits on the second line
				int split = count;
				// Walks back from the first character that does not fit, looking for whitespace,
				// while the remainder after the current position still fits on one line. For
				// "alpha beta gamma" with 12 characters fitting, it steps from 12 back to the
				// space at 10, giving "alpha beta" and "gamma".
				while (true) {
					if (split >= 0) {
						if (Character.isWhitespace(chars[split])) {
							break;
						}
						int rest = chars.length - split - 1;
						if (textPaint.breakText(chars, split + 1, rest, maxWidth, null) >= rest) {
							split--;
							continue;
						}
					}
					split = count;
					break;
				}
				// No usable space was found, so the text breaks hard at the width, and leading
				// spaces of the second line are skipped.
				if (split == count) {
					if (centerAligned) {
						canvas.drawText(chars, 0, count, x + (maxWidth - textPaint.measureText(line, 0, count)) / 2.0F, cy, textPaint);
					} else {
						canvas.drawText(chars, 0, count, x, cy, textPaint);
					}
					float nextY = cy + lineHeight;
					// Spaces at the start of the second line are skipped so it does not begin
					// blank.
					int start = count;
					while (start < chars.length && Character.isWhitespace(chars[start])) {
						start++;
					}
					int end = textPaint.breakText(line, start, line.length(), true, maxWidth, null);
					if (centerAligned) {
						canvas.drawText(chars, start, end, x + (maxWidth - textPaint.measureText(chars, start, end)) / 2.0F, nextY, textPaint);
						return;
					}
					canvas.drawText(chars, start, end, x, nextY, textPaint);
					return;
				}
				// Soft break: the space itself is dropped and the second line starts after it.
				if (centerAligned) {
					canvas.drawText(chars, 0, split, x + (maxWidth - textPaint.measureText(line, 0, split)) / 2.0F, cy, textPaint);
				} else {
					canvas.drawText(chars, 0, split, x, cy, textPaint);
				}
				float nextY = lineHeight + cy;
				// The second line is cut to maxWidth as well.
				int start = split + 1;
				int end = textPaint.breakText(chars, start, chars.length - start, maxWidth, null);
				if (centerAligned) {
					canvas.drawText(chars, start, end, x + (maxWidth - textPaint.measureText(chars, start, end)) / 2.0F, nextY, textPaint);
					return;
				}
				canvas.drawText(chars, start, end, x, nextY, textPaint);
				return;
			}
			// Text that fits is centered on the two-line cell by shifting it down half a line.
			float middleY = cy + lineHeight / 2.0F;
			if (rightAligned) {
				if (fitAfterWrap) {
					int length = line.length();
					canvas.drawText(line, 0, length, x + maxWidth - textPaint.measureText(line, 0, length), middleY, textPaint);
				} else {
					canvas.drawText(line, 0, count, x + maxWidth - textPaint.measureText(line, 0, count), middleY, textPaint);
				}
			} else if (centerAligned) {
				canvas.drawText(line, 0, count, x + (maxWidth - textPaint.measureText(line, 0, count)) / 2.0F, middleY, textPaint);
			} else {
				canvas.drawText(line, 0, count, x, middleY, textPaint);
			}
		}
	}

	/**
	 * Draws one bottom icon over a rectangle of iconBackgroundColor at alpha 192. It sets the
	 * drawable bounds that onTouchEvent tests, then moves the working rectangle one step left.
	 */
	private final void drawIconButton(Canvas canvas, Drawable drawable, boolean wrapAfter) {
		drawable.setVisible(true, false);
		textPaint.setColor(iconBackgroundColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAlpha(192);
		canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, textPaint);
		textPaint.setAlpha(255);
		drawable.setBounds(rectLeft, rectTop, rectRight, rectBottom);
		drawable.draw(canvas);
		// Icons fill a row from right to left. The row wraps upward when the next icon would start
		// left of the visible area, or, outside landscape, after an item that asks for it.
		rectLeft -= iconStepX;
		rectRight -= iconStepX;
		// next icon row
		if (rectLeft < horizontalScroll.getScrollX() || orientation != Configuration.ORIENTATION_LANDSCAPE && wrapAfter) {
			settingsRectTop -= iconStepY;
			settingsRectBottom -= iconStepY;
			rectLeft = settingsRectLeft;
			rectTop = settingsRectTop;
			rectRight = settingsRectRight;
			rectBottom = settingsRectBottom;
		}
	}

	/**
	 * Draws the value of one field of one row inside a column cell, by field type. Numbers and
	 * dates are right-aligned at the column's right edge and built in the charsBuffer and
	 * numberBuilder passed in from onDraw.
	 */
	private void drawCell(Canvas canvas, int rowKey, int fieldCursorRow, boolean secondPart, boolean twoLines,
			boolean rightAligned, boolean centerAligned, boolean fitAfterWrap, int left, float indent,
			float topY, float textY, float boxSize, float boxPadding, char[] charsBuffer, StringBuilder numberBuilder) {
		int columnWidth = defaultSettings.getInt(fieldCursorRow, orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
		int realFieldIndex = defaultSettings.getInt(fieldCursorRow, 5);
		// Rows failing passesCondition leave the cell empty.
		if (dataTable.passesCondition(rowKey, realFieldIndex)) {
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			switch (dataTable.fields.get(realFieldIndex).type) {
			case Bool: {
				// Layout column 16 draws system check bitmaps centered in the cell; otherwise a
				// small square is drawn, filled for true and outlined for false.
				if (defaultSettings.getBool(fieldCursorRow, 16)) {
					float iconLeft = (columnWidth - checkOnBitmap.getWidth()) / 2;
					float iconTop = (rowHeight - checkOnBitmap.getHeight()) / 2.0F;
					if (dataTable.passesFilter(rowKey, realFieldIndex)) {
						if (dataTable.getBool(rowKey, realFieldIndex)) {
							canvas.drawBitmap(checkOnBitmap, iconLeft + left, iconTop + topY, textPaint);
							break;
						}
						canvas.drawBitmap(checkOffBitmap, iconLeft + left, iconTop + topY, textPaint);
						break;
					}
					if (dataTable.getBool(rowKey, realFieldIndex)) {
						canvas.drawBitmap(checkOnDisabledBitmap, iconLeft + left, iconTop + topY, textPaint);
						break;
					}
					canvas.drawBitmap(checkOffDisabledBitmap, iconLeft + left, iconTop + topY, textPaint);
					break;
				}
				// Both paint colours are restored afterwards because onDraw keeps using them for
				// the rest of the row.
				int oldColor = textPaint.getColor();
				int oldFillColor = fillPaint.getColor();
				textPaint.setColor(textColor);
				fillPaint.setColor(backgroundColor);
				if (dataTable.getBool(rowKey, realFieldIndex)) {
					textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				} else {
					textPaint.setStyle(Paint.Style.STROKE);
				}
				float iconLeft = (columnWidth - boxSize) / 2.0F;
				canvas.drawRect(left + iconLeft, topY + boxPadding, iconLeft + left + boxSize, topY + boxPadding + boxSize, textPaint);
				textPaint.setColor(oldColor);
				fillPaint.setColor(oldFillColor);
				break;
			}
			// The absolute value is formatted and the minus sign added separately, so rounding
			// treats both signs alike.
			case Double: {
				double value = dataTable.getDouble(rowKey, realFieldIndex);
				boolean isNegative = false;
				if (value < 0.0) {
					value = -value;
					isNegative = true;
				}
				// Two decimals: the value times 100 is rounded and its digits are appended in
				// reverse, with the point inserted after two digits and at least four characters
				// produced. For example, 3.5 gives "05.3" reversed to "3.50", and 0.07 gives
				// "70.0" reversed to "0.07".
				if (defaultSettings.getBool(fieldCursorRow, 13)) {
					// two decimal digits
					int intValue = (int) Math.round(value * 100.0);
					numberBuilder.setLength(0);
					// The length floor of 4 keeps a leading zero and both decimals for values
					// under 1.
					while (numberBuilder.length() < 4 || intValue != 0) {
						numberBuilder.append((char) (intValue % 10 + '0'));
						intValue /= 10;
						if (numberBuilder.length() == 2) {
							numberBuilder.append('.');
						}
					}
					// The sign is appended before reversing, so it ends up first.
					if (isNegative) {
						numberBuilder.append('-');
					}
					numberBuilder.reverse();
					int length = numberBuilder.length();
					numberBuilder.getChars(0, length, charsBuffer, 0);
					canvas.drawText(charsBuffer, 0, length, left + columnWidth - textPaint.measureText(charsBuffer, 0, length), textY, textPaint);
					break;
				}
				// Without column 13 the value is truncated to an integer, so 2.9 draws "2".
				int intValue = (int) value;
				numberBuilder.setLength(0);
				do {
					numberBuilder.append((char) (intValue % 10 + '0'));
					intValue /= 10;
				} while (intValue != 0);
				if (isNegative) {
					numberBuilder.append('-');
				}
				numberBuilder.reverse();
				int length = numberBuilder.length();
				numberBuilder.getChars(0, length, charsBuffer, 0);
				canvas.drawText(charsBuffer, 0, length, left + columnWidth - textPaint.measureText(charsBuffer, 0, length), textY, textPaint);
				break;
			}
			// Same digit building as Double, for whole numbers.
			case Int: {
				int intValue = dataTable.getInt(rowKey, realFieldIndex);
				boolean isNegative;
				if (intValue < 0) {
					intValue = -intValue;
					isNegative = true;
				} else {
					isNegative = false;
				}
				numberBuilder.setLength(0);
				do {
					numberBuilder.append((char) (intValue % 10 + '0'));
					intValue /= 10;
				} while (intValue != 0);
				if (isNegative) {
					numberBuilder.append('-');
				}
				numberBuilder.reverse();
				int length = numberBuilder.length();
				numberBuilder.getChars(0, length, charsBuffer, 0);
				canvas.drawText(charsBuffer, 0, length, left + columnWidth - textPaint.measureText(charsBuffer, 0, length), textY, textPaint);
				break;
			}
			// Text fields start after the tree indent, and the column width shrinks by the same
			// amount.
			case String:
				drawWrappedText(canvas, left + indent, topY,
					dataTable.getText(rowKey, realFieldIndex, secondPart, !twoLineCells),
					columnWidth - indent, twoLines, rightAligned, centerAligned, fitAfterWrap);
				break;
			// A Long holds a time in milliseconds; values of zero or below draw nothing.
			case Long: {
				long date = dataTable.getLong(rowKey, realFieldIndex);
				// In a two-line cell with column 25, the date goes on the first line and the time
				// on the second.
				if (date > 0L) {
					if (twoLines && defaultSettings.getBool(fieldCursorRow, 25)) {
						// date on the first line, time on the second
						float valueY = topY - (textPaint.ascent() + 1.0F);
						ColumnTable.formatDateInto(date, false, numberBuilder);
						int length = numberBuilder.length();
						numberBuilder.getChars(0, length, charsBuffer, 0);
						canvas.drawText(charsBuffer, 0, length, left + columnWidth - textPaint.measureText(charsBuffer, 0, length), valueY, textPaint);
						ColumnTable.formatTimeInto(date, numberBuilder);
						int length2 = numberBuilder.length();
						numberBuilder.getChars(0, length2, charsBuffer, 0);
						canvas.drawText(charsBuffer, 0, length2, left + columnWidth - textPaint.measureText(charsBuffer, 0, length2), valueY + lineHeight, textPaint);
						break;
					}
					// Column 27 shows only the time, column 25 date and time, otherwise only the
					// date.
					if (defaultSettings.getBool(fieldCursorRow, 27)) {
						ColumnTable.formatTimeInto(date, numberBuilder);
					} else if (defaultSettings.getBool(fieldCursorRow, 25)) {
						ColumnTable.formatDateTime(date, numberBuilder);
					} else {
						ColumnTable.formatDateInto(date, false, numberBuilder);
					}
					int length = numberBuilder.length();
					numberBuilder.getChars(0, length, charsBuffer, 0);
					canvas.drawText(charsBuffer, 0, length, left + columnWidth - textPaint.measureText(charsBuffer, 0, length), textY, textPaint);
				}
				break;
			}
			// Object fields are drawn only with column 17, as a bitmap centered in the cell.
			case Object:
				if (defaultSettings.getBool(fieldCursorRow, 17)) {
					Bitmap bitmap = (Bitmap) dataTable.getObject(rowKey, realFieldIndex);
					if (bitmap != null) {
						canvas.drawBitmap(bitmap, (float) ((columnWidth - bitmap.getWidth()) / 2) + left,
							(rowHeight - bitmap.getHeight()) / 2.0F + topY, textPaint);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws the visible part of the grid: the history band, headers and rows, then the bottom
	 * icons. It also stores the geometry that onTouchEvent and the scroll helpers read.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing can be drawn before initDrawables has assigned an adapter.
		if (tableAdapter == null) {
			return;
		}
		// Open popups and menus are refreshed on every draw, so they follow selection and move
		// changes.
		if (isOptionsWindowShowing()) {
			updateOptionButtons();
		}
		if (isMenuVisible()) {
			updateMenuState();
		}
		// A scheme key that no longer exists falls back to the scheme ColorSchemeRef names.
		if (GridPrefsManager.colorSchemeByGrid.findIndex(colorSchemeKey) < 0) {
			colorSchemeKey = ColorSchemeRef.id;
			GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue = colorSchemeKey;
		}

		// use colors from selected color scheme
		backgroundColor = GridPrefsManager.findMatchingColor(colorSchemeEnabled, colorSchemeKey, DefaultConditionRef.id, true, 0xFF000000);
		// Each lookup falls back to an earlier result when the scheme has no entry, so headers
		// default to the body colours and the history band to the header colours.
		textColor = GridPrefsManager.findMatchingColor(colorSchemeEnabled, colorSchemeKey, DefaultConditionRef.id, false, 0xFFFFFFFF);
		headerColor = GridPrefsManager.findMatchingColor(colorSchemeEnabled, colorSchemeKey, ColumnHeadersConditionRef.id, true, backgroundColor);
		headerTextColor = GridPrefsManager.findMatchingColor(colorSchemeEnabled, colorSchemeKey, ColumnHeadersConditionRef.id, false, textColor);
		bandColor = GridPrefsManager.findMatchingColor(colorSchemeEnabled, colorSchemeKey, FolderHeadersConditionRef.id, true, headerColor);
		bandTextColor = GridPrefsManager.findMatchingColor(colorSchemeEnabled, colorSchemeKey, FolderHeadersConditionRef.id, false, headerTextColor);
		gridLineColor = GridPrefsManager.findMatchingColor(colorSchemeEnabled, colorSchemeKey, LineColorsConditionRef.id, false, textColor);
		iconBackgroundColor = GridPrefsManager.findMatchingColor(colorSchemeEnabled, colorSchemeKey, IconColorsConditionRef.id, true, 0xFFFFFFFF);
		evenRowColor = GridPrefsManager.findMatchingColor(colorSchemeEnabled, colorSchemeKey, OddEvenConditionRef.secondId, true, backgroundColor);
		evenRowTextColor = GridPrefsManager.findMatchingColor(colorSchemeEnabled, colorSchemeKey, OddEvenConditionRef.secondId, false, textColor);
		oddRowColor = GridPrefsManager.findMatchingColor(colorSchemeEnabled, colorSchemeKey, OddEvenConditionRef.firstId, true, backgroundColor);
		oddRowTextColor = GridPrefsManager.findMatchingColor(colorSchemeEnabled, colorSchemeKey, OddEvenConditionRef.firstId, false, textColor);

		// marked and unmarked rows
		evenRowColor = GridPrefsManager.findMatchingColorForSet(colorSchemeEnabled, colorSchemeKey, GridPrefsManager.unmarkedOddIds, true, evenRowColor);
		evenRowTextColor = GridPrefsManager.findMatchingColorForSet(colorSchemeEnabled, colorSchemeKey, GridPrefsManager.unmarkedOddIds, false, evenRowTextColor);
		oddRowColor = GridPrefsManager.findMatchingColorForSet(colorSchemeEnabled, colorSchemeKey, GridPrefsManager.unmarkedEvenIds, true, oddRowColor);
		oddRowTextColor = GridPrefsManager.findMatchingColorForSet(colorSchemeEnabled, colorSchemeKey, GridPrefsManager.unmarkedEvenIds, false, oddRowTextColor);

		// selected row colors
		selectedEvenColor = GridPrefsManager.findMatchingColorForSet(colorSchemeEnabled, colorSchemeKey, GridPrefsManager.markedOddIds, true, 0xFFAAAAAA);
		selectedEvenTextColor = GridPrefsManager.findMatchingColorForSet(colorSchemeEnabled, colorSchemeKey, GridPrefsManager.markedOddIds, false, 0xFF000000);
		selectedOddColor = GridPrefsManager.findMatchingColorForSet(colorSchemeEnabled, colorSchemeKey, GridPrefsManager.markedEvenIds, true, 0xFFAAAAAA);
		selectedOddTextColor = GridPrefsManager.findMatchingColorForSet(colorSchemeEnabled, colorSchemeKey, GridPrefsManager.markedEvenIds, false, 0xFF000000);

		// filtered rows colors
		evenFilteredColor = GridPrefsManager.findMatchingColorForSet(colorSchemeEnabled, colorSchemeKey, GridPrefsManager.selectedOddIds, true, 0xFF7A7A7A);
		evenFilteredTextColor = GridPrefsManager.findMatchingColorForSet(colorSchemeEnabled, colorSchemeKey, GridPrefsManager.selectedOddIds, false, 0xFFFFFFFF);
		oddFilteredColor = GridPrefsManager.findMatchingColorForSet(colorSchemeEnabled, colorSchemeKey, GridPrefsManager.selectedEvenIds, true, 0xFF7A7A7A);
		oddFilteredTextColor = GridPrefsManager.findMatchingColorForSet(colorSchemeEnabled, colorSchemeKey, GridPrefsManager.selectedEvenIds, false, 0xFFFFFFFF);

		// The paints start each draw in the base colours and the current font size.
		fillPaint.setColor(backgroundColor);
		textPaint.setColor(textColor);
		textPaint.setTextSize(fontSize);
		canvas.drawColor(backgroundColor);

		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// For example, a font size of 20 gives lineHeight 20 * 1.15 + 1 = 24 and rowHeight 48 in
		// two-line mode; checkbox areas are half a row and arrows half a line.
		int columnPadding = (int) (5.0F * displayMetrics.density + 0.5F);
		int linePadding = (int) (2.0F * displayMetrics.density + 0.5F);
		float lineHeight = textPaint.getTextSize() * 1.15F + 1.0F;
		float rowHeight = twoLineCells ? 2.0F * lineHeight : lineHeight;
		float boxAreaSize = rowHeight / 2.0F;
		float boxPadding = (rowHeight - boxAreaSize) / 2.0F;
		float boxSize = lineHeight / 3.0F;
		float arrowSize = lineHeight / 2.0F;
		float arrowOffsetX = (lineHeight - arrowSize) / 2.0F;
		float arrowOffsetY = (rowHeight - arrowSize) / 2.0F;
		int scrollX = horizontalScroll.getScrollX();
		int scrollY = verticalScroll.getScrollY();
		int width = verticalScroll.getWidth();
		int height = verticalScroll.getHeight();
		// offset of cursor
		int leftOffset = highlightMode != HighlightMode.Cursor && highlightMode != HighlightMode.CursorAndRow ?
			0 : (int) rowHeight / 2;
		// Index of the first row at the top of the visible body. For example, scroll 250 with a
		// row height of 24 gives row 10.
		int firstRow = (int) (scrollY / rowHeight);
		// Stored for onTouchEvent, clampScroll and isRowVisible.
		this.firstVisibleRow = firstRow;
		this.columnPadding = columnPadding;
		this.lineHeight = lineHeight;
		this.rowHeight = rowHeight;
		this.cellTextHeight = lineHeight;
		this.leftOffset = leftOffset;

		// Decoded once and kept in static fields for all grids.
		if (checkOnBitmap == null) {
			checkOnBitmap = BitmapFactory.decodeResource(Resources.getSystem(),
				Resources.getSystem().getIdentifier("android:drawable/btn_check_on", null, null));
		}
		if (checkOffBitmap == null) {
			checkOffBitmap = BitmapFactory.decodeResource(Resources.getSystem(),
				Resources.getSystem().getIdentifier("android:drawable/btn_check_off", null, null));
		}
		if (checkOnDisabledBitmap == null) {
			checkOnDisabledBitmap = BitmapFactory.decodeResource(Resources.getSystem(),
				Resources.getSystem().getIdentifier("android:drawable/btn_check_on_disable", null, null));
		}
		if (checkOffDisabledBitmap == null) {
			checkOffDisabledBitmap = BitmapFactory.decodeResource(Resources.getSystem(),
				Resources.getSystem().getIdentifier("android:drawable/btn_check_off_disable", null, null));
		}
		// Shared by every drawCell call in this pass; number text is limited by its 32 characters.
		char[] charsBuffer = new char[32];
		StringBuilder numberBuilder = new StringBuilder();

		// Drawing starts at the scroll offset, so the history band and headers stay at the top of
		// the visible area while the list scrolls under them.
		float offsetY = scrollY;
		// folder history at top
		if (fieldIndexForTree >= 0 && tableAdapter.depth > 0 && folderHistoryMode <= 1) {
			ColumnTable.RowLinks tree = dataTable.tree;
			// Single line: one column per level from the top level entry (-1) to the current
			// folder, each title starting with stacked arrows.
			if (folderHistoryMode == 0) {
				// folders history in single line
				float columnWidth = width / (tableAdapter.depth + 1);
				float titleHeight = lineHeight * 2.0F;
				fillPaint.setColor(bandColor);
				canvas.drawRect(scrollX, offsetY, scrollX + width, offsetY + titleHeight, fillPaint);
				// dataTable index of the current folder record.
				int recordId = dataTable.findIndex(tableAdapter.anchorRow);
				float columnX = scrollX;
				// Level -1 is the top level label; the other levels are ancestors, up to the
				// folder itself.
				for (int level = -1; level <= tableAdapter.depth; level++) {
					boolean hasTitle = false;
					if (level == -1) {
						textPaint.setColor(gridLineColor);
						drawDownArrow(canvas, columnX, offsetY, arrowOffsetX, (titleHeight - arrowSize) / 2.0F, arrowSize);
						textPaint.setColor(bandTextColor);
						drawWrappedText(canvas, columnX + lineHeight, offsetY, topLevelLabel, columnWidth - lineHeight, true, false, false, false);
						columnX += columnWidth;
						hasTitle = true;
					} else {
						// The current depth is the folder itself; lower levels are its ancestors.
						int rowId = level == tableAdapter.depth ?
							recordId : dataTable.findIndex(tree.ancestors[level][tree.owner.toColumnIndex(recordId)]);
						if (rowId >= 0) {
							// depth + 2 arrows are stacked and centered vertically; for example,
							// depth 1 gives 3 arrows.
							float arrowY = (titleHeight - (tree.depth[tree.owner.toColumnIndex(rowId)] + 2) * arrowSize) / 2.0F;
							textPaint.setColor(gridLineColor);
							for (int i = 0; i <= tree.depth[tree.owner.toColumnIndex(rowId)] + 1; i++) {
								drawDownArrow(canvas, columnX, offsetY, arrowOffsetX, arrowY, arrowSize);
								arrowY += arrowSize;
							}
							textPaint.setColor(bandTextColor);
							drawWrappedText(canvas, columnX + lineHeight, offsetY,
								dataTable.getString(rowId, defaultSettings.getInt(findFieldRow(fieldIndexForTree), 5)),
								columnWidth - lineHeight, true, false, false, false);
							columnX += columnWidth;
							hasTitle = true;
						}
					}
					if (hasTitle) {
						textPaint.setColor(gridLineColor);
						canvas.drawLine(columnX, offsetY, columnX, offsetY + titleHeight, textPaint);
						canvas.drawLine(columnX - columnWidth, offsetY + titleHeight, columnX, offsetY + titleHeight, textPaint);
					}
				}
				offsetY += titleHeight;
			} else {
				// multiple lines of folder history
				float titleHeight = twoLineCells ? 2.0F * lineHeight : lineHeight;
				fillPaint.setColor(bandColor);
				canvas.drawRect(scrollX, offsetY, scrollX + width, offsetY + (tableAdapter.depth + 1) * titleHeight, fillPaint);
				float arrowY = (titleHeight - arrowSize) / 2.0F;
				float textX = scrollX;
				textPaint.setColor(bandTextColor);
				drawWrappedText(canvas, textX, offsetY, topLevelLabel, width - (textX - scrollX), twoLineCells, false, false, false);
				float gridY = offsetY + titleHeight;
				textPaint.setColor(gridLineColor);
				canvas.drawLine(scrollX, gridY, scrollX + width, gridY, textPaint);
				int recordId = dataTable.findIndex(tableAdapter.anchorRow);
				offsetY += titleHeight;
				// Levels whose record cannot be found are skipped and take no space.
				for (int level = 0; level <= tableAdapter.depth; level++) {
					int rowId = level == tableAdapter.depth ?
						recordId : dataTable.findIndex(tree.ancestors[level][tree.owner.toColumnIndex(recordId)]);
					if (rowId >= 0) {
						textPaint.setColor(gridLineColor);
						float arrowX = scrollX;
						// Each arrow takes one line height of horizontal space.
						for (int i = 0; i <= tree.depth[tree.owner.toColumnIndex(rowId)]; i++) {
							drawUpArrow(canvas, arrowX, offsetY, arrowOffsetX, arrowY, arrowSize);
							arrowX += lineHeight;
						}
						textPaint.setColor(bandTextColor);
						drawWrappedText(canvas, arrowX, offsetY,
							dataTable.getString(rowId, defaultSettings.getInt(findFieldRow(fieldIndexForTree), 5)),
							width - (arrowX - scrollX), twoLineCells, false, false, false);
						float gridY2 = offsetY + titleHeight;
						textPaint.setColor(gridLineColor);
						canvas.drawLine(scrollX, gridY2, scrollX + width, gridY2, textPaint);
						offsetY += titleHeight;
					}
				}
			}
		}
		// onTouchEvent treats any touch above this y as a touch in the history.
		headerBottomY = offsetY;

		// column names
		if (showColumnHeaders) {
			// The header needs two lines when any shown column has a linked field (column 28), a
			// caption (column 12) or column 11 set.
			boolean isTwoLinesHeader = false;
			if (twoLineCells) {
				for (int row = findFirstVisibleRow(); row >= 0; row = findNextVisibleRow(row)) {
					if ((!twoLineCells || !defaultSettings.getBool(row, 23)) && defaultSettings.getBool(row, 32)
							&& (defaultSettings.getInt(row, 28) >= 0 || !TextUtils.isEmpty(defaultSettings.getString(row, 12))
							|| defaultSettings.getBool(row, 11))) {
						isTwoLinesHeader = true;
						break;
					}
				}
			}
			// Baselines: names on the first line, the middle option shifted half a line down, and
			// the second line.
			float namesYOffset = offsetY - (textPaint.ascent() + 1.0F);
			float title2YOffset = namesYOffset + arrowSize;
			float title3YOffset = namesYOffset + lineHeight;
			// The header is two lines tall only when two-line cells are on and some column needs
			// the extra line.
			float columnNamesHeight = isTwoLinesHeader ? 2.0F * lineHeight : lineHeight;
			fillPaint.setColor(headerColor);
			canvas.drawRect(scrollX, offsetY + 0.5F, scrollX + width, offsetY + columnNamesHeight, fillPaint);
			int left = leftOffset;
			boolean firstColumn = true;
			for (int row = findFirstVisibleRow(); row >= 0; row = findNextVisibleRow(row)) {
				int colWidth = defaultSettings.getInt(row, orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
				String fieldAlias = defaultSettings.getString(row, 8);
				if ((!twoLineCells || !defaultSettings.getBool(row, 23)) && defaultSettings.getBool(row, 32)) {
					// Columns outside the visible horizontal range are skipped but still advance
					// left.
					if (left + colWidth > scrollX && left - (scrollX + leftOffset) < width) {
						textPaint.setColor(headerTextColor);
						canvas.save(Canvas.CLIP_SAVE_FLAG);
						canvas.clipRect(left, offsetY, left + colWidth, offsetY + columnNamesHeight);
						// A plain column draws its alias on the middle baseline. A column with a
						// second caption, or with a linked field whose alias takes that place,
						// draws both lines. Column 11 wraps the alias over two lines instead.
						if (twoLineCells && isTwoLinesHeader) {
							int folderFieldIndex = defaultSettings.getInt(row, 28);
							String folderFieldCaption = defaultSettings.getString(row, 12);
							if (folderFieldIndex < 0 && TextUtils.isEmpty(folderFieldCaption) && !defaultSettings.getBool(row, 11)) {
								canvas.drawText(fieldAlias, left, title2YOffset, textPaint);
							} else {
								if (folderFieldIndex >= 0) {
									folderFieldCaption = defaultSettings.getString(findFieldRow(folderFieldIndex), 8);
								}
								if (!defaultSettings.getBool(row, 11) && !TextUtils.isEmpty(folderFieldCaption)) {
									canvas.drawText(fieldAlias, left, namesYOffset, textPaint);
									canvas.drawText(folderFieldCaption, left, title3YOffset, textPaint);
								} else {
									drawWrappedText(canvas, left, offsetY, fieldAlias, colWidth, true, false, false, false);
								}
							}
						} else {
							canvas.drawText(fieldAlias, left, namesYOffset, textPaint);
						}
						canvas.restore();
						textPaint.setColor(gridLineColor);
						// Grid lines start at the left edge of the visible area for the first
						// column; later columns start inside the previous column's padding.
						int x2 = firstColumn ? scrollX : left - columnPadding + linePadding;
						if (firstColumn) {
							canvas.drawLine(left, offsetY, left, offsetY + columnNamesHeight, textPaint);
						}
						left += colWidth + columnPadding;
						int x3 = left - columnPadding + linePadding;
						canvas.drawLine(x3, offsetY, x3, offsetY + columnNamesHeight, textPaint);
						canvas.drawLine(x2, offsetY + columnNamesHeight, x3, offsetY + columnNamesHeight, textPaint);
						firstColumn = false;
					} else {
						left += colWidth + columnPadding;
					}
				}
			}
			offsetY += columnNamesHeight;
		}
		// onTouchEvent treats touches below this y as touches on record rows.
		bodyTopY = offsetY;

		// Rows that fit in the rest of the viewport, plus one for a partly shown row. For example,
		// a height of 800, a 60-pixel header on screen and rows of 24 give 740 / 24 = 30, plus 1 =
		// 31.
		int visibleRows = (int) ((height - (bodyTopY - scrollY)) / rowHeight) + 1;
		visibleRowCount = visibleRows;
		// The expand mark is hidden only while a filter is active and descendingFirst is not set.
		boolean drawExpandMark = !(tableAdapter.hasActiveFilter() && !tableAdapter.descendingFirst);
		// Rows start right under the header whatever fraction of a row is scrolled, so the list
		// moves in whole-row steps.
		for (int i = 0; i < visibleRows; i++, offsetY += rowHeight) {
			int rowIndex = i + firstRow;
			if (rowIndex >= tableAdapter.getVisibleCount()) {
				break;
			}
			if (rowIndex < 0) {
				continue;
			}
			int rowKey = tableAdapter.getRow(rowIndex);
			// In two-line mode a single-line value is moved down half a line so it sits in the
			// middle of the row.
			float cellTextY = offsetY - (textPaint.ascent() + 1.0F) + (twoLineCells ? arrowSize : 0.0F);
			float firstLineY = offsetY - (textPaint.ascent() + 1.0F);
			float secondLineY = firstLineY + lineHeight;

			// cursor
			if (highlightMode == HighlightMode.Cursor || highlightMode == HighlightMode.CursorAndRow) {
				// The cursor is a triangle at the left edge; it is filled for the selected row and
				// outlined for the others.
				int cursorShift = (int) rowHeight / 2;
				Path path = new Path();
				path.moveTo(scrollX, offsetY);
				path.rLineTo(cursorShift, cursorShift);
				path.rLineTo(-cursorShift, cursorShift);
				path.rLineTo(0.0F, -cursorShift << 1);
				if (selectedRow >= 0 && selectedRow == dataTable.rowId(rowKey)) {
					textPaint.setStyle(Paint.Style.FILL);
				} else {
					textPaint.setStyle(Paint.Style.STROKE);
				}
				textPaint.setColor(gridLineColor);
				canvas.drawPath(path, textPaint);
			}

			// odd and even color
			if (highlightMode != HighlightMode.Hilight && !highlightSelectedRow || selectedRow < 0
					|| selectedRow != dataTable.rowId(rowKey)) {
				// Rows matched by the lookup get the filtered colours. Parity comes from the
				// adapter position, so the striping stays the same however the rows are filtered.
				if (dataTable.lookup != null && dataTable.lookup.matchesAny(rowKey)) {
					fillPaint.setColor((rowIndex & 1) == 1 ? evenFilteredColor : oddFilteredColor);
				} else {
					fillPaint.setColor((rowIndex & 1) == 1 ? evenRowColor : oddRowColor);
				}
			} else {
				// The selected colours apply to the selected row when Hilight mode or
				// highlightSelectedRow is on.
				fillPaint.setColor((rowIndex & 1) == 1 ? selectedEvenColor : selectedOddColor);
			}
			// No rectangle is drawn when the fill equals the background already painted.
			if (backgroundColor != fillPaint.getColor()) {
				canvas.drawRect(leftOffset, offsetY + 0.5F, contentWidth + leftOffset - linePadding, offsetY + rowHeight, fillPaint);
			}

			boolean firstColumn = true;
			int left = leftOffset;
			// Columns are drawn in layout order with the same visibility rule as the header and
			// touch code.
			for (int fieldCursorRow = findFirstVisibleRow(); fieldCursorRow >= 0; fieldCursorRow = findNextVisibleRow(fieldCursorRow)) {
				int fieldColumnWidth = defaultSettings.getInt(fieldCursorRow, orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
				int fieldRealIndex = defaultSettings.getInt(fieldCursorRow, 5);
				// Columns hidden in two-line mode (column 23) and columns not shown (column 32)
				// take no space.
				if ((!twoLineCells || !defaultSettings.getBool(fieldCursorRow, 23)) && defaultSettings.getBool(fieldCursorRow, 32)) {
					if (left + fieldColumnWidth > scrollX && left - (scrollX + leftOffset) < width) {
						// scheme background
						if (dataTable.hook != null && (fieldRealIndex == 9 || fieldRealIndex == 10)
								&& GridPrefsManager.colorByScheme.getBool(rowKey, 3)) {
							// For fields 9 and 10, when the table has a hook and column 3 of
							// colorByScheme is set for the row, the cell gets the colour from
							// column 10, forced opaque.
							fillPaint.setColor(GridPrefsManager.colorByScheme.getInt(rowKey, 10) | 0xff000000);
							canvas.drawRect(left - (firstColumn ? 0 : linePadding), offsetY + 0.5F, 1.0F + (left + fieldColumnWidth),
								offsetY + rowHeight, fillPaint);
						}
						float indent;
						// tree column
						if (fieldIndexForTree >= 0 && defaultSettings.getInt(fieldCursorRow, 0) == fieldIndexForTree && tableAdapter.table.hasTree && !tableAdapter.bypassIndex) {
							// folderLevel is the record's depth relative to the current folder;
							// the box sits one line height per level in, and the text starts one
							// more line height after it.
							ColumnTable.RowLinks tree = dataTable.tree;
							int folderLevel = tree.depth[tree.owner.toColumnIndex(rowKey)] - tableAdapter.depth;
							float boxX = left - 1 + folderLevel * lineHeight;
							indent = (folderLevel + 1) * lineHeight;
							textPaint.setColor(gridLineColor);
							// Rows that are neither expanded nor selected get a square: filled, or
							// outlined for link rows in a table with a parent. Without treeOffset
							// they get no indent at all.
							if (!tree.isExpandedRow(rowKey) && !tree.isSelectedRow(rowKey)) {
								// Arrows lead back through parents whose visible flag is not 1,
								// stopping at the first parent that is visible, so a row whose
								// parent is filtered out still shows its nesting.
								if (treeOffset) {
									int parentRow = dataTable.indexOfGroupValue(rowKey);
									if (parentRow >= 0 && tableAdapter.visibleFlags[parentRow] != 1) {
										float arrowX = left + (folderLevel - 1) * lineHeight;
										int level = folderLevel - 1;
										while (level >= 0) {
											drawUpArrow(canvas, arrowX, offsetY, arrowOffsetX, arrowOffsetY, arrowSize);
											if (parentRow >= 0 && tableAdapter.visibleFlags[parentRow] == 1) {
												break;
											}
											parentRow = dataTable.indexOfGroupValue(parentRow);
											level--;
											arrowX -= lineHeight;
										}
									}
									// Link rows use an outlined square, so they differ from the
									// records they point to.
									if (dataTable.hasParent && tree.isLinkRow(rowKey)) {
										textPaint.setStyle(Paint.Style.STROKE);
									} else {
										textPaint.setStyle(Paint.Style.FILL);
									}
									canvas.drawRect(boxX + (lineHeight - boxSize) / 2.0F, offsetY + (rowHeight - boxSize) / 2.0F,
										(lineHeight - boxSize) / 2.0F + boxX + boxSize, (rowHeight - boxSize) / 2.0F + offsetY + boxSize, textPaint);
								} else {
									// Without tree offset, such rows start at the left edge of the
									// column.
									indent = 0.0F;
								}
							} else {
								// Folder rows get an outlined square with a minus bar, plus a
								// vertical bar while the final flag is set. The square is dashed
								// when the row is selected but not expanded.
								textPaint.setStyle(Paint.Style.STROKE);
								if (!tree.isExpandedRow(rowKey)) {
									textPaint.setPathEffect(dashEffect);
								}
								canvas.drawRect(boxX + arrowOffsetX, offsetY + arrowOffsetY, boxX + arrowOffsetX + arrowSize,
									offsetY + arrowOffsetY + arrowSize, textPaint);
								canvas.drawLine(boxX + arrowOffsetX, offsetY + rowHeight / 2.0F, boxX + arrowOffsetX + arrowSize,
									offsetY + rowHeight / 2.0F, textPaint);
								// The vertical bar turns the minus into a plus.
								if (tree.isFinalRow(rowKey) && drawExpandMark) {
									canvas.drawLine(boxX + arrowSize, offsetY + arrowOffsetY, boxX + arrowSize,
										offsetY + arrowOffsetY + arrowSize, textPaint);
								}
								textPaint.setPathEffect(null);
								// Without tree offset, one arrow is drawn per level between the
								// current folder and the row.
								if (!treeOffset) {
									float arrowX = left;
									for (int level = 0; level < folderLevel; level++) {
										drawUpArrow(canvas, arrowX, offsetY, arrowOffsetX, arrowOffsetY, arrowSize);
										arrowX += lineHeight;
									}
								} else {
									int parentRow = dataTable.indexOfGroupValue(rowKey);
									if (parentRow >= 0 && tableAdapter.visibleFlags[parentRow] != 1) {
										float arrowX = left + (folderLevel - 1) * lineHeight;
										int level = folderLevel - 1;
										while (level >= 0) {
											drawUpArrow(canvas, arrowX, offsetY, arrowOffsetX, arrowOffsetY, arrowSize);
											if (parentRow >= 0 && tableAdapter.visibleFlags[parentRow] == 1) {
												break;
											}
											parentRow = dataTable.indexOfGroupValue(parentRow);
											level--;
											arrowX -= lineHeight;
										}
									}
								}
							}
						} else {
							indent = 0.0F;
						}

						// foreground
						if (dataTable.hook != null && (fieldRealIndex == 9 || fieldRealIndex == 10)
								&& GridPrefsManager.colorByScheme.getBool(rowKey, 3)) {
							// Text colour precedence: scheme colour for fields 9 and 10, then the
							// selected row, then lookup matches, then plain striping.
							textPaint.setColor(GridPrefsManager.colorByScheme.getInt(rowKey, 9) | 0xff000000);
						} else if ((highlightMode == HighlightMode.Hilight || highlightSelectedRow) && selectedRow >= 0
								&& selectedRow == dataTable.rowId(rowKey)) {
							textPaint.setColor((rowIndex & 1) == 1 ? selectedEvenTextColor : selectedOddTextColor);
						} else if (dataTable.lookup != null && dataTable.lookup.matchesAny(rowKey)) {
							textPaint.setColor((rowIndex & 1) == 1 ? evenFilteredTextColor : oddFilteredTextColor);
						} else {
							textPaint.setColor((rowIndex & 1) == 1 ? evenRowTextColor : oddRowTextColor);
						}

						// The clip keeps cell content from spilling into the neighbouring columns.
						canvas.save(Canvas.CLIP_SAVE_FLAG);
						canvas.clipRect(left, offsetY, left + fieldColumnWidth, offsetY + rowHeight);
						int folderFieldIndex = defaultSettings.getInt(fieldCursorRow, 28);
						int folderFieldRow = findFieldRow(folderFieldIndex);
						// In two-line mode, a column with a linked field or a flagged value shows
						// two stacked values. That is skipped when the linked column has column 24
						// set and its value is empty, and the cell is then drawn as one value.
						if (twoLineCells && (folderFieldIndex >= 0 || dataTable.isFlagged(rowKey, fieldRealIndex))
								&& (folderFieldIndex < 0 || !defaultSettings.getBool(folderFieldRow, 24)
								|| !dataTable.isEmptyString(rowKey, defaultSettings.getInt(folderFieldRow, 5)))) {
							drawCell(canvas, rowKey, fieldCursorRow, false, false,
								defaultSettings.getBool(fieldCursorRow, 18), defaultSettings.getBool(fieldCursorRow, 19),
								defaultSettings.getBool(fieldCursorRow, 20), left, indent, offsetY, firstLineY,
								boxAreaSize, boxPadding, charsBuffer, numberBuilder);
							// Unflagged values show the linked field on the second line; flagged
							// values show the second part of their own text.
							if (!dataTable.isFlagged(rowKey, fieldRealIndex)) {
								// second line shows the linked field
								defaultSettings.setInt(folderFieldRow, orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2, fieldColumnWidth);
								// The width slot of the linked column has just been set to this
								// column's width, a change stored in the layout prefs, so the
								// value fits the same cell.
								drawCell(canvas, rowKey, folderFieldRow, false, false,
									defaultSettings.getBool(folderFieldRow, 18), defaultSettings.getBool(folderFieldRow, 19),
									defaultSettings.getBool(folderFieldRow, 20), left, indent, offsetY + lineHeight, secondLineY,
									boxAreaSize, boxPadding, charsBuffer, numberBuilder);
							} else {
								// secondPart selects the second part of this field's text for
								// flagged rows.
								drawCell(canvas, rowKey, fieldCursorRow, true, false,
									defaultSettings.getBool(fieldCursorRow, 18), defaultSettings.getBool(fieldCursorRow, 19),
									defaultSettings.getBool(fieldCursorRow, 20), left, indent, offsetY + lineHeight, secondLineY,
									boxAreaSize, boxPadding, charsBuffer, numberBuilder);
							}
						} else {
							// The plain case draws one value, wrapped over two lines when two-line
							// cells are on.
							drawCell(canvas, rowKey, fieldCursorRow, false, twoLineCells,
								defaultSettings.getBool(fieldCursorRow, 18), defaultSettings.getBool(fieldCursorRow, 19),
								defaultSettings.getBool(fieldCursorRow, 20), left, indent, offsetY, cellTextY,
								boxAreaSize, boxPadding, charsBuffer, numberBuilder);
						}
						canvas.restore();
						textPaint.setColor(textColor);
						textPaint.setColor(gridLineColor);
						// Same grid line layout as the header, so the columns line up.
						int x2 = firstColumn ? scrollX : left - columnPadding + linePadding;
						if (firstColumn) {
							canvas.drawLine(left, offsetY, left, offsetY + rowHeight, textPaint);
						}
						left += fieldColumnWidth + columnPadding;
						int x3 = left - columnPadding + linePadding;
						canvas.drawLine(x3, offsetY, x3, offsetY + rowHeight, textPaint);
						canvas.drawLine(x2, offsetY + rowHeight, x3, offsetY + rowHeight, textPaint);
						firstColumn = false;
					} else {
						// Columns outside the visible horizontal range only advance left.
						left = fieldColumnWidth + columnPadding + left;
					}
				}
			}
		}

		// Bottom icons go right to left from the bottom-right corner of the visible area and are
		// sized from the settings icon. Hidden built-in icons are also made invisible, although
		// touch testing goes by the show flags.
		if (showBottomIcons) {
			double scaleFactor = 1.0;
			// Screens with either side over 900 pixels get icons one and a half times their
			// intrinsic size.
			if (displayMetrics.widthPixels > 900 || displayMetrics.heightPixels > 900) {
				scaleFactor = 1.5;
			}
			settingsRectLeft = scrollX + width - (int) (settingsIcon.getIntrinsicWidth() * scaleFactor);
			settingsRectTop = scrollY + height - (int) (settingsIcon.getIntrinsicHeight() * scaleFactor);
			settingsRectRight = scrollX + width;
			settingsRectBottom = scrollY + height;
			rectLeft = settingsRectLeft;
			rectTop = settingsRectTop;
			rectRight = settingsRectRight;
			rectBottom = settingsRectBottom;
			// For example, a 48-pixel icon at scale 1.5 is 72 pixels wide, and the next icon
			// starts 77 pixels further left.
			iconStepX = (int) (settingsIcon.getIntrinsicWidth() * scaleFactor) + 5;
			iconStepY = (int) (scaleFactor * settingsIcon.getIntrinsicHeight()) + 5;
			// The expand icon appears only inside a folder or when it stands for the back
			// listener.
			if (tableAdapter.depth <= 0 && !useBackListener) {
				expandIcon.setVisible(false, false);
			} else {
				drawIconButton(canvas, expandIcon, false);
			}
			if (showBackIcon) {
				drawIconButton(canvas, backIcon, false);
			} else {
				backIcon.setVisible(false, false);
			}
			if (showSettingsIcon) {
				drawIconButton(canvas, settingsIcon, false);
			} else {
				settingsIcon.setVisible(false, false);
			}
			if (showNavigateIcon) {
				drawIconButton(canvas, navigateIcon, false);
			}
			if (showDeleteIcon) {
				drawIconButton(canvas, deleteIcon, false);
			} else {
				deleteIcon.setVisible(false, false);
			}
			if (showAddIcon) {
				drawIconButton(canvas, addIcon, false);
			} else {
				addIcon.setVisible(false, false);
			}
			if (showEditIcon) {
				drawIconButton(canvas, editIcon, false);
			} else {
				editIcon.setVisible(false, false);
			}
			// Extra icons follow the built-in ones, and their wrapAfter flag can start a new row.
			for (int i = 0; i < extraMenuItems.size(); i++) {
				ColumnMenuItem item = extraMenuItems.get(i);
				if (item.visible) {
					drawIconButton(canvas, item.icon, item.wrapAfter);
				}
			}
		}
	}

	/**
	 * Measures the whole scrolled content and ignores the parent's measure specs, since the scroll
	 * parents clip and scroll it.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The same 5 density-scaled pixels of padding that onDraw uses per column.
		int padding = (int) (5.0F * displayMetrics.density + 0.5F);
		contentWidth = 0;
		// columns width
		for (int row = findNextVisibleRow(-1); row >= 0; row = findNextVisibleRow(row)) {
			if ((!twoLineCells || !defaultSettings.getBool(row, 23)) && defaultSettings.getBool(row, 32)) {
				// Width comes from the slot for the current orientation, for shown columns only.
				contentWidth += defaultSettings.getInt(row, orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2) + padding;
			}
		}
		// Narrow content fills the screen; wider content gets minContentWidth added. For example,
		// with a 720-pixel screen and a 338 margin, 300 of content gives 720, and 600 gives 938.
		int cx = contentWidth + minContentWidth < displayMetrics.widthPixels ?
			displayMetrics.widthPixels : contentWidth + minContentWidth;
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float lineHeight = textPaint.getTextSize() * 1.15F + 1.0F;
		// Four extra rows of space are added below the last record.
		float rowsHeight = (twoLineCells ? 2.0F * lineHeight : lineHeight) * (tableAdapter.getVisibleCount() + 4) + 0.0F;
		// One line per history level is added inside a folder, and the screen height is the
		// minimum.
		float totalHeight = lineHeight * (fieldIndexForTree >= 0 && tableAdapter.depth > 0 ? tableAdapter.depth + 1 : 0) + rowsHeight;
		setMeasuredDimension(cx, (int) (totalHeight < displayMetrics.heightPixels ? displayMetrics.heightPixels : totalHeight));
	}

	/**
	 * An extra bottom icon with its action. visible=false skips both drawing and touch testing,
	 * and wrapAfter starts a new icon row after it outside landscape.
	 */
	public static final class ColumnMenuItem {
		public boolean visible = true;
		public boolean wrapAfter = false;
		Drawable icon = null;
		public ActionListener listener = null;

		public ColumnMenuItem(Drawable icon, ActionListener listener) {
			this.icon = icon;
			this.listener = listener;
		}
	}

	/**
	 * Called before each move attempt, even one that is then refused, and after each successful
	 * move.
	 */
	public interface OutlineMoveListener {
		void onMove();
	}

	/**
	 * Returning true takes over: a before-click listener replaces the default edit, and an
	 * after-edit listener replaces the redraw.
	 */
	public interface CellClickListener {
		boolean onCellClick(CellInfo cell);
	}

	/**
	 * Touch details passed to cell listeners. rowKey holds the dataTable index used for reads and
	 * writes, recordKey the row id compared with selections, and rowIndex the touched columnLayout
	 * row, or -2 for the cursor strip. fromOutside is true for a replayed long press.
	 */
	public final class CellInfo {
		public int rowKey = -1;
		public int rowIndex = -1;
		public boolean secondLine = false;
		public boolean fromOutside = false;
		public int recordKey = -1;
		public boolean isCursor = false;
		public boolean isHighlight = false;
		public boolean togglesFolder = false;
		public boolean entersFolder = false;
	}

	/**
	 * Called by the bottom icons and the back icon when a listener is set.
	 */
	public interface ActionListener {
		boolean onAction();
	}

	/**
	 * Delegates the back decision to the editor's confirmClose.
	 */
	public static final class BackConfirmation {
		private ActivityEditCustomField editor;

		BackConfirmation(ActivityEditCustomField editor) {
			this.editor = editor;
		}

		public final boolean canGoBack() {
			return editor.confirmClose();
		}
	}

	/**
	 * Shows help for a side menu line. An Integer tag shows the row's help text, or its label when
	 * the help text is empty. A String tag is shown as it is.
	 */
	final class TooltipClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			if (view != null) {
				Object tag = view.getTag();
				// Integer tags are row ids resolved through findIndex.
				if (tag instanceof Integer) {
					int row = columnMenuSource.findIndex(((Integer) tag).intValue());
					String helpText = columnMenuSource.getString(row, 1);
					if (TextUtils.isEmpty(helpText)) {
						HelpDisplay.showInfoDialog(getContext(), columnMenuSource.getString(row, 0));
					} else {
						HelpDisplay.showInfoDialog(getContext(), helpText);
					}
				} else if (tag instanceof String) {
					HelpDisplay.showInfoDialog(getContext(), (String) tag);
				}
			}
		}
	}

	/**
	 * Handles icon and text clicks on side menu lines. Negative tags are the built-in entries;
	 * other tags are row ids that either open a submenu or run the row's option id.
	 */
	final class ButtonClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			Object tag = view.getTag();
			if (tag instanceof Integer) {
				int rowKey = (Integer) tag;
				if (rowKey < 0) {
					switch (rowKey) {
					// Cycles menuState 0, 1, 2, 0 and rebuilds the menu in the new layout.
					case -2: // change view
						menuState++;
						if (menuState > 2) {
							menuState = 0;
						}
						break;
					// Goes back one submenu level; at the top level the click does nothing.
					case -1: // back
						if (columnMenuSource.sorter.depth > 0) {
							columnMenuSource.sorter.reselect();
							break;
						}
						return;
					default:
						return;
					}
					refreshMenu();
				} else {
					// Expanded rows open as submenus, except the parent item shown at the top of
					// the current submenu.
					int row = columnMenuSource.findIndex(rowKey);
					if (columnMenuSource.tree.isExpandedRow(row)
							&& row != columnMenuSource.findIndex(columnMenuSource.sorter.anchorRow)) {
						columnMenuSource.sorter.selectRow(row);
						refreshMenu();
					} else {
						// Checkable rows flip their state first and show the new value on the text
						// button.
						if (columnMenuSource.getBool(row, 5)) {
							Button button = (Button) columnMenuSource.getObject(row, 11);
							setButtonChecked(button, columnMenuSource.toggleBool(row, 6));
						}
						int optionId = columnMenuSource.getInt(row, 4);
						// The parent item of the current submenu shows its help rather than
						// running its option.
						if (row == columnMenuSource.findIndex(columnMenuSource.sorter.anchorRow)) {
							optionId = -1;
						}
						boolean optionChosen;
						boolean handled;
						// Built-in ids are handled here. Ids 1050001 to 1050004 open a screen or
						// popup and close the menu; any other id goes to onItemSelectedListener,
						// which also closes the menu.
						switch (optionId) {
						case -1:
							tooltipClickListener.onClick((View) columnMenuSource.getObject(row, 11));
							optionChosen = false;
							handled = true;
							break;
						case 1000000:
							onBackPressed();
							optionChosen = false;
							handled = true;
							break;
						case 1021001:
						case 1022001:
							tooltipClickListener.onClick((View) columnMenuSource.getObject(row, 11));
							optionChosen = false;
							handled = true;
							break;
						case 1021002:
							moveRecordRelative(ColumnTable.Anchor.Before);
							optionChosen = false;
							handled = true;
							break;
						case 1021003:
							moveRecordRelative(ColumnTable.Anchor.After);
							optionChosen = false;
							handled = true;
							break;
						case 1021004:
							moveRecordRelative(ColumnTable.Anchor.InsideBegin);
							optionChosen = false;
							handled = true;
							break;
						case 1021005:
							moveRecordRelative(ColumnTable.Anchor.InsideEnd);
							optionChosen = false;
							handled = true;
							break;
						case 1021006:
							moveRecordRelative(ColumnTable.Anchor.Begin);
							optionChosen = false;
							handled = true;
							break;
						case 1021007:
							moveRecordRelative(ColumnTable.Anchor.End);
							optionChosen = false;
							handled = true;
							break;
						case 1022002:
							showMoveHint();
							optionChosen = false;
							handled = true;
							break;
						case 1022003:
							// The assignment clears reference mode and passes false to the model
							// in one step.
							columnMenuSource.setInsertReferenceChecked(insertReferenceMode = false);
							updateInsertReferenceIcon();
							startMove();
							updateMenuState();
							optionChosen = false;
							handled = true;
							break;
						case 1022004:
							// The move takes reference mode from the check in the menu model, not
							// from the popup button.
							insertReferenceMode = columnMenuSource.isInsertReferenceChecked();
							showMoveTargets();
							optionChosen = false;
							handled = true;
							break;
						case 1022005:
							insertReferenceMode = columnMenuSource.getBool(row, 6);
							updateInsertReferenceIcon();
							optionChosen = false;
							handled = true;
							break;
						case 1040001:
							moveToTopLevel();
							optionChosen = false;
							handled = true;
							break;
						case 1040002:
							moveUpLevel();
							optionChosen = false;
							handled = true;
							break;
						case 1040003:
							selectRow(dataTable.findIndex(selectedRow));
							optionChosen = false;
							handled = true;
							break;
						case 1040004:
							collapseAll();
							optionChosen = false;
							handled = true;
							break;
						case 1040005:
							expandAll();
							optionChosen = false;
							handled = true;
							break;
						case 1050001: // options
							showSettingsPopup();
							optionChosen = true;
							handled = true;
							break;
						case 1050002: // layout
							openColumnLayout();
							optionChosen = true;
							handled = true;
							break;
						case 1050003: // sorting
							openSortPrefs();
							optionChosen = true;
							handled = true;
							break;
						case 1050004: // color schemes
							openColorSchemes();
							optionChosen = true;
							handled = true;
							break;
						default:
							optionChosen = false;
							handled = false;
							break;
						}
						// Built-in actions other than the 1050000 group leave the menu open.
						if (optionChosen) {
							toggleMenu();
						} else if (onItemSelectedListener != null && !handled) {
							onItemSelectedListener.onItemChosen(optionId);
							toggleMenu();
						}
					}
				}
			}
		}
	}

	public interface MenuRefreshListener {
		void onMenuChanged();
	}

	public interface ItemChoiceListener {
		boolean onItemChosen(int command);
	}

	public interface InsertionPermissionListener {
		boolean allowInsertion(boolean[] allowedPositions);
	}

	/**
	 * One entry of the move destination dialog; the label is shown to the user and used to find
	 * the entry again.
	 */
	public final class InsertOption {
		public ColumnTable.Anchor mode;
		public String label;

		public InsertOption(ColumnTable.Anchor mode, String label) {
			this.mode = mode;
			this.label = label;
		}
	}

	/**
	 * Posted with no delay by moveToTopLevel and moveUpLevel, so scrollToRow runs outside the call
	 * that changed the folder.
	 */
	final class RedrawRunnable implements Runnable {
		private RedrawRunnable() {
		}

		@Override
		public final void run() {
			scrollToRow(pendingScrollRow);
		}
	}

	/**
	 * Persisted by ordinal and used as the spinner position in showSettingsPopup, so the order
	 * must match the spinner entries and stored settings. Hilight colours the selected row without
	 * a cursor strip.
	 */
	public enum HighlightMode {
		None,
		Cursor,
		CursorAndRow,
		Hilight
	}
}
