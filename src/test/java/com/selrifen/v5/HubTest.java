/*
 * Tests user info, the floating button and the hub. setUp starts a fresh server on a temp
 * directory for each test and fills GmoServer's static config before configure, so the SDK sees
 * these hub settings; tearDown stops the server and destroys the SDK. The floating button and the
 * trash live in windows added through WindowManager, so the tests find them in Robolectric's
 * window manager shadow and drive them with synthetic touches. Most tests begin with quickLogin,
 * because the button only shows once someone is logged in.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppHost.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selrifen.v5.adapter.FloatMenuGridAdapter;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.ui.SignInActivity;
import com.selrifen.v5.widget.FloatingActionButton;
import com.selrifen.v5.widget.TrashView;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Response;
import standin.GmoServer;
import standin.StandInServer;
import start.AppHost;

/** User info, the floating button and the hub, from SelriFen's configure as GMOSDK calls it. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {
    /**
     * The local server is given these as news_link and event_link, and the tests compare them with
     * the URL each tab's WebView last loaded.
     */
    private static final String NEWS = "http://127.0.0.1:18080/gmo/news";
    private static final String EVENT = "http://127.0.0.1:18080/gmo/event";
    private StandInServer server;
    private Activity game;
    /**
     * JUnit builds a new instance for each test, so each test gets its own empty Recorder.
     */
    private final GmoLoginTest.Recorder callback = new GmoLoginTest.Recorder();

    @Before
    public void setUp() throws Exception {
        server = AppHost.serve(java.nio.file.Files.createTempDirectory("standin").toFile());
        // config and vip are static and outlive a test, so they are emptied before this test's
        // values go in.
        GmoServer.config.clear();
        GmoServer.vip.clear();
        GmoServer.config.put("startup_menu", "3");
        GmoServer.config.put("news_status", "true");
        GmoServer.config.put("news_link", NEWS);
        GmoServer.config.put("event_status", "true");
        GmoServer.config.put("event_link", EVENT);
        // With gc_status "false" the test expects the btnTabGC tab to be GONE.
        GmoServer.config.put("gc_status", "false");
        GmoServer.config.put("support", "Hotline 1900 1234");
        // Two menu items: an "ev" item with no link and an "fp" item with a link. The first test
        // taps item 0 and expects tab index 3, then taps item 1 and expects this fanpage URL.
        GmoServer.config.put("float_menu", "[{\"type\":\"ev\",\"title\":\"Events\"},"
                + "{\"type\":\"fp\",\"title\":\"Fanpage\",\"link\":\"http://127.0.0.1:18080/gmo/fanpage\"}]");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SelriFen.getInstance().configure(game, callback);
        SelriFen.getInstance().setAutoShowLoginDialog(false);
        SelriFen.getInstance().setSDKButtonVisibility(true);
        SelriFen.getInstance().setKeepLoginSession(true);
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
        SelriFen.getInstance().destroySDK(); // the button's windows go with this test's looper
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }


    /** A new guest account by "play now"; returns the forced user-info screen the hub opens for it. */
    private Intent quickLogin() throws Exception {
        // Waiting for the count to pass its earlier value lets this work even when the same test
        // has logged in before.
        GamotaPreferencesHelper.getInstance().clearGmoDeviceId();
        int before = callback.logins.size();
        Robolectric.buildActivity(SignInActivity.class,
                new Intent(game, SignInActivity.class).putExtra("loginType", "login_quick")).setup();
        waitFor(() -> callback.logins.size() > before);
        // After a new guest login the SDK starts a BaseActivity with "fragment" set to "UserInfo";
        // that intent is returned so a test can open it.
        Intent update = shadowOf(game).getNextStartedActivity();
        assertEquals("UserInfo", update.getStringExtra("fragment"));
        return update;
    }

    private FloatingActionButton floatingButton() {
        return window(FloatingActionButton.class);
    }

    /**
     * Scans every view added through the window manager and returns the first one of the type that
     * is still attached, so views of that type that have been detached are skipped.
     */
    private <T extends View> T window(Class<T> type) {
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (type.isInstance(view) && view.isAttachedToWindow()) return type.cast(view);
        }
        throw new AssertionError("no " + type);
    }

    /**
     * Depth-first search for the first TextView whose text equals the string; contentEquals
     * compares against the CharSequence, spans and all, and null means no match below v.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Down time and event time are both now with meta state 0, and the event goes straight to the
     * view's dispatchTouchEvent.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private BaseActivity open(Intent intent) throws Exception {
        assertEquals(BaseActivity.class.getName(), intent.getComponent().getClassName());
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Finds the tab's fragment by its tag and reads, from the WebView shadow, the URL that tab
     * last loaded.
     */
    private static String loadedUrl(FragmentActivity hub, String tab) {
        Fragment page = hub.getSupportFragmentManager().findFragmentByTag(tab);
        return shadowOf((WebView) page.getView().findViewById(R.id.com_gamota_webview)).getLastLoadedUrl();
    }

    /**
     * Calls the login endpoint directly, without the UI, to check which password the server
     * accepts. A failure stores "failed", and the answer counts as accepted only if the response
     * data's text contains "status":true.
     */
    private static boolean logsIn(String username, String password) throws InterruptedException {
        AtomicReference<String> answer = new AtomicReference<>();
        NetworkOperator.getInstance().login(username, password, new CancelableCallback<ResponseBody>() {
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                answer.set(com.selrifen.v5.commons.JsonUtil.getResponseData(response).toString());
            }

            public void onFailure(Throwable t) {
                answer.set("failed");
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get().contains("\"status\":true");
    }

    @Test
    public void buttonTapOpensHubOnStartupTabWithConfiguredTabsAndMenuThenTrashHidesButton() throws Exception {
        // The button window exists from configure but is hidden until someone logs in.
        assertFalse(floatingButton().isShown());
        quickLogin();
        FloatingActionButton button = floatingButton();
        assertTrue(button.isShown());

        // A down and an up at the same point count as a tap, which starts the hub from the game.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        BaseActivity hub = open(shadowOf(game).getNextStartedActivity());
        TabHost tabs = hub.findViewById(R.id.tabhost);
        assertEquals("news", tabs.getCurrentTabTag());
        assertEquals(NEWS, loadedUrl(hub, "news"));
        assertEquals(View.GONE, hub.findViewById(R.id.btnTabGC).getVisibility());
        hub.findViewById(R.id.btnTabEvent).performClick();
        idle();
        assertEquals(EVENT, loadedUrl(hub, "event"));

        // The adapter is built directly over the SDK's floatMenu so each item's view can be
        // clicked without laying out a grid.
        FloatMenuGridAdapter menu = new FloatMenuGridAdapter(hub, SelriFen.getInstance().floatMenu, Picasso.with(hub));
        menu.getView(0, null, null).findViewById(R.id.tvItem).performClick();
        assertEquals(3, shadowOf(game).getNextStartedActivity().getIntExtra("tabHostCurentItem", -1));
        menu.getView(1, null, null).findViewById(R.id.ivItem).performClick();
        assertEquals("http://127.0.0.1:18080/gmo/fanpage", shadowOf(game).getNextStartedActivity().getStringExtra("url"));

        // drag onto the trash at the top centre of the screen: lp (0, 100) -> (width / 2 - w / 2, 0)
        int width = game.getSystemService(WindowManager.class).getDefaultDisplay().getWidth();
        float x = width / 2f - button.getWidth() / 2f;
        // Pressing the button brings up the trash view before any move.
        touch(button, MotionEvent.ACTION_DOWN, 0, 100);
        assertEquals(View.VISIBLE, window(TrashView.class).getVisibility());
        touch(button, MotionEvent.ACTION_MOVE, x, 0);
        touch(button, MotionEvent.ACTION_UP, x, 0);
        idle();
        // the first drop asks before it hides the button
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing() && button.isShown());
        // Finds the dialog's OK button by its text and taps it; only after that is the button
        // hidden.
        withText(hint.getWindow().getDecorView(), game.getString(R.string.ok)).performClick();
        assertFalse(button.isShown());
    }

    @Test
    public void closingWhileTheReleasedButtonBouncesIsSafe() throws Exception {
        quickLogin();
        FloatingActionButton button = floatingButton();
        touch(button, MotionEvent.ACTION_DOWN, 0, 100);
        touch(button, MotionEvent.ACTION_MOVE, 40, 300);
        touch(button, MotionEvent.ACTION_UP, 40, 300);
        // Half a second after the release the bounce is still running when the SDK is destroyed;
        // the test passes if the later delayed work throws nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        SelriFen.getInstance().destroySDK();
        // the bounce's tuck, 3 s after it, finds the button's windows gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void vipRowSupportAndLogoutFromHub() throws Exception {
        quickLogin();
        String username = SelriFen.getInstance().getUserInfo().getUserName();
        // The VIP entry is keyed by the guest's username and added before the hub opens, so the
        // hub's fetch finds it.
        GmoServer.vip.put(username, Map.of("title", "Gold member", "icon", "http://127.0.0.1:18080/gmo/gold.png"));
        BaseActivity hub = open(new Intent(game, BaseActivity.class).putExtra("fragment", "UserAbout"));
        waitFor(() -> hub.findViewById(R.id.com_gamota_layout_vip).getVisibility() == View.VISIBLE);
        assertEquals("Gold member", ((TextView) hub.findViewById(R.id.com_gamota_tv_username_vip)).getText().toString());
        hub.findViewById(R.id.com_gamota_btn_support).performClick();
        BaseActivity support = open(shadowOf(hub).getNextStartedActivity());
        // The support screen's first fragment has a bare TextView as its view, holding the
        // config's support text.
        View text = support.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("Hotline 1900 1234", ((TextView) text).getText().toString());

        String token = SelriFen.getInstance().getUserInfo().getAccessToken();
        // Logout asks first, and only the dialog's positive button logs out.
        hub.findViewById(R.id.com_gamota_button_logout).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> callback.logouts.size() == 1);
        assertTrue(hub.isFinishing());
        assertFalse(SelriFen.getInstance().isUserLoggedIn());
        // After logout the server no longer maps the token, the hub finishes and the button hides.
        assertEquals(null, GmoServer.userIdForToken(token));
        assertFalse(floatingButton().isShown());
    }

    @Test
    public void userInfoShowsUpdatesAndChangesPassword() throws Exception {
        BaseActivity update = open(quickLogin());
        View info = update.getSupportFragmentManager().getFragments().get(0).getView();
        String guest = SelriFen.getInstance().getUserInfo().getUserName();
        assertEquals(guest, ((TextView) info.findViewById(R.id.com_gamota_editUserName)).getText().toString());
        String name = "u" + UUID.randomUUID().toString().substring(0, 8);
        ((TextView) info.findViewById(R.id.com_gamota_editUserName)).setText(name);
        ((TextView) info.findViewById(R.id.com_gamota_edit_password)).setText("first1");
        ((TextView) info.findViewById(R.id.com_gamota_editEmail)).setText(name + "@mail.test");
        // The update screen finishes on success, which waitFor uses as its signal.
        info.findViewById(R.id.com_gamota_btn_update).performClick();
        waitFor(update::isFinishing);
        assertTrue(logsIn(name, "first1"));
        // The SDK stores the new name as the quick-login username, replacing the guest name.
        assertEquals(name, GamotaPreferencesHelper.getInstance().getQuickLoginUsername());

        // the profile tab: the account's info, then a password change (a wrong current one is refused)
        BaseActivity hub = open(new Intent(game, BaseActivity.class).putExtra("fragment", "UserAbout")
                .putExtra("tabHostCurentItem", 1));
        // The email filled in from the server's answer shows that the profile tab has loaded this
        // account.
        waitFor(() -> ((TextView) hub.findViewById(R.id.com_gamota_editEmail)).getText().toString().equals(name + "@mail.test"));
        assertEquals(name, ((TextView) hub.findViewById(R.id.tvGameName)).getText().toString());
        hub.findViewById(R.id.com_gamota_btn_change_pass).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View form = dialog.getCustomView();
        ((TextView) form.findViewById(R.id.com_gamota_edit_old_pass)).setText("wrong1");
        ((TextView) form.findViewById(R.id.com_gamota_edit_new_pass)).setText("second2");
        form.findViewById(R.id.com_gamota_btn_update).performClick();
        waitFor(() -> "Mật khẩu hiện tại không đúng".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong current password shows a toast and keeps the dialog open, so the same form is
        // reused with the right one.
        assertTrue(dialog.isShowing());
        ((TextView) form.findViewById(R.id.com_gamota_edit_old_pass)).setText("first1");
        form.findViewById(R.id.com_gamota_btn_update).performClick();
        waitFor(() -> !dialog.isShowing());
        // Both checks together show the password really changed on the server: the new one works
        // and the old one fails.
        assertTrue(logsIn(name, "second2"));
        assertFalse(logsIn(name, "first1"));
    }
}
