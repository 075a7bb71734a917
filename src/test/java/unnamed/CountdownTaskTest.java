/*
 * Shows HelpDisplay's countdown confirm dialog on a bare activity and checks three things. Its Yes
 * button starts disabled with a count in its text. It later becomes enabled as plain Yes. Clicking
 * it calls the given listener.
 */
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CountdownTaskTest {

	@Test
	public void countdownDialogEnablesYesAfterItsCount() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener record the click.
		final boolean[] confirmed = { false };
		HelpDisplay.showCountdownConfirmDialog(activity, "?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmed[0] = true;
			}
		});
		Button yes = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
		assertFalse(yes.isEnabled());
		// After 200 ms the count still reads 5 and the button stays off.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(yes.isEnabled());
		assertEquals("Yes (5)", yes.getText().toString());

		// Polls at most 100 times with 100 ms sleeps, about 10 seconds of real time, idling the
		// main looper each round so posted countdown steps run.
		for (int i = 0; i < 100 && !yes.isEnabled(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(yes.isEnabled());
		assertEquals("Yes", yes.getText().toString());
		yes.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirmed[0]);
	}
}
