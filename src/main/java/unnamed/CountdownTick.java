/*
 * Sets the confirm button's label for one countdown step, such as "Yes (3)" with three seconds
 * left in the English text.
 */
package unnamed;

final class CountdownTick implements Runnable
{
		private int remaining;
		private CountdownTask owner;
		
		CountdownTick(CountdownTask owner, int remaining)
		{
				this.owner = owner;
				this.remaining = remaining;
		}
		
		@Override
		public final void run()
		{
				owner.button.setText(String.format(HelpStrings.pickByLocale("Да (%d)", "Yes (%d)"), remaining));
		}
}
