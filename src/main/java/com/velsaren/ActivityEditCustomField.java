/*
 * Edits one custom field definition, the row of AppState.TableStore.columns whose id arrives as
 * "parameterNameRecordKey". A DataGridFilter bound to that row shows one settings row per
 * property: plain rows read and write the columns of the definition directly, action rows open a
 * popup, a choice or a picker and write the result back. The picked popup table, "add to total
 * by" field and fields of a horizontal total come back through onActivityResult. The result
 * carries the row id, or -1 after the field is deleted. Changes reach the notes after a restart.
 */
package com.velsaren;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.alrevia.R;
import com.velsaren.DataGridView.ActionListener;
import com.velsaren.DataGridView.CellClickListener;
import com.velsaren.DataGridView.CellInfo;
import com.velsaren.DataGridView.HighlightMode;
import com.velsaren.DataGridView.ItemChoiceListener;
import com.velsaren.NotesPopupWindow.OnTextSubmitListener;

import unnamed.AppState;
import unnamed.ColumnTable;
import unnamed.DataGridFilter;
import unnamed.GridLayoutModel;
import unnamed.NoteManager;

import static unnamed.GridPrefsManager.columnDefs;
import static unnamed.HelpDisplay.showChoiceDialog;
import static unnamed.HelpDisplay.showConfirmDialog;
import static unnamed.HelpDisplay.showShortToast;
import static unnamed.HelpStrings.addToTotalByLabel;
import static unnamed.HelpStrings.checkboxDrawHelp;
import static unnamed.HelpStrings.chooseValueLabel;
import static unnamed.HelpStrings.editableHelp;
import static unnamed.HelpStrings.fieldAlreadyExistsMessage;
import static unnamed.HelpStrings.fieldEditingHelp;
import static unnamed.HelpStrings.fieldEditingTitle;
import static unnamed.HelpStrings.fieldNameHelp;
import static unnamed.HelpStrings.fieldTypeHelp;
import static unnamed.HelpStrings.helpLabel;
import static unnamed.HelpStrings.highlightRowHelp;
import static unnamed.HelpStrings.horizontalTotalFieldsHelp;
import static unnamed.HelpStrings.horizontalTotalHelp;
import static unnamed.HelpStrings.horizontalTotalModeHelp;
import static unnamed.HelpStrings.menuLabel;
import static unnamed.HelpStrings.parentTotalHelp;
import static unnamed.HelpStrings.pickByLocale;
import static unnamed.HelpStrings.popupTableHelp;
import static unnamed.HelpStrings.totalFieldCheckboxHelp;
import static unnamed.HelpStrings.verticalTotalHelp;

public class ActivityEditCustomField extends Activity implements ItemChoiceListener
{
	/** Names for a stored "read-only" flag shown as "editable": false reads yes. */
	private static final String[] yesNoOptions = { DataGridFilter.noYesOptions[1], DataGridFilter.noYesOptions[0] };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setTitle(fieldEditingTitle);

		fields = AppState.TableStore.columns;
		recordKey = getIntent().getIntExtra("parameterNameRecordKey", -1);
		setResult(RESULT_OK, new Intent().putExtra("parameterNameRecordKey", recordKey));

		// Rows bound to a column of the definition (column 1 of the settings row) are edited in
		// place by the model; the rows with an action (column 17) run it instead.
		model = new DataGridFilter();
		model.initTables("custom field editing");
		model.dataTable = fields;
		model.currentRow = recordKey;

		int r = model.addField(pickByLocale("Название:", "Name:"), fieldNameHelp, 1, true);
		model.table.setBool(r, 17, true);
		model.table.setObject(r, 29, new DataGridFilter.RowAction() { public final void onRowAction(int row) { editName(); } });

