/*
 * Fetches update information from updateUrl, adding product id, app version, SDK level, device
 * model and update flag as parameters. The response body goes to a Dispatcher as a string keyed by
 * productType. startRequest cancels any in-flight request before submitting. Redirects resubmit to
 * the new address, and errno 1 errors retry against updateUrl. Cancels and empty bodies report
 * StringIds codes. cancel clears the handle, callback and listener.
 */
package app.download3;

import android.os.Build;

import listener.DownloadListener;

import app.core.StringIds;

import app.notify.TaskCallback;

import app.download.RequestBuilder;
import app.download.RequestManager;

import app.text.TextBuilder;
import app.core.UpgradeConstants;
import app.dispatch.Dispatcher;

import app.util.NetworkUtils;

public class VersionCheckTask implements TaskCallback {

    public final int productType;
    public Object requestHandle = null;
    /**
     * Counts consecutive errors; data arriving resets it to 0, and cancel leaves it as is.
     */
    public int retryCount;
    public Dispatcher callback;
    public DownloadListener listener;
    public final String productId;
    public final String appVersion;
    public final String updateUrl;

    /**
     * Passes productType first so one Dispatcher can tell checks apart; nothing is sent once
     * cancel has nulled callback.
     */
    static void notifyCallback(VersionCheckTask task, boolean ok, int errno, Object data, String error) {
        if (task.callback != null) {
            task.callback.dispatch(task.productType, ok, errno, data, error);
        }
    }

    /**
     * Sent as the "update" request parameter.
     */
    public final String updateFlag;

    public VersionCheckTask(Dispatcher callback, int product, String url, String pid, String ver, int mode, String listUrl, String ignore) {
        productType = product;
        this.callback = callback;
        retryCount = 0;
        productId = pid;
        appVersion = ver;
        updateFlag = ignore;
        updateUrl = url;
    }

    /**
     * Always returns true; success or failure arrives later through the dispatcher.
     */
    public boolean start() {
        startRequest(this.updateUrl);

        return true;
    }

    public final void startRequest(String url) {
        if( this.listener == null) {
            this.listener = new DownloadListener() {
                @Override
                public boolean isCancelled(Object requestHandle) {
                    // a request that is no longer the current one is treated as cancelled
                    return VersionCheckTask.this.requestHandle == null
                            || VersionCheckTask.this.requestHandle != requestHandle;
                }

                @Override
                public void onCancel() {
                    // The cancel is reported as a failure, with the tips_err_cancel id in the
                    // errno slot.
                    VersionCheckTask.this.notifyCallback(VersionCheckTask.this, false, StringIds.tips_err_cancel, null, null);
                }

                @Override
                public void onRedirect(String url) {
                    if (url != null && url.length() > 0) {
                        // The redirect target is not stored, so a later errno 1 retry goes back to
                        // updateUrl.
                        startRequest(url);
                    } else {
                        VersionCheckTask.this.notifyCallback(VersionCheckTask.this, false, StringIds.url_is_empty, null, null);
                    }
                }

                @Override
                public void onData(final byte[] buffer) {
                    retryCount = 0;

                    // A non-empty body becomes a string via NetworkUtils.bytesToString; a null or
                    // empty body is reported as failure with tips_error.
                    if (buffer != null && buffer.length > 0) {
                        VersionCheckTask.this.notifyCallback(VersionCheckTask.this, true, 0, NetworkUtils.bytesToString( buffer), null);
                    } else {
                        VersionCheckTask.this.notifyCallback(VersionCheckTask.this, false, StringIds.tips_error, null, null);
                    }
                }

                @Override
                public void onError(final String error, int errno) {
                    retryCount++;
                    // From 0, the first two errno 1 failures resubmit and the third reports
                    // tips_connect_failed with the error text; any other errno reports that on its
                    // first failure.
                    if (errno==1 && retryCount <=2) {
                        startRequest(VersionCheckTask.this.updateUrl);
                    } else {
                        VersionCheckTask.this.notifyCallback(VersionCheckTask.this, false, StringIds.tips_connect_failed, null, error);
                    }
                }
            };
        }

        // Clearing the field before cancelling makes isCancelled true for the old handle, so its
        // late callbacks are treated as cancelled.
        if( this.requestHandle != null) {
            Object requestHandle = this.requestHandle;
            this.requestHandle = null;
            RequestManager.getInstance().cancel( requestHandle);
        }
        RequestBuilder builder = new RequestBuilder();

        builder.url = url;
        builder.connectTimeout = 40000;
        builder.readTimeout = 40000;
        builder.mode = 0;
        builder.silent = true;
        builder.addHeader("User-Agent", TextBuilder
                        .create("Gc(14p)/")
                        .append(UpgradeConstants.internalDir)
                        .toString());
        // Asks the server for at most bytes 0 through 102400, inclusive under HTTP range rules:
        // 102401 bytes.
        builder.addHeader("RANGE", "bytes=0-102400");
        builder.addHeader("Connection", "close");
        builder.addParam("i", productId);
        builder.addParam("v", appVersion);
        builder.addParam("gta", String.valueOf(Build.VERSION.SDK_INT));
        builder.addParam("gtm", Build.MODEL);
        builder.addParam("update", updateFlag);

        this.requestHandle = RequestManager.getInstance().submit(builder, listener);
    }

    @Override
    public void onResult(Object token, boolean status, int err, Object data) {
        // Only a null token is forwarded; any non-null token is ignored. The error text is always
        // null here.
        if( token != null)
            return;
        if( this.callback != null) {
            this.callback.dispatch(this.productType, status, err, data, null);
        }
    }

    public void cancel() {
        if( this.requestHandle != null) {
            Object requestHandle = this.requestHandle;
            this.requestHandle = null;
            RequestManager.getInstance().cancel( requestHandle);
        }
        this.callback = null;
        this.listener = null;
    }
}
