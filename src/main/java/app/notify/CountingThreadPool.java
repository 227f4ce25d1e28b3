/*
 * Thread pool that keeps its own count of tasks accepted but not yet finished, which TaskQueue
 * reads to decide between queuing and forcing a new thread. execute increments the count before
 * handing off and undoes that if the handoff throws, so rejected tasks are never counted.
 * afterExecute decrements the count when each task ends.
 */
package app.notify;

import java.util.Objects;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CountingThreadPool extends ThreadPoolExecutor {
    public final AtomicInteger activeCount = new AtomicInteger(0);

    public CountingThreadPool(int coreCount, int maxCount, long liveTime, TimeUnit liveUnit, TaskQueue<Runnable> taskQueue, RejectedExecutionHandler rejectHandler) {
        super(coreCount, maxCount, liveTime, liveUnit, taskQueue, rejectHandler);
    }

    @Override // java.util.concurrent.ThreadPoolExecutor
    public void execute(Runnable task) {
        Objects.requireNonNull(task);
        this.activeCount.incrementAndGet();
        try {
            super.execute(task);
        } catch (RejectedExecutionException th) {
            this.activeCount.decrementAndGet();
            // The counter is already rolled back; the rejection is rethrown wrapped in a new
            // RejectedExecutionException.
            throw new RejectedExecutionException(th);
        } catch (Throwable th2) {
            this.activeCount.decrementAndGet();
            throw th2;
        }
    }

    @Override // java.util.concurrent.ThreadPoolExecutor
    public void afterExecute(Runnable task, Throwable thr) {
        // Runs on the worker thread after every task, whether or not it threw.
        this.activeCount.decrementAndGet();
    }
}
