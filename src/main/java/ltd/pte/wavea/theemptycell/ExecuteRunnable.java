/*
 * Runnable that calls execute() on the held cell, so execute can be posted to a handler.
 */
package ltd.pte.wavea.theemptycell;

final class ExecuteRunnable implements Runnable{
	final TheEmptyCell cell;
	
	ExecuteRunnable(TheEmptyCell c){
		cell = c;
	}
	
	@Override
	public final void run()
	{
		cell.execute();
	}
}
