/*
 * Runnable posted by CellCallbackImpl.onComplete; it reaches the cell through that callback and
 * calls execute() on it.
 */
package ltd.pte.wavea.theemptycell;

final class DelayedRunnable implements Runnable
	{
		final CellCallbackImpl callback;
		DelayedRunnable(CellCallbackImpl c){
			callback = c;
		}
	
	@Override
    public final void run() {
        callback.cell.execute();
    }
	}
