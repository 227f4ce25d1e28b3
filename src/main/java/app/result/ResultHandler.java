package app.result;

import app.download2.AbstractTimerTask;
import app.event.ResultEvent;
import app.log.Logger;

/**
 * Where the session handler sends its results (ResultEvent as event-6 data); it logs each one and
 * keeps the last.
 */
public class ResultHandler extends AbstractTimerTask {
    public static ResultHandler instance;
    public int handlerId;
    public ResultEvent lastResult;

    public static ResultHandler getInstance() {
        if (instance == null) {
            instance = new ResultHandler();
        }
        return instance;
    }

    @Override
    public void onDispatch(int id, int parentId, Object param) {
        handlerId = taskId = id;
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object param) {
        if (event == 6 && param instanceof ResultEvent) {
            lastResult = (ResultEvent) param;
            Logger.appendLog("result:" + lastResult.type + "," + lastResult.ok + "," + lastResult.param);
            return true;
        }
        return false;
    }

    @Override
    public boolean tryCancel(int id) {
        handlerId = taskId = 0;
        return true;
    }
}
