package app.task;

import app.notify.BackgroundTask;

/**
 * Runs a Runnable handed over by the printer driver (its worker loop) on the TaskManager pool.
 */
public class WorkerThread extends BackgroundTask {
    public Runnable runnable;
    public int kind;

    public WorkerThread(Runnable runnable, int kind) {
        this.runnable = runnable;
        this.kind = kind;
    }

    @Override
    public void doWork() {
        runnable.run();
    }

    @Override
    public String describe() {
        return "WorkerThread" + kind;
    }
}
