package app.datasend;

import app.download2.AbstractTimerTask;
import app.download2.TimerManager;
import app.install.UpgradeAppHandle;
import app.log.Logger;

/**
 * Hands one APK found in the parameter package to the install prompt, then ends, so the session
 * handler starts the next queued one from its onCancel.
 */
public class DataSendHandler extends AbstractTimerTask {
    public static DataSendHandler instance;

    public static DataSendHandler getInstance() {
        if (instance == null) {
            instance = new DataSendHandler();
        }
        return instance;
    }

    @Override
    public void onDispatch(int id, int parentId, Object apkPath) {
        taskId = id;
        Logger.appendLog("install:" + apkPath);
        UpgradeAppHandle.openInstallDialog((String) apkPath, TimerManager.getInstance().context);
        TimerManager.getInstance().cancelId(id, parentId, null);
    }

    @Override
    public boolean tryCancel(int id) {
        taskId = 0;
        return true;
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object param) {
        return false;
    }
}
