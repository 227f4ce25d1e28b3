package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.Wait;
import app.core.MainApplication;
import app.log.Logger;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class TaskManagerTest {
    static class Job extends BackgroundTask {
        final CountDownLatch release;
        final boolean fail;

        Job(CountDownLatch release, boolean fail) {
            this.release = release;
            this.fail = fail;
        }

        @Override
        public void doWork() {
            try {
                if (release != null) {
                    release.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                return;
            }
            if (fail) {
                throw new IllegalStateException("job failed");
            }
            notifyResult(true, 7, "done");
        }

        @Override
        public String describe() {
            return "job";
        }
    }

    static class Result implements TaskCallback {
        final List<Object[]> got = new ArrayList<>();
        Thread thread;

        @Override
        public void onResult(Object tag, boolean success, int msg, Object result) {
            thread = Thread.currentThread();
            got.add(new Object[]{tag, success, msg, result});
        }
    }

    /**
     * The queue holds one job; the start-up job must have left it before another is offered.
     */
    static void settle() {
        Wait.until(() -> TaskExecutor.getInstance().executor.getQueue().isEmpty());
    }

    @Test
    public void resultReachesCallbackOnMainLooper() {
        settle();
        Result cb = new Result();
        Object handle = TaskManager.getInstance().submit(new Job(null, false), cb);
        assertNotNull(handle);
        Wait.until(() -> !cb.got.isEmpty());
        assertSame(Looper.getMainLooper().getThread(), cb.thread);
        Object[] r = cb.got.get(0);
        assertSame(handle, r[0]);
        assertEquals(true, r[1]);
        assertEquals(7, r[2]);
        assertEquals("done", r[3]);
    }

    @Test
    public void failingJobReportsFailure_cancelledJobReportsNothing() throws Exception {
        settle();
        Result failed = new Result();
        TaskManager.getInstance().submit(new Job(null, true), failed);
        Wait.until(() -> !failed.got.isEmpty());
        assertEquals(false, failed.got.get(0)[1]);

        CountDownLatch gate = new CountDownLatch(1);
        Result cancelled = new Result();
        Job job = new Job(gate, false);
        Object handle = TaskManager.getInstance().submit(job, cancelled);
        TaskManager.getInstance().cancel(handle);
        gate.countDown();
        Thread.sleep(100);
        Wait.until(() -> true);
        assertTrue(cancelled.got.isEmpty());
        assertFalse(TaskManager.getInstance().getTaskList().tasks.contains(job));
    }

    @Test
    public void rejectedTaskIsDroppedFromTheList() {
        CountingThreadPool pool = TaskExecutor.getInstance().executor;
        CountDownLatch gate = new CountDownLatch(1);
        List<Job> jobs = new ArrayList<>();
        Object handle = new Object();
        // the refusal is logged; with no flush timer in this test the Logger would write through
        // the saturated pool again, so it stays quiet here
        Logger.enabled = false;
        // 20 threads and a one-place queue take 21 jobs at most; the next is refused
        while (handle != null && jobs.size() < 30) {
            Job job = new Job(gate, false);
            jobs.add(job);
            handle = TaskManager.getInstance().submit(job, null);
        }
        assertNull(handle);
        assertTrue(jobs.size() <= 22);
        assertFalse(TaskManager.getInstance().getTaskList().tasks.contains(jobs.get(jobs.size() - 1)));
        // the full pool is given up, and the next submit gets a new one
        assertNotSame(pool, TaskExecutor.getInstance().executor);
        gate.countDown();
        Logger.enabled = true;
        // extra threads idle out after a second; later submits then find a pool that can grow
        Wait.until(() -> pool.getQueue().isEmpty() && pool.getPoolSize() <= Math.max(4, pool.getActiveCount()));
    }
}
