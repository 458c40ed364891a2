/*
 * When the off radio becomes checked while the stored setting still reads as auto-save, writes 2
 * through TheEmptyCell.setAutoSave; unchecking, or checking while already off, writes nothing.
 */
package dg.view;

import android.widget.CompoundButton;

import ltd.pte.wavea.theemptycell.TheEmptyCell;

final class RadioOffListener implements android.widget.CompoundButton.OnCheckedChangeListener{
	final OptionView owner;
	
	RadioOffListener(OptionView optionview){
	owner = optionview;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
	{
		if(flag && TheEmptyCell.isAutoSave(owner.getContext())){	
			TheEmptyCell.setAutoSave(owner.getContext(), 2);		
		}
	}
}
