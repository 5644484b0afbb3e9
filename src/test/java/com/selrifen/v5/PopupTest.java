/*
 * Checks the alerts SelriFen.configure opens from what GmoServer is set to answer: native, webview
 * and fullscreen popups, the "don't show today" choice, and the update alert for a newer version.
 * Each test puts JSON popups or a version into GmoServer's static fields, then calls configure(),
 * which restarts the hub and waits for the first activity the game activity starts. That Intent is
 * built into a real BaseActivity, and its views are checked and clicked. GmoServer's static state
 * is cleared before and after every test, because it outlives each test class instance.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.ui.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import standin.GmoServer;
import standin.StandInServer;
import start.AppHost;

/** The popups and the update alert SelriFen.configure opens from the api server's answers. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    /**
     * A fresh server per test, so data saved under its temp folder never leaks between tests.
     */
    private StandInServer server;
    /**
     * The plain activity that plays the game; alerts are started from it and read back through its
     * shadow.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // AppHost.serve retries while the port is taken, so this can wait for another run to
        // release it.
        server = AppHost.serve(java.nio.file.Files.createTempDirectory("standin").toFile());
        GmoServer.popups.clear();
        GmoServer.version = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Resets the hub singleton so the next test's configure starts from nothing.
        SelriFen.getInstance().destroySDK();
        GmoServer.popups.clear();
        GmoServer.version = null;
        server.stop();
    }

    /** Configures the hub as the game does and returns the first alert screen it opens. */
    private BaseActivity configure() throws Exception {
        // Destroying first lets one test call configure() several times, each time as a new launch
        // that asks the server for popups again.
        SelriFen.getInstance().destroySDK();
        SelriFen.getInstance().configure(game, new GmoLoginTest.Recorder());
        SelriFen.getInstance().setAutoShowLoginDialog(false);
        // Server answers come over real HTTP, so the loop sleeps 20 ms between idles of the main
        // looper, for up to 10 s, and takes the first started activity as the alert.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next != null) {
                // setup() runs the alert through create, start and resume so its views exist; the
                // Intent is assumed to target BaseActivity.
                return Robolectric.buildActivity(BaseActivity.class, next).setup().get();
            }
        }
        throw new AssertionError("no alert");
    }

    /**
     * Throws a ClassCastException if the id is not a TextView, and a NullPointerException if the
     * screen lacks it.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void nativePopupCancelThenDontShowToday() throws Exception {
        GmoServer.popups.add("{\"alertID\":\"n1\",\"isNotShowToday\":true,\"native\":{\"title\":\"Event\","
                + "\"content\":\"Double gold\",\"button\":{\"ok\":1,\"cancel\":1},\"url\":\"http://127.0.0.1/e\"}}");
        BaseActivity alert = configure();
        assertEquals("Event", text(alert, R.id.alertTitle));
        assertEquals("Double gold", text(alert, R.id.tvAlertNativeContent));
        // Cancel closes the alert without recording anything, so the next launch shows n1 again.
        alert.findViewById(R.id.dialogButtonCancel).performClick();
        assertTrue(alert.isFinishing());

        alert = configure();
        // Ticking the checkbox both closes the alert and stores the flag under the popup's
        // alertID.
        alert.findViewById(R.id.com_gamota_checkbox_show_today).performClick();
        assertTrue(alert.isFinishing());
        assertTrue(GamotaPreferencesHelper.getInstance().getIsNotShowToday("n1"));

        // With n1 marked for today, this launch skips it and shows n2; n2 has no isNotShowToday,
        // so its checkbox stays hidden.
        GmoServer.popups.add("{\"alertID\":\"n2\",\"native\":{\"title\":\"Next\",\"content\":\"c\",\"button\":{}}}");
        alert = configure();
        assertEquals("Next", text(alert, R.id.alertTitle));
        assertEquals(View.GONE, alert.findViewById(R.id.com_gamota_checkbox_show_today).getVisibility());
        // Only n2 was started by that launch; n1 did not open as well.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void webviewPopupLoadsItsUrl() throws Exception {
        GmoServer.popups.add("{\"alertID\":\"w1\",\"webview\":{\"title\":\"News\",\"url\":\"http://127.0.0.1/news\"}}");
        BaseActivity alert = configure();
        assertEquals("News", text(alert, R.id.alertTitle));
        assertEquals("http://127.0.0.1/news", shadowOf((WebView) alert.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void fullscreenPopupShowsItsHtmlAndCloses() throws Exception {
        // isNotShowToday is false here, so the checkbox is hidden just as when it is absent.
        GmoServer.popups.add("{\"alertID\":\"f1\",\"isNotShowToday\":false,"
                + "\"fullscreen\":{\"html\":\"<h1>Sale</h1>\",\"button\":{\"cancel\":1}}}");
        BaseActivity alert = configure();
        WebView web = alert.findViewById(R.id.webView);
        // The HTML goes in through loadDataWithBaseURL, not loadUrl.
        assertEquals("<h1>Sale</h1>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, alert.findViewById(R.id.com_gamota_checkbox_show_today).getVisibility());
        alert.findViewById(R.id.com_gamota_btnClose).performClick();
        assertTrue(alert.isFinishing());
    }

    @Test
    public void newerVersionShowsUpdateAlertThatStaysOpenAfterOk() throws Exception {
        // Any version the server reports that is newer than the app's triggers the update alert.
        GmoServer.version = "1.0.1";
        BaseActivity alert = configure();
        assertEquals("Đã có phiên bản 1.0.1", text(alert, R.id.tvAlertNativeContent));
        alert.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + game.getPackageName(),
                shadowOf(alert).getNextStartedActivity().getDataString());
        // OK sends the player to the store page but leaves the alert open, so it cannot be cleared
        // by accepting it.
        assertFalse(alert.isFinishing());
    }
}
