/*
 * Application subclass that sets up process-wide behavior and shares three static fields with the
 * rest of the app. applyDeviceSettings turns two numeric settings into a music path and a
 * column-spacing scale string, clamping indexes that run past the end of their arrays. onCreate
 * registers itself for activity lifecycle callbacks, posts a PrinterAssistHandler task whose
 * handle onTerminate later cancels, and prepares CrashHandler with a version block before
 * installing it as the default uncaught-exception handler. It then re-enters the main looper
 * inside a posted runnable, so exceptions on the main thread are caught, written to the Logger
 * and, when a network is available, uploaded. The started and stopped callbacks keep
 * mainActivityVisible in step with any activity named like MainActivity.
 */
package com.evsavex.gcprinterassister;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evsavex.gclogs.UploadExceptionService;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.printer.assist.PrinterAssistHandler;
import app.core.BaseApplication;
import app.core.MainApplication;
import app.core.PrinterSettings;
import app.crash.CrashHandler;
import app.device.DeviceIdProvider;
import app.json.AppUtils;
import app.log.Logger;
import app.util.NetworkUtils;
import app.download2.TimerManager;

public class MyApplication extends MainApplication implements Application.ActivityLifecycleCallbacks{

    /**
     * Set true in onActivityStarted and false in onActivityStopped for any activity whose local
     * class name contains "MainActivity".
     */
    public static boolean mainActivityVisible = false;
    /**
     * Read and cleared by initComponents, which then calls AppUtils.sendFlagUpdate once per true
     * value.
     */
    public static boolean pendingExit = false;

    /**
     * 0 means no task is posted; onTerminate cancels only a nonzero handle and then resets it to
     * 0.
     */
    public static int appHandle = 0;

    @Override
    public void applyDeviceSettings(PrinterSettings settings) {
        // Int setting 10 picks a built-in tone from PrintMusicActivity.MUSIC_PATHS (10 entries);
        // an index at or past the end falls back to the last entry, e.g. 12 gives
        // "music/music10.wav".
        int musicIndex = settings.getIntSetting(10);
        String[] musicPaths = PrintMusicActivity.MUSIC_PATHS;
        String musicPath = musicIndex < musicPaths.length ? musicPaths[musicIndex] : musicPaths[musicPaths.length - 1];
        BaseApplication.getFileSettings().setMusicPath(musicPath);
        // The same clamp applies to the ColumSpacingScale resource array; the chosen string is
        // stored as string setting 25.
        int spacingIndex = settings.getIntSetting(6);
        String[] spacingScales = this.getApplicationContext().getResources().getStringArray(R.array.ColumSpacingScale);
        String spacingScale = spacingIndex < spacingScales.length ? spacingScales[spacingIndex] : spacingScales[spacingScales.length - 1];
        BaseApplication.getFileSettings().setStringSetting(25, spacingScale);
    }

