package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.velsaren.ClientSettings;
import com.velsaren.DataGridView;

/**
 * Yes of the "restore color schemes" question: loads the colour schemes bundled in the assets in
 * place of the user's, and shows the default scheme selected in the schemes grid. The screen
 * saves them to the data folder when it pauses.
 */
public final class RestoreColorSchemesListener implements DialogInterface.OnClickListener {

	private final Activity activity;
	private final DataGridView grid;

	public RestoreColorSchemesListener(Activity activity, DataGridView grid) {
		this.activity = activity;
		this.grid = grid;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (GridPrefsManager.colorSchemesDatabase.loadFromAssets(activity.getAssets(), "gridcolorschemes.data", ClientSettings.instance.filePassword)) {
			GridPrefsManager.loadColorTables();
			GridPrefsManager.colorByScheme.sorter.filters.get(0).intValue = ColorSchemeRef.id;
			grid.selectedRow = ColorSchemeRef.id;
			grid.invalidate();
			grid.requestLayout();
		} else {
			HelpDisplay.showLongToast(GridPrefsManager.colorSchemesDatabase.lastError);
		}
	}
}
