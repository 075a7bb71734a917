/*
 * Runs on the UI thread once the countdown stops, restoring the plain confirm label and enabling
 * the button.
 */
package unnamed;

final class CountdownFinish implements Runnable
{
		private CountdownTask owner;
		
		CountdownFinish(CountdownTask owner)
		{
				this.owner = owner;
		}
		
		@Override
		public final void run()
		{
				owner.button.setText(HelpStrings.pickByLocale("Да", "Yes"));
				owner.button.setEnabled(true);
		}
}
