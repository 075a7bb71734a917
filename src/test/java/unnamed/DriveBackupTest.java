/*
 * Checks the Drive backup menu items against a temporary folder used as Drive. Saving with 80004,
 * then loading with 80005 after confirming, restarts through the splash with the saved notes. The
 * notes present at load time end up in the backup folder. Loading with nothing on Drive shows a
 * not-found toast and leaves the notes file and load state as they were.
 */
package unnamed;

import static com.velsaren.ChildScreenSteps.add;
import static com.velsaren.ChildScreenSteps.confirm;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.alrevia.AppRun;
import com.alrevia.AppTestBase;
import com.alrevia.TestAlreViaApplication;
import com.google.android.gms.drive.Drive;
import com.velsaren.ActivityNotesMain;
import com.velsaren.ActivitySplash;
import com.velsaren.ClientSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

/** Main menu 80004 saves the five data files to Drive, 80005 loads them back and restarts. */
public class DriveBackupTest extends AppTestBase {

	@Rule
	public TemporaryFolder driveFolder = new TemporaryFolder();

	@Before
	public void pointDriveAtTempFolder() {
		System.setProperty(Drive.FOLDER_PROPERTY, driveFolder.getRoot().getPath());
		// Drops the worker left by an earlier test, so runDrive reaches the one this test creates.
		DriveConnectionCallbacks.worker = null;
	}

	@After
	public void clearDriveFolder() {
		// Otherwise later tests would still point Drive at this test's folder, which
		// TemporaryFolder deletes.
		System.clearProperty(Drive.FOLDER_PROPERTY);
	}

	@Test
	public void notesLoadedFromDriveAreTheSavedOnesAndTheChangedOnesAreBackedUp() {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "saved");
		main.onItemChosen(80004);
		runDrive();
		assertEquals(HelpStrings.pickByLocale("Все файлы сохранены в Google Drive успешно", "All files are saved successfully to Google Drive"), ShadowToast.getTextOfLatestToast());

		// Changed in memory only, without saving, before loading back from Drive.
		NoteManager.instance.notes.setString(0, 0, "changed");
		main.onItemChosen(80005);
		confirm();
		runDrive();
		assertEquals(ActivitySplash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main = AppRun.restart();
		assertEquals("saved", NoteManager.instance.notes.getString(0, 0));
		// Loading the backup folder's notes file shows it holds the changed text, so the Drive
		// load kept the notes it replaced there.
		NoteManager.instance.notesStore.load(ClientSettings.instance.backupFolder, "alrevia.data", ClientSettings.instance.filePassword);
		assertEquals("changed", NoteManager.instance.notes.getString(0, 0));
	}

	@Test
	public void loadWithNoFilesOnDriveSaysNotFoundAndChangesNothing() throws Exception {
		ActivityNotesMain main = AppRun.start();
		add(main, 1, "kept");
		NoteManager.instance.saveNotes();
		File notesFile = new File(TestAlreViaApplication.dataFolder, "alrevia.data");
		byte[] before = Files.readAllBytes(notesFile.toPath());

		main.onItemChosen(80005);
		confirm();
		runDrive();
		assertEquals("Google drive file not found: alrevia.data", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// With the file missing, the load stops before the current-backup folder is made.
		assertFalse(new File(ClientSettings.instance.backupFolderCurrent).exists());
		assertFalse(NoteManager.instance.loadFailed);
		assertArrayEquals(before, Files.readAllBytes(notesFile.toPath()));
	}

	/** The connection reports on the main thread, the Drive work runs on its worker, the restart is posted back. */
	private static void runDrive() {
		AppRun.idle();
		shadowOf(DriveConnectionCallbacks.worker.getLooper()).idle();
		AppRun.idle();
	}
}
