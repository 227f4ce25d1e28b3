/*
 * Drives a session's background work through TimerManager. onDispatch stores the session id,
 * starts the status watcher, heartbeat and SDK tasks, a network-wait timer and the first daily
 * tick, then launches the service. Numbered messages arrive in onEvent, expired timers in
 * onTimeout, and finished tasks in onCancel. Each timer or task id lives in a field where 0 means
 * nothing is outstanding. Parameter saves and data sends run one at a time, with later requests
 * merged or queued. tryCancel stops the service, cancels the stored ids and the alarm, and drops
 * the singleton.
 */
package app.printer.assist;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import app.config.ServerControlHandler;

import app.core.BaseApplication;
import app.core.DeviceIdentity;

import app.datasend.DataSendHandler;

import app.dialog.MessageDialogHandler;

import params.DialogCallback;

import app.download2.TimerCallback;
import app.download2.TimerManager;

import app.event.ResultEvent;

import app.install.UpgradeDetectHandle;

import app.intent.PendingIntentHelper;

import app.log.Logger;

import app.util.NetworkUtils;

import app.param.ParamSaveTask;

import app.result.ResultHandler;

import app.status.SdkHandler;
import app.status.StatusWatchHandler;

import com.evsavex.gcprinterassister.R;
import com.evsavex.gcprinterassister.StarPrinterService;
import com.evsavex.lib.bean.TaskDataBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PrinterAssistHandler implements TimerCallback {
    public int sessionId;
    public int sessionArg;
    public int paramSaveTimer;
    public int statusTimer;
    public int taskTimer;
    public int paramRetryTimer;
    public int statusWatchTimer;
    public int networkTimer;
    public int heartbeatTimer;
    public int retryTimer;
    public int monitorTimer;
    public int initTimer;
    /**
     * Flag bits asked for by message 515 but not yet handed to a save task; requests that arrive
     * meanwhile are ORed together.
     */
    public int pendingParamFlags = 0;
    /**
     * Flags of the save task now running; on success onCancel reports them through postResult.
     */
    public int lastParamFlags = 0;
    /**
     * Date key of the last monitor start, computed as year*1000 + month*100 + day.
     */
    public int lastDay;
    public int sendTimer;
    public int sdkTimer;
    /**
     * Strings waiting for the single send task; set to null once the queue drains.
     */
    public List<String> pendingTasks;
    /**
     * Set by message 5; until then the network timer waits, for at most 60 one-second rounds.
     */
    public boolean taskReady = false;
    public int waitCount = 0;
    /**
     * Package and mode from message 527; the retry timer polls for the package's service.
     */
    public String pendingPackage = null;
    public int pendingMode = 0;
    public int retryCount = 0;

    public static PrinterAssistHandler instance;

    public static PrinterAssistHandler getInstance() {
        if (instance == null) {
            synchronized (PrinterAssistHandler.class) {
                if (instance == null) {
                    instance = new PrinterAssistHandler();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean onEvent(int message, int param1, int param2, Object param3) {
        switch (message) {
            case 532:
                // Message 532 restarts the upgrade monitor at once.
                startMonitor();
                break;
            case 533:
                Calendar calendar = Calendar.getInstance();
                // date key, re-run the monitor once per day
                int day = calendar.get(Calendar.YEAR) * 1000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
                if (day != lastDay) {
                    lastDay = day;
                    startMonitor();
                }
                // Sets a wake-up alarm for the same broadcast action 300000 ms (five minutes)
                // ahead. Request code 7 lets tryCancel rebuild the same PendingIntent and cancel
                // it.
                AlarmManager mAlarmManager = (AlarmManager) TimerManager.getInstance().context.getSystemService(Context.ALARM_SERVICE);
                if (mAlarmManager != null) {
                    Intent tick = new Intent("com.evsavex.receiver.TIMER_0_CLOCK");
                    PendingIntent pi = PendingIntentHelper.create(TimerManager.getInstance().context, tick, 7);
                    mAlarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 60 * 5, pi);
                }
                break;
            case 526:
                // Each string is queued, and the head is posted only when no send task runs.
                // Otherwise onCancel posts the next one when the current send ends.
                if (param3 != null) {
                    String data = (String) param3;
                    if (pendingTasks == null) {
                        pendingTasks = new ArrayList<>();
                    }
                    pendingTasks.add(data);
                    if (sendTimer == 0) {
                        String first = pendingTasks.get(0);
                        pendingTasks.remove(0);
                        sendTimer = TimerManager.getInstance().postTask(DataSendHandler.getInstance(), sessionId, first);
                    }
                }
                break;
            case 5:
                if (param3 != null) {
                    taskReady = true;
                }
                break;
            case 525:
                Logger.appendLog("Network:" + param1);
                // Network levels of 3 or more are passed on as message 525, addressed with the
                // server control handler's id.
                if (param1 >= 3) {
                    TimerManager.getInstance().sendMessage(525, param1, ServerControlHandler.getInstance().handlerId, null);
                }
                break;
            case 516:
                if (param3 != null) {
                    // Type 0 gets an OK button only, type 2 gets Confirm and Cancel, and other
                    // types get no button text; param1 becomes the request code.
                    TaskDataBean bean = (TaskDataBean) param3;
                    DialogCallback dialog = new DialogCallback();
                    dialog.title = (String) bean.getParam();
                    dialog.message = (String) bean.getData();
                    if (bean.getType() == 0) {
                        dialog.confirmText = "OK";
                    } else if (bean.getType() == 2) {
                        dialog.confirmText = "Confirm";
                        dialog.cancelText = "Cancel";
                    }
                    dialog.requestCode = param1;
                    taskTimer = TimerManager.getInstance().replace(taskTimer, new MessageDialogHandler(dialog, true), sessionId, null);
                }
                break;
            case 515:
                Logger.appendLog("param save:" + param1);
                // Flags accumulate: if a save is running while requests with 1 and then 4 arrive,
                // pending flags become 5, and the retry posts them in one task.
                pendingParamFlags |= param1;
                // While a save task runs, a one-second retry is armed instead of a second task.
                if (paramSaveTimer > 0) {
                    paramRetryTimer = TimerManager.getInstance().sendDelayed(paramRetryTimer, sessionId, 1000);
                } else {
                    paramSaveTimer = TimerManager.getInstance().postTask(new ParamSaveTask(pendingParamFlags), sessionId, null);
                    // lastParamFlags records what this task saves, so onCancel can report it.
                    lastParamFlags = pendingParamFlags;
                    pendingParamFlags = 0;
                    Logger.appendLog("handle param:" + paramSaveTimer);
                }
                break;
            case 527:
                if (param3 != null) {
                    pendingPackage = (String) param3;
                    // Polling starts 1.5 s later, then repeats once a second up to ten more times.
                    pendingMode = param1;
                    retryCount = 0;
                    retryTimer = TimerManager.getInstance().sendDelayed(retryTimer, sessionId, 1500);
                }
                break;
            case 531:
                if (param3 != null) {
                    // true starts the status watcher when none runs, or asks the running one to
                    // refresh; false cancels it and clears its id.
                    boolean start = (boolean) param3;
                    if (start) {
                        if (statusWatchTimer == 0) {
                            statusWatchTimer = TimerManager.getInstance().replace(statusWatchTimer, StatusWatchHandler.getInstance(), sessionId, null);
                        } else {
                            StatusWatchHandler.getInstance().refresh();
                        }
                    } else {
                        if (statusWatchTimer != 0) {
                            TimerManager.getInstance().cancelTask(statusWatchTimer);
                            statusWatchTimer = 0;
                        }
                    }
                }
            default:
                break;
        }
        return false;
    }

    @Override
    public void onCancel(int id, Object param) {
        // The update broadcast goes out either way when a save ends. A non-null param carries
        // error text, shown in a long toast (tips alone when empty), and any dialog task is
        // cancelled. A null param means success: the status timer stops and a type-6 result
        // carries the saved flags.
        if (paramSaveTimer == id) {
            paramSaveTimer = 0;
            Intent it = new Intent("com.evsavex.allaza.UPDATE_DATA");
            TimerManager.getInstance().context.sendBroadcast(it);
            if (param != null) {
                String err = (String) param;
                String tips = TimerManager.getInstance().context.getResources().getString(R.string.tips_update_parm_fail);
                Toast.makeText(TimerManager.getInstance().context, TextUtils.isEmpty(err) ? tips : tips + ": " + err, Toast.LENGTH_LONG).show();
                if (taskTimer > 0) {
                    TimerManager.getInstance().cancelTask(taskTimer);
                }
            } else {
                if (statusTimer != 0) {
                    TimerManager.getInstance().cancelPending(statusTimer);
                    statusTimer = 0;
                }
                postResult(true, 6, lastParamFlags, null);
            }
        } else if (id == 0) {

        } else if (sendTimer == id) {
            sendTimer = 0;
            // The finished send frees the slot, so the next queued string is posted; an empty
            // queue is released.
            if (pendingTasks != null) {
                int count = pendingTasks.size();
                if (pendingTasks.size() > 0) {
                    String first = pendingTasks.get(0);
                    sendTimer = TimerManager.getInstance().postTask(DataSendHandler.getInstance(), sessionId, first);
                    pendingTasks.remove(0);
                } else {
                    pendingTasks = null;
                }
            }
        } else if (id == sdkTimer) {
            sdkTimer = 0;
        } else if (monitorTimer == id) {
            monitorTimer = 0;
        }
    }


    @Override
    public void onDispatch(int id, int param, Object param2) {
        // This session owns every timer and task started below.
        sessionId = id;
        sessionArg = param;

        statusWatchTimer = TimerManager.getInstance().replace(statusWatchTimer, StatusWatchHandler.getInstance(), this.sessionId, null);
        // The network timer polls each second until the application reports it is initialized;
        // onTimeout carries on from there.
        networkTimer = TimerManager.getInstance().sendDelayed(networkTimer, sessionId, 1000);
        heartbeatTimer = TimerManager.getInstance().postTask(ServerControlHandler.getInstance(), sessionId, null);
        // The SDK handler is created lazily with the same double-checked pattern as getInstance.
        if (SdkHandler.instance == null) {
            synchronized (SdkHandler.class) {
                if (SdkHandler.instance == null) {
                    SdkHandler.instance = new SdkHandler();
                }
            }
        }
        sdkTimer = TimerManager.getInstance().postTask(SdkHandler.instance, sessionId, null);
        // The first daily tick: it runs the upgrade check and arms the TIMER_0_CLOCK alarm, which
        // re-arms itself from then on.
        TimerManager.getInstance().sendMessage(533, 0, sessionId, null);
        Intent intent = new Intent(TimerManager.getInstance().context, StarPrinterService.class);
        // From API 26 the foreground-service start is used, since plain startService is restricted
        // for apps in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TimerManager.getInstance().context.startForegroundService(intent);
        } else {
            TimerManager.getInstance().context.startService(intent);
        }
    }

    @Override
    public String getName() {
        return "IdleHandle";
    }

    @Override
    public int getId() {
        return this.sessionId;
    }

    /**
     * Sends a ResultEvent of type t to ResultHandler's id; param goes into the event and is also
     * dispatch's first argument.
     */
    public final void postResult(boolean error, int t, int param, Object resultObj) {
        ResultEvent result = new ResultEvent(error, t, param, null);
        TimerManager.getInstance().dispatch(param, ResultHandler.getInstance().handlerId, 0, result, null);
    }

    /**
     * Creates the upgrade detector on first use and posts it under monitorTimer; called for
     * message 532 and for the first 533 of each day.
     */
    public final void startMonitor() {
        if (UpgradeDetectHandle.instance == null) {
            synchronized (UpgradeDetectHandle.class) {
                if (UpgradeDetectHandle.instance == null) {
                    UpgradeDetectHandle.instance = new UpgradeDetectHandle();
                }
            }
        }
        monitorTimer = TimerManager.getInstance().replace(monitorTimer, UpgradeDetectHandle.instance, sessionId, null);
    }

    @Override
    public void onTimeout(int id) {
        // Save retry: it keeps waiting a second at a time while a save runs, then posts one task
        // carrying all flags gathered meanwhile.
        if (paramRetryTimer == id) {
            paramRetryTimer = 0;
            if (paramSaveTimer > 0) {
                paramRetryTimer = TimerManager.getInstance().sendDelayed(paramRetryTimer, sessionId, 1000);
            } else {
                paramSaveTimer = TimerManager.getInstance().postTask(new ParamSaveTask(pendingParamFlags), sessionId, null);
                lastParamFlags = pendingParamFlags;
                pendingParamFlags = 0;
            }
        } else if (statusTimer == id) {
            // The status timer re-arms itself every five seconds until a successful save or
            // tryCancel cancels it.
            statusTimer = 0;
            statusTimer = TimerManager.getInstance().sendDelayed(statusTimer, sessionId, 5000);
        } else if (initTimer == id) {
            initTimer = 0;
            // Once the device identity initializes, message 525 goes out with level 3 if a network
            // is up, else 2; onEvent forwards only level 3 or more. Until then the init check
            // repeats each second.
            if (DeviceIdentity.initIdentity(TimerManager.getInstance().context)) {
                Logger.appendLog("start Init");
                int param = 2;
                if (NetworkUtils.isNetworkAvailable(BaseApplication.appContext)) {
                    param = 3;
                }
                TimerManager.getInstance().sendMessage(525, param, sessionId, null);
                return;
            }
            initTimer = TimerManager.getInstance().sendDelayed(initTimer, sessionId, 1000);
        } else if (networkTimer == id) {
            networkTimer = 0;
            // Startup chain: wait for application init, then for taskReady for up to 60 rounds (59
            // retries, then start anyway), then arm the identity init timer.
            if (!BaseApplication.initialized) {
                networkTimer = TimerManager.getInstance().sendDelayed(networkTimer, sessionId, 1000);
                return;
            }
            if (!taskReady) {
                waitCount++;
                if (waitCount < 60) {
                    networkTimer = TimerManager.getInstance().sendDelayed(networkTimer, sessionId, 1000);
                    return;
                } else {
                    Logger.appendLog("wait too long,start work");
                }
            }
            initTimer = TimerManager.getInstance().sendDelayed(initTimer, sessionId, 1000);
        } else if (retryTimer == id) {
            retryTimer = 0;
            // The check succeeds once the package's service runs, posting a result with the mode
            // from 527. After ten failed retries polling stops and no result is posted.
            boolean serviceRunning = DeviceIdentity.isServiceRunning(BaseApplication.appContext, pendingPackage);
            if (serviceRunning) {
                postResult(true, pendingMode, 0, null);
            } else {
                if (retryCount < 10) {
                    retryCount++;
                    retryTimer = TimerManager.getInstance().sendDelayed(retryTimer, sessionId, 1000);
                }
            }

        }
    }

    @Override
    public boolean tryCancel(int id) {
        // Tear-down runs for any id and always returns true. It stops the service if running and
        // cancels the pending timers, tasks and alarm. The session itself is cancelled only for a
        // positive id.
        String serviceName = StarPrinterService.class.getName();
        boolean serviceRunning = DeviceIdentity.isServiceRunning(BaseApplication.appContext, serviceName);
        if (serviceRunning) {
            Intent intent = new Intent(TimerManager.getInstance().context, StarPrinterService.class);
            TimerManager.getInstance().context.stopService(intent);
        }
        TimerManager.getInstance().cancelPending(retryTimer);
        retryTimer = 0;
        TimerManager.getInstance().cancelPending(0);
        TimerManager.getInstance().cancelPending(0);
        TimerManager.getInstance().cancelPending(networkTimer);
        networkTimer = 0;
        TimerManager.getInstance().cancelPending(initTimer);
        initTimer = 0;
        TimerManager.getInstance().cancelPending(paramRetryTimer);
        paramRetryTimer = 0;
        TimerManager.getInstance().cancelTask(0);
        TimerManager.getInstance().cancelTask(paramSaveTimer);
        TimerManager.getInstance().cancelTask(taskTimer);
        TimerManager.getInstance().cancelTask(statusTimer);
        TimerManager.getInstance().cancelTask(sendTimer);
        TimerManager.getInstance().cancelTask(heartbeatTimer);
        TimerManager.getInstance().cancelTask(sdkTimer);
        TimerManager.getInstance().cancelTask(statusWatchTimer);
        TimerManager.getInstance().cancelTask(monitorTimer);
        AlarmManager mAlarmManager = (AlarmManager) TimerManager.getInstance().context.getSystemService(Context.ALARM_SERVICE);
        if (mAlarmManager != null) {
            Intent tick = new Intent("com.evsavex.receiver.TIMER_0_CLOCK");
            // Same action and request code as in onEvent, so cancel matches the alarm armed there.
            PendingIntent pi = PendingIntentHelper.create(TimerManager.getInstance().context, tick, 7);
            mAlarmManager.cancel(pi);
        }

        instance = null;
        if (id > 0) {
            TimerManager.getInstance().cancelId(sessionId, sessionArg, null);
        }
        sessionId = 0;
        return true;
    }
}
