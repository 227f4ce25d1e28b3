package listener;

import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;
import com.evsavex.gcgeneralui.activity.UploadLogActivity;

/** Leaving during an upload, declined: the dialog closes and the upload goes on. */
public class ExitCancelListener implements SuperAlertDialog.OnSweetClickListener {
    public final UploadLogActivity activity;

    public ExitCancelListener(UploadLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(SuperAlertDialog dialog, String selectInfo, boolean[] selections) {
    }
}
