/*
 * Lets the user browse the file system in a DataGridView backed by a FileModel and pick a file or
 * folder, or type a name for a new file, then returns the full path to the caller as the
 * "ResultPath" extra with RESULT_OK. Options arrive as intent extras and are read once in
 * onCreate. Toolbar buttons, extra menu items and the shared column menu all lead into the same
 * listeners, and navigate reloads the model and clears the selection after every folder change or
 * file operation. When confirmation is requested, the path goes out as a local "ConfirmFile"
 * broadcast, and the dialog finishes only when a "FileConfirmed" broadcast arrives.
 */
package com.velsaren;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.alrevia.R;

import java.io.File;
import java.io.IOException;

import unnamed.FileModel;
import unnamed.GridLayoutModel;
import unnamed.GridPrefsManager;
import unnamed.HelpDisplay;
import unnamed.HelpStrings;
import unnamed.NoteManager;

public class ActivityFileDialog extends Activity implements DataGridView.ItemChoiceListener {
	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance exists;
	 * if two exist, the later one wins, and destroying either one nulls it.
	 */
	public static ActivityFileDialog instance = null;

	DataGridView dataGrid;

	/**
	 * These options are copied from the launching intent in onCreate and do not change afterwards;
	 * useFileConfirmation only has an effect when isNewFile is false.
	 */
	boolean browseFolder = false;
	boolean isNewFile = false;
	boolean useFileConfirmation = false;
	/**
	 * Pre-fills the name popup of the add button; it is null when the extra is absent.
	 */
	String newFileName = null;
	private String title;
	/**
	 * The folder opened first and the target of the Home folder action.
	 */
	private String startPath = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Cancelled is the default, so any exit that does not explicitly set RESULT_OK, such as
		// the back key, reports cancellation to the caller.
		setResult(Activity.RESULT_CANCELED);
		// Paired with the unregister in onDestroy; resultReceiver ends the dialog with the path
		// carried by the broadcast.
		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter("FileConfirmed"));

		browseFolder = getIntent().getBooleanExtra("IsBrowseFolder", false);
		isNewFile = getIntent().getBooleanExtra("IsNewFile", false);
		useFileConfirmation = getIntent().getBooleanExtra("UseFileConfirmation", false);
		newFileName = getIntent().getStringExtra("NewFileName");


		if (browseFolder) {
			title = HelpStrings.selectFolderLabel;
			setTitle(title);
		} else {
			title = HelpStrings.selectFileLabel;
			setTitle(title);
		}

		dataGrid = (DataGridView) findViewById(R.id.datagrid01);
		dataGrid.settingsName = "file dialog";

		// The same FileModel is the grid's data table and the model this class queries; grid
		// positions map to model rows through findIndex and rowId.
		dataGrid.dataTable = fileModel = new FileModel();

		startPath = getIntent().getStringExtra("StartPath");
		// A missing or empty StartPath extra falls back to the configured database folder.
		if (TextUtils.isEmpty(startPath)) {
			startPath = ClientSettings.instance.databaseFolder;
		}
		// Loaded before updateTitle, which reads currentPath for the title and the toast.
		fileModel.setFolder(startPath);
		updateTitle(true);

		int col;
		col = dataGrid.findOrCreateSettingsRow("", 3, 40);
		GridPrefsManager.columnDefs.setBool(col, 15, true);

		// fileCol is kept so that its field index can drive the tree display below.
		int fileCol = dataGrid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Файл", "File"), 0, 230);
		GridPrefsManager.columnDefs.setBool(fileCol, 9, true);
		GridPrefsManager.columnDefs.setBool(fileCol, 19, false);

		col = dataGrid.findOrCreateSettingsRow(HelpStrings.pickByLocale("Расширение", "Extension"), 1, 40);
		GridPrefsManager.columnDefs.setBool(col, 9, true);
		GridPrefsManager.columnDefs.setBool(col, 19, false);

		dataGrid.fieldIndexForTree = GridPrefsManager.columnDefs.rowId(fileCol);
		dataGrid.allowTreeOptions = true;
		dataGrid.expandFromAnyColumn = false;
		dataGrid.showColumnHeaders = false;
		dataGrid.useSharedColorScheme = true;
		dataGrid.expandOnlyByIcon = false;
		dataGrid.showBottomIcons = true;
		dataGrid.allowIconsOption = true;
		dataGrid.allowMoveButtons = true;
		dataGrid.allowInsideMove = true;
		dataGrid.allowColorSchemesOption = true;
		dataGrid.allowHighlightOption = false;
		dataGrid.highlightSelectedRow = true;
		dataGrid.highlightMode = DataGridView.HighlightMode.None;
		dataGrid.useBackListener = true;
		dataGrid.showNavigateIcon = false;
		// The add button, which names a new file, appears only when the caller asked for a new
		// file.
		dataGrid.showAddIcon = isNewFile;
		dataGrid.showEditIcon = false;
		dataGrid.showDeleteIcon = false;
		dataGrid.showSettingsIcon = true;
		dataGrid.showBackIcon = true;
		dataGrid.editableByDefault = true;
		dataGrid.backKeyLevelUp = true;
		dataGrid.initDrawables();
		dataGrid.onItemSelectedListener = this;

		// menu is static, so only the first instance builds the column menu and every later dialog
		// reuses the same items.
		if (menu != null) {
			dataGrid.columnMenuSource = menu;
		} else {
			dataGrid.columnMenuSource = (menu = new GridLayoutModel());
			int subMenu = dataGrid.columnMenuSource.addSection(false);
			dataGrid.columnMenuSource.addMenuItem(-1, subMenu, HelpStrings.fileDialogTitle, R.drawable.ic_menu_helpmessage, HelpStrings.fileDialogHelp);
			dataGrid.columnMenuSource.addMenuItem(ItemActionIds.HomeFolder, -1, HelpStrings.pickByLocale("Исходный каталог", "Home folder"), R.drawable.ic_menu_home, HelpStrings.returnToOriginalFolderHint);
			dataGrid.columnMenuSource.addMenuItem(ItemActionIds.SelectFile, -1, HelpStrings.pickByLocale("Выбрать файл", "Select file"), R.drawable.ic_menu_ok, HelpStrings.selectFileHint);
			dataGrid.columnMenuSource.addMenuItem(ItemActionIds.CreateNewFile, -1, HelpStrings.pickByLocale("Новый файл", "New file"), R.drawable.ic_menu_add, HelpStrings.writeNewFileHint);
			dataGrid.columnMenuSource.addMenuItem(ItemActionIds.RenameFile, -1, HelpStrings.pickByLocale("Переименовать файл", "Rename file"), R.drawable.ic_menu_pereimen, HelpStrings.renameFileHint);
			dataGrid.columnMenuSource.addMenuItem(ItemActionIds.DeleteFile, -1, HelpStrings.pickByLocale("Удалить файл", "Delete file"), R.drawable.ic_menu_del, HelpStrings.removeFileHint);
			dataGrid.columnMenuSource.build(true, true, true);
		}
		// Applied on every creation, including when the cached menu is reused, because isNewFile
		// can differ between launches.
		dataGrid.columnMenuSource.setMode(!isNewFile);

		dataGrid.setOnButtonAddListener(new DataGridView.ActionListener() {
			public boolean onAction() {
				HelpDisplay.showShortToast(HelpStrings.pickByLocale(String.format("Создать новый %s", browseFolder ? "каталог" : "файл"), String.format("Create new %s", browseFolder ? "folder" : "file")));
				NotesPopupWindow.open(ActivityFileDialog.this, newFileName, new NotesPopupWindow.OnTextSubmitListener() {
					public void onSubmit(final String text) {
						// The typed name is appended with no separator added, so currentPath must
						// already end with one for the path to point inside the folder. Nothing is
						// created on disk; only the path is returned.
						final String fullPath = fileModel.currentPath + text;
						DialogInterface.OnClickListener onYesConfirm = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								HelpDisplay.showShortToast(HelpStrings.pickByLocale(String.format("Новый %s: %s", browseFolder ? "каталог" : "файл", fullPath), String.format("New %s: %s", browseFolder ? "folder" : "file", fullPath)));
								getIntent().putExtra("ResultPath", fullPath);
								setResult(Activity.RESULT_OK, getIntent());
								finish();
							}
						};
						// An existing path asks before overwriting; otherwise the same confirm
						// handler runs at once with a null dialog.
						if (new File(fullPath).exists()) {
							HelpDisplay.showConfirmDialog(ActivityFileDialog.this, String.format(HelpStrings.pickByLocale("Файл %s уже существует, перезаписать?", "File %s is already existing, overwrite?"), fullPath), onYesConfirm, null);
						} else {
							onYesConfirm.onClick(null, 0);
						}
					}
				});

				return false;
			}
		});

		dataGrid.setOnButtonRemoveListener(new DataGridView.ActionListener() {
			public boolean onAction() {
				// findIndex gives a negative index when nothing is selected, for example right
				// after navigate resets selectedRow to -1.
				int rowIndex = dataGrid.dataTable.findIndex(dataGrid.selectedRow);
	        	if (rowIndex < 0) {
	        		HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
	        	} else {
	        		// Column 2 marks folder rows, and folders are never deleted here.
	        		if (fileModel.getBool(rowIndex, 2)) {
	        			HelpDisplay.showShortToast(HelpStrings.pickByLocale("Не могу удалить каталог", "Can't delete folder"));
	        		} else {
	        			final String fileName = fileModel.getString(rowIndex, 0);
	        			HelpDisplay.showConfirmDialog(ActivityFileDialog.this, HelpStrings.pickByLocale(String.format("Удалить файл %s?", fileName), String.format("Delete file %s?", fileName)),
		    					new DialogInterface.OnClickListener() {
		    						@Override
		    						public void onClick(DialogInterface dialog, int which) {
		    							// The path is built when the user confirms, from
		    							// currentPath and the captured name. Passing isFolder
		    							// false to navigate then reloads the same folder without a
		    							// toast.
		    							File file = new File(fileModel.currentPath + fileName);
		    							try {
											if (!file.delete()) throw new IOException(file.getPath());
											HelpDisplay.showShortToast(HelpStrings.pickByLocale(String.format("Файл %s удалён", fileName), String.format("File %s is deleted", fileName)));
		    								navigate(fileModel.currentPath, false, false);
										} catch (Exception ex) {
											HelpDisplay.showShortToast(HelpStrings.pickByLocale(String.format("Ошибка удаления файла %s: %s", fileName, ex.getMessage()), String.format("Error deleting file %s: %s", fileName, ex.getMessage())));
										}
		    						}
		    					}, null);
	        		}
	        	}
				return false;
			}
		});

		dataGrid.setOnButtonBackListener(new DataGridView.ActionListener() {
			public boolean onAction() {
				// Goes to the parent folder; at the root navigate returns without any change.
				navigate("..", true, false);
				return false;
			}
		});

		// The rename item is hidden below, so the column menu's Rename action through onItemChosen
		// is its only entry point. The popup starts with the current name, and the new name is
		// appended to currentPath the same way as in the add handler.
		dataGrid.extraMenuItems.add((renameButton = new DataGridView.ColumnMenuItem(getResources().getDrawable(R.drawable.ic_menu_pereimen), new DataGridView.ActionListener() {
			@Override
			public boolean onAction() {
            	int rowIndex = dataGrid.dataTable.findIndex(dataGrid.selectedRow);
            	if (rowIndex < 0) {
            		HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
            	} else {
            		final String fileName = fileModel.getString(rowIndex, 0);
            		HelpDisplay.showShortToast(HelpStrings.pickByLocale(String.format("Переименовать файл %s", fileName), String.format("Rename file %s", fileName)));
            		NotesPopupWindow.open(ActivityFileDialog.this, fileName, new NotesPopupWindow.OnTextSubmitListener() {
						public void onSubmit(String text) {
							final File file = new File(fileModel.currentPath + fileName);
							try {
								if (!file.renameTo(new File(fileModel.currentPath + text))) throw new IOException(fileModel.currentPath + text);
								HelpDisplay.showShortToast(HelpStrings.pickByLocale(String.format("Файл %s переименован", fileName), String.format("File %s is renamed", fileName)));
								navigate(fileModel.currentPath, false, false);
							} catch (Exception ex) {
								HelpDisplay.showShortToast(HelpStrings.pickByLocale(String.format("Ошибка переименования файла %s: %s", fileName, ex.getMessage()), String.format("Error renaming file %s: %s", fileName, ex.getMessage())));
							}
						}
					});
            	}
				return false;
			}
		})));
		// Hidden from the grid's extra items; its listener is still called from onItemChosen.
		renameButton.visible = false;

		dataGrid.extraMenuItems.add((selectButton = new DataGridView.ColumnMenuItem(getResources().getDrawable(R.drawable.ic_menu_ok), new DataGridView.ActionListener() {
			@Override
			public boolean onAction() {
				int rowIndex = dataGrid.dataTable.findIndex(dataGrid.selectedRow);
            	if (rowIndex < 0) {
            		HelpDisplay.showShortToast(HelpStrings.selectRecordFirstMessage);
            	} else {
            		// In folder mode only a real folder row other than ".." is accepted; in file
            		// mode any folder row is rejected.
            		if (browseFolder) {
	            		if (!fileModel.getBool(rowIndex, 2) || fileModel.getString(rowIndex, 0).equals("..")) {
		            		HelpDisplay.showShortToast(HelpStrings.pickByLocale("Выберите пожалуйста каталог", "Select folder please"));
		            		return false;
            			}
            		} else if (fileModel.getBool(rowIndex, 2)) {
	            		HelpDisplay.showShortToast(HelpStrings.pickByLocale("Выберите пожалуйста файл", "Select file please"));
	            		return false;
            		}
        			final String fileName = fileModel.getString(rowIndex, 0);
        			final String fullPath = fileModel.currentPath + fileName;
        			DialogInterface.OnClickListener onYesConfirm = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
	        				HelpDisplay.showShortToast(HelpStrings.pickByLocale(String.format("Выбран %s: %s", browseFolder ? "каталог" : "файл", fullPath), String.format("Selected %s: %s", browseFolder ? "folder" : "file", fullPath)));
	        				getIntent().putExtra("ResultPath", fullPath);
	        				setResult(Activity.RESULT_OK, getIntent());
	        				finish();
						}
					};
                	// There are three outcomes. A file chosen in new-file mode asks before
                	// overwriting. In existing-file mode with confirmation enabled, the path is
                	// broadcast and the dialog stays open until FileConfirmed arrives. In every
                	// other case, including folder mode together with isNewFile, the choice is
                	// accepted at once.
                	if (!browseFolder && isNewFile) {
        	            HelpDisplay.showConfirmDialog(ActivityFileDialog.this, HelpStrings.pickByLocale(String.format("Перезаписать %s: %s?\n\nЕсли вам нужен новый файл, используйте кнопку добавить.", browseFolder ? "каталог" : "файл", fileName), String.format("Overwrite %s: %s?\n\nIf you need a new file, use add button.", browseFolder ? "folder" : "file", fileName)), onYesConfirm, null);
        	        } else if (!isNewFile && useFileConfirmation) {
        	        	Intent intent = new Intent("ConfirmFile");
        	        	intent.putExtra("ResultPath", fullPath);
        	        	intent.putExtra("FileName", fileName);
    	        		LocalBroadcastManager.getInstance(ActivityFileDialog.this).sendBroadcast(intent);
        	        } else {
		                onYesConfirm.onClick(null, Activity.RESULT_OK);
        	        }
            	}
		        return false;
			}
		})));

		// Runs before the grid handles a tap. It moves the selection to the tapped row and opens
		// folder rows: in file mode on the first tap; in folder mode only on a tap from outside or
		// a second tap on the already selected row, so that one tap just selects the folder for
		// Select.
		dataGrid.setOnBeforeCellClickListener(new DataGridView.CellClickListener() {
			@Override
			public boolean onCellClick(DataGridView.CellInfo cellInfo) {
				if (cellInfo.rowIndex < 0) {
					return false;
				}
				boolean result = false;
				final int selectedRowOld = dataGrid.selectedRow;
				dataGrid.selectedRow = dataGrid.dataTable.rowId(cellInfo.rowKey);
				dataGrid.invalidate();
				if (fileModel.getBool(cellInfo.rowKey, 2) && (!browseFolder || cellInfo.fromOutside || selectedRowOld == dataGrid.selectedRow)) {
					final String fileName = fileModel.getString(cellInfo.rowKey, 0);
					// A relative name is appended to the current path, and a ".." row goes to the
					// parent through navigate's special case.
					navigate(fileName, true, false);
				}
	            // This is computed after navigate may have reset selectedRow to -1. In folder
	            // mode, a first tap on position 3 (old -1, new 3) does not navigate and returns
	            // true; a second tap (old 3) navigates, which leaves -1, and also returns true. A
	            // tap from outside always returns false.
	            result = (cellInfo.fromOutside) ? false : (selectedRowOld != dataGrid.selectedRow);
				return result;
			}
		});
	}


	/**
	 * Shared by all instances and never reset, so it outlives each dialog.
	 */
	static private GridLayoutModel menu = null;


	/**
	 * Shows the mode label and current path in the title; the path toast is optional.
	 */
	private void updateTitle(boolean showToast) {

		setTitle(title + ": " + fileModel.currentPath);

		if (showToast) {
			HelpDisplay.showShortToast(fileModel.currentPath);
		}

	}


	/**
	 * With isFolder false the current folder is only reloaded, which is used after delete and
	 * rename. Otherwise an absolute path replaces the folder, ".." moves to the parent and does
	 * nothing at the root, and any other name is appended to currentPath. An empty path changes
	 * nothing.
	 */
	final void navigate(String path, boolean isFolder, boolean isAbsolute) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		if (!isFolder) {
			fileModel.setFolder(fileModel.currentPath);
		} else {
			if (isAbsolute) {
				fileModel.setFolder(path);
			} else if (path.equals("..")) {
				String parentPath = fileModel.currentFolder.getParent();
				if (TextUtils.isEmpty(parentPath)) {
					return;
				} else {
					fileModel.setFolder(parentPath);
				}
			} else {
				fileModel.setFolder(fileModel.currentPath + path);
			}
		}

		// The selection index belongs to the old listing, so it is cleared and the view is
		// scrolled to the top.
		dataGrid.selectedRow = -1;
		dataGrid.invalidate();
		dataGrid.requestLayout();
		dataGrid.scrollToTop();

		// The path toast is shown only for folder moves, not for reloads.
		updateTitle(isFolder);
	}


	/** Called when the activity stops given a result. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that were not cancelled are passed on to the grid.
		if (resultCode != Activity.RESULT_CANCELED) {
			dataGrid.onActivityResultHandled(requestCode, resultCode, data);
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Grid settings and notes are saved on every pause, not only when the activity closes.
		dataGrid.saveGridPrefs();
		NoteManager.instance.saveNotes();
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any FileConfirmed broadcast received while the receiver is registered ends the
			// dialog with that path, whether or not a ConfirmFile was sent.
			getIntent().putExtra("ResultPath", intent.getStringExtra("ResultPath"));
			ActivityFileDialog.this.setResult(Activity.RESULT_OK, getIntent());
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Lets the grid adjust its layout when the screen orientation changes.
		dataGrid.checkOrientationChange();
	}


	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
   		// The grid sees key presses first; only keys it does not handle reach the default
   		// handling.
   		if (dataGrid.onKeyDownHandled(keyCode, event)) {
    		return true;
    	}

        return super.onKeyDown(keyCode, event);
    }


	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
        // Cleared each time so the menu holds exactly one entry, id 1000, which
        // onOptionsItemSelected turns into a toggle of the grid menu. The icon is looked up by
        // name in the system resources at runtime.
        menu.clear();
        MenuItem item = menu.add(0, 1000, 0, HelpStrings.menuLabel);
        item.setIcon(android.content.res.Resources.getSystem().getIdentifier("android:drawable/ic_menu_more", null, null));
        return true;
	}


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
         // Returns true for every item, including ids other than 1000.
         switch (item.getItemId()) {
             case 1000:
            	 dataGrid.toggleMenu();
            	 break;
         }

        return true;
    }

    private DataGridView.ColumnMenuItem renameButton;
    private DataGridView.ColumnMenuItem selectButton;

	@Override
	public final boolean onItemChosen(int itemId) {
		switch (itemId) {
			case ItemActionIds.HomeFolder:
				navigate(startPath, true, true);
				break;
			case ItemActionIds.SelectFile:
	        	selectButton.listener.onAction();
				break;
			case ItemActionIds.CreateNewFile:
            	dataGrid.onButtonAddListener.onAction();
				break;
			case ItemActionIds.RenameFile:
				renameButton.listener.onAction();
				break;
			case ItemActionIds.DeleteFile:
            	dataGrid.onButtonRemoveListener.onAction();
				break;
		}
		return true;
	}

	/**
	 * Ids of the column menu items; they must stay distinct from each other and from the -1 used
	 * for the help entry.
	 */
	private static class ItemActionIds {
		private static final int HomeFolder = 20000;
		private static final int SelectFile = 20001;
		private static final int CreateNewFile = 20002;
		private static final int RenameFile = 20003;
		private static final int DeleteFile = 20004;
	}

	/**
	 * Assigned in onCreate before any listener exists; listeners read currentPath when an event
	 * fires, not when they were created.
	 */
	FileModel fileModel;

}
