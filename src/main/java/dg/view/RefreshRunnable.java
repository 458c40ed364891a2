/*
 * Reposts itself on the owner's handler for as long as the owner stays VISIBLE. Clearing
 * owner.scheduled records that no refresh is left queued.
 */
package dg.view;

import android.view.View;

/**
 * Keeps the volume bar in step while the panel is shown, every 1000 ms; once the panel is not
 * shown it stops and is no longer pending.
 */
final class RefreshRunnable implements Runnable{
	final OptionView owner;
	
	RefreshRunnable(OptionView optionview){
	owner = optionview;
	}
	
	@Override
	public final void run()
	{
		if (owner.getVisibility() == View.VISIBLE) {
			owner.updateVolumeBar();
			owner.handler.postDelayed(this, 1000);
		} else {
			owner.scheduled = false;
		}
	}
}
