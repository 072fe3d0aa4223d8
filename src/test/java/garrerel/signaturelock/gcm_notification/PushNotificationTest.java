/*
 * Tests of push handling. A broadcast with the push action reaches GcmBroadcastReceiver, which
 * starts GCMNotificationIntentService under a wake lock. The service then posts a notification
 * whose form depends on the payload. Image URLs point at a local HTTP server, so downloads never
 * leave the machine.
 */
package garrerel.signaturelock.gcm_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import garrerel.signaturelock.BackActivity;
import garrerel.signaturelock.R;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * Any valid link works here; the test only checks that it comes back as the data of the tap
     * intent.
     */
    private static final String PLAY_LINK = "https://play.example/details?id=other.app";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String images;

    @Before
    public void serveImages() throws Exception {
        // Every path on the server returns these bytes, so the icon and the big picture get the
        // same image.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/n2.png"));
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Served as octet-stream: the JVM's getContent() gives an image object for image types.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png);
            }
        });
        server.start();
        images = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, so the next test can start its own.
        server.stop(0);
    }

    private Intent receive(String... keysAndValues) {
        // Extras are read from the arguments as key, value pairs; an odd count would run past the
        // end of the array.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            push.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the service intent that the receiver started, which carries the push extras.
        return shadowOf(app).getNextStartedService();
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification handle(String... keysAndValues) {
        // Runs the service's onHandleIntent on the test thread and returns the first notification
        // posted, or null if none was posted.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, receive(keysAndValues)).create().handleIntent();
        return posted().isEmpty() ? null : posted().get(0);
    }

    private static Intent tap(Notification notification) {
        // This is the intent that tapping the notification would send.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessageEndsInANotificationAndReleasesTheWakeLock() {
        Intent service = receive("isCostom", "true", "message", "Hello");
        assertEquals(GCMNotificationIntentService.class.getName(), service.getComponent().getClassName());
        // The receiver holds a wake lock until the service has handled the message, and the lock
        // is released after handling.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        Robolectric.buildIntentService(GCMNotificationIntentService.class, service).create().handleIntent();
        assertEquals(1, posted().size());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void customMessageOpensTheApp() {
        // isCostom is matched without regard to case here, so TRUE counts as well as true.
        Notification notification = handle("isCostom", "TRUE", "message", "Hello");
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(BackActivity.class.getName(), tap(notification).getComponent().getClassName());
    }

    @Test
    public void messageWithAnImageShowsTheBigPicture() {
        // With image_url set, the notification uses the big-picture style: app_name as the title,
        // the message as the summary and the downloaded image as the picture.
        Notification notification = handle("message", "New app", "image_url", images + "promo.png",
                "icon", images + "icon.png", "app_name", "Other App", "play_link", PLAY_LINK);
        assertEquals("Other App", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New app", notification.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(PLAY_LINK, tap(notification).getDataString());
    }

    @Test
    public void plainMessageUsesTheNotificationLayout() {
        Notification notification = handle("message", "Try it", "icon", images + "icon.png",
                "app_name", "Other App", "play_link", PLAY_LINK);
        // Without image_url the notification carries a custom content view, and inflating it shows
        // the title and text fields.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Other App", ((TextView) content.findViewById(R.id.title)).getText().toString());
        assertEquals("Try it", ((TextView) content.findViewById(R.id.text)).getText().toString());
        assertEquals(PLAY_LINK, tap(notification).getDataString());
    }

    @Test
    public void payloadWithoutAMessagePostsNothing() {
        // Even a custom payload posts nothing when it has no message.
        handle("isCostom", "true", "app_name", "Other App");
        assertTrue(posted().isEmpty());
    }
}
