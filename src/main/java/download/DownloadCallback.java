/*
 * Routes request events for one DownloadTask back into it. Data and cancellation end the task.
 * Redirects and early errors restart the download in the task's mode. The third consecutive error
 * ends the task.
 */
package download;

import listener.DownloadListener;

public class DownloadCallback extends DownloadListener {
    public final DownloadTask task;

    public DownloadCallback(DownloadTask task) {
        this.task = task;
    }

    @Override
    public boolean isStale(Object nativeId) {
        // The request is stale when the task has no pending request, or when the id is a different
        // object from the one the task holds, compared by reference.
        return task.requestId == null || task.requestId != nativeId;
    }

    @Override
    public void onCancel() {
        task.notifyResult(false, 0, null, "Cancel");
    }

    @Override
    public void onError(String errorMessage, int errorCode) {
        // The counter persists across retries. Failures one and two resubmit with 40 and 80 as
        // timeouts, and failure three reports the error; onData resets the counter.
        task.retryCount++;
        if (task.retryCount >= 3) {
            task.notifyResult(false, 0, null, errorMessage);
        } else {
            // Mode 0 retries with the ranged request and any other mode with the plain one,
            // matching how the task first started.
            if (task.mode == 0) {
                task.startRangeDownload(task.url, task.filePath, 40, 80);
            } else {
                task.startPlainDownload(task.url, task.filePath, 40, 80);
            }
        }
    }

    @Override
    public void onRedirect(String redirectUrl) {
        // A null or empty redirect target ends the task as a failure with no message.
        if (redirectUrl != null && redirectUrl.length() > 0) {
            if (task.mode == 0) {
                task.startRangeDownload(redirectUrl, task.filePath, 40, 80);
            } else {
                task.startPlainDownload(redirectUrl, task.filePath, 40, 80);
            }
        } else {
            task.notifyResult(false, 0, null, null);
        }
    }

    @Override
    public void onData(byte[] data) {
        task.retryCount = 0;
        if (data != null && data.length > 0) {
            task.notifyResult(true, 1, data, null);
        } else {
            task.notifyResult(true, 1, null, null);
        }
    }

}
