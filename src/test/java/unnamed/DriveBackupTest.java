package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alrevia.AppRun;
import com.alrevia.AppTestBase;
import com.alrevia.TestAlreViaApplication;
import com.google.android.gms.drive.Drive;
import com.velsaren.ActivityNotesMain;
import com.velsaren.ActivitySplash;
import com.velsaren.ClientSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main menu 80004 saves the five data files to Drive, 80005 loads them back and restarts. */
public class DriveBackupTest extends AppTestBase {

	@Rule
	public TemporaryFolder driveFolder = new TemporaryFolder();

	@Before
	public void pointDriveAtTempFolder() {
		System.setProperty(Drive.FOLDER_PROPERTY, driveFolder.getRoot().getPath());
		DriveConnectionCallbacks.worker = null;
	}

	@After
	public void clearDriveFolder() {
		System.clearProperty(Drive.FOLDER_PROPERTY);
	}

	@Test
	public void notesLoadedFromDriveAreTheSavedOnesAndTheChangedOnesAreBackedUp() {
		ActivityNotesMain main = AppRun.start();
		add(main, "saved");
		main.onItemChosen(80004);
		runDrive();
		assertEquals(HelpStrings.pickByLocale("Все файлы сохранены в Google Drive успешно", "All files are saved successfully to Google Drive"), ShadowToast.getTextOfLatestToast());

		NoteManager.instance.notes.setString(0, 0, "changed");
		main.onItemChosen(80005);
		AppRun.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runDrive();
		assertEquals(ActivitySplash.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		main = AppRun.restart();
		assertEquals("saved", NoteManager.instance.notes.getString(0, 0));
		NoteManager.instance.notesStore.load(ClientSettings.instance.backupFolder, "alrevia.data", ClientSettings.instance.filePassword);
		assertEquals("changed", NoteManager.instance.notes.getString(0, 0));
	}

	@Test
	public void loadWithNoFilesOnDriveSaysNotFoundAndChangesNothing() throws Exception {
		ActivityNotesMain main = AppRun.start();
		add(main, "kept");
		NoteManager.instance.saveNotes();
		File notesFile = new File(TestAlreViaApplication.dataFolder, "alrevia.data");
		byte[] before = Files.readAllBytes(notesFile.toPath());

		main.onItemChosen(80005);
		AppRun.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runDrive();
		assertEquals("Google drive file not found: alrevia.data", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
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

	/** Menu 20001 with the position "end" and the text. */
	private static void add(ActivityNotesMain main, String text) {
		main.onItemChosen(20001);
		AppRun.idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		AppRun.idle();
		View editor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		find(editor, EditText.class).get(0).setText(text);
		Button ok = null;
		for (Button button : find(editor, Button.class)) if (button.isShown()) ok = button;
		ok.performClick();
		AppRun.idle();
	}

	private static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
