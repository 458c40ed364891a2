/*
 * Holds the push server's base URL and token paths, and starts one background thread per request
 * to send or clear a registration id. setContext supplies the context, and prefsName and regIdKey
 * match the names GCMIntentService writes.
 */
package ltd.pte.wavea.theemptycell;

import android.content.Context;

import org.apache.http.conn.scheme.Scheme;

public class GCMRegistration extends TheEmptyCell {
    // The push server; the system property push.url points it elsewhere (tests: a loopback server).
    public final String baseUrl = System.getProperty("push.url", "https://push.example");
    public final String addTokenPath = "/api/gcm/token/add"; // このサーバでpushメッセージの登録を行います
    public final String deleteTokenPath = "/api/gcm/token/delete";
    public final String prefsName = "PUSH_REGISTRATION";
    public final String regIdKey = "PUSH_REGID";
    Context context;

    static Scheme scheme;

    final void setContext(Context c) {
        context = c;
    }

    /**
     * Each call starts a new thread and returns at once; calls are not queued or deduplicated.
     */
    protected final void addToken(String registrationId, String url) {
        new RegistrationSendThread(this, url, registrationId).start();
    }

    protected final void deleteToken(String registrationId, String url) {
        new RegistrationClearThread(this, url, registrationId).start();
    }
}
