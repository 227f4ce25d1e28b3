package listener;

import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;
import com.evsavex.gcgeneralui.activity.UploadLogActivity;

import app.core.StringIds;
import app.file.FileUtils2;

/**
 * "Start the upload?" answered yes: the logs go one by one (mode 3); a folder (5) or the picked
 * file (6) is zipped first and then sent.
 */
public class UploadConfirmListener implements SuperAlertDialog.OnSweetClickListener {
    public final UploadLogActivity activity;

    public UploadConfirmListener(UploadLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SuperAlertDialog dialog, String selectInfo, boolean[] selections) {
        activity.progressDialog.show();
        if (activity.uploadMode == 3) {
            String text = activity.getResources().getString(StringIds.dialog_uploading) + 1 + "/" + activity.totalFiles;
            activity.updateProgress(0, text, false);
            activity.startUpload(3, activity.uploadUrl, activity.logFiles.get(0).getName());
        } else if (activity.uploadMode == 5) {
            activity.startPermissionTask(4, 0, FileUtils2.resolvePath("allaZa"));
        } else if (activity.uploadMode == 6) {
            activity.startPermissionTask(4, 0, activity.filePath);
        }
    }
}
