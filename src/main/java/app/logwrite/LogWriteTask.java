package app.logwrite;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.file.FileUtils2;
import app.notify.BackgroundTask;

/**
 * Appends a block of log text to the day's file, <storage root>/<log dir>/yyyyMMdd.log. A failed
 * write reports the error text, marked GC_ENOSPC when the storage is full.
 */
public class LogWriteTask extends BackgroundTask {
    public String logDir;
    public String text;

    public LogWriteTask(String logDir, String text) {
        this.logDir = logDir;
        this.text = text;
    }

    @Override
    public void doWork() {
        File dir = new File(FileUtils2.resolvePath(logDir));
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".log");
        try {
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file, true);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            notifyResult(true, 0, null);
        } catch (Exception e) {
            String err = "log write fail:" + e.getMessage();
            if (String.valueOf(e.getMessage()).contains("ENOSPC") || String.valueOf(e.getMessage()).contains("No space")) {
                err = "GC_ENOSPC " + err;
            }
            notifyResult(false, 0, err);
        }
    }

    @Override
    public String describe() {
        return "logWrite";
    }
}
