package app.dialog;

import com.evsavex.lib.ui.GlobalWindowManager;

import java.lang.reflect.Field;

import app.download2.AbstractTimerTask;
import app.download2.TimerManager;
import params.DialogCallback;

/**
 * A task waiting for a dialog's answer, as DialogTaskHandle and UpgradeAppHandle wait: it holds
 * the view the dialog attaches (event 5) and records what the dialog hands back (onCancel). Given
 * params, it posts a MessageDialogHandler for them when it starts.
 */
public class WaitingTask extends AbstractTimerTask {
    public DialogCallback ask;
    public int dialogId;
    public Object view;
    public int answeredBy;
    public Object answer = "none";

    public static WaitingTask post(DialogCallback ask) {
        WaitingTask task = new WaitingTask();
        task.ask = ask;
        TimerManager.getInstance().postTask(task, 0, null);
        return task;
    }

    /** The window manager is one per process; each test's application gets a fresh one. */
    public static void freshWindowManager() throws Exception {
        Field instance = GlobalWindowManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Override
    public void onDispatch(int id, int parentId, Object data) {
        taskId = id;
        if (ask != null) {
            dialogId = TimerManager.getInstance().postTask(new MessageDialogHandler(ask, true), id, null);
        }
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object data) {
        if (event == 5) {
            view = data;
        }
        return event == 5;
    }

    @Override
    public void onCancel(int id, Object value) {
        answeredBy = id;
        answer = value;
    }

    @Override
    public boolean tryCancel(int reason) {
        return true;
    }
}
