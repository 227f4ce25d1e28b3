package app.download3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.core.MainApplication;
import app.core.StringIds;
import app.dispatch.Dispatcher;
import app.download.RequestManagerTest;
import app.notify.TaskManager;
import server.StandInServer;

/** The version query and the resumable APK download of download3 against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class VersionCheckTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public StandInServer server;
    public File apk;
    public final List<String> results = new ArrayList<>();
    public final Dispatcher recorder = (code, ok, status, result, message) ->
            results.add(code + ":" + ok + ":" + status + ":" + result + (message == null ? "" : ":" + message));

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("server");
        apk = new File(data, "gc-2.apk");
        Files.write(apk.toPath(), new byte[40000]);
        Files.write(new File(data, "version.txt").toPath(), "v1.0.0.2".getBytes());
        server = new StandInServer(0, data).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public String check(String update) throws InterruptedException {
        results.clear();
        new VersionCheckTask(recorder, 5, server.baseUrl() + StandInServer.UPDATE, "imei", "v", 0, null, update).start();
        RequestManagerTest.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void versionReplyReachesTheDispatcher() throws Exception {
        assertEquals("5:true:0:A: Lv1.0.0.2", check("0"));
        assertEquals("5:true:0:U:" + server.baseUrl() + "/apk/gc-2.apk", check("1"));
        assertEquals("5:true:0:M:" + RequestManagerTest.md5(apk), check("2"));
        Files.write(new File(server.dataDir, "version.txt").toPath(), "v1.0.0.1".getBytes());
        assertEquals("5:true:0:R:It is the latest version", check("0"));
    }

    @Test
    public void emptyReplyAndStoppedServerFail() throws Exception {
        apk.delete();
        assertEquals("5:false:" + StringIds.tips_error + ":null", check("2"));
        server.stop();
        assertTrue(check("0").startsWith("5:false:" + StringIds.tips_connect_failed + ":null:"));
    }

    @Test
    public void apkDownloadsWithProgressAfterTheOldFileIsDeleted() throws Exception {
        File target = new File(tmp.getRoot(), "gradle/gc-2.apk");
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), new byte[123]);
        UrlDownloadTask task = new UrlDownloadTask(recorder, 0);
        task.url = server.baseUrl() + "/apk/gc-2.apk";
        task.savePath = target.getPath();
        task.requestToken = TaskManager.getInstance().submit(new FileSizeTask(target.getPath(), true), task);
        RequestManagerTest.await(() -> results.size() > 0 && results.get(results.size() - 1).startsWith("0:true:2:"));
        assertEquals("0:true:5:0", results.get(0));
        assertTrue(results.toString(), results.contains("0:true:1:100"));
        // done: the saved path, with the server's Content-Disposition as the text
        assertEquals("0:true:2:" + target.getPath() + ":attachment; filename=gc-2.apk", results.get(results.size() - 1));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(target.toPath()));
    }
}
