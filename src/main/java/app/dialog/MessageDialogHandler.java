package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.evsavex.gcbasedialog.activity.MessageActivityDialog;

import app.dialog2.MessageDialog;
import app.download2.TimerCallback;
import app.download2.TimerManager;
import params.DialogCallback;

/**
 * Task that shows a message dialog for its params. The dialog attaches itself to the parent task
 * (event 5) and, when it closes, hands its answer (Boolean, true only on confirm) to the parent's
 * onCancel with this task's id. With the overlay permission it is an overlay window
 * (app.dialog2.MessageDialog, hidden in the background when enableHide); without it, the
 * MessageActivityDialog activity.
 */
public class MessageDialogHandler implements TimerCallback {
    public DialogCallback params;
    public boolean enableHide;
    public int taskId;

    public MessageDialogHandler(DialogCallback params, boolean enableHide) {
        this.params = params;
        this.enableHide = enableHide;
    }

    @Override
    public void onDispatch(int taskId, int parentId, Object data) {
        this.taskId = taskId;
        Context context = TimerManager.getInstance().context;
        if (Settings.canDrawOverlays(context)) {
            MessageDialog dialog = new MessageDialog(context);
            dialog.setDialogParams(params);
            dialog.show(taskId, parentId, enableHide);
        } else {
            Intent intent = new Intent(context, MessageActivityDialog.class);
            intent.putExtra("HandlerId", taskId);
            intent.putExtra("ParentHandlerId", parentId);
            intent.putExtra("params", params);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object data) {
        return false;
    }

    @Override
    public void onCancel(int id, Object value) {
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

    /** The dialog hears of a cancel through the parent, which holds it as its task view. */
    @Override
    public boolean tryCancel(int reason) {
        return true;
    }
}
