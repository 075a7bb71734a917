/*
 * Runs the main notes screen, a tree-structured DataGridView bound to NoteManager.instance.notes, and
 * keeps the totals of calculated and condition columns up to date. onCreate builds the column
 * settings, the shared popup menu and the button and cell listeners, and it must run only after
 * NoteManager.instance has been loaded. Every change to the data or the view ends in reloadGrid,
 * which refreshes the adapter, runs recalculateRows, saves grid prefs and rewrites the title.
 * Child activities report back to onActivityResult by request code: 5 for filter, 6 for import, 7
 * for export and 9 for calendar. Menu codes arrive in onItemChosen, and onPause saves everything
 * through saveState.
 */
package com.velsaren;

import afzkl.AppHelpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alrevia.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.AppState;
import unnamed.ColumnTable;
import unnamed.DataGridFilter;
import unnamed.FilterPanel;
import unnamed.GridLayoutModel;
import unnamed.GridPrefsManager;
import unnamed.HelpDisplay;
import unnamed.HelpStrings;
import unnamed.RowFilterSort;
import unnamed.NoteManager;

/**
 * Implements ItemChoiceListener so that the numeric codes of the popup menu items built in
 * onCreate come back to onItemChosen.
 */
public class ActivityNotesMain extends Activity implements DataGridView.ItemChoiceListener {

	/**
	 * The title is pipe-separated: the app name, then the adapter's getVisibleCount, the adapter's
	 * getFilteredCount and the full table size. For example, counts 12, 10 and 40 give
	 * "name|12|10|40". When a filter is active, notesState's summary text is appended as a fifth
	 * part.
	 */
	private final void updateTitle() {
		if (!grid.tableAdapter.hasActiveFilter()) {
			setTitle(String.format("%s|%d|%d|%d", appName, grid.tableAdapter.getVisibleCount(), grid.tableAdapter.getFilteredCount(), grid.dataTable.size()));
		} else {
			setTitle(String.format("%s|%d|%d|%d|%s", appName, grid.tableAdapter.getVisibleCount(), grid.tableAdapter.getFilteredCount(), grid.dataTable.size(), notesState.getSummaryText()));
		}
	}

