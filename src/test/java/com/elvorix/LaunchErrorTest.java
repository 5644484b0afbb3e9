/*
 * Runs the launcher activity under Robolectric against a local server that AppHost.serve starts on
 * a temporary folder. It covers the error dialog for a version fetch that gets no answer, and the
 * patched, zipped and repaired update paths. Each test launches the activity, then uses await,
 * which idles the main looper and polls until a dialog, started activity or reported event
 * appears. setUp binds the launcher's ECService to a real instance and installs ExitTrap, so
 * QUIT's exit is recorded instead of ending the JVM. tearDown removes the trap, frees any held
 * port and stops the server.
 */
package com.elvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.elvorix.common.ECService;
import com.elvorix.common.JamLaunchActivity;
import com.elvorix.crashreport.EventReporter;
import com.elvorix.download.AssetReader;
import com.elvorix.download.LogicTable;
import com.gp.kiemde.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;
import start.AppHost;

/** Launch errors (dialogs, RETRY, REPAIR, QUIT) and the zipped and patched updates. */
@RunWith(RobolectricTestRunner.class)
public class LaunchErrorTest {
    /**
     * The app's own native library. Its bytes are served as version 1, and changed() extends them
     * to make version 2.
     */
    static final File BUNDLED = new File("src/main/jniLibs/arm64-v8a/libgame.so");
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private StandInServer server;
    private ServerSocket down;
    /**
     * Receives the server's request log, so tests can assert which URLs were fetched. A server
     * restarted in a test writes here too.
     */
    private final ByteArrayOutputStream requests = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        EventReporter.setUrl(""); // a fresh process: no events URL until the version answer
        ECService ec = Robolectric.buildService(ECService.class).create().get();
        // The launcher's bind to ECService then connects to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ECService.class), ec.onBind(new Intent()));
        server = AppHost.serve(tmp.getRoot());
        server.log = new PrintStream(requests, true);
        // From here on, System.exit records its status and throws. tearDown must unset the manager
        // before the next test.
        ExitTrap.install();
    }

    @After
    public void tearDown() throws Exception {
        ExitTrap.remove();
        if (down != null) down.close();
        server.stop();
    }

    /** Stops the server but holds its port, closing every connection unanswered. */
    private void serverDown() throws Exception {
        server.stop();
        // Rebinding the server's loopback port 18080 means the app's requests still connect but
        // are closed without a reply. The socket is kept in down so the test or tearDown can close
        // it.
        ServerSocket s = down = new ServerSocket(18080, 50, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            // Loops until closing the socket makes accept throw, which ends the thread.
            try {
                while (true) s.accept().close();
            } catch (Exception closed) {
            }
        }).start();
    }

    /** Runs the main looper until the call gives a non-null result. */
    static <T> T await(Callable<T> c) throws Exception {
        // Polls every 20 ms for up to 20 s. The main looper is idled before each check so posted
        // callbacks run, and a null result means "not yet".
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = c.call();
            if (t != null) return t;
        }
        throw new AssertionError("timed out");
    }

    static Intent handOff(Application app) throws Exception {
        // getNextStartedActivity stays null until the launcher starts an activity, so this waits
        // for the hand-off intent.
        return await(() -> shadowOf(app).getNextStartedActivity());
    }

    private Activity launch() {
        return Robolectric.buildActivity(JamLaunchActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /** Waits for the error dialog and checks its title, message and buttons. */
    private AlertDialog dialog(int message, int positive, int negative) throws Exception {
        AlertDialog d = await(() -> {
            AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
            // Only a showing dialog is returned, so an earlier dismissed dialog cannot satisfy the
            // wait.
            return a != null && a.isShowing() ? a : null;
        });
        assertEquals(app.getString(R.string.ERROR), shadowOf(d).getTitle().toString());
        assertEquals(app.getString(message), shadowOf(d).getMessage().toString());
        assertEquals(app.getString(positive), d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(negative), d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return d;
    }

    private File serve(int version, String path, byte[] content) throws Exception {
        // For example, serve(2, "lib/arm64-v8a/libgame.so", b) writes b to
        // 2/lib/arm64-v8a/libgame.so under the temporary root.
        File f = new File(tmp.getRoot(), version + "/" + path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content);
        return f;
    }

    private static byte[] changed() throws Exception {
        byte[] old = Files.readAllBytes(BUNDLED.toPath());
        byte[] b = new byte[old.length + 200];
        // Copies every original byte, then appends 200 bytes whose value is their index cast to
        // byte. For a 1000-byte library, b[1000] is (byte) 1000, which is -24.
        for (int i = 0; i < b.length; i++) b[i] = i < old.length ? old[i] : (byte) i;
        return b;
    }

    private int savedLogicVersion() throws Exception {
        LogicTable saved = new LogicTable();
        // Parses the logic.lvl that the launcher saved after updating and returns the version it
        // records.
        saved.parse(new String(Files.readAllBytes(new File(AssetReader.getLogicDir(), "logic.lvl").toPath()), "UTF-8"));
        return saved.getVersion();
    }

    private String awaitEvent(int event) throws Exception {
        // Matching "&event=N&" with both ampersands stops, for example, event 105 from matching
        // inside "&event=1050&".
        return await(() -> server.events().stream().filter(e -> e.contains("&event=" + event + "&")).findFirst().orElse(null));
    }

    @Test
    public void versionFetchFailureShowsItsDialogAndRetryContinues() throws Exception {
        serverDown();
        launch();
        AlertDialog d = dialog(R.string.ERR_MSG_VERSION_FETCH, R.string.RETRY, R.string.QUIT);
        // A back key press and release must leave the dialog showing.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) d.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        assertTrue(d.isShowing());
        // The held port is freed before a fresh server starts on it, so RETRY reaches a working
        // server.
        down.close();
        down = null;
        server = AppHost.serve(tmp.getRoot());
        server.log = new PrintStream(requests, true);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("com.android.main.kiemde", handOff(app).getAction());
        // Waiting for event 1050 lets the reports that follow the version answer arrive before
        // 1203 is checked to be absent.
        awaitEvent(1050);
        // the retry report (1203) came before any events URL was known, so it was never sent
        assertFalse(server.events().toString(), server.events().toString().contains("&event=1203&"));
    }

    @Test
    public void quitExits() throws Exception {
        serverDown();
        Activity launcher = launch();
        dialog(R.string.ERR_MSG_VERSION_FETCH, R.string.RETRY, R.string.QUIT).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        try {
            // Idling runs the QUIT handler. Its System.exit throws ExitTrap's SecurityException
            // out of idle(), which is caught here.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
        }
        // Exactly one exit, with status 0.
        assertEquals("[0]", ExitTrap.statuses.toString());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void corruptedFileFailsItsPatchAndRepairWipesAndFetchesItAgain() throws Exception {
        // The first launch installs version 1, the bundled library unchanged. The installed file
        // is then corrupted and a stray file is added.
        serve(1, "lib/arm64-v8a/libgame.so", Files.readAllBytes(BUNDLED.toPath()));
        launch();
        handOff(app);
        File lib = new File(AssetReader.getNativeLibDir(), "libgame.so");
        Files.write(lib.toPath(), "corrupted".getBytes());
        File stray = new File(AssetReader.getNativeLibDir(), "stray.so");
        Files.write(stray.toPath(), "x".getBytes());
        File v2 = serve(2, "lib/arm64-v8a/libgame.so", changed());

        // Patching 1 to 2 fails on the corrupted library. REPAIR must remove stray.so and end with
        // version 2's library, the saved table at version 2, and event 1412 reported.
        launch();
        dialog(R.string.ERR_MSG_PATCH, R.string.REPAIR, R.string.QUIT).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        handOff(app);
        assertFalse(stray.exists());
        assertEquals(AssetReader.fileMd5(v2), AssetReader.fileMd5(lib));
        assertEquals(2, savedLogicVersion());
        awaitEvent(1412);
    }

    @Test
    public void patchedUpdateEndsWithTheNewFile() throws Exception {
        serve(1, "lib/arm64-v8a/libgame.so", Files.readAllBytes(BUNDLED.toPath()));
        File v2 = serve(2, "lib/arm64-v8a/libgame.so", changed());
        launch();
        handOff(app);
        // The patch path names the target version, then the source: patches/2/1/ for an update
        // from 1 to 2.
        assertTrue(requests.toString(), requests.toString().contains("GET /res/logic/patches/2/1/lib/arm64-v8a/libgame.so.patch"));
        assertEquals(AssetReader.fileMd5(v2), AssetReader.fileMd5(new File(AssetReader.getNativeLibDir(), "libgame.so")));
        assertEquals(2, savedLogicVersion());
    }

    @Test
    public void zippedUpdateEndsWithTheUnzippedFile() throws Exception {
        File extra = tmp.newFile("libextra.so");
        Files.write(extra.toPath(), changed());
        // Version 2 offers libextra.so only as a zip with one entry. The launcher must fetch it
        // from logic_zip and unpack it to match the raw bytes.
        File zip = new File(tmp.getRoot(), "2/lib/arm64-v8a/libextra.so.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("libextra.so"));
            out.write(Files.readAllBytes(extra.toPath()));
        }
        launch();
        handOff(app);
        assertTrue(requests.toString(), requests.toString().contains("GET /res/logic_zip/2/lib/arm64-v8a/libextra.so"));
        assertEquals(AssetReader.fileMd5(extra), AssetReader.fileMd5(new File(AssetReader.getNativeLibDir(), "libextra.so")));
        assertEquals(2, savedLogicVersion());
    }
}