		r = model.addField(pickByLocale("Тип:", "Type:"), fieldTypeHelp, 3, true);
		model.table.setBool(r, 17, true);
		model.table.setObject(r, 29, new DataGridFilter.RowAction() { public final void onRowAction(int row) {
			showChoiceDialog(ActivityEditCustomField.this, pickByLocale("Тип:", "Type:"), AppState.fieldTypeNames, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Names 0 to 4 are the field types from Int on; the last one is the popup list.
					fields.setInt(fields.findIndex(recordKey), 2, which < AppState.fieldTypeNames.length - 1 ? which + 1 : 1000);
					grid.invalidate();
				}
			});
		} });

		model.addLookupField(pickByLocale("Таблица списка:", "Popup table:"), popupTableHelp, 7, "selectCustomTable", 1);

		addFlag(pickByLocale("Чекбокс квадратиком:", "Checkbox as rectangle:"), checkboxDrawHelp, 11, DataGridFilter.noYesOptions);
		addFlag(pickByLocale("Подсвечивать строку:", "Highlight row:"), highlightRowHelp, 12, DataGridFilter.noYesOptions);
		addFlag(pickByLocale("Редактируемое:", "Editable:"), editableHelp, 13, yesNoOptions);
		addFlag(pickByLocale("Вертикальный итог:", "Vertical total:"), verticalTotalHelp, 14, DataGridFilter.noYesOptions);

		totalByRow = model.addTypedField(addToTotalByLabel, totalFieldCheckboxHelp, -1, true, ColumnTable.FieldType.String);
		model.table.setBool(totalByRow, 17, true);
		model.table.setObject(totalByRow, 29, new DataGridFilter.RowAction() { public final void onRowAction(int row) {
			Intent intent = new Intent(ActivityEditCustomField.this, ActivitySelectSingleRow.class);
			intent.putExtra("callTarget", "selectFTotalField");
			intent.putExtra("selectedRowKey", fields.getInt(fields.findIndex(recordKey), 8));
			startActivityForResult(intent, 2);
		} });

		addFlag(pickByLocale("Итог в родителях:", "Total in parents:"), parentTotalHelp, 15, DataGridFilter.noYesOptions);
		addFlag(pickByLocale("Горизонтальный итог:", "Horizontal total:"), horizontalTotalHelp, 16, DataGridFilter.noYesOptions);

		totalModeRow = model.addTypedField(pickByLocale("Режим горизонтального итога:", "Horizontal total mode:"), horizontalTotalModeHelp, -1, true, ColumnTable.FieldType.String);
		model.table.setBool(totalModeRow, 17, true);
		model.table.setObject(totalModeRow, 29, new DataGridFilter.RowAction() { public final void onRowAction(int row) {
			showChoiceDialog(ActivityEditCustomField.this, chooseValueLabel, AppState.totalModeNames, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					fields.setInt(fields.findIndex(recordKey), 17, which);
					showValues();
				}
			});
		} });

		totalFieldsRow = model.addTypedField(pickByLocale("Поля горизонтального итога:", "Horizontal total fields:"), horizontalTotalFieldsHelp, -1, true, ColumnTable.FieldType.String);
		model.table.setBool(totalFieldsRow, 17, true);
		model.table.setObject(totalFieldsRow, 29, new DataGridFilter.RowAction() { public final void onRowAction(int row) {
			// The picker shows column 19 of every definition as its checkbox: it is filled from
			// the links of this field and read back into them on return.
			fields.fillBool(19, false);
			for (int i = 0; i < AppState.TableStore.totalFields.size(); i++)
				if (AppState.TableStore.totalFields.getInt(i, 0) == recordKey && fields.findIndex(AppState.TableStore.totalFields.getInt(i, 1)) >= 0)
					fields.setBool(fields.findIndex(AppState.TableStore.totalFields.getInt(i, 1)), 19, true);
			startActivityForResult(new Intent(ActivityEditCustomField.this, ActivitySelectCustomFields.class), 3);
		} });

		model.table.rebuildLinks(true, true, true);
		showValues();

		grid = (DataGridView)findViewById(R.id.datagrid01);
		grid.settingsName = "custom field editing";
		grid.dataTable = model.table;

		final int requisitRow = grid.findOrCreateSettingsRow(pickByLocale("реквизит", "requisit"), 0, 275);
		columnDefs.setBool(requisitRow, 17, true);
		int colIndex = grid.findOrCreateSettingsRow(pickByLocale("значение", "value"), 4, 275);
		columnDefs.setBool(colIndex, 17, true);
		columnDefs.setBool(colIndex, 21, true);
		columnDefs.setBool(colIndex, 22, true);
		columnDefs.setInt(requisitRow, 26, columnDefs.rowId(colIndex));
		colIndex = grid.findOrCreateSettingsRow(helpLabel, 42, 35);
		columnDefs.setBool(colIndex, 15, true);

		grid.allowTreeOptions = false;
		grid.fieldIndexForTree = columnDefs.rowId(requisitRow);
		grid.expandFromAnyColumn = false;
		grid.backKeyLevelUp = true;
		grid.showColumnHeaders = false;
		grid.useSharedColorScheme = true;
		grid.expandOnlyByIcon = false;
		grid.twoLineCells = true;
		grid.showBottomIcons = true;
		grid.allowIconsOption = false;
		grid.allowMoveButtons = false;
		grid.allowColorSchemesOption = true;
		grid.allowHighlightOption = false;
		grid.highlightMode = HighlightMode.None;
		grid.showNavigateIcon = false;
		grid.showAddIcon = false;
		grid.showEditIcon = false;
		grid.showDeleteIcon = true;
		grid.showSettingsIcon = true;
		grid.showBackIcon = true;
		grid.editableByDefault = true;
		grid.initDrawables();
		grid.onItemSelectedListener = this;
		grid.setOnBackConfirmationListener(new DataGridView.BackConfirmation(this));

		if (sMenu != null)
			grid.columnMenuSource = sMenu;
		else
		{
			sMenu = grid.columnMenuSource = new GridLayoutModel();
			int helpSection = grid.columnMenuSource.addSection(false);
			grid.columnMenuSource.addMenuItem(-1, helpSection, fieldEditingTitle, R.drawable.ic_menu_helpmessage, fieldEditingHelp);
			grid.columnMenuSource.addMenuItem(10000, -1, pickByLocale("Удалить поле", "Delete field"), R.drawable.ic_menu_del, null);
			grid.columnMenuSource.build(true, true, true);
		}

		grid.setOnButtonRemoveListener(new ActionListener()
		{
			@Override
			public final boolean onAction()
			{
				showConfirmDialog(ActivityEditCustomField.this, pickByLocale("Удалить поле?", "Delete field?"), new DialogInterface.OnClickListener() {
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						fields.removeSubtree(fields.findIndex(recordKey));
						fields.pruneOrphans();
						fields.sorter.rebuildIndex();
						fields.applyRemovals();
						setResult(RESULT_OK, new Intent().putExtra("parameterNameRecordKey", -1));
						finish();
					}
				}, null);
				return false;
			}
		});

		grid.setOnBeforeCellClickListener(new CellClickListener()
		{
			@Override
			public final boolean onCellClick(CellInfo cell)
			{
				return model.handleCellClick(ActivityEditCustomField.this, grid, cell);
			}
		});

		grid.setOnAfterCellEditListener(new CellClickListener()
		{
			@Override
			public final boolean onCellClick(CellInfo cell)
			{
				return model.handleCellChange(grid, cell);
			}
		});
	}

	/** A yes/no row that toggles a flag column of the definition. */
	private final void addFlag(String caption, String help, int column, String[] names)
	{
		int r = model.addField(caption, help, column, true);
		model.table.setBool(r, 11, true);
		model.table.setObject(r, 25, names);
	}

	private final void editName()
	{
		final int index = fields.findIndex(recordKey);
		NotesPopupWindow.open(this, fields.getString(index, 1), new OnTextSubmitListener()
		{
			@Override
			public final void onSubmit(String name)
			{
				if (name == null || name.length() == 0) return;
				if (fields.hasDuplicate(1, name, index))
				{
					showShortToast(fieldAlreadyExistsMessage);
					return;
				}
				// As a renamed table does, the notes field of a loaded definition (column 4) takes
				// the new name too, with the key field of a popup list, so its values are saved
				// under it.
				int column = fields.getInt(index, 4);
				if (column >= 0)
				{
					ColumnTable notes = NoteManager.instance.notes;
					ColumnTable.Field field = notes.fields.get(column);
					if (field.linked) notes.renameField(notes.fields.get(field.linkIndex), name + "_key");
					notes.renameField(field, name);
				}
				fields.setString(index, 1, name);
				grid.invalidate();
			}
		});
	}

	/** Writes the values of the rows that are not columns of the definition. */
	private final void showValues()
	{
		int index = fields.findIndex(recordKey);
		int totalBy = fields.findIndex(fields.getInt(index, 8));
		model.table.setString(totalByRow, 40, totalBy >= 0 ? fields.getString(totalBy, 1) : "");
		model.table.setString(totalModeRow, 40, AppState.totalModeNames[fields.getInt(index, 17)]);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < AppState.TableStore.totalFields.size(); i++)
		{
			int source = fields.findIndex(AppState.TableStore.totalFields.getInt(i, 1));
			if (AppState.TableStore.totalFields.getInt(i, 0) == recordKey && source >= 0)
				names.append(names.length() > 0 ? ", " : "").append(fields.getString(source, 1));
		}
		model.table.setString(totalFieldsRow, 40, names.toString());
		if (grid != null)
			grid.invalidate();
	}

	/**
	 * Called by the grid's back action: a name shared with another field is not left behind,
	 * since only the first of two equal names becomes a column of the notes.
	 */
	public boolean confirmClose()
	{
		int index = fields.findIndex(recordKey);
		if (fields.hasDuplicate(1, fields.getString(index, 1), index))
		{
			showShortToast(fieldAlreadyExistsMessage);
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed()
	{
		grid.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED)
			return;

		int index = fields.findIndex(recordKey);
		switch (requestCode)
		{
		// The popup table: the picked table row goes into the key column of the linked name.
		case 1:
			fields.setInt(index, fields.fields.get(data.getIntExtra("fieldIndex", -1)).linkIndex, data.getIntExtra("selectedRowKey", -1));
			break;
		case 2:
			fields.setInt(index, 8, data.getIntExtra("selectedRowKey", -1));
			break;
		// The fields of the horizontal total: the links of this field are replaced by the checked
		// definitions.
		case 3:
			for (int i = AppState.TableStore.totalFields.size() - 1; i >= 0; i--)
				if (AppState.TableStore.totalFields.getInt(i, 0) == recordKey)
					AppState.TableStore.totalFields.removeAt(i);
			for (int i = 0; i < fields.size(); i++)
			{
				if (!fields.getBool(i, 19) || fields.rowId(i) == recordKey) continue;
				int link = AppState.TableStore.totalFields.addRow();
				AppState.TableStore.totalFields.setInt(link, 0, recordKey);
				AppState.TableStore.totalFields.setInt(link, 1, fields.rowId(i));
			}
			break;
		}
		showValues();

		grid.onActivityResultHandled(requestCode, resultCode, data);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		grid.saveGridPrefs();
		AppState.TableStore.saveAll();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		grid.checkOrientationChange();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (grid.onKeyDownHandled(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		menu.clear();
		menu.add(Menu.NONE, 1000, Menu.NONE, menuLabel).setIcon(Resources.getSystem().getIdentifier("android:drawable/ic_menu_more", null, null));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 1000:
			grid.toggleMenu();
			break;
		}
		return true;
	}

	private DataGridFilter model;
	private DataGridView grid;
	private ColumnTable fields;
	private int recordKey;
	private int totalByRow, totalModeRow, totalFieldsRow;

	private static GridLayoutModel sMenu = null;

	@Override
	public final boolean onItemChosen(int itemId)
	{
		switch (itemId)
		{
		case 10000: grid.onButtonRemoveListener.onAction(); break;
		}
		return true;
	}

}
