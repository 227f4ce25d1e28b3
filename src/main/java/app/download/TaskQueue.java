package app.download;

import java.util.ArrayList;

/**
 * Registry used to manage request.
 */
public class TaskQueue {

    /**
     * This lock is static, so a single lock guards the task lists of every TaskQueue instance.
     */
    public static final byte[] LOCK = new byte[0];
    
    // holds all in progress requests
    public final ArrayList<DownloadTask> tasks = new ArrayList<>();
}
