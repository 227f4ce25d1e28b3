/*
 * Runs later to report a status and message to the listener through the same onResult call used
 * for data results.
 */
package app.download;

import listener.DownloadListener;

public class CallbackTask implements Runnable {

    public final DownloadTask request;
    public final DownloadListener listener;
    public final int status;
    public final String message;

    public CallbackTask(DownloadTask request, DownloadListener handler, int status, String message) {
        this.request = request;
        this.listener = handler;
        this.status = status;
        this.message = message;
    }

    @Override
    public void run() {
        // The status goes in the slot where BodyTask passes the length, and the message in the
        // path slot, with zeros and null data elsewhere.
        listener.onResult(request.tag, 0, 0, status, message, null);
    }
}
