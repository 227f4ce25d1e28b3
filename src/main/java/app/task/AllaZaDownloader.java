package app.task;

import java.io.File;

import app.dispatch.Dispatcher;
import app.download3.UrlDownloadTask;
import app.file.FileUtils2;

/**
 * Downloads a pushed file to <storage>/allaZa/evsavex.zip and reports as dispatch(kind, ...):
 * status 1 with the percentage, status 2 with the saved path and the Content-Disposition.
 */
public class AllaZaDownloader extends UrlDownloadTask implements Dispatcher {
    public final int kind;
    public Dispatcher target;

    public AllaZaDownloader(Dispatcher callback, int kind) {
        super(null, 0);
        this.callback = this;
        this.target = callback;
        this.kind = kind;
        this.savePath = FileUtils2.getStorageRoot() + "/allaZa/evsavex.zip";
    }

    public void start(String url) {
        // the engine appends to an existing file, so an old download goes first
        File file = new File(savePath);
        file.getParentFile().mkdirs();
        file.delete();
        downloadedSize = 0;
        startRequest(url);
    }

    @Override
    public void dispatch(int code, boolean ok, int status, Object data, String message) {
        if (target != null) {
            target.dispatch(kind, ok, status, data, message);
        }
    }

    public void release() {
        target = null;
        cancel();
    }
}
