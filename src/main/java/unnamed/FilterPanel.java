/*
 * Quick search of a grid: a search icon among the grid's extra icons opens a panel with a text
 * field and a starts/contains switch. Typing sets filter 0 (starts) or 1 (contains) of the grid
 * table's sorter to the lowercased text and reports onChange; closing the panel, by the icon, the
 * BACK key or stop(), clears both filters and reports onRefresh(true), so the selected row stays
 * in view. mode is the filter in use: 0 starts, 1 contains.
 */
package unnamed;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alrevia.R;
import com.velsaren.DataGridView;

public class FilterPanel {

	public interface Listener {
		void onChange();
		void onRefresh(boolean reentered);
	}

	public Activity activity;
	public DataGridView grid;
	public int mode = 1;
	public Listener listener;
	public View searchPanel;
	/** Set to make the next search icon action close the panel. */
	public boolean closing = false;
	public DataGridView.ColumnMenuItem searchButton;
	private EditText searchText;
	private Button modeButton;

	public void init() {
		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.HORIZONTAL);
		panel.setBackgroundResource(R.color.popup_background);
		modeButton = new Button(activity);
		modeButton.setText(mode == 0 ? HelpStrings.startsWithLabel : HelpStrings.containsLabel);
		modeButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mode = 1 - mode;
				modeButton.setText(mode == 0 ? HelpStrings.startsWithLabel : HelpStrings.containsLabel);
				applyText();
			}
		});
		panel.addView(modeButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		searchText = new EditText(activity);
		searchText.setSingleLine(true);
		searchText.setHint(HelpStrings.quickSearchLabel);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override public void afterTextChanged(Editable s) {
				if (searchPanel.getVisibility() == View.VISIBLE) applyText();
			}
		});
		panel.addView(searchText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
		panel.setVisibility(View.GONE);
		searchPanel = panel;
		// The panel stands above the screen in one column, so while it is open the screen starts
		// below it and no header or row is hidden.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View screen = content.getChildAt(0);
		content.removeView(screen);
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		column.addView(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		column.addView(screen, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
		content.addView(column);

		grid.extraMenuItems.add(searchButton = new DataGridView.ColumnMenuItem(activity.getResources().getDrawable(R.drawable.ic_menu_search),
				new DataGridView.ActionListener() {
					@Override public boolean onAction() {
						if (closing || searchPanel.getVisibility() == View.VISIBLE) {
							close();
						} else {
							searchPanel.setVisibility(View.VISIBLE);
							searchText.requestFocus();
							((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(searchText, 0);
							applyText();
						}
						return false;
					}
				}));
	}

	/** The text goes into filter mode; the other quick-search filter is switched off. */
	private void applyText() {
		String text = searchText.getText().toString().toLowerCase();
		RowFilterSort.Filter filter = grid.dataTable.sorter.filters.get(mode);
		grid.dataTable.sorter.filters.get(1 - mode).active = false;
		filter.stringValue = text;
		filter.active = text.length() > 0;
		listener.onChange();
	}

	private void close() {
		closing = false;
		searchPanel.setVisibility(View.GONE);
		((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchText.getWindowToken(), 0);
		grid.dataTable.sorter.filters.get(0).active = false;
		grid.dataTable.sorter.filters.get(1).active = false;
		listener.onRefresh(true);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && searchPanel.getVisibility() == View.VISIBLE) {
			close();
			return true;
		}
		return false;
	}

	/** The sorter is shared with other screens of the same table, so an open search is closed. */
	public void stop() {
		if (searchPanel.getVisibility() == View.VISIBLE) close();
	}
}
