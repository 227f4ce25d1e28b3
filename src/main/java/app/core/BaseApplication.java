/*
 * Application base that, on creation, prepares the TimerManager singleton and its timer table,
 * then builds settings on a background task and posts log and data-directory tasks whose handles
 * it keeps. The task calls the subclass hooks loadSettings, registerSettings and initComponents in
 * that order around creating and registering the SettingsManager. initialized turns true only
 * after all of them finish. onTerminate cancels the posted tasks and releases the TimerManager.
 */
package app.core;

import android.app.Application;
import android.content.Context;

import app.data.DataPaths;
import app.download2.TimerManager;
import app.download2.TimerNode;
import app.download2.TimerTable;
import app.file.FileUtils2;
import app.file.LogHelper;
import app.log.Logger;
import app.notify.BackgroundTask;
import app.notify.TaskManager;
import app.settings.SettingsManager;
import app.print.PrintServiceCallback;

public abstract class BaseApplication extends Application implements SettingsManager.Callback {
    public static Context appContext = null;
    public static String fileDirectory = null;
    public static boolean initialized = false;
    public static String productName = null;
    public static SettingsManager settingsManager = null;
    public static String versionName = null;
    public int dataHandle;
    public int logHandle;

    public abstract void initComponents();

    public abstract void registerSettings();

    public abstract void loadSettings();

    public static AppSettings getFileSettings() {
        // Casts the item registered under id 2. settingsManager stays null until the background
        // task runs, so calling this earlier throws NullPointerException.
        return (AppSettings) settingsManager.get(2);
    }

    public static PrinterSettings getDeviceSettings() {
        return (PrinterSettings) settingsManager.get(1);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // A handle of 0 means nothing is posted; resetting to 0 keeps a second call from
        // cancelling again.
        if (this.logHandle != 0) {
            TimerManager.getInstance().cancelTask(this.logHandle);
            this.logHandle = 0;
        }
        if (this.dataHandle != 0) {
            TimerManager.getInstance().cancelTask(this.dataHandle);
            this.dataHandle = 0;
        }
        TimerManager.releaseInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        TimerManager timerManager = TimerManager.getInstance();
        Context applicationContext = getApplicationContext();
        timerManager.context = applicationContext;
        FileUtils2.initStorageRoot(applicationContext);
        float density = applicationContext.getResources().getDisplayMetrics().density;
        float scaledDensity = applicationContext.getResources().getDisplayMetrics().scaledDensity;
        TimerManager manager = TimerManager.getInstance();
        manager.handler = new TimerManager.TimerHandler();
        TimerTable table = new TimerTable();
        manager.table = table;
        // Reset the timer table and chain its nodes together
        synchronized (table) {
            table.usedCount = 0;
            for (int i = 0; i < 100; i++) {
                table.slotInUse[i] = 0;
            }
            for (int i = 0; i < 100; i++) {
                // Slot ids step by 1 << 12: slot 0 gets 4096 and slot 1 gets 8192.
                table.slotIds[i] = (i + 1) << 12;
            }
            for (int i = 0; i < 300; i++) {
                table.nodes[i] = new TimerNode();
                // The generation is i shifted into bits 20 and up, masked with 0x7ff00000; node
                // 299 gives 0x12B00000.
                table.nodes[i].generation = i << 20 & 0x7ff00000;
            }
            for (int i = 1; i < 299; i++) {
                table.nodes[i].next = table.nodes[i + 1];
                table.nodes[i].prev = table.nodes[i - 1];
            }
            TimerNode[] nodes = table.nodes;
            // The loop links nodes 1 to 298; these lines close both ends so nodes 0 to 299 form
            // one chain, with the free list starting at node 1.
            table.freeList = nodes[1];
            nodes[0].next = nodes[1];
            nodes[299].prev = nodes[298];
            nodes[299].next = null;
            nodes[0].prev = null;
        }
        manager.messenger = new PrintServiceCallback();
        manager.messenger.handler = manager.handler;
        manager.sequence = 0;
        fileDirectory = "vendor/file";
        productName = "gt90";
        versionName = "v1.0.0.1";
        getPackageName();
        TaskManager.getInstance().submit(new BackgroundTask() {
            @Override
            public void doWork() {
                BaseApplication.initialized = false;
                // loadSettings runs before settingsManager exists, and registerSettings runs after
                // it is set, because implementations put into settingsManager.settings.
                BaseApplication.this.loadSettings();
                SettingsManager settings = BaseApplication.settingsManager = new SettingsManager(BaseApplication.this.getApplicationContext());
                settings.callback = BaseApplication.this;
                BaseApplication.this.registerSettings();
                BaseApplication.settingsManager.register();
                BaseApplication.this.initComponents();
                BaseApplication.initialized = true;
            }

            @Override
            public String describe() {
                return "initSet";
            }
        }, null);
        this.logHandle = TimerManager.getInstance().postTask(Logger.getInstance(), 0, "allaZa/log");
        LogHelper.callback = new LogHelper.LogCallback() {
        };
        this.dataHandle = TimerManager.getInstance().postTask(DataPaths.getDataDir(), 0, null);
    }
}
