/*
 * Singleton that runs short-lived tasks and their timeouts. postTask files a TimerCallback as a
 * node in the TimerTable and returns an id with the node index in bits 20 to 30 and a use counter
 * in the low 20 bits. Starts, cancels, cancel notices and timeouts travel as messages through
 * messenger; timeouts are posted with a delay on handler, each tied to a reserved slot.
 * TimerHandler receives each message and, holding the manager's lock, passes it to
 * TimerTable.dispatchMessage, which calls the callback, while pauseTask, dispatch and trySend call
 * callbacks directly. Most calls do nothing or return 0 or -1 while table is null, and messenger
 * must be set whenever table is.
 */
package app.download2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.file.LogHelper;
import app.print.PrintServiceCallback;

public class TimerManager {
    /**
     * Size of the node array and the most live tasks postTask allows; allocateId also adds it to
     * slotInUse indexes so those ids fall outside the node index range.
     */
    static final int TIMER_MAX = 300;
    /**
     * Number of timeout slots in the table and of entries in slotInUse.
     */
    static final int TIMER_SLOT_NUM = 100;

    public static TimerManager instance = null;
    /**
     * Counter for allocateId, kept to the low 20 bits so it wraps from 0xfffff to 0.
     */
    public int sequence = 0;
    /**
     * Handler on which sendDelayed posts timeout messages; releaseInstance removes everything
     * still queued on it.
     */
    public TimerHandler handler;
    /**
     * Builds and sends task messages; removeSlot and clear also use its handler field to withdraw
     * queued timeouts.
     */
    public PrintServiceCallback messenger = null;
    public TimerTable table = null;
    public Context context;

    /**
     * Lazily creates the manager with double-checked locking; a new manager has no table, so most
     * calls do nothing until one is assigned.
     */
    public static TimerManager getInstance() {
        if (instance == null) {
            synchronized (TimerManager.class) {
                if (instance == null) {
                    instance = new TimerManager();
                }
            }
        }
        return instance;
    }

    /**
     * The order matters: the table is cleared first, while messenger.handler is still set, so
     * clear can withdraw queued timeouts and give every callback tryCancel(0); only then are
     * handler, messenger and table dropped, and the next getInstance builds a fresh manager.
     */
    public synchronized static void releaseInstance() {
        if (instance != null) {
            if (instance.table != null) {
                TimerTable old = instance.table;
                old.clear(instance.messenger);
                if (instance.handler != null) {
                    instance.handler.removeCallbacksAndMessages(null);
                }
                instance.table = null;
                // Relies on messenger being non-null whenever a table exists.
                instance.messenger.handler = null;
                instance.handler = null;
                instance.messenger = null;
            }
            instance.context = null;
            instance = null;
        }
    }

    /**
     * Returns an id that is not a node id, with bits 20 and up holding TIMER_MAX plus a claimed
     * slotInUse index and the low 20 bits holding the sequence; releaseSlot decodes it to free the
     * entry.
     */
    public int allocateId() {
        int retval;
        sequence++;
        sequence = sequence & 0xfffff;
        retval = sequence;
        TimerTable tab = table;
        if (tab != null) {
            synchronized (tab) {
                int i;
                // Claims the first free entry; if all TIMER_SLOT_NUM are taken the loop ends with
                // i equal to 100 and nothing is claimed.
                for (i = 0; i < TIMER_SLOT_NUM; i++) {
                    if (tab.slotInUse[i] == 0) {
                        tab.slotInUse[i] = 1;
                        break;
                    }
                }
                // Adding TIMER_MAX keeps the index out of the node range, so findNode never
                // matches these ids; e.g. sequence 5 with entry 2 free gives (302 << 20) + 5 =
                // 0x12E00005.
                i += TIMER_MAX;
                i = i << 20;
                i = i & 0x7ff00000;
                retval += i;
            }
            return retval;
        }
        // Without a table no entry is claimed, although sequence has already advanced.
        return 0;
    }

