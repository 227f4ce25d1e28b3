package app.file;

import java.util.Objects;

import app.core.LogTarget;
import app.log.Logger;

/**
 * Forwards to Logger only while a listener is set.
 */
public class LogHelper {
    public static LogHelper.LogCallback listener;


    public LogHelper() {
    }

    public static void logMessage(String msg) {
        LogHelper.LogCallback callback = listener;
        if (callback != null) {
            // The listener must also be a LogTarget.Callback, otherwise this cast throws.
            Objects.requireNonNull((LogTarget.Callback) callback);
            Logger.appendLog(msg);
        }
    }

    public static void logException(Exception ex, boolean console) {
        LogHelper.LogCallback callback = listener;
        if (callback != null) {
            Logger.logException(ex, console);
        }
    }

    public interface LogCallback {
    }
}
