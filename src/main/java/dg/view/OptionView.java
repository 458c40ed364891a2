/*
 * Options panel that keeps an auto-save radio pair and a music-volume seek bar in step with the
 * stored setting and the system audio stream, and hands clicks on the how-to-play, back-to-main
 * and exit texts to listener objects that hold this view. onFinishInflate attaches every listener,
 * fills the controls and schedules refreshRunnable. onVisibilityChanged repeats that
 * fill-and-schedule when the view becomes visible and cancels the pending refresh otherwise. The
 * scheduled flag is shared by scheduleRefresh and cancelRefresh, so a post happens only while the
 * flag is clear.
 */
package dg.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ltd.pte.wavea.theemptycell.R;
import ltd.pte.wavea.theemptycell.TheEmptyCell;

public class OptionView extends RelativeLayout{
	public OptionView(final Context c){
		super(c);
	}
	public OptionView(final Context c, final AttributeSet attributeset){
		super(c, attributeset);
	}
	public OptionView(final Context c, final AttributeSet attributeset, final int i){
		super(c, attributeset, i);
	}
	
	/**
	 * One instance is kept so that removeCallbacks in cancelRefresh matches exactly the runnable
	 * that scheduleRefresh posted.
	 */
	Runnable refreshRunnable = new RefreshRunnable(this);
	OptionListener listener = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the view, and that
	 * thread is where the delayed refresh runs.
	 */
	Handler handler = new Handler();
	boolean scheduled = false;

	private void updateAutoSaveRadio() {
		RadioButton rbon = (RadioButton) findViewById(R.id.rb_on);
		RadioButton rboff = (RadioButton) findViewById(R.id.rb_off);
		
		boolean is_auto = TheEmptyCell.isAutoSave(getContext());
		
		// setChecked fires RadioOnListener or RadioOffListener, but they write only when the
		// stored value disagrees, so this sync never changes the setting.
		if (!is_auto) {
			rboff.setChecked(true);
		} else {
			rbon.setChecked(true);
		}
	}
	
	/**
	 * Guarded so repeated visibility changes don't queue several copies of refreshRunnable; it runs
	 * 1000 ms later.
	 */
	private void scheduleRefresh() {
		if (scheduled) {
			return;
		}

		scheduled = true;
		handler.postDelayed(refreshRunnable, 1000);
	}
	
	public final void updateVolumeBar() {
        AudioManager audiomanager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        
        int max_vol = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int cur_vol = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        SeekBar skbar = (SeekBar) findViewById(R.id.skbar_soundbar);
        // The max is set before the progress so the new volume is not clamped against an older,
        // smaller max.
        skbar.setMax(max_vol);
        skbar.setProgress(cur_vol);
        
        // The float cast avoids integer division; for example, cur 7 and max 15 give 7/15*100 =
        // 46.67, which rounds to 47.
        int vol_percent = Math.round((float) cur_vol / max_vol * 100f);
        
        TextView txt = (TextView) findViewById(R.id.txt_soundbar);
        String string = getContext().getString(R.string.sound_volume) + " " + Integer.toString(vol_percent);
        txt.setText(string);
    }
	
	public final void setListener(OptionListener option_listener) {
		listener = option_listener;
	}
	
	/**
	 * No-op when nothing is pending; otherwise clears the flag and drops the queued refreshRunnable.
	 */
	public final void cancelRefresh() {
		if (!scheduled) {
			return;
		}
		scheduled = false;
		handler.removeCallbacks(refreshRunnable);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		AudioManager am = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		
		SeekBar skbar = (SeekBar) findViewById(R.id.skbar_soundbar);
		skbar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this, am));
		
		RadioButton rbon = (RadioButton) findViewById(R.id.rb_on);
		rbon.setOnCheckedChangeListener(new RadioOnListener(this));
		RadioButton rboff = (RadioButton) findViewById(R.id.rb_off);
		rboff.setOnCheckedChangeListener(new RadioOffListener(this));
		
		findViewById(R.id.txt_htp).setOnClickListener(new HowToPlayClickListener(this));
		findViewById(R.id.txt_backtomain).setOnClickListener(new BackToMainClickListener(this));
		findViewById(R.id.txt_exit).setOnClickListener(new ExitClickListener(this));
		
		// This runs after the listeners are attached, so the setChecked calls inside
		// updateAutoSaveRadio already reach the radio listeners.
		updateAutoSaveRadio();
		updateVolumeBar();
		scheduleRefresh();
	}
	
	@Override
	protected void onVisibilityChanged(View view, int visibility) {
		super.onVisibilityChanged(view, visibility);
		
		// Any other value, whether INVISIBLE or GONE, drops the queued refresh.
		if (visibility == View.VISIBLE) {
			updateAutoSaveRadio();
			updateVolumeBar();
			scheduleRefresh();
		} else {
			cancelRefresh();
		}
	}
	
}
