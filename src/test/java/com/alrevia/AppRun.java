/*
 * Starts the app as Android does, for tests and the start command:
 *   ActivityNotesMain main = AppRun.start();   // Application.onCreate, launcher ActivitySplash from
 *                                              // its intent, loading finished, ActivityNotesMain
 *   Activity next = AppRun.next();             // the activity that AppRun.current started, built
 *                                              // from that intent (setup); it becomes current
 *   main = AppRun.restart();                   // current paused, stopped and destroyed (onPause
 *                                              // saves), then a new process on the same data folder
 *   AppRun.idle();                             // runs what is due on the main looper
 * The data folder is TestAlreViaApplication.dataFolder: a new empty temp folder for each test; set
 * it before start() to use another one.
 */
package com.alrevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velsaren.ActivityNotesMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.velsaren.ClientSettings;

import unnamed.TableSerializer;

public final class AppRun {

	/** Controller of the activity in front. */
	public static ActivityController<? extends Activity> current;

	private AppRun() {
	}

	public static ActivityNotesMain start() {
		TestAlreViaApplication.newProcess();
		writeSettings();
		((TestAlreViaApplication) RuntimeEnvironment.getApplication()).startLoading();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		current = build(launcher);
		return (ActivityNotesMain) next();
	}

	public static ActivityNotesMain restart() {
		current.pause().stop().destroy();
		return start();
	}

	/** Waits, idling the main looper, until the current activity starts another one. */
	public static Activity next() {
		Activity from = current.get();
		long end = System.currentTimeMillis() + 60000;
		while (shadowOf(from).peekNextStartedActivity() == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
			}
			idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		Intent intent = shadowOf(from).getNextStartedActivity();
		ActivityController<? extends Activity> previous = current;
		previous.pause();
		current = build(intent);
		if (from.isFinishing()) {
			previous.stop().destroy();
		}
		idle();
		return current.get();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ActivityController<? extends Activity> build(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The settings file in the data folder names that folder, as on a device that has run once:
	 * without it the app falls back to its default folder on /sdcard.
	 */
	private static void writeSettings() {
		File file = new File(TestAlreViaApplication.dataFolder, "settings_agent_notes.xml");
		try {
			if (!file.exists()) {
				TestAlreViaApplication.dataFolder.mkdirs();
				try (OutputStream out = new FileOutputStream(file)) {
					new TableSerializer().writeObject(ClientSettings.instance, out);
				}
			}
			try (InputStream in = new FileInputStream(file)) {
				String folder = new TableSerializer().readObject(ClientSettings.class, in).databaseFolder;
				if (!TestAlreViaApplication.dataFolder.getPath().equals(folder)) {
					throw new IllegalStateException("settings file names " + folder + ", not the test's data folder");
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("settings file not written or read back: " + e, e);
		}
	}
}
