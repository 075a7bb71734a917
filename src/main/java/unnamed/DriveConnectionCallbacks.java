package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import afzkl.AppHelpers;

import com.velsaren.ClientSettings;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Told by the Drive client when connectToDrive has connected. flagSaveData true saves all data
 * files to the Drive root folder; false loads them from there, keeps the current ones in
 * backupFolderCurrent and restarts the app on the loaded ones.
 */
final class DriveConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks
{
		static final String[] fileNames = { "alrevia.data", "datastructure.data", "filters.data", "gridprefs.data", "gridcolorschemes.data" };
		
		/**
		 * The Drive calls block, so they run here rather than on the main thread. The thread
		 * keeps its looper running so the toasts made on it are shown.
		 */
		static HandlerThread worker;
		
		final boolean flagSaveData;
		
		DriveConnectionCallbacks(boolean flagSaveData)
		{
				this.flagSaveData = flagSaveData;
		}
		
		@Override
		public void onConnected(Bundle connectionHint)
		{
				final DriveFolder folder = Drive.DriveApi.getRootFolder(HelpDisplay.driveClient);
				if (worker == null)
				{
						worker = new HandlerThread("GoogleDrive");
						worker.start();
				}
				new Handler(worker.getLooper()).post(new Runnable() {
						@Override
						public void run()
						{
								if (flagSaveData)
										HelpDisplay.saveAllFilesToDrive(folder);
								else
										loadAllFilesFromDrive(folder);
						}
				});
		}
		
		@Override
		public void onConnectionSuspended(int cause)
		{
		}
		
		/**
		 * Nothing is changed unless all five files are read. The current data is saved to
		 * backupFolderCurrent before the loaded files replace it in the data folder.
		 */
		static void loadAllFilesFromDrive(DriveFolder folder)
		{
				byte[][] loaded = new byte[fileNames.length][];
				for (int i = 0; i < fileNames.length; i++)
				{
						loaded[i] = HelpDisplay.readFileFromDrive(folder, fileNames[i]);
						if (loaded[i] == null)
						{
								HelpDisplay.driveClient.disconnect();
								return;
						}
				}
				FileStore[] stores = { NoteManager.instance.notesStore, AppState.TableStore.structureStore, NoteManager.instance.filtersFile, GridPrefsManager.prefsDatabase, GridPrefsManager.colorSchemesDatabase };
				String backupFolder = ClientSettings.instance.backupFolderCurrent;
				new File(backupFolder).mkdirs();
				for (int i = 0; i < fileNames.length; i++)
				{
						if (!stores[i].save(backupFolder, fileNames[i], ClientSettings.instance.filePassword))
						{
								HelpDisplay.showLongToast(stores[i].lastError);
								HelpDisplay.driveClient.disconnect();
								return;
						}
				}
				// From here the files no longer match the data in memory, so the app must not
				// save that data over them.
				NoteManager.instance.loadFailed = true;
				for (int i = 0; i < fileNames.length; i++)
				{
						try
						{
								FileOutputStream stream = new FileOutputStream(new File(ClientSettings.instance.databaseFolder, fileNames[i]));
								try
								{
										stream.write(loaded[i]);
								}
								finally
								{
										stream.close();
								}
						}
						catch (IOException e)
						{
								HelpDisplay.showShortToast(HelpStrings.driveWriteErrorMessage);
								HelpDisplay.driveClient.disconnect();
								return;
						}
				}
				HelpDisplay.driveClient.disconnect();
				HelpDisplay.showShortToast(HelpStrings.successConfirmationMessage);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run()
						{
								AppHelpers.restartApp(HelpDisplay.activity);
						}
				});
		}
}
