package app.task;

import app.dispatch.Dispatcher;
import app.notify.TaskManager;
import app.remote.Compressor;
import app.remote.RemoteSettingPackTask;

/**
 * Takes in a downloaded file that is not a zip: an APK is saved for installing (result code 1),
 * anything else is imported as a settings document (code 0); the result comes back as
 * dispatch(kind, ...).
 */
public class SocketSession extends Compressor {

    public SocketSession(Dispatcher callback, int kind) {
        super(callback, kind, 0);
    }

    public void connect(String path, String name) {
        cancel();
        handle = TaskManager.getInstance().submit(new RemoteSettingPackTask(path, name), this);
    }

    public void stop() {
        release();
    }
}
