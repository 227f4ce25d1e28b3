/*
 * A confirm/cancel dialog whose title, message, button texts and button colours come from
 * DialogCallback. Like the other dialogs, it registers with TimerManager under mParentHandlerId.
 * onTaskSuccess with a positive status redraws a countdown on the confirm button, and any other
 * result closes the dialog. Every close goes through dismiss, which pauses the task and posts the
 * confirmed flag through postHandlerExitSig. That flag is true only after a click on confirm, and
 * false for cancel, task failure or the end of the countdown.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evsavex.goodcomlib.utils.DrawableUtils;
import com.evsavex.lib.ui.BaseWindow;
import com.evsavex.lib.ui.ITaskView;

import params.DialogCallback;
import app.download2.TimerManager;
import com.evsavex.gcprinterassister.R;

public class MessageDialog extends BaseWindow implements ITaskView, View.OnClickListener {
    public TextView titleView;
    public TextView messageView;
    public Button confirmButton;
    public Button cancelButton;
    /**
     * Starts false and is set only by the button clicks, just before dismiss reads it.
     */
    public boolean confirmed;
    /**
     * The confirm label without a countdown suffix, so each tick rebuilds the text from it instead
     * of appending to the last suffix.
     */
    public String confirmText;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    public boolean onCreate(View decorView, Object param) {
        titleView = decorView.findViewById(R.id.tv_title);
        messageView = decorView.findViewById(R.id.tv_message);
        confirmButton = decorView.findViewById(R.id.btn_confirm);
        cancelButton = decorView.findViewById(R.id.btn_cancel);
        if (param != null) {
            DialogCallback parameters = (DialogCallback) param;
            if (parameters.windowAnimations != 0) {
                setAnimStyle(parameters.windowAnimations);
            }
            if (parameters.getTitle() != null) {
                titleView.setText(parameters.getTitle());
            } else {
                // A null title clears the text rather than leaving the layout's placeholder.
                titleView.setText("");
            }
            titleView.setTextColor(Color.BLACK);
            StateListDrawable background = DrawableUtils.getPressed2NormalSelector(Color.WHITE, Color.WHITE, Color.WHITE, 10);
            titleView.setBackground(background);

            messageView.setText(parameters.getMessage() != null ? parameters.getMessage() : "");
            // A null cancelText removes the cancel button from the layout (GONE), leaving a
            // single-button dialog.
            if (parameters.cancelText != null) {
                cancelButton.setText(parameters.cancelText);
            } else {
                cancelButton.setVisibility(View.GONE);
            }
            if (parameters.confirmText != null) {
                confirmButton.setText(parameters.confirmText);
            } else {
                confirmButton.setText("Confirm");
            }
            // Read after the null fallback, so it holds either the given text or "Confirm".
            confirmText = confirmButton.getText().toString();

            cancelButton.setBackground(DrawableUtils.getPressed2NormalSelector(parameters.cancelPressedColor,
                    parameters.cancelNormalColor
                    , 0, Color.WHITE, 5));
            confirmButton.setBackground(DrawableUtils.getPressed2NormalSelector(parameters.confirmPressedColor,
                    parameters.confirmNormalColor
                    , 0, Color.WHITE, 5));

            confirmButton.setTextColor(parameters.confirmTextColor);
            cancelButton.setTextColor(parameters.cancelTextColor);
        }
        // Listeners are attached even when param is null, so both buttons still close the dialog.
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        if (!TimerManager.getInstance().trySend(mParentHandlerId, 0, null, this)) {
            dismiss();
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_dialog;
    }

    @Override
    public void dismiss() {
        TimerManager.getInstance().pauseTask(mParentHandlerId);
        // Posted on every close path, so the parent learns the result even when the dialog closes
        // from the timer rather than a click.
        postHandlerExitSig(confirmed);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons set the flag before calling dismiss, because dismiss posts whatever value
        // the flag holds at that moment.
        if (id == R.id.btn_cancel) {
            confirmed = false;
            dismiss();
        } else if (id == R.id.btn_confirm) {
            confirmed = true;
            dismiss();
        }
    }

    @Override
    public void onTaskSuccess(int id, int status, Object param) {
        // status > 0: the seconds left of a countdown, shown on the confirm button
        if (status > 0) {
            // Example: with confirmText "OK" and status 5, the button reads "OK (5)". The next
            // tick at status 4 rebuilds it as "OK (4)" from the saved text.
            confirmButton.setText(confirmText + " (" + status + ")");
            return;
        }
        dismiss();
    }

    @Override
    public void onTaskFail(int id, int status, Object param) {
        dismiss();
    }
}
