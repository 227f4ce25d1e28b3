/*
 * Checks whether a downloaded archive exists under the storage root and, if it does, submits an
 * unzip task with this object as its callback. When the task reports back, onResult forwards the
 * outcome to the dispatcher as event 3.
 */
package app.allaza;

import java.io.File;

import app.dispatch.Dispatcher;
import app.file.FileUtils2;
import app.notify.TaskCallback;
import app.notify.TaskManager;

public class AllaZaChecker implements TaskCallback {
    public Dispatcher callback;
    public Object pending;

    public AllaZaChecker(int unused, Dispatcher callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Object source, boolean success, int code, Object data) {
        if (this.callback != null) {
            this.callback.dispatch(3, success, code, data, null);
        }
    }

    // Returns 2 when no archive is present, 1 when the unzip task was submitted, 0 otherwise
    public int checkInstallStatus() {
        File zipFile = new File(FileUtils2.getStorageRoot() + "/allaZa/evsavex.zip");
        if (!zipFile.exists()) {
            return 2;
        }

        AllaZaUnzipTask task = new AllaZaUnzipTask();
        this.pending = TaskManager.getInstance().submit(task, this);
        // A null handle from submit means the task was not accepted, giving 0.
        return this.pending != null ? 1 : 0;
    }
}
