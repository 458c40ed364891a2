/*
 * Turns each bar change into a volume on the music stream, which is also the stream RevealEffect
 * plays on. It then asks the owner to redraw the bar.
 */
package dg.view;

import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * Sets the music stream's volume from the bar, then refreshes the label.
 */
final class VolumeSeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener{
	final OptionView owner;
	final AudioManager audioManager;
	
	VolumeSeekBarListener(OptionView optionview, AudioManager audiomanager){
	owner = optionview;
	audioManager = audiomanager;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		// fromUser is not checked, so a change made in code also sets the volume. Flags 0 means
		// the system volume panel is not shown.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		owner.updateVolumeBar();
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}
