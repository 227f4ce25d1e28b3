package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.evsavex.gcbasedialog.activity.MessageActivityDialog;
import com.evsavex.lib.ui.BaseWindow;
import com.evsavex.lib.ui.ITaskView;

import app.dialog2.MessageDialog;
import app.download2.TimerCallback;
import app.download2.TimerManager;
import params.DialogCallback;

/**
 * Task that shows a message dialog for its params and hands the answer (Boolean, true only on
 * confirm) to its parent's onCancel, with this task's id. The dialog reports to this task: it
 * attaches itself (event 5) and sends its answer here; cancelling this task closes the dialog.
 * With the overlay permission the dialog is an overlay window (app.dialog2.MessageDialog, hidden
 * in the background when enableHide); without it, the MessageActivityDialog activity.
 */
public class MessageDialogHandler implements TimerCallback {
    public DialogCallback params;
    public boolean enableHide;
    public int taskId;
    public int parentId;
    /** The dialog's own id, under which it answers. */
    public int viewId;
    public ITaskView view;

    public MessageDialogHandler(DialogCallback params, boolean enableHide) {
        this.params = params;
        this.enableHide = enableHide;
    }

    @Override
    public void onDispatch(int taskId, int parentId, Object data) {
        this.taskId = taskId;
        this.parentId = parentId;
        viewId = TimerManager.getInstance().allocateId();
        show(new MessageDialog(TimerManager.getInstance().context), MessageActivityDialog.class, params, viewId, taskId, enableHide);
    }

    /**
     * Shows a dialog that answers under viewId to the task parentId: the overlay window with the
     * overlay permission, else the activity.
     */
    public static void show(BaseWindow overlay, Class<?> activity, DialogCallback params, int viewId, int parentId, boolean enableHide) {
        Context context = TimerManager.getInstance().context;
        if (Settings.canDrawOverlays(context)) {
            overlay.setDialogParams(params);
            overlay.show(viewId, parentId, enableHide);
        } else {
            Intent intent = new Intent(context, activity);
            intent.putExtra("HandlerId", viewId);
            intent.putExtra("ParentHandlerId", parentId);
            intent.putExtra("params", params);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object data) {
        if (event != 5) {
            return false;
        }
        view = (ITaskView) data;
        // a dialog that closes by itself (a notice's countdown) is run by the parent: it gets the
        // view too
        if (params.countdown > 0) {
            TimerManager.getInstance().trySend(parentId, 0, null, data);
        }
        return true;
    }

    @Override
    public void onCancel(int id, Object value) {
        if (id == viewId) {
            view = null;
            TimerManager.getInstance().cancelId(taskId, parentId, value);
        }
    }

    @Override
    public void onTimeout(int timerId) {
    }

    @Override
    public int getId() {
        return taskId;
    }

    @Override
    public String getName() {
        return "MsgDgHandle";
    }

    @Override
    public boolean tryCancel(int reason) {
        if (view != null) {
            view.onTaskFail(0, 0, null);
            view = null;
        }
        taskId = 0;
        return true;
    }
}
