/*
 * Keeps the OptionView it was built for and, on any click, calls onHowToPlay on that view's
 * listener. The clicked view itself is ignored.
 */
package dg.view;

import android.view.View;

/**
 * Passes a click on its text item to the panel's listener.
 */
final class HowToPlayClickListener implements android.view.View.OnClickListener{
	final OptionView owner;
	
	HowToPlayClickListener(OptionView optionview){
	owner = optionview;
	}
	
	@Override
	public final void onClick(View view)
	{
		owner.listener.onHowToPlay();
	}
}
