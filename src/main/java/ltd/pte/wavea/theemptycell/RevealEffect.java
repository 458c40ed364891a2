/*
 * Played on the music stream, so the media volume and the volume bar govern it.
 */
package ltd.pte.wavea.theemptycell;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The short tick played for each character of the status text as it is revealed.
 */
final class RevealEffect {
    private static ToneGenerator tone;

    static void step() {
        if (tone == null) {
            // Created on first use and then shared by every caller. Volume 40 is on
            // ToneGenerator's 0 to 100 scale.
            tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 40);
        }
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, 15);
    }
}
