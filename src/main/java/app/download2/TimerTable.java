/*
 * Fixed-size store behind TimerManager. It holds a node array indexed by bits 20 to 30 of each
 * task id, with free nodes chained from freeList and live nodes on a doubly linked list from head,
 * plus TIMER_SLOT_NUM timeout slots kept in parallel arrays. postTask moves a node from freeList
 * to head, and removeNode moves it back. allocateSlot and removeSlot pair a task with a queued
 * timeout message and keep the node's count in step. dispatchMessage decodes each message
 * TimerHandler receives and calls the matching TimerCallback method. Most mutators synchronize on
 * the table, and TimerManager also locks it directly.
 */
package app.download2;

import android.os.Handler;
import android.os.Message;

import app.print.PrintServiceCallback;

public class TimerTable {

        /**
         * Slot where allocateSlot starts searching, with slots below it treated as taken;
         * removeSlot lowers it to the freed slot.
         */
        public int usedCount = 0;
        /**
         * Bound on the slots scanned by clear, dispatchMessage and the sweep in sendDelayed;
         * raised by allocateSlot and lowered by removeSlot.
         */
        public int highWater = 0;
        /**
         * Number of live tasks; postTask refuses new ones at TIMER_MAX and removeNode lowers it.
         */
        public int pendingCount = 0;
        /**
         * Newest live task, the start of the list dispatchMessage walks.
         */
        public TimerNode head = null;
        /**
         * Start of the free-node chain; postTask takes from it and removeNode pushes onto it.
         */
        public TimerNode freeList = null;

        /**
         * findNode rejects index 0, so an id with index 0 never addresses a node.
         */
        public TimerNode[] nodes = new TimerNode[TimerManager.TIMER_MAX];

        /**
         * Entries claimed by TimerManager.allocateId and released by releaseSlot; allocateSlot
         * does not use them.
         */
        public int[] slotInUse = new int[TimerManager.TIMER_SLOT_NUM];
        /**
         * Per-slot id: bits 20 to 30 hold the task's index and bits 0 to 11 a reuse counter;
         * removeSlot only matches an id whose bits 12 to 19 equal the slot position plus one.
         */
        public int[] slotIds = new int[TimerManager.TIMER_SLOT_NUM];
        /**
         * Task id owning each slot; 0 marks the slot free.
         */
        public int[] slotKeys = new int[TimerManager.TIMER_SLOT_NUM];
        /**
         * The queued timeout message for each slot, kept so it can be withdrawn from the handler.
         */
        public Object[] slotMessages = new Object[TimerManager.TIMER_SLOT_NUM];
        /**
         * Callback name shown by TimerManager.dump.
         */
        public String[] slotNames = new String[TimerManager.TIMER_SLOT_NUM];

        /**
         * Removes queued timeout messages for slots below highWater, calls tryCancel(0) on every
         * node, then drops all arrays. The table cannot be used after this.
         */
        public synchronized void clear(final PrintServiceCallback messenger) {
            int i;
            for (i = 0; i < highWater; i++) {
                TimerNode t = findNode(slotKeys[i]);
                if (t != null) {
                    Object completeMsg = slotMessages[i];
                    if (completeMsg != null) {
                        int what = slotKeys[i];
                        Handler h = messenger.handler;
                        if (h != null) {
                            h.removeMessages(what, completeMsg);
                        }
                        Message message = (Message) completeMsg;
                        message.obj = null;
                    }
                }
                slotMessages[i] = null;
            }
            for (i = 0; i < TimerManager.TIMER_MAX; i++) {
                TimerNode node = nodes[i];
                if (node != null) {
                    TimerCallback callback = node.callback;
                    if (callback != null) {
                        callback.tryCancel(0);
                    }
                    // Every node is unlinked and loses its callback whether tryCancel agreed or
                    // not.
                    node.callback = null;
                    node.next = null;
                    node.prev = null;
                }
            }
            for (i = 0; i < TimerManager.TIMER_MAX; i++) {
                nodes[i] = null;
            }
            slotInUse = null;
            slotIds = null;
            slotKeys = null;
            slotMessages = null;
            nodes = null;
        }

