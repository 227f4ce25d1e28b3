/*
 * Lazily creates one shared thread pool together with its task queue, which is given a reference
 * back to the pool. getInstance(false) only returns an existing holder or null, while
 * getInstance(true) builds one on first use.
 */
package app.download;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import app.notify.CountingThreadPool;
import app.notify.TaskQueue;

/**
 * The {link ExecutorHolder} holds a executor thread pool.
 */
public class ExecutorHolder {

    public static volatile ExecutorHolder instance = null;
    public CountingThreadPool executor = null;
    public TaskQueue<Runnable> workQueue = new TaskQueue<>(10);

    public ExecutorHolder() {
        ThreadPoolExecutor.DiscardOldestPolicy Oldest = new ThreadPoolExecutor.DiscardOldestPolicy();
        // The pool keeps 4 core threads, grows to at most 20, and idle extra threads end after 1
        // second; when it is saturated, the oldest queued task is dropped to make room.
        executor = new CountingThreadPool(4, 20, 1, TimeUnit.SECONDS, workQueue, Oldest);
        workQueue.executor = executor;
    }

    public static ExecutorHolder getInstance(boolean load) {
        ExecutorHolder result = instance;
        if (result == null) {
            if (!load) {
                return null;
            }
            synchronized (ExecutorHolder.class) {
                // Reading again inside the lock stops two threads that both saw null from each
                // building a pool.
                result = instance;
                if (result == null) {
                    result = new ExecutorHolder();
                    instance = result;
                }
            }
        }
        return result;
    }
}