    /**
     * Builds a text snapshot under the table lock: slot counters, each occupied slot with its
     * message fields and name, one entry per node array cell, then the head's id.
     */
    public String dump() {
        String retval = "timer null";
        TimerTable tb = table;
        if (tb != null) {
            TimerTable tab = tb;
            synchronized (tab) {
                StringBuilder ss = new StringBuilder();
                ss.append("Timer:");
                ss.append(tab.usedCount);
                ss.append(",");
                ss.append(tab.highWater);
                ss.append("\r");
                for (int i = 0; i < TIMER_SLOT_NUM; i++) {
                    if (tab.slotKeys[i] != 0) {
                        ss.append("id");
                        ss.append(i);
                        ss.append(":");
                        ss.append("status=");
                        ss.append(String.format("%x", tab.slotIds[i]));
                        ss.append(",id=");
                        ss.append(String.format("%x", tab.slotKeys[i]));
                        // Slot messages are the timeout messages stored by allocateSlot, so the
                        // cast to Message holds.
                        Object m = tab.slotMessages[i];
                        if (m != null) {
                            Message tm = (Message) m;
                            ss.append(",objId=");
                            ss.append(String.format("%x", tm.what));
                            ss.append(",arg1=");
                            ss.append(String.format("%x", tm.arg1));
                            ss.append(",arg2=");
                            ss.append(String.format("%x", tm.arg2));
                        }
                        if (tab.slotKeys[i] != 0 && tab.slotNames[i] != null) {
                            ss.append(",name=");
                            ss.append(tab.slotNames[i]);
                        }
                        ss.append("\r");
                    }
                }
                ss.append("\r\n");
                ss.append("task:");
                ss.append("\r");
                for (int i = 0; i < TIMER_MAX; i++) {
                    TimerNode t = tab.nodes[i];
                    // Empty cells print ",null"; freed nodes (id 0) are skipped entirely,
                    // including the trailing carriage return.
                    if (t == null) {
                        ss.append(",null");
                    } else {
                        if (t.id == 0) {
                            continue;
                        }
                        ss.append("index=");
                        ss.append(i);
                        ss.append(",id=");
                        ss.append(String.format("%x", t.id));
                        ss.append("\r");
                        if (t.callback != null) {
                            String name = t.callback.getName();
                            if (name != null) {
                                ss.append("name=");
                                ss.append(name);
                                ss.append("\r");
                            }
                        }
                        ss.append("parentId=");
                        ss.append(String.format("%x", t.parentId));
                        ss.append("\r");
                        ss.append("sub=");
                        ss.append(t.subCount);
                        ss.append(",num=");
                        ss.append(t.count);
                        ss.append("\r");
                        if (t.next != null) {
                            ss.append("next id=");
                            ss.append(String.format("%x", t.next.id));
                            ss.append("\r");
                        }
                        if (t.prev != null) {
                            ss.append("prev id=");
                            ss.append(String.format("%x", t.prev.id));
                            ss.append("\r");
                        }
                    }
                    ss.append("\r");
                }
                if (tab.head != null) {
                    ss.append("id=");
                    ss.append(String.format("%x", tab.head.id));
                    ss.append("\r");
                }
                ss.append("\r");
                retval = ss.toString();
            }
        }
        return retval;
    }

    public void sendMessage(int what, int taskId, int arg1, Object obj) {
        // Codes below 256 are not sent; the built-in codes 1 to 4 that dispatchMessage switches on
        // lie in that range.
        if (what < 256) {
            return;
        }

        if (messenger == null) {
            return;
        }

        // Without a target, 983040 (0xF0000) is used: it passes TimerHandler's threshold but has
        // zero index bits, so dispatchMessage offers the event to each live callback in turn until
        // one handles it.
        int timerId = arg1 != 0 ? arg1 : 983040;
        Message msg = messenger.obtain(what, timerId, obj);
        // arg2 reaches the callback's onEvent as its second argument.
        msg.arg2 = taskId;
        messenger.send(msg);
    }

