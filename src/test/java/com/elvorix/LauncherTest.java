/*
 * Starts the launcher from the package's launch intent under Robolectric, against a local server
 * on a temporary folder. It checks what the app sets up at start, that an update downloads the
 * served native libraries and is skipped once saved, the hand-off with and without an answer from
 * ECService, and the game activity's splash. launch() builds the activity, then idles the main
 * looper every 20 ms for up to 20 s until an activity is started. If none starts, the failure
 * message includes the server's request log. Files are served under the version 2 directory, with
 * repeatable random content.
 */
package com.elvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.elvorix.common.ECService;
import com.elvorix.common.JamLaunchActivity;
import com.elvorix.common.JamUnityActivity;
import com.elvorix.download.ApkUtil;
import com.elvorix.download.AssetReader;
import com.elvorix.download.LogicTable;
import com.ixmevia.sdk.SodaUnityContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Random;

import standin.StandInServer;
import start.AppHost;

/** App start, update and hand-off, emulator check (each from the launcher intent), the game activity's base. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private StandInServer server;
    private final ByteArrayOutputStream requests = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        server = AppHost.serve(tmp.getRoot());
        server.log = new PrintStream(requests, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the launcher and returns the activity intent it hands over to. */
    private Intent launch() throws Exception {
        Robolectric.buildActivity(JamLaunchActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
        }
        throw new AssertionError("no hand-off; server saw:\n" + requests);
    }

    private File serve(String path, int size) throws Exception {
        File f = new File(tmp.getRoot(), "2/" + path);
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        // Seeding with the size makes the bytes repeatable for each size, so the 700000- and
        // 3000-byte files differ from each other but not between runs.
        new Random(size).nextBytes(b);
        Files.write(f.toPath(), b);
        return f;
    }

    @Test
    public void appStartSetsUpCrashHandlingAndFiles() {
        // No activity is launched here; these are already in place after setUp's AppHost.install.
        assertEquals("com.elvorix.crashreport.CrashHandler", Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
        assertSame(app, ApkUtil.getAppContext());
        assertEquals(new File(app.getFilesDir(), "lib"), AssetReader.getNativeLibDir());
    }

    @Test
    public void updatesChangedFilesThenHandsOver() throws Exception {
        File big = serve("lib/arm64-v8a/libgame.so", 700000);
        File small = serve("lib/arm64-v8a/libextra.so", 3000);
        ECService ec = Robolectric.buildService(ECService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ECService.class), ec.onBind(new Intent()));

        assertEquals("com.android.main.kiemde", launch().getAction());
        // With ECService bound and answering, emulatorInfo is 0.
        assertEquals(0, (int) AppContext.emulatorInfo);
        for (File f : new File[] {big, small}) {
            assertEquals(AssetReader.fileMd5(f), AssetReader.fileMd5(new File(AssetReader.getNativeLibDir(), f.getName())));
        }
        // split gives more than two parts only if the path occurs at least twice (two occurrences
        // give three parts), so the 700000-byte library was requested more than once.
        assertTrue(requests.toString(), requests.toString().split("GET /res/logic/2/lib/arm64-v8a/libgame.so").length > 2);
        LogicTable saved = new LogicTable();
        saved.parse(new String(Files.readAllBytes(new File(AssetReader.getLogicDir(), "logic.lvl").toPath()), "UTF-8"));
        assertEquals(2, saved.getVersion());

        // On a second launch with the table saved at version 2, nothing under /res/logic/2/ may be
        // requested.
        requests.reset();
        assertNotNull(launch());
        assertFalse(requests.toString(), requests.toString().contains("/res/logic/2/"));
    }

    @Test
    public void handsOverAfterTheFallbackWhenTheEmulatorCheckNeverAnswers() throws Exception {
        // The bind is refused, so the launcher hands over only after its fallback of at least 2000
        // ms, and records -1.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ECService.class));
        long start = System.currentTimeMillis();
        assertEquals("com.android.main.kiemde", launch().getAction());
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(-1, (int) AppContext.emulatorInfo);
    }

    @Test
    public void gameActivityShowsThenHidesItsSplashAndAnswersItsCodePath() {
        JamUnityActivity game = Robolectric.buildActivity(SodaUnityContext.class, new Intent("com.android.main.kiemde")).setup().get();
        // The single child is the splash. After hideSplash, it is gone only once the main looper
        // idles.
        assertEquals(1, game.mUnityPlayer.getChildCount());
        game.hideSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, game.mUnityPlayer.getChildCount());
        assertEquals(app.getApplicationInfo().sourceDir, game.getPackageCodePath());
    }
}