        /**
         * Frees the slot named by a slot id from allocateSlot. The position is bits 12 to 19 minus
         * one, and the whole id must equal slotIds there, so an id whose counter or task bits no
         * longer match is ignored; e.g. 0x00503008 selects position 2.
         */
        public synchronized void removeSlot(final PrintServiceCallback messenger, int requestId) {
            int index = requestId & 0xff000;
            index = index >> 12;
            if (index > 0 && index <= TimerManager.TIMER_SLOT_NUM) {
                index--;
                if (requestId == slotIds[index]) {
                    Object completeMsg = slotMessages[index];
                    // With a messenger the queued timeout is withdrawn from its handler; without
                    // one, as when the timeout was just delivered, only the payload is dropped.
                    if (messenger != null && slotKeys[index] > 0 && completeMsg != null) {
                        int what = slotKeys[index];
                        Handler h = messenger.handler;
                        if (h != null) {
                            h.removeMessages(what, completeMsg);
                        }
                        Message message = (Message) completeMsg;
                        message.obj = null;
                        completeMsg = null;
                    }
                    if (completeMsg != null) {
                        Message message = (Message) completeMsg;
                        message.obj = null;
                    }
                    // Keeps the owning node's count of held slots in step with allocateSlot.
                    TimerNode t = findNode(slotKeys[index]);
                    if (t != null && t.count > 0) {
                        t.count--;
                    }
                    slotKeys[index] = 0;
                    slotMessages[index] = null;
                    slotNames[index] = null;
                    // The task bits are cleared, but the position and counter stay for the next
                    // allocateSlot.
                    slotIds[index] &= 0xfffff;
                    // usedCount drops to the freed slot so the next search finds it, and highWater
                    // is walked down through empty slots from the top, stopping at the first
                    // occupied one; e.g. highWater 5, slot 1 freed and slots 2 to 4 empty makes
                    // highWater 5, 4, then 3.
                    if (usedCount > index) {
                        usedCount = index;
                        if (highWater > 0 && highWater > index) {
                            index = highWater;
                            for (index--; index > usedCount; index--) {
                                if (slotKeys[index] == 0) {
                                    highWater = index + 1;
                                } else {
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * A timeout (event 4) that finds no live target still frees its slot, which requestId
         * names; other events need no cleanup.
         */
        public void onSendFailed(final int event, int requestId) {
            if (event == 4) {
                removeSlot(null, requestId);
            }
        }

        /**
         * Stores msg as taskId's timeout in the first empty slot at or above usedCount, writes the
         * new slot id into msg.arg2 and returns it. Returns -1 when usedCount has reached
         * TIMER_SLOT_NUM, when taskId has no index bits, or when no empty slot is found.
         */
        public synchronized int allocateSlot(int taskId, Message msg) {
            if (usedCount >= TimerManager.TIMER_SLOT_NUM) {
                return -1;
            }
            int typeId = 0x7ff00000 & taskId;
            if (typeId == 0) {
                return -1;
            }
            int slotId = -1;
            for (int slot = usedCount; slot < TimerManager.TIMER_SLOT_NUM; slot++) {
                if (slotKeys[slot] == 0) {
                    usedCount = slot + 1;
                    if (highWater < usedCount) {
                        highWater = usedCount;
                    }
                    // The new id keeps the slot's bits 12 to 19, advances its 12-bit counter
                    // (0xfff wraps to 0) and adds the task's index bits: slotIds 0x3007 with task
                    // 0x00500001 gives 0x00503008.
                    slotId = slotIds[slot] + 1;
                    slotId = slotId & 0xfff;
                    slotId += slotIds[slot] & 0xff000;
                    slotId += typeId;
                    slotKeys[slot] = taskId;
                    slotIds[slot] = slotId;
                    msg.arg2 = slotId;
                    slotMessages[slot] = msg;
                    // A task without a live node still gets the slot, but no count is raised for
                    // it.
                    TimerNode node = findNode(taskId);
                    if (node != null) {
                        TimerCallback callback = node.callback;
                        if (callback != null) {
                            slotNames[slot] = callback.getName();
                        }
                        node.count++;
                    }
                    break;
                }
            }
            return slotId;
        }

        public synchronized boolean hasNode(int taskId) {
            if (findNode(taskId) != null) {
                return true;
            }
            return false;
        }


        /**
         * Looks up the node by the second parameter; a non-null msg goes to onEvent with code 5
         * and a non-null dat with code 6, each with the first parameter and code as arguments.
         * Returns true whenever the node has a callback, even if neither payload was given;
         * TimerManager calls it under its own lock.
         */
        public boolean dispatchToNode(int taskId, int eventId, int code, Object dat, Object msg) {
            TimerNode node = findNode(eventId);
            if (node != null) {
                TimerCallback callback = node.callback;
                if (callback != null) {
                    if (msg != null) {
                        callback.onEvent(5, taskId, code, msg);
                    }
                    if (dat != null) {
                        callback.onEvent(6, taskId, code, dat);
                    }
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the node only if the cell at the id's index holds exactly this id, so an id from
         * an earlier use of the node, with other low 20 bits, is rejected, as are index 0 and
         * allocateId ids.
         */
        public TimerNode findNode(int id) {
            TimerNode retval = null;
            // bits 20 and up of an id hold the node index
            int idx = id >> 20;
            idx = idx & 0xfff;
            TimerNode t;
            if (idx > 0 && idx < TimerManager.TIMER_MAX) {
                t = nodes[idx];
                if (t != null && t.id == id) {
                    retval = t;
                }
            }
            return retval;
        }


        /**
         * Accepts only allocateId ids, whose index is TIMER_MAX plus a slotInUse entry; node ids
         * return at once, and index 400 (no entry was free) is ignored.
         */
        public synchronized void releaseSlot(int taskId) {
            int index = taskId >> 20;
            int idx = index & 0xfff;
            if (idx < TimerManager.TIMER_MAX) {
                return;
            }
            idx -= TimerManager.TIMER_MAX;
            if (idx < TimerManager.TIMER_SLOT_NUM) {
                slotInUse[idx] = 0;
            }
        }

        /**
         * wParam is the event code (message arg1), taskId the target (message what) and lParam the
         * extra value (arg2). An id with a valid node index targets that node only, and a stale or
         * freed target only triggers onSendFailed. Any other id walks the live list offering codes
         * of 256 or more to each callback until one accepts; lower codes are dropped. Returns true
         * when a callback took the message.
         */
        public boolean dispatchMessage(final PrintServiceCallback messenger, int wParam, int taskId, int lParam, Object msg) {
            boolean retval = false;
            int eventId = taskId >> 20;
            eventId = eventId & 0xfff;
            TimerNode t = head;
            // With no live tasks or no message, a timeout's slot is still freed.
            if (t == null || msg == null) {
                onSendFailed(wParam, lParam);
                return false;
            }
            Message message;
            for (; t != null; t = t.next) {
                if (eventId != 0 && eventId < TimerManager.TIMER_MAX) {
                    t = nodes[eventId];
                    if (t == null) {
                        onSendFailed(wParam, lParam);
                        break;
                    }
                    if (t.id == 0) {
                        onSendFailed(wParam, lParam);
                        break;
                    }
                    if (t.id != taskId) {
                        onSendFailed(wParam, lParam);
                        break;
                    }
                    retval = true;
                } else if (wParam < 256) {
                    break;
                }
                TimerCallback callback = t.callback;
                if (callback != null) {
                    switch (wParam) {
                        // The callback may refuse the cancel by returning false from tryCancel,
                        // leaving the task live. On acceptance each slot still keyed to the task
                        // is freed with its queued timeout, the node returns to the free list, and
                        // a cancel message is sent for each live child, so the cancel cascades one
                        // message at a time.
                        case 2: {
                            if (eventId <= 0 || eventId >= TimerManager.TIMER_MAX) {
                                break;
                            }
                            // subCount is read before removeNode resets it to 0.
                            int pendingCount = t.subCount;
                            if (callback.tryCancel(taskId)) {
                                if (t.count > 0 && (taskId & 0x7ff00000) > 0) {
                                    for (int i = 0; i < highWater; i++) {
                                        if (slotKeys[i] == taskId) {
                                            removeSlot(messenger, slotIds[i]);
                                        }
                                    }
                                }
                                removeNode(taskId);
                                if (pendingCount > 0) {
                                    // The node has moved to the free list, so the child scan
                                    // restarts from head.
                                    t = head;
                                    while (t != null) {
                                        if (t.parentId == taskId) {
                                            int subTaskId = t.id;
                                            int idx = subTaskId >> 20;
                                            idx = idx & 0xfff;
                                            if (idx > 0 && idx < TimerManager.TIMER_MAX) {
                                                Message subCancelMsg = messenger.obtain(2, subTaskId, null);
                                                messenger.send(subCancelMsg);
                                            }
                                        }
                                        t = t.next;
                                    }
                                }
                            }
                            break;
                        }
                        default: {
                            // an unhandled event moves on to the next node
                            boolean handled = callback.onEvent(wParam, lParam, 0, ((Message) msg).obj);
                            if (handled) {
                                retval = true;
                            }
                            // When one node is targeted retval is already true, so only a list
                            // walk moves on.
                            if (!retval) {
                                continue;
                            }
                        }
                        break;
                        // The payload is detached from the message before onDispatch receives it
                        // with the node id and the parent id; exceptions from the callback are
                        // printed and swallowed.
                        case 1: {
                            message = (Message) msg;
                            Object userInfo = message.obj;
                            message.obj = null;
                            int nodeId = t.id;
                            try {
                                callback.onDispatch(nodeId, lParam, userInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        // Frees the slot named by lParam without handler removal, since this
                        // message is the one being delivered, then calls onTimeout with that slot
                        // id.
                        case 4: {
                            message = (Message) msg;
                            message.obj = null;
                            removeSlot(null, lParam);
                            if (lParam > 0) {
                                try {
                                    callback.onTimeout(lParam);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                        // onCancel receives the cancelled controller id and the payload; the
                        // payload is dropped afterwards either way.
                        case 3: {
                            message = (Message) msg;
                            if (lParam > 0) {
                                try {
                                    callback.onCancel(lParam, message.obj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            message.obj = null;
                        }
                        break;
                    }
                    // Reaching any callback ends the walk, whichever branch ran.
                    retval = true;
                    break;
                }
                // In a list walk a node without a callback is skipped; when one node is targeted
                // retval is already true, so the loop ends.
                if (retval) {
                    break;
                }
            }
            return retval;
        }

        /**
         * Returns a node to the free list when its id equals taskId: lowers pendingCount, unlinks
         * it from the live list and resets it. Returns false only when the index is at least
         * TIMER_MAX, which TimerManager.cancelId uses to recognise allocateId ids; a node with
         * another id, a freed node or an empty cell all return true unchanged.
         */
        public synchronized boolean removeNode(int taskId) {
            int eventId = taskId >> 20;
            eventId = eventId & 0xfff;
            if (eventId >= TimerManager.TIMER_MAX) {
                return false;
            }
            TimerNode t = nodes[eventId];
            if (t != null && t.id != 0) {
                if (t.id != taskId) {
                    return true;
                }
                if (pendingCount > 0) {
                    pendingCount--;
                }
                // postTask sets the callback and links the node in one step, so a node with a
                // callback is taken to be on the live list.
                if (t.callback != null) {
                    if (t.next != null) {
                        t.next.prev = t.prev;
                    }
                    if (t.prev != null) {
                        t.prev.next = t.next;
                    } else {
                        head = t.next;
                    }
                }
                t.id = 0;
                t.callback = null;
                t.next = null;
                t.prev = null;
                t.subCount = 0;
                // The free chain is kept doubly linked, with the freed node pushed at its head.
                if (freeList != null) {
                    freeList.prev = t;
                }
                t.next = freeList;
                freeList = t;
            }
            return true;
        }
    }
