package com.evsavex.gcgeneralui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.evsavex.gcprinterassister.MainActivity;
import com.evsavex.gcprinterassister.R;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.core.BaseApplication;
import app.core.IdResources;
import app.core.MainApplication;
import app.download.RequestManagerTest;
import app.file.FileUtils2;
import app.log.Logger;
import server.StandInServer;

/** The upload screen against the stand-in server: logs zipped and sent, a picked file, no logs, server down. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class UploadLogActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public StandInServer server;
    public File logDir;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        // the settings of this test's application, not those a former test left in the statics
        RequestManagerTest.await(() -> BaseApplication.initialized && BaseApplication.settingsManager != null
                && BaseApplication.settingsManager.callback == RuntimeEnvironment.getApplication());
        server = new StandInServer(0, tmp.newFolder("server")).start();
        MainApplication.getFileSettings().putString(2, server.baseUrl());
        // the storage root stays that of the first test in this JVM: start with an empty log folder
        logDir = new File(FileUtils2.resolvePath("allaZa/log"));
        File[] old = logDir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public File[] stored() {
        File[] files = new File(server.dataDir, "uploads").listFiles();
        java.util.Arrays.sort(files);
        return files;
    }

    public String record(Activity screen) {
        return ((TextView) screen.findViewById(IdResources.activity_upload_log_record)).getText().toString();
    }

    public UploadLogActivity open() {
        return Robolectric.buildActivity(UploadLogActivity.class).setup().get();
    }

    /** The server's "G" asks whether to go on: confirm it. */
    public void confirmUpload(UploadLogActivity screen) throws InterruptedException {
        RequestManagerTest.await(() -> ShadowDialog.getLatestDialog() != screen.waitDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    public String logText() {
        File[] logs = logDir.listFiles();
        try {
            return logs == null || logs.length != 1 ? "" : new String(Files.readAllBytes(logs[0].toPath()));
        } catch (java.io.IOException e) {
            return "";
        }
    }

    public byte[] unzipOnly(File zip) throws Exception {
        try (ZipFile file = new ZipFile(zip)) {
            ZipEntry entry = file.entries().nextElement();
            return file.getInputStream(entry).readAllBytes();
        }
    }

    @Test
    public void logLinesArriveZippedAndTheLogsAreCleared() throws Exception {
        Logger.appendLog("first line");
        Logger.appendLog("second line");
        Logger.getInstance().flush();
        RequestManagerTest.await(() -> logText().contains("second line"));

        // opened from the main screen's entry, once the login has enabled it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.controlView.setEnabled(true);
        main.findViewById(R.id.btn_main_upload_log).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        while (started.getComponent() == null) {
            // past the permission request
            started = shadowOf(main).getNextStartedActivity();
        }
        UploadLogActivity screen = Robolectric.buildActivity(UploadLogActivity.class, started).setup().get();
        screen.findViewById(IdResources.activity_upload_log_progress_btn).performClick();
        confirmUpload(screen);
        RequestManagerTest.await(() -> record(screen).contains("The logs were uploaded"));

        File[] stored = stored();
        assertEquals(2, stored.length);
        assertTrue(stored[0].getName(), stored[0].getName().endsWith(".zip"));
        String lines = new String(unzipOnly(stored[0]));
        assertTrue(lines, lines.contains(": first line\n") && lines.contains(": second line\n"));
        // then the task list dump, and the uploaded logs are gone
        assertTrue(new String(Files.readAllBytes(stored[1].toPath())).contains("http:\n"));
        assertEquals(0, logDir.list().length);
    }

    @Test
    public void pickedFileArrivesByteForByteAndStays() throws Exception {
        File picked = tmp.newFile("receipt.bin");
        byte[] bytes = new byte[30000];
        new java.util.Random(7).nextBytes(bytes);
        Files.write(picked.toPath(), bytes);

        UploadLogActivity screen = open();
        screen.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        confirmUpload(screen);
        RequestManagerTest.await(() -> record(screen).contains("The file was uploaded"));

        File[] stored = stored();
        assertEquals(1, stored.length);
        assertArrayEquals(bytes, unzipOnly(stored[0]));
        assertTrue(picked.exists());
    }

    @Test
    public void withoutLogsTheScreenSaysSo() throws Exception {
        UploadLogActivity screen = open();
        screen.findViewById(IdResources.activity_upload_log_progress_btn).performClick();
        RequestManagerTest.await(() -> "There are no logs".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, screen.uploadMode);
        assertEquals(0, stored().length);
    }

    @Test
    public void serverDownShowsTheFailureAndDeletesNothing() throws Exception {
        logDir.mkdirs();
        Files.write(new File(logDir, "20260101.log").toPath(), "old line\n".getBytes());
        server.stop();

        UploadLogActivity screen = open();
        screen.findViewById(IdResources.activity_upload_log_progress_btn).performClick();
        RequestManagerTest.await(() -> record(screen).length() > 0);

        assertTrue(record(screen), record(screen).endsWith(" error: Connection refused\n"));
        assertEquals(0, screen.uploadMode);
        assertTrue(new File(logDir, "20260101.log").exists());
        assertFalse(screen.waitDialog.isShowing());
    }
}
