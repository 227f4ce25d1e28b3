/*
 * Keeps an in-process registry of broadcast receivers, indexed both by receiver and by action, and
 * delivers queued broadcasts on the main thread. The maps and the pending queue are guarded by the
 * receiversByReceiver monitor. The handler drains pendingBroadcasts when it receives message 1.
 * unregisterReceiver marks records dead so that deliveries already taken from the queue skip them.
 */
package messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public final class LocalBroadcastManager {

    /**
     * Guards creation of the single instance.
     */
    public final static Object lock = new Object();
    public static LocalBroadcastManager instance;
    public final Context context;
    public final HashMap<BroadcastReceiver, ArrayList<ReceiverRecord>> receiversByReceiver = new HashMap<>();
    public final HashMap<String, ArrayList<ReceiverRecord>> receiversByAction = new HashMap<>();
    /**
     * Broadcasts waiting for delivery, each paired with the receivers it matched.
     */
    public final ArrayList<BroadcastRecord> pendingBroadcasts = new ArrayList<>();
    public final Handler handler;

    /**
     * The instance keeps the application context rather than the caller's context.
     */
    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new LocalBroadcastManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    public LocalBroadcastManager(Context context) {
        this.context = context;
        // Bound to the main looper, so every onReceive call runs on the main thread.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        LocalBroadcastManager _ins = LocalBroadcastManager.this;
                        BroadcastRecord[] records;
                        // Repeats until the queue is empty, because receivers may queue new
                        // broadcasts while they are being called.
                        while (true) {
                            int size;
                            // Takes a snapshot and clears the queue under the lock, then calls
                            // receivers outside it, so a receiver can register, unregister or send
                            // without blocking on this lock.
                            synchronized (_ins.receiversByReceiver) {
                                size = _ins.pendingBroadcasts.size();
                                if (size <= 0)
                                    return;
                                records = new BroadcastRecord[size];
                                _ins.pendingBroadcasts.toArray(records);
                                _ins.pendingBroadcasts.clear();
                            }
                            for (int i = 0; i < size; ++i) {
                                BroadcastRecord record = records[i];
                                int m = record.receivers.size();
                                for (int j = 0; j < m; ++j) {
                                    ReceiverRecord receiver = record.receivers.get(j);
                                    // A receiver unregistered after the snapshot was taken is
                                    // skipped here.
                                    if (!receiver.dead) {
                                        receiver.receiver.onReceive(_ins.context, record.intent);
                                    }
                                }
                            }
                        }
                    }
                }
                // Reached only for messages other than 1, since that case leaves through the
                // return inside its loop.
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Does nothing for a receiver that was never registered.
     */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receiversByReceiver) {
            ArrayList<ReceiverRecord> filters = receiversByReceiver.remove(receiver);
            if (filters == null)
                return;
            for (int i = filters.size() - 1; i >= 0; --i) {
                ReceiverRecord receiverRecord = filters.get(i);
                receiverRecord.dead = true;
                for (int j = 0; j < receiverRecord.filter.countActions(); ++j) {
                    String action = receiverRecord.filter.getAction(j);
                    ArrayList<ReceiverRecord> receivers = receiversByAction.get(action);
                    if (receivers == null)
                        continue;
                    // Iterates backwards so that removing index k does not shift entries still to
                    // be checked. Every record of this receiver under the action is removed,
                    // matched by identity.
                    for (int k = receivers.size() - 1; k >= 0; --k) {
                        ReceiverRecord peddingRecord = receivers.get(k);
                        if (peddingRecord.receiver == receiver) {
                            peddingRecord.dead = true;
                            receivers.remove(k);
                        }
                    }
                    // Drops the action once no receivers remain, so the map holds only non-empty
                    // lists.
                    if (receivers.size() <= 0) {
                        receiversByAction.remove(action);
                    }
                }
            }
        }
    }

    /**
     * One registration: a receiver paired with the filter whose actions it listens to; dead is set
     * when it is unregistered.
     */
    public static final class ReceiverRecord {
        public final IntentFilter filter;
        public final BroadcastReceiver receiver;
        public boolean active;
        public boolean dead;

        public ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }

        @Override
        public String toString() {
            final StringBuilder stringBuilder = new StringBuilder(128);
            stringBuilder.append("Receiver{");
            stringBuilder.append(receiver);
            stringBuilder.append(" filter=");
            stringBuilder.append(filter);
            if (dead) {
                stringBuilder.append(" DEAD");
            }
            stringBuilder.append("}");
            return stringBuilder.toString();
        }
    }

    public static final class BroadcastRecord {
        public final Intent intent;
        /**
         * Receivers matched for this intent, read by the handler at delivery time.
         */
        public final ArrayList<ReceiverRecord> receivers;

        public BroadcastRecord(Intent intent, ArrayList<ReceiverRecord> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }
}
