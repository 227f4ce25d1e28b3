package app.crash;

import java.io.PrintWriter;
import java.io.StringWriter;

import app.core.BaseApplication;
import app.core.MainApplication;
import app.device.DeviceIdProvider;
import app.log.Logger;
import app.util.NetworkUtils;

import com.evsavex.gclogs.UploadExceptionService;

/**
 * Default uncaught handler for threads other than the main one (MyApplication keeps the main
 * looper alive itself): the report goes to the log and, with a network, to the crash-log upload.
 * tag holds the version header MyApplication writes; log is the shared text buffer.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final CrashHandler INSTANCE = new CrashHandler();
    public final StringBuilder log = new StringBuilder();
    public String tag = "";
    public Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * When true the platform handler runs afterwards and ends the process.
     */
    public boolean enabled = true;

    /**
     * The stack trace with its causes, as printStackTrace writes it.
     */
    public String buildReport(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String report = "-----UNCAUGHT EXCEPTION (" + thread.getName() + "):-----\n" + tag + buildReport(throwable);
        String logText = Logger.buffer.toString();
        Logger.appendLog(report);
        Logger.getInstance().flush();
        if (BaseApplication.appContext != null && BaseApplication.settingsManager != null
                && NetworkUtils.isNetworkAvailable(BaseApplication.appContext)) {
            UploadExceptionService.startUploadService(BaseApplication.appContext,
                    MainApplication.getFileSettings().getServerUrl(), "/upload_img/GT90_gc14p_upload.", "Gc(14p)",
                    "exception", MainApplication.getDeviceSettings().getImei(), "",
                    DeviceIdProvider.getDeviceId(BaseApplication.appContext),
                    "\n---log---\n" + logText + "\n---except---\n" + report);
        }
        if (enabled && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
