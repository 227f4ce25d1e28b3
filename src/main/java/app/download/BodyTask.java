/*
 * Packages one download result so it can run later, on whatever thread executes it, as a single
 * onResult call keyed by the request's tag.
 */
package app.download;

import listener.DownloadListener;

public class BodyTask implements Runnable {

    public final DownloadTask request;
    public final DownloadListener listener;
    public final int status;
    public final int offset;
    public final int length;
    public final String path;
    public final byte[] data;

    public BodyTask(
        DownloadTask request,
        DownloadListener listener,
        int status,
        int offset,
        int total,
        String path,
        byte[] data) {
        this.request = request;
        this.listener = listener;
        this.status = status;
        this.offset = offset;
        // The constructor's total argument is kept as length, which onResult receives right after
        // offset.
        this.length = total;
        this.path = path;
        this.data = data;
    }

    @Override
    public void run() {
        listener.onResult(request.tag, status, offset, length, path, data);
    }
}
