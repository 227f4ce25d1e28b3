package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import listener.DownloadListener;
import server.StandInServer;

/** The HTTP engine against the stand-in server: GET to memory or file, resume, MD5, POST, upload. */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public StandInServer server;
    public File apk;

    /** Records every callback in order, e.g. "data:...", "progress:2:md5", "error:0:text". */
    public static class Recorder extends DownloadListener {
        public final List<String> events = new ArrayList<>();
        public boolean done;

        @Override
        public void onData(byte[] data) {
            events.add("data:" + new String(data));
            done = true;
        }

        @Override
        public void onError(String error, int errno) {
            events.add("error:" + errno + ":" + error);
            done = true;
        }

        @Override
        public void onProgress(int what, int value, String text) {
            events.add("progress:" + what + (what == 2 ? ":" + text : ""));
            done |= what == 2;
        }

        @Override
        public void onRedirect(String url) {
            events.add("redirect:" + url);
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        File data = tmp.newFolder("server");
        byte[] bytes = new byte[50000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        apk = new File(data, "gc.apk");
        Files.write(apk.toPath(), bytes);
        Files.write(new File(data, "version.txt").toPath(), "v9.0".getBytes());
        server = new StandInServer(0, data).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Statics outlive a test: waits until this test's application has loaded its own settings. */
    public static void awaitSettings() throws InterruptedException {
        await(() -> app.core.BaseApplication.initialized && app.core.BaseApplication.settingsManager != null
                && app.core.BaseApplication.settingsManager.callback == org.robolectric.RuntimeEnvironment.getApplication());
    }

    public Recorder run(RequestBuilder request) throws InterruptedException {
        Recorder recorder = new Recorder();
        Object handle = RequestManager.getInstance().submit(request, recorder);
        assertTrue(handle != null);
        await(() -> recorder.done);
        return recorder;
    }

    /** A GET of path on the stand-in server, with its query, saved to file when one is given. */
    public RequestBuilder get(String path, String query, String file) {
        RequestBuilder request = new RequestBuilder();
        request.url = server.baseUrl() + path;
        request.body = query;
        request.filePath = file;
        return request;
    }

    @Test
    public void getIntoMemory() throws Exception {
        RequestBuilder request = get(StandInServer.UPDATE, null, null);
        request.addParam("update", "2");
        assertEquals("[data:M:" + md5(apk) + "]", run(request).events.toString());
    }

    @Test
    public void getIntoFileReportsProgressAndMd5() throws Exception {
        File out = new File(tmp.getRoot(), "dl/gc.apk");
        RequestBuilder request = get("/apk/gc.apk", null, out.getPath());
        request.checkMd5 = true;
        List<String> events = run(request).events;
        assertEquals("progress:5", events.get(0));
        assertEquals("progress:2:" + md5(apk), events.get(events.size() - 1));
        assertTrue(events.contains("progress:1"));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(out.toPath()));

        // a chunked answer gives no length, and its body is still saved whole
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(Files.readAllBytes(apk.toPath()));
            exchange.close();
        });
        chunked.start();
        try {
            request.url = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/apk/gc.apk";
            out = new File(tmp.getRoot(), "dl/chunked.apk");
            request.filePath = out.getPath();
            events = run(request).events;
        } finally {
            chunked.stop(0);
        }
        assertEquals("progress:2:" + md5(apk), events.get(events.size() - 1));
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void resumeAppendsTheRestAndFinishedFileCountsAsDone() throws Exception {
        byte[] all = Files.readAllBytes(apk.toPath());
        File out = tmp.newFile("part.apk");
        Files.write(out.toPath(), java.util.Arrays.copyOf(all, 20000));
        RequestBuilder request = get("/apk/gc.apk", null, out.getPath());
        request.resumeOffset = 20000;
        request.checkMd5 = true;
        List<String> events = run(request).events;
        assertEquals("progress:2:" + md5(apk), events.get(events.size() - 1));
        assertArrayEquals(all, Files.readAllBytes(out.toPath()));
        // the server answers 416 to a range past the end: the file stands as complete
        request.resumeOffset = all.length;
        assertEquals("[progress:2:" + md5(apk) + "]", run(request).events.toString().replaceAll("progress:6, ", ""));
    }

    @Test
    public void rawPostAndMultipartUploadReachTheServer() throws Exception {
        RequestBuilder post = get("/upload_img/GT90_gc14p_upload.php", "BRAND:x\nlog", null);
        post.mode = 1;
        assertEquals("[data:D:received 11 bytes]", run(post).events.toString());

        File log = tmp.newFile("today.log");
        Files.write(log.toPath(), "line one\nline two".getBytes());
        RequestBuilder upload = get("/upload_img/gt90_gc14p_uploadf.", "file", log.getPath());
        upload.mode = 1;
        List<String> events = run(upload).events;
        assertEquals("data:R:received 2-today.log 17 bytes", events.get(events.size() - 1));
        assertEquals("line one\nline two", new String(Files.readAllBytes(
                new File(server.dataDir, "uploads/2-today.log").toPath())));
    }

    @Test
    public void unresolvedHostFallsBackToItsCachedAddress() throws Exception {
        RequestBuilder request = get(StandInServer.UPDATE, null, null);
        request.url = request.url.replace("127.0.0.1", "vendor.invalid");
        request.addParam("update", "2");
        assertTrue(run(request).events.get(0).startsWith("error:0:dns error"));
        synchronized (HeaderUtils.EMPTY_BYTES) {
            HeaderUtils.pairs.add(new NameValuePair("vendor.invalid", "127.0.0.1"));
        }
        assertEquals("[data:M:" + md5(apk) + "]", run(request).events.toString());
    }

    @Test
    public void errorsCarryTheirText() throws Exception {
        assertEquals("[error:0:http 404 error!]", run(get("/nothing", null, null)).events.toString());
        server.stop();
        List<String> events = run(get(StandInServer.UPDATE, null, null)).events;
        assertTrue(events.toString(), events.size() == 1 && events.get(0).startsWith("error:0:"));
    }

    public static String md5(File file) throws Exception {
        java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
        return String.format("%032x", new java.math.BigInteger(1, md.digest(Files.readAllBytes(file.toPath()))));
    }
}
