package app.config;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evsavex.gcprinterassister.task.printer.PrintIntake;
import com.evsavex.gcprinterassister.task.printer.bean.PrintQueueData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.core.AppSettings;
import app.core.DeviceIdentity;
import app.core.MainApplication;
import app.dialog.PrintDialogHandler;
import app.download2.AbstractTimerTask;
import app.download2.TimerManager;
import app.image.ImageItem;
import app.log.Logger;
import app.model.KeyValuePair;
import app.model.PrintConfig2;
import app.model.PrintItem;
import app.model.PrintPage;
import app.protocol.MessageCodec;
import printer.login.LoginManager;

/**
 * The session's server side: it follows the network (525) and the login state (524: 3 logging
 * in, 1 logged in), logs in again by itself with the stored account once the network is up, and
 * tells the screens the login status (broadcast com.evsavex.allaza.LOGIN_STATUS, extra
 * loginStatus). Once logged in with the network up it subscribes to the server's pushes (topic
 * from file settings key 17) and runs what they carry (521): prints through the print intake,
 * notices, file pushes; a subscription that ends asking for a new connection is posted again
 * after RETRY_DELAY.
 */
public class ServerControlHandler extends AbstractTimerTask {
    public static final String ACTION_LOGIN_STATUS = "com.evsavex.allaza.LOGIN_STATUS";
    public static ServerControlHandler instance;
    public int handlerId;
    public int networkLevel;
    /**
     * 0 logged out, 3 logging in, 1 logged in.
     */
    public int loginState;
    public int loginTask;
    public static final long RETRY_DELAY = 10000;
    public int subscribeTask;
    public int retryTimer;
    public List<Integer> printTasks = new ArrayList<>();

    public static ServerControlHandler getInstance() {
        if (instance == null) {
            instance = new ServerControlHandler();
        }
        return instance;
    }

    /**
     * Sticky, so a screen that registers later still reads the last status.
     */
    public static void notifyResult(Context context, int status, Object param) {
        Logger.appendLog("login status:" + status);
        Intent intent = new Intent(ACTION_LOGIN_STATUS);
        intent.setPackage(context.getPackageName());
        intent.putExtra("loginStatus", status);
        context.sendStickyBroadcast(intent);
    }

    /**
     * Posts the login under this handler. With stored=false it is a password login with the given
     * account; with stored=true the stored token (or stored account) logs in without typing.
     */
    public static int login(String user, String password, String deviceId, boolean stored) {
        AppSettings settings = MainApplication.getFileSettings();
        ServerControlHandler handler = getInstance();
        LoginManager manager = LoginManager.getInstance(user, password, deviceId,
                stored ? settings.getToken() : null, stored ? settings.getString(20) : null,
                stored ? settings.getString(10) : null);
        handler.loginTask = TimerManager.getInstance().postTask(manager, handler.handlerId, null);
        return handler.loginTask;
    }

    /**
     * Posts the subscription when logged in, the network is up and none runs yet.
     */
    public void subscribe() {
        String topic = MainApplication.getFileSettings().getString(17);
        if (subscribeTask == 0 && retryTimer == 0 && loginState == 1 && networkLevel >= 3 && !TextUtils.isEmpty(topic)) {
            subscribeTask = TimerManager.getInstance().postTask(new SubscribeTopicHandler(topic), handlerId, null);
        }
    }

    /**
     * A print entry's items become the print intake's lines, printed under the print window; a
     * notice ("content") and a file push ("url") get their handlers.
     */
    public void onPush(PrintConfig2 message) {
        for (Object entry : message.entries) {
            if (entry instanceof PrintConfig2.ItemGroup) {
                List<ImageItem> lines = new ArrayList<>();
                for (PrintItem item : ((PrintConfig2.ItemGroup) entry).items) {
                    ImageItem line = new ImageItem(item.label);
                    line.index = item.index;
                    lines.add(line);
                }
                printTasks.add(TimerManager.getInstance().postTask(new PrintDialogHandler(PrintIntake.newJob(new PrintQueueData(lines, true))), handlerId, null));
            } else if (entry instanceof JSONObject && ((JSONObject) entry).has("content")) {
                JSONObject notice = (JSONObject) entry;
                TimerManager.getInstance().postTask(new NoticeHandler(notice.optInt("type", 1), notice.optInt("time"), notice.optString("content")), handlerId, null);
            } else if (entry instanceof JSONObject && ((JSONObject) entry).has("url")) {
                TimerManager.getInstance().postTask(new DownloadFileHandler(((JSONObject) entry).optString("url")), handlerId, null);
            }
        }
    }

    @Override
    public void onTimeout(int id) {
        if (id == retryTimer) {
            retryTimer = 0;
            subscribe();
        }
    }

    @Override
    public void onDispatch(int id, int parentId, Object param) {
        handlerId = taskId = id;
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object param) {
        if (event == 525) {
            networkLevel = arg1;
            AppSettings settings = MainApplication.getFileSettings();
            if (arg1 >= 3 && loginState == 0 && loginTask == 0
                    && (!TextUtils.isEmpty(settings.getToken()) || !TextUtils.isEmpty(settings.getServerAddress()))) {
                login(settings.getServerAddress(), settings.getDeviceName(), DeviceIdentity.getDeviceId(), true);
            }
            subscribe();
            return true;
        } else if (event == 524 && param instanceof Integer) {
            loginState = (Integer) param;
            if (loginState == 1) {
                notifyResult(TimerManager.getInstance().context, 1, null);
                subscribe();
            }
            return true;
        } else if (event == 521 && param instanceof KeyValuePair) {
            onPush((PrintConfig2) ((KeyValuePair) param).payload);
            return true;
        }
        return false;
    }

    @Override
    public void onCancel(int id, Object state) {
        if (id == subscribeTask) {
            subscribeTask = 0;
            if (Boolean.TRUE.equals(state)) {
                retryTimer = TimerManager.getInstance().sendDelayed(retryTimer, handlerId, RETRY_DELAY);
            }
        } else if (printTasks.remove((Integer) id)) {
            // the print's end is answered on the response topic, as the notices and files are
            boolean failed = Boolean.TRUE.equals(state);
            PrintPage answer = new PrintPage();
            answer.size = failed ? 400 : 200;
            answer.label = failed ? "Print failed" : "success";
            PrintPage.PageDetail detail = new PrintPage.PageDetail();
            detail.name = "Print";
            detail.count = failed ? 1 : 2;
            detail.path = failed ? "Print failed" : "Finished";
            answer.extras = new ArrayList<>();
            answer.extras.add(detail);
            try {
                EventLogger.getInstance().log(MessageCodec.encodeResponse(answer));
            } catch (JSONException e) {
                Logger.appendLog(e.getMessage());
            }
        } else if (id == loginTask) {
            loginTask = 0;
            if (!Integer.valueOf(0).equals(state)) {
                loginState = 0;
            }
        }
    }

    @Override
    public boolean tryCancel(int id) {
        if (loginTask != 0) {
            TimerManager.getInstance().cancelTask(loginTask);
        }
        if (subscribeTask != 0) {
            TimerManager.getInstance().cancelTask(subscribeTask);
        }
        TimerManager.getInstance().cancelPending(retryTimer);
        instance = null;
        handlerId = taskId = 0;
        return true;
    }
}
