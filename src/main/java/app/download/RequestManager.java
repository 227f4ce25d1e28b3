/*
 * Tracks download requests in one lazily created TaskQueue guarded by the static TaskQueue.LOCK,
 * and runs each as a FutureTask on the shared ExecutorHolder pool. submit prunes inactive entries,
 * registers the new task and executes it; the FutureTask becomes the task's tag, which cancel
 * later matches by identity to disconnect and unregister the task. If execution throws, submit
 * cancels the active registered requests, clears the registry, shuts the pool down and discards
 * the holder, so the next submit builds a fresh pool.
 */
package app.download;

import app.file.LogHelper;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import listener.DownloadListener;
import app.notify.TaskManager;

/**
 * The {link RequestManager} is used to dispatch http request.
 */
public class RequestManager {

    public static RequestManager instance = null;
    
    public TaskQueue queue = null;

    /**
     * Get the RequestManager instance.
     * @return the RequestManager instance
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Cancel the request.
     * @param tag the tag used to identity request
     */
    public void cancel(Object tag) {
        if (tag != null) {
            TaskQueue queue = getQueue();
            // Every change to queue.tasks in this class happens under this static lock, so cancel
            // and submit never modify the list at the same time.
            synchronized (TaskQueue.LOCK) {
                // find the target request based on the tag
                for (DownloadTask entry : queue.tasks) {
                    // This is an identity check: the tag must be the very object that submit
                    // returned, which is the FutureTask.
                    if (entry.tag != tag) {
                        continue;
                    }
                    // The tag is passed on as the future to cancel, since submit stores the
                    // FutureTask as the task's tag.
                    if (entry.active) {
                        // disconnect the running request in the background
                        TaskManager.getInstance().submit(new HttpDisconnectTask(entry, tag), null);
                    }
                    // The loop breaks right after the removal, so the iterator never advances over
                    // the changed list, and only the first match is removed.
                    queue.tasks.remove(entry);
                    break;
                }
            }
        }
    }

    /**
     * Perform the request.
     * @param listener the listener to receive request result
     * @param request the request to be sent
     * @return future holding the task, or null if it could not be started
     */
    public Object submit(RequestBuilder request, DownloadListener listener) {
        TaskQueue taskQueue = getQueue();
        DownloadTask task = new DownloadTask(request, listener);
        // The task keeps a reference to the registry it is listed in.
        task.registry = taskQueue;

        synchronized (TaskQueue.LOCK) {
            // remove completed tasks
            if (taskQueue.tasks.size() > 0) {
                // Inactive entries are gathered first and removed afterwards, because removing
                // during the for-each would make the iterator throw
                // ConcurrentModificationException.
                ArrayList<DownloadTask> completed = new ArrayList<>();
                for (DownloadTask entry : taskQueue.tasks) {
                    if (!entry.active) {
                        completed.add(entry);
                    }
                }
                if (completed.size() > 0) {
                    for (DownloadTask entry : completed) {
                        taskQueue.tasks.remove(entry);
                    }
                    completed.clear();
                }
            }
            taskQueue.tasks.add(task);
        }

        ExecutorHolder executorHolder = ExecutorHolder.getInstance(true);
        // submit the task to thread pool for execution
        Object val = null;
        try {
            FutureTask<?> future = new FutureTask<>(task, val);
            // The tag is set before execute, so cancel can match the task as soon as it is queued.
            task.tag = future;
            executorHolder.executor.execute(future);
            // val is still null when the FutureTask is built, so its result is null. val becomes
            // the future only if execute returns normally, which makes null the failure signal
            // below.
            val = future;
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logException(e, false);
        }
        if (val == null) {
            // cancel the registered requests and drop the thread pool
            if (this.queue != null) {
                TaskQueue queue = getQueue();
                synchronized (TaskQueue.LOCK) {
                    ArrayList<DownloadTask> tasks = queue.tasks;
                    if (tasks != null && tasks.size() > 0) {
                        for (DownloadTask entry : queue.tasks) {
                            // Only active entries that hold a connection are cancelled.
                            if (entry.active) {
                                HttpURLConnection conn = entry.connection;
                                if (conn != null) {
                                    try {
                                        entry.cancel();
                                    } catch (UnsupportedOperationException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // Every entry is dropped, including the inactive ones that were not
                        // cancelled.
                        queue.tasks.clear();
                    }
                }
            }
            // Passing false avoids building a pool only to shut it down.
            ExecutorHolder holder = ExecutorHolder.getInstance(false);
            if (holder != null) {
                ExecutorHolder executorHolder2 = ExecutorHolder.getInstance(true);
                ThreadPoolExecutor executor = executorHolder2.executor;
                if (executor != null) {
                    executor.shutdownNow();
                    try {
                        // This waits at most one microsecond, so interrupted tasks may still be
                        // finishing when the method goes on.
                        executorHolder2.executor.awaitTermination(1L, TimeUnit.MICROSECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LinkedBlockingQueue<?> workQueue = executorHolder2.workQueue;
                if (workQueue != null) {
                    workQueue.clear();
                }
                // Clearing the instance makes the next getInstance(true) create a new holder and
                // pool.
                ExecutorHolder.instance = null;
            }
        }
        // The caller gets the FutureTask to pass to cancel, or null if execution failed.
        return val;
    }

    public RequestManager() {
    }

    /**
     * Synchronized on this manager, so the queue is created only once even when threads race on
     * the first call.
     */
    public final synchronized TaskQueue getQueue() {
        TaskQueue queue = this.queue;
        if (queue == null) {
            queue = new TaskQueue();
            this.queue = queue;
        }
        return queue;
    }
}