	/**
	 * topRow scrolls to the top, and doneToast shows a toast only on the scroll-to-selected path.
	 * staySelected tries to keep the selected row in view; if it can't, it falls back to the top.
	 */
	private final void reloadGrid(final boolean topRow, final boolean doneToast, final boolean staySelected) {
		int keptRow = -1;
		// The row's position is taken before refresh, and only if the row still passes the adapter
		// and is currently visible, because refresh may change which rows are present.
		if (staySelected && grid.selectedRow >= 0 && grid.tableAdapter.getPosition(grid.dataTable.findIndex(grid.selectedRow)) >= 0 && grid.isSelectedRowVisible()) {
			keptRow = grid.dataTable.findIndex(grid.selectedRow);
		}
		// The adapter is refreshed first so that recalculateRows sums over the rows that pass the
		// current filter.
		grid.tableAdapter.updateIfNeeded();
		
		recalculateRows();
		this.grid.invalidate();
		this.grid.requestLayout();
		grid.saveGridPrefs();
		updateTitle();
		if (staySelected) {
			final int scrollRow = keptRow;
			// Posted to the decor view so that the scroll runs after the layout pass requested
			// just above. scrollRow stays -1 when no row could be kept.
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					if (scrollRow >= 0) {
						grid.scrollToRow(scrollRow);
					} else {
						grid.scrollToTop();
					}
				}
			});
		} else if (topRow) {
			grid.scrollToTop();
		} else {
			grid.clampScroll();
			if (doneToast) { HelpDisplay.showShortToast(HelpStrings.pickByLocale("обновлено", "refresh done")); }
		}
	}

	/**
	 * Works in two passes over the grid's visible columns. The first pass marks each visible,
	 * field-backed column with flag 21, clears stale header titles and zeroes calculated fields.
	 * The second pass walks the columns in sortedByTotal order and fills each calculated field
	 * bottom-up through the tree, adding child values into their parents. It then writes total or
	 * subtotal/total strings into the header text (columnDefs column 10).
	 */
	private final void recalculateRows() {
		// Flag 21 is reset on every column and then set only for columns shown in the grid. The
		// second pass uses it for source-column selection type 1.
		AppState.TableStore.columns.fillBool(21, false);
		for (int k = grid.findFirstVisibleRow(); k >= 0; k = grid.findNextVisibleRow(k)) {
			// columnLayout column 32 gates the column, and column 7 holds the row id of its
			// TableStore column. A missing column (c < 0) or one with no field (f < 0) is skipped.
			if (!GridPrefsManager.columnLayout.getBool(k, 32)) continue;
			int c = AppState.TableStore.columns.findIndex(GridPrefsManager.columnLayout.getInt(k, 7));
			if (c < 0) continue;
			int f = AppState.TableStore.columns.getInt(c, 4);
			if (f < 0) continue;
			int t = AppState.TableStore.columns.getInt(c, 2);
			// Numeric and Bool headers lose their title and get flag 9 set again. A column whose
			// totals are not recomputed below therefore doesn't keep the text from an earlier
			// pass.
			if (t == ColumnTable.FieldType.Double.ordinal() || t == ColumnTable.FieldType.Int.ordinal() || t == ColumnTable.FieldType.Bool.ordinal()) {
				int l = GridPrefsManager.columnDefs.findIndex(GridPrefsManager.columnLayout.getInt(k, 0));
				GridPrefsManager.columnDefs.setString(l, 10, null);
				GridPrefsManager.columnDefs.setBool(l, 9, true);
			}
			
			AppState.TableStore.columns.setBool(c, 21, true);
			// Calculated fields must start at zero because the second pass reads the field's
			// current value and adds child sums into it. Without this reset, every reload would
			// add on top of the previous results.
			if (AppState.TableStore.columns.getBool(c, 16)) {
				if (t == ColumnTable.FieldType.Double.ordinal()) {
					NoteManager.instance.notes.clearDouble(f);
				} else if (t == ColumnTable.FieldType.Int.ordinal()) {
					NoteManager.instance.notes.fillInt(f, 0);
				}
			}
		}
		
		// The first filter of the layout's sortedByTotal gets grid.layoutId before rebuild, so the
		// rows and their order are chosen against this grid's settings.
		GridPrefsManager.columnLayout.sortedByTotal.filters.get(0).intValue = grid.layoutId;
		GridPrefsManager.columnLayout.sortedByTotal.rebuild();
		RowFilterSort rowFilter = GridPrefsManager.columnLayout.sortedByTotal;
		// Sorts the whole range 0..visibleCount-1 when sort columns are defined.
		if (rowFilter.visibleCount >= 0 && rowFilter.sortKeys != null) {
			rowFilter.sortRange(0, rowFilter.visibleCount - 1);
		}
		
		// Here j is the position in filter order and k is the layout row, so columns are processed
		// in the displayed order.
		for (int j = 0; j < GridPrefsManager.columnLayout.sortedByTotal.getVisibleCount(); ++j) {
			int k = GridPrefsManager.columnLayout.sortedByTotal.getRow(j);
			if (!GridPrefsManager.columnLayout.getBool(k, 32)) continue;
			int c = AppState.TableStore.columns.findIndex(GridPrefsManager.columnLayout.getInt(k, 7));
			if (c < 0) continue;
			int f = AppState.TableStore.columns.getInt(c, 4);
			if (f < 0) continue;
			final boolean dynamic = AppState.TableStore.columns.getBool(c, 15);
			final boolean calculation = AppState.TableStore.columns.getBool(c, 16);
			final boolean condition = AppState.TableStore.columns.getBool(c, 14);
			// Only columns that carry a condition or a calculation, and only of Double or Int
			// type, are accumulated. Every other column keeps the state the first pass left.
			if (!condition && !calculation) continue;
			int t = AppState.TableStore.columns.getInt(c, 2);
			if (t != ColumnTable.FieldType.Double.ordinal() && t != ColumnTable.FieldType.Int.ordinal()) continue;
			
			// Column 10 of the TableStore column holds a field index that receives per-row leaf
			// counts. A negative value turns counting off.
			final int ct = AppState.TableStore.columns.getInt(c, 10);
			final boolean count = ct >= 0;
			
			// Column 8 points by row id to another column. Its field e gates the subtotal only if
			// that field is Bool and shown in a visible grid column whose layout column 5 equals
			// e. Otherwise e and n are reset to -1.
			int d = AppState.TableStore.columns.findIndex(AppState.TableStore.columns.getInt(c, 8));
			int e = -1;
			if (d >= 0) {
				e = AppState.TableStore.columns.getInt(d, 4);
			}
			if (e >= 0 && NoteManager.instance.notes.fields.get(e).type != ColumnTable.FieldType.Bool) { e = -1; }
			int n = -1;
			if (e >= 0) {
				boolean hidecondition = false;
				for (n = grid.findFirstVisibleRow(); n >= 0; n = grid.findNextVisibleRow(n)) {
					if (GridPrefsManager.columnLayout.getBool(n, 32) 
							&& e == GridPrefsManager.columnLayout.getInt(n, 5)) {
						hidecondition = true; break;
					}
				}
				// n keeps the layout row of the gating Bool column, so that later its header can
				// receive the subtotalCount/totalCount text.
				if (!hidecondition) { e = -1; n = -1; }
			}
			
			final boolean condition_hidden = e >= 0;
			// Double columns use the double accumulators; Int columns use the integer ones, whose
			// double counterparts stay 0.
			final boolean summary = t == ColumnTable.FieldType.Double.ordinal();
			
			// These hold the field indexes of the source columns. Flag 15 on a source column puts
			// it in minus, otherwise in plus. Both lists are added in below, but minus values only
			// on leaf rows or in non-dynamic mode.
			ArrayList<Integer> plus = new ArrayList<Integer>();
			ArrayList<Integer> minus = new ArrayList<Integer>();
			
			// Each source column is skipped if it is missing, is itself calculated (which prevents
			// chains of calculated columns), or has a different type.
			if (calculation) {
				int cdtype = AppState.TableStore.columns.getInt(c, 17);
				int ccid = AppState.TableStore.columns.rowId(c);
				if (cdtype == 2) { //лукап через таблицу связей
					for (int i = 0; i < AppState.TableStore.totalFields.size(); ++i) {
						if (AppState.TableStore.totalFields.getInt(i, 0) == ccid) {
							int rid = AppState.TableStore.totalFields.getInt(i, 1);
							int a = AppState.TableStore.columns.findIndex(rid);
							if (a < 0 
									|| AppState.TableStore.columns.getBool(a, 16)
									|| t != AppState.TableStore.columns.getInt(a, 2)) continue;
							int b = AppState.TableStore.columns.getInt(a, 4);
							if (b >= 0) {
								if (AppState.TableStore.columns.getBool(a, 15)) {
									minus.add(b);
								} else{
									plus.add(b);
								}
							}
						}
					}
				} else {
					for (int i = 0; i < AppState.TableStore.columns.size(); ++i) {
						if (AppState.TableStore.columns.getBool(i, 16)
								|| t != AppState.TableStore.columns.getInt(i, 2)) continue;
						int a = AppState.TableStore.columns.getInt(i, 4);
						if (a < 0) continue;
						boolean m = AppState.TableStore.columns.getBool(i, 15);
						// cdtype 0 takes every matching column and cdtype 1 only those marked
						// visible by the first pass. Any other value takes none, which leaves both
						// lists empty.
						switch (cdtype) {
							case 0: break;
							case 1:
								if (AppState.TableStore.columns.getBool(i, 21)) break;
								continue;
							default: continue;
						}
						if (m) {
							minus.add(a);
						} else{
							plus.add(a);
						}
					}
				}
			}
			// A calculation-only column with no sources is skipped, so its field stays at the zero
			// set in the first pass.
			if (!condition && calculation && plus.size() + minus.size() == 0) continue;
			// In dynamic mode a non-calculated column's group rows are zeroed, because they are
			// rebuilt below from the values their children add in. Leaf values entered by the user
			// are kept.
			if (dynamic && !calculation) {
				for (int i = NoteManager.instance.notes.size() - 1; i >= 0; --i) {
					if (NoteManager.instance.notes.tree.isExpandedRow(i)) {
						if (summary) {
							NoteManager.instance.notes.setDouble(i, f, 0.0);
						} else {
							NoteManager.instance.notes.setInt(i, f, 0);
						}
					}
				}
			}
			double subtotal = 0.0;
			// The count field starts at zero. Each leaf then adds 1 and passes its count up to its
			// parent.
			if (count) {NoteManager.instance.notes.fillInt(ct, 0); }
			// last_depth is the sorter's top level, and level 5 is the deepest level this loop
			// visits.
			int last_depth = NoteManager.instance.notes.sorter.depth;
			int subtotalCount = 0, totali = 0, totalCount = 0, subtotali = 0;
			double total = 0.0;
			// deepest level first, so parents receive the sums of their children
			for (int l = 5; l >= last_depth; --l) {
			for (int m = NoteManager.instance.notes.size() - 1; m >= 0; --m) {
				
				// Depth comes from the tree arrays through owner.toColumnIndex. Rows whose sorter
				// visibleFlags entry is not 1 (filtered out) add nothing to any total.
				int rowDepth = NoteManager.instance.notes.tree.depth[NoteManager.instance.notes.tree.owner.toColumnIndex(m)];
				if (rowDepth == l && NoteManager.instance.notes.sorter.visibleFlags[m] == 1) {
				
				double value = summary ? NoteManager.instance.notes.getDouble(m, f) : 0.0;
				int valuei = summary ? 0 : NoteManager.instance.notes.getInt(m, f);
				// A row that is not an expanded group counts as a leaf. Its count is its
				// accumulated count plus 1, so a parent with three counted leaves ends up with 3.
				final boolean lowest = !NoteManager.instance.notes.tree.isExpandedRow(m);
				int rowCount = count ? NoteManager.instance.notes.getInt(m, ct) + (lowest ? 1 : 0) : 0;
				double origsubtotal = 0.0, origadd = 0.0;
				int origsubtotali = 0, origaddi = 0;
				
				// Example: a leaf with plus fields 3 and 4 and minus field 2, and f zeroed.
				// origsubtotal is 7 and origadd is 2, so value becomes 7 and f is stored as 9. A
				// dynamic group row instead starts from the child sums already added into f and
				// adds only its plus fields.
				if (calculation && !NoteManager.instance.notes.tree.isLinkRow(m)) {
					if (lowest || !dynamic) {
						for (int ff: minus) {
							if (summary) {
								origadd += NoteManager.instance.notes.getDouble(m, ff);
							} else {
								origaddi += NoteManager.instance.notes.getInt(m, ff);
							}
						}
					}
					for (int ff: plus) {
						if (summary) {
							origsubtotal += NoteManager.instance.notes.getDouble(m, ff);
						} else {
							origsubtotali += NoteManager.instance.notes.getInt(m, ff);
						}
					}
					value += origsubtotal;
					valuei += origsubtotali;
					if (summary) {
						NoteManager.instance.notes.setDouble(m, f, value + origadd);
					} else {
						NoteManager.instance.notes.setInt(m, f, valuei + origaddi);
					}
					// On leaves the minus part joins value, so the parent receives the full stored
					// amount (9 in the example above) and not just the plus part.
					if (lowest) {
						valuei += origaddi;
						value += origadd;
					}
				}
				
				// The grand total avoids counting children twice. Dynamic calculated columns add
				// only each row's own contributions, dynamic plain columns add only leaves, and
				// non-dynamic columns add every row's value.
				if (dynamic) {
					if (calculation) {
						++totalCount;
						total += origsubtotal;
						totali += origsubtotali;
						if (lowest) { total += origadd; totali += origaddi; }
					} else if (lowest) {
						++totalCount;
						total += value;
						totali += valuei;
					}
				} else {
					++totalCount;
					total += value;
					totali += valuei;
				}
				
				// Without a gating Bool column every row goes to the subtotal. With one, only rows
				// whose Bool field is true add to the subtotal and pass values to their parent. e
				// is not read when condition_hidden is false.
				if (!condition_hidden || NoteManager.instance.notes.getBool(m, e)) {
					
				if (dynamic) {
					if (calculation) {
						++subtotalCount;
						subtotal += origsubtotal;
						subtotali += origsubtotali;
						if (lowest) { subtotal += origadd; subtotali += origaddi; }
					} else if (rowDepth == last_depth) {
						subtotal += value;
						subtotalCount += rowCount;
						subtotali += valuei;
					}
				
					// Because deeper levels run first, a parent has received all its children
					// before its own level is visited. For example, leaves 2 and 3 give their
					// parent 5 before the parent's value is read.
					if (rowDepth != last_depth) {
						int par_row = NoteManager.instance.notes.tree.groupRow[NoteManager.instance.notes.tree.owner.toColumnIndex(m)];
						int par_index = NoteManager.instance.notes.findIndex(par_row);
						if (par_index >= 0) {
							if (summary) {
								NoteManager.instance.notes.addDouble(par_index, f, value);
							} else {
								NoteManager.instance.notes.addInt(par_index, f, valuei);
							}
							if (count) { NoteManager.instance.notes.addInt(par_index, ct, rowCount); }
						}
					}
				} else {
					subtotali += valuei;
					subtotal += value;
					++subtotalCount;
				}
				
				}
				
				}
			}
			}
			
			// Only condition-flagged columns get a header title. Plain calculated columns show
			// their values in the rows only.
			if (AppState.TableStore.columns.getBool(c, 14)) {
				int l = GridPrefsManager.columnDefs.findIndex(GridPrefsManager.columnLayout.getInt(k, 0));
				String title;
				if (condition_hidden) {
					if (summary) {
						// With a gating column the title reads subtotal/total, for example "5/12".
						// The Bool column's header gets "subtotalCount/totalCount" only if no
						// earlier column in this pass has already written it.
						title = String.format("%s/%s", ColumnTable.formatDecimal(subtotal), ColumnTable.formatDecimal(total));
					} else {
						title = String.format("%d/%d", subtotali, totali);
					}
					int l2 = GridPrefsManager.columnDefs.findIndex(GridPrefsManager.columnLayout.getInt(n, 0));
					if (GridPrefsManager.columnDefs.getString(l2, 10) == null) {
						GridPrefsManager.columnDefs.setString(l2, 10, String.format("%d/%d", subtotalCount, totalCount));
						GridPrefsManager.columnDefs.setBool(l2, 9, false);
					}
				} else {
					if (summary) {
						title = ColumnTable.formatDecimal(total);
					} else {
						title = Integer.toString(totali);
					}
				}
				GridPrefsManager.columnDefs.setString(l, 10, title);
				GridPrefsManager.columnDefs.setBool(l, 9, false);
			}
		}
		// Redraws so that the new header titles and recomputed cells appear.
		grid.invalidate();
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		appName = getString(R.string.app_name);
		setTitle(appName);
		// The receiver is registered before the data check so that the unconditional unregister in
		// onDestroy always has a matching registration, even when onCreate returns early.
		LocalBroadcastManager.getInstance(this).registerReceiver(confirmReceiver, new IntentFilter("ConfirmFile"));
		
		if (NoteManager.instance == null) { // data not loaded: restart the application
			AppHelpers.restartApp(this);
			return;
		}
		
		grid = (DataGridView) this.findViewById(R.id.datagrid01);

		notesState = NoteManager.instance.notes.filterPanel;
		grid.settingsName = "notes main";
		grid.dataTable = NoteManager.instance.notes;
		
		int vf, notesRow;
		// Each built-in column gets one settings row from findOrCreateSettingsRow(label, field
		// index, width). The field indexes are 4 Done, 0 Notes, 6 Locked, 1 Created, 2 Modified
		// and 3 Plan, followed by the flag numbers set on it.
		vf = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Завершена", "Done"), 4, 35);
		GridPrefsManager.columnDefs.setBool(vf, 14, true);
		GridPrefsManager.columnDefs.setBool(vf, 19, true);

		notesRow = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Заметки", "Notes"), 0, 230);
		GridPrefsManager.columnDefs.setBool(notesRow, 9, true);

		vf = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Закрыта", "Locked"), 6, 40);
		GridPrefsManager.columnDefs.setBool(vf, 15, true);
	    GridPrefsManager.columnDefs.setInt(vf, 2, 5);
		
	    vf = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Создана", "Created"), 1, 65);
    	GridPrefsManager.columnDefs.setBool(vf, 23, true);

	    vf = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Изменена", "Modified"), 2, 65);
    	GridPrefsManager.columnDefs.setBool(vf, 23, true);

	    vf = grid.findOrCreateSettingsRow(HelpStrings.pickByLocale("План", "Plan"), 3, 65);
		GridPrefsManager.columnDefs.setBool(vf, 19, true);
    	GridPrefsManager.columnDefs.setBool(vf, 23, true);
	    
		// The Notes column's settings row id becomes fieldIndexForTree, so the tree nesting is
		// drawn in the text column.
		grid.fieldIndexForTree = GridPrefsManager.columnDefs.rowId(notesRow);
		
		// Links are rebuilt before columns.sorter is walked, so the custom columns below are
		// visited in their current order.
		AppState.TableStore.columns.rebuildLinks(false, false, false);

		for (int j = 0; j < AppState.TableStore.columns.sorter.getVisibleCount(); ++j) {
			
			int col_id = AppState.TableStore.columns.sorter.getRow(j);
			// Only columns of the current table are added, and a column with flag 5 set is left
			// out. A column with no field index is skipped as well.
			if (AppState.TableStore.columns.getInt(col_id, 0) != AppState.TableStore.notesTableId
					|| AppState.TableStore.columns.getBool(col_id, 5)) { continue; }
			
			AppState.TableStore.columns.getInt(col_id, 2);
			String name = AppState.TableStore.columns.getString(col_id, 1);
			int index = AppState.TableStore.columns.getInt(col_id, 4);
			if (index < 0) { continue; }
			
			// Widths default to 100, 35 for Bool fields and 200 for String fields. An existing
			// settings row is found again by findOrCreateSettingsRow instead of being duplicated.
			int width = 100;
			ColumnTable.Field field = NoteManager.instance.notes.fields.get(index);
			switch (field.type) {
				case Bool:
					width = 35;
					break;
				case String:
					width = 200;
					break;
				default:
					break;
			}
			vf = grid.findOrCreateSettingsRow(name, index, width);
	    	// columnDefs column 4 stores the TableStore column's row id, which links the grid
	    	// column back to its definition.
	    	GridPrefsManager.columnDefs.setInt(vf, 4, AppState.TableStore.columns.rowId(col_id));
	    	GridPrefsManager.columnDefs.setBool(vf, 20, true);
	    	GridPrefsManager.columnDefs.setBool(vf, 19, !AppState.TableStore.columns.getBool(col_id, 13));
	    	GridPrefsManager.columnDefs.setBool(vf, 9, true);
			switch (field.type) {
				case Bool:
					GridPrefsManager.columnDefs.setBool(vf, 14, !AppState.TableStore.columns.getBool(col_id, 11));
					break;
				case Long:
					// Custom Long fields get flag 23, the same flag the built-in Created, Modified
					// and Plan columns received above.
					GridPrefsManager.columnDefs.setBool(vf, 23, true);
					break;
				default:
					break;
			}
		}

		grid.dataTable.lookup = new ColumnTable.BoolLookup();
		grid.editFlagField = 5;
		
		grid.allowMoveButtons = true;
		grid.treeOffset = true;
		grid.invertEditFlag = true;
		grid.useSharedColorScheme = false;
		grid.sortEnabled = true;
		
		grid.showBottomIcons = true;
		grid.allowIconsOption = true;
		grid.allowColorSchemesOption = true;
		
		grid.allowHighlightOption = false;
		
		grid.highlightSelectedRow = true;
		grid.editableByDefault = false;
		grid.optionalFlag = false;
		grid.auxFlag = false;
		grid.expandOnlyByIcon = true;
		grid.highlightMode = DataGridView.HighlightMode.None;
		
		grid.showNavigateIcon = true;
		grid.showAddIcon = true;
		grid.showEditIcon = false;
		grid.showDeleteIcon = false;
		grid.showSettingsIcon = false;
		grid.showBackIcon = false;
		
	    grid.backKeyLevelUp = true;
		// initDrawables runs after all column flags and grid options are set, so it sees their
		// final values.
		grid.initDrawables();
		grid.onItemSelectedListener = this;
		
		// popupMenu is static, so it is built once per process and reused by later instances of
		// this activity. Item codes map to the cases in onItemChosen, and -1 marks help-only
		// entries with no action.
		if (popupMenu != null) {
			grid.columnMenuSource = popupMenu;
		} else {
			grid.columnMenuSource = popupMenu = new GridLayoutModel();
			int section = popupMenu.addSection(true);
			int help = popupMenu.addMenuItem(-1, section, HelpStrings.mainScreenTitle, R.drawable.ic_menu_podmenuspom, HelpStrings.mainScreenHelpTitle);
			popupMenu.addMenuItem(-1, help, HelpStrings.mainScreenHelpPrompt, R.drawable.ic_menu_helpmessage, HelpStrings.mainScreenHelpText);
			popupMenu.addMenuItem(-1, help, HelpStrings.numbersInTitle, R.drawable.ic_menu_helpmessage, HelpStrings.titleCountsHelp);
			popupMenu.addMenuItem(-1, help, HelpStrings.defaultColumnsTitle, R.drawable.ic_menu_helpmessage, HelpStrings.defaultColumnsHelp);
			popupMenu.addMenuItem(-1, section, HelpStrings.dataLocationTitle, R.drawable.ic_menu_helpmessage, HelpStrings.dataStorageHelp);
			int i1 = popupMenu.addMenuItem(20000, -1, HelpStrings.pickByLocale("Редактирование", "Edit"), R.drawable.ic_menu_edit, HelpStrings.recordMenuHelp);
			popupMenu.addMenuItem(20001, i1, HelpStrings.pickByLocale("Добавить", "Add"), R.drawable.ic_menu_add, HelpStrings.addRecordHelp);
			popupMenu.addMenuItem(20002, i1, HelpStrings.pickByLocale("Удалить", "Delete"), R.drawable.ic_menu_del, HelpStrings.deleteRecordHelp);
			popupMenu.addMoveItems(i1);
			i1 = popupMenu.addMenuItem(30000, -1, HelpStrings.pickByLocale("Просмотр", "View"), R.drawable.ic_menu_view, HelpStrings.dataViewHelp);
			popupMenu.addMenuItem(30001, i1, HelpStrings.pickByLocale("Обновить", "Refresh"), R.drawable.ic_menu_update, HelpStrings.recalculateTotalsHelp);
			popupMenu.addMenuItem(30002, i1, HelpStrings.quickSearchLabel, R.drawable.ic_menu_search, HelpStrings.quickSearchHelp);
			popupMenu.addMenuItem(30003, i1, HelpStrings.pickByLocale("Фильтр", "Filter"), R.drawable.ic_menu_filtr, HelpStrings.columnSearchHelp);
			popupMenu.addMenuItem(1050003, i1, HelpStrings.pickByLocale("Сортировка", "Sorting"), R.drawable.ic_menu_sort, HelpStrings.sortHelp);
			popupMenu.addMenuItem(30004, i1, HelpStrings.pickByLocale("Календарь", "Calendar"), R.drawable.ic_menu_cal, HelpStrings.calendarHelp);
			popupMenu.addNavigationItems();
			i1 = popupMenu.addMenuItem(1050000, -1, HelpStrings.pickByLocale("Внешний вид", "Appearance"), R.drawable.ic_menu_vievvnesh, HelpStrings.gridSettingsHelp);
			popupMenu.addMenuItem(1050001, i1, HelpStrings.gridAppearanceLabel, R.drawable.ic_menu_tablset, HelpStrings.gridAppearanceHelp);
			popupMenu.addMenuItem(1050002, i1, HelpStrings.pickByLocale("Колонки", "Column layout"), R.drawable.ic_menu_colons, HelpStrings.gridColumnsHelp);
			popupMenu.addMenuItem(1050004, i1, HelpStrings.pickByLocale("Цветовые схемы", "Color schemes"), R.drawable.ic_menu_color, HelpStrings.colorSchemeHelp);
			int data = popupMenu.addMenuItem(60000, -1, HelpStrings.pickByLocale("Управление данными", "Manage data"), R.drawable.ic_menu_upravldan, HelpStrings.additionalColumnsHelp);
			popupMenu.addMenuItem(60001, data, HelpStrings.additionalColumnsLabel, R.drawable.ic_menu_dop_field, HelpStrings.customFieldsHelp);
			popupMenu.addMenuItem(60002, data, HelpStrings.additionalTablesLabel, R.drawable.ic_menu_doptabl, HelpStrings.popupListTablesHelp);
			popupMenu.addMenuItem(60003, data, HelpStrings.pickByLocale("Перезапустить приложение", "Restart application"), R.drawable.ic_menu_update, HelpStrings.restartHelp);
			i1 = popupMenu.addMenuItem(70000, data, HelpStrings.pickByLocale("Обмен данными", "Data exchange"), R.drawable.ic_menu_od, HelpStrings.exportImportHelp);
			popupMenu.addMenuItem(70001, i1, HelpStrings.pickByLocale("Очистить все данные", "Clear all data"), R.drawable.ic_menu_clear, HelpStrings.clearNotesHint);
			popupMenu.addMenuItem(70002, i1, HelpStrings.pickByLocale("Импорт", "Import"), R.drawable.ic_menu_import, HelpStrings.importDataHint);
			popupMenu.addMenuItem(70003, i1, HelpStrings.pickByLocale("Экспорт", "Export"), R.drawable.ic_menu_export, HelpStrings.exportDataHint);
			popupMenu.addMenuItem(70004, i1, HelpStrings.advancedExportTitle, R.drawable.ic_menu_export, HelpStrings.advancedExportHint);
			i1 = popupMenu.addMenuItem(80000, data, "Google Drive", R.drawable.ic_menu_od, HelpStrings.googleDriveHelp);
			popupMenu.addMenuItem(80004, i1, HelpStrings.pickByLocale("Сохранить в Google Drive", "Save to Google Drive"), R.drawable.ic_menu_import, null);
			popupMenu.addMenuItem(80005, i1, HelpStrings.pickByLocale("Загрузить из Google Drive", "Load from Google Drive"), R.drawable.ic_menu_export, null);
			i1 = popupMenu.addMenuItem(90000, -1, HelpStrings.pickByLocale("Поддержи нас", "Support us"), R.drawable.ic_menu_podderzh, HelpStrings.supportMessage);
			popupMenu.addMenuItem(90002, i1, HelpStrings.pickByLocale("Поставь отзыв на маркете", "Rate us on market"), R.drawable.ic_menu_otz, HelpStrings.rateUsHint);
			popupMenu.addMenuItem(90003, i1, HelpStrings.pickByLocale("Напиши нам", "Email us"), R.drawable.ic_menu_mail, HelpStrings.emailHint);
			popupMenu.addMenuItem(90004, i1, HelpStrings.pickByLocale("Посети наш сайт", "Visit our site"), R.drawable.ic_menu_home, null);
			popupMenu.addMenuItem(90005, i1, HelpStrings.pickByLocale("О программе", "About"), R.drawable.ic_menu_info, null);
			popupMenu.addMenuItem(-1, i1, HelpStrings.pickByLocale("В следующих версиях", "Next versions features"), R.drawable.ic_menu_info, HelpStrings.developmentDirections);
			popupMenu.build(true, true, true);
		}

		final ActivityNotesMain main = this;
		
		// The add flow has three steps: choose a position, open the text popup, then create the
		// row. The popup is posted to the decor view so that it opens after the position dialog
		// has finished.
		grid.setOnButtonAddListener(new DataGridView.ActionListener() {
			@Override public boolean onAction() {
				HelpDisplay.showAddRecordDialog(main, grid, new HelpDisplay.PositionListener() {
					@Override public void onPositionChosen(final int order, final int parentRowKey) {
						main.getWindow().getDecorView().post(new Runnable() {
							@Override
							public void run() {
							NotesPopupWindow.open(main, null, new NotesPopupWindow.OnTextSubmitListener() {
								@Override public void onSubmit(String text) {
									if (text == null) text = "";
									
									// A new row gets the same timestamp for created (field 1) and
									// modified (field 2), plus its order and parent key.
									// rebuildLinks then refreshes the tree before the row is
									// selected and scrolled into view.
									int i = NoteManager.instance.notes.addRow();
									long date = Calendar.getInstance().getTimeInMillis();
									NoteManager.instance.notes.setLong(i, 1, date);
									NoteManager.instance.notes.setLong(i, 2, date);
									NoteManager.instance.notes.setString(i, 0, text);
									NoteManager.instance.notes.setOrder(i, order);
									NoteManager.instance.notes.tree.groupRow[NoteManager.instance.notes.tree.owner.toColumnIndex(i)] = parentRowKey;
									
									NoteManager.instance.notes.rebuildLinks(false, false, false);
									
									grid.selectedRow = grid.dataTable.rowId(i);
									grid.invalidate();
									grid.requestLayout();
									if (!grid.isSelectedRowVisible()) { grid.scrollToSelectedRow(); }
								} });
						}
						});
					}
				});
				
				return false;
			}
		});
		
		// d is captured before the dialog opens. On confirm the whole subtree is removed, orphans
		// are pruned and the sorter is rebuilt, and the selection is cleared because its key no
		// longer exists.
		grid.setOnButtonRemoveListener(new DataGridView.ActionListener() {
			@Override public boolean onAction() {
				final int d = NoteManager.instance.notes.findIndex(grid.selectedRow);
				if (d < 0) { HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
				} else {
					String t = NoteManager.instance.notes.getString(d, 0);
					HelpDisplay.showConfirmDialog(main, String.format(HelpStrings.pickByLocale("Удалить запись '%s' и все вложенные в неё записи?", "Delete record '%s' and all nested records?"), t), new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							NoteManager.instance.notes.removeSubtree(d);
							NoteManager.instance.notes.pruneOrphans();
							NoteManager.instance.notes.sorter.rebuild();
							grid.selectedRow = -1;
							grid.invalidate();
							grid.requestLayout();
						} }, null);
				}
				return false;
			}
		});
		
		// Refresh scrolls to the selected row and shows the done toast.
		grid.extraMenuItems.add(refreshButton = new DataGridView.ColumnMenuItem(getResources().getDrawable(R.drawable.ic_menu_update),
				new DataGridView.ActionListener() {
					@Override public boolean onAction() {
						reloadGrid(false, true, false);
						return false;
		    } }));

		grid.extraMenuItems.add(filterButton = new DataGridView.ColumnMenuItem(getResources().getDrawable(R.drawable.ic_menu_filtr),
				new DataGridView.ActionListener() {
					@Override public boolean onAction() {
						
						// An open quick-search panel is closed first by running its button action
						// with closing set. The notes table is then handed to
						// ActivityEditFilterGrid through the static pendingFilter before request
						// code 5 starts.
						FilterPanel panel = filterPanel;
						if (panel.searchPanel.getVisibility() == View.VISIBLE) {
							panel.closing = true;
							panel.searchButton.listener.onAction();
						}
						
						ActivityEditFilterGrid.pendingFilter = NoteManager.instance.notes.filterPanel;
						Intent i = new Intent(main, ActivityEditFilterGrid.class);
						main.startActivityForResult(i, 5);
						
						return false;
		    } }));

		filterPanel = new FilterPanel();
		FilterPanel panel = filterPanel;
		panel.activity = this;
		panel.grid = grid;
		panel.mode = 1;
		// A filter change jumps to the top. A refresh keeps the selected row only when the panel
		// reports it was re-entered. The listener must be set before init.
		panel.listener = new FilterPanel.Listener() {
			@Override public void onChange() {
				reloadGrid(true, false, false);
			}
			@Override public void onRefresh(boolean reentered) {
				reloadGrid(false, false, reentered);
			}
		};
		panel.init();
		
		grid.extraMenuItems.add(calendarButton = new DataGridView.ColumnMenuItem(getResources().getDrawable(R.drawable.ic_menu_cal),
				new DataGridView.ActionListener() {
					@Override public boolean onAction() {
						
						Intent i = new Intent(main, ActivityCalendar.class);
						main.startActivityForResult(i, 9);
						
						return false;
		    } }));

		// A column layout change only needs totals and title recomputed, so the adapter is not
		// refreshed here.
		grid.onLayoutChangedListener = new Runnable() {
			@Override
			public void run() {
				recalculateRows();
				updateTitle();
			}
		};
		
		// The first tap on a different row only selects it and consumes the click. A second tap on
		// the already selected row performs the column's action.
		grid.setOnBeforeCellClickListener(new DataGridView.CellClickListener() {
			@Override public boolean onCellClick(final DataGridView.CellInfo cell) {
				if (cell.rowIndex < 0) { return false; }
				
				// field is column 5 of the clicked column's settings row. Its values 0 and 6 match the
				// field numbers passed for the Notes and Locked rows above.
				int v = cell.rowIndex, field = grid.defaultSettings.getInt(v, 5);
				
				int oldSelectedRow = grid.selectedRow;
				grid.selectedRow = grid.dataTable.rowId(cell.rowKey); grid.invalidate();
				// A click from outside the grid body selects the row and, on the Notes column,
				// only toasts the note text without opening the editor.
				if (cell.fromOutside) {
					if (field == 0) {
						String text = NoteManager.instance.notes.getString(cell.rowKey, 0);
						if (text != null && text.length() > 0) {
							HelpDisplay.showShortToast(text);
						}
						return true;
					} else {
						return false;
					}
				} else {
					if (oldSelectedRow != grid.selectedRow) { return true; }
					
				switch (field) {
					case 0:
						// The editor is not opened again while one is already showing. The
						// modified time (field 2) changes only if the submitted text differs, and
						// a null text is stored as empty.
						if (NotesPopupWindow.showing) break;
						NotesPopupWindow.open(main, NoteManager.instance.notes.getString(cell.rowKey, 0), NoteManager.instance.notes.getBool(cell.rowKey, 5), new NotesPopupWindow.OnTextSubmitListener() {
							@Override public void onSubmit(String text) {
								if (text == null) text = "";
								
								if (!text.equals(NoteManager.instance.notes.getString(cell.rowKey, 0))) {
									NoteManager.instance.notes.setLong(cell.rowKey, 2, Calendar.getInstance().getTimeInMillis());
									NoteManager.instance.notes.setString(cell.rowKey, 0, text);
								}
								grid.invalidate();
								grid.requestLayout();
							} }, new Runnable() {
								@Override public void run() {
									grid.onButtonRemoveListener.onAction();
								}
							});
						break;
					case 6:
						// Toggles Bool field 5 of the row and toasts its new state.
						NoteManager.instance.notes.toggleBool(cell.rowKey, 5);
						grid.invalidate();
						if (NoteManager.instance.notes.getBool(cell.rowKey, 5)) {
							HelpDisplay.showShortToast(HelpStrings.pickByLocale("Запись заблокирована от изменений", "Record is locked from changes"));
						} else {
							HelpDisplay.showShortToast(HelpStrings.pickByLocale("Запись разблокирована для изменений", "Record is unlocked for changes"));
						}
						break;
				}
				}
				return false;
			}
		});
		
		reloadGrid(true, false, false);
		// When loading failed, the positive choice calls AppHelpers.restartApp and the negative
		// one finishes the activity and kills the process.
		if (NoteManager.instance.loadFailed) {
			HelpDisplay.showConfirmDialog(this, HelpStrings.pickByLocale("Данные не загрузились, приложение будет перезапущено (проверьте карту памяти)", "Failed to load data, app will be restarted (check memory card)"), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					AppHelpers.restartApp(main);
				} }, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						main.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					} });
		}
	}

	/**
	 * Each UTF-8 line becomes one row. Leading dashes followed by a space set its level, and rows
	 * take consecutive order values starting at firstOrder. For example, with upstream depth 0 the
	 * lines "a", "- b", "-- c", "- d" make b a child of a, c a child of b, and d a child of a
	 * again, since the search passes over c and b.
	 */
	public final void importFile(String filepathToImport, int firstOrder, int parentRowKey) {
		int n = NoteManager.instance.notes.findIndex(parentRowKey);
		// Imported rows nest below the chosen parent's depth, or at depth 0 when no parent row is
		// found.
		int upstream_depth = n < 0 ? 0 : NoteManager.instance.notes.tree.depth[NoteManager.instance.notes.tree.owner.toColumnIndex(n)];
		int k = -1;
		try {
			InputStream input = new FileInputStream(filepathToImport);
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			long date = Calendar.getInstance().getTimeInMillis();
			int order = firstOrder;
			
			while (reader.ready()) {
				String line = reader.readLine();
				String text;
				if (line != null) {
					// Undoes the export escaping by turning the two-character sequences \r and \n
					// back into line breaks.
					text = line.replace("\\r", "\r").replace("\\n", "\n");
				} else {
					text = "";
				}
				
				// leading dashes followed by a space give the nesting level
				int level = 0;
				for (; level < text.length() && level < 6; ++level) {
					if (text.charAt(level) != '-') break;
				}
				// At most six dashes are counted. Dashes not followed by a space give level 0, and
				// the whole line is kept as text.
				if (level >= text.length() || text.charAt(level) != ' ') { level = 0; }

				int a = NoteManager.instance.notes.addRow();
				// k holds the index of the first imported row. It bounds the parent search and the
				// order shift in finally.
				if (k == -1) { k = a; }
				NoteManager.instance.notes.setLong(a, 1, date);
				NoteManager.instance.notes.setLong(a, 2, date);
				NoteManager.instance.notes.tree.order[NoteManager.instance.notes.tree.owner.toColumnIndex(a)] = order++;
				NoteManager.instance.notes.tree.groupRow[NoteManager.instance.notes.tree.owner.toColumnIndex(a)] = parentRowKey;
				NoteManager.instance.notes.tree.depth[NoteManager.instance.notes.tree.owner.toColumnIndex(a)] = level + upstream_depth;
				
				if (level > 0) {
					// The search looks back only through rows added by this import, for the
					// nearest one with a smaller depth. If none is found, the row stays under
					// parentRowKey at level plus upstream depth.
					for (int t = a - 1; t >= 0 && t >= k; --t) {
						if (NoteManager.instance.notes.tree.depth[NoteManager.instance.notes.tree.owner.toColumnIndex(t)] >= level + upstream_depth) continue;
						int u = NoteManager.instance.notes.rowId(t);
						NoteManager.instance.notes.tree.groupRow[NoteManager.instance.notes.tree.owner.toColumnIndex(a)] = u;
						NoteManager.instance.notes.tree.depth[NoteManager.instance.notes.tree.owner.toColumnIndex(a)] = NoteManager.instance.notes.tree.depth[NoteManager.instance.notes.tree.owner.toColumnIndex(t)] + 1;
						break;
					}
					// The dashes and the single space after them are cut from the stored text.
					NoteManager.instance.notes.setString(a, 0, text.substring(level + 1, text.length()));
				} else {
					NoteManager.instance.notes.setString(a, 0, text);
				}
			}
			
			input.close();
			reader.close();
			
			HelpDisplay.showShortToast(HelpStrings.pickByLocale("Импорт успешно завершён", "Import succesfully finished"));
		} catch (Exception e) {
			e.printStackTrace();
			HelpDisplay.showShortToast(HelpStrings.pickByLocale(String.format("Ошибка импорта: %s", e.getMessage()), String.format("Error while importing: %s", e.getMessage())));
		} finally {
			// move the existing rows behind the imported ones
			int r = NoteManager.instance.notes.size() - k;
			for (int i = 0; i < k; ++i) {
				int f = NoteManager.instance.notes.tree.order[NoteManager.instance.notes.tree.owner.toColumnIndex(i)];
				if (f < firstOrder) continue;
				NoteManager.instance.notes.tree.order[NoteManager.instance.notes.tree.owner.toColumnIndex(i)] = f + r;
			}
			// Runs in finally, so rows added before an error are still linked and shown.
			NoteManager.instance.notes.rebuildLinks(false, false, true);
			reloadGrid(false, false, true);
		}
	}

	/**
	 * Handles "ConfirmFile" broadcasts, previewing a picked file and asking whether to import it.
	 * On OK it sends "FileConfirmed" with the same ResultPath and FileName extras.
	 */
	private BroadcastReceiver confirmReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			final String path = intent.getStringExtra("ResultPath");
			final String filename = intent.getStringExtra("FileName");
			StringBuffer confirm = new StringBuffer();
			try {
				InputStream input = new FileInputStream(path);
				BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
				int lines = 6;
				while (reader.ready()) {
					// Reads at most six lines. "..." is added only when a seventh line is still
					// ready after the loop, so a file of exactly six lines shows no ellipsis.
					if (lines-- <= 0) break;
					if (confirm.length() > 0) { confirm.append("\n"); }
					confirm.append(reader.readLine());
				}
				if (reader.ready() && lines <= 0) { confirm.append("\n..."); }
				input.close();
				reader.close();
			} catch (Exception e) {
				e.printStackTrace();
				HelpDisplay.showShortToast(HelpStrings.pickByLocale(String.format("Ошибка импорта: %s", e.getMessage()), String.format("Error while importing: %s", e.getMessage())));
			}
			
			// The preview is cut to 256 characters. If reading failed, the dialog still appears
			// with whatever was read.
			if (confirm.length() > 256) { confirm.setLength(256); }
			String msg = String.format(HelpStrings.pickByLocale("Импортировать данные из '%s'?\n\n%s", "Import data from '%s'?\n\n%s"), filename, confirm);
			// The dialog is anchored to ActivityFileDialog.instance, not this activity.
			HelpDisplay.showConfirmDialog(ActivityFileDialog.instance, msg, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					Intent j = new Intent("FileConfirmed");
					j.putExtra("ResultPath", path);
					j.putExtra("FileName", filename);
					LocalBroadcastManager.getInstance(ActivityNotesMain.this).sendBroadcast(j);
				} }, null);
		}
	};

	/**
	 * Static and shared by every instance of this activity, built on first onCreate.
	 */
	private static GridLayoutModel popupMenu = null;
	DataGridView grid;
	private DataGridView.ColumnMenuItem refreshButton;
	private DataGridView.ColumnMenuItem filterButton;
	private DataGridView.ColumnMenuItem calendarButton;
	private FilterPanel filterPanel;
	private String appName;
	/**
	 * This is NoteManager.instance.notes.filterPanel. It provides the filter summary for the
	 * title.
	 */
	private DataGridFilter notesState;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result returns before onActivityResultHandled, so the grid sees only results
		// that were not cancelled.
		if (resultCode == Activity.RESULT_CANCELED) { return; }
		
		switch (requestCode) {
			case 5:
			case 9:
				if (requestCode == 9) {
					// Sorter filters 4 to 9 form from/to pairs for selected_date_field 1, 2 and 3.
					// All pairs are switched off first so that only one date range applies.
					NoteManager.instance.notes.sorter.filters.get(4).active = false;
					NoteManager.instance.notes.sorter.filters.get(5).active = false;
					NoteManager.instance.notes.sorter.filters.get(6).active = false;
					NoteManager.instance.notes.sorter.filters.get(7).active = false;
					NoteManager.instance.notes.sorter.filters.get(8).active = false;
					NoteManager.instance.notes.sorter.filters.get(9).active = false;

					RowFilterSort.Filter from = null, to = null;
					switch (data.getIntExtra("selected_date_field", -1)) {
						case 1:
							from = NoteManager.instance.notes.sorter.filters.get(4);
							to = NoteManager.instance.notes.sorter.filters.get(5);
							break;
						case 2:
							from = NoteManager.instance.notes.sorter.filters.get(6);
							to = NoteManager.instance.notes.sorter.filters.get(7);
							break;
						case 3:
							from = NoteManager.instance.notes.sorter.filters.get(8);
							to = NoteManager.instance.notes.sorter.filters.get(9);
							break;
					}
					
					if (from != null) {
						from.active = true;
						to.active = true;
						Calendar cal = Calendar.getInstance();
						int year = data.getIntExtra("cell_year", -1);
				      int month = data.getIntExtra("cell_month", -1);
				      int day = data.getIntExtra("cell_day", -1);
				      String dateType = data.getStringExtra("selected_date_period");
				      // Calendar months are 0-based. A day period covers 00:00:00.000 to
				      // 23:59:59.999 of the chosen date.
				      if (dateType == null || dateType.equals("day")) {
				    	  cal.set(year, month, day, 0, 0, 0);
				    	  cal.set(Calendar.MILLISECOND, 0);
				    	  from.longValue = cal.getTimeInMillis();
							
				    	  cal.set(year, month, day, 23, 59, 59);
				    	  cal.set(Calendar.MILLISECOND, 999);
				    	  to.longValue = cal.getTimeInMillis();
				      } else if (dateType.equals("week")) {
				    	  cal.set(year, month, day, 0, 0, 0);
				    	  cal.set(Calendar.MILLISECOND, 0);
				    	  // Steps back to the locale's first day of the week, then ends six days
				    	  // later at 23:59:59.999.
				    	  while (cal.get(Calendar.DAY_OF_WEEK) != cal.getFirstDayOfWeek()) {
				    		  cal.add(Calendar.DAY_OF_MONTH, -1);
				    	  }
				    	  from.longValue = cal.getTimeInMillis();

				    	  cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
				    	  cal.set(Calendar.MILLISECOND, 999);
				    	  cal.add(Calendar.DAY_OF_MONTH, 6);
				    	  to.longValue = cal.getTimeInMillis();
				      } else if (dateType.equals("month")) {
				    	  cal.set(year, month, 1, 0, 0, 0);
				    	  cal.set(Calendar.MILLISECOND, 0);
				    	  from.longValue = cal.getTimeInMillis();
				    	  // The end of the month is found by adding one month and going back one
				    	  // day, which handles months of 28 to 31 days.
				    	  cal.add(Calendar.MONTH, 1);
				    	  cal.add(Calendar.DAY_OF_MONTH, -1);
				    	  cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
				    	  cal.set(Calendar.MILLISECOND, 999);
				    	  to.longValue = cal.getTimeInMillis();
				      } else if (dateType.equals("quarter")) {
				    	  // month minus month%3 gives the quarter's first month. For example,
				    	  // month 7 (August) starts at 6 (July) and ends on the last day of
				    	  // September.
				    	  cal.set(year, month-month%3, 1, 0, 0, 0);
				    	  cal.set(Calendar.MILLISECOND, 0);
				    	  from.longValue = cal.getTimeInMillis();
				    	  cal.add(Calendar.MONTH, 3);
				    	  cal.add(Calendar.DAY_OF_MONTH, -1);
				    	  cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
				    	  cal.set(Calendar.MILLISECOND, 999);
				    	  to.longValue = cal.getTimeInMillis();
				      } else if (dateType.equals("year")) {
				    	  cal.set(year, 0, 1, 0, 0, 0);
				    	  cal.set(Calendar.MILLISECOND, 0);
				    	  from.longValue = cal.getTimeInMillis();
				    	  cal.add(Calendar.YEAR, 1);
				    	  cal.add(Calendar.DAY_OF_MONTH, -1);
				    	  cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
				    	  cal.set(Calendar.MILLISECOND, 999);
				    	  to.longValue = cal.getTimeInMillis();
				      } else if (dateType.equals("all dates")) {
				    	  // "all dates" clears the chosen pair again, so no date filter is left
				    	  // active.
				    	  from.active = false;
				    	  to.active = false;
				      }
					}
				}
				// A filter edit keeps the selected row in view, while a calendar pick jumps to the
				// top.
				if (requestCode == 5) {
					reloadGrid(false, false, true);
				} else {
					reloadGrid(true, false, false);
				}
				break;
			// The imported rows' position is chosen first, then importFile inserts the rows.
			case 6: {
				final String path = data.getStringExtra("ResultPath");
				HelpDisplay.showAddRecordDialog(this, grid, new HelpDisplay.PositionListener() {
					@Override public void onPositionChosen(int order, int parentRowKey) {
						importFile(path, order, parentRowKey);
					}
				});
				break;
				}
			case 7:
				final String path = data.getStringExtra("ResultPath");
				try (OutputStream output = new FileOutputStream(path)) {
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, "UTF-8"));
					StringBuilder builder = new StringBuilder();
					// Rows are written in tree.sortedRows order as one dash per depth level, a
					// space and the escaped text, each ended by CRLF. This is the format
					// importFile reads back.
					for (int i = 0; i < NoteManager.instance.notes.size(); ++i) {
						int k = NoteManager.instance.notes.tree.sortedRows[i];
						builder.setLength(0);
						String text = NoteManager.instance.notes.getString(k, 0).replace("\r", "\\r").replace("\n", "\\n");
						int level = NoteManager.instance.notes.tree.depth[NoteManager.instance.notes.tree.owner.toColumnIndex(k)];
						if (level > 0) {
							for (;level > 0; --level) {
								writer.write('-');
							}
							writer.write(' ');
						}
						writer.write(text);
						writer.write("\r\n");
					}
					writer.flush();
					output.flush();
					HelpDisplay.showShortToast(HelpStrings.pickByLocale("Экспорт успешно завершён (кодировка UTF-8)", "Export succesfully finished (UTF-8 encoding)"));
				} catch (Exception e) {
					e.printStackTrace();
					HelpDisplay.showShortToast(HelpStrings.pickByLocale(String.format("Ошибка экспорта: %s", e.getMessage()), String.format("Error while exporting: %s", e.getMessage())));
				}
				break;
			default:
				break;
		}
		this.grid.onActivityResultHandled(requestCode, resultCode, data);
	}

	/**
	 * Nothing is written when there is no data or loading failed. Grid prefs are saved, the order
	 * is rebuilt, and the data is written to file, in that order.
	 */
	private void saveState() {
		if (NoteManager.instance == null || NoteManager.instance.loadFailed)  return;
		
		grid.saveGridPrefs();
		NoteManager.instance.notes.reindex();
		NoteManager.instance.saveNotes();
		NoteManager.instance.saveFilters();
	}
	@Override public void onPause() {
		super.onPause();
		saveState();
	}
	@Override public void onResume() {
		super.onResume();
	}
	@Override public void onStop() {
		super.onStop();
	}
	@Override protected void onDestroy() {
		// Pairs with the registration at the start of onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(confirmReceiver);
		super.onDestroy();
	}
	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		grid.checkOrientationChange();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The filter panel gets each key first, then the grid. Only keys neither of them handles
		// reach the default handling.
		return filterPanel.onKeyDown(keyCode, event) || grid.onKeyDownHandled(keyCode,  event) ? true : super.onKeyDown(keyCode, event);
	}
	
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is rebuilt every time with one item, 1000, whose icon is looked up by name
		// among system resources.
		menu.clear();
		menu.add(0, 1000, 0, HelpStrings.menuLabel).setIcon(Resources.getSystem().getIdentifier("android:drawable/ic_menu_more", null, null));
		return true;
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1000:
				grid.toggleMenu();
				break;
		}
		return true;
	}

	/**
	 * Every code returns true. Unknown codes, and codes 10, 11 and 8 from the activities started
	 * here, have no further handling in onItemChosen.
	 */
	@Override
	public final boolean onItemChosen(int code) {
		switch (code) {
		case 10000:
		case 90005:
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				// The about text combines the package version name and code with the fixed format
				// string and the notes store's version. A missing package silently skips the
				// dialog.
				HelpDisplay.showInfoDialog(this, String.format(HelpStrings.pickByLocale("Agent Notes / Freeware\n\nДревовидные заметки/электронные таблицы\n\nОснована на движке агентоида\n\ndeveloper@example.com\nskype: notes_developer\nwww.notes-app.example\n\nИконки: Иван Петров, icons@example.com\n\nВерсия: %s(%d)\nФормат: %s\nДанные: %s", "Agent Notes / Freeware\n\nOutline notes/spreadsheet\n\ndeveloper@example.com\nskype: notes_developer\nwww.notes-app.example\n\nIcons: Ivan Petrov, icons@example.com\n\nVersion: %s(%d)\nFormat: %s\nData: %s"), pInfo.versionName, pInfo.versionCode, "v1.0.0.7", NoteManager.instance.notesStore.version));
			} catch (PackageManager.NameNotFoundException e) {
				
			}
			break;
		// Menu entries reuse the button actions, so menu and toolbar always behave the same.
		case 20001: grid.onButtonAddListener.onAction(); break;
		case 20002: grid.onButtonRemoveListener.onAction(); break;
		case 30001: refreshButton.listener.onAction(); break;
		case 30002: filterPanel.searchButton.listener.onAction(); break;
		case 30003: filterButton.listener.onAction(); break;
		case 30004: calendarButton.listener.onAction(); break;
		case 60001:
			startActivityForResult(new Intent(this, ActivityCustomFields.class), 10);
			break;
		case 60002:
			startActivityForResult(new Intent(this, ActivityCustomTables.class), 11);
			break;
		case 60003:
			// Data is saved before AppHelpers.restartApp is called.
			saveState();
			AppHelpers.restartApp(this);
			break;
		case 70001: {
			HelpDisplay.showCountdownConfirmDialog(this, HelpStrings.pickByLocale("Вы действительно хотите удалить все данные?", "Are you sure to delete all data?"), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// Clearing all data also drops the selection and reloads from the top.
					NoteManager.instance.notes.clear();
					grid.selectedRow = -1;
	    			reloadGrid(true, false, false);
				} });
			} break;
		case 70002:
			HelpDisplay.showShortToast(HelpStrings.pickByLocale("Кодировка файла должна быть UTF-8", "File encoding should be UTF-8"));
			Intent i = new Intent(this, ActivityFileDialog.class);
			// UseFileConfirmation makes the file dialog go through the ConfirmFile preview handled
			// by confirmReceiver, and request code 6 leads to importFile.
			i.putExtra("UseFileConfirmation", true);
			startActivityForResult(i, 6);
			break;
		case 70003:
			Intent j = new Intent(this, ActivityFileDialog.class);
			// The suggested export name is built from the value of AppHelpers.fileTimeStamp().
			j.putExtra("NewFileName", String.format("agent_notes_%s.txt", AppHelpers.fileTimeStamp()));
			j.putExtra("IsNewFile", true);
			startActivityForResult(j, 7);
			break;
		case 70004:
			startActivityForResult(new Intent(this, ActivityAdvancedExport.class), 8);
			break;
		case 80004: {
			HelpDisplay.connectToDrive(this, true);
			}
			break;
		case 80005: {
			// backupFolderCurrent is set before the confirm message is formatted, so the dialog
			// names the folder that will actually be used.
			ClientSettings.instance.backupFolderCurrent = ClientSettings.instance.backupFolder;
			final ActivityNotesMain main = this;
			
			HelpDisplay.showConfirmDialog(this, String.format(HelpStrings.pickByLocale("Загрузить данные из Google Drive?\n\nОни заменят текущие, которые будут сохранены в %s", "Load data from Google Drive?\n\nIt will replace current data, which will be backed up to %s"), ClientSettings.instance.backupFolderCurrent), new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
					HelpDisplay.connectToDrive(main, false);
				} }, null);
		} break;
		case 90002: //rate
			try {
				// Opens the store app first and falls back to the store web page. If both fail,
				// nothing happens.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
			} catch (ActivityNotFoundException anfe) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
				} catch (ActivityNotFoundException anfe2) {
					
				}
			}
			break;
		case 90003: //email
			try {
				// Sends plain-text feedback through a chooser, falling back to the store page when
				// no sender is available.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent .putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@example.com", ""});
				emailIntent .putExtra(Intent.EXTRA_SUBJECT, HelpStrings.pickByLocale("Agent Notes отзыв", "Agent Notes feedback"));
				startActivity(Intent.createChooser(emailIntent, HelpStrings.pickByLocale("Отослать отзыв", "Send feedback")));
			} catch (ActivityNotFoundException anfe) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
				} catch (ActivityNotFoundException anfe2) {
					
				}
			}
			break;
		case 90004:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://notes-app.example/?visit")));
			} catch (ActivityNotFoundException anfe) {
				
			}
			break;
		default:
			break;
		}
		
		return true;
	}
}
