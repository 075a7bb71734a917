package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.velsaren.ClientSettings;
import com.velsaren.DataGridView;

/**
 * Yes of the "restore color schemes" question: puts the colour scheme file back to the copy
 * bundled in the assets, loads it, and shows the default scheme selected in the schemes grid.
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
		String folder = ClientSettings.instance.databaseFolder;
		String password = ClientSettings.instance.filePassword;
		if (GridPrefsManager.colorSchemesDatabase.loadFromAssets(activity.getAssets(), "gridcolorschemes.data", password)
				&& GridPrefsManager.colorSchemesDatabase.load(folder, "gridcolorschemes.data", password)) {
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
