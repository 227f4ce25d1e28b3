/*
 * Runs one print job for a list of image items on a GcPrinterUtils printer and reports progress to
 * a Dispatcher under its jobId. The constructor only stores the job; connect() configures the
 * printer library, builds a SystemFontPrintThread and submits it to TaskManager. Two signals then
 * arrive independently: TaskManager's onResult, and printer messages on messageHandler, which runs
 * on the main looper. Success is reported as result 3 and needs both the task's result 3 and
 * printer message 0, in either order.
 */
package app.printer2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evsavex.gcprinter.GcPrinterUtils;

import java.util.List;

import app.dispatch.Dispatcher;
import app.download2.TimerManager;
import app.file.LogHelper;
import app.image.ImageItem;
import app.notify.TaskCallback;
import app.notify.TaskManager;

public class BluetoothPrintJob implements TaskCallback {
    public int jobId;
    public boolean rightToLeft;
    public int copies;
    public List<ImageItem> items;
    public boolean isLastJob;
    public boolean isFirstPage;
    public SystemFontPrintThread printThread;
    public Dispatcher listener;
    public String apiPackage = null;
    public int printSpeed = 9;
    public int printDensity = 4;
    public int brightness = 0;
    public Object printSession;
    public int quality = 4;
    /**
     * connect resets both readyToPrint and finishRequested; whichever of the two is set second
     * sends the completion.
     */
    public boolean readyToPrint = false;
    public boolean finishRequested = false;
    public boolean connect() {
        // A session from an earlier connect is cancelled and forgotten, so its late onResult calls
        // fail the identity check there.
        if (printSession != null) {
            TaskManager.getInstance().cancel(printSession);
            printSession = null;
        }
        readyToPrint = false;
        finishRequested = false;
        // Built only when none is kept from an earlier connect. The job's copies picks the paper
        // width (1 gives 576), isFirstPage becomes the thread's cutAfterLast, quality becomes its
        // quality, and printing starts at item 0.
        if (printThread == null) {
            printThread = new SystemFontPrintThread(
                    TimerManager.getInstance().context,
                    copies,
                    0,
                    rightToLeft,
                    items,
                    0,
                    0,
                    isFirstPage,
                    isLastJob,
                    brightness,
                    quality);
        }
        if (!TextUtils.isEmpty(apiPackage)) {
            GcPrinterUtils.setApiPackage(apiPackage);
        }
        GcPrinterUtils.setPrintSpeed(TimerManager.getInstance().context, printSpeed);
        GcPrinterUtils.setPrintDensity(TimerManager.getInstance().context, printDensity);
        GcPrinterUtils.setMsgHandler(messageHandler);
        printSession = TaskManager.getInstance().submit(printThread, this);
        // A null session means submission failed; the thread is dropped so that the next connect
        // builds a fresh one.
        if (printSession == null) {
            printThread = null;
            return false;
        }
        return true;
    }

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            LogHelper.logMessage(" msg=" + code + ",f=" + readyToPrint);
            switch (code) {
                case 1:
                    notifyListener(true, 1);
                    break;
                // Message 3 is forwarded as result 0, and message 2 as result 2.
                case 3:
                case 2:
                    notifyListener(true, code == 2 ? 2 : 0);
                    break;
                case 0:
                    // the printer is done; report completion once the task has also finished
                    finishRequested = true;
                    if (readyToPrint) {
                        notifyListener(true, 3);
                    }
                    break;
                // Any other message code is forwarded as a failure carrying that code.
                default:
                    notifyListener(false, code);
                    break;
            }
        }
    };

    public BluetoothPrintJob(Dispatcher dispatcher,
                             int jobId,
                             int printCount,
                             Object param,
                             int density,
                             int jobType,
                             boolean rightToLeft,
                             boolean isLastJob) {
        this.jobId = jobId;
        this.listener = dispatcher;
        this.rightToLeft = rightToLeft;
        this.copies = printCount;
        this.items = (List<ImageItem>) param;
        this.isLastJob = isLastJob;
        // Job types 0 and 2 mark the first page; other types leave isFirstPage false.
        if (jobType == 0 || jobType == 2) {
            this.isFirstPage = true;
        }
    }
    @Override
    public void onResult(Object printSession, boolean taskStarted, int result, Object ignored) {
        // Ignores callbacks from a session that connect has since replaced or cancelled.
        if (this.printSession != printSession) {
            return;
        }
        // A started task matters only when it reports result 3, which marks readiness; other
        // started results, such as 0, are dropped. Results of a task that did not start go to the
        // listener unchanged.
        if (taskStarted) {
            if (result == 3) {
                this.readyToPrint = true;
                if (this.finishRequested) {
                    notifyListener(true, 3);
                }
            }
        } else {
            notifyListener(taskStarted, result);
        }
    }

    public final void notifyListener(boolean taskStarted, int result) {
        if (listener != null) {
            listener.dispatch(jobId, taskStarted, result, null, null);
        }
    }
}
