package listener;

import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;
import com.evsavex.gcgeneralui.activity.UploadLogActivity;

/** "Start the upload?" answered no: the screen is ready for another choice. */
public class UploadCancelListener implements SuperAlertDialog.OnSweetClickListener {
    public final UploadLogActivity activity;

    public UploadCancelListener(UploadLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SuperAlertDialog dialog, String selectInfo, boolean[] selections) {
        activity.resetState();
    }
}
