package app.task;

import app.dispatch.Dispatcher;
import app.notify.BackgroundTask;
import app.notify.TaskManager;
import app.remote.Compressor;

/**
 * One pushed message on its way through a background job: name is the topic, password the
 * payload; the job's result comes back as dispatch(id, ...).
 */
public class NamedSession extends Compressor {
    public String name;
    public String password;

    public NamedSession(int id, Dispatcher callback) {
        super(callback, id, 0);
    }

    /**
     * False when the task pool refused the job (the caller tries again later).
     */
    public boolean execute(BackgroundTask task) {
        cancel();
        handle = TaskManager.getInstance().submit(task, this);
        return handle != null;
    }
}
