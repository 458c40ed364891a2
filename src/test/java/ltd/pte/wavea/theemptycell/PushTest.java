/*
 * Robolectric tests of the push service's registration, unregistration and message handling, and
 * of the ad request the game makes. Before each test a loopback HttpServer on a free port records
 * every request in a queue, and the push.url system property points the service at it. The push
 * sound is registered with ShadowMediaPlayer, which otherwise rejects an unknown data source.
 * After each test the server is stopped and the property cleared. A custom runner keeps
 * org.apache.http out of the Robolectric sandbox.
 */
package ltd.pte.wavea.theemptycell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Push registration against a loopback server, push messages, and the ad request. */
@RunWith(PushTest.Runner.class)
public class PushTest {
    /**
     * Takes Apache HttpClient from the class path: android-all holds a few older classes of it. The
     * class named keeps this sandbox apart, as sandboxes are shared across other package lists.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Starts from the default configuration for the method, so only these two exclusions
            // differ from other Robolectric tests.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http")
                    .doNotAcquireClass("org.apache.http.conn.ssl.AllowAllHostnameVerifier").build();
        }
    }

    /**
     * The server's handler thread fills this queue; the timed poll in the tests lets a post made
     * on another thread arrive.
     */
    final BlockingQueue<String> posts = new LinkedBlockingQueue<String>();
    HttpServer server;
    GCMIntentService service;

    @Before
    public void startServer() throws Exception {
        // Port 0 takes a free port, read back below for push.url; a backlog of 0 uses the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // Each request is recorded as "METHOD URI BODY", the form the asserts compare
                // against.
                posts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Set before the service is built, so the service's posts reach this server.
        System.setProperty("push.url", "http://127.0.0.1:" + server.getAddress().getPort());
        service = Robolectric.buildService(GCMIntentService.class).create().get();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + service.getPackageName() + "/"
                + R.raw.push_sound), new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so that later tests do not post to a stopped server.
        System.clearProperty("push.url");
    }

    String regId() {
        // The service keeps its registration id in this preferences file under PUSH_REGID.
        return service.getSharedPreferences("PUSH_REGISTRATION", Context.MODE_PRIVATE).getString("PUSH_REGID", null);
    }

    @Test
    public void registrationStoresTheIdAndPostsItToTheAddPath() throws Exception {
        // The handlers are called directly rather than through onHandleIntent.
        service.onRegistered(service, "reg-1");
        assertEquals("reg-1", regId());
        // The body is form-encoded, carrying the regId and this app's package.
        assertEquals("POST /api/gcm/token/add regId=reg-1&package=ltd.pte.wavea.theemptycell", posts.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void unregistrationMarksTheIdAndPostsItToTheDeletePath() throws Exception {
        service.onUnregistered(service, "reg-1");
        // On unregister the stored id is overwritten with UNREGID instead of being removed.
        assertEquals("UNREGID", regId());
        assertEquals("POST /api/gcm/token/delete regId=reg-1&package=ltd.pte.wavea.theemptycell", posts.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void aMessageIsNotifiedOnceAndARepeatedIdShowsNothing() {
        Intent message = new Intent().putExtra("id", "m1").putExtra("url", "https://example.org/news")
                .putExtra("en", "{\"ticker\":\"New\",\"title\":\"Title\",\"text\":\"Text\"}")
                .putExtra("ja", "{\"ticker\":\"新着\",\"title\":\"題\",\"text\":\"本文\"}");
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The interrupt flag is set before every onMessage call in these tests, so any sleep or
        // wait inside the call throws at once instead of holding up the test.
        Thread.currentThread().interrupt();
        service.onMessage(message);
        // The message shows as notification 1 with the en strings, the ones that match
        // Robolectric's default English locale.
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("New", shown.tickerText.toString());
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the message url.
        assertEquals("https://example.org/news", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
        manager.cancelAll();
        Thread.currentThread().interrupt();
        service.onMessage(message);
        // The second delivery of id m1 posts nothing, so the id was remembered from the first
        // call.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aNewMessageIsAddedToThisAppsOwnIdsWhenAnotherFamilyAppIsScannedAfterIt() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "ltd.pte.wavea.two";
        other.applicationInfo = new ApplicationInfo();
        // The other package's data directory sits under this app's own dirs, so the test can write
        // its preferences through createPackageContext.
        other.applicationInfo.dataDir = service.getDir("two", 0).getPath();
        shadowOf(service.getPackageManager()).installPackage(other);
        service.createPackageContext(other.packageName, 0).getSharedPreferences("PUSH_MESSAGE_ID", Context.MODE_PRIVATE)
                .edit().putString("MESSAGE_ID_LIST", "[\"b\"]").commit();
        SharedPreferences own = service.getSharedPreferences("PUSH_MESSAGE_ID", Context.MODE_PRIVATE);
        own.edit().putString("MESSAGE_ID_LIST", "[\"a\"]").commit();
        Thread.currentThread().interrupt();
        service.onMessage(new Intent().putExtra("id", "m2").putExtra("url", "https://example.org/"));
        // m2 is appended to this app's own list after "a", and "b" from the other package's list
        // is not merged in.
        assertEquals("[\"a\",\"m2\"]", own.getString("MESSAGE_ID_LIST", null));
    }

    @Test
    public void theGamePostsAnAdRequestToItsAdView() {
        // The AdView stub keeps the request as its tag, so this shows the game called loadAd.
        assertTrue(Start.open().adView.getTag() instanceof com.google.ads.AdRequest);
    }
}
