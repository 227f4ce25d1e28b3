/*
 * Lazily created holder of the shared pool and its one-slot queue. The constructor links the queue
 * back to the pool, so TaskQueue.offer can read the pool's counts.
 */
package app.notify;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    public static TaskExecutor instance;
    public CountingThreadPool executor;
    public TaskQueue<Runnable> workQueue = new TaskQueue<>(1);

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public TaskExecutor() {
        ThreadPoolExecutor.AbortPolicy abortPolicy = new ThreadPoolExecutor.AbortPolicy();
        // 4 core threads and up to 20, with extra idle threads kept 1 second. AbortPolicy throws
        // once 20 threads are busy and the single queue slot is taken, so 21 tasks fit at most.
        CountingThreadPool countingThreadPool = new CountingThreadPool(4, 20, 1L, TimeUnit.SECONDS, this.workQueue, abortPolicy);
        this.executor = countingThreadPool;
        this.workQueue.executor = countingThreadPool;
    }
}
