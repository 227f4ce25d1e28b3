package app.data;

import java.io.File;
import java.util.Arrays;

import app.core.FileTimeComparator;
import app.download2.AbstractTimerTask;
import app.download2.TimerCallback;
import app.file.FileUtils2;
import app.log.Logger;

/**
 * The data task BaseApplication posts at start; it holds its task id until it is cancelled. When
 * the log runs out of space (message 562, GC_ENOSPC) it deletes the older log files, oldest first,
 * keeping the newest.
 */
public class DataPaths extends AbstractTimerTask {
    public static DataPaths instance;

    public static TimerCallback getDataDir() {
        if (instance == null) {
            instance = new DataPaths();
        }
        return instance;
    }

    @Override
    public void onDispatch(int id, int arg1, Object userinfo) {
        this.taskId = id;
    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object userinfo) {
        if (event != 562) {
            return false;
        }
        File[] files = new File(FileUtils2.resolvePath(Logger.getInstance().logDir)).listFiles();
        if (files != null && files.length > 1) {
            Arrays.sort(files, new FileTimeComparator());
            for (int i = 0; i < files.length - 1; i++) {
                files[i].delete();
            }
        }
        return true;
    }

    @Override
    public boolean tryCancel(int replyTimerId) {
        this.taskId = 0;
        return true;
    }
}
