package listener;

import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;
import com.evsavex.gcgeneralui.activity.UploadLogActivity;

/** Leaving during an upload, confirmed: the upload stops and the screen closes. */
public class ExitConfirmListener implements SuperAlertDialog.OnSweetClickListener {
    public final UploadLogActivity activity;

    public ExitConfirmListener(UploadLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SuperAlertDialog dialog, String selectInfo, boolean[] selections) {
        if (activity.logUploader != null) {
            activity.logUploader.release();
        }
        activity.finish();
    }
}
