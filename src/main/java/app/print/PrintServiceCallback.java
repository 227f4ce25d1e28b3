package app.print;

import android.os.Handler;
import android.os.Message;

import app.download2.TimerManager;
import app.download2.TimerTable;

/**
 * TimerManager's messenger (BaseApplication calls it the dispatcher holder): builds the timer
 * messages and posts them to the manager's handler. what is the target id, arg1 the event code.
 */
public class PrintServiceCallback {
    public Handler handler;

    public Message obtain(int event, int target, Object obj) {
        return Message.obtain(handler, target, event, 0, obj);
    }

    /**
     * A message that cannot be queued is reported to the table, which frees a timeout's slot.
     */
    public void send(Message m) {
        Handler h = handler;
        if (h == null || !h.sendMessage(m)) {
            TimerTable table = TimerManager.getInstance().table;
            if (table != null) {
                table.onSendFailed(m.arg1, m.arg2);
            }
        }
    }
}