    /**
     * Registers callback as a live task and returns its id, or the existing id when
     * callback.getId() already names a live node. Returns 0 for a null callback or no table, and
     * -1 when the free list is empty or TIMER_MAX tasks are pending. A start message carrying obj
     * and parentId is then sent, which dispatchMessage turns into onDispatch.
     */
    public int postTask(TimerCallback callback, int parentId, Object obj) {
        if (callback == null) {
            return 0;
        }

        TimerTable tab = table;
        if (tab == null) {
            return 0;
        }

        int taskId = callback.getId();
        if (taskId != 0) {
            if (tab.hasNode(taskId)) {
                return taskId;
            }
        }

        taskId = -1;
        TimerNode t;
        synchronized (tab) {
            t = tab.freeList;
            if (tab.pendingCount < TIMER_MAX) {
                if (t != null) {
                    // A free node's generation is the id it will hand out next; its index bits
                    // must address the node array.
                    int index = t.generation >> 20;
                    index = index & 0xfff;
                    if (index < TIMER_MAX) {
                        tab.pendingCount++;
                        // Hands out generation as the id and advances the low 20 bits for the next
                        // use, keeping the index and wrapping at 0xfffff: generation 0x00300005
                        // yields id 0x00300005 and becomes 0x00300006.
                        taskId = t.generation;
                        t.generation = taskId & 0x7ff00000;
                        t.generation += (taskId + 1) & 0xfffff;
                        t.id = taskId;
                        t.subCount = 0;
                        t.callback = null;
                        tab.freeList = t.next;
                        t.prev = null;
                    }
                }
            }
        }

        if (taskId == -1) {
            return -1;
        }

        // The message is obtained outside the lock; the node is filled in afterwards under a
        // second lock.
        Message msg = messenger.obtain(1, taskId, obj);
        synchronized (tab) {
            int i = taskId >> 20;
            int idx = i & 0xfff;
            int j = parentId >> 20;
            int pidx = j & 0xfff;
            if (idx < TIMER_MAX) {
                TimerNode tnode = tab.nodes[idx];
                tnode.id = taskId;
                tnode.parentId = parentId;
                tnode.subCount = 0;
                tnode.count = 0;
                tnode.callback = callback;
                tnode.next = null;
                tnode.prev = null;
                // The node is pushed at the head of the doubly linked live list that
                // dispatchMessage walks and removeNode unlinks from.
                if (tab.head != null) {
                    tab.head.prev = tnode;
                    tnode.next = tab.head;
                }
                tab.head = tnode;

                // Parent index 0 means no parent. The parent's subCount decides whether
                // dispatchMessage sends cancels to children, and cancelTask lowers it again.
                if (pidx > 0 && pidx < TIMER_MAX) {
                    t = tab.nodes[pidx];
                    t.subCount++;
                }
            }
        }
        msg.arg2 = parentId;
        messenger.send(msg);
        return taskId;
    }

    /**
     * Arms a timeout for taskId: frees controllerId's previous slot, stores a timeout message in a
     * free slot and posts it on handler after delayMillis. Returns the new slot id, which is what
     * a later call passes back as controllerId, or -1 when there is no table or handler.
     */
    public int sendDelayed(int controllerId, int taskId, long delayMillis) {
        TimerTable tab = table;
        if (controllerId != 0) {
            if (tab != null) {
                tab.removeSlot(messenger, controllerId);
            }
        }

        if (tab == null) {
            return -1;
        }

        Message msg = messenger.obtain(4, taskId, null);

        if (handler == null) {
            return -1;
        }

        int slotId = tab.allocateSlot(taskId, msg);
        // When no slot is free, slots below highWater whose task is gone or has no callback are
        // reclaimed; if any were, usedCount restarts at 0 so allocateSlot scans from the bottom,
        // and it is tried once more.
        if (slotId == -1) {
            boolean needReset = false;
            int i;
            TimerNode t;
            synchronized (tab) {
                for (i = 0; i < tab.highWater; i++) {
                    t = tab.findNode(tab.slotKeys[i]);
                    if (t != null) {
                        if (t.callback != null) {
                            continue;
                        }
                    }
                    tab.slotKeys[i] = 0;
                    tab.slotMessages[i] = null;
                    // Keeping the low 20 bits preserves the slot position and reuse counter that
                    // allocateSlot builds the next slot id from.
                    tab.slotIds[i] &= 0xfffff;
                    needReset = true;
                }
                if (needReset) {
                    tab.usedCount = 0;
                }
            }
            if (needReset) {
                slotId = tab.allocateSlot(taskId, msg);
            }
        }
        // The message is posted even when no slot could be allocated, and -1 is then returned.
        handler.sendMessageDelayed(msg, delayMillis);
        return slotId;
    }

    /**
     * Delivers events 5 and 6 straight to the task's callback on the calling thread, with taskId
     * as the first argument, -1 as the second and no payload; ids that are not positive or not
     * live are ignored.
     */
    public synchronized void pauseTask(int taskId) {
        if (taskId > 0) {
            TimerTable tab = table;
            if (tab != null) {
                TimerNode node = tab.findNode(taskId);
                if (node != null) {
                    TimerCallback callback = node.callback;
                    if (callback != null) {
                        callback.onEvent(5, taskId, -1, null);
                        callback.onEvent(6, taskId, -1, null);
                    }
                }
            }
        }
    }

