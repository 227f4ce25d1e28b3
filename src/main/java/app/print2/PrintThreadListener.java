/*
 * Runs each Runnable handed over by the printer library as a WorkerThread task in TaskManager,
 * keeping only the latest one on the owning PrintJob.
 */
package app.print2;

import com.evsavex.gcprinter.GCThreadListener;

import app.notify.TaskManager;
import app.task.WorkerThread;

public class PrintThreadListener implements GCThreadListener {
    public final PrintJob owner;

    @Override
    public void onStartThread(Runnable runnable) {
        if (runnable != null) {
            WorkerThread thread = new WorkerThread(runnable, 1);
            // A previous thread task still tracked on the job is cancelled, so at most one is
            // recorded.
            if (owner.threadTask != null) {
                TaskManager.getInstance().cancel(owner.threadTask);
                owner.threadTask = null;
            }

            owner.threadTask = TaskManager.getInstance().submit(thread, null);
        }

    }

    public PrintThreadListener(PrintJob owner) {
        this.owner = owner;
    }
}
