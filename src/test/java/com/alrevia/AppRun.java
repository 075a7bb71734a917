/*
 * Starts the app as Android does, for tests and the start command:
 *   ActivityNotesMain main = AppRun.start();   // Application.onCreate, launcher ActivitySplash from
 *                                              // its intent, loading finished, ActivityNotesMain
 *   Activity next = AppRun.next();             // the activity that AppRun.current started, built
 *                                              // from that intent (setup); it becomes current
 *   main = AppRun.restart();                   // current paused, stopped and destroyed (onPause
 *                                              // saves), then a new process on the same data folder
 *   AppRun.idle();                             // runs what is due on the main looper
 * The test class extends AppTestBase. The data folder is TestAlreViaApplication.dataFolder: a new
 * empty temp folder for each test; set it before start() to use another one.
 */
package com.alrevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velsaren.ActivityNotesMain;
import com.velsaren.ClientSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class AppRun {

	/** Controller of the activity in front. */
	public static ActivityController<? extends Activity> current;

	private AppRun() {
	}

	public static ActivityNotesMain start() {
		TestAlreViaApplication.newProcess();
		if (!new ClientSettings().databaseFolder.equals(TestAlreViaApplication.dataFolder.getPath())) {
			throw new IllegalStateException("ClientSettings is not shadowed: the test class must extend AppTestBase");
		}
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
		long end = System.currentTimeMillis() + 20000;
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
}
