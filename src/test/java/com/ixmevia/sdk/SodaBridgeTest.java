/*
 * Calls the game activity's script-facing methods and checks the results. These cover init and the
 * permission request, GMO login and its verification, server auth, logout and account switch,
 * payment orders, extra data, exit, queries and sharing. Results are read from
 * UnityPlayer.messages, from logs, toasts and dialogs, and from the activities started. setUp
 * clears the three singletons and the recorded messages, then starts a local server. start()
 * grants permissions before building the activity, and login() drives the GMO login view's play
 * button. waitFor from AppHost polls until a condition holds.
 */
package com.ixmevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.AppHost.waitFor;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.github.kevinsawicki.http.HttpRequest;
import com.gp.kiemde.GMOSDK;
import com.gp.kiemde.GMOShare;
import com.ixmevia.sdk.platform.SodaPlatform;
import com.selrifen.v5.R;
import com.selrifen.v5.SelriFen;
import com.selrifen.v5.ui.BaseActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.GmoServer;
import standin.StandInServer;
import start.AppHost;

/** The game activity's public methods, as the game's scripts call them, through the GMO plugin. */
@RunWith(RobolectricTestRunner.class)
public class SodaBridgeTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;
    private SodaUnityContext game;

    @Before
    public void setUp() throws Exception {
        for (Class<?> c : new Class<?>[] {SodaSDK.class, SodaPlatform.class, GMOSDK.class}) { // singletons of earlier tests
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Cleared so unity() sees only this test's callbacks.
        UnityPlayer.messages.clear();
        server = AppHost.serve(tmp.getRoot());
    }

    /** The launcher's hand-off, with these permissions already granted. */
    private void start(String... granted) {
        // Granted before the activity is built, so its start already sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        game = Robolectric.buildActivity(SodaUnityContext.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What Unity got for that callback method, in order. */
    private static List<String> unity(String method) {
        List<String> args = new ArrayList<>();
        // Iterates while holding the list's lock, since callbacks can be added from other threads.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // Each message is an array of target, method and argument. Only calls on
                // "(sodasdk_callback)" for the given method are kept.
                if (m[0].equals("(sodasdk_callback)") && m[1].equals(method)) args.add(m[2]);
            }
        }
        return args;
    }


    private static boolean logged(String tag, String text) {
        // True if any log entry under the tag contains the text.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** login as the game does, then "play now" in the GMO login view; returns the OnAuthSuc JSON. */
    private JSONObject login() throws Exception {
        // Counting earlier OnAuthSuc calls lets login() return the new one at index auths, even on
        // a second or third login.
        int auths = unity("OnAuthSuc").size();
        game.login("0");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), view.getComponent().getClassName());
        BaseActivity loginView = Robolectric.buildActivity(BaseActivity.class, view).setup().get();
        // Advances the main looper by 2 s before the play button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        loginView.findViewById(R.id.com_gamota_btnPlay).performClick();
        waitFor(() -> unity("OnAuthSuc").size() > auths);
        // a "play now" guest is asked to complete the profile
        assertEquals("UserInfo", shadowOf(game).getNextStartedActivity().getStringExtra("fragment"));
        return new JSONObject(unity("OnAuthSuc").get(auths));
    }

    @Test
    public void initThenRefusedPermissionShowsItsDialog() {
        start();
        // init answers OnInitSuc with the app key.
        assertEquals(List.of("kiemde-soda-app-key"), unity("OnInitSuc"));
        // After 1.5 s of looper time, READ_PHONE_STATE has been requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_PHONE_STATE), List.of(asked.requestedPermissions));
        // Denying the permission shows the permissions dialog, whose message names [Phone].
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permissions needed", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("[Phone]"));
    }

    @Test
    public void loginIsVerifiedAtTheSodaServerAndAnEndedSessionIsRefused() throws Exception {
        start(Manifest.permission.READ_PHONE_STATE);
        JSONObject auth = login();
        // The GMO user id is both OnSDKLoginSuc's argument and the sdkUserID in OnAuthSuc.
        String uid = SelriFen.getInstance().getUserInfo().getUserId();
        assertEquals(List.of(uid), unity("OnSDKLoginSuc"));
        assertTrue(auth.getBoolean("isSuc"));
        assertFalse(auth.getBoolean("isSwitchAccount"));
        assertEquals(uid, auth.getString("sdkUserID"));
        assertEquals("1", auth.getString("channelId"));

        // the kept GMO session ended at the login server: the next login is refused at verification
        HttpRequest.post("http://127.0.0.1:18080/gmo/login/game/logout")
                .form("access_token", SelriFen.getInstance().getUserInfo().getAccessToken()).code();
        game.login("0");
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // The refused login still reaches OnSDKLoginSuc, now called twice, but not OnAuthSuc,
        // which stays at one call.
        assertEquals(2, unity("OnSDKLoginSuc").size());
        assertEquals(1, unity("OnAuthSuc").size());
    }

    @Test
    public void authAnswersWithTheChosenServer() throws Exception {
        start(Manifest.permission.READ_PHONE_STATE);
        JSONObject auth = login();
        game.auth("{\"serverIP\":\"127.0.0.1\",\"groupId\":\"g1\",\"channel\":\"1\",\"gameId\":\"kiemde\",\"serverID\":\"7\"}");
        waitFor(() -> unity("OnLoginSuc").size() == 1);
        JSONObject s = new JSONObject(unity("OnLoginSuc").get(0));
        assertEquals("127.0.0.1", s.getString("serverIP"));
        assertEquals("7", s.getString("serverId"));
        assertEquals(auth.getString("userID"), s.getString("userID"));
    }

    @Test
    public void logoutThenAccountSwitch() throws Exception {
        start(Manifest.permission.READ_PHONE_STATE);
        login();
        game.logout();
        waitFor(() -> unity("OnLogout").size() == 1);
        // OnLogout's argument is empty.
        assertEquals("", unity("OnLogout").get(0));
        assertFalse(SelriFen.getInstance().isUserLoggedIn());

        login();
        // switchAccount opens the login view again. After play, the third OnAuthSuc (index 2,
        // after two logins) is flagged isSwitchAccount.
        GMOSDK.getInstance().switchAccount();
        BaseActivity view = Robolectric.buildActivity(BaseActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.findViewById(R.id.com_gamota_btnPlay).performClick();
        waitFor(() -> unity("OnAuthSuc").size() == 3);
        assertTrue(new JSONObject(unity("OnAuthSuc").get(2)).getBoolean("isSwitchAccount"));

        // a later plain login is no switch
        game.logout();
        waitFor(() -> unity("OnLogout").size() == 2);
        assertFalse(login().getBoolean("isSwitchAccount"));
    }

    @Test
    public void payPlacesTheOrderThenOpensThePaymentView() throws Exception {
        start(Manifest.permission.READ_PHONE_STATE);
        JSONObject auth = login();
        // The template takes userID, sdkUserID, sdkUsername and a token. The first order passes
        // "stale" as the token.
        String pay = "{\"productId\":\"kiemde.pack1\",\"serverId\":\"7\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
                + "\"productName\":\"Pack 1\",\"productDesc\":\"60 gems\",\"price\":99,\"buyNum\":1,\"coinNum\":60,"
                + "\"serverName\":\"S7\",\"roleLevel\":12,\"payNotifyUrl\":\"\",\"vip\":\"0\",\"orderId\":\"\",\"extension\":\"x1\","
                + "\"accountId\":\"%s\",\"thirdId\":\"%s\",\"thirdName\":\"%s\",\"token\":\"%s\",\"ext\":\"\",\"channelId\":\"1\",\"connectId\":\"1\"}";
        game.pay(String.format(pay, auth.get("userID"), auth.get("sdkUserID"), auth.get("sdkUsername"), "stale"));
        // Waits 0.5 s, then checks that the refused order left no order data and started no
        // activity.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", game.getOrderExt()); // refused order: no payment view
        assertNull(shadowOf(game).getNextStartedActivity());

        game.pay(String.format(pay, auth.get("userID"), auth.get("sdkUserID"), auth.get("sdkUsername"), auth.get("token")));
        // With the session's real token, the order is placed and getOrderExt holds its JSON.
        waitFor(() -> !game.getOrderExt().isEmpty());
        JSONObject order = new JSONObject(game.getOrderExt());
        assertEquals("kiemde.pack1", order.getString("productId"));
        assertEquals(auth.getString("userID"), order.getString("userID"));
        assertNotNull(order.getString("orderID"));
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), view.getComponent().getClassName());
        // The payment view is BaseActivity on the UserAbout fragment, tab 0, with the product id.
        assertEquals("UserAbout", view.getStringExtra("fragment"));
        assertEquals(0, view.getIntExtra("tabHostCurentItem", -1));
        assertEquals("kiemde.pack1", view.getStringExtra("packageID"));
    }

    @Test
    public void extraDataSetsTheRoleAndTracksTheLevel() throws Exception {
        start(Manifest.permission.READ_PHONE_STATE);
        login();
        String data = "{\"dataType\":%d,\"roleID\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"serverID\":7,"
                + "\"serverName\":\"S7\",\"moneyNum\":0,\"roleCreateTime\":\"\"}";
        // dataType 2 must register the role at the GMO server; serverID 7 arrives there as the
        // string "7".
        game.submitExtraData(String.format(data, 2));
        String uid = SelriFen.getInstance().getUserInfo().getUserId();
        waitFor(() -> GmoServer.roles.stream().anyMatch(r -> uid.equals(r.get("user_id")) && "Hero".equals(r.get("role_name"))
                && "r1".equals(r.get("role_id")) && "S7".equals(r.get("server_name")) && "7".equals(r.get("server_id"))));
        // dataType 1 with a creation time must log level 12 to AppsFlyer and Firebase.
        game.submitExtraData(String.format(data, 1).replace("\"roleCreateTime\":\"\"", "\"roleCreateTime\":\"today\""));
        assertTrue(logged("AppsFlyer", "af_level_achieved {af_level=12"));
        assertTrue(logged("FirebaseAnalytics", "level_up") && logged("FirebaseAnalytics", "level=12"));
    }

    @Test
    public void exitAndBackEndInTheExitDialog() {
        start(Manifest.permission.READ_PHONE_STATE);
        game.exit();
        assertEquals("Exit", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // Back, after the exit dialog was dismissed, shows it again and the activity keeps
        // running.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void queriesAnswerFromThePluginAndTheSettings() {
        start(Manifest.permission.READ_PHONE_STATE);
        assertEquals(1, game.getChannelID());
        assertEquals(1, game.getCurrChannel());
        assertEquals("GMO", game.getChannelName());
        assertTrue(game.isSupportLogout() && game.isSupportExit() && game.isSupportMethod("submitExtraData"));
        assertFalse(game.isSupportAccountCenter() || game.isSupportMethod("switchLogin") || game.isSDKShowSplash());
        assertEquals(0, game.getNotchHeight());
        assertTrue(game.getStatusHeight() >= 0);
        game.realNameRegister();
        game.queryAntiAddiction();
        game.showAccountCenter();
        game.nativeLog("from unity");
        assertTrue(logged("SODA_LOG_UNITY", "from unity"));
        // Only one Unity message in all, so the calls above sent nothing to Unity beyond what
        // start produced.
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void shareThroughTheFacebookStandIn() {
        start(Manifest.permission.READ_PHONE_STATE);
        // shareScreen succeeds and logs share_facebook. shareScreenWithFB with a local file fails
        // and logs no send_messenger.
        GMOShare.shareScreen("https://kiemde.example/shot/1");
        assertTrue(logged("FirebaseAnalytics", "share_facebook"));
        assertTrue(logged("SodaSDK", "share facebook success"));
        GMOShare.shareScreenWithFB("file:///sdcard/shot.png");
        assertFalse(logged("FirebaseAnalytics", "send_messenger"));
        assertTrue(logged("SodaSDK", "share facebook fail"));
    }
}
