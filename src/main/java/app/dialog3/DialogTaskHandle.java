/*
 * Builds the settings for a confirm/cancel message dialog and runs the dialog as a timed task.
 * onDispatch posts a MessageDialogHandler built from params and starts a one-second timer. onEvent
 * attaches the view that receives the outcome, and onTimeout reports success to that view once one
 * is attached, re-arming the timer until then. onCancel records the dialog's Boolean answer for
 * the matching callback and cancels the task. tryCancel tears everything down, fails any attached
 * view and, for a positive reason, passes the stored answer to TimerManager.cancelId.
 */
package app.dialog3;

import android.text.TextUtils;

import androidx.core.graphics.ColorUtils;

import com.evsavex.lib.ui.ITaskView;

import app.dialog.MessageDialogHandler;
import app.core.ColorResources;
import app.core.StyleIds;
import app.download2.TimerCallback;
import app.download2.TimerManager;
import params.DialogCallback;

import java.util.Objects;

public class DialogTaskHandle implements TimerCallback {
    /**
     * Id returned by postTask for the dialog; onCancel only acts on a matching id, and 0 means
     * none is pending.
     */
    public int callbackId;
    /**
     * Answer last delivered to onCancel; it stays false if no value arrived, and tryCancel passes
     * it on.
     */
    public boolean result;
    public int taskId;
    /**
     * Id of the pending one-second timer, or 0 when none is pending; onTimeout ignores any other
     * id.
     */
    public int timerId;
    public ITaskView taskView;
    public int subType;
    public DialogCallback params = new DialogCallback();

    public DialogTaskHandle(String title, String message, int posGravity, int titleId, int messageId, int positiveId, int posNormalId, int negativeId, int negNormalId) {
        // A non-empty literal title wins; otherwise a positive resource id is resolved, and with
        // neither the title stays unset. The message below follows the same rule.
        if (!TextUtils.isEmpty(title)) {
            this.params.title = title;
        } else if (titleId > 0) {
            this.params.title = TimerManager.getInstance().context.getResources().getString(titleId);
        }

        if (!TextUtils.isEmpty(message)) {
            this.params.message = message;
        } else if (messageId > 0) {
            this.params.message = TimerManager.getInstance().context.getString(messageId);
        }

        if (posGravity > 0) {
            Objects.requireNonNull(this.params);
        }

        // Any non-zero id, including a negative one, is looked up as a string resource for the
        // button label.
        if (positiveId != 0) {
            this.params.confirmText = TimerManager.getInstance().context.getResources().getString(positiveId);
        }

        if (negativeId != 0) {
            this.params.cancelText = TimerManager.getInstance().context.getResources().getString(negativeId);
        }

        TimerManager manager = TimerManager.getInstance();
        int positiveColor;
        // With no colour id, the confirm button falls back to the orange resource.
        if (posNormalId == 0) {
            positiveColor = manager.context.getResources().getColor(ColorResources.orange);
        } else {
            positiveColor = manager.context.getResources().getColor(posNormalId);
        }

        // pressed state: the button colour darkened by 30%
        int shadowColor = ColorUtils.blendARGB(positiveColor, -16777216, 0.3F);
        this.params.confirmNormalColor = positiveColor;
        this.params.confirmPressedColor = shadowColor;
        this.params.widthMode = -1;
        this.params.windowAnimations = StyleIds.HandlerDialogAnimation;
        manager = TimerManager.getInstance();
        // From here on, negNormalId holds the resolved cancel colour rather than a resource id; an
        // id of 0 falls back to the deep gray resource.
        if (negNormalId == 0) {
            negNormalId = manager.context.getResources().getColor(ColorResources.deepGray);
        } else {
            negNormalId = manager.context.getResources().getColor(negNormalId);
        }

        // The same 30% darkening as the confirm button gives the cancel button its pressed colour.
        shadowColor = ColorUtils.blendARGB(negNormalId, -16777216, 0.3F);
        this.params.cancelNormalColor = negNormalId;
        this.params.cancelPressedColor = shadowColor;
        this.params.heightMode = -1;
        this.params.offsetX = 0;
        this.params.offsetY = 0;
    }

    @Override
    public void onDispatch(int taskId, int subType, Object data) {
        this.taskId = taskId;
        this.subType = subType;
        if (this.params != null) {
            // The id returned here is the one onCancel later matches against.
            this.callbackId = TimerManager.getInstance().postTask(new MessageDialogHandler(this.params, true), this.taskId, null);
            // Starts the polling timer, so onTimeout checks every 1000 ms whether a view has been
            // attached.
            this.timerId = TimerManager.getInstance().sendDelayed(this.timerId, this.taskId, 1000L);
        } else {
            // params is null only after tryCancel, so a dispatch after teardown just cancels the
            // task.
            TimerManager.getInstance().cancelTask(this.taskId);
        }

    }

    @Override
    public boolean onEvent(int event, int arg1, int arg2, Object data) {
        // event 5 attaches (or detaches) the view that receives the task result
        if (event == 5) {
            if (data != null) {
                // The cast throws ClassCastException if data is not an ITaskView.
                this.taskView = (ITaskView) data;
            } else {
                this.taskView = null;
            }

            return true;
        } else {
            // Returning false tells the caller that any other event was not handled here.
            return false;
        }
    }

    @Override
    public void onCancel(int id, Object value) {
        if (id == this.callbackId) {
            this.callbackId = 0;
            this.taskView = null;
            if (value != null) {
                // The value must be a Boolean; it is kept for tryCancel to hand to cancelId.
                this.result = (Boolean) value;
            }

            TimerManager.getInstance().cancelTask(this.taskId);
        }

    }

    @Override
    public String getName() {
        return "GeDgHandle";
    }

    @Override
    public int getId() {
        return this.taskId;
    }

    @Override
    public void onTimeout(int id) {
        // Stale timer ids are ignored, and clearing timerId marks that no timer is pending before
        // the result is reported or the timer re-armed.
        if (this.timerId == id) {
            this.timerId = 0;
            if (this.taskView != null) {
                this.taskView.onTaskSuccess(0, 0, (Object) null);
            } else {
                // no view attached yet, check again later
                this.timerId = TimerManager.getInstance().sendDelayed(this.timerId, this.taskId, 1000L);
            }
        }

    }

    @Override
    public boolean tryCancel(int reason) {
        // Zeroing timerId after cancelling means a late timeout carrying the old id no longer
        // matches in onTimeout.
        TimerManager.getInstance().cancelPending(this.timerId);
        this.timerId = 0;
        if (this.taskView != null) {
            this.taskView.onTaskFail(0, 0, (Object) null);
            this.taskView = null;
        }

        // Dropping params makes a later onDispatch cancel the task instead of showing the dialog
        // again.
        this.params = null;
        this.callbackId = 0;
        // Only a positive reason reports the stored answer to TimerManager; this has to run before
        // taskId is cleared because it reads taskId.
        if (reason > 0) {
            TimerManager.getInstance().cancelId(this.taskId, this.subType, this.result);
        }

        this.taskId = 0;
        return true;
    }
}
