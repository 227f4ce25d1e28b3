/*
 * Runs one download through the shared RequestManager and reports a single result to a Dispatcher.
 * The constructor only stores settings; a caller starts the work with startRangeDownload or
 * startPlainDownload. The submitted request reports to DownloadCallback, which may resubmit or end
 * the task. notifyResult dispatches and then cancel clears the listener, callback and request id,
 * so later events reach nobody.
 */
package download;

import listener.DownloadListener;

import app.dispatch.Dispatcher;

import app.download.RequestBuilder;
import app.download.RequestManager;
import app.core.MainApplication;

public class DownloadTask {

    public DownloadListener callback;
    public Dispatcher listener;
    /**
     * Id returned by RequestManager for the request in flight; null when none is pending.
     */
    public Object requestId = null;
    public String url;
    public String filePath;
    /**
     * Failure count kept by DownloadCallback across retries.
     */
    public int retryCount;
    /**
     * 0 selects ranged downloads for retries and redirects, any other value plain ones.
     */
    public int mode;

    // the int arguments kind, start and end are not used here
    public DownloadTask(Dispatcher listener, int kind, String url, String filePath, int start, int end, int mode) {
        this.listener = listener;
        this.callback = new DownloadCallback(this);
        this.url = url;
        this.filePath = filePath;
        this.mode = mode;
    }

    public void cancel() {
        if (requestId != null) {
            RequestManager.getInstance().cancel(requestId);
            requestId = null;
        }
        listener = null;
        callback = null;
    }

    /**
     * Dispatches through a local copy of listener, then always cancels, so a second call finds
     * listener null and sends nothing.
     */
    public final void notifyResult(boolean success, int type, Object data, String error) {
        Dispatcher listener1 = listener;
        if (listener1 != null) {
            listener1.dispatch(0, success, type, data, error);
        }
        cancel();
    }

    /**
     * The second argument is stored as the request body, and callers pass the file path there.
     * Both timeouts are multiplied by 1000, so 40 becomes 40000. A null URL fails at once without
     * submitting anything.
     */
    public final void startRangeDownload(String requestUrl, String body, int connectTimeout, int readTimeout) {
        if (requestUrl == null) {
            notifyResult(false, 0, null, "URL is empty");
            return;
        }
        RequestBuilder request = new RequestBuilder();
        request.url = requestUrl;
        request.connectTimeout = connectTimeout * 1000;
        request.readTimeout = readTimeout * 1000;
        request.mode = 0;
        request.body = body;
        request.silent = true;
        request.addHeader("User-Agent", "Gc(14p)/" + MainApplication.dataDir);
        // Requests only a leading byte range of the resource and asks the server to close the
        // connection afterwards.
        request.addHeader("RANGE", "bytes=0-2097156");
        request.addHeader("Connection", "close");
        requestId = RequestManager.getInstance().submit(request, callback);
    }

    /**
     * Same request as the ranged variant but with mode 1 and no range or connection headers.
     */
    public final void startPlainDownload(String requestUrl, String body, int connectTimeout, int readTimeout) {
        if (requestUrl == null) {
            notifyResult(false, 0, null, "URL is empty");
            return;
        }
        RequestBuilder request = new RequestBuilder();
        request.url = requestUrl;
        request.connectTimeout = connectTimeout * 1000;
        request.readTimeout = readTimeout * 1000;
        request.mode = 1;
        request.body = body;
        request.silent = true;
        request.addHeader("User-Agent", "Gc(14p)/" + MainApplication.dataDir);
        requestId = RequestManager.getInstance().submit(request, callback);
    }
}
