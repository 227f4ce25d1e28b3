/*
 * Runs one HTTP request per task on the thread that calls run(). The request is a GET, a plain
 * POST or a multipart file upload, picked from the mode and file path copied out of a
 * RequestBuilder. A GET's body is either kept in memory or saved to a file, with resume support.
 * Each request method opens this.connection and, for plain http, connects through resolveAddress
 * to a literal IP while sending the original Host header. Results go out through postResult,
 * notifyProgress and notifyError, which post BodyTask and CallbackTask objects to the Handler made
 * in the constructor. cancel() sets a flag that the loops check between reads and closes the
 * connection, and when run ends the task removes itself from its TaskQueue.
 */
package app.download;

import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import app.file.FileUtils2;
import app.file.LogHelper;
import listener.DownloadListener;
import app.text.TextBuilder;
import app.util.NetworkUtils;

/**
 * After run() the task has active false and its listener, registry and connection cleared, and
 * nothing here resets them, so a second run would report to no listener.
 */
public class DownloadTask implements Runnable {
    /**
     * Open connection of the request in progress, or null. The request methods assign it without
     * the lock, while disconnect and the end of run clear it while holding lock.
     */
    public HttpURLConnection connection = null;
    /**
     * Zero-length array used only as a monitor around connection; cancel also enters it so that it
     * waits for any thread inside such a section.
     */
    public final byte[] lock = new byte[0];
    /**
     * Bytes already on disk, copied from the builder. A positive value adds a RANGE header to GET
     * and POST unless the caller set one, and saveToFile appends after that many bytes.
     */
    public long resumeOffset = -1L;
    /**
     * Queue whose tasks list holds this task; run removes the task under TaskQueue.LOCK and then
     * clears this field.
     */
    public TaskQueue registry = null;
    public Object tag = null;
    /**
     * True from construction until run finishes.
     */
    public boolean active = true;
    /**
     * True only while run executes.
     */
    public boolean running = false;
    public final long startTime = System.currentTimeMillis();
    /**
     * When set, request, header and body logging is skipped; the messages given to notifyError and
     * the Err3_0 and Err3_1 fallback lines are still logged.
     */
    public final boolean silent;
    /**
     * 0 selects GET; any other value selects an upload when filePath is non-empty, otherwise a
     * POST.
     */
    public final int mode;
    public final String url;
    /**
     * Target file for GET downloads and source file for uploads; when null, a GET returns its body
     * in memory through readBody.
     */
    public final String filePath;
    /**
     * Milliseconds; a value below 1 becomes 30000 in the constructor.
     */
    public int connectTimeout;
    /**
     * Milliseconds; a value below 1 becomes 20000 in the constructor.
     */
    public int readTimeout;
    public final List<NameValuePair> params;
    public final List<NameValuePair> headers;
    /**
     * Sent as the POST body, appended to the URL as query text for GET, or used as the form field
     * name for uploads.
     */
    public final String body;
    /**
     * Receives results through tasks posted to handler; set to null when run ends.
     */
    public DownloadListener listener;
    /**
     * Set by cancel; the send, copy and hash loops check it after each read and stop early.
     */
    public boolean cancelled;
    /**
     * When set, a finished download is reported as the hex MD5 of the file instead of the
     * content-disposition header.
     */
    public final boolean checkMd5;
    public Handler handler;

    /**
     * new Handler() binds to the Looper of the constructing thread. The task therefore has to be
     * built on a thread that has a Looper, and every listener callback runs on that thread. The
     * builder's lists are kept by reference.
     */
    public DownloadTask(RequestBuilder requestBuilder, DownloadListener downloadListener) {
        this.silent = requestBuilder.silent;
        this.mode = requestBuilder.mode;
        this.url = requestBuilder.url;
        this.filePath = requestBuilder.filePath;
        this.resumeOffset = requestBuilder.resumeOffset;
        this.connectTimeout = requestBuilder.connectTimeout;
        this.readTimeout = requestBuilder.readTimeout;
        this.params = requestBuilder.params;
        this.headers = requestBuilder.headers;
        this.body = requestBuilder.body;
        this.listener = downloadListener;
        this.cancelled = false;
        this.checkMd5 = requestBuilder.checkMd5;
        if (this.connectTimeout < 1) {
            this.connectTimeout = 30000;
        }
        if (this.readTimeout < 1) {
            this.readTimeout = 20000;
        }
        this.handler = new Handler();
    }

