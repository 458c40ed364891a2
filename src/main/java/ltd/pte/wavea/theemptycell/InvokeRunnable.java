package ltd.pte.wavea.theemptycell;

/**
 * Calls TheEmptyCell.access$2300 on the cell; holds no other state.
 */
final class InvokeRunnable implements Runnable{
	final TheEmptyCell cell;
	InvokeRunnable(TheEmptyCell c)
	{
		cell = c;
	}
	
	@Override
	public final void run()
	{
		TheEmptyCell.access$2300(cell);
	}
	
}
