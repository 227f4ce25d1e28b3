/*
 * Runnable base for work run on a pool thread, with the result posted back to the main thread
 * through a callback. run calls doWork and reports failure on any exception. It then removes the
 * task from its TaskList under TaskList.LOCK and clears its references. notifyResult sends nothing
 * once the callback or handler is gone. The posted runnable checks cancelled again, so a cancel2
 * after posting still stops delivery.
 */
package app.notify;

import android.os.Handler;
import android.os.Looper;

import app.file.LogHelper;

public abstract class BackgroundTask implements Runnable {
    public TaskCallback callback;
    /**
     * Bound to the main looper, so every callback is delivered on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Object tag;
    public TaskList taskList;
    /**
     * Stays true until run returns; TaskManager.submit prunes entries whose pending is false.
     */
    public boolean pending = true;
    public boolean running = false;
    public boolean cancelled = false;
    public long startTime = 0;

    public abstract void doWork();

    @Override // java.lang.Runnable
    public void run() {
        this.running = true;
        try {
            doWork();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logMessage("Thread err:" + describe());
            LogHelper.logException(e, true);
            // A failure is reported as success false, code 0 and a null value.
            notifyResult(false, 0, null);
        }
        TaskList taskList = this.taskList;
        if (taskList != null) {
            synchronized (TaskList.LOCK) {
                taskList.tasks.remove(this);
            }
        }
        this.running = false;
        this.pending = false;
        // With handler and callback cleared, any later notifyResult on this task delivers nothing.
        this.handler = null;
        this.tag = null;
        this.callback = null;
        this.taskList = null;
    }

    public abstract String describe();

    public void cancel2() {
        this.callback = null;
        this.cancelled = true;
        this.tag = null;
    }

    public void notifyResult(boolean success, int code, Object value) {
        final TaskCallback cb = this.callback;
        final Object t = this.tag;
        if (cb != null) {
            Handler handler = this.handler;
            if (handler != null) {
                // Deliver the result on the main thread unless the task was cancelled meanwhile
                handler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        if (!cancelled) {
                            cb.onResult(t, success, code, value);
                        }
                    }
                });
            }
        }
    }
}
