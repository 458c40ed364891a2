/*
 * Settings screen built from R.xml.prefs, plus a static reader for the music switch kept in the
 * default shared preferences.
 */
package ltd.pte.wavea.theemptycell;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Prefs extends PreferenceActivity {
    public static boolean isMusicEnabled(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A missing "music" key counts as enabled.
        return prefs.getBoolean("music", true);
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);
    }
}
