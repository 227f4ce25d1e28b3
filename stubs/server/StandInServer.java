package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's vendor server (not the real one): plain HTTP on 127.0.0.1 with
 * com.sun.net.httpserver. Start: {@code java server.StandInServer <port> <data folder>}.
 * The data folder holds what the server serves and keeps:
 * <ul>
 * <li>{@code version.txt}: the version it offers; the first {@code *.apk} in the folder is its APK</li>
 * <li>{@code accounts.txt}: sign-in accounts, one {@code name=password} a line</li>
 * <li>{@code settings.txt}: remote settings handed to each new terminal, {@code P<n>=<value>} lines;
 * {@code settings-<id>.txt}: a settings document for terminal {@code id}, taken in on its next poll</li>
 * <li>{@code uploads/}: where crash reports and uploaded log files are stored</li>
 * </ul>
 * Every reply is computed from the request; bodies carry no trailing newline.
 */
public class StandInServer {
    public static final String UPDATE = "/upload_img/GT90_Gc14p_update.php";

    public final File dataDir;
    public final HttpServer http;
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, String> pendingSettings = new HashMap<>();
    public final Map<String, String> terminals = new HashMap<>();
    public static final long POLL_WAIT = 1000;
    public int nextTerminal = 1;
    public int uploads = 0;
    public int logins = 0;

