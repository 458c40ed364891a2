/*
 * Robolectric tests of the options panel that the back key opens, covering its auto-save radios,
 * volume bar and text items. They also check that auto-save keeps variables across activity
 * restarts and that the settings screen, reached from the menu, feeds back into the game on
 * resume. Panel actions run through the main looper, so each step idles it before checking. The
 * volume label follows outside changes only while the panel shows.
 */
package ltd.pte.wavea.theemptycell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The options panel, auto-save and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    /**
     * Back opens the panel when it is closed and closes it when open; the volume test relies on
     * both.
     */
    static void back(TheEmptyCell cell) {
        cell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Runs what is posted now, then what that posts for the next 500 ms. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void theRadiosShowAndWriteTheAutoSaveSetting() {
        TheEmptyCell cell = Start.open();
        // With auto-save set to 2, the off radio is the checked one once the panel opens.
        TheEmptyCell.setAutoSave(cell, 2);
        back(cell);
        // Opening the panel pauses the script and locks input together.
        assertTrue(cell.scriptPaused && cell.locked);
        assertTrue(((RadioButton) cell.findViewById(R.id.rb_off)).isChecked());
        cell.findViewById(R.id.rb_on).performClick();
        assertTrue(TheEmptyCell.isAutoSave(cell));
        cell.findViewById(R.id.rb_off).performClick();
        assertFalse(TheEmptyCell.isAutoSave(cell));
    }

    @Test
    public void theBarSetsTheMusicVolumeAndItsLabelAndIsRefreshedOnlyWhileShown() {
        TheEmptyCell cell = Start.open();
        AudioManager audio = (AudioManager) cell.getSystemService(Context.AUDIO_SERVICE);
        TextView label = (TextView) cell.findViewById(R.id.txt_soundbar);
        back(cell);
        ((SeekBar) cell.findViewById(R.id.skbar_soundbar)).setProgress(5);
        // Moving the bar to 5 sets the music stream volume directly. The label shows the volume as
        // a whole percent of the stream maximum, here 15: 5 gives 33, and 3 below gives 20.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Volume 33", label.getText().toString());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // A volume change made outside the bar reaches the label within a second while the panel
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Volume 20", label.getText().toString());
        back(cell);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // After back closes the panel, three seconds pass with the volume at 9 and the label still
        // reads 20, so refreshing has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("Volume 20", label.getText().toString());
    }

    @Test
    public void theTextItemsHelpGoBackToTheGameAndExit() {
        TheEmptyCell cell = Start.open();
        back(cell);
        cell.findViewById(R.id.txt_htp).performClick();
        // The help item shows the how-to-play text as a toast.
        assertEquals(cell.getString(R.string.how_to_play_text), ShadowToast.getTextOfLatestToast());
        cell.findViewById(R.id.txt_backtomain).performClick();
        // settle lets the panel's closing work run before its visibility and the pause and lock
        // flags are read.
        settle();
        assertEquals(View.GONE, cell.findViewById(R.id.option_view).getVisibility());
        assertFalse(cell.scriptPaused || cell.locked);
        cell.findViewById(R.id.txt_exit).performClick();
        assertTrue(cell.isFinishing());
    }

    @Test
    public void autoSaveKeepsTheVariablesAcrossARestartOnlyWhenOn() {
        ActivityController<TheEmptyCell> first = Robolectric.buildActivity(TheEmptyCell.class).setup();
        first.get().variables.put("I5", "10");
        // Auto-save is on with fresh settings: I5, set in the first activity, is there again after
        // destroy and a new setup.
        first.pause().stop().destroy();
        ActivityController<TheEmptyCell> second = Robolectric.buildActivity(TheEmptyCell.class).setup();
        assertEquals("10", second.get().variables.get("I5"));
        TheEmptyCell.setAutoSave(second.get(), 2);
        second.get().variables.put("I6", "1");
        second.pause().stop().destroy();
        // The third start finds no I5 either. Turning auto-save off therefore drops what the
        // earlier save kept, not only later values like I6.
        assertNull(Robolectric.buildActivity(TheEmptyCell.class).setup().get().variables.get("I5"));
    }

    @Test
    public void theMenuOpensTheSettingsWhoseMusicBoxTurnsTheTickOff() {
        ActivityController<TheEmptyCell> game = Robolectric.buildActivity(TheEmptyCell.class).setup();
        // The tick effect starts on with default settings.
        assertTrue(game.get().revealEffectOn);
        shadowOf(game.get()).clickMenuItem(0);
        // Menu item 0 starts the settings activity; its intent builds a Prefs activity that works
        // on the same preferences.
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        Prefs prefs = Robolectric.buildActivity(Prefs.class, intent).setup().get();
        ((CheckBoxPreference) prefs.findPreference("music")).setChecked(false);
        // The game reads the music setting again on resume, so unchecking the box turns
        // revealEffectOn off.
        game.pause().resume();
        assertFalse(game.get().revealEffectOn);
    }
}
