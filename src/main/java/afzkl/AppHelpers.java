/*
 * Two small helpers of the screens: restartApp(Activity) restarts the app, fileTimeStamp() gives the
 * time stamp used in suggested export file names.
 */
package afzkl;

import android.app.Activity;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppHelpers {

	/**
	 * Starts the launcher in a new task and ends this process: the loaded data and the splash
	 * state are static, so only a new process loads them again.
	 */
	public static void restartApp(Activity activity) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** For example 20240131_235959. */
	public static String fileTimeStamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}
}
