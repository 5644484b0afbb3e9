/*
 * Runs a Unity-hosting activity that connects the game to the Soda SDK and its plugins. onCreate
 * calls initSDK, which loads the platform and package JSON configs into static AppContext fields,
 * starts the plugins, and registers a SodaPlatform init listener. That listener turns SDK results
 * into calls on one Unity GameObject through sendCallback, and may then schedule a permission
 * request. Each lifecycle override forwards to SodaSDK and PluginsUtils before calling the base
 * class. The public methods take JSON strings from the game, parse them into SDK parameter objects
 * and hand them to SodaPlatform or SodaSDK.
 */
package com.ixmevia.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elvorix.AppContext;
import com.elvorix.crashreport.EventReporter;
import com.elvorix.common.JamUnityActivity;
import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.permission.PermissionFail;
import com.ixmevia.sdk.permission.PermissionGen;
import com.ixmevia.sdk.permission.PermissionSuccess;
import com.ixmevia.sdk.permission.utils.OSUtils;
import com.ixmevia.sdk.permission.utils.PermissionUtils;
import com.ixmevia.sdk.platform.SodaExitListener;
import com.ixmevia.sdk.platform.SodaInitListener;
import com.ixmevia.sdk.platform.SodaPlatform;
import com.ixmevia.sdk.plugin.SodaUser;
import com.ixmevia.sdk.utils.AppUtils;
import com.ixmevia.sdk.utils.PluginsUtils;
import com.ixmevia.sdk.utils.screenUtils.NotchTools;
import com.ixmevia.sdk.verify.SServer;
import com.ixmevia.sdk.verify.SToken;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SodaUnityContext extends JamUnityActivity {

    /**
     * Name of the GameObject that UnitySendMessage targets. The CALLBACK_* constants below are the
     * method names on that object, and every result reaches the game through sendCallback with one
     * of them.
     */
    public static final String CALLBACK_GAMEOBJECT_NAME = "(sodasdk_callback)";
    public static final String CALLBACK_AUTH = "OnAuthSuc";
    public static final String CALLBACK_LOGIN = "OnLoginSuc";
    public static final String CALLBACK_SDK_LOGIN="OnSDKLoginSuc";
    public static final String CALLBACK_INIT = "OnInitSuc";
    public static final String CALLBACK_PAY = "OnPaySuc";
    public static final String CALLBACK_CAPTURE_IMG = "OnCaptureImg";
    public static final String CALLBACK_LOGOUT = "OnLogout";
    public static final String CALLBACK_SWITCH_LOGIN = "OnSwitchLogin";
    public static final String CALLBACK_ANTI = "OnAnti";
    public static final String CALLBACK_REALNAME = "OnRealName";

    /**
     * Starts true, becomes false when checkAndRequestPermission finds missing permissions, and
     * goes back to true only in permissionReqSuccess.
     */
    private boolean isPermissioned = true;
    private final static int CODE_SODA_PERMISSION = 1000024;


    /**
     * Asks PermissionGen whether any permission in the SodaUser list is still missing. If one is,
     * it clears isPermissioned and posts the request to the main looper with a 1500 ms delay, so
     * the request runs after initSDK has returned rather than inside onCreate.
     */
    private void checkAndRequestPermission() {
        final String[] permissions = SodaUser.getInstance().getPermissionArray();
        if (PermissionGen.isNeedPermissions(SodaSDK.getInstance().getContext(), permissions)) {
            isPermissioned = false;
            Handler mainH = new Handler(Looper.getMainLooper());
            mainH.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("SodaSDK", "sodasdk need to request permissions.");
                    PermissionGen.with(SodaSDK.getInstance().getContext())
                        .addRequestCode(CODE_SODA_PERMISSION)
                        .permissions(permissions)
                        .request();
                }
            }, 1500);

        }else {
            Log.d("SodaSDK", "soda sdk does not need to request permissions.");
        }

    }

    /**
     * Reached through PermissionGen when the CODE_SODA_PERMISSION request is denied. The dialog it
     * opens ends the process whichever button is pressed.
     */
    @SuppressLint("InlinedApi")
    @PermissionFail(requestCode = CODE_SODA_PERMISSION)
    public void permissionReqFailed(){
        Log.e("SodaSDK","sodasdk permissions request failed.");
        showPermissionDialog(SodaSDK.getInstance().getContext());
    }

    @PermissionSuccess(requestCode = CODE_SODA_PERMISSION)
    public void permissionReqSuccess(){
        Log.d("SodaSDK","permission request success. now to init sodasdk.");
        isPermissioned = true;
    }

    /**
     * Runs once from onCreate. AppUtils.init comes before loadConfig, which reads its files
     * through AppUtils. The plugins are initialized and then given onCreate before the platform
     * init listener is registered, and the permission check comes last.
     */
    private void initSDK() {
        // Only the first launch intent is kept in the static field, so a later onCreate on a new
        // instance does not replace it.
        if(AppContext.launchIntent==null){
            AppContext.launchIntent=getIntent();
        }
        getWindow().setFormat(PixelFormat.RGBX_8888);
        EventReporter.report(1500,"unity app oncreate");
        AppUtils.init(this);
        loadConfig();
        PluginsUtils.getInstance().initialize(this);
        EventReporter.report(1501,"sdk plugins init success");
        PluginsUtils.getInstance().onCreate();
        EventReporter.report(1502,"sdk plugins onCreate");
        SodaPlatform.getInstance().init(this, new SodaInitListener() {

            @Override
            public void onProductQueryResult(List<ProductQueryResult> results) {

            }

            @Override
            public void onAuthResult(int code, SToken token) {
                // Code 5 reports event 1604 and shows a toast. Code 58 forwards the token to the
                // game as a normal (non-switch) auth result. Every other code is ignored.
                switch (code){
                    case 5:
                    {
                        EventReporter.report(1604,"sdk login fail");
                        tip("登录失败");
                        break;
                    }
                    case 58:
                    {
                        sendAuthResult(token,false);
                        break;
                    }
                }
            }

            @Override
            public void onInitResult(int code, String msg) {
                Log.d("SodaSDK","init result.code:"+code+";msg:"+msg);
                // Code 1 reports success and sends the app key to the game's init callback. Code 2
                // only reports the failure and shows a toast, so the game gets no init callback in
                // that case.
                switch (code){
                    case 1:
                    {
                        EventReporter.report(1601,"sdk init suc");
                        sendCallback(CALLBACK_INIT,SodaSDK.getInstance().getAppKey());
                        break;
                    }
                    case 2:
                    {
                        EventReporter.report(1602,"sdk init fail");
                        tip("初始化失败");
                        break;
                    }
                }
            }

            @Override
            public void OnLoginResult(SServer server) {
                sendLoginResult(server);
            }

            @Override
            public void onSDKLoginResult(String userID)
            {
                EventReporter.report(1603,"sdk login suc");
                sendCallback(CALLBACK_SDK_LOGIN, userID);

            }

            @Override
            public void onResult(int code,String msg) {
                // Only code 55 is forwarded; the message is passed to the game's capture-image
                // callback.
                if (code == 55) {
                    sendCallback(CALLBACK_CAPTURE_IMG, msg);
                }
            }

            @Override
            public void onSinglePayResult(int code, SodaOrder orderID) {
                Log.d("SodaSDK","single pay callback. code:"+code);
            }

            @Override
            public void onPayResult(int code, String orderID) {
                Log.d("SodaSDK", "pay result. code:" + code + ";msg:" + orderID);
                switch (code) {
                    case 33:
                    {
                        break;
                    }
                }
            }

            @Override
            public void onLogout() {
                // Passes null, which sendCallback turns into an empty string, so the game's
                // OnLogout receives "".
                sendCallback(CALLBACK_LOGOUT,null);

            }

            @Override
            public void onSwitchAccount(SToken token) {
                if(token==null){
                    //token is null if switching the account failed.
                    tip("切换帐号失败，请重试");
                    return;
                }
                // Same JSON shape as a normal auth result, but with isSwitchAccount set to true so
                // the game can tell the two apart.
                sendAuthResult(token,true);
            }

            @Override
            public void onDestroy(){
                Log.d("SodaSDK", "game exit callback called.");
            }

            @Override
            public void onAntiResult(String msg)
            {
                sendCallback(CALLBACK_ANTI, msg);
            }
        });
        EventReporter.report(1600,"start sdk init");
        String[] permissions = SodaUser.getInstance().getPermissionArray();
        // The request is made only on Marshmallow or later, or on MIUI, and only when the
        // permission list is non-null and non-empty. checkAndRequestPermission reads the list
        // again itself.
        if ((PermissionUtils.isOverMarshmallow() || OSUtils.isMIUI()) && permissions != null && permissions.length > 0) {
            Log.d("SodaSDK", "begin to request permissions");
            checkAndRequestPermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSDK();
    }

    @Override
    public void onStart() {
        // Like the other lifecycle overrides, this notifies SodaSDK first, then the plugins, then
        // reports an event, and calls the base class last.
        SodaSDK.getInstance().onStart();
        PluginsUtils.getInstance().onStart();
        EventReporter.report(1503,"App_onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        SodaSDK.getInstance().onStop();
        PluginsUtils.getInstance().onStop();
        EventReporter.report(1504,"App_onStop");
        super.onStop();
    }

    @Override
    public void onNewIntent(Intent intent) {
        SodaSDK.getInstance().onNewIntent(intent);
        PluginsUtils.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        SodaSDK.getInstance().onDestroy();
        PluginsUtils.getInstance().onDestroy();
        EventReporter.report(1507,"App_onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key reports event 1508 with its key code and starts the SDK exit flow. Every
        // key returns false, and no key is passed on to the base class's onKeyDown.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
            {
                EventReporter.report(1508,"App_onKeyDown_"+keyCode);
                exit();
                return false;
            }
        }
        return false;
    }

    @Override
    public void onRestart() {
        SodaSDK.getInstance().onRestart();
        PluginsUtils.getInstance().onRestart();
        EventReporter.report(1510,"App_onRestart");
        super.onRestart();
    }

    @Override
    public void onResume() {
        SodaSDK.getInstance().onResume();
        PluginsUtils.getInstance().onResume();
        EventReporter.report(1506,"App_onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        SodaSDK.getInstance().onPause();
        PluginsUtils.getInstance().onPause();
        EventReporter.report(1505,"App_onPause");
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Only the plugins are notified here; SodaSDK is not told about a back press through this
        // path.
        PluginsUtils.getInstance().onActivityBackPressed();
        EventReporter.report(1509,"App_onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        SodaSDK.getInstance().onConfigurationChanged(newConfig);
        PluginsUtils.getInstance().onActivityConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SodaSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        PluginsUtils.getInstance().onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The order here is the reverse of the other overrides: the base class runs first, then
        // the plugins, then SodaSDK. PermissionGen is last and calls this activity's
        // @PermissionSuccess or @PermissionFail method that matches requestCode.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginsUtils.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
        SodaSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        PermissionGen.onRequestPermissionsResult(SodaUnityContext.this, requestCode,
            permissions, grantResults);
    }



    void loadConfig(){
        try
        {
            if(AppContext.platformConfig==null){
                AppContext.platformConfig=new JSONObject(new String(AppUtils.loadFromStreamingAssets("platform.json"), Charset.forName("UTF-8")));
            }
            if(AppContext.platformConfig.has("bdm")){
                //实例化Pattern类
                Pattern p = Pattern.compile("http://[^/]+/");
                //实例化Matcher对象
                Matcher m = p.matcher(AppContext.platformConfig.getString("bdm"));
                if(m.find()){
                    SodaSDK.getInstance().setSodaUrl(m.group());
                    Log.d("SodaSDK","get soda bdm:"+m.group());
                } else{
                    Pattern p_ = Pattern.compile("https://[^/]+/");
                    Matcher m_ = p_.matcher(AppContext.platformConfig.getString("bdm"));
                    if(m_.find()){
                        SodaSDK.getInstance().setSodaUrl(m_.group());
                    }
                }

            }
            if(AppContext.packageConfig==null){
                AppContext.packageConfig=new JSONObject(new String(AppUtils.loadFromStreamingAssets("package.json"), Charset.forName("UTF-8")));
            }

        }catch (JSONException e){
            e.printStackTrace();
            AppUtils.logE("Can not load config form assets:"+e.toString());

        }

    }


    public int getChannelID() {
        return SodaSDK.getInstance().getCurrChannel();
    }

    public String getChannelName() {
        return SodaSDK.getInstance().getCurrChannelName();
    }

    /**
     * The flag is passed to SodaSDK as a string, unchanged.
     */
    public void login(String isAutoLogin) {
        EventReporter.report(1602,"start sdk login");
        SodaSDK.getInstance().login(isAutoLogin);
    }

    public void logout() {
        SodaPlatform.getInstance().logout();
    }

    /**
     * Builds the dialog from localized strings. "permission_tip1" is a format string that receives
     * the concatenated names of the denied permissions. The dialog cannot be cancelled, so the
     * user must press a button. The positive button finishes the activity and exits the process.
     * The neutral button first opens this app's system settings page and then exits. Any exception
     * while building or showing the dialog is printed, and no dialog appears.
     */
    private void showPermissionDialog(Activity activity) {
        try {
            String dialogTopic = SodaSDK.getInstance().getLocalization("permission_title");
            String dialogTip = String.format(SodaSDK.getInstance().getLocalization("permission_tip1"), parseDeniedPermissionNames());
            String neutralText = SodaSDK.getInstance().getLocalization("permission_tip2");
            String positiveText = SodaSDK.getInstance().getLocalization("permission_tip3");

            AlertDialog.Builder builder = new AlertDialog.Builder(SodaSDK.getInstance().getContext());
            builder.setTitle(dialogTopic);
            builder.setMessage(dialogTip);
            builder.setCancelable(false);
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Log.d("SodaSDK", "user cancel to open permission. so app kill self.");
                    SodaSDK.getInstance().getContext().finish();
                    System.exit(0);
                }
            });
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri url = Uri.parse("package:" + SodaSDK.getInstance().getContext().getPackageName());
                    intent.setData(url);
                    SodaSDK.getInstance().getContext().startActivity(intent);
                    SodaSDK.getInstance().getContext().finish();
                    System.exit(0);
                }
            });
            builder.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Joins localized names, with no separator, for denied permissions among four known ones. Any
     * other denied permission adds nothing. For example, if READ_PHONE_STATE and
     * ACCESS_FINE_LOCATION are denied, the result is "permission_name1" followed directly by
     * "permission_name3". If all are granted, the result is "".
     */
    private String parseDeniedPermissionNames(){
        String[] sodaPermissions = SodaUser.getInstance().getPermissionArray();
        List<String> noPermissions = PermissionUtils.findDeniedPermissions(SodaSDK.getInstance().getContext(), sodaPermissions);
        StringBuilder strB = new StringBuilder();
        for(String per: noPermissions){
            if(Manifest.permission.READ_PHONE_STATE.equals(per)){
                strB.append(SodaSDK.getInstance().getLocalization("permission_name1"));
            }else if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(per)){
                strB.append(SodaSDK.getInstance().getLocalization("permission_name2"));
            }else if(Manifest.permission.ACCESS_FINE_LOCATION.equals(per)){
                strB.append(SodaSDK.getInstance().getLocalization("permission_name3"));
            }else if(Manifest.permission.READ_SMS.equals(per)){
                strB.append(SodaSDK.getInstance().getLocalization("permission_name4"));
            }
        }
        return strB.toString();
    }

    public void realNameRegister()
    {
        SodaPlatform.getInstance().realNameRegister();
    }

    public void queryAntiAddiction()
    {
        SodaPlatform.getInstance().queryAntiAddiction();
    }

    /**
     * The parsed object is submitted even if parsing stopped early, so it may be only partly
     * filled.
     */
    public void submitExtraData(String dataStr){
        UserExtraData data = parseGameData(dataStr);
        Log.d("SodaSDK","submitExtraData. data from u3d:"+dataStr);
        SodaPlatform.getInstance().submitExtraData(data);
    }

    /**
     * All keys except "vip" are read with get*, so a missing or mistyped key throws and leaves
     * every later field unset, including vip. Only "vip" is optional, and it defaults to "0".
     */
    private UserExtraData parseGameData(String dataStr){
        UserExtraData data = new UserExtraData();
        try{
            JSONObject jsobj = new JSONObject(dataStr);
            data.setDataType(jsobj.getInt("dataType"));
            data.setRoleID(jsobj.getString("roleID"));
            data.setRoleName(jsobj.getString("roleName"));
            data.setRoleLevel(jsobj.getString("roleLevel"));
            data.setServerID(jsobj.getInt("serverID"));
            data.setServerName(jsobj.getString("serverName"));
            data.setMoneyNum(jsobj.getInt("moneyNum"));
            // A blank or whitespace-only roleCreateTime is skipped. A non-numeric value stops
            // parsing here, like any bad number.
            String createTime = jsobj.getString("roleCreateTime");
            if(!TextUtils.isEmpty(createTime.trim())){
                data.setRoleCreateTime(Long.valueOf(createTime.trim()));
            }
            data.setVip(jsobj.optString("vip", "0"));
        }catch (JSONException | NumberFormatException e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * The soda JSON is parsed by parseSodaData and handed to SodaSDK.auth together with this
     * activity.
     */
    public void auth(String soda) {
        SodaExtraData sdata = parseSodaData(soda);
        SodaSDK.getInstance().auth(this, sdata);
    }

    /**
     * Asks the platform to start its exit flow. When it calls onGameExit, SodaSDK shows its own
     * exit alert, with null passed as the argument.
     */
    public void exit() {
        SodaPlatform.getInstance().exitSDK(new SodaExitListener() {
            @Override
            public void onGameExit() {
                SodaSDK.getInstance().OnGameExitAlert(null);
            }
        });
    }

    /**
     * Both heights are measured from this activity's window through the full-screen notch helper.
     */
    public int getNotchHeight(){
        return NotchTools.getFullScreenTools().getNotchHeight(getWindow());
    }
    public int getStatusHeight(){
        return NotchTools.getFullScreenTools().getStatusHeight(getWindow());
    }

    /**
     * The same JSON string is parsed twice, once into PayParams and once into an SToken. Both
     * parsers swallow their errors, so pay always goes ahead with whatever fields were filled.
     */
    public void pay(String gameData) {
        PayParams payParams = parsePayParams(gameData);
        SToken token = parseTokenParams(gameData);
        SodaPlatform.getInstance().pay(this,payParams,token);
    }

    /**
     * Every key is required. Any failure, such as a missing key or a non-integer price, stops
     * parsing at that key, and the partly filled object is returned. Here "roleLevel" is read as
     * an int, while parseGameData reads it as a string. The key names are case-sensitive
     * ("orderId", "serverId").
     */
    private PayParams parsePayParams(String gameData) {
        PayParams payParams = new PayParams();
        try {
            JSONObject jsobj = new JSONObject(gameData);
            payParams.setProductId(jsobj.getString("productId"));
            payParams.setServerId(jsobj.getString("serverId"));
            payParams.setRoleId(jsobj.getString("roleId"));
            payParams.setRoleName(jsobj.getString("roleName"));
            payParams.setProductName(jsobj.getString("productName"));
            payParams.setProductDesc(jsobj.getString("productDesc"));
            payParams.setPrice(jsobj.getInt("price"));
            payParams.setBuyNum(jsobj.getInt("buyNum"));
            payParams.setCoinNum(jsobj.getInt("coinNum"));
            payParams.setServerName(jsobj.getString("serverName"));
            payParams.setRoleLevel(jsobj.getInt("roleLevel"));
            payParams.setPayNotifyUrl(jsobj.getString("payNotifyUrl"));
            payParams.setVip(jsobj.getString("vip"));
            payParams.setOrderID(jsobj.getString("orderId"));
            payParams.setExtension(jsobj.getString("extension"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return payParams;
    }

    /**
     * Note that "serverID" here uses a capital ID, unlike "serverId" in the pay JSON. A
     * JSONException leaves the remaining fields unset.
     */
    private SodaExtraData parseSodaData(String data){
        Log.d("SodaSDK","parse soda data:"+data);
        SodaExtraData result = new SodaExtraData();
        try{
            JSONObject jsobj = new JSONObject(data);
            result.setServerIP(jsobj.getString("serverIP"));
            result.setGroupId(jsobj.getString("groupId"));
            result.setChannel(jsobj.getString("channel"));
            result.setGameId(jsobj.getString("gameId"));
            result.setServerId(jsobj.getString("serverID"));

        }catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the token fields from the pay JSON, using the keys accountId, thirdId, thirdName,
     * token, ext, channelId and connectId. Any exception returns the token as filled so far.
     */
    private SToken parseTokenParams(String json){
        SToken token = new SToken();
        try {
            JSONObject jsobj = new JSONObject(json);
            token.setToken(jsobj.getString("accountId"));
            token.setSdkUserID(jsobj.getString("thirdId"));
            token.setSdkUsername(jsobj.getString("thirdName"));
            token.setToken(jsobj.getString("token"));
            token.setExtension(jsobj.getString("ext"));
            token.setChannelId(jsobj.getString("channelId"));
            token.setConnectId(jsobj.getString("connectId"));
        }catch (Exception e){
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Goes through SodaSDK.runOnMainThread, so it can be called from the listener callbacks
     * without the caller switching threads.
     */
    private void tip(final String tip){
        SodaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SodaUnityContext.this, tip, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * "isSuc" and "isSwitchAccount" are always present, and the user fields are added only on
     * success. For example, a failed switch sends {"isSuc":false,"isSwitchAccount":true}. The
     * token must not be null; onSwitchAccount checks this before calling.
     */
    public void sendAuthResult(SToken token, boolean isSwitchAccount){
        JSONObject jsobj = new JSONObject();
        try{
            jsobj.put("isSuc",token.isSuc());
            jsobj.put("isSwitchAccount",isSwitchAccount);
            if(token.isSuc()){
                jsobj.put("userID",token.getUserID());
                jsobj.put("sdkUserID",token.getSdkUserID());
                jsobj.put("username",token.getUsername());
                jsobj.put("sdkUsername",token.getSdkUsername());
                jsobj.put("token",token.getToken());
                jsobj.put("code",token.getCode());
                jsobj.put("channelId",token.getChannelId());
                jsobj.put("connectId",token.getConnectId());
                jsobj.put("ext",token.getExtension());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        sendCallback(CALLBACK_AUTH,jsobj.toString());
    }

    public void sendLoginResult(SServer server){

        // The game receives whatever SServer.toString produces, so that method defines the format
        // of the login payload.
        sendCallback(CALLBACK_LOGIN,server.toString());

    }

    public void sendPayResult(int code){

    }

    public void sendCallback(String methodName, String msg){
        // A null message is sent as an empty string.
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME,methodName,msg==null?"":msg);
    }

    public String getOrderExt(){
        Log.d("SodaSDK","get order ext");
        return SodaPlatform.getInstance().getOrderExt();
    }

    /**
     * The three isSupport* helpers each check one fixed method name; isSupportMethod below accepts
     * any name.
     */
    public boolean isSupportLogout() {
        return SodaUser.getInstance().isSupport("logout");
    }

    public boolean isSupportExit() {
        return SodaUser.getInstance().isSupport("exit");
    }

    public boolean isSupportAccountCenter() {
        return SodaUser.getInstance().isSupport("showAccountCenter");
    }

    public boolean isSDKShowSplash(){
        return SodaSDK.getInstance().isSDKShowSplash();
    }

    public boolean isSupportMethod(String methodName) {
        return SodaUser.getInstance().isSupport(methodName);
    }

    public void showAccountCenter() {
        SodaPlatform.getInstance().showAccountCenter();
    }

    /**
     * Game-side messages are logged under a tag of their own, separate from the "SodaSDK" tag used
     * elsewhere.
     */
    public void nativeLog(String msg){
        Log.d("SODA_LOG_UNITY",msg);
    }

    public int getCurrChannel(){
        return SodaSDK.getInstance().getCurrChannel();
    }
}
