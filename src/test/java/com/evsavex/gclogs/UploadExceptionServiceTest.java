package com.evsavex.gclogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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
import java.util.List;

import server.StandInServer;

/** A crash report goes GET (answer G) then POST to the stand-in server; the reply is broadcast. */
@RunWith(RobolectricTestRunner.class)
public class UploadExceptionServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public StandInServer server;
    public Application app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0, tmp.newFolder()).start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public UploadExceptionService startAndRun(String serverUrl) {
        UploadExceptionService.startUploadService(app, serverUrl, "/upload_img/GT90_gc14p_upload.", "Gc(14p)",
                "java.lang.IllegalStateException", "860000000000001", "", "v1.0.0.1", "---log---\nboom");
        Intent intent = shadowOf(app).getNextStartedService();
        UploadExceptionService service = Robolectric.buildIntentService(UploadExceptionService.class, intent).create().get();
        service.onHandleIntent(intent);
        return service;
    }

    public String lastTips() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.evsavex.gcanyorder.SHOW_UPLOAD_TIPS_DIALOG", last.getAction());
        return last.getStringExtra("tips");
    }

    @Test
    public void crashReportArrivesAtTheServer() throws Exception {
        startAndRun(server.baseUrl());
        File[] stored = new File(server.dataDir, "uploads").listFiles();
        assertEquals(1, stored.length);
        String report = new String(Files.readAllBytes(stored[0].toPath()));
        assertTrue(report, report.startsWith("BRAND:") && report.endsWith("SDK INI:" + android.os.Build.VERSION.SDK_INT + "\n---log---\nboom"));
        assertEquals("received " + report.length() + " bytes", lastTips());
    }

    @Test
    public void serverCommandsRedirectOrShowTips() throws Exception {
        UploadExceptionService service = startAndRun("http://127.0.0.1:1");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        service.dispatchCommand("p=127.0.0.1:" + server.http.getAddress().getPort());
        assertEquals(1, new File(server.dataDir, "uploads").listFiles().length);
        service.dispatchCommand("S:server busy");
        assertEquals("server busy", lastTips());
        assertEquals(1, shadowOf(app).getBroadcastIntents().get(1).getIntExtra("update_status", 0));
    }
}
