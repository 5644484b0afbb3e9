/*
 * Checks the push side of the hub: PushHandler turning Firebase messages into notifications, and
 * tokens from PushRegister and PushHandler reaching the server. Messages are handed straight to
 * onMessageReceived and the posted notifications are read from the NotificationManager shadow by
 * id: 100 for plain text, 101 for a picture. Opening a notification is played by sending its
 * content PendingIntent, then checking the logged analytics events and the started activity. Token
 * tests configure the hub and poll GmoServer.pushTokens until the server has stored the expected
 * token for this device.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.NotificationUtil;
import com.selrifen.v5.commons.Util;
import com.selrifen.v5.service.PushHandler;
import com.selrifen.v5.service.PushRegister;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.GmoServer;
import start.AppHost;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The same port AppHost.serve binds; GmoServer.files entries are served under this path.
     */
    private static final String FILES = "http://127.0.0.1:18080/gmo/files/";
    /**
     * One server for the whole class, since no test here needs its data reset.
     */
    @ClassRule public static final ExternalResource server = AppHost.server();

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Events logged by earlier tests are cleared so each test sees only its own.
        FirebaseAnalytics.getInstance(app).loggedEvents.clear();
        // Static map on GmoServer, shared across tests, of device id to the last token registered.
        GmoServer.pushTokens.clear();
    }

    /** Delivers a message to PushHandler as Firebase would. */
    private static void deliver(String title, String body, String... data) {
        // data holds alternating keys and values, e.g. ("image", url) becomes {image=url}; an odd
        // count throws ArrayIndexOutOfBoundsException.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < data.length; i += 2) {
            map.put(data[i], data[i + 1]);
        }
        // Tests read the notification right after this returns, so delivery is treated as finished
        // once the call returns.
        Robolectric.setupService(PushHandler.class).onMessageReceived(new RemoteMessage(map, title, body));
    }

    private Notification posted(int id) {
        // Null when nothing is posted under that id.
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void messageBecomesNotification() {
        // The data "message" wins over the notification body for the text, while the title comes
        // from the notification title.
        deliver("Event", "Notification body", "message", "Data body");
        Notification n = posted(100);
        assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Data body", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationUtil.ANDROID_CHANNEL_ID, n.getChannelId());
        assertEquals(R.drawable.com_gamota_push_icon, n.getSmallIcon().getResId());
    }

    @Test
    public void imageAtServerGivesPictureStyleElseText() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 8x8 PNG, so the handler can decode what it downloads.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        GmoServer.files.put("banner.png", png.toByteArray());
        deliver("Sale", "Half price", "image", FILES + "banner.png");
        assertEquals(Notification.BigPictureStyle.class.getName(), posted(101).extras.getString(Notification.EXTRA_TEMPLATE));
        // The picture notification replaces the text one rather than being posted beside it.
        assertNull(posted(100));

        deliver("Missing", "No picture", "image", FILES + "missing.png"); // 404: the text one instead
        assertEquals("No picture", posted(100).extras.getString(Notification.EXTRA_TEXT));
        // Each fallback reposts id 100, so every assertion reads the newest text.
        deliver("Bad", "Bad link", "image", "not a url");
        assertEquals("Bad link", posted(100).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void openingIsTrackedAndOpensLink() throws Exception {
        deliver("News", "Read it", "url", "http://example.test/news");
        // Sends the PendingIntent as a tap would; idling then runs what it posted.
        posted(100).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, android.os.Bundle> events = FirebaseAnalytics.getInstance(app).loggedEvents;
        // One tap logs two events: the normal open, with the title, and the link open, with the
        // url.
        assertEquals("News", events.get("notification_open_normal").getString("title"));
        assertEquals("http://example.test/news", events.get("notification_open_link").getString("url"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.test/news", view.getDataString());
    }

    @Test
    public void newTokenReachesRegisterPush() throws Exception {
        // Registration on refresh sends FirebaseInstanceId's current token, so that token is what
        // the server must receive.
        Robolectric.setupService(PushRegister.class).onTokenRefresh();
        String deviceId = Util.getGMODeviceId(GamotaPreferencesHelper.getInstance());
        configureAndWaitFor(deviceId, FirebaseInstanceId.getInstance().getToken());

        // The second case passes a token explicitly; the next configure must send that one and not
        // the earlier token.
        Robolectric.setupService(PushHandler.class).onNewToken("refreshed-token");
        configureAndWaitFor(deviceId, "refreshed-token");
    }

    /**
     * Each call builds a new game activity and configures the hub with no listener, then idles the
     * main looper every 20 ms until the server holds this token for the device, failing after 10
     * s.
     */
    private void configureAndWaitFor(String deviceId, String token) throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SelriFen.getInstance().configure(game, null);
        SelriFen.getInstance().setAutoShowLoginDialog(false);
        // equals on the expected token means a missing map entry just keeps the loop waiting.
        for (long end = System.currentTimeMillis() + 10000; !token.equals(GmoServer.pushTokens.get(deviceId)); Thread.sleep(20)) {
            assertTrue("register-push not reached", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
