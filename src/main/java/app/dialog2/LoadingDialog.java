/*
 * Shows a spinner with a message while a timer task runs, and closes itself when that task reports
 * success or failure. The message and the layout come from PrintDialogParams. onCreate registers
 * the window with the TimerManager singleton under mParentHandlerId, and that task's callbacks
 * close the window. Every close path goes through dismiss, which pauses that task before the
 * window goes.
 */
package app.dialog2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsavex.lib.ui.BaseWindow;
import com.evsavex.lib.ui.ITaskView;

import params.PrintDialogParams;
import app.download2.TimerManager;
import com.evsavex.gcprinterassister.R;

public class LoadingDialog extends BaseWindow implements ITaskView {
    public LinearLayout contentLayout;
    public TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    public boolean onCreate(View decorView, Object param) {
        contentLayout = decorView.findViewById(R.id.ll_frame);
        messageView = decorView.findViewById(R.id.tv_message);
        ProgressBar bar = decorView.findViewById(R.id.progressBar);
        // With a null param the views keep whatever the layout file defines, and no animation
        // style is set.
        if (param != null) {
            PrintDialogParams parameters = (PrintDialogParams) param;
            // A windowAnimations value of 0 means no style was given, so the window keeps its
            // default animation.
            if (parameters.windowAnimations != 0) {
                setAnimStyle(parameters.windowAnimations);
            }
            if (parameters.getMessage() != null) {
                messageView.setText(parameters.getMessage());
            } else {
                messageView.setText("loading......");
            }
            // layoutType 2 puts the bar and the text side by side; the 20-pixel left margin keeps
            // the text off the bar.
            if (parameters.layoutType == 2) {
                contentLayout.setGravity(Gravity.CENTER_VERTICAL);
                contentLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)messageView.getLayoutParams();
                params.setMargins(20, 0, 0, 0);
                messageView.setLayoutParams(params);
            }
        }
        // If TimerManager refuses the registration, nothing would ever close the dialog, so it
        // closes itself at once and reports false to its caller.
        if (!TimerManager.getInstance().trySend(mParentHandlerId, 0, null, this)) {
            dismiss();
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_loading_dialog;
    }

    @Override
    public void dismiss() {
        // Pauses the task registered in onCreate before the window closes, including when the
        // task's own callbacks trigger the close.
        TimerManager.getInstance().pauseTask(mParentHandlerId);
        super.dismiss();
    }

    @Override
    public void onTaskSuccess(int id, int status, Object param) {
        // Every success closes the dialog; the status is not used.
        dismiss();
    }

    @Override
    public void onTaskFail(int id, int status, Object param) {
        dismiss();
    }
}
