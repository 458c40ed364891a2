/*
 * Posted by onBackToMain so that hideOptions runs on the main looper, where the options panel's
 * view may be touched.
 */
package ltd.pte.wavea.theemptycell;

/**
 * Calls TheEmptyCell.hideOptions on the cell; holds no other state.
 */
final class HideOptionsRunnable implements Runnable{
	final TheEmptyCell cell;
	HideOptionsRunnable(TheEmptyCell c)
	{
		cell = c;
	}
	
	@Override
	public final void run()
	{
		TheEmptyCell.hideOptions(cell);
	}
	
}
