/*
 * Shows printing progress as a looping animation of a large loading bitmap, a warning image that
 * starts hidden, and a line of text. After TimerManager accepts the registration, task callbacks
 * swap between the two views. An id of 0x02 shows the warning, and the first time it also calls
 * changeShow(true). An id of 0x03 brings the printing animation back, and a nonzero status
 * replaces the text. dismiss pauses the task and releases both animated views before the window
 * closes.
 */
package app.dialog2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.evsavex.gcbasedialog.view.AnimateView;
import com.evsavex.lib.ui.BaseWindow;
import com.evsavex.lib.ui.ITaskView;

import params.DialogCallback;
import app.download2.TimerManager;
import com.evsavex.gcprinterassister.R;

public class PrintLoadingDialog extends BaseWindow implements ITaskView {
    public TextView loadingText;
    public AnimateView printingAnim;
    public AnimateView warningAnim;
    public Bitmap printingBitmap;
    public Bitmap warnBitmap;
    /**
     * Makes changeShow(true) run only on the first warning callback. Nothing in this class resets
     * it.
     */
    public boolean shown = false;

    public PrintLoadingDialog(Context context) {
        super(context);

    }

    @Override
    public void dismiss() {
        TimerManager.getInstance().pauseTask(mParentHandlerId);
        if (warningAnim != null) {
            warningAnim.release();
            warningAnim.setVisibility(View.GONE);
            // Nulling after release lets the null checks above skip the release when dismiss runs
            // a second time, for example from onTaskFail.
            warningAnim = null;
        }
        if (printingAnim != null) {
            printingAnim.release();
            printingAnim.setVisibility(View.GONE);
            printingAnim.clearAnimation();
            printingAnim = null;
        }
        printingBitmap = null;
        super.dismiss();
    }

    @Override
    public boolean onCreate(View decorView, Object param) {
        printingAnim = (AnimateView) decorView.findViewById(R.id.av_printing_anim);
        warningAnim = (AnimateView) decorView.findViewById(R.id.av_warning_img);
        loadingText = (TextView) decorView.findViewById(R.id.tv_loading_text);
        printingBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_largeloading);
        warnBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.warn);
        // Casting a null param is fine here; the text is replaced only when a title is present,
        // otherwise the layout's text stays.
        DialogCallback parameters = (DialogCallback) param;
        loadingText.setVisibility(View.VISIBLE);
        printingAnim.setVisibility(View.VISIBLE);
        warningAnim.setVisibility(View.GONE);
        if (parameters != null) {
            if (parameters.getTitle() != null) {
                loadingText.setText(parameters.getTitle());
            }
        }
        printingAnim.startAnimation(printingBitmap, true, 1000);
        // Both animations start here, the warning one while hidden, so the callbacks below only
        // need to toggle visibility.
        warningAnim.startAnimation(warnBitmap, false, 0);
        if (!TimerManager.getInstance().trySend(mParentHandlerId, 0, null, this)) {
            dismiss();
            return false;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_print_loading;
    }

    @Override
    public void onTaskSuccess(int id, int status, Object param) {
        // Ids other than 0x02 and 0x03 leave both views as they are, but still apply the status
        // text below.
        if (id == 0x02) {
            if (!shown) {
                shown = true;
                changeShow(true);
            }
            printingAnim.setVisibility(View.GONE);
            warningAnim.setVisibility(View.VISIBLE);
        } else if (id == 0x03) {
            printingAnim.setVisibility(View.VISIBLE);
            warningAnim.setVisibility(View.GONE);
        }
        if (status != 0) {
            // status is used as a string resource id, so it must name an existing string;
            // Resources.getString throws NotFoundException otherwise.
            loadingText.setText(getContext().getResources().getString(status));
        }
    }

    @Override
    public void onTaskFail(int id, int status, Object param) {
        TimerManager.getInstance().pauseTask(mParentHandlerId);
        dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the base back handling, as the counterpart of the changeShow(true) made on
        // the first warning.
        changeShow(false);
    }
}