    public StandInServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        new File(dataDir, "uploads").mkdirs();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        // a settings poll waits for its document; the other requests go on meanwhile
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), new File(args[1]));
        server.http.start();
        System.out.println("stand-in server on " + server.baseUrl() + ", data " + server.dataDir);
    }

    public StandInServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals(UPDATE)) {
                reply(ex, 200, versionReply(query, ex.getRequestHeaders().getFirst("User-Agent")));
            } else if (path.startsWith("/apk/")) {
                sendFile(ex, new File(dataDir, new File(path).getName()));
            } else if (path.startsWith("/upload_img/GT90_gc14p_upload.") || path.startsWith("/upload_img/gt90_gc14p_uploadf.")) {
                reply(ex, 200, upload(ex, body));
            } else if (path.equals("/dl/upload_ini.php")) {
                reply(ex, 200, remoteSettings(ex.getRequestMethod(), query, new String(body, StandardCharsets.UTF_8)));
            } else if (path.endsWith("/app/login")) {
                reply(ex, 200, login(parseForm(new String(body, StandardCharsets.UTF_8))));
            } else {
                reply(ex, 404, "not found");
            }
        } catch (Exception e) {
            reply(ex, 500, "error: " + e);
        }
    }

    /** A:/U:/R: from the version in the User-Agent ("Gc(14p)/<version>"); M: with the APK's MD5. */
    String versionReply(Map<String, String> query, String userAgent) throws Exception {
        File apk = apkFile();
        if ("2".equals(query.get("update"))) {
            return apk == null ? "" : "M:" + md5(apk);
        }
        String offered = readText("version.txt").trim();
        String asked = userAgent == null ? "" : userAgent.substring(userAgent.indexOf('/') + 1);
        if (apk == null || offered.isEmpty() || compareVersions(offered, asked) <= 0) {
            return "R:It is the latest version";
        }
        if ("1".equals(query.get("update"))) {
            return "U:" + baseUrl() + "/apk/" + apk.getName();
        }
        return "A: L" + offered;
    }

    /** Compares the digit groups of two versions, e.g. "v1.0.10" is newer than "1.0.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9]+", " ").trim().split(" ");
        String[] y = b.replaceAll("[^0-9]+", " ").trim().split(" ");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    /** GET asks whether to upload (G); a form POST is a crash report, a multipart POST a log file. */
    String upload(HttpExchange ex, byte[] body) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            return "G";
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int head = text.indexOf("\r\n\r\n") + 4;
            int end = text.indexOf("\r\n" + boundary, head);
            String disposition = text.substring(0, head);
            int f = disposition.indexOf("filename=\"");
            String name = f < 0 ? "part" : disposition.substring(f + 10, disposition.indexOf('"', f + 10));
            File out = store(new File(name).getName(), body, head, end - head);
            return "R:received " + out.getName() + " " + (end - head) + " bytes";
        }
        store("crash.txt", body, 0, body.length);
        return "D:received " + body.length + " bytes";
    }

    synchronized File store(String name, byte[] data, int off, int len) throws IOException {
        File out = new File(new File(dataDir, "uploads"), (++uploads) + "-" + name);
        try (OutputStream os = Files.newOutputStream(out.toPath())) {
            os.write(data, off, len);
        }
        return out;
    }

    /**
     * Remote settings. POST registers the terminal named by I and answers its id (RET=0, ID=n),
     * the same id each time; a new terminal gets settings.txt as its pending document. GET with
     * ID hands that terminal its pending document: a file settings-<id>.txt dropped in the data
     * folder becomes it. S=ok clears it. A document of P<n>=<value> lines goes out after RET=0; one
     * that starts with its own RET= line (6: T/X/K lines, 7: an XML document) goes out as it is.
     * With nothing pending the reply is empty after waiting up to POLL_WAIT ms; an unknown ID
     * gets RET=4 (register again).
     */
    synchronized String remoteSettings(String method, Map<String, String> query, String body) throws Exception {
        if ("POST".equals(method)) {
            String key = parseForm(body).get("I");
            if (key == null) {
                return "RET=1\r\n";
            }
            if (!terminals.containsKey(key)) {
                terminals.put(key, String.valueOf(nextTerminal++));
                pendingSettings.put(terminals.get(key), readText("settings.txt"));
            }
            return "RET=0\r\nID=" + terminals.get(key) + "\r\n";
        }
        String id = query.get("ID");
        if (id == null || !terminals.containsValue(id)) {
            return "RET=4\r\n";
        }
        if ("ok".equals(query.get("S"))) {
            pendingSettings.remove(id);
        }
        long end = System.currentTimeMillis() + POLL_WAIT;
        String doc;
        while ((doc = pendingSettings(id)).isEmpty() && System.currentTimeMillis() < end) {
            wait(50);
        }
        if (doc.isEmpty() || doc.startsWith("RET=")) {
            return doc;
        }
        doc = doc.replaceAll("\r?\n", "\r\n");
        return "RET=0\r\n" + doc + (doc.endsWith("\r\n") ? "" : "\r\n");
    }

    String pendingSettings(String id) throws IOException {
        File drop = new File(dataDir, "settings-" + id + ".txt");
        if (drop.isFile()) {
            pendingSettings.put(id, readText(drop.getName()));
            drop.delete();
        }
        return pendingSettings.getOrDefault(id, "");
    }

    /** Password sign-in (login=0) checks accounts.txt and issues a token; token sign-in checks it. */
    synchronized String login(Map<String, String> form) throws IOException {
        logins++;
        String name;
        if ("0".equals(form.get("login"))) {
            name = form.get("name");
            if (name == null || name.isEmpty() || form.get("pwd") == null) {
                return "{\"status\":400,\"msg\":\"missing user or password\"}";
            }
            if (!form.get("pwd").equals(accounts().get(name))) {
                return "{\"status\":401,\"msg\":\"wrong user or password\"}";
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, name);
            return loginReply(token, name);
        }
        name = tokens.get(form.get("akey"));
        if (name == null) {
            return "{\"status\":401,\"msg\":\"token refused\"}";
        }
        return loginReply(form.get("akey"), name);
    }

    String loginReply(String token, String name) {
        return "{\"status\":200,\"msg\":\"ok\",\"msgId\":\"0\",\"content\":[{\"akey\":\"" + token
                + "\",\"published\":\"" + name + "/out\",\"subscribed\":\"" + name + "/in\",\"token\":\""
                + name + "\",\"time_stamp\":\"" + System.currentTimeMillis() + "\",\"web_hook\":0}]}";
    }

    Map<String, String> accounts() throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String line : readText("accounts.txt").split("\r?\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return map;
    }

    /** Sends a file whole, or from a "bytes=N-" range: 206 with Content-Range, 416 past the end. */
    void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            reply(ex, 404, "not found");
            return;
        }
        long total = file.length();
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (from >= total) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (total - 1) + "/" + total);
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + file.getName());
        ex.sendResponseHeaders(range == null ? 200 : 206, total - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }

    File apkFile() {
        File[] apks = dataDir.listFiles((d, n) -> n.endsWith(".apk"));
        return apks == null || apks.length == 0 ? null : apks[0];
    }

    String readText(String name) throws IOException {
        File f = new File(dataDir, name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    static String md5(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(Files.readAllBytes(file.toPath()));
        return String.format("%032x", new java.math.BigInteger(1, md.digest()));
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
