package com.alrevia;

import com.velsaren.ActivityNotesMain;
import com.velsaren.ActivitySplash;
import com.velsaren.ClientSettings;
import com.velsaren.NotesPopupWindow;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import unnamed.AppState;
import unnamed.NoteManager;

/**
 * The Application of every Robolectric test (Robolectric picks "Test" + the manifest's Application
 * class by name). Each test is a new process: static state is reset and ClientSettings points at a
 * new empty temp data folder, so no test writes /sdcard. The loading itself starts only when a
 * test starts the app with {@link AppRun#start()}, which runs AlreViaApplication.onCreate then.
 */
public class TestAlreViaApplication extends AlreViaApplication {

	/** Data folder of this test; a test may set another one before AppRun.start(). */
	public static File dataFolder;

	@Override
	public void onCreate() {
		try {
			dataFolder = Files.createTempDirectory("alrevia").toFile();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		newProcess();
	}

	/** Runs the app's own Application.onCreate: HelpDisplay context and the loading task. */
	void startLoading() {
		super.onCreate();
	}

	/** Static state as a new process has it, and settings that point at dataFolder. */
	static void newProcess() {
		try {
			Field f = ActivitySplash.class.getDeclaredField("splashShown");
			f.setAccessible(true);
			f.set(null, false);
			f = ActivityNotesMain.class.getDeclaredField("popupMenu");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		ActivitySplash.instance = null;
		NotesPopupWindow.showing = false;
		NoteManager.instance = null;
		AppState.TableStore = null;
		ClientSettings.instance = new ClientSettings();
		ClientSettings.instance.databaseFolder = dataFolder.getPath();
		ClientSettings.instance.backupFolder = new File(dataFolder, "backup").getPath();
	}
}
