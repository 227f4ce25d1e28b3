package app.param;

import app.download2.TimerCallback;
import app.download2.TimerManager;
import app.notify.TaskCallback;
import app.notify.TaskManager;

/**
 * The timer task around the background parameter save (app.printer.ParamSaveTask): it runs the
 * save and ends with the error text (null on success), which reaches the parent's onCancel.
 */
public class ParamSaveTask implements TimerCallback, TaskCallback {
    public final int flags;
    public int handlerId;
    public int parentId;
    public Object pendingTag;

    public ParamSaveTask(int flags) {
        this.flags = flags;
    }

    @Override
    public void onDispatch(int id, int parentId, Object param) {
        this.handlerId = id;
        this.parentId = parentId;
        pendingTag = TaskManager.getInstance().submit(new app.printer.ParamSaveTask(flags), this);
    }

    @Override
    public void onResult(Object tag, boolean success, int code, Object result) {
        if (tag != pendingTag || handlerId == 0) {
            return;
        }
        pendingTag = null;
        TimerManager.getInstance().cancelId(handlerId, parentId, success ? null : (result == null ? "" : result));
    }

    @Override
    public boolean tryCancel(int id) {
        if (pendingTag != null) {
            TaskManager.getInstance().cancel(pendingTag);
            pendingTag = null;
        }
        handlerId = 0;
        return true;
    }

    @Override
    public void onCancel(int id, Object param) {
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object param) {
        return false;
    }

    @Override
    public void onTimeout(int id) {
    }

    @Override
    public int getId() {
        return handlerId;
    }

    @Override
    public String getName() {
        return "ParamSaveTask";
    }
}
