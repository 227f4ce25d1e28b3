package app.config;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.core.AppSettings;
import app.core.DeviceIdentity;
import app.core.MainApplication;
import app.download2.AbstractTimerTask;
import app.download2.TimerManager;
import app.log.Logger;
import printer.login.LoginManager;

/**
 * The session's server side: it follows the network (525) and the login state (524: 3 logging
 * in, 1 logged in), logs in again by itself with the stored account once the network is up, and
 * tells the screens the login status (broadcast com.evsavex.allaza.LOGIN_STATUS, extra
 * loginStatus).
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
            return true;
        } else if (event == 524 && param instanceof Integer) {
            loginState = (Integer) param;
            if (loginState == 1) {
                notifyResult(TimerManager.getInstance().context, 1, null);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCancel(int id, Object state) {
        if (id == loginTask) {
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
        instance = null;
        handlerId = taskId = 0;
        return true;
    }
}
