package app.status;

import app.download2.AbstractTimerTask;

/**
 * The session's SDK task: it holds its id while the session runs.
 */
public class SdkHandler extends AbstractTimerTask {
    public static SdkHandler instance;

    @Override
    public void onDispatch(int id, int parentId, Object param) {
        taskId = id;
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object param) {
        return false;
    }

    @Override
    public boolean tryCancel(int id) {
        taskId = 0;
        return true;
    }
}
