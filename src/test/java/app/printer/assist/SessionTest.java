package app.printer.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evsavex.gcprinterassister.MainActivity;
import com.evsavex.gcprinterassister.MyApplication;
import com.evsavex.gcprinterassister.StarPrinterService;
import com.evsavex.gcprinterassister.broadcasts.BootReceiver;
import com.evsavex.gcprinterassister.broadcasts.Timer0ClockReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

import app.config.ServerControlHandler;
import app.core.MainApplication;
import app.crash.CrashHandler;
import app.download2.TimerManager;
import app.file.FileUtils2;
import app.log.Logger;
import app.status.SdkHandler;
import app.status.StatusWatchHandler;
import printer.login.LoginManagerTest;
import server.StandInServer;

/** The session the app starts: boot, the printer service, the daily alarm, the login at network up, crashes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SessionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public StandInServer server;
    public Application application;

    @Before
    public void setUp() throws Exception {
        PrinterAssistHandler.instance = null;
        StatusWatchHandler.instance = null;
        MyApplication.appHandle = 0;
        application = RuntimeEnvironment.getApplication();
        server = LoginManagerTest.startServer(tmp.newFolder("server"));
    }

    @After
    public void tearDown() {
        server.stop();
        // the session's relay sockets outlive the test otherwise
        if (SdkHandler.instance != null) {
            SdkHandler.instance.stop();
        }
    }

    @Test
    public void bootPostsTheSessionWhichStartsTheServiceAndArmsTheDailyAlarm() throws Exception {
        new BootReceiver().onReceive(application, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(MyApplication.appHandle > 0);
        assertTrue(MyApplication.pendingExit);
        LoginManagerTest.await(() -> PrinterAssistHandler.getInstance().sessionId == MyApplication.appHandle);
        Intent service = shadowOf(application).getNextStartedService();
        assertEquals(StarPrinterService.class.getName(), service.getComponent().getClassName());
        LoginManagerTest.await(() -> ServerControlHandler.getInstance().handlerId != 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        LoginManagerTest.await(() -> alarms.getScheduledAlarms().size() == 1);
        Intent tick = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        assertEquals("com.evsavex.receiver.TIMER_0_CLOCK", tick.getAction());
        assertEquals(application.getPackageName(), tick.getPackage());
        // a second boot broadcast posts nothing new
        int handle = MyApplication.appHandle;
        new BootReceiver().onReceive(application, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(handle, MyApplication.appHandle);
    }

    @Test
    public void printerServiceGoesForegroundAndStartsTheStatusWatch() throws Exception {
        PrinterAssistHandler.instance = null;
        MyApplication.appHandle = TimerManager.getInstance().postTask(PrinterAssistHandler.getInstance(), 0, null);
        LoginManagerTest.await(() -> PrinterAssistHandler.getInstance().sessionId != 0);
        StarPrinterService service = Robolectric.buildService(StarPrinterService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertNotNull(((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("AllaZa"));
        LoginManagerTest.await(() -> StatusWatchHandler.getInstance().taskId != 0);
        assertEquals(StatusWatchHandler.getInstance().taskId, PrinterAssistHandler.getInstance().statusWatchTimer);
    }

    @Test
    public void theSessionStartsItsWorkWhenTheMainScreenAttaches() throws Exception {
        shadowOf(application).grantPermissions("android.permission.READ_PHONE_STATE");
        PrinterAssistHandler session = PrinterAssistHandler.getInstance();
        MyApplication.appHandle = TimerManager.getInstance().postTask(session, 0, null);
        LoginManagerTest.await(() -> session.sessionId != 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginManagerTest.await(() -> ServerControlHandler.getInstance().networkLevel == 3);
        // not after the 60 polls it waits for a screen otherwise
        assertTrue(session.waitCount < 60);
    }

    @Test
    public void storedAccountLogsInOnceTheNetworkIsUp() throws Exception {
        MainApplication.getFileSettings().putString(5, "alice");
        MainApplication.getFileSettings().putString(13, "secret");
        shadowOf(application).grantPermissions("android.permission.READ_PHONE_STATE");
        new BootReceiver().onReceive(application, new Intent(Intent.ACTION_BOOT_COMPLETED));
        LoginManagerTest.await(() -> LoginManagerTest.lastLoginStatus() == 1);
        assertEquals(2, server.logins);
    }

    @Test
    public void aCrashedThreadIsLoggedAndTheAppGoesOn() throws Exception {
        CrashHandler.INSTANCE.enabled = false;
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.INSTANCE);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("worker boom");
        }, "worker");
        thread.start();
        thread.join();
        File log = new File(FileUtils2.resolvePath(Logger.getInstance().logDir));
        LoginManagerTest.await(() -> logText(log).contains("worker boom"));
        assertTrue(logText(log).contains("UNCAUGHT EXCEPTION (worker)"));
    }

    @Test
    public void logOutOfSpaceDeletesTheOlderLogFiles() throws Exception {
        File dir = new File(FileUtils2.resolvePath(Logger.getInstance().logDir));
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
        for (int day = 1; day <= 3; day++) {
            File f = new File(dir, "2026120" + day + ".log");
            Files.write(f.toPath(), "line\n".getBytes());
            f.setLastModified(1_700_000_000_000L + day * 86_400_000L);
        }
        TimerManager.getInstance().sendMessage(562, 1, 0, null);
        LoginManagerTest.await(() -> dir.listFiles().length == 1);
        assertEquals("20261203.log", dir.listFiles()[0].getName());
    }

    public static String logText(File dir) {
        StringBuilder text = new StringBuilder();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                text.append(new String(Files.readAllBytes(files[i].toPath())));
            } catch (java.io.IOException e) {
                // a file deleted meanwhile
            }
        }
        return text.toString();
    }
}
