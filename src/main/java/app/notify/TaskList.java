/*
 * Tracked BackgroundTasks, guarded by one static lock that BackgroundTask and TaskManager also
 * take. cancelTask finds the first task whose tag is the same object, cancels it if it is still
 * pending, and drops it from the list.
 */
package app.notify;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Future;

public class TaskList {
    /**
     * All reads and writes of tasks lock on this object.
     */
    public static final byte[] LOCK = new byte[0];
    public ArrayList<BackgroundTask> tasks = new ArrayList<>();

    public void cancelTask(Object stag) {
        if (stag == null) {
            return;
        }
        synchronized (LOCK) {
            Iterator<BackgroundTask> it = this.tasks.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                BackgroundTask task = it.next();
                // Identity match: the tag is the FutureTask that TaskManager.submit created.
                if (task.tag == stag) {
                    if (task.pending) {
                        try {
                            task.cancel2();
                        } catch (UnsupportedOperationException e) {
                            e.printStackTrace();
                        }
                        ((Future) stag).cancel(true);
                    }
                    this.tasks.remove(task);
                    // Leaving the loop right after remove keeps the iterator from throwing
                    // ConcurrentModificationException.
                    break;
                }
            }
        }
    }
}
