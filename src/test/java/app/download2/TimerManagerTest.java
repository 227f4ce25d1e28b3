package app.download2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.MainApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class TimerManagerTest {
    static class Probe extends AbstractTimerTask {
        final List<String> log = new ArrayList<>();
        boolean handles = true;
        boolean failOnEvent;

        @Override
        public void onDispatch(int id, int arg1, Object userinfo) {
            taskId = id;
            log.add("dispatch:" + userinfo);
        }

        @Override
        public boolean onEvent(int event, int arg1, int arg2, Object userinfo) {
            if (failOnEvent) {
                throw new IllegalStateException("event failed");
            }
            log.add("event:" + event + ":" + userinfo);
            return handles;
        }

        @Override
        public void onTimeout(int timerId) {
            log.add("timeout:" + timerId);
        }

        @Override
        public void onCancel(int rc, Object userinfo) {
            log.add("cancel:" + rc + ":" + userinfo);
        }

        @Override
        public boolean tryCancel(int replyTimerId) {
            log.add("tryCancel");
            return true;
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postedTaskGetsDispatchEventsTimeoutAndCancelTellsParent() {
        TimerManager tm = TimerManager.getInstance();
        Probe parent = new Probe();
        Probe child = new Probe();
        int pid = tm.postTask(parent, 0, "p");
        int cid = tm.postTask(child, pid, "c");
        assertTrue(pid > 0 && cid > 0);
        assertNotEquals(pid, cid);
        idle();
        assertEquals("dispatch:p", parent.log.get(0));
        assertEquals("dispatch:c", child.log.get(0));

        // a broadcast goes along the live list until one task handles it
        child.handles = false;
        tm.sendMessage(300, 0, 0, "hello");
        idle();
        assertTrue(child.log.contains("event:300:hello"));
        assertTrue(parent.log.contains("event:300:hello"));

        tm.trySend(cid, 0, null, "view");
        assertTrue(child.log.contains("event:5:view"));

        int slot = tm.sendDelayed(0, cid, 1000);
        assertTrue(slot > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(child.log.contains("timeout:" + slot));

        // the child ends by handing its result to the parent
        tm.cancelId(cid, pid, "done");
        idle();
        assertTrue(parent.log.contains("cancel:" + cid + ":done"));
        assertFalse(tm.table.hasNode(cid));
        assertTrue(tm.table.hasNode(pid));
    }

    @Test
    public void cancellingParentCancelsChildrenAndTheirTimers() {
        TimerManager tm = TimerManager.getInstance();
        Probe parent = new Probe();
        Probe child = new Probe();
        int pid = tm.postTask(parent, 0, null);
        int cid = tm.postTask(child, pid, null);
        idle();
        int slot = tm.sendDelayed(0, cid, 1000);
        tm.cancelTask(pid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(parent.log.contains("tryCancel"));
        assertTrue(child.log.contains("tryCancel"));
        assertFalse(child.log.contains("timeout:" + slot));
        assertFalse(tm.table.hasNode(pid));
        assertFalse(tm.table.hasNode(cid));
    }

    @Test
    public void reposting_lowCodes_pause_and_failingEvent() {
        TimerManager tm = TimerManager.getInstance();
        Probe task = new Probe();
        int id = tm.postTask(task, 0, null);
        idle();
        // a live task is not posted twice
        assertEquals(id, tm.postTask(task, 0, null));

        // codes below 256 are not broadcast
        tm.sendMessage(100, 0, 0, "x");
        idle();
        assertFalse(task.log.contains("event:100:x"));

        // pauseTask detaches the view: events 5 and 6 without payload
        tm.pauseTask(id);
        assertTrue(task.log.contains("event:5:null"));
        assertTrue(task.log.contains("event:6:null"));

        // an event addressed to a task that throws cancels that task
        task.failOnEvent = true;
        tm.sendMessage(301, 0, id, "y");
        idle();
        assertTrue(task.log.contains("tryCancel"));
        assertFalse(tm.table.hasNode(id));
    }
}
