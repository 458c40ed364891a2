/*
 * When the on radio becomes checked while the stored setting does not read as auto-save, writes 1
 * through TheEmptyCell.setAutoSave; unchecking, or checking while already on, writes nothing.
 */
package dg.view;

import android.widget.CompoundButton;

import ltd.pte.wavea.theemptycell.TheEmptyCell;

final class RadioOnListener implements android.widget.CompoundButton.OnCheckedChangeListener{
	final OptionView owner;
	
	RadioOnListener(OptionView optionview){
	owner = optionview;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
	{
		if(flag && !TheEmptyCell.isAutoSave(owner.getContext()))
		{				
			TheEmptyCell.setAutoSave(owner.getContext(), 1);
		}
	}
}