    public void onCreate() {
        super.onCreate();
        // Static fields live for the whole process, so this starts from "main activity not
        // visible" until a start callback says otherwise.
        mainActivityVisible = false;
        // Without this registration none of the onActivity* callbacks below would run.
        registerActivityLifecycleCallbacks(this);
        // The handle is kept so onTerminate can cancel this exact task.
        appHandle = TimerManager.getInstance().postTask(PrinterAssistHandler.getInstance(), 0, null);
        CrashHandler crashHandler = CrashHandler.INSTANCE;
        Context context = this.getApplicationContext();
        Objects.requireNonNull(crashHandler);

        try {
            // The shared log buffer is emptied before and after building the version block, so tag
            // ends up holding only the three lines "versionName=…", "versionCode=…" and
            // "buildVersion=<SDK_INT>", each ending in a newline.
            crashHandler.log.delete(0, crashHandler.log.length());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                // A missing versionName is written as the text "null" instead of being left out.
                String versionName = packageInfo.versionName == null ? "null" : packageInfo.versionName;
                String versionCode = "" + packageInfo.versionCode;
                crashHandler.log.append("versionName").append("=").append(versionName).append("\n");
                crashHandler.log.append("versionCode").append("=").append(versionCode).append("\n");
                crashHandler.log.append("buildVersion").append("=").append(Build.VERSION.SDK_INT).append("\n");
                crashHandler.tag = crashHandler.log.toString();
                crashHandler.log.delete(0, crashHandler.log.length());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On NameNotFoundException the version block is skipped and tag keeps whatever it held
            // before.
            ;
        }

        // The previous default handler is saved on crashHandler before the replacement is
        // installed.
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        CrashHandler.INSTANCE.enabled = false;
        // Keeps the main looper running after an uncaught exception and reports it
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                while(true) {
                    try {
                        while(true) {
                            try {
                                while(true) {
                                    // Calling Looper.loop() from a runnable already running on the
                                    // main looper starts a nested loop over the same queue. When a
                                    // message throws, the throwable reaches the catch below
                                    // instead of ending the main thread, and the enclosing while
                                    // loops start the nested loop again.
                                    Looper.loop();
                                }
                            } catch (Throwable throwable) {
                                // The report is built from a header, the process name if found,
                                // throwable.toString() and CrashHandler's buildReport text.
                                StringBuilder report = new StringBuilder();
                                MyApplication application = MyApplication.this;
                                Context appContext = MyApplication.this.getApplicationContext();
                                int myPid = android.os.Process.myPid();
                                Objects.requireNonNull(application);
                                // Found by scanning the running app processes for this pid; it
                                // stays null if the list is null or has no match, and then that
                                // line is left out.
                                String processName = null;
                                List processes = ((ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                                if (processes != null) {
                                    Iterator iterator = processes.iterator();

                                    while(iterator.hasNext()) {
                                        ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)iterator.next();
                                        if (info.pid == myPid) {
                                            processName = info.processName;
                                            break;
                                        }
                                    }
                                }

                                report.append("-----UNCAUGHT EXCEPTION (MAIN):-----\n");
                                if (processName != null) {
                                    report.append(processName).append("\n");
                                }

                                report.append(throwable.toString()).append("\n");
                                report.append(CrashHandler.INSTANCE.buildReport(throwable));
                                Objects.requireNonNull(Logger.getInstance());
                                // Captured before the report is appended, so the uploaded
                                // "---log---" section holds the earlier log and the report only
                                // appears under "---except---".
                                String logText = Logger.buffer.toString();
                                Logger.appendLog(report.toString());
                                Logger.getInstance().flush();
                                if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
                                    String userName = BaseApplication.getFileSettings().getUserName();
                                    String serverUrl = BaseApplication.getFileSettings().getServerUrl();
                                    String imei = BaseApplication.getDeviceSettings().getImei();
                                    // These mode, isA and user lines are added after the report
                                    // was written to the Logger, so they reach only the upload,
                                    // not the local log.
                                    report.append("mode:").append("").append("\n");
                                    report.append("isA:").append("").append("\n");
                                    report.append("user:").append(userName).append("\n");
                                    String deviceId = DeviceIdProvider.getDeviceId(getApplicationContext());
                                    UploadExceptionService.startUploadService(BaseApplication.appContext, serverUrl,
                                            "/upload_img/GT90_gc14p_upload.", "Gc(14p)",
                                            "exception", imei, "", deviceId, "\n---log---\n"+ logText + "\n---except---\n"+ report.toString());
                                }

                                report.delete(0, report.length());
                                throwable.fillInStackTrace().toString();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void initComponents() {
        BaseApplication.getFileSettings().save();
        // Clearing the flag before the call means one pending request triggers only one
        // sendFlagUpdate.
        if (pendingExit) {
            pendingExit = false;
            AppUtils.sendFlagUpdate();
        }
    }

    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, never on production devices, so
        // this cleanup cannot be relied on there.
        if (appHandle != 0) {
            TimerManager.getInstance().cancelTask(appHandle);
            appHandle = 0;
        }

        TimerManager.getInstance().sendMessage(531, 0, 0, Boolean.FALSE);
        // BaseApplication's onTerminate releases the manager, after the message is on its way.
        super.onTerminate();
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
        String className = activity.getLocalClassName();
        // Matched by substring, so any activity whose local class name contains "MainActivity"
        // counts.
        if (className.contains("MainActivity")) {
            mainActivityVisible = true;
        }

    }

    public void onActivityResumed(Activity activity) {
        String className = activity.getLocalClassName();
    }

    public void onActivityPaused(Activity activity) {
        String className = activity.getLocalClassName();
    }

    public void onActivityStopped(Activity activity) {
        String className = activity.getLocalClassName();
        if (className.contains("MainActivity")) {
            mainActivityVisible = false;
        }

    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
