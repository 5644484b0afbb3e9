/*
 * Drives the SDK's login flows end to end under Robolectric. Before each test, SelriFen is
 * configured against a bare host Activity with a Recorder callback. Each test then opens
 * BaseActivity from the intent the SDK starts, fills fields in its fragments, clicks buttons, and
 * waits until the Recorder, a toast or GmoServer shows the outcome. One server from the class rule
 * serves every test here, so usernames and emails take random UUID parts to stay distinct. idle()
 * advances the main looper after steps that post work, while waitFor polls for answers that arrive
 * over the network.
 */
package com.selrifen.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppHost.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.libs.eventbus.Subscriber;
import com.selrifen.v5.model.GMOPaymentResult;
import com.selrifen.v5.model.GMOUserLoginResult;
import com.selrifen.v5.ui.BaseActivity;
import com.selrifen.v5.ui.SignInActivity;
import com.selrifen.v5.ui.fragment.LoginFragment;
import com.selrifen.v5.ui.fragment.RegisterFragment;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import standin.GmoServer;
import start.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GmoLoginTest {

    /**
     * A class rule starts the server once for all tests in the class rather than once per test.
     */
    @ClassRule public static final ExternalResource server = AppHost.server();

    /**
     * Keeps login results and logout messages in arrival order and ignores every other callback,
     * with getPaymentState answering "". Tests count list sizes to know how many logins the SDK
     * has reported so far. HubTest and PaymentTest reuse it.
     */
    static class Recorder implements GMOSDKCallback {
        /**
         * Entry i is the i-th successful login, so a test can compare get(0) with get(1) to show
         * the same account came back.
         */
        final List<GMOUserLoginResult> logins = new ArrayList<>();
        final List<String> logouts = new ArrayList<>();
        public void onUserLoginSuccess(GMOUserLoginResult r) { logins.add(r); }
        public void onUserLogout(String msg) { logouts.add(msg); }
        public void onPaymentSuccess(GMOPaymentResult r, String msg) { }
        public void onCloseLoginView() { }
        public void onGetPhonenumber(String p) { }
        public void onUpdatePhonenumber(String p) { }
        public void onShareFacebookSuccess(GMOUserLoginResult r) { }
        public void onShareFacebookFail(GMOUserLoginResult r) { }
        public String getPaymentState(String s) { return ""; }
        public void onClosePaymentView() { }
    }

    private Activity game;
    private Recorder callback;

    @Before
    public void configure() {
        // Passing null clears any Facebook token an earlier test set, so each test starts without
        // one; the Facebook tests set a fresh token just before tapping the Facebook button.
        LoginManager.setStandInToken(null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        callback = new Recorder();
        // The SDK is a singleton, so this rebinds it to the new host activity and the new
        // Recorder; the config test calls configure() again after destroySDK for the same reason.
        SelriFen.getInstance().configure(game, callback);
        SelriFen.getInstance().setAutoShowLoginDialog(false);
        SelriFen.getInstance().setSDKButtonVisibility(true);
        SelriFen.getInstance().setKeepLoginSession(true);
        // Runs the main-looper work that configure and the flag setters posted, so tests start
        // from a settled SDK.
        idle();
    }

    /**
     * idleFor moves the paused main looper's clock ahead two seconds and runs everything due by
     * then, including delayed posts that a plain idle() would leave queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }


    /**
     * Robolectric records started activities instead of launching them, so this reads the intent
     * showLoginView started from the game, checks that it targets BaseActivity, and builds that
     * activity through setup itself. getNextStartedActivity consumes the recorded intent, which
     * means each call needs a fresh showLoginView.
     */
    private BaseActivity openLoginView() {
        SelriFen.getInstance().showLoginView();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), intent.getComponent().getClassName());
        BaseActivity view = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        idle();
        return view;
    }

    /**
     * Breadth-first search through nested fragments. The list starts with the activity's top-level
     * fragments, and each visited fragment's children are appended to the end; because the loop
     * re-reads size(), those children are visited too. For example, if a container holds
     * LoginFragment, step 0 misses but appends the child, and step 1 returns its view. The list is
     * a new ArrayList so that addAll grows this local copy, not the manager's list.
     */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        List<Fragment> shown = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < shown.size(); i++) {
            if (type.isInstance(shown.get(i))) {
                return shown.get(i).getView();
            }
            shown.addAll(shown.get(i).getChildFragmentManager().getFragments());
        }
        // No fragment of the type was found at any depth.
        throw new AssertionError("no " + type);
    }

    private static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    /**
     * Checks the result against the server and the SDK at once. The user id must be the one
     * GmoServer maps the token to, which shows the token is live there, and the SDK's stored user
     * info must carry the same id and token.
     */
    private void assertLoggedIn(GMOUserLoginResult result, String loginType) {
        assertEquals(loginType, result.getLoginType());
        assertEquals(GmoServer.userIdForToken(result.getAccessToken()), result.getUserId());
        assertTrue(SelriFen.getInstance().isUserLoggedIn());
        assertEquals(result.getUserId(), SelriFen.getInstance().getUserInfo().getUserId());
        assertEquals(result.getAccessToken(), SelriFen.getInstance().getUserInfo().getAccessToken());
    }

    @Test
    public void registerThenLoginThenWrongPasswordThenLogout() throws Exception {
        // A "u" plus 8 hex characters gives a 9-character name that no earlier run against the
        // shared server is likely to have used.
        String name = "u" + UUID.randomUUID().toString().substring(0, 8);
        BaseActivity view = openLoginView();
        View register = page(view, RegisterFragment.class);
        type(register, R.id.com_gamota_edit_username, name);
        type(register, R.id.com_gamota_editPassword, "secret1");
        type(register, R.id.com_gamota_editConfirmPassword, "secret1");
        type(register, R.id.com_gamota_edit_email, name + "@mail.test");
        register.findViewById(R.id.com_gamota_btn_register).performClick();
        // Registering also logs the user in, so the first login callback marks the end of
        // registration.
        waitFor(() -> callback.logins.size() == 1);
        assertLoggedIn(callback.logins.get(0), "login_appota");
        assertEquals(name, callback.logins.get(0).getUserName());
        // A successful registration finishes the login view, so the next step has to open a new
        // one.
        assertTrue(view.isFinishing());

        view = openLoginView();
        View login = page(view, LoginFragment.class);
        type(login, R.id.com_gamota_editLoginName, name);
        type(login, R.id.com_gamota_editPassword, "wrong-1");
        login.findViewById(R.id.com_gamota_btnLogin).performClick();
        // A wrong password produces only this toast; the callback count staying at 1 shows no
        // login was reported.
        waitFor(() -> "Sai tên đăng nhập hoặc mật khẩu".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, callback.logins.size());

        // Runs what the failed attempt posted on the main looper before the same form is reused.
        idle();
        type(login, R.id.com_gamota_editPassword, "secret1");
        login.findViewById(R.id.com_gamota_btnLogin).performClick();
        waitFor(() -> callback.logins.size() == 2);
        assertLoggedIn(callback.logins.get(1), "login_appota");
        // The same user id shows that the password login reached the account created by
        // registration.
        assertEquals(callback.logins.get(0).getUserId(), callback.logins.get(1).getUserId());

        // The token is kept before logout because logout clears the SDK's user info; afterwards
        // the server no longer maps it to any user.
        String token = callback.logins.get(1).getAccessToken();
        SelriFen.getInstance().logout();
        waitFor(() -> callback.logouts.size() == 1);
        assertEquals("Đã đăng xuất", callback.logouts.get(0));
        assertFalse(SelriFen.getInstance().isUserLoggedIn());
        assertNull(GmoServer.userIdForToken(token));
    }

    @Test
    public void wrongPasswordAfterFailedPlayNowIsRefused() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected NetworkInfo is saved so it can be restored after the offline step.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        View login = page(openLoginView(), LoginFragment.class);
        // With no active network the SDK refuses play-now on the spot, so the toast is checked
        // right away without waitFor.
        network.setActiveNetworkInfo(null);
        login.findViewById(R.id.com_gamota_btnPlay).performClick();
        assertEquals("Không có kết nối mạng", ShadowToast.getTextOfLatestToast());
        network.setActiveNetworkInfo(connected);
        idle();
        type(login, R.id.com_gamota_editLoginName, "nobody");
        type(login, R.id.com_gamota_editPassword, "wrong-1");
        login.findViewById(R.id.com_gamota_btnLogin).performClick();
        waitFor(() -> "Sai tên đăng nhập hoặc mật khẩu".equals(ShadowToast.getTextOfLatestToast()));
        // Running pending work before the check gives any late callback from either tap a chance
        // to arrive, so an empty list means neither the offline play-now nor the wrong password
        // logged anyone in.
        idle();
        assertTrue(callback.logins.isEmpty());
    }

    @Test
    public void loginViewKeepsItsPagesOverRotationAndPostsOneClose() throws Exception {
        List<String> closes = new ArrayList<>();
        // An anonymous object whose tagged method collects every "CloseLoginViewSuccess" event; it
        // is unregistered in finally so later tests don't post into this list.
        Object listener = new Object() {
            @Subscriber(tag = "CloseLoginViewSuccess")
            void closed(String event) { closes.add(event); }
        };
        EventBus.getDefault().register(listener);
        try {
            SelriFen.getInstance().showLoginView();
            ActivityController<BaseActivity> view = Robolectric.buildActivity(BaseActivity.class,
                    shadowOf(game).getNextStartedActivity()).setup();
            // recreate() replays a configuration change such as rotation, and view.get() then
            // returns the new instance, so every later lookup goes through view.get().
            view.recreate();
            idle();
            // Recreating must not post a close event, and the play-now button must be back on
            // screen in the rebuilt fragments.
            assertTrue(closes.isEmpty());
            assertTrue(page(view.get(), LoginFragment.class).findViewById(R.id.com_gamota_btnPlay).isShown());

            view.get().findViewById(R.id.com_gamota_btn_close).performClick();
            assertTrue(view.get().isFinishing());
            // The event list is checked only after the full pause, stop and destroy, so the assert
            // shows that exactly one close was posted across recreate, close and destroy.
            view.pause().stop().destroy();
            assertEquals(List.of("close_login_view"), closes);
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void playNowFacebookGoogleFromLoginView() throws Exception {
        View login = page(openLoginView(), LoginFragment.class);
        login.findViewById(R.id.com_gamota_btnPlay).performClick();
        waitFor(() -> callback.logins.size() == 1);
        assertLoggedIn(callback.logins.get(0), "login_quick");
        String quickUser = callback.logins.get(0).getUserId();
        // Besides the callback, the server's event log must get a login_quick entry for the same
        // user id.
        waitFor(() -> GmoServer.events.stream().anyMatch(e ->
                "login_quick".equals(e.get("event_type")) && quickUser.equals(e.get("user_id"))));

        // A new random Facebook token per run makes the server see a Facebook identity it has not
        // met before.
        LoginManager.setStandInToken("fb-" + UUID.randomUUID());
        login = page(openLoginView(), LoginFragment.class);
        login.findViewById(R.id.com_gamota_btn_fb).performClick();
        waitFor(() -> callback.logins.size() == 2);
        assertLoggedIn(callback.logins.get(1), "login_facebook");

        BaseActivity view = openLoginView();
        page(view, LoginFragment.class).findViewById(R.id.com_gamota_btn_gg).performClick();
        // The Google button starts an activity for result; the test answers it with RESULT_OK and
        // a random email, playing the sign-in screen's part.
        ShadowActivity.IntentForResult signIn = shadowOf(view).getNextStartedActivityForResult();
        shadowOf(view).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("email", UUID.randomUUID() + "@gmail.test"));
        waitFor(() -> callback.logins.size() == 3);
        assertLoggedIn(callback.logins.get(2), "login_google");
    }

    @Test
    public void configShownAndLanguageSwitchReopensLoginView() throws Exception {
        // The server config is set before the SDK is torn down and configured again, so the fresh
        // configure reads these values; the second destroySDK also runs a destroy on an already
        // destroyed SDK.
        GmoServer.config.put("age_warning", "true");
        GmoServer.config.put("age_warning_message", "18+ only");
        SelriFen.getInstance().destroySDK();
        SelriFen.getInstance().destroySDK();
        configure();
        BaseActivity view = openLoginView();
        View login = page(view, LoginFragment.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ln_com_gamota_logo_age18).getVisibility());
        assertEquals("18+ only", ((TextView) login.findViewById(R.id.tvWarningMessage)).getText().toString());
        // Cleared once checked so later tests get the server's default config.
        GmoServer.config.clear();

        ((android.widget.Spinner) login.findViewById(R.id.spinner)).setSelection(1);
        idle();
        assertTrue(view.isFinishing());
        Intent reopened = shadowOf(game).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("en", com.selrifen.v5.commons.GamotaPreferencesHelper.getInstance().getLang());

        View register = page(Robolectric.buildActivity(BaseActivity.class, reopened).setup().get(), RegisterFragment.class);
        type(register, R.id.com_gamota_edit_username, "short");
        register.findViewById(R.id.com_gamota_btn_register).performClick();
        // A non-null error on the username field shows that the register form flagged "short"
        // after the click.
        assertNotNull(((TextView) register.findViewById(R.id.com_gamota_edit_username)).getError());
    }

    @Test
    public void signInActivityByLoginType() throws Exception {
        // SignInActivity runs the login named by its "loginType" extra without showing the login
        // view, then finishes.
        Intent quick = new Intent(game, SignInActivity.class).putExtra("loginType", "login_quick");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class, quick).setup().get();
        waitFor(() -> callback.logins.size() == 1);
        assertLoggedIn(callback.logins.get(0), "login_quick");
        assertTrue(activity.isFinishing());

        LoginManager.setStandInToken("fb-" + UUID.randomUUID());
        Intent fb = new Intent(game, SignInActivity.class).putExtra("loginType", "login_facebook");
        Robolectric.buildActivity(SignInActivity.class, fb).setup();
        waitFor(() -> callback.logins.size() == 2);
        assertLoggedIn(callback.logins.get(1), "login_facebook");

        Intent gg = new Intent(game, SignInActivity.class).putExtra("loginType", "login_google");
        activity = Robolectric.buildActivity(SignInActivity.class, gg).setup().get();
        // For Google, SignInActivity starts a sign-in activity for result, which the test answers
        // the same way as in the login view.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(signIn);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("email", UUID.randomUUID() + "@gmail.test"));
        waitFor(() -> callback.logins.size() == 3);
        assertLoggedIn(callback.logins.get(2), "login_google");
    }
}
