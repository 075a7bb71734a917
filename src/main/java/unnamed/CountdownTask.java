/*
 * Runs on a background thread, posting the confirm button's label for each second to the UI thread
 * while the dialog is open, then posting a final step that enables the button.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

final class CountdownTask implements Runnable
{
		private AlertDialog dialog;
		private Context context;
		/**
		 * Read by the tick and finish steps, which change it on the UI thread.
		 */
		final Button button;
		
		CountdownTask(AlertDialog dialog, Context context, Button button)
		{
				this.dialog = dialog;
				this.context = context;
				this.button = button;
		}
		
		@Override
		public final void run()
		{
				// Counts 5 down to 1 with a one-second sleep each, stopping early once the dialog
				// closes; the finish step is posted either way, and context must be an Activity
				// for these posts.
				for (int i = 5; dialog.isShowing() && i > 0; i--)
				{
						try
						{
								((Activity) context).runOnUiThread(new CountdownTick(this, i));
								Thread.sleep(1000);
						}
						catch (InterruptedException e)
						{
						}
				}
				((Activity) context).runOnUiThread(new CountdownFinish(this));
		}
}
