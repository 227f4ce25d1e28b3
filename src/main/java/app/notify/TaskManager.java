/*
 * Singleton that submits BackgroundTasks to the shared TaskExecutor pool and tracks them in a
 * TaskList. submit stamps the task, prunes finished entries and adds the task under TaskList.LOCK.
 * It then wraps the task in a FutureTask that doubles as its tag and executes it. If the pool
 * refuses, submit logs a dump and untracks the task. When 20 or more tasks remain tracked, it
 * shuts the pool down, drops the executor singleton and fails every tracked task.
 */
package app.notify;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.file.LogHelper;
import app.json.AppUtils;
import app.text.TextBuilder;

public class TaskManager {
    public static TaskManager instance;
    public TaskList taskList = null;

    /**
     * Builds one line per tracked task: start time, description, pending flag and running flag. It
     * prints "no found" when the list is empty.
     */
    public String dump() {
        TaskList tasks = getTaskList();
        Objects.requireNonNull(tasks);
        StringBuilder sb = new StringBuilder();
        synchronized (TaskList.LOCK) {
            int size = tasks.tasks.size();
            if (size > 0) {
                Iterator<BackgroundTask> it = tasks.tasks.iterator();
                while (it.hasNext()) {
                    BackgroundTask task = it.next();
                    sb.append(AppUtils.formatDateMillis("MMdd HH:mm:ss ", task.startTime));
                    sb.append(task.describe());
                    sb.append(":start=");
                    // Labelled "start" but shows pending, which stays true until run has finished.
                    sb.append(task.pending);
                    sb.append(",run=");
                    sb.append(task.running);
                    sb.append("\n");
                }
            } else {
                sb.append("no found\n");
            }
        }
        return TextBuilder.create("TRun:\n").append(sb.toString()).toString();
    }

    /**
     * Returns the FutureTask, which is also the handle for cancel. It returns null when task is
     * null or the pool refused it.
     */
    public Object submit(BackgroundTask task, TaskCallback callback) {
        if (task == null) {
            return null;
        }
        TaskList tasks = getTaskList();
        Objects.requireNonNull(tasks);
        // Set before tracking and executing, so run can remove itself from the list and
        // notifyResult has a callback.
        task.startTime = System.currentTimeMillis();
        task.taskList = tasks;
        task.callback = callback;
        synchronized (TaskList.LOCK) {
            int size = tasks.tasks.size();
            if (size > 0) {
                // Finished tasks are collected first and removed afterwards, because removing
                // during the iteration would throw ConcurrentModificationException.
                ArrayList<BackgroundTask> rs = null;
                Iterator<BackgroundTask> it = tasks.tasks.iterator();
                while (it.hasNext()) {
                    BackgroundTask item = it.next();
                    if (!item.pending) {
                        if (rs == null) {
                            rs = new ArrayList<>();
                        }
                        rs.add(item);
                    }
                }
                if (rs != null && rs.size() > 0) {
                    Iterator<BackgroundTask> finishedIt = rs.iterator();
                    while (finishedIt.hasNext()) {
                        BackgroundTask t = finishedIt.next();
                        // Cleared so pruned tasks hold no list or callback.
                        t.taskList = null;
                        t.callback = null;
                        tasks.tasks.remove(t);
                    }
                    rs.clear();
                }
            }
            tasks.tasks.add(task);
        }
        Future<?> future = null;
        TaskExecutor executor = TaskExecutor.getInstance();
        Objects.requireNonNull(executor);
        try {
            // The tag is set before execute so cancelTask can match it even if run starts at once.
            // doWork exceptions are caught in run, so the future completes normally.
            FutureTask<Object> futureTask = new FutureTask<>(task, null);
            task.tag = futureTask;
            // Throws RejectedExecutionException when all 20 threads are busy and the queue slot is
            // full; future then stays null.
            executor.executor.execute(futureTask);
            future = futureTask;
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.logException(e, false);
        }
        if (future == null) {
            LogHelper.logMessage(dump());
            // The refused task is still pending, so cancelTask runs cancel2 and FutureTask.cancel
            // on it before removing it.
            getTaskList().cancelTask(task.tag);
            TaskList currentTasks = getTaskList();
            Objects.requireNonNull(currentTasks);
            synchronized (TaskList.LOCK) {
                // Too many tasks stuck: tear down the pool and fail every tracked task. The pool
                // holds 21 at most (see TaskExecutor), so a refusal with 20 tracked means it is full.
                if (currentTasks.tasks.size() >= 20) {
                    TaskExecutor oldExecutor = TaskExecutor.getInstance();
                    if (oldExecutor.executor != null) {
                        oldExecutor.executor.shutdownNow();
                        try {
                            // Waits at most one microsecond, so threads may still be running when
                            // the references are dropped.
                            oldExecutor.executor.awaitTermination(1L, TimeUnit.MICROSECONDS);
                        } catch (InterruptedException interrupted) {
                            interrupted.printStackTrace();
                        }
                    }
                    if (oldExecutor.workQueue != null) {
                        oldExecutor.workQueue.clear();
                        oldExecutor.workQueue.executor = null;
                    }
                    oldExecutor.workQueue = null;
                    oldExecutor.executor = null;
                    // The next TaskExecutor.getInstance builds a fresh pool and queue.
                    TaskExecutor.instance = null;
                    Iterator<BackgroundTask> trackedIt = currentTasks.tasks.iterator();
                    while (trackedIt.hasNext()) {
                        BackgroundTask tracked = trackedIt.next();
                        if (tracked != null) {
                            // Tasks already cancelled get no failure callback; all others get
                            // success false, code 0.
                            if (!tracked.cancelled) {
                                tracked.notifyResult(false, 0, null);
                            }
                            tracked.taskList = null;
                            tracked.callback = null;
                        }
                    }
                    currentTasks.tasks.clear();
                }
            }
        }
        return future;
    }

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the list on first use and returns the same one afterwards.
     */
    public final TaskList getTaskList() {
        TaskList list = this.taskList;
        if (list != null) {
            return list;
        }
        TaskList created = new TaskList();
        this.taskList = created;
        return created;
    }

    /**
     * Takes the value that submit returned.
     */
    public void cancel(Object tag) {
        getTaskList().cancelTask(tag);
    }
}
