/*
 * Sends one form-encoded POST with fields regId and package, the package name taken from the
 * registration's context. It runs as its own Thread because Android forbids network calls on the
 * main thread. Nothing is returned or retried: both the status code and any failure go only to the
 * log, at error level. Callers start it and do not wait for it.
 */
package ltd.pte.wavea.theemptycell;

import android.util.Log;

import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;

/**
 * One POST of the registration id and the package name to the url; the outcome is only logged.
 */
class RegistrationSendThread extends Thread {
    final GCMRegistration registration;
    private final String url;
    private final String regId;

    RegistrationSendThread(GCMRegistration registration, String url, String regId) {
        this.registration = registration;
        this.url = url;
        this.regId = regId;
    }

    @Override
    public void run() {
        HttpPost post = new HttpPost(url);
        // try-with-resources closes the client whether execute returns or throws.
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            post.setEntity(new UrlEncodedFormEntity(Arrays.asList(
                    new BasicNameValuePair("regId", regId),
                    new BasicNameValuePair("package", registration.context.getPackageName())), "UTF-8"));
            HttpResponse response = client.execute(post);
            Log.e("GCMRegistration", url + " answered " + response.getStatusLine().getStatusCode());
        } catch (Exception e) {
            Log.e("GCMRegistration", url + " failed: " + e);
        }
    }
}
