/*
 * Collects static UI helpers and Google Drive backup and restore routines. Toasts go through the
 * shared appContext, which must be set before any toast. Drive work shares the static driveClient:
 * connectToDrive replaces and connects it, and the save and read routines block on await, so they
 * need a connected client and a background thread. showAddRecordDialog turns an insert choice on a
 * grid into an order position and parent row, then hands both to a listener.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.Toast;

import com.velsaren.ClientSettings;
import com.velsaren.DataGridView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class HelpDisplay implements ValueCodec
{
		/**
		 * The dialog cannot be cancelled by back or an outside tap, so one of the two buttons must
		 * be pressed; a null listener leaves that button only dismissing.
		 */
		public static void showConfirmDialog(Context context, String message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener denyListener)
		{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder.setCancelable(false);
				dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				dialogBuilder.setTitle(HelpStrings.pickByLocale("Подтверждение", "Confirmation"));
				dialogBuilder.setMessage(message);
				dialogBuilder.setPositiveButton(HelpStrings.pickByLocale("Да", "Yes"), confirmListener);
				dialogBuilder.setNegativeButton(HelpStrings.pickByLocale("Нет", "No"), denyListener);
				dialogBuilder.show();
		}
		
		/**
		 * Uploads five stores in a fixed order; the && chain stops at the first failure, so later
		 * files are skipped while earlier ones stay uploaded. One toast reports the overall result
		 * after the step toasts.
		 */
		static void saveAllFilesToDrive(DriveFolder folder)
		{
				if (saveEncryptedFileToDrive(folder, NoteManager.instance.notesStore, "alrevia.data")
						&& saveEncryptedFileToDrive(folder, AppState.TableStore.structureStore, "datastructure.data")
						&& saveEncryptedFileToDrive(folder, NoteManager.instance.filtersFile, "filters.data")
						&& saveEncryptedFileToDrive(folder, GridPrefsManager.prefsDatabase, "gridprefs.data")
						&& saveEncryptedFileToDrive(folder, GridPrefsManager.colorSchemesDatabase, "gridcolorschemes.data"))
				{
						showLongToast(HelpStrings.pickByLocale("Все файлы сохранены в Google Drive успешно", "All files are saved successfully to Google Drive"));
				}
				else
				{
						showLongToast(HelpStrings.pickByLocale("Проблемы с сохранением в Google Drive, устраните проблему и попробуйте ещё раз", "Something went wrong while saving to Google Drive, resolve the problem and try again please"));
				}
				// The client is disconnected whether or not the saves succeeded, so the next Drive
				// task must connect again.
				if (driveClient != null && (driveClient.isConnected() || driveClient.isConnecting()))
						driveClient.disconnect();
		}
		
		/**
		 * A non-cancellable message dialog whose single OK button only dismisses it.
		 */
		public static void showInfoDialog(Context context, String message)
		{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder.setCancelable(false);
				dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
				dialogBuilder.setTitle(HelpStrings.pickByLocale("Сообщение", "Message"));
				dialogBuilder.setMessage(message);
				dialogBuilder.setPositiveButton("OK", null);
				dialogBuilder.show();
		}
		
		/**
		 * Needed by both toast helpers; a toast shown before this is set has no context.
		 */
		public static Context appContext;
		
		public static void showShortToast(String message)
		{
				// A null message is shown as "(null)" instead of failing.
				String text = message == null ? "(null)" : message;
				Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
		}
		
		public static void showLongToast(String message)
		{
				String text = message == null ? "(null)" : message;
				Toast.makeText(appContext, text, Toast.LENGTH_LONG).show();
		}
		
		/**
		 * Like the plain confirm dialog, but with no handler for No and with Yes disabled until
		 * the countdown ends.
		 */
		public static void showCountdownConfirmDialog(Context context, String message, DialogInterface.OnClickListener confirmListener)
		{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder.setCancelable(false);
				dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
				dialogBuilder.setTitle(HelpStrings.pickByLocale("Подтверждение", "Confirmation"));
				dialogBuilder.setMessage(message);
				dialogBuilder.setPositiveButton(HelpStrings.pickByLocale("Да", "Yes"), confirmListener);
				dialogBuilder.setNegativeButton(HelpStrings.pickByLocale("Нет", "No"), null);
				AlertDialog alert = dialogBuilder.show();
				// The button is taken from the dialog returned by show, since an AlertDialog's
				// buttons exist only after it is shown.
				Button button = alert.getButton(DialogInterface.BUTTON_POSITIVE);
				button.setEnabled(false);
				// One thread per dialog; it ends when the countdown finishes or the dialog closes.
				new Thread(new CountdownTask(alert, context, button)).start();
		}
		
		/**
		 * Writes the buffer to a file of the given title in the folder, overwriting the first
		 * match or creating a new file when none exists. Each failed step shows a toast and
		 * returns false, and true means the upload was finished.
		 */
		private static boolean saveFileToDrive(DriveFolder folder, ByteArrayOutputStream buffer, String fileName)
		{
				// Matches on the folder as parent and the exact title, so files of the same name
				// in other folders are not touched.
				Query query = new Query.Builder().addFilter(Filters.in(SearchableField.PARENTS, folder.getDriveId())).addFilter(Filters.eq(SearchableField.TITLE, fileName)).build();
				DriveApi.MetadataBufferResult buffResult = Drive.DriveApi.query(driveClient, query).await();
				if (!buffResult.getStatus().isSuccess())
				{
						showShortToast(HelpStrings.retrieveResultsErrorMessage);
						return false;
				}
				Metadata metadata = null;
				// Only the first result is used; other files with the same title are left as they
				// are.
				for (Metadata testMetadata : buffResult.getMetadataBuffer())
				{
						metadata = testMetadata;
						break;
				}
				if (metadata != null)
				{
						DriveFile file = Drive.DriveApi.getFile(driveClient, metadata.getDriveId());
						// Write-only contents replace the whole file rather than appending to it.
						DriveApi.ContentsResult contentsResult = file.openContents(driveClient, DriveFile.MODE_WRITE_ONLY, null).await();
						if (!contentsResult.getStatus().isSuccess())
						{
								showShortToast(HelpStrings.retrieveResultsErrorMessage);
								return false;
						}
						OutputStream outputStream = contentsResult.getContents().getOutputStream();
						try
						{
								outputStream.write(buffer.toByteArray());
								outputStream.flush();
								outputStream.close();
						}
						catch (IOException e)
						{
								showShortToast(HelpStrings.driveWriteErrorMessage);
								return false;
						}
						// The new bytes take effect on Drive only once the contents are committed.
						Status status = file.commitAndCloseContents(driveClient, contentsResult.getContents()).await();
						if (!status.getStatus().isSuccess())
						{
								showShortToast(HelpStrings.retrieveResultsErrorMessage);
								return false;
						}
				}
				// Only one branch runs: this one when no file matched, the one above when one did.
				if (metadata == null)
				{
						DriveApi.ContentsResult contentsResult = Drive.DriveApi.newContents(driveClient).await();
						if (!contentsResult.getStatus().isSuccess())
						{
								showShortToast(HelpStrings.retrieveResultsErrorMessage);
								return false;
						}
						OutputStream outputStream = contentsResult.getContents().getOutputStream();
						try
						{
								outputStream.write(buffer.toByteArray());
								outputStream.flush();
								outputStream.close();
						}
						catch (IOException e)
						{
								showShortToast(HelpStrings.driveWriteErrorMessage);
								return false;
						}
						// Stored as generic binary under the given title, so a later query by
						// title finds it.
						MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setMimeType("application/octet-stream").setTitle(fileName).build();
						DriveFolder.DriveFileResult fileResult = folder.createFile(driveClient, changeSet, contentsResult.getContents()).await();
						if (!fileResult.getStatus().isSuccess())
						{
								showShortToast(HelpStrings.createFileErrorMessage);
								return false;
						}
				}
				return true;
		}
		
		@Override
		public final Object readValue(ReadNode source) throws Exception
		{
				TypeResolver defaultTypes = null;
				TemplateCache templates = null;
				Class sourceClass = defaultTypes.resolve(source.getName());
				ConverterTemplate templateA = (ConverterTemplate) templates.get(sourceClass);
				return templateA.create(null).readValue(source);
		}
		
		/**
		 * Unlike the confirm dialogs this one can be cancelled; tapping an item passes its index
		 * to the listener, and Cancel only closes it.
		 */
		public static void showChoiceDialog(Context context, String title, CharSequence[] choice, DialogInterface.OnClickListener onChoiceListener)
		{
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
				dialogBuilder.setTitle(title);
				dialogBuilder.setItems(choice, onChoiceListener);
				dialogBuilder.setNegativeButton(HelpStrings.cancelLabel, null);
				dialogBuilder.show();
		}
		
		@Override
		public final Object convertValue(ReadNode source, Object value) throws Exception
		{
				TypeResolver defaultTypes = null;
				TemplateCache templates = null;
				Class sourceClass = defaultTypes.resolve(source.getName());
				ConverterTemplate templateA = (ConverterTemplate) templates.get(sourceClass);
				return templateA.create(null).convertValue(source, value);
		}
		
		@Override
		public final void writeValue(WriteNode output, Object value) throws Exception
		{
				Class sourceClass = value.getClass();
				ValueTypeTable defaultTypes = null;
				ConverterTemplate templateA = defaultTypes.lookup(sourceClass);
				if (templateA == null)
				{
						throw new ValueDeclarationException("Value of %s not declared in %s with annotation %s",
								sourceClass, null, null);
				}
				templateA.create(null).writeValue(output, value);
		}
		
		/**
		 * Serializes the store encrypted with the configured file password into memory, so the
		 * whole file is held as one byte array before upload.
		 */
		private static boolean saveEncryptedFileToDrive(DriveFolder folder, FileStore store, String fileName)
		{
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				store.writeEncrypted(buffer, ClientSettings.instance.filePassword);
				return saveFileToDrive(folder, buffer, fileName);
		}
		
		/**
		 * Shared by every Drive helper; replaced on each connectToDrive call.
		 */
		static GoogleApiClient driveClient;
		/**
		 * The activity from the latest connectToDrive call.
		 */
		static Activity activity;
		
		/**
		 * Returns the whole content of the first file with the given title in the folder, or null
		 * after a toast when the query fails, no file matches, or reading fails.
		 */
		static byte[] readFileFromDrive(DriveFolder folder, String fileName)
		{
				Query query = new Query.Builder().addFilter(Filters.in(SearchableField.PARENTS, folder.getDriveId())).addFilter(Filters.eq(SearchableField.TITLE, fileName)).build();
				DriveApi.MetadataBufferResult buffResult = Drive.DriveApi.query(driveClient, query).await();
				if (!buffResult.getStatus().isSuccess())
				{
						showShortToast(HelpStrings.retrieveResultsErrorMessage);
						return null;
				}
				Metadata metadata = null;
				// Only the first match is read when several files share the title.
				for (Metadata testMetadata : buffResult.getMetadataBuffer())
				{
						metadata = testMetadata;
						break;
				}
				if (metadata == null)
				{
						showShortToast(String.format("Google drive file not found: %s", fileName));
						return null;
				}
				DriveFile file = Drive.DriveApi.getFile(driveClient, metadata.getDriveId());
				DriveApi.ContentsResult contentsResult = file.openContents(driveClient, DriveFile.MODE_READ_ONLY, null).await();
				if (!contentsResult.getStatus().isSuccess())
				{
						showShortToast(HelpStrings.retrieveResultsErrorMessage);
						return null;
				}
				InputStream inputStream = contentsResult.getContents().getInputStream();
				byte[] dataBuffer;
				try
				{
						// The stream is read to its end, since available() need not count the bytes
						// not yet buffered.
						ByteArrayOutputStream data = new ByteArrayOutputStream();
						byte[] block = new byte[8192];
						int readCount;
						while ((readCount = inputStream.read(block)) != -1)
						{
								data.write(block, 0, readCount);
						}
						dataBuffer = data.toByteArray();
				}
				catch (IOException e)
				{
						showShortToast(HelpStrings.driveReadErrorMessage);
						return null;
				}
				return dataBuffer;
		}
		
		/**
		 * Offers where a new grid record can go: Begin and End always, the four options relative
		 * to a row only when the selected row is in the table. The chosen position and parent row
		 * go to the listener only when the nesting limit allows the insert.
		 */
		public static void showAddRecordDialog(Context context, final DataGridView grid, final PositionListener listener)
		{
			grid.ensureInsertOptions();
			List<CharSequence> labels = new ArrayList<>();
			labels.add(grid.findInsertOption(ColumnTable.Anchor.Begin).label);
			labels.add(grid.findInsertOption(ColumnTable.Anchor.End).label);
			// A negative index means the selected row is not in the table, so no option that
			// depends on it is offered.
			if (grid.dataTable.findIndex(grid.selectedRow) >= 0)
			{
				labels.add(grid.findInsertOption(ColumnTable.Anchor.Before).label);
				labels.add(grid.findInsertOption(ColumnTable.Anchor.After).label);
				labels.add(grid.findInsertOption(ColumnTable.Anchor.InsideBegin).label);
				labels.add(grid.findInsertOption(ColumnTable.Anchor.InsideEnd).label);
			}
			// Kept final so the click handler can map the clicked index back to its label.
			final CharSequence[] labels2 = labels.toArray(new CharSequence[labels.size()]);
			showChoiceDialog(context, HelpStrings.pickByLocale("добавить запись:", "add record to:"),
				labels2,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The label is matched to an option by text, so when two options share a
						// label the first in insertOptions wins.
						CharSequence label = labels2[which];
						for (DataGridView.InsertOption option : grid.insertOptions)
						{
							if (!option.label.equals(label))
								continue;
							ColumnTable.Anchor type = option.mode;
							
							// Stays -1 when no case sets it; the listener is then not called.
							int position = -1;
							// Cleared on each click, since the static flag may still hold the
							// result of an earlier dialog.
							pendingInsert = false;
							
							int row = grid.selectedRow;
							int index = grid.dataTable.findIndex(row);
							
							switch (type)
							{
								case Before: case After:
								{
									ColumnTable select = grid.dataTable;
									ColumnTable.RowLinks w = grid.dataTable.tree;
									// The selected row's parent, or a negative value for a
									// top-level row; Before and After make the new row its
									// sibling.
									int parentRow = w.groupRow[select.toColumnIndex(index)];
									boolean canInsert = true;
									// Only a parent's depth can block the insert; a top-level row
									// is always allowed. A parent at depth 4 gives 5 and passes,
									// while depth 5 gives 6 and is refused.
									if (parentRow >= 0)
									{
										boolean depth_OK = true;
										int parentIndex = grid.dataTable.findIndex(parentRow);
										int maxDepthToAdd = w.depth[select.toColumnIndex(parentIndex)] + 1;
										// a new row may not reach nesting depth 6
										if (maxDepthToAdd >= 6)
											depth_OK = false;
										canInsert = depth_OK;
									}
									if (canInsert)
									{
										if (type.equals(ColumnTable.Anchor.Before))
										{
											// Before takes the selected row's own order value as
											// the position.
											position = grid.dataTable.orderOf(index);
										}
										else
										{
											// After goes past the selected row's last descendant, not
											// directly after the selected row.
											int orderIndex = grid.dataTable.findLastDescendant(index);
											position = grid.dataTable.orderAfter(orderIndex);
										}
										// The parent and flag are kept in static fields, then read
										// right after the switch.
										pendingParentRow = parentRow;
										pendingInsert = true;
									}
									else
									{
										showShortToast(DataGridView.errorMaxDepth);
									}
								} break;
								
								case Begin: case End:
								{
									// The parent is the adapter's anchor row only when a folder
									// is open and that row is found in the table; otherwise the
									// row goes to the top level.
									int parentRow = -1;
									// A folder view counts as open when the adapter's depth is
									// above zero.
									boolean isParentSelected = grid.tableAdapter.depth > 0;
									
									boolean isRowData = isParentSelected && grid.dataTable.findIndex(grid.tableAdapter.anchorRow) >= 0;
									if (isRowData)
									{
										parentRow = grid.tableAdapter.anchorRow;
									}
									
									// With no parent this is looked up for -1, and the resulting
									// negative index sends Begin to the table's first order.
									int parentIndex = grid.dataTable.findIndex(parentRow);
									boolean canInsert = true;
									if (parentRow >= 0)
									{
										boolean depth_OK = true;
										ColumnTable select = grid.dataTable;
										ColumnTable.RowLinks w = grid.dataTable.tree;
										int maxDepthToAdd = w.depth[select.toColumnIndex(parentIndex)] + 1;
										if (maxDepthToAdd >= 6)
											depth_OK = false;
										canInsert = depth_OK;
									}
									if (canInsert)
									{
										// Begin with a parent goes straight after the parent row's
										// order, ahead of its existing children.
										if (type.equals(ColumnTable.Anchor.Begin))
										{
											int orderIndex = parentIndex;
											if (orderIndex < 0)
												position = grid.dataTable.firstOrder();
											else
											{
												position = grid.dataTable.orderAfter(orderIndex);
											}
										}
										else
										{
											// End goes past the parent's last descendant, so the
											// new row follows the parent's whole subtree.
											int orderIndex = grid.dataTable.findLastDescendant(parentIndex);
											position = grid.dataTable.orderAfter(orderIndex);
										}
										pendingParentRow = parentRow;
										pendingInsert = true;
									}
									else
									{
										showShortToast(DataGridView.errorMaxDepth);
									}
								} break;
								
								case InsideBegin: case InsideEnd:
								{
									// The selected row becomes the parent; it was confirmed to be
									// in the table before these options were offered.
									int parentRow = grid.selectedRow;
									int parentIndex = grid.dataTable.findIndex(parentRow);
									boolean canInsert = true;
									if (parentRow >= 0)
									{
										boolean depth_OK = true;
										ColumnTable select = grid.dataTable;
										ColumnTable.RowLinks w = grid.dataTable.tree;
										// Same rule as above: the new child sits one level below
										// the selected row.
										int maxDepthToAdd = w.depth[select.toColumnIndex(parentIndex)] + 1;
										if (maxDepthToAdd >= 6)
											depth_OK = false;
										canInsert = depth_OK;
									}
									if (canInsert)
									{
										if (type.equals(ColumnTable.Anchor.InsideBegin))
										{
											int orderIndex = parentIndex;
											if (orderIndex < 0)
												position = grid.dataTable.firstOrder();
											else
											{
												position = grid.dataTable.orderAfter(orderIndex);
											}
										}
										else
										{
											int orderIndex = grid.dataTable.findLastDescendant(parentIndex);
											position = grid.dataTable.orderAfter(orderIndex);
										}
										pendingParentRow = parentRow;
										pendingInsert = true;
									}
									else
									{
											showShortToast(DataGridView.errorMaxDepth);
									}
								}
							}
							// A refused insert has already shown its toast, so only an allowed one
							// reaches the listener.
							if (pendingInsert)
									listener.onPositionChosen(position, pendingParentRow);
							// Stops after the first option whose label matched.
							return;
						}
					}
				}
			);
		}
		/**
		 * Static, so shared by every open add-record dialog; set in the click handler and read at
		 * once.
		 */
		static boolean pendingInsert;
		static int pendingParentRow;
		/**
		 * Receives the order position and the parent row, which is -1 for a top-level record.
		 */
		public interface PositionListener
		{
				/**
				 * position is an order value from the grid's table; parentRow is -1 at top level.
				 */
				void onPositionChosen(int position, int parentRow);
		}
		
		/**
		 * Checks that Play services are present, drops any earlier client, and builds a new one
		 * for the Drive API. flagSaveData is passed to the connection callbacks; connect returns
		 * at once and its result arrives through them.
		 */
		public static void connectToDrive(Activity activity, final boolean flagSaveData)
		{
				boolean allow_google = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
				if (!allow_google)
				{
						showShortToast(HelpStrings.pickByLocale("Сервисы Google недоступны или не установлены. Установите их для использования этой возможности.", "Google Services are unavailable or not installed. Please install them to use this feature."));
				}
				// Without Play services nothing is built or connected, and the earlier client, if
				// any, stays as it was.
				if (!allow_google)
				{
						return;
				}
				HelpDisplay.activity = activity;
				showShortToast(HelpStrings.pickByLocale("Подождите пока завершится работа с Google Drive...", "Please wait while working with Google Drive..."));
				// Any client still connected or connecting is disconnected before it is replaced.
				if ((driveClient != null && driveClient.isConnected()) || (driveClient != null && driveClient.isConnecting()))
						driveClient.disconnect();
				driveClient = null;
				GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(activity);
				// The file scope limits access to files this app created or opened.
				clientBuilder.addApi(Drive.API).addScope(Drive.SCOPE_FILE);
				clientBuilder.addConnectionCallbacks(new DriveConnectionCallbacks(flagSaveData));
				clientBuilder.addOnConnectionFailedListener(new DriveConnectionFailedListener(activity));
				driveClient = clientBuilder.build();
				driveClient.connect();
		}
		
}
