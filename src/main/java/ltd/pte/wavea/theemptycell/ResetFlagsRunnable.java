/*
 * Runnable that clears the cell's busy and locked flags, so the reset can be posted to a handler.
 */
package ltd.pte.wavea.theemptycell;

final class ResetFlagsRunnable implements Runnable{
	final TheEmptyCell cell;
	ResetFlagsRunnable(TheEmptyCell c){
		cell = c;
	}
	
	@Override
	public final void run()
	{
		cell.busy = false;
		cell.locked = false;
	}
	
}
