package task;

import com.evsavex.lib.ui.ITaskView;

import app.core.BaseApplication;
import app.core.DeviceIdentity;
import app.core.MainApplication;
import app.dispatch.Dispatcher;
import app.download.RequestManager;
import app.download2.TimerCallback;
import app.remote.RemoteSettingManager;

/**
 * The settings import that DownloadSettingsActivity runs: posted with the screen as its ITaskView
 * (event 5), it starts a RemoteSettingManager for the device settings on the server of file
 * settings key 2 and reports each round to the screen: 1 when values or documents came in (the
 * values are saved at once), 0 when a round failed. Cancelling it drops the manager's requests.
 */
public class PendingTask implements TimerCallback, Dispatcher {
    public int taskId;
    public ITaskView view;
    public RemoteSettingManager manager;

    @Override
    public void onDispatch(int id, int parentId, Object info) {
        this.taskId = id;
        this.manager = new RemoteSettingManager(this, MainApplication.getDeviceSettings(), DeviceIdentity.customImei,
                MainApplication.getFileSettings().getServerUrl(), BaseApplication.productName, BaseApplication.versionName);
    }

    @Override
    public void dispatch(int type, boolean success, int state, Object result, String error) {
        ITaskView taskView = this.view;
        if (taskView == null) {
            return;
        }
        // RemoteSettingManager: (1, true, 1) values imported, (1, true, 2) a document saved,
        // (1, true, 3) nothing usable in the reply; failures come with success false.
        if (type == 1 && success && (state == 1 || state == 2)) {
            BaseApplication.settingsManager.loadSettings();
            taskView.onTaskSuccess(this.taskId, 1, null);
        } else if (!success || (type == 1 && state == 3)) {
            taskView.onTaskSuccess(this.taskId, 0, error);
        }
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object info) {
        if (event != 5) {
            return false;
        }
        this.view = (ITaskView) info;
        return true;
    }

    @Override
    public boolean tryCancel(int replyTimerId) {
        this.view = null;
        RemoteSettingManager m = this.manager;
        if (m != null) {
            m.eventListener = null;
            RequestManager.getInstance().cancel(m.terminalIdRequestKey);
            RequestManager.getInstance().cancel(m.remoteSettingRequestKey);
            // With the keys gone the manager takes no further result in.
            m.terminalIdLoadRequest = m.remoteSettingTaskKey = m.terminalIdRequestKey = m.remoteSettingRequestKey = null;
            this.manager = null;
        }
        this.taskId = 0;
        return true;
    }

    @Override
    public void onCancel(int id, Object info) {
    }

    @Override
    public void onTimeout(int id) {
    }

    @Override
    public int getId() {
        return this.taskId;
    }

    @Override
    public String getName() {
        return "PendingTask";
    }
}
