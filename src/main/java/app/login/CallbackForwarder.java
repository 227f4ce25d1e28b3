/*
 * Bridges a background task to a Dispatcher: start submits the task to the TaskManager singleton
 * with this object as its callback, onResult forwards each outcome to the listener tagged with the
 * stored request code, and cancel withdraws the pending task. The mode, fixed at construction,
 * changes only what cancel clears.
 */
package app.login;

import app.notify.BackgroundTask;
import app.notify.TaskCallback;
import app.notify.TaskManager;

import app.dispatch.Dispatcher;

public class CallbackForwarder implements TaskCallback {
    public final int mode;
    public int code;
    public Dispatcher listener;
    public Object pendingTask;

    @Override
    public void onResult(Object task, boolean success, int resultCode, Object result) {
        Dispatcher dispatcher;
        switch(this.mode) {
            case 0: {
                dispatcher = this.listener;
                if(dispatcher != null) {
                    // Passes the stored request code ahead of the task's own result code, and the
                    // message slot is null.
                    dispatcher.dispatch(this.code, success, resultCode, result, null);
                }

                return;
            }
            default: {
                dispatcher = this.listener;
                if(dispatcher != null) {
                    dispatcher.dispatch(this.code, success, resultCode, result, null);
                }

                return;
            }
        }
    }

    public void cancel() {
        switch(this.mode) {
            case 0: {
                if(this.pendingTask == null) {
                    return;
                }

                TaskManager.getInstance().cancel(this.pendingTask);
                this.pendingTask =null;
                return;
            }
            default: {
                if(this.pendingTask != null) {
                    TaskManager.getInstance().cancel(this.pendingTask);
                    this.pendingTask = null;
                }

                // Outside mode 0 the listener is also dropped, so a result that arrives after
                // cancel reaches nobody; mode 0 keeps the listener.
                this.listener = null;
                return;
            }
        }
    }

    public boolean start(BackgroundTask backgroundTask) {
        this.pendingTask = TaskManager.getInstance().submit(backgroundTask, this);
        // pendingTask holds the handle returned by submit; a null handle means the task was not
        // accepted, so start returns false.
        if(this.pendingTask != null) {
            return true;
        }

        return false;
    }

    public CallbackForwarder(int requestCode, Dispatcher listener, int mode) {
        this.mode = mode;
        this.code = requestCode;
        this.listener = listener;
    }
}
