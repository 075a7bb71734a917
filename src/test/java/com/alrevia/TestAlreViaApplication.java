package com.alrevia;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.velsaren.CalculatorPopupWindow;
import com.velsaren.ClientSettings;
import com.velsaren.NotesPopupWindow;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;

import unnamed.AppState;
import unnamed.GridPrefsManager;
import unnamed.HelpDisplay;
import unnamed.NoteManager;

/**
 * The Application of every Robolectric test (Robolectric picks "Test" + the manifest's Application
 * class by name). Each test is a new process: static state is reset and ClientSettings points at a
 * new empty temp data folder. The loading itself starts only when a test starts the app with
 * {@link AppRun#start()}, which runs AlreViaApplication.onCreate then; such tests extend
 * {@link AppTestBase}, so that the settings the loading creates keep pointing at that folder.
 */
public class TestAlreViaApplication extends AlreViaApplication {

	/** Data folder of this test; a test may set another one before AppRun.start(). */
	public static File dataFolder;

	/** The temp folder of the previous test, deleted when the next test starts. */
	private static File tempFolder;

	@Override
	public void onCreate() {
		try {
			if (tempFolder != null) {
				try (Stream<Path> files = Files.walk(tempFolder.toPath())) {
					files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			}
			tempFolder = dataFolder = Files.createTempDirectory("alrevia").toFile();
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
		List<Class<?>> classes = new ArrayList<Class<?>>(Arrays.<Class<?>>asList(GridPrefsManager.class, NoteManager.class,
				AppState.class, HelpDisplay.class, NotesPopupWindow.class, CalculatorPopupWindow.class));
		try {
			Application app = RuntimeEnvironment.getApplication();
			for (ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
				classes.add(Class.forName(activity.name));
			}
			// Menus and instances of the app's own types are built anew, flags start false and
			// caches empty.
			for (Class<?> type : classes) {
				for (Field f : type.getDeclaredFields()) {
					if (!Modifier.isStatic(f.getModifiers())) continue;
					f.setAccessible(true);
					boolean changeable = !Modifier.isFinal(f.getModifiers());
					if (changeable && f.getType() == boolean.class) {
						f.set(null, false);
					} else if (changeable && (f.getType().getName().startsWith("unnamed.") || f.getType().getName().startsWith("com.velsaren."))) {
						f.set(null, null);
					} else if (f.get(null) instanceof Collection) {
						((Collection<?>) f.get(null)).clear();
					} else if (f.get(null) instanceof Map) {
						((Map<?, ?>) f.get(null)).clear();
					}
				}
			}
			// Receivers registered by the old process's screens go with it.
			Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
			broadcasts.setAccessible(true);
			broadcasts.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		ClientSettings.instance = new ClientSettings();
		// Also where ClientSettings is not shadowed (tests that do not start the app).
		ClientSettings.instance.databaseFolder = dataFolder.getPath();
		ClientSettings.instance.backupFolder = new File(dataFolder, "backup").getPath();
	}
}
