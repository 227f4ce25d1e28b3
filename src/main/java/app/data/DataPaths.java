package app.data;

import app.download2.AbstractTimerTask;
import app.download2.TimerCallback;

/**
 * The data task BaseApplication posts at start; it holds its task id until it is cancelled.
 */
public class DataPaths extends AbstractTimerTask {
    public static DataPaths instance;

    public static TimerCallback getDataDir() {
        if (instance == null) {
            instance = new DataPaths();
        }
        return instance;
    }

    @Override
    public void onDispatch(int id, int arg1, Object userinfo) {
        this.taskId = id;
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object userinfo) {
        return false;
    }

    @Override
    public boolean tryCancel(int replyTimerId) {
        this.taskId = 0;
        return true;
    }
}
