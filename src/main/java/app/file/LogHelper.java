/*
 * Forwards messages and exceptions to Logger, but only while callback is non-null; the interface
 * declares no methods, and its instance is only tested against null here.
 */
package app.file;

import app.log.Logger;

public class LogHelper {
    public static LogHelper.LogCallback callback;


    public LogHelper() {
    }

    public static void logMessage(String msg) {
        if (callback != null) {
            Logger.appendLog(msg);
        }
    }

    public static void logException(Exception ex, boolean console) {
        if (callback != null) {
            Logger.logException(ex, console);
        }
    }

    public interface LogCallback {
    }
}
