/*
 * Runs the screen shown before the game. onCreate loads the resource set, starts a
 * LauncherController with this activity as its ResourcesCallback, and binds ECService for the
 * emulator check. onResourcesReady inflates and skins the launcher layout, then creates a
 * JamLauncher wired to LauncherUiUpdater and LauncherNotifier. Two flags control the hand-off:
 * onLaunchMessage sets resourcesReady on success, and onEmulatorCheckDone clears
 * waitingEmulatorCheck. Whichever of the two runs second calls startGame, which opens the game
 * activity and finishes this one. Tip text, version labels and dialogs all read their strings
 * through the shared ContextSource.
 */
package com.elvorix.common;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvorix.AppContext;
import com.elvorix.crashreport.EventReporter;
import com.elvorix.download.ApkUtil;
import com.elvorix.download.AppLog;
import com.elvorix.download.AssetReader;
import com.elvorix.download.DeviceUtils;
import com.elvorix.download.DownloadInfo;
import com.elvorix.download.LauncherController;
import com.elvorix.download.LaunchErrorListener;
import com.elvorix.download.ResourcesCallback;
import com.elvorix.download.TimedTask;
import com.elvorix.b.theme.ContextSource;
import com.elvorix.b.theme.ThemedContext;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Jam平台客户端Launch Activity
 */
public class JamLaunchActivity extends Activity implements ResourcesCallback
{
    /**
     * Views found by tag in the inflated layout; each stays null when the layout lacks that tag,
     * and the code here checks for null before touching them.
     */
    GameProgressBar progressBar;
    TextView lblSpeed;
    TextView lblPercentTip;
    TextView mainTipView;
    TextView lblLittleTips;
    /**
     * Speed and percent format strings; they pass text through unchanged as "%s" until
     * initLauncherUi replaces them with TIP_SPEED and TIP_PERCENT.
     */
    String speedFormat = "%s";
    String percentFormat = "%s";
    long startTime = 0;
    /**
     * Set by onLaunchMessage when loading succeeded; onEmulatorCheckDone reads it so the game
     * starts only after both steps have finished.
     */
    boolean resourcesReady;
    /**
     * Resource set from ApkUtil.loadResources, loaded in onCreate; it supplies the layout, the
     * drawables and every localized string used by this screen.
     */
    ContextSource resources;
    /**
     * True from onCreate until the emulator check reports back. While it is true, onLaunchMessage
     * defers startGame. Once it is false, further onEmulatorCheckDone calls are ignored.
     */
    boolean waitingEmulatorCheck;
    /**
     * Wraps this activity with the loaded resources; used to inflate the layout and to measure the
     * screen.
     */
    private ThemedContext resourceContext;
    private TextView newVersionView;
    private TextView oldVersionView;
    private View rootView;
    /**
     * Frame animation taken from the loading frame background; started when the UI is built and
     * stopped in onStop.
     */
    private AnimationDrawable loadingAnimation;
    private JamLauncher loader;
    private LauncherController launcher;
    private boolean launchReady;
    /**
     * Connection handed to bindService for ECService; it is built at construction, so it already
     * exists when onCreate binds.
     */
    private ServiceConnection serviceConnection = new EmulatorCheckConnection(this);
    /**
     * Lines of game_tips.txt. It is null before loading, keeps its old value after a read failure,
     * and is cleared again by startGame.
     */
    String[] tips = null;

    /**
     * Looks up a drawable by name in the app package and decodes it sized by the first two values
     * from DeviceUtils.getScreenMetrics. Returns null when the name has no resource id
     * (getIdentifier gives 0), when decoding yields no bitmap, or when decoding throws.
     * OutOfMemoryError is caught and logged here, so a large launch image cannot crash the
     * launcher.
     */
    public static BitmapDrawable loadDrawable(Activity activity, String name)
    {
        BitmapDrawable holder = null;
        // The labeled block lets the success path leave the try as soon as holder is set.
        drawResource:
        try
        {
            int resId = activity.getResources().getIdentifier(name, "drawable", activity.getApplication().getPackageName());
            if (resId != 0)
            {
                int[] screenSize = DeviceUtils.getScreenMetrics(activity);
                Bitmap bmp = ContextSource.decodeBitmap(activity.getResources(), resId, screenSize[0], screenSize[1]);
                if (bmp != null)
                {
                    holder = new BitmapDrawable(activity.getResources(), bmp);
                    break drawResource;
                }
            }
        }
        catch (OutOfMemoryError outOfMemory)
        {
            AppLog.logError(outOfMemory.toString());
        }
        catch (Exception e)
        {
            AppLog.logException(e);
            AppLog.logError(e.toString());
        }
        return holder;
    }

