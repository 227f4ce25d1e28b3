package app.param;

import app.download2.AbstractTimerTask;
import app.download2.TimerManager;
import app.notify.TaskCallback;
import app.notify.TaskManager;

/**
 * The timer task around the background parameter save (app.printer.ParamSaveTask): it runs the
 * save and ends with the error text (null on success), which reaches the parent's onCancel.
 */
public class ParamSaveTask extends AbstractTimerTask implements TaskCallback {
    public final int flags;
    public int parentId;
    public Object pendingTag;

    public ParamSaveTask(int flags) {
        this.flags = flags;
    }

    @Override
    public void onDispatch(int id, int parentId, Object param) {
        this.taskId = id;
        this.parentId = parentId;
        pendingTag = TaskManager.getInstance().submit(new app.printer.ParamSaveTask(flags), this);
    }

    @Override
    public void onResult(Object tag, boolean success, int code, Object result) {
        if (tag != pendingTag || taskId == 0) {
            return;
        }
        pendingTag = null;
        TimerManager.getInstance().cancelId(taskId, parentId, success ? null : (result == null ? "" : result));
    }

    @Override
    public boolean tryCancel(int id) {
        if (pendingTag != null) {
            TaskManager.getInstance().cancel(pendingTag);
            pendingTag = null;
        }
        taskId = 0;
        return true;
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object param) {
        return false;
    }
}
