package app.status;

import android.content.Intent;
import android.os.Build;

import com.evsavex.gcprinterassister.StarPrinterService;

import app.core.DeviceIdentity;
import app.download2.AbstractTimerTask;
import app.download2.TimerManager;

/**
 * Watches that the printer service keeps running while the session lives: every 10 s it starts
 * the service again if it has stopped. refresh() (message 531 from the service's start) starts
 * the wait over.
 */
public class StatusWatchHandler extends AbstractTimerTask {
    public static StatusWatchHandler instance;
    public int watchTimer;

    public static StatusWatchHandler getInstance() {
        if (instance == null) {
            instance = new StatusWatchHandler();
        }
        return instance;
    }

    public void refresh() {
        if (taskId != 0) {
            watchTimer = TimerManager.getInstance().sendDelayed(watchTimer, taskId, 10000);
        }
    }

    @Override
    public void onDispatch(int id, int parentId, Object param) {
        taskId = id;
        refresh();
    }

    @Override
    public void onTimeout(int id) {
        if (id != watchTimer) {
            return;
        }
        watchTimer = 0;
        android.content.Context context = TimerManager.getInstance().context;
        if (!DeviceIdentity.isServiceRunning(context, StarPrinterService.class.getName())) {
            Intent intent = new Intent(context, StarPrinterService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
        refresh();
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object param) {
        return false;
    }

    @Override
    public boolean tryCancel(int id) {
        TimerManager.getInstance().cancelPending(watchTimer);
        watchTimer = 0;
        taskId = 0;
        return true;
    }
}
