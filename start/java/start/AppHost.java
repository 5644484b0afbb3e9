/*
 * Serves two roles: static helpers that tests share (installing native libraries, starting the
 * server on its fixed port with retries, a per-class server rule, and waiting on the main looper)
 * and an interactive session that main runs as this class's single test. In the session, run()
 * starts the server and a stdin reader thread feeding a command queue, opens the launcher intent,
 * then loops: poll a command, call step(), run the command, call step() again. step() drives
 * Robolectric: it idles the looper, opens started activities onto the opened stack, pops finished
 * ones, answers permission and billing requests, and prints new logs, toasts and a changed screen.
 * current, opened and the counters are touched only on the test thread.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * The app's host for README's start command: Robolectric plays the device and the installer.
 * It starts the stand-in server, runs the app from its launcher intent, prints each screen as it
 * changes and every activity start, and takes commands from standard input
 * (screen, tap, type, back, wait, unity, quit). It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Filled by the reader thread and drained by the run loop, so it has to be a thread-safe
     * queue.
     */
    private final LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<>();
    /**
     * Top of opened, refreshed by open() and step(); null once nothing is open.
     */
    private Activity current;
    /** The activities started, newest first; a finished one gives the screen back to the one below. */
    private final Deque<ActivityController<? extends Activity>> opened = new ArrayDeque<>();
    /**
     * Number of toasts already printed.
     */
    private int toasts;
    /** The Google account the account chooser answers a sign-in with; null: the person cancels it. */
    private String googleAccount;
    /**
     * Last permission request answered, compared by identity so each request gets one dialog.
     */
    private Object permissionRequest;
    /** The permission dialog: the system's, so it shows over whichever screen is shown. */
    private Dialog systemDialog;
    /**
     * Index of the next ShadowLog entry to print.
     */
    private int logged;
    /**
     * Starts empty so the first described screen is always printed.
     */
    private String lastScreen = "";
    /**
     * Last buy request answered, compared by identity so each is answered once.
     */
    private ShadowActivity.IntentSenderRequest lastBuy;

    /**
     * JUnitCore runs the run() test; failure traces are printed, and System.exit ends the JVM with
     * status 0 even if threads are still alive.
     */
    public static void main(String[] args) {
        for (Failure f : new JUnitCore().run(AppHost.class).getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(0);
    }

    /** Plays the installer: extracts the bundled native libraries and points nativeLibraryDir at them. */
    public static void install(Application app) throws Exception {
        // The folder sits beside the files dir, in the app's own data folder.
        File libs = new File(app.getFilesDir().getParentFile(), "installed-lib");
        libs.mkdirs();
        // Only the first entry listFiles returns under src/main/jniLibs, a path relative to the
        // working directory, is copied.
        File[] arches = new File("src/main/jniLibs").listFiles();
        for (File so : arches[0].listFiles()) {
            // REPLACE_EXISTING lets a second install overwrite earlier copies.
            Files.copy(so.toPath(), new File(libs, so.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        // Code that reads nativeLibraryDir finds the copied libraries here.
        app.getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
    }

    /** Starts the stand-in server on the port the app's settings name, waiting while another run on this machine holds it. */
    public static StandInServer serve(File data) throws Exception {
        // 18080 is also the port in PushTest's file URLs.
        StandInServer server = new StandInServer(18080, data);
        // On BindException it sleeps 200 ms and retries; attempts 0 through 600 each sleep, so it
        // gives up after about 601 × 200 ms ≈ 120 s.
        for (int i = 0; ; i++) {
            try {
                server.start();
                return server;
            } catch (java.net.BindException e) {
                if (i > 600) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** The stand-in server over an empty data folder, started before a test class and stopped after it. */
    public static org.junit.rules.ExternalResource server() {
        // Each test class gets a new temp data folder, so no stored data carries over between
        // classes.
        return new org.junit.rules.ExternalResource() {
            private StandInServer server;

            @Override
            protected void before() throws Throwable {
                server = serve(Files.createTempDirectory("standin").toFile());
            }

            @Override
            protected void after() {
                server.stop();
            }
        };
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each idle, so one already true returns without running
        // the looper.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            org.junit.Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Libraries are installed before the app's first activity opens.
        install(app);
        // Unlike the tests' temp folders, this folder (the standin.data property, else
        // target/server-data) keeps server data across sessions.
        File data = new File(System.getProperty("standin.data", "target/server-data"));
        data.mkdirs();
        // Started directly, not via serve(), so a port already in use fails at once instead of
        // waiting.
        StandInServer server = new StandInServer(18080, data);
        server.log = System.out;
        server.start();
        // Lines are trimmed; at end of input or on a read error "quit" is queued so the loop ends.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) commands.add(line.trim());
            } catch (Exception ignored) {
            }
            commands.add("quit");
        });
        // A daemon thread, so a reader blocked in readLine does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        try {
            while (true) {
                // The 50 ms poll lets step() run even with no commands, so timers and server
                // answers keep being processed.
                String cmd = commands.poll(50, TimeUnit.MILLISECONDS);
                step();
                if (cmd == null || cmd.isEmpty()) continue;
                System.out.println("> " + cmd);
                if (cmd.equals("quit")) break;
                try {
                    command(cmd);
                } catch (Exception e) {
                    System.out.println("command failed: " + e);
                }
                step();
            }
        } finally {
            server.stop();
        }
    }

    private void command(String cmd) throws Exception {
        // At most three parts: verb, first word, rest; e.g. "type name Ann Lee" gives
        // ["type","name","Ann Lee"]. tap uses everything after the verb instead, so text with
        // spaces matches.
        String[] w = cmd.split(" ", 3);
        switch (w[0]) {
            case "screen":
                System.out.println(describe());
                break;
            case "tap":
                List<View> windows = panels(); // a finger hits the topmost window: the newest panel, then the dialog, then the activity
                // Reversed to newest panel first; root() is appended last, the showing dialog if
                // any, else the activity.
                Collections.reverse(windows);
                windows.add(root());
                View tapped = null;
                // The first window with a match wins; later ones are still looped over but
                // skipped.
                for (View window : windows) {
                    if (tapped == null) tapped = find(window, cmd.substring(4).trim());
                }
                if (tapped == null) {
                    System.out.println("nothing to tap: " + cmd.substring(4).trim());
                    break;
                }
                View item = tapped; // a list or grid item is tapped through its AdapterView
                while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
                if (item.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) item.getParent();
                    // performItemClick fires the list's item listener, which performClick on the
                    // row would not.
                    int position = list.getPositionForView(item);
                    list.performItemClick(item, position, list.getItemIdAtPosition(position));
                    break;
                }
                while (!tapped.isClickable() && tapped.getParent() instanceof View) tapped = (View) tapped.getParent(); // a finger presses the clickable parent
                tapped.performClick();
                break;
            case "account":
                // "account" with no email sets null, so the next sign-in is cancelled.
                googleAccount = w.length > 1 ? w[1] : null;
                break;
            case "type":
                ((EditText) find(root(), w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "back":
                // Down then up, as one press, to the showing dialog if any, else the activity.
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (showingDialog() != null) showingDialog().dispatchKeyEvent(key);
                    else current.dispatchKeyEvent(key);
                }
                break;
            case "wait":
                // Each pass advances the looper clock by 20 ms, so delayed posts come due roughly
                // in real time, and step() prints changes during the wait.
                long end = System.currentTimeMillis() + Long.parseLong(w[1]);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    step();
                }
                break;
            case "unity":
                Method m = null;
                Activity game = null;
                int dot = w[1].lastIndexOf('.'); // a class's static method, e.g. com.gp.kiemde.GMOShare.shareScreen
                // A name with no dot is looked up on every opened activity, newest first; a dotted
                // name is a class's static method, called with a null target.
                for (Object a : dot < 0 ? opened.stream().map(ActivityController::get).toList() : List.of(Class.forName(w[1].substring(0, dot)))) {
                    for (Method c : (dot < 0 ? a.getClass() : (Class<?>) a).getMethods()) {
                        // The first public method with that name and one parameter if an argument
                        // was given, else none, is taken; the argument is passed as a String.
                        if (m == null && c.getName().equals(w[1].substring(dot + 1)) && c.getParameterCount() == (w.length > 2 ? 1 : 0)) {
                            m = c;
                            game = dot < 0 ? (Activity) a : null;
                        }
                    }
                }
                Object r = w.length > 2 ? m.invoke(game, w[2]) : m.invoke(game);
                if (m.getReturnType() != void.class) System.out.println("= " + r);
                break;
            default:
                System.out.println("commands: screen, tap <id name or text>, type <id name> <text>, account [email], back, wait <ms>, unity <method> [argument], quit");
        }
    }

    /** Runs what is due on the main thread, follows activity starts and prints a changed screen. */
    private void step() {
        // Runs what is due first, so the activity starts it causes can be collected below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Each open is followed by an idle, so activities started while the new one sets up are
        // picked up in the same loop.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) continue; // askPermissions plays it
            open(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (opened.size() > 1 && opened.peek().get().isFinishing()) opened.pop().pause().stop().destroy();
        current = opened.isEmpty() ? null : opened.peek().get();
        // Only the shown activity's permission requests are answered.
        if (current != null) askPermissions();
        // Play's purchase screen: answers the billing stand-in's buy intent with what it holds (paid or not)
        ShadowActivity.IntentSenderRequest buy = current == null ? null : shadowOf(current).getLastIntentSenderRequest();
        if (buy != null && buy != lastBuy) {
            lastBuy = buy;
            // The saved Intent of the buy request's PendingIntent is the answer; it counts as paid
            // only when it carries INAPP_PURCHASE_DATA.
            Intent answer = shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent();
            System.out.println("billing answers: " + answer.getExtras());
            shadowOf(current).callOnActivityResult(buy.requestCode,
                    answer.hasExtra("INAPP_PURCHASE_DATA") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs(); // what the stand-ins record, and the GMO hub's answers
        // Starting from logged prints only entries new since the last step, filtered by tag.
        for (; logged < logs.size(); logged++) {
            ShadowLog.LogItem l = logs.get(logged);
            if (l.tag.matches("AppsFlyer|FirebaseAnalytics|FacebookShare|SelriFen|SodaSDK|SODA_LOG_UNITY")) System.out.println(l.tag + ": " + l.msg);
        }
        // Compared by count, so several toasts in one step print just the latest text once.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        // Printed only when the description changed.
        String screen = describe();
        if (!screen.equals(lastScreen)) {
            lastScreen = screen;
            System.out.println(screen);
        }
    }

    private void open(Intent intent) {
        System.out.println("start activity: " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // An unresolved sign-in intent is answered as the account chooser: the result goes
        // straight to the shown activity, with the email extra when an account is set, and nothing
        // opens.
        if (ri == null && "com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(intent.getAction())) { // the account chooser
            System.out.println("Google account chooser answers: " + googleAccount);
            shadowOf(current).receiveResult(intent, googleAccount == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    googleAccount == null ? null : new Intent().putExtra("email", googleAccount));
            return;
        }
        if (ri == null) {
            System.out.println("no activity answers " + intent);
            return;
        }
        try {
            // setup() runs create, start and resume; on any failure the stack and current stay as
            // they were.
            Class<? extends Activity> c = Class.forName(ri.activityInfo.name).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
            current = controller.get();
            opened.push(controller);
        } catch (Exception e) {
            System.out.println("could not start " + ri.activityInfo.name + ": " + e);
        }
    }

    /** Plays the system's permission dialog for the activity's newest request: Allow or Deny. */
    private void askPermissions() {
        ShadowActivity.PermissionsRequest req = shadowOf(current).getLastRequestedPermission();
        if (req == null || req == permissionRequest) return;
        permissionRequest = req;
        // Captured so the answer goes to the activity that asked, even if another screen is shown
        // by then.
        Activity asker = current;
        DialogInterface.OnClickListener answer = (d, which) -> {
            boolean allow = which == DialogInterface.BUTTON_POSITIVE;
            // One answer covers the whole request: every permission gets the same result, and
            // grants are recorded only on Allow.
            if (allow) shadowOf(asker).grantPermissions(req.requestedPermissions);
            int[] results = new int[req.requestedPermissions.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            asker.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        };
        // Remembered so showingDialog() accepts it whatever screen owns it.
        systemDialog = new AlertDialog.Builder(asker).setTitle("[system] " + String.join(", ", req.requestedPermissions))
                .setPositiveButton("Allow", answer).setNegativeButton("Deny", answer).show();
    }

    /** The newest still showing dialog of the shown screen or the system. */
    private Dialog showingDialog() {
        // Newer dialogs come later in the list, so it is walked backwards; a dialog counts only
        // while showing and owned by the shown activity, or if it is the permission dialog.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && (d == systemDialog || owner(d.getContext()) == current)) return d;
        }
        return null;
    }

    /** The activity a window's context belongs to. */
    private static Activity owner(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        // Unwraps ContextWrappers until an Activity; null when the chain holds none.
        return c instanceof Activity ? (Activity) c : null;
    }

    private View root() {
        Dialog d = showingDialog();
        // Taps by text, typing and back go to a showing dialog before the activity.
        return d != null ? d.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    /**
     * Prints "[ClassName] text | text", then a dialog line, then one line per panel; a panel
     * without text is named by its first id.
     */
    private String describe() {
        if (current == null) return "[no activity]";
        List<String> texts = new ArrayList<>();
        texts(current.getWindow().getDecorView(), texts);
        StringBuilder sb = new StringBuilder("[" + current.getClass().getSimpleName() + "] " + String.join(" | ", texts));
        Dialog d = showingDialog();
        if (d != null) {
            List<String> dt = new ArrayList<>();
            texts(d.getWindow().getDecorView(), dt);
            sb.append("\n  [dialog] ").append(String.join(" | ", dt));
        }
        for (View panel : panels()) {
            List<String> pt = new ArrayList<>();
            texts(panel, pt);
            sb.append("\n  [panel] ").append(pt.isEmpty() ? idName(panel) : String.join(" | ", pt));
        }
        return sb.toString();
    }

    /** The shown windows the app added over the shown screen (the floating button, popups), oldest first. */
    private List<View> panels() {
        List<View> panels = new ArrayList<>();
        ShadowWindowManagerImpl windows = Shadow.extract(current.getSystemService(Activity.WINDOW_SERVICE));
        for (View w : windows.getViews()) {
            // Types at or above FIRST_SUB_WINDOW are kept, so the activity's and dialogs' own
            // application windows are left out.
            if (w.isShown() && ((WindowManager.LayoutParams) w.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                    && owner(w.getContext()) == current) {
                panels.add(w);
            }
        }
        return panels;
    }

    private static String idName(View v) {
        // A view's own id wins; otherwise the first named descendant in depth-first order, or ""
        // if none has one.
        if (v.getId() > 0) return v.getResources().getResourceEntryName(v.getId());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String name = idName(((ViewGroup) v).getChildAt(i));
            if (!name.isEmpty()) return name;
        }
        return "";
    }

    /**
     * A ViewPager's page is shown when it is the current item (its layout position; the pager's
     * scroll, drawn frame by frame on a device, doesn't move here), as are its decor views.
     */
    private static boolean shown(View v) {
        // Views outside a ViewPager, and the pager's decor views, always count as shown.
        if (!(v.getParent() instanceof ViewPager) || ((ViewPager.LayoutParams) v.getLayoutParams()).isDecor) return true;
        try {
            // position is not public, so it is read by reflection; a missing field ends in
            // IllegalStateException.
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(v.getLayoutParams()) == ((ViewPager) v.getParent()).getCurrentItem();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void texts(View v, List<String> out) {
        // An invisible or gone view hides its whole subtree, as does a ViewPager page that is not
        // current.
        if (v.getVisibility() != View.VISIBLE || !shown(v)) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        // getUrl() is null for a WebView that loaded nothing, printed as "null".
        if (v instanceof WebView) out.add("[web page] " + ((WebView) v).getUrl());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static View find(View v, String key) {
        // Depth-first, only through visible, shown views; the first match wins.
        if (v.getVisibility() != View.VISIBLE || !shown(v)) return null;
        if (v.getId() > 0) {
            try {
                // Ids without a resource entry make the lookup throw; those are ignored so tag and
                // text matching still run.
                if (v.getResources().getResourceEntryName(v.getId()).equals(key)) return v;
            } catch (Exception ignored) {
            }
        }
        // The key matches a tag equal to it or a TextView's exact text.
        if (key.equals(v.getTag()) || (v instanceof TextView && ((TextView) v).getText().toString().equals(key))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }
}
