package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountdownTaskTest {

	@Test
	public void yesIsEnabledAfterTheCount() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AlertDialog alert = new AlertDialog.Builder(activity).setMessage("?")
				.setPositiveButton("Yes", (DialogInterface.OnClickListener) null).create();
		alert.show();
		Button button = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setEnabled(false);

		Thread thread = new Thread(new CountdownTask(alert, activity, button));
		thread.start();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(button.isEnabled());
		assertEquals("Yes (5)", button.getText().toString());

		while (thread.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			thread.join(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(button.isEnabled());
		assertEquals("Yes", button.getText().toString());
	}
}
