package app.remote;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.BaseApplication;
import app.file.FileUtils2;
import app.notify.BackgroundTask;

import com.evsavex.goodcomlib.utils.ZipUtil;

/**
 * Zips what is to be uploaded. Command 0 zips each log file of the log folder next to it and
 * reports the zips (code 0). Command 4 zips a folder or a file into the cache folder: it reports
 * the number of files (an Integer, code 1), then the percent of each file (100 = one file done,
 * below 0 = the archive is being saved), and at last code 101 with the zips, or null when zipping
 * failed.
 */
public class UploadLog extends BackgroundTask {
    public final int command;
    public final String path;

    public UploadLog(int command, String path) {
        this.command = command;
        this.path = path;
    }

    @Override
    public void doWork() {
        List<File> zips = new ArrayList<>();
        try {
            if (command == 0) {
                File[] logs = new File(FileUtils2.resolvePath(UploadTask.LOG_DIR)).listFiles();
                if (logs != null) {
                    for (File log : logs) {
                        String name = log.getName();
                        if (cancelled || !log.isFile() || name.endsWith(".zip")) {
                            continue;
                        }
                        File zip = new File(log.getParent(), name.substring(0, name.lastIndexOf('.') > 0 ? name.lastIndexOf('.') : name.length()) + ".zip");
                        if (new ZipUtil().zipCompressFile(log.getPath(), zip.getPath(), null)) {
                            zips.add(zip);
                        }
                    }
                }
                report(true, 0, zips);
                return;
            }
            File src = new File(path);
            int count = countFiles(src);
            report(true, 1, count);
            File zip = new File(new File(BaseApplication.appContext.getCacheDir(), "upload"), src.getName() + ".zip");
            ZipUtil.OnProgressListener listener = src.isDirectory() ? new ZipProgressListener(this) : new ClampedProgressListener(this);
            if (count > 0 && new ZipUtil().zipCompressFile(src.getPath(), zip.getPath(), listener) && !cancelled) {
                // past 10000 entries ZipUtil goes on in numbered siblings: name0.zip, name1.zip, ...
                zips.add(zip);
                String base = zip.getPath().substring(0, zip.getPath().length() - 4);
                for (int i = 0; new File(base + i + ".zip").exists(); i++) {
                    zips.add(new File(base + i + ".zip"));
                }
                report(true, 101, zips);
            } else {
                report(true, 101, null);
            }
        } catch (Exception e) {
            report(false, 0, null);
        }
    }

    public static int countFiles(File f) {
        if (f.isFile()) {
            return 1;
        }
        int n = 0;
        File[] files = f.listFiles();
        if (files != null) {
            for (File file : files) {
                n += countFiles(file);
            }
        }
        return n;
    }

    public void report(boolean ok, int code, Object data) {
        notifyResult(ok, code, data);
    }

    @Override
    public String describe() {
        return "UploadLog";
    }
}
