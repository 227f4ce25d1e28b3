/*
 * Checks one file in the background. If it exists, it is deleted or measured. If it is missing,
 * every entry directly under UpgradeConstants.upgradePath is deleted. fileSize is then reported as
 * success and filePath cleared.
 */
package app.download3;

import java.io.File;

import app.core.UpgradeConstants;
import app.notify.BackgroundTask;

public class FileSizeTask extends BackgroundTask {

    public final boolean deleteAfterCheck;
    public String filePath = null;
    public long fileSize = 0;

    public FileSizeTask (String filePath, boolean deleteAfterCheck) {
        this.filePath = filePath;
        this.deleteAfterCheck = deleteAfterCheck;
    }

    @Override
    public String describe() {
        return "CheckFileSize";
    }

    @Override
    public void doWork() {
        if( filePath != null) {
            File file = new File(filePath);
            if( file.exists()) {
                // In delete mode fileSize stays 0, so the report carries 0.
                if( deleteAfterCheck) {
                    file.delete();
                }else {
                    fileSize = file.length();
                }
            }else {
                // 如果更新任务文件不存在, 这里清理所有的文件
                file = new File(UpgradeConstants.upgradePath);
                if( file.exists()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        // listFiles is not recursive, and File.delete fails on a non-empty
                        // directory, so only files and empty folders are removed.
                        for (File f: files) {
                            f.delete();
                        }
                    }
                }
            }
        }

        notifyResult(true,0, fileSize);
        filePath = null;
    }
}