    private BitmapDrawable loadDrawable(String name)
    {
        return loadDrawable(this, name);
    }

    /**
     * Turns a progress code into a localized tip: codes 1 to 10 each pick one resource string key,
     * and that string is used as a format for args. Any other code leaves the format empty, so the
     * logged and shown text is empty. For example, code 10 with the single argument 45 formats
     * TIP_PATCH_AT with 45.
     */
    void onProgressMessage(int tipType, Object... args)
    {
        String tipStr = "";

        switch (tipType)
        {
            case 1:
                tipStr = resources.getString("TIP_LOAD_LOCAL_CFG");
                break;
            case 2:
                tipStr = resources.getString("TIP_DL_VERS");
                break;
            case 3:
                tipStr = resources.getString("TIP_CMP_VERS");
                break;
            case 4:
                tipStr = resources.getString("TIP_DL_LVL");
                break;
            case 5:
                tipStr = resources.getString("TIP_DIFF_LVL");
                break;
            case 6:
                tipStr = resources.getString("TIP_DL_PATCH");
                break;
            case 7:
                tipStr = resources.getString("TIP_APPLY_PATCH");
                break;
            case 8:
                tipStr = resources.getString("TIP_GAMEING");
                break;
            case 9:
                tipStr = resources.getString("TIP_INIT_LAUNCHER");
                break;
            case 10:
                tipStr = resources.getString("TIP_PATCH_AT");
                break;
        }
        String msg = String.format(tipStr, args);
        AppLog.logDebug(msg);
        // Writes to the view only while the activity is alive; isDestroyed exists only from API
        // 17, so older devices rely on isFinishing alone.
        if (!this.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !this.isDestroyed())
                && mainTipView != null)
        {
            mainTipView.setText(msg);
        }
    }

    /**
     * Walks the view tree depth first, adding " >> " per level. Each child is logged before its
     * parent, so the deepest views appear first.
     */
    @SuppressWarnings("unused")
    private void logViewTree(View parent, String parentTxt)
    {
        if (parent instanceof ViewGroup)
        {
            ViewGroup parentGroup = (ViewGroup) parent;
            int childCount = parentGroup.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                logViewTree(parentGroup.getChildAt(i), parentTxt + " >> ");
            }
        }

        AppLog.logDebug(parentTxt + " view:" + parent.toString() + " tag:" + (parent.getTag() == null ? "null" : parent.getTag().toString()));
    }

    /**
     * Binds ECService, creating it if needed, then runs a DelayedCallback for this activity
     * through a TimedTask given 2000.
     */
    private void bindAndLoad()
    {
        Intent bindIntent = new Intent(this, ECService.class);
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);

        TimedTask task = new TimedTask(new DelayedCallback(this));
        task.execute(2000);
    }

    /**
     * Handles the launch result. Result 0 marks resources ready and starts the game, unless the
     * emulator check is still pending; in that case onEmulatorCheckDone starts it later. Any other
     * value logs an error, finishes the activity and ends the whole process with System.exit(0).
     */
    void onLaunchMessage(int result, Object... args)
    {
        if (result == 0)
        {
            resourcesReady = true;
            if (waitingEmulatorCheck)
            {
                return;
            }
            startGame();
            return;
        }
        AppLog.logError("Launch game failed !!!");
        this.finish();
        System.exit(0);
    }

    private void showMessage(String message)
    {
        // Logs the message and shows it as the main tip, using the same liveness check as
        // onProgressMessage.
        AppLog.logDebug(message);
        if (!this.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !this.isDestroyed())
                && mainTipView != null)
        {
            mainTipView.setText(message);
        }
    }

    /**
     * Skins optional parts of the inflated layout from the resource set. Each view is found by tag
     * and gets a drawable only when both the view and the drawable exist, so a missing tag or
     * image leaves the layout default. rootView and resources must already be set.
     */
    private void applyBackgrounds()
    {
        // 底部帮助提示区背景底色
        if (lblLittleTips != null)
        {
            Drawable bg = resources.getDrawable("bottom_tips");
            if (bg != null)
            {
                lblLittleTips.setBackground(bg);
            }
        }
        // 进度条背景左（边框）
        ImageView imgProgressBarLeft = (ImageView) rootView.findViewWithTag("img_progress_bar_left");
        if (imgProgressBarLeft != null)
        {
            Drawable bg = resources.getDrawable("progress_bar_left");
            if (bg != null) imgProgressBarLeft.setImageDrawable(bg);
        }
        // 进度条背景右（边框）
        ImageView imgProgressBarRight = (ImageView) rootView.findViewWithTag("img_progress_bar_right");
        if (imgProgressBarRight != null)
        {
            Drawable bg = resources.getDrawable("progress_bar_right");
            if (bg != null) imgProgressBarRight.setImageDrawable(bg);
        }
        // 进度条进度中段
        if (progressBar != null)
        {
            Drawable bg = resources.getDrawable("progress_bar");
            if (bg != null) progressBar.setImageDrawable(bg);
        }
        // 底线
        View vBottomLine = rootView.findViewWithTag("v_bottom_line");
        if (vBottomLine != null)
        {
            Drawable bg = resources.getDrawable("bottom_line");
            if (bg != null) vBottomLine.setBackground(bg);
        }
        // 加载框动态背景
        View vLoadingFrame = rootView.findViewWithTag("v_loading_frame");
        if (vLoadingFrame != null)
        {
            Drawable bg = resources.getDrawable("loading_frame");
            if (bg != null) vLoadingFrame.setBackground(bg);

            // 开启加载框动画
            loadingAnimation = (AnimationDrawable) vLoadingFrame.getBackground();
            if (loadingAnimation != null)
            {
                loadingAnimation.start();
            }
        }
        // 内容区背景
        View vContentBg = rootView.findViewWithTag("v_content_bg");
        if (vContentBg != null)
        {
            Drawable bg = resources.getDrawable("content_bg");
            if (bg != null) vContentBg.setBackground(bg);
        }
    }

    /**
     * Reads the string from the app's own resources, not from the loaded resource set.
     */
    private void showMessageRes(int id)
    {
        if (mainTipView != null)
        {
            mainTipView.setText(this.getString(id));
        }
    }

    /**
     * Builds the launcher screen in this order: inflate activity_main, bind views by tag, insert a
     * full-height launch image behind the other children, skin the remaining views, load the
     * format strings, read the tips file. Exceptions other than the tips IOException propagate to
     * onResourcesReady, which logs them.
     */
    private void initLauncherUi()
    {
        // START ## 加载启动器图标和其他资源 #############################
        // Load launcher ui resources
        rootView = resources.inflateLayout(resourceContext, "activity_main");
        setContentView(rootView);
        progressBar = (GameProgressBar) rootView.findViewWithTag("my_progress");
        newVersionView = (TextView) rootView.findViewWithTag("new_version_code");
        oldVersionView = (TextView) rootView.findViewWithTag("old_version_code");
        mainTipView = (TextView) rootView.findViewWithTag("lbl_main_tips");
        lblLittleTips = (TextView) rootView.findViewWithTag("lbl_little_tips");
        lblSpeed = (TextView) rootView.findViewWithTag("lbl_speed");
        lblPercentTip = (TextView) rootView.findViewWithTag("lbl_percent_tip");
        // If the image cannot be loaded this is null; the size calculation below then throws
        // NullPointerException after the image view has already been added.
        Drawable start_bg = loadDrawable(this,"loading");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            rootView.setForegroundGravity(Gravity.CENTER);
        }

        ResizableImageView launcherImage = new ResizableImageView(this);
        ViewGroup.LayoutParams imageViewParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        ((RelativeLayout) rootView).addView(launcherImage, 0, imageViewParam);
        launcherImage.setBackgroundColor(Color.parseColor("#36c3e5"));
        launcherImage.setScaleType(ImageView.ScaleType.CENTER);
        launcherImage.setAdjustViewBounds(true);
        launcherImage.setImageDrawable(start_bg);

        // 按短边缩放背景图，并在长边方向居中
        int[] screenDimens = new int[2];
        DeviceUtils.getScreenSize(resourceContext, screenDimens);
        int resizeBaseDimen = screenDimens[0] < screenDimens[1] ? screenDimens[0] : screenDimens[1];
        int maxDimen = screenDimens[0] > screenDimens[1] ? screenDimens[0] : screenDimens[1];
        // Scales the image so its height matches the screen's short side, then computes the
        // resulting width. Example: on a 1080 by 1920 screen, a 1024 by 768 image gives ceil(1024
        // * 1080 / 768) = 1440, leaving 480 spare pixels on the long side.
        int resizedLongDimen = (int) Math.ceil((float) start_bg.getIntrinsicWidth() * resizeBaseDimen / start_bg.getIntrinsicHeight());
        int remainSpace = maxDimen - resizedLongDimen;
        // Half the spare space, rounded up, becomes the side offset, e.g. 480 gives 240. A wider
        // image makes it negative: a spare of -5 gives ceil(-2.5) = -2.
        int sideBarThreshold = (int) Math.ceil(0.5 * remainSpace);

        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(launcherImage.getLayoutParams());
        lp.setMargins(sideBarThreshold, 0, lp.width + sideBarThreshold, 0 + lp.height);
        // Wrapping the margin params in RelativeLayout.LayoutParams keeps the margins when they
        // are set back on the image.
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(lp);
        launcherImage.setLayoutParams(rllp);
        AppLog.logDebug("init dynamic Launcher UI success");
        // END ## 加载启动器图标和其他资源 #############################

        // START ## 开始渲染静态背景 #############################
        // 底部帮助提示区背景底色
        if (lblLittleTips != null)
        {
            Drawable bg = resources.getDrawable("bottom_tips");
            if (bg != null)
            {
                lblLittleTips.setBackground(bg);
            }
        }
        // 进度条背景左（边框）
        ImageView imgProgressBarLeft = (ImageView) rootView.findViewWithTag("img_progress_bar_left");
        if (imgProgressBarLeft != null)
        {
            Drawable bg = resources.getDrawable("progress_bar_left");
            if (bg != null) imgProgressBarLeft.setImageDrawable(bg);
        }
        // 进度条背景右（边框）
        ImageView imgProgressBarRight = (ImageView) rootView.findViewWithTag("img_progress_bar_right");
        if (imgProgressBarRight != null)
        {
            Drawable bg = resources.getDrawable("progress_bar_right");
            if (bg != null) imgProgressBarRight.setImageDrawable(bg);
        }
        // 进度条进度中段
        if (progressBar != null)
        {
            Drawable bg = resources.getDrawable("progress_bar");
            if (bg != null) progressBar.setImageDrawable(bg);
        }
        // 底线
        View vBottomLine = rootView.findViewWithTag("v_bottom_line");
        if (vBottomLine != null)
        {
            Drawable bg = resources.getDrawable("bottom_line");
            if (bg != null) vBottomLine.setBackground(bg);
        }
        // 加载框动态背景
        View vLoadingFrame = rootView.findViewWithTag("v_loading_frame");
        if (vLoadingFrame != null)
        {
            Drawable bg = resources.getDrawable("loading_frame");
            if (bg != null) vLoadingFrame.setBackground(bg);

            // 开启加载框动画
            loadingAnimation = (AnimationDrawable) vLoadingFrame.getBackground();
            if (loadingAnimation != null)
            {
                loadingAnimation.start();
            }
        }
        // 内容区背景
        View vContentBg = rootView.findViewWithTag("v_content_bg");
        if (vContentBg != null)
        {
            Drawable bg = resources.getDrawable("content_bg");
            if (bg != null) vContentBg.setBackground(bg);
        }
        AppLog.logDebug("init static Launcher UI success");
        // END ## 开始渲染静态背景 #############################

        // 加载多语言格式
        percentFormat = resources.getString("TIP_PERCENT");
        speedFormat = resources.getString("TIP_SPEED");

        // 加载tips
        try
        {
            StringWriter tipBuffer = new StringWriter();
            AssetReader.readText(getResources(), "game_tips.txt", tipBuffer);
            String tipTxt = tipBuffer.toString();
            // Splits on newline only, so an empty file yields a single empty tip, and lines of a
            // CRLF file keep a trailing carriage return.
            tips = tipTxt.split("\n");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 带异常保护地初始化启动器界面，然后创建加载器。
     */
    private void initResourcesSafely()
    {
        // START ## 加载启动器图标和其他资源 #############################
        try
        {
            // Load launcher ui resources
            rootView = resources.inflateLayout(resourceContext, "activity_main");
            setContentView(rootView);
            progressBar = (GameProgressBar) rootView.findViewWithTag("my_progress");
            newVersionView = (TextView) rootView.findViewWithTag("new_version_code");
            oldVersionView = (TextView) rootView.findViewWithTag("old_version_code");
            mainTipView = (TextView) rootView.findViewWithTag("lbl_main_tips");
            lblLittleTips = (TextView) rootView.findViewWithTag("lbl_little_tips");
            lblSpeed = (TextView) rootView.findViewWithTag("lbl_speed");
            lblPercentTip = (TextView) rootView.findViewWithTag("lbl_percent_tip");
            Drawable start_bg = loadDrawable(this,"loading");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                rootView.setForegroundGravity(Gravity.CENTER);
            }

            ResizableImageView launcherImage = new ResizableImageView(this);
            ViewGroup.LayoutParams imageViewParam = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            ((RelativeLayout) rootView).addView(launcherImage, 0, imageViewParam);
            launcherImage.setBackgroundColor(Color.parseColor("#36c3e5"));
            launcherImage.setScaleType(ImageView.ScaleType.CENTER);
            launcherImage.setAdjustViewBounds(true);
            launcherImage.setImageDrawable(start_bg);

            // 按短边缩放背景图，并在长边方向居中
            int[] screenDimens = new int[2];
            DeviceUtils.getScreenSize(resourceContext, screenDimens);
            int resizeBaseDimen = screenDimens[0] < screenDimens[1] ? screenDimens[0] : screenDimens[1];
            int maxDimen = screenDimens[0] > screenDimens[1] ? screenDimens[0] : screenDimens[1];
            int resizedLongDimen = (int) Math.ceil((float) start_bg.getIntrinsicWidth() * resizeBaseDimen / start_bg.getIntrinsicHeight());
            int remainSpace = maxDimen - resizedLongDimen;
            int sideBarThreshold = (int) Math.ceil(0.5 * remainSpace);

            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(launcherImage.getLayoutParams());
            lp.setMargins(sideBarThreshold, 0, lp.width + sideBarThreshold, 0 + lp.height);
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(lp);
            launcherImage.setLayoutParams(rllp);
            AppLog.logDebug("init dynamic Launcher UI success");
            // END ## 加载启动器图标和其他资源 #############################

            // START ## 开始渲染静态背景 #############################
            applyBackgrounds();
            AppLog.logDebug("init static Launcher UI success");
            // END ## 开始渲染静态背景 #############################

            // 加载多语言格式
            percentFormat = resources.getString("TIP_PERCENT");
            speedFormat = resources.getString("TIP_SPEED");

            // 加载tips
            try
            {
                StringWriter tipBuffer = new StringWriter();
                AssetReader.readText(getResources(), "game_tips.txt", tipBuffer);
                String tipTxt = tipBuffer.toString();
                tips = tipTxt.split("\n");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            AppLog.logException(e);
            AppLog.logError("launch res init broken:" + e.toString());
        }

        // The loader is created even when the UI setup above threw, so launching goes on with
        // whatever part of the screen was built.
        loader = new JamLauncher(this);
        loader.setListeners(new LauncherUiUpdater(this), new LauncherNotifier(this));
    }

    private void startLoader()
    {
        // Creates a new JamLauncher and attaches the UI updater and notifier, replacing any
        // earlier loader reference.
        loader = new JamLauncher(this);
        loader.setListeners(new LauncherUiUpdater(this), new LauncherNotifier(this));
    }


    final void startGame()
    {
        // Hands off to the game. It builds the action "com.android.main." plus the APPID meta-data
        // value (APPID 123 gives "com.android.main.123"), limits the intent to this package, and
        // drops the tips before starting it.
        AppLog.logDebug("calc Device is emulator ? " + AppContext.emulatorInfo);

        AppLog.logDebug("start game activity with action:" + getPackageName());

        EventReporter.report(1050, "");

        String yourActionName = "com.android.main." + DownloadInfo.getMetaData(getApplicationContext(), "APPID");
        Intent yourIntent = new Intent(yourActionName);
        yourIntent.setPackage(this.getPackageName());
        tips = null;
        startActivity(yourIntent);
        // 不使用切换动画
        overridePendingTransition(0, 0);
        // Finishing removes the launcher from the back stack, so leaving the game does not return
        // here.
        this.finish();
    }

    private void clearTips()
    {
        tips = null;
    }

    // 资源初始化完成事件回调，可以开始应用程序资源访问
    @Override
	public final void onResourcesReady()
	{
        // Errors while building the UI are logged and swallowed, so the loader below is still
        // created and the launch can proceed.
        try
        {
            initLauncherUi();
        }
        catch (Exception e)
        {
            AppLog.logException(e);
            AppLog.logError("launch res init broken:" + e.toString());
        }

        loader = new JamLauncher(this);
        // Both listeners are constructed with this activity.
        loader.setListeners(new LauncherUiUpdater(this), new LauncherNotifier(this));
	}

    // 模拟器检测完成时的回调
    protected final void onEmulatorCheckDone(int result)
    {
        // Only the first result after onCreate counts; a repeated or early call returns here.
        if (!waitingEmulatorCheck)
        {
            return;
        }
        waitingEmulatorCheck = false;

        // A result of -1 on an x86 architecture is stored as 1; every other result is stored as
        // given, so -1 on any other architecture stays -1 and 0 stays 0.
        AppContext.emulatorInfo = (
                result == -1
                        &&
                        (JamLauncher.getArchName().equals("x86"))
                ) ?
                1 :
                result;

        // If resources are not ready yet, onLaunchMessage starts the game once they are.
        if (!resourcesReady)
        {
            return;
        }
        startGame();
    }

    public final void showVersions(String oldVersionString, String newVersionString)
    {
        // 更新版本号
        if (this.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && this.isDestroyed()))
        {
            return;
        }
        if (newVersionView != null)
        {
            newVersionView.setText(newVersionString);
        }
        if (oldVersionView != null)
        {
            oldVersionView.setText(oldVersionString);
        }
    }

    public final void showDialog(final String title, final String message, final String okAction, final String cancelAction, final LaunchErrorListener listener)
    {
        // Title, message and button labels are resource keys resolved through the loaded resource
        // set; a null or empty cancelAction passes null as the cancel label.
        AppLog.showDialog(this, resources.getString(title), resources.getString(message), resources.getString(okAction), (cancelAction == null || cancelAction.isEmpty()) ? null : resources.getString(cancelAction), listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Device info is gathered first, even when the early-exit check below finishes the
        // activity.
        AppContext.initDeviceInfo(this);
        Intent intent = getIntent();
        // The system sets FLAG_ACTIVITY_BROUGHT_TO_FRONT when this launch brought an existing task
        // forward; this extra instance then just finishes.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            AppLog.logDebug("repeat run launch activate, skip this times.");
            this.finish();
            return;
        }
        AppContext.launchIntent = intent;
        // Keeps the screen on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try
        {
            // On failure an error dialog is shown and onCreate returns before the controller
            // starts and before the service is bound, so launcher and loader stay null.
            this.resources = ApkUtil.loadResources(this, getClassLoader());
            this.resourceContext = new ThemedContext(this, resources);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AppLog.showDialog(this, "Error", "Launch error, launcher resources broken (0x10000001)", "OK", null, new LauncherResourceErrorHandler(this));
            return;
        }

        // The controller gets this activity as its ResourcesCallback, whose onResourcesReady
        // builds the UI and the loader.
        launcher = new LauncherController(this, resourceContext, this);
        launcher.start();

        // Allow waiting check result of emulator check task.
        waitingEmulatorCheck = true;
        // The flag was set just before binding, so onEmulatorCheckDone accepts the first result;
        // with the flag false it would ignore it.
        bindAndLoad();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Recycles the root view's bitmap background, if there is one, so its pixel memory is
        // freed without waiting for garbage collection.
        if (rootView != null)
        {
            Drawable bd = rootView.getBackground();
            if (bd instanceof BitmapDrawable)
            {
                ((BitmapDrawable) bd).getBitmap().recycle();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Forwards permission results to the JamLauncher created once resources were ready.
        loader.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // 停止动画
        if (loadingAnimation != null)
        {
            loadingAnimation.stop();
        }
    }
}
