/*
 * Downloads url into savePath through RequestManager and reports to a Dispatcher under product 0.
 * startRequest builds a request that resumes at downloadedSize and submits it with one listener,
 * which is reused. Redirects resubmit; errors with errno 1 retry. onResult with the matching token
 * takes a new offset and restarts. cancel clears handle, token, callback and listener, so later
 * events dispatch nothing.
 */
package app.download3;

import listener.DownloadListener;

import app.core.StringIds;
import app.core.UpgradeConstants;

import app.notify.TaskManager;
import app.notify.TaskCallback;

import app.download.RequestBuilder;
import app.download.RequestManager;

import app.text.TextBuilder;
import app.dispatch.Dispatcher;

public class UrlDownloadTask implements TaskCallback {


    /**
     * Identifies the current request; isCancelled compares against it, so replacing or nulling it
     * makes any earlier request read as cancelled.
     */
    public Object requestHandle = null;
    public DownloadListener listener = null;

    public int retryCount = 0;
    /**
     * Sent as resumeOffset; only onResult changes it.
     */
    public long downloadedSize = 0;
    /**
     * Compared by reference in onResult and handed to TaskManager.cancel in cancel.
     */
    public Object requestToken;
    public Dispatcher callback;
    public String url;
    public String savePath;

    /**
     * Uses product 0 for every event; after cancel nulls callback, events are silently dropped.
     */
    static void notifyCallback(UrlDownloadTask task, boolean ok, int errno, Object data, String error) {
        if (task.callback != null) {
            task.callback.dispatch(0, ok, errno, data, error);
        }
    }

    public UrlDownloadTask (Dispatcher callback, int count) {
        this.callback = callback;
    }

    @Override
    public void onResult(Object token, boolean ok, int errno, final Object data) {
        // Reference comparison: while requestToken is null, only a null token gets through.
        if( this.requestToken != token)
            return;

        if( data != null) {
            // data, when present, must be a boxed Long; it becomes the resume offset for the
            // restart below.
            downloadedSize = (Long) data;
        }
        retryCount = 0;
        startRequest(this.url);
    }

    public final void startRequest(String url) {
        this.url = url;

        if (this.listener == null) {
            // Built once and kept across resubmissions, so redirects and retries share one
            // listener.
            this.listener = new DownloadListener() {
                @Override
                public boolean isCancelled(Object requestHandle ) {
                    // a request that is no longer the current one is treated as cancelled
                    return UrlDownloadTask.this.requestHandle == null
                            || UrlDownloadTask.this.requestHandle != requestHandle;
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onRedirect(String location) {
                    // Recursing through startRequest stores location in url, so later retries and
                    // onResult restarts use the redirected address.
                    if (location != null && location.length() > 0) {
                        startRequest(location);
                    } else {
                        notifyCallback(UrlDownloadTask.this, false, StringIds.url_is_empty, null, null);
                    }
                }

                @Override
                public void onData(final byte[] buffer) {
                }

                @Override
                public void onError(final String error, int errno) {
                    // From 0, the first two errno 1 failures resubmit (counts 1 and 2) and the
                    // third reports failure; any other errno reports at once with errno 0 and the
                    // error text.
                    retryCount ++;
                    if (errno==1 && retryCount <=2) {
                        startRequest(UrlDownloadTask.this.url);
                    } else {
                        notifyCallback(UrlDownloadTask.this, false, 0, null, error);
                    }
                }

                @Override
                public void onProgress(int code, int downloaded, String filename) {
                    // Any progress restores the full retry budget.
                    retryCount = 0;
                    Object addition = null;
                    // Code 2 passes savePath as the data and the Content-Disposition as the
                    // text; other codes pass the downloaded count.
                    if( code == 2) {
                        addition = UrlDownloadTask.this.savePath;
                    }else {
                        addition = downloaded;
                    }

                    notifyCallback(UrlDownloadTask.this, true, code, addition, code == 2 ? filename : null);
                }
            };
        }

        final RequestBuilder builder = new RequestBuilder();

        builder.url = url;
        builder.connectTimeout = 0;
        builder.readTimeout = 0;
        builder.mode = 0;
        builder.filePath = this.savePath;
        // Lets the request continue from downloadedSize bytes instead of starting at zero.
        builder.resumeOffset = downloadedSize;
        builder.checkMd5 = false;
        builder.addHeader("User-Agent", TextBuilder
                        .create("Gc(14p)/")
                        .append(UpgradeConstants.internalDir)
                        .toString());
        builder.addHeader("Connection", "close");

        // The previous handle is not cancelled here; overwriting the field only makes isCancelled
        // true for it.
        this.requestHandle = RequestManager.getInstance().submit(builder, listener);
    }

    public void cancel() {
        if (this.requestHandle != null) {
            // The field is cleared before RequestManager.cancel, so isCancelled already returns
            // true for that handle if the listener runs during the cancel.
            final Object requestHandle = this.requestHandle;
            this.requestHandle = null;

            RequestManager.getInstance().cancel(requestHandle);
        }
        if( requestToken != null) {
            TaskManager.getInstance().cancel( requestToken);
        }

        // With listener null, a later startRequest would build a fresh listener, but with callback
        // null nothing it reports is dispatched.
        this.requestToken = null;
        this.callback = null;
        this.listener = null;
    }
}