    /**
     * Cancels asynchronously: it sends an event-2 message that dispatchMessage handles by calling
     * tryCancel and, if that agrees, freeing the node and cancelling its children. Ids whose index
     * is 0 or at least TIMER_MAX are ignored, so allocateId ids never reach the table here.
     */
    public void cancelTask(int taskId) {
        int eventId = taskId >> 20;
        eventId = eventId & 0xfff;
        if (eventId == 0 || eventId >= TIMER_MAX) {
            return;
        }
        TimerTable tab = table;
        if (tab == null) {
            return;
        }

        // An unknown or stale id goes straight to removeNode, which leaves a node holding a
        // different id untouched.
        if (!tab.hasNode(taskId)) {
            tab.removeNode(taskId);
            return;
        }

        Message msg = messenger.obtain(2, taskId, null);
        messenger.send(msg);
        tab = table;
        // The parent's child count is lowered now, before the cancel message is handled, and only
        // if the parent index still holds the same parent id.
        synchronized (tab) {
            if (eventId < TIMER_MAX) {
                TimerNode node = tab.nodes[eventId];
                if (node != null && node.id == taskId) {
                    int parentId = node.parentId >> 20;
                    int pidx = parentId & 0xfff;
                    if (pidx > 0 && pidx < TIMER_MAX) {
                        TimerNode pnode = tab.nodes[pidx];
                        if (pnode.id == node.parentId) {
                            if (pnode.subCount > 0) {
                                pnode.subCount--;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cancels the old task when controllerId is positive, then posts callback as a new task;
     * returns postTask's result, 0 or -1 on failure.
     */
    public int replace(int controllerId, TimerCallback callback, int parentId, Object obj) {
        if (controllerId > 0) {
            cancelTask(controllerId);
        }
        controllerId = postTask(callback, parentId, obj);
        return controllerId;
    }

    /**
     * Synchronously delivers event 6 to the live task taskId, with wParam and lParam as arguments
     * and dat as payload.
     */
    public synchronized void dispatch(int wParam, int taskId, int lParam, Object dat, Object msg) {
        if (taskId <= 0) {
            return;
        }
        if (table == null) {
            return;
        }
        table.dispatchToNode(wParam, taskId, lParam, dat, null);
    }

    /**
     * Synchronously delivers event 5 with msg as payload to taskId's callback; returns whether a
     * live node with a callback was found.
     */
    public synchronized boolean trySend(int taskId, int lParam, Object dat, Object msg) {
        if (taskId <= 0) {
            return false;
        }
        if (table == null) {
            return false;
        }
        return table.dispatchToNode(0, taskId, lParam, null, msg);
    }

    /**
     * Tells the live task cancelId, with an event-3 message carrying obj, that controllerId was
     * cancelled; dispatchMessage turns it into onCancel(controllerId, obj). Either way
     * controllerId is then released: removeNode frees it as a node id, and for allocateId ids
     * removeNode returns false so releaseSlot frees the slotInUse entry.
     */
    public void cancelId(int controllerId, int cancelId, Object obj) {
        TimerTable tab = table;
        if (tab == null) {
            return;
        }

        if (cancelId == 0 || !tab.hasNode(cancelId)) {
            if (!tab.removeNode(controllerId)) {
                tab.releaseSlot(controllerId);
            }
            return;
        }

        Message msg = messenger.obtain(3, cancelId, obj);
        msg.arg2 = controllerId;
        messenger.send(msg);
        if (!tab.removeNode(controllerId)) {
            tab.releaseSlot(controllerId);
        }
    }

    /**
     * Frees the timeout slot controllerId and withdraws its queued message; always returns 0.
     */
    public int cancelPending(int controllerId) {
        TimerTable tab = table;
        if (tab != null) {
            tab.removeSlot(messenger, controllerId);
        }
        return 0;
    }

    /**
     * Reads what as the task id, arg1 as the event code and arg2 as the extra value.
     */
    public static class TimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Smaller what values are not task messages; a task id with a nonzero index is at
            // least 0x100000, above this threshold.
            if (msg.what < 983040) {
                super.handleMessage(msg);
                return;
            }
            TimerManager mgr = TimerManager.getInstance();
            int mssage = msg.what;
            int lParam = msg.arg1;
            int wParam = msg.arg2;
            // Locking the manager keeps callbacks from running at the same time as pauseTask,
            // dispatch or trySend, which synchronize on it.
            synchronized (mgr) {
                TimerTable tab = mgr.table;
                if (tab != null) {
                    try {
                        tab.dispatchMessage(mgr.messenger, lParam, mssage, wParam, msg);
                    } catch (Exception e) {
                        LogHelper.logException(e, false);
                        // A callback that throws has its task cancelled, except while handling a
                        // cancel (code 2), where a further cancel would go through the same
                        // failing path.
                        if (lParam != 2) {
                            mgr.cancelTask(mssage);
                        } else {
                            LogHelper.logMessage("derr");
                        }
                    }
                }
                // Drops the payload reference once the message has been handled.
                msg.obj = null;
            }
        }
    }
}
