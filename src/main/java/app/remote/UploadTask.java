package app.remote;

import java.io.File;

import app.core.PrinterSettings;
import app.core.StringIds;
import app.dispatch.Dispatcher;
import app.download.RequestBuilder;
import app.download.RequestManager;
import app.file.FileUtils2;
import app.util.NetworkUtils;
import listener.DownloadListener;

/**
 * Uploads to the log server through RequestManager and reports to the dispatcher as
 * dispatch(command, ok, code, data, error). Command 2 asks the server (GET) and hands on its reply
 * text; command 3 sends the log file of that name from the log folder, command 7 the file at that
 * path (multipart), reporting percent and then code 101 when the server has answered. uploadText
 * posts a text and reports as the current command.
 */
public class UploadTask {
    public static final String LOG_DIR = "allaZa/log";

    public int command;
    public String url;
    public String content;
    public PrinterSettings settings;
    /** The HTTP engine, the last request, the handle of the running one, its listener. */
    public RequestManager client;
    public RequestBuilder request;
    public Object response;
    public DownloadListener listener;
    /** Where results go. */
    public Dispatcher handler;

    public UploadTask(Dispatcher handler, PrinterSettings settings) {
        this.handler = handler;
        this.settings = settings;
        this.client = RequestManager.getInstance();
    }

    public void upload(int command, String url, Object arg, Object extra) {
        this.command = command;
        this.url = url;
        RequestBuilder builder = new RequestBuilder();
        builder.url = url;
        if (command == 2) {
            builder.addParam("i", settings != null ? settings.getImei() : "");
        } else {
            File file = command == 3 ? new File(FileUtils2.resolvePath(LOG_DIR), (String) arg) : new File((String) arg);
            // a set file makes RequestManager send a multipart upload with url as the field name
            builder.mode = 1;
            builder.body = "file";
            builder.filePath = file.getPath();
        }
        submit(builder);
    }

    public void uploadText(String url, String text) {
        this.url = url;
        this.content = text;
        RequestBuilder builder = new RequestBuilder();
        builder.url = url;
        builder.mode = 1;
        builder.body = text;
        submit(builder);
    }

    public final void submit(RequestBuilder builder) {
        release();
        if (listener == null) {
            listener = new DownloadListener() {
                @Override
                public boolean isStale(Object tag) {
                    return response == null || response != tag;
                }

                @Override
                public void onProgress(int what, int value, String text) {
                    if (what == 1) {
                        report(true, Math.min(value, 100), null, null);
                    }
                }

                @Override
                public void onData(byte[] data) {
                    response = null;
                    String reply = NetworkUtils.bytesToString(data);
                    report(true, command == 2 ? 0 : 101, reply, null);
                }

                @Override
                public void onError(String error, int errno) {
                    response = null;
                    report(false, StringIds.activity_upload_failed, null, error);
                }
            };
        }
        request = builder;
        response = client.submit(builder, listener);
    }

    public final void report(boolean ok, int code, Object data, String error) {
        if (handler != null) {
            handler.dispatch(command, ok, code, data, error);
        }
    }

    /** Stops the running request; nothing more is reported for it. */
    public void release() {
        Object handle = response;
        response = null;
        if (handle != null) {
            client.cancel(handle);
        }
    }
}
