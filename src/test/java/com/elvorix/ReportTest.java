/*
 * Checks crash capture and upload, and the events a launch reports, against a local server.
 * crashAndPost crashes a background thread; the app's handler writes crash/crash_0.log, exits with
 * status 1 and starts JamService. The test then runs that service start itself and waits for the
 * service's own exit, after which the server must hold one report. setUp keeps the app's uncaught
 * handler, and tearDown restores it and unsets ExitTrap.
 */
package com.elvorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.elvorix.common.ECService;
import com.elvorix.common.JamLaunchActivity;
import com.elvorix.common.JamService;
import com.elvorix.crashreport.EventReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import start.AppHost;

/** Crash capture and upload, event reports. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private StandInServer server;
    private Thread.UncaughtExceptionHandler appHandler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        // Saved because crashAndPost replaces the default handler; tearDown puts it back for later
        // tests.
        appHandler = Thread.getDefaultUncaughtExceptionHandler();
        server = AppHost.serve(tmp.getRoot());
        ExitTrap.install();
    }

    @After
    public void tearDown() {
        ExitTrap.remove();
        Thread.setDefaultUncaughtExceptionHandler(appHandler);
        server.stop();
    }

    /** Crashes a thread of the app, then runs the JamService start the crash asked for until its post ends. */
    private File crashAndPost() throws Exception {
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("forced crash");
        });
        crashing.start();
        // join returns after the uncaught handler has run on that thread, so the crash file and
        // the exit status are already in place.
        crashing.join();
        File crash = new File(app.getFilesDir(), "crash/crash_0.log");
        assertTrue(new String(Files.readAllBytes(crash.toPath()), "UTF-8").contains("IllegalStateException: forced crash"));
        // One exit so far: the crash handler's, with status 1.
        assertEquals("[1]", ExitTrap.statuses.toString());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(JamService.class.getName(), start.getComponent().getClassName());
        // the post thread's System.exit must not reach the app's crash handler again
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        Robolectric.buildService(JamService.class, start).create().startCommand(0, 1);
        // The post ends with a second exit, so two recorded statuses mean the upload has finished.
        LaunchErrorTest.await(() -> ExitTrap.statuses.size() == 2 ? true : null);
        assertEquals(1, server.crashReports().size());
        String report = server.crashReports().get(0);
        // The report carries the crash file's path and its text, with the ADB-LOGS section after
        // the crash text.
        assertTrue(report, report.contains(">> CRASH:" + crash.getAbsolutePath()) && report.contains("forced crash")
                && report.indexOf(">> ADB-LOGS:") > report.indexOf("forced crash"));
        return crash;
    }

    @Test
    public void crashIsSavedAndPostedThenDeleted() throws Exception {
        assertFalse(crashAndPost().exists());
        // A later start, with start id 2 and a null intent, answers START_NOT_STICKY.
        assertEquals(Service.START_NOT_STICKY, new JamService().onStartCommand(null, 0, 2));
    }

    @Test
    public void refusedCrashPostKeepsTheFile() throws Exception {
        server.refuseCrashReports(true);
        // When the server refuses the post, the crash file is not deleted.
        assertTrue(crashAndPost().exists());
    }

    @Test
    public void launchSendsItsEventsInOrder() throws Exception {
        // No events URL is set, as in a fresh process.
        EventReporter.setUrl("");
        File lib = new File(tmp.getRoot(), "2/lib/arm64-v8a/libextra.so");
        lib.getParentFile().mkdirs();
        Files.write(lib.toPath(), new byte[3000]);
        ECService ec = Robolectric.buildService(ECService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ECService.class), ec.onBind(new Intent()));
        Robolectric.buildActivity(JamLaunchActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        LaunchErrorTest.handOff(app);
        // Five events: 1000, 1001, 1002, 1003 and 1050.
        LaunchErrorTest.await(() -> server.events().size() == 5 ? true : null);
        // each GET runs on its own thread, so the order sent is the order of the time parameters
        List<Long> times = new ArrayList<>();
        String launchId = null;
        for (int event : new int[] {1000, 1001, 1002, 1003, 1050}) {
            String q = server.events().stream().filter(e -> e.contains("&event=" + event + "&")).findFirst().get();
            assertTrue(q, q.startsWith("app=com.gp.kiemde&launchId=") && q.contains("&v=1&deviceId=") && q.contains("&params=&time="));
            // Splitting "app=com.gp.kiemde&launchId=X&..." on & puts "launchId=X" at index 1.
            // Every event must carry the same value.
            String id = q.split("&")[1];
            assertTrue(launchId == null || launchId.equals(id));
            launchId = id;
            // time is the last parameter, so everything after "&time=" (6 characters) is the
            // number.
            times.add(Long.parseLong(q.substring(q.indexOf("&time=") + 6)));
        }
        for (int i = 1; i < times.size(); i++) assertTrue(times.toString(), times.get(i - 1) <= times.get(i));
    }
}
