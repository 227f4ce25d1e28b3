package app.notify;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Bounded to the size given at construction. TaskExecutor uses 1.
 */
public class TaskQueue<R extends Runnable> extends LinkedBlockingQueue {
    public CountingThreadPool executor;

    public TaskQueue(int size) {
        super(size);
    }

    // Refuses to queue while all threads are busy and the pool can still grow, so the pool spawns a new thread
    @Override
    public boolean offer(Object item) {
        CountingThreadPool threadPoolExecutor = this.executor;
        // With no executor attached, this behaves as a plain bounded queue.
        if (threadPoolExecutor != null) {
            int poolSize = threadPoolExecutor.getPoolSize();
            if (this.executor.activeCount.get() >= poolSize && poolSize < this.executor.getMaximumPoolSize()) {
                return false;
            }
        }
        return super.offer((Runnable) item);
    }
}
