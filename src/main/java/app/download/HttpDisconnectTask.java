/*
 * A background job that stops a running download: it cancels the request, then cancels its future
 * with interruption, and finally drops both references.
 */
package app.download;

import java.util.concurrent.Future;
import app.notify.BackgroundTask;

public class HttpDisconnectTask extends BackgroundTask {
    public DownloadTask request;
    public Object future;

    public HttpDisconnectTask(DownloadTask request, Object future) {
        this.request = request;
        this.future = future;
    }

    @Override
    public void doWork() {
        DownloadTask request = this.request;
        // An inactive request is not cancelled; its references are only cleared.
        if (request.active) {
            try {
                request.cancel();
            } catch (UnsupportedOperationException e) {
                // If the request cannot be cancelled, the trace is printed and the future is still
                // cancelled.
                e.printStackTrace();
            }
            ((Future<?>) future).cancel(true);
        }
        this.request = null;
        future = null;
    }

    @Override
    public String describe() {
        return "HttpDisconnectThread";
    }
}
