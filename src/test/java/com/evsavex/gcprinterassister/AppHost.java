package com.evsavex.gcprinterassister;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evsavex.administrator.generalprinter.PrinterServiceStandIn;
import com.evsavex.gcmdm.MdmLoginProvider;
import com.evsavex.gcprinterassister.ui.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.config.ServerPushTest;
import app.core.BaseApplication;
import app.core.MainApplication;
import io.moquette.broker.Server;
import server.StandInServer;

/**
 * The host's part of a start, with Robolectric as Android: the stand-in server up on 127.0.0.1,
 * the MQTT broker on 127.0.0.1:50610, the app's server settings pointed at them, the other apps'
 * provider and print service and the paho service registered,
 * the manifest's Application created (MyApplication; on
 * the instrumentation looper, since the app runs its own main loop), the launcher activity
 * launched, each activity the app starts launched in turn while the main looper runs, then the
 * texts of the screen in front printed and a screenshot saved to target/screens/.
 * Run: mvn -q test -Dtest=AppHost   (-Dhost.seconds=N runs longer; -Dgc.mdm.imei=... gives the
 * device manager an imei for fast login; -Dhost.login=alice/secret logs in as that user).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = MyApplication.class)
public class AppHost {
    public static StandInServer server;
    public static Server broker;
    public Activity front;
    public ActivityController<? extends Activity> frontController;
    /** The activities behind the one in front, the last one on top. */
    public final List<ActivityController<? extends Activity>> below = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        // The device this host plays: the terminal with the built-in printer (before the
        // Application is created, which asks it).
        ShadowBuild.setManufacturer("GOODCOM");
        ShadowBuild.setModel("GT90");
        File data = new File("target/host-server");
        data.mkdirs();
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        server = new StandInServer(0, data).start();
        System.setProperty("gc.login.url", server.baseUrl() + "/v1/app/login");
        System.setProperty("gc.update.server1", server.baseUrl());
        System.setProperty("gc.update.server2", server.baseUrl());
        System.out.println("stand-in server " + server.baseUrl());
        broker = ServerPushTest.startBroker();
        System.out.println("MQTT broker tcp://127.0.0.1:50610");
    }

    @AfterClass
    public static void stopServers() {
        server.stop();
        broker.stopServer();
    }

    /**
     * Runs r on the main thread and moves the main looper's clock on until it has run (the splash
     * holds its frames back, so the runnable may wait for a frame).
     */
    public static void onMain(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                r.run();
            } finally {
                done.countDown();
            }
        });
        while (!done.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The display: frames come every 16 ms of the host's clock, which the loop below moves on.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The device's media player: each sound the app plays lasts a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            System.out.println("a sound plays");
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Other apps Android would resolve or bind by itself: the device manager's provider and the
        // print-service app.
        onMain(() -> Robolectric.setupContentProvider(MdmLoginProvider.class, MdmLoginProvider.AUTHORITY));
        String printApp = "com.evsavex.administrator.generalprinter";
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(printApp + ".PrinterService").setPackage(printApp),
                new ComponentName(printApp, printApp + ".PrinterService"), new PrinterServiceStandIn());
        long end = System.currentTimeMillis() + 10000;
        while (!BaseApplication.initialized && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        onMain(() -> {
            MainApplication.getFileSettings().save(2, server.baseUrl());
            MainApplication.getFileSettings().save(7, "127.0.0.1");
            ServerPushTest.registerMqttService(app);
        });
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        launch(main.setClassName(app, launchers.get(0).activityInfo.name));
        long seconds = Long.getLong("host.seconds", 15);
        for (long t = 0; t < seconds * 10; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
            } else if (front.isFinishing() && !below.isEmpty()) {
                back();
            }
        }
        onMain(() -> {
            System.out.println("=== " + front.getClass().getSimpleName());
            printTexts(front.getWindow().getDecorView());
            save(front.getWindow().getDecorView(), new File("target/screens/" + front.getClass().getSimpleName() + ".png"));
        });
    }

    public void launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("starting " + type.getSimpleName());
        onMain(() -> {
            // As Android does: the one in front pauses, the new one comes up, the old one stops
            // (and goes away if it finished itself).
            ActivityController<? extends Activity> before = frontController;
            if (before != null) {
                before.pause();
            }
            frontController = Robolectric.buildActivity(type, intent).setup();
            front = frontController.get();
            // The user taps Allow: the permissions the screen asks for are granted and the
            // result handed to it, as Android does.
            ShadowActivity.PermissionsRequest asked = shadowOf(front).getLastRequestedPermission();
            if (asked != null) {
                shadowOf(front.getApplication()).grantPermissions(asked.requestedPermissions);
                front.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
            }
            // -Dhost.login=user/password: the user types the account into the login screen and taps Log in.
            String login = System.getProperty("host.login");
            if (login != null && front instanceof LoginActivity) {
                LoginActivity screen = (LoginActivity) front;
                screen.userEdit.setText(login.substring(0, login.indexOf('/')));
                screen.passwordEdit.setText(login.substring(login.indexOf('/') + 1));
                screen.loginButton.performClick();
            }
            if (before != null) {
                before.stop();
                if (before.get().isFinishing()) {
                    before.destroy();
                    System.out.println("finished " + before.get().getClass().getSimpleName());
                } else {
                    below.add(before);
                }
            }
        });
    }

    /** The one in front finished itself: it goes, the one below comes back. */
    public void back() throws Exception {
        onMain(() -> {
            ActivityController<? extends Activity> finished = frontController;
            finished.pause();
            frontController = below.remove(below.size() - 1);
            front = frontController.get();
            frontController.restart().resume();
            finished.stop().destroy();
            System.out.println("finished " + finished.get().getClass().getSimpleName() + ", back to " + front.getClass().getSimpleName());
        });
    }

    public static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("[" + ((EditText) view).getText() + " | " + ((EditText) view).getHint() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static void save(View view, File file) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("screenshot " + file);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