    /**
     * Sends filePath as one multipart/form-data part named paramName, and passes the response body
     * to readBody on 200 or 206. Content-Length is set before sending, so the part header, the
     * file bytes and the closing boundary must add up to exactly that count. On cancel the loop
     * stops, the closing boundary and the response are skipped, and nothing further is reported
     * from here.
     */
    public final void uploadFile(String address, List<NameValuePair> headers, final String paramName, String filePath, final int connectTimeout, final int readTimeout, final DownloadListener listener) throws IOException {
        // The boundary ends in the current time in milliseconds; per multipart rules it must not
        // appear inside the file bytes.
        final String BOUNDARY = TextBuilder.newBuilder("----WebKitFormBoundaryExample").append(System.currentTimeMillis()).toString();
        File file = new File(filePath);
        InputStream inputStream = null;
        InputStream fileInputStream = null;
        // set once the response has been reported, so a failure while reporting it is not reported again
        boolean responseHandled = false;
        try {
            try {
                URL url = new URL(address);
                String literalAddress = null;
                // Only plain http goes through resolveAddress; https always connects by host name.
                if (!address.regionMatches(true, 0, "https", 0, 5)) {
                    literalAddress = resolveAddress(url);
                }
                if (literalAddress == null) {
                    this.connection = (HttpURLConnection) url.openConnection();
                } else {
                    int port = url.getPort();
                    // Rebuilds the URL with the literal address in place of the host, keeping the
                    // path, the query and any explicit port (getPort gives -1 when none is
                    // written); user info and fragment are dropped. The Host header then carries
                    // the original name.
                    this.connection = port >= 0 ? (HttpURLConnection) new URL(new StringBuilder().append(url.getProtocol()).append("://").append(literalAddress).append(":").append(port).append(url.getPath()).append(url.getQuery() != null ? "?" + url.getQuery() : "").toString()).openConnection() : (HttpURLConnection) new URL(new StringBuilder().append(url.getProtocol()).append("://").append(literalAddress).append(url.getPath()).append(url.getQuery() != null ? "?" + url.getQuery() : "").toString()).openConnection();
                    this.connection.setRequestProperty("Host", url.getHost());
                }
                this.connection.setUseCaches(false);
                this.connection.setRequestMethod("POST");
                this.connection.setDoOutput(true);
                this.connection.setDoInput(true);
                // Opening boundary and part headers, ended by a blank line before the file bytes;
                // the tail closes the body with the final "--" boundary.
                String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type:  text/plain\r\n\r\n";
                String tail = "\r\n--" + BOUNDARY + "--\r\n";
                byte[] bytes = head.getBytes(StandardCharsets.UTF_8);
                byte[] bytes2 = tail.getBytes(StandardCharsets.UTF_8);
                if (!this.silent) {
                    LogHelper.logMessage("UUUUU" + file.getName());
                }
                if (headers != null && headers.size() > 0) {
                    for (NameValuePair nameValuePair : headers) {
                        this.connection.setRequestProperty(nameValuePair.name, nameValuePair.value);
                    }
                }
                long length = file.length();
                // For example, a 150-byte head, a 1000-byte file and a 60-byte tail give a
                // Content-Length of 1210.
                long length2 = bytes.length + length + bytes2.length;
                // These are set after the caller's headers, so they replace any caller value for
                // Content-Type, Content-Length and Accept.
                this.connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                this.connection.setRequestProperty("Content-Length", String.valueOf(length2));
                this.connection.setRequestProperty("Accept", "*/*");
                this.connection.setConnectTimeout(connectTimeout);
                this.connection.setReadTimeout(readTimeout);
                this.connection.connect();
                DataOutputStream dataOutputStream = new DataOutputStream(this.connection.getOutputStream());
                dataOutputStream.write(bytes);
                dataOutputStream.flush();
                byte[] bArr = new byte[1024];
                fileInputStream = new FileInputStream(file);
                long length3 = file.length();
                // Progress code 1 at 0 percent before any file bytes are sent.
                notifyProgress(listener, 1, 0);
                int lastPercent = 0;
                long sent = 0;
                while (true) {
                    int read = fileInputStream.read(bArr);
                    if (read == -1 || this.cancelled) {
                        break;
                    }
                    dataOutputStream.write(bArr, 0, read);
                    dataOutputStream.flush();
                    sent += read;
                    // Whole percent of file bytes sent, so 512 of 2048 gives 25. An empty file
                    // never reaches this line because its first read returns -1, so no division by
                    // a zero length happens.
                    int percent = (int) ((100 * sent) / length3);
                    if (percent > lastPercent) {
                        notifyProgress(listener, 1, percent);
                        lastPercent = percent;
                    }
                }
                // The closing boundary is written only after every file byte was sent.
                if (!this.cancelled) {
                    notifyProgress(listener, 1, 100);
                    dataOutputStream.write(bytes2);
                    dataOutputStream.flush();
                    // getResponseCode finishes the request and reads the status line.
                    int responseCode = this.connection.getResponseCode();
                    // Only 200 and 206 count as success; 404 gets its own message.
                    if (responseCode == 200 || responseCode == 206) {
                        inputStream = this.connection.getInputStream();
                        readBody(listener, inputStream);
                    } else if (responseCode == 404) {
                        responseHandled = true;
                        notifyError(listener, 0, "http 404 error!");
                    } else {
                        responseHandled = true;
                        notifyError(listener, 0, "error: http err " + responseCode);
                    }
                }
            } catch (Exception e2) {
                // Failures before the status was reported are mapped to a message: a timeout uses
                // code 1, and everything else uses code 0. The FileNotFound case is detected from
                // the exception's toString.
                if (!responseHandled) {
                    if (e2 instanceof SocketTimeoutException) {
                        notifyError(listener, 1, "Err: Time Out");
                    } else {
                        notifyError(listener, 0, e2 instanceof NoRouteToHostException ? "Err: No found server address" : e2.toString().contains("FileNotFound") ? "Err:URL may be wrong, not found" : "error:unknown err");
                    }
                }
            }
        } finally {
            // A close failure on the response stream is reported as an error even when a result
            // was already posted.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                    notifyError(listener, 0, e4.toString());
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                }
            }
            // Runs on every path, so this.connection is null once uploadFile returns.
            disconnect();
        }
    }

    // Returns a literal address to connect to instead of the host name, or null to connect by name;
    // resolved addresses are kept in a small shared cache.
    public final String resolveAddress(URL url) {
        // Cleared when a matching cache entry already holds the same address, so no duplicate is
        // added.
        boolean addEntry = true;
        // Cleared on the IPv6 path, which then leaves the cache untouched.
        boolean lookupCache = true;
        String findValue = null;
        String address = null;
        String host = null;
        String hostAddress = null;
        try {
            host = url.getHost();
            // Blocks for a DNS lookup when host is a name rather than a literal IP.
            InetAddress byName = InetAddress.getByName(host);
            hostAddress = byName.getHostAddress();
            // For IPv6, findValue is only built and logged while address stays null, so the method
            // returns null and the caller connects by name. A non-empty HeaderUtils value
            // containing a dot is kept; otherwise the bracketed IPv6 literal is used.
            if (byName instanceof Inet6Address) {
                findValue = HeaderUtils.findValue(host);
                if (!TextUtils.isEmpty(findValue)) {
                    if (!findValue.contains(".")) {
                        findValue = "[" + hostAddress + "]";
                    }
                } else {
                    findValue = "[" + hostAddress + "]";
                }
                lookupCache = false;
                LogHelper.logMessage("Domain:" + host + ", address=" + findValue);
            } else {
                // An IPv4 result becomes the address to connect to.
                address = hostAddress;
            }
        } catch (Exception e) {
            LogHelper.logException(e, false);
            // If getByName threw, for example for an unknown host, hostAddress is still null and
            // lookupCache true, so address is null and the fallback below applies.
            address = lookupCache ? hostAddress : findValue;
        }
        if (address == null) {
            if (lookupCache) {
                // The lookup failed, so this falls back to HeaderUtils.findValue for the host,
                // which may itself return null.
                address = HeaderUtils.findValue(host);
            }
        } else if (!address.equals(host) && lookupCache) {
            // A literal IP host resolves to itself and is never stored; only a name that resolved
            // to a different string refreshes its cache entry, keyed by the lower-cased host.
            if (host != null && host.length() >= 1 && address.length() >= 1) {
                String lowerHost = host.toLowerCase();
                // Every read and write of HeaderUtils.pairs in this method happens under this
                // lock.
                synchronized (HeaderUtils.EMPTY_BYTES) {
                    for (NameValuePair entry : HeaderUtils.pairs) {
                        String name = entry.name;
                        // contains plus equal length amounts to an exact match with the
                        // lower-cased host.
                        if (name == null || !name.contains(lowerHost) || name.length() != lowerHost.length()) {
                            continue;
                        }
                        if (address.equals(entry.value)) {
                            addEntry = false;
                        } else {
                            // The removal during iteration is followed at once by break, so the
                            // iterator is not used again.
                            HeaderUtils.pairs.remove(entry);
                        }
                        break;
                    }
                    if (addEntry) {
                        List<NameValuePair> cache = HeaderUtils.pairs;
                        cache.add(new NameValuePair(lowerHost, address));
                        // Keeps at most 10 entries by dropping index 0, the oldest, because new
                        // entries are always appended.
                        if (cache.size() > 10) {
                            cache.remove(0);
                        }
                    }
                    return address;
                }
            }
        }
        return address;
    }

    @Override
    public void run() {
        // A task cancelled before it starts posts a single result of type 2 and sends no request.
        this.running = true;
        try {
            if (!this.cancelled) {
                if (this.mode == 0) {
                    doGet(this.url, this.headers, this.params, this.body, this.filePath, this.resumeOffset, this.connectTimeout, this.readTimeout, this.listener);
                } else if (this.filePath != null && this.filePath.length() > 0) {
                    try {
                        // body is passed as the form field name of the uploaded part.
                        uploadFile(this.url, this.headers, this.body, this.filePath, this.connectTimeout, this.readTimeout, this.listener);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyError(this.listener, 0, TextBuilder.newBuilder("err :").append(e).toString());
                    }
                } else {
                    doPost(this.url, this.headers, this.body, this.filePath, this.resumeOffset, this.connectTimeout, this.readTimeout, this.listener);
                }
            } else {
                postResult(this.listener, 2, 0, 0, null, null);
            }
        } catch (IllegalArgumentException e3) {
            // Reports an IllegalArgumentException that escapes the request methods with code 0.
            notifyError(this.listener, 0, "error 1:" + e3);
        }
        // Cleanup runs whatever the outcome. Tasks already posted were given the listener
        // directly, so clearing the field affects only later reads of it.
        TaskQueue registry = this.registry;
        if (registry != null) {
            synchronized (TaskQueue.LOCK) {
                registry.tasks.remove(this);
            }
            this.registry = null;
        }
        this.running = false;
        this.active = false;
        this.listener = null;
        synchronized (this.lock) {
            this.connection = null;
        }
    }

    /**
     * Builds the GET URL, sends the request and routes the response. With filePath null the body
     * goes to readBody, otherwise saveToFile writes it; 301 posts Location as type 4, and 416 on a
     * resumed download goes straight to saveToFile's final step. The String parameter named params
     * is the query text (run passes body), and list holds name/value pairs.
     */
    public final void doGet(String urlPath, List<NameValuePair> headers, List<NameValuePair> list, String params, String filePath, long resumeOffset, int connectTimeout, int readTimeout, DownloadListener listener) {
        StringBuilder sb = TextBuilder.newBuilder("TTTTT:\n");
        InputStream inputStream = null;
        // set once the response has been reported, so a failure while reporting it is not reported again
        boolean responseHandled = false;
        try {
            try {
                StringBuilder sb2 = new StringBuilder();
                String appendQuery;
                // A non-null query string is used instead of the pair list. Pairs are joined as
                // name=value with "&" and only values are URL-encoded, so the pairs (a,1) and
                // (b,2) give a=1&b=2.
                if (params != null) {
                    appendQuery = appendQuery(urlPath, params);
                } else if (list != null && list.size() > 0) {
                    for (NameValuePair nameValuePair : list) {
                        String value;
                        if (sb2.length() == 0) {
                            sb2.append(nameValuePair.getName()).append("=");
                            value = nameValuePair.getValue();
                        } else {
                            sb2.append("&").append(nameValuePair.getName()).append("=");
                            value = nameValuePair.getValue();
                        }
                        sb2.append(NetworkUtils.urlEncode(value));
                    }
                    appendQuery = appendQuery(urlPath, sb2.toString());
                } else {
                    appendQuery = urlPath;
                }
                // The full URL is logged first, followed by the request headers.
                sb.append(appendQuery).append("\n");
                // Case-insensitive check of the first five characters for "https".
                boolean regionMatches = appendQuery.regionMatches(true, 0, "https", 0, 5);
                URL url = new URL(appendQuery);
                String literalAddress = null;
                if (!regionMatches) {
                    literalAddress = resolveAddress(url);
                }
                if (literalAddress == null) {
                    this.connection = (HttpURLConnection) url.openConnection();
                } else {
                    int port = url.getPort();
                    this.connection = port >= 0 ? (HttpURLConnection) new URL(new StringBuilder().append(url.getProtocol()).append("://").append(literalAddress).append(":").append(port).append(url.getPath()).append(url.getQuery() != null ? "?" + url.getQuery() : "").toString()).openConnection() : (HttpURLConnection) new URL(new StringBuilder().append(url.getProtocol()).append("://").append(literalAddress).append(url.getPath()).append(url.getQuery() != null ? "?" + url.getQuery() : "").toString()).openConnection();
                    this.connection.setRequestProperty("Host", url.getHost());
                }

                this.connection.setUseCaches(false);
                this.connection.setRequestMethod("GET");
                boolean hasRange = false;
                if (headers != null && headers.size() > 0) {
                    for (NameValuePair nameValuePair2 : headers) {
                        this.connection.setRequestProperty(nameValuePair2.getName(), nameValuePair2.getValue());
                        sb.append(nameValuePair2.getName()).append(": ").append(nameValuePair2.getValue()).append("\n");
                        // The name match is exact and case-sensitive.
                        if ("RANGE".equals(nameValuePair2.getName())) {
                            hasRange = true;
                        }
                    }
                }
                // Resume example: a resumeOffset of 400 sends "RANGE: bytes=400-", asking for
                // everything from byte 400 on.
                if (resumeOffset > 0 && !hasRange) {
                    this.connection.setRequestProperty("RANGE", "bytes=" + resumeOffset + "-");
                    sb.append("RANGE: bytes=").append(resumeOffset).append("-").append("\n");
                }
                this.connection.setConnectTimeout(connectTimeout);
                this.connection.setReadTimeout(readTimeout);
                if (!this.silent) {
                    LogHelper.logMessage(sb.toString());
                }
                // sb is reused: it is cleared here and then filled with the response headers.
                sb.delete(0, sb.length());
                // getResponseCode sends the request, so connect and DNS failures surface here.
                int responseCode = this.connection.getResponseCode();
                if (!this.silent) {
                    LogHelper.logMessage("Http result:" + responseCode);
                }
                sb.append("RRRRR:\n");
                if (!this.silent) {
                    Map<String, List<String>> headerFields = this.connection.getHeaderFields();
                    // getHeaderFields has a null key for the status line, whose values are logged
                    // without a key.
                    for (String key : headerFields.keySet()) {
                        List<String> values = headerFields.get(key);
                        if (key != null) {
                            sb.append(key).append(":");
                        }
                        if (values != null) {
                            for (String value : values) {
                                sb.append(value).append("\n");
                            }
                        }
                    }
                    LogHelper.logMessage(sb.toString());
                }
                sb.delete(0, sb.length());
                // Per HTTP, 416 means no bytes are available from the requested offset. With a
                // resume offset and a target file, saveToFile gets no stream and length 0, so it
                // runs only its final result step.
                if (responseCode == 416 && filePath != null && resumeOffset > 0) {
                    saveToFile(listener, null, filePath, resumeOffset, 0.0f);
                } else if (responseCode != 404) {
                    if (responseCode == 200 || responseCode == 206) {
                        // getContentLength returns -1 when the header is missing, which gives a
                        // negative float here.
                        float contentLength = this.connection.getContentLength();
                        inputStream = this.connection.getInputStream();
                        if (filePath == null) {
                            readBody(listener, inputStream);
                        } else {
                            if (contentLength < 0.0f) {
                                // Fallback length from Content-Range: "bytes 400-999/1000" splits
                                // on "/" into two parts and gives 1000.
                                String contentRange = this.connection.getHeaderField("Content-Range");
                                if (contentRange != null && contentRange.length() > 0) {
                                    String[] split = contentRange.split("/");
                                    if (split.length == 2) {
                                        contentLength = NetworkUtils.parseFloat(split[1], 0);
                                    }
                                }
                            }
                            // A 200 reply to a resumed request carries the whole body, so an
                            // offset of -1 makes saveToFile truncate and start over. Otherwise
                            // resumeOffset is passed unchanged.
                            saveToFile(listener, inputStream, filePath, responseCode == 200 && resumeOffset > 0 ? -1L : resumeOffset, contentLength);
                        }
                    } else if (responseCode == 301) {
                        // Only 301 is passed on as a redirect; other 3xx codes fall through to the
                        // generic error.
                        postResult(listener, 4, 0, 0, this.connection.getHeaderField("Location"), null);
                    } else {
                        responseHandled = true;
                        notifyError(listener, 0, "error: http err " + responseCode);
                    }
                } else {
                    responseHandled = true;
                    notifyError(listener, 0, "http 404 error!");
                }
            } catch (Exception e) {
                // Messages are chosen by exception type first, then by text found in toString;
                // code 1 marks the two timeout cases.
                if (!responseHandled) {
                    if (!this.silent) {
                        LogHelper.logMessage(sb.toString());
                    }
                    sb.delete(0, sb.length());
                    if (e instanceof SocketTimeoutException) {
                        notifyError(listener, 1, "Err: Time Out");
                    } else if (e instanceof NoRouteToHostException) {
                        notifyError(listener, 0, "Err: No found server address");
                    } else {
                        String message = e.toString();
                        if (!this.silent) {
                            LogHelper.logMessage("Err3:" + message);
                        }
                        if (message.contains("FileNotFound")) {
                            notifyError(listener, 0, "Err:URL may be wrong, not found");
                        } else if (message.contains("UnknownHostException")) {
                            notifyError(listener, 0, "dns error:Unable to connect to the server");
                        } else if (message.contains("Connection timed out")) {
                            notifyError(listener, 1, "Err: Connection timed out");
                        } else if (message.contains("Connection reset")) {
                            notifyError(listener, 0, "Error: Connection reset");
                        } else if (message.contains("Network is unreachable")) {
                            notifyError(listener, 0, "Error: Network is unreachable");
                        } else if (message.contains("Socket closed")) {
                            notifyError(listener, 0, "Error: Connection closed");
                        } else {
                            // Last fallback: "java.io.IOException: boom" splits into exactly two
                            // parts and gives "error: boom"; text with any other number of colons
                            // gives "error:unknown err".
                            String[] split2 = message.split(":");
                            notifyError(listener, 0, split2.length == 2 ? "error:" + split2[1] : "error:unknown err");
                            LogHelper.logMessage("Err3_1:" + message);
                        }
                    }
                }
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                    if (!this.silent) {
                        LogHelper.logMessage(TextBuilder.newBuilder("Err1:").append(e2.toString()).toString());
                    }
                }
            }
            // Runs on every path, so the connection is closed and cleared before doGet returns.
            disconnect();
        }
    }

    /**
     * Writes the body to path, appending after offset bytes already on disk, or starting over when
     * offset is -1; length is the expected byte count of this response, or not positive when
     * unknown. With no stream and length <= 0 nothing is read or written, and only the final step
     * runs: a result carrying the content-disposition header, or the file's MD5 when checkMd5 is
     * set.
     */
    public final void saveToFile(DownloadListener listener, InputStream inputStream, String path, long offset, float length) {
        // downloaded starts at the bytes already on disk and counts up from there; the MD5 step
        // below divides by it for its percent.
        float downloaded = offset;
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // Skipped only when there is neither a stream nor a known length, which is the 416 resume
        // path.
        if (length > 0 || inputStream != null) {
            FileOutputStream outputStream = null;
            boolean completed = false;
            try {
                // Progress code 5 is posted before the file is opened.
                notifyProgress(listener, 5, 0);
                if (!file.exists() && !file.exists()) {
                    FileUtils2.createParentDirs(file.getParentFile());
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Progress is measured against the whole file. For example, offset = 400 and
                // length = 600 give total = 1000, so progress starts at 40%.
                float total = length + (offset == -1 ? 0L : offset);
                // Any offset other than -1, including 0, opens the file for appending; -1 truncates
                // it.
                outputStream = new FileOutputStream(file, offset != -1);
                if (offset == -1) {
                    downloaded = 0.0f;
                }
                int lastPercent = 0;
                // Starting percent for a resume, 40 for the numbers above. With an unknown length
                // the percent stays 0 until the closing 100.
                int startPercent = length > 0 ? (int) (downloaded / total * 100.0f) : 0;
                byte[] buffer = new byte[8192];
                notifyProgress(listener, 1, startPercent);
                while (true) {
                    // Stops at the end of the stream or once cancel has set the flag; each chunk
                    // is flushed right after it is written.
                    int read = inputStream.read(buffer);
                    if (read <= 0 || this.cancelled) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                    outputStream.flush();
                    downloaded += read;
                    // With an unknown length, lastPercent is reused so nothing is posted inside
                    // the loop.
                    int percent = length > 0 ? (int) ((downloaded / total) * 100.0f) : lastPercent;
                    if (percent > lastPercent) {
                        notifyProgress(listener, 1, percent);
                        lastPercent = percent;
                    }
                }
                // A cancel posts progress code 4 and leaves completed false, so no final result is
                // posted.
                if (this.cancelled) {
                    notifyProgress(listener, 4, 0);
                } else {
                    notifyProgress(listener, 1, 100);
                    completed = true;
                }
            } catch (Exception e2) {
                // Any failure is reported as "error 3:" and also leaves completed false.
                notifyError(listener, 0, "error 3:" + e2);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                        notifyError(listener, 0, "error 3:" + e3);
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                        notifyError(listener, 0, "error 3:" + e4);
                    }
                }
            }
            if (!completed) {
                return;
            }
        }
        // Without MD5 checking, the result is type 3 with code 2 and carries the
        // content-disposition header, with " timestamp=" and the X-Timestamp value joined on when
        // that header is present. It reads this.connection, which the request methods close only
        // after saveToFile returns.
        if (!this.checkMd5) {
            String headerField = this.connection.getHeaderField("content-disposition");
            String headerField2 = this.connection.getHeaderField("X-Timestamp");
            if (!TextUtils.isEmpty(headerField2)) {
                headerField = TextBuilder.join(headerField, " timestamp=", headerField2);
            }
            postResult(listener, 3, 2, 0, headerField, null);
            return;
        }
        // If the file is missing, nothing is posted at all.
        if (!file.exists()) {
            return;
        }
        FileInputStream fileInputStream = null;
        byte[] buffer = new byte[1024];
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            fileInputStream = new FileInputStream(file);
            float hashed = 0.0f;
            int lastPercent = 0;
            while (true) {
                int read = fileInputStream.read(buffer, 0, 1024);
                if (read == -1 || this.cancelled) {
                    break;
                }
                messageDigest.update(buffer, 0, read);
                hashed += read;
                // Hash percent is bytes hashed over downloaded, so 500 of 1000 gives 50; it is
                // posted as progress code 6 whenever it rises.
                int percent = (int) ((hashed / downloaded) * 100.0f);
                if (percent > lastPercent) {
                    notifyProgress(listener, 6, percent);
                    lastPercent = percent;
                }
            }
            // The finally block closes the stream again; a second close of a FileInputStream has
            // no effect.
            fileInputStream.close();
            // Signum 1 reads the 16 digest bytes as a positive number, and %032x pads it with
            // leading zeros to 32 hex digits.
            BigInteger bigInteger = new BigInteger(1, messageDigest.digest());
            if (!this.cancelled) {
                postResult(listener, 3, 2, 0, String.format("%032x", bigInteger), null);
            } else {
                // A cancel during hashing posts progress code 4 instead of the hash.
                notifyProgress(listener, 4, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(listener, 0, "error 3:" + e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e7) {
                    e7.printStackTrace();
                    notifyError(listener, 0, "error 3:" + e7);
                }
            }
        }
    }

    /**
     * Sends a POST with paramsString as its body and passes the response body to readBody on 200
     * or 206. It shares doGet's address resolution, RANGE handling and logging. filePath matters
     * only in the 416 resume case, and no redirect code is handled.
     */
    public final void doPost(String address, List<NameValuePair> headers, String paramsString, String filePath, long resumeOffset, int connectTimeout, int readTimeout, DownloadListener listener) {
        StringBuilder newBuilder = TextBuilder.newBuilder("PPPPP:\n");
        InputStream inputStream = null;
        // set once the response has been reported, so a failure while reporting it is not reported again
        boolean responseHandled = false;
        try {
            try {
                URL url = new URL(address);
                String resolveAddress = null;
                if (!address.regionMatches(true, 0, "https", 0, 5)) {
                    resolveAddress = resolveAddress(url);
                }
                if (resolveAddress == null) {
                    this.connection = (HttpURLConnection) url.openConnection();
                } else {
                    int port = url.getPort();
                    if (port >= 0) {
                        this.connection = (HttpURLConnection) new URL(new StringBuilder().append(url.getProtocol()).append("://").append(resolveAddress).append(":").append(port).append(url.getPath()).append(url.getQuery() != null ? "?" + url.getQuery() : "").toString()).openConnection();
                    } else {
                        this.connection = (HttpURLConnection) new URL(new StringBuilder().append(url.getProtocol()).append("://").append(resolveAddress).append(url.getPath()).append(url.getQuery() != null ? "?" + url.getQuery() : "").toString()).openConnection();
                    }
                    this.connection.setRequestProperty("Host", url.getHost());
                }
                this.connection.setUseCaches(false);
                this.connection.setRequestMethod("POST");
                this.connection.setDoOutput(true);
                this.connection.setDoInput(true);
                boolean hasRange = false;
                if (headers != null && headers.size() > 0) {
                    for (NameValuePair nameValuePair : headers) {
                        this.connection.setRequestProperty(nameValuePair.name, nameValuePair.value);
                        newBuilder.append(nameValuePair.name).append(":").append(nameValuePair.value).append("\n");
                        if ("RANGE".equals(nameValuePair.name)) {
                            hasRange = true;
                        }
                    }
                }
                if (resumeOffset > 0 && !hasRange) {
                    this.connection.setRequestProperty("RANGE", "bytes=" + resumeOffset + "-");
                    newBuilder.append("RANGE:bytes=").append(resumeOffset).append("-").append("\n");
                }
                this.connection.setConnectTimeout(connectTimeout);
                this.connection.setReadTimeout(readTimeout);
                if (!this.silent) {
                    LogHelper.logMessage(newBuilder.toString());
                }
                newBuilder.delete(0, newBuilder.length());
                // connect comes before getOutputStream; the body is encoded with getBytes(), which
                // uses the platform's default charset.
                this.connection.connect();
                if (paramsString != null) {
                    this.connection.getOutputStream().write(paramsString.getBytes());
                }
                int responseCode = this.connection.getResponseCode();
                if (!this.silent) {
                    LogHelper.logMessage("Http result:" + responseCode);
                }
                newBuilder.append("RRRRR:\n");
                if (!this.silent) {
                    Map<String, List<String>> headerFields = this.connection.getHeaderFields();
                    for (String str2 : headerFields.keySet()) {
                        List<String> list = headerFields.get(str2);
                        if (str2 != null) {
                            newBuilder.append(str2).append(":");
                        }
                        if (list != null) {
                            for (String str3 : list) {
                                newBuilder.append(str3).append("\n");
                            }
                        }
                    }
                    LogHelper.logMessage(newBuilder.toString());
                }
                newBuilder.delete(0, newBuilder.length());
                // Same 416 resume rule as in doGet: saveToFile with no stream and length 0 posts
                // only the final result.
                if (responseCode == 416 && filePath != null && resumeOffset > 0) {
                    saveToFile(listener, null, filePath, resumeOffset, 0.0f);
                } else if (responseCode == 404) {
                    responseHandled = true;
                    notifyError(listener, 0, "http 404 error!");
                } else if (responseCode == 200 || responseCode == 206) {
                    inputStream = this.connection.getInputStream();
                    readBody(listener, inputStream);
                } else {
                    responseHandled = true;
                    notifyError(listener, 0, "error: http err " + responseCode);
                }
            } catch (Exception e) {
                // The stack trace is printed even when the error was already reported.
                e.printStackTrace();
                if (!responseHandled) {
                    if (!this.silent) {
                        LogHelper.logMessage(newBuilder.toString());
                    }
                    newBuilder.delete(0, newBuilder.length());
                    if (e instanceof SocketTimeoutException) {
                        notifyError(listener, 1, "Err: Time Out");
                    } else if (e instanceof NoRouteToHostException) {
                        notifyError(listener, 0, "Err: No found server address");
                    } else {
                        String message = e.toString();
                        if (!this.silent) {
                            LogHelper.logMessage("Err0:" + message);
                        }
                        if (message.contains("FileNotFound")) {
                            notifyError(listener, 0, "Err:URL may be wrong, not found");
                        } else if (message.contains("UnknownHostException")) {
                            notifyError(listener, 0, "dns err:Unable to connect to the server");
                        } else if (message.contains("Connection timed out")) {
                            notifyError(listener, 1, "error: Connection timed out");
                        } else if (message.contains("Connection reset")) {
                            notifyError(listener, 0, "Error: Connection reset");
                        } else if (message.contains("Network is unreachable")) {
                            notifyError(listener, 0, "Error: Network is unreachable");
                        } else if (message.contains("Socket closed")) {
                            notifyError(listener, 0, "Error: Connection closed");
                        } else {
                            String[] split = message.split(":");
                            notifyError(listener, 0, split.length == 2 ? "error:" + split[1] : "error:unknown err");
                            LogHelper.logMessage("Err3_0:" + message);
                        }
                    }
                }
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                    if (!this.silent) {
                        LogHelper.logMessage(TextBuilder.newBuilder("Err2:").append(e6.toString()).toString());
                    }
                }
            }
            // Runs on every path, so this.connection is null once doPost returns.
            disconnect();
        }
    }

    /**
     * Posts a BodyTask carrying this task, the listener and all values to handler, so listener
     * code runs on the handler's thread; a null listener posts nothing. In this class, type 1
     * carries body bytes, 2 marks a cancel before start, 3 carries progress or the final result
     * with its code in arg1, and 4 carries a redirect Location.
     */
    public final void postResult(DownloadListener listener, int type, int arg1, int arg2, String str, byte[] bArr) {
        if (listener != null) {
            this.handler.post(new BodyTask(this, listener, type, arg1, arg2, str, bArr));
        }
    }

    /**
     * Progress goes out as type 3 with the code in arg1 and the percent in arg2. The codes used
     * here are 1 for percent, 4 after a cancel, 5 at save start and 6 while hashing.
     */
    public final void notifyProgress(DownloadListener listener, int type, int arg1) {
        postResult(listener, 3, type, arg1, null, null);
    }

    /**
     * Logs the message, closes the connection, then posts a CallbackTask; arg1 is 1 for the
     * timeout messages and 0 otherwise. Because it disconnects, a request method has no connection
     * left after its first error report.
     */
    public final void notifyError(DownloadListener listener, int arg1, String str) {
        if (str != null) {
            LogHelper.logMessage("Err-" + arg1 + ":" + str);
        }
        disconnect();
        if (listener != null) {
            this.handler.post(new CallbackTask(this, listener, arg1, str));
        }
    }

    /**
     * A second call finds connection null and does nothing; exceptions from disconnect are only
     * printed.
     */
    public final void disconnect() {
        synchronized (this.lock) {
            if (this.connection != null) {
                try {
                    this.connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.connection = null;
            }
        }
    }

    /**
     * Sets the flag the loops check and closes the connection, which can end a blocked read with
     * an exception. The empty synchronized block returns only after any thread inside a lock
     * section has left it.
     */
    public void cancel() {
        this.cancelled = true;
        disconnect();
        synchronized (this.lock) {
        }
    }

    /**
     * Creates an "SSL" context, initialized with the default key and trust managers (the null
     * arrays) and a new SecureRandom. It returns null when getInstance throws, and the context as
     * it stands when init throws.
     */
    public final SSLContext createSslContext() {
        SSLContext sSLContext = null;
        try {
            try {
                sSLContext = SSLContext.getInstance("SSL");
                sSLContext.init(null, null, new SecureRandom());
                return sSLContext;
            } catch (KeyManagementException e) {
                e.printStackTrace();
                return sSLContext;
            }
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
            return sSLContext;
        } catch (Throwable e3) {
            return sSLContext;
        }
    }

    // Accepts every client and server certificate.
    public class TrustAllManager implements TrustManager, X509TrustManager {
        @Override
        public void checkServerTrusted(X509Certificate[] x509CertificateArr, String str) {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509CertificateArr, String str) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns null rather than an array.
            return null;
        }

        public TrustAllManager() {
        }
    }

    /**
     * Reads the whole stream into memory in 8192-byte chunks, then posts the bytes as result type
     * 1. A read failure posts "err 3:" and no result. The UTF-8 decoding is used only for the log;
     * the posted bytes are the raw body.
     */
    public final void readBody(DownloadListener listener, InputStream inputStream) {
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bArr = new byte[8192];
        while (true) {
            try {
                int read = bufferedInputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(bArr, 0, read);
            } catch (IOException e) {
                notifyError(listener, 0, "err 3:" + e);
                return;
            }
        }
        if (!this.silent) {
            try {
                LogHelper.logMessage("content:\n" + byteArrayOutputStream.toString("UTF-8") + "\n");
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        postResult(listener, 1, 0, 0, null, byteArrayOutputStream.toByteArray());
    }

    /**
     * Adds query text str2 to URL str. When str already contains "?", an "&" goes in first unless
     * the piece NetworkUtils.substringFrom returns from the last index equals "&". With no "?",
     * str and str2 are joined around a "?".
     */
    public final String appendQuery(String str, String str2) {
        if (str.contains("?")) {
            String substringFrom = NetworkUtils.substringFrom(str, str.length() - 1);
            if (!substringFrom.equals("&")) {
                str = TextBuilder.concat(str, "&");
            }
            return TextBuilder.concat(str, str2);
        }
        return TextBuilder.join(str, "?", str2);
    }
}
