package app.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.evsavex.gcbasedialog.activity.MessageActivityDialog;
import com.evsavex.gcgeneralui.activity.DialogMessageActivity;
import com.evsavex.gcgeneralui.activity.VersionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.MainApplication;
import app.core.StringIds;
import app.download.RequestManagerTest;
import app.download2.TimerManager;
import app.file.FileUtils2;
import server.StandInServer;

/**
 * The upgrade against the stand-in server: the periodic check finds a newer version, the user
 * confirms, the APK downloads with progress on VersionActivity, its MD5 matches the server's and
 * the install dialog opens; then the latest-version, failure and mismatch branches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class UpgradeFlowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public StandInServer server;
    public File apk;
    public Application app;
    public final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("server");
        apk = new File(data, "gc-2.apk");
        byte[] bytes = new byte[60000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i % 251);
        }
        Files.write(apk.toPath(), bytes);
        Files.write(new File(data, "version.txt").toPath(), "v1.0.0.2".getBytes());
        server = new StandInServer(0, data).start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RequestManagerTest.awaitSettings();
        // the storage root and FileProvider's roots are kept from the first application of the
        // run: take this test's own
        FileUtils2.storageRoot = null;
        FileUtils2.initStorageRoot(app);
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        MainApplication.getFileSettings().putString(2, server.baseUrl());
        System.setProperty("gc.update.server1", "http://127.0.0.1:1");
        System.setProperty("gc.update.server2", "http://127.0.0.1:1");
    }

    @After
    public void tearDown() {
        server.stop();
        UpgradeAppHandle.instance = null;
        UpgradeDetectHandle.instance = null;
    }

    /** Runs the main looper until an activity of the class is started, and returns its intent. */
    public Intent awaitStarted(Class<?> cls) throws InterruptedException {
        BooleanSupplier found = () -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            return started.stream().anyMatch(i -> i.getComponent().getClassName().equals(cls.getName()));
        };
        RequestManagerTest.await(found);
        Intent intent = started.stream().filter(i -> i.getComponent().getClassName().equals(cls.getName())).findFirst().get();
        started.remove(intent);
        return intent;
    }

    public void startPeriodicCheck() {
        MainApplication.getFileSettings().setValue(26, String.valueOf(System.currentTimeMillis() - 61L * 86400000));
        MainApplication.getFileSettings().setValue(27, "v1.0.0.1");
        TimerManager.getInstance().postTask(new UpgradeDetectHandle(), 0, null);
    }

    @Test
    public void newVersionIsConfirmedDownloadedCheckedAndOffered() throws Exception {
        startPeriodicCheck();
        ActivityController<MessageActivityDialog> ask = Robolectric.buildActivity(MessageActivityDialog.class,
                awaitStarted(MessageActivityDialog.class)).setup();
        assertEquals(" Lv1.0.0.2", ask.get().tvMessage.getText().toString());
        ask.get().btnConfirm.performClick();
        ask.pause().stop().destroy();

        VersionActivity screen = Robolectric.buildActivity(VersionActivity.class, awaitStarted(VersionActivity.class)).setup().get();
        assertEquals(" Lv1.0.0.2", screen.infoView.getText().toString());
        expectInstallDialog(awaitStarted(DialogMessageActivity.class));
    }

    public void expectInstallDialog(Intent install) throws Exception {
        File saved = new File(install.getStringExtra("apkName"));
        assertEquals("gc-2.apk", saved.getName());
        assertEquals(RequestManagerTest.md5(apk), RequestManagerTest.md5(saved));
        // a package installer that takes the APK by its FileProvider address
        ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("content");
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
        DialogMessageActivity dialog = Robolectric.buildActivity(DialogMessageActivity.class, install).setup().get();
        assertEquals(app.getString(StringIds.activity_main_version_install), dialog.mMessageView.getText().toString());
        Intent view = shadowOf(dialog).getNextStartedActivityForResult().intent;
        assertEquals("com.evsavex.gcprinterassister.fileprovider", view.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }

    @Test
    public void versionScreenShowsTheDownloadProgress() throws Exception {
        UpgradeAppHandle.getInstance(server.baseUrl() + "/apk/gc-2.apk", "v1.0.0.2", "imei");
        ActivityController<VersionActivity> controller = Robolectric.buildActivity(VersionActivity.class).create();
        VersionActivity screen = controller.get();
        List<String> texts = new ArrayList<>();
        screen.checkButton.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                texts.add(s.toString());
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        controller.start().postCreate(null).resume().visible();
        assertEquals("v1.0.0.2", screen.infoView.getText().toString());
        Intent install = awaitStarted(DialogMessageActivity.class);
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("Downloading \\d+%")));
        // the button offers the install, and goes back once the task has handed over to the dialog
        assertEquals("Install", texts.get(texts.size() - 2));
        expectInstallDialog(install);
    }

    @Test
    public void sameVersionSaysLatestAndStoresTheCheckTime() throws Exception {
        Files.write(new File(server.dataDir, "version.txt").toPath(), "v1.0.0.1".getBytes());
        VersionActivity screen = Robolectric.buildActivity(VersionActivity.class).setup().get();
        RequestManagerTest.await(() -> screen.statusView.getText().toString().equals("This is the latest version"));
        assertEquals(View.VISIBLE, screen.currentVersionInfoLayout.getVisibility());
        // a check the user asks for ends the same way, and the button can check again
        screen.checkButton.performClick();
        String check = app.getString(StringIds.version_upgrade_btn);
        RequestManagerTest.await(() -> screen.checkButton.getText().toString().equals(check));
        assertEquals(0, screen.actionState);

        startPeriodicCheck();
        String before = MainApplication.getFileSettings().getValue(26);
        RequestManagerTest.await(() -> !before.equals(MainApplication.getFileSettings().getValue(26)));
    }

    @Test
    public void unreachableServerFallsBackToTheNextOne() throws Exception {
        Files.write(new File(server.dataDir, "version.txt").toPath(), "v1.0.0.1".getBytes());
        MainApplication.getFileSettings().putString(2, "http://127.0.0.1:1");
        System.setProperty("gc.update.server1", server.baseUrl());
        startPeriodicCheck();
        String before = MainApplication.getFileSettings().getValue(26);
        RequestManagerTest.await(() -> !before.equals(MainApplication.getFileSettings().getValue(26)));
    }

    @Test
    public void stoppedServerShowsTheFailure() throws Exception {
        server.stop();
        VersionActivity screen = Robolectric.buildActivity(VersionActivity.class).setup().get();
        RequestManagerTest.await(() -> screen.statusView.getCurrentTextColor() == 0xffff0000);
        assertTrue(screen.statusView.getText().toString(), screen.statusView.getText().length() > 0);
    }

    /** Downloads the server's version.txt as an APK: its MD5 is not the one the server names. */
    public void expectFailedInstall() throws Exception {
        UpgradeAppHandle.instance = null;
        UpgradeAppHandle handle = UpgradeAppHandle.getInstance(server.baseUrl() + "/apk/version.txt", "v1.0.0.2", "imei");
        TimerManager.getInstance().postTask(handle, 0, null);
        Intent failure = awaitStarted(MessageActivityDialog.class);
        assertEquals(app.getString(StringIds.tips_upgrade_failed),
                ((params.DialogCallback) failure.getSerializableExtra("params")).message);
        assertTrue(started.toString(), started.isEmpty());
    }

    @Test
    public void md5MismatchOrEmptyReplyReportsFailure() throws Exception {
        expectFailedInstall();
        assertTrue(!new File(UpgradeAppHandle.instance.apkPath).exists());
        apk.delete();
        expectFailedInstall();
    }
}
