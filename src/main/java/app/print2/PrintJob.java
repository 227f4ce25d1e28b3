/*
 * Drives one print run of a list of ImageItem entries on a GCAndroidPrint printer and reports
 * progress to a Dispatcher under taskId. start() picks a SystemFontPrintTask or a TextPrintTask
 * from fontType and submits it to TaskManager with this job as the callback. onResult turns the
 * task's outcome into listener codes and saves a resume point, so calling start() again continues
 * from where the last run stopped. Printer status messages arrive through the main-looper handler,
 * and the code-3 finish waits for both the task's finish and handler message 0.
 */
package app.print2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evsavex.gcprinter.GCAndroidPrint;

import java.util.List;

import app.file.LogHelper;
import app.image.ImageItem;
import app.notify.BackgroundTask;
import app.notify.TaskCallback;
import app.notify.TaskManager;
import app.dispatch.Dispatcher;

public class PrintJob implements TaskCallback {
    public GCAndroidPrint printer;
    public List<ImageItem> lines;
    public int startIndex;
    public int resultCode;
    public BackgroundTask printTask;
    public boolean reverse;
    public boolean ready = false;
    public boolean autoCut;
    /**
     * Handle returned by TaskManager.submit for the running print task; onResult compares each
     * incoming task against it.
     */
    public Object pendingTask;
    public Dispatcher listener;
    public int taskId;
    public boolean finished;
    public String label;
    public int fontType;
    public Object typeface;
    public int printSpeed;
    public boolean singleLine;
    public int printDensity = 0;
    public int alignMidType = 0;
    public int alignRightType = 0;
    public int languageType = 0;
    public int arabicMode = 0;
    public boolean autoFeed = false;
    public int lineSpacing = 0;
    public int brightness;
    public int extra;
    public Object threadTask;

    public PrintJob(Dispatcher listener, int taskId, Object lines, int printMode, boolean reverse, boolean autoCut) {
        this.taskId = taskId;
        this.listener = listener;
        this.reverse = reverse;
        this.lines = (List) lines;
        this.autoCut = autoCut;
        // Modes 0 and 2 set singleLine, which start() passes on to the print task.
        if (printMode == 0 || printMode == 2) {
            this.singleLine = true;
        }

    }

    @Override
    public void onResult(Object task, boolean success, int code, Object data) {
        LogHelper.logMessage(" result=" + success + "," + code);
        // A result from a task other than the current one is logged and then forwarded with its
        // original code, without touching the resume state.
        if (this.pendingTask != task) {
            LogHelper.logMessage(new StringBuilder(" obj:").append(this.pendingTask).append(",").append(task).toString());
        } else if (success) {
            if (code == 3) {
                // finished; reported only once the printer has signalled ready
                this.finished = true;
                if (this.ready) {
                    this.notifyListener(false, 3);
                }
                return;
            }
            // Any other successful code is a partial run: data holds the index to resume from,
            // code says how to resume, and the listener sees code 4. For example, a task reporting
            // code 0 with index 5 leaves resultCode 0 and extra 5, which start() hands to the next
            // task as its print type and start index.
            if (data != null) {
                this.extra = (Integer) data;
            }
            this.resultCode = code;
            code = 4;
        }
        this.notifyListener(success, code);
    }

    public boolean start() {
        int type;
        // Only one print task runs per job; an older one is cancelled before a new one is built.
        if (this.pendingTask != null) {
            TaskManager.getInstance().cancel(this.pendingTask);
            this.pendingTask = null;
        }

        type = this.fontType;
        Object task;
        // Font types other than 0 and 2 render text with the Android typeface; types 0 and 2 use
        // the printer's own fonts, set as printer font 0 and 1 respectively.
        if (type != 0 && type != 2) {
            task = new SystemFontPrintTask(this.printer, this.resultCode, this.reverse, this.lines, this.extra, this.startIndex, this.typeface, this.singleLine, this.autoCut, this.autoFeed, this.lineSpacing);
        } else {
            if (type == 2) {
                type = 1;
            } else {
                type = 0;
            }

            this.printer.GcSetFontType(type);
            task = new TextPrintTask(this.printer, this.resultCode, this.lines, this.extra, this.singleLine, this.autoCut, this.autoFeed, this.lineSpacing);
        }

        this.printTask = (BackgroundTask) task;
        // A null handle means the task was not accepted, so printTask is cleared and false is
        // returned with nothing pending.
        this.pendingTask = TaskManager.getInstance().submit(this.printTask, this);
        if (this.pendingTask == null) {
            this.printTask = null;
            return false;
        } else {
            return true;
        }
    }

    public final void notifyListener(boolean success, int code) {
        if (this.listener != null) {
            this.listener.dispatch(this.taskId, success, code, null, null);
        }

    }

    /**
     * Maps printer messages: 1 and 2 pass through as successes, 3 becomes success code 0, 0 marks
     * the printer ready, and any other value is reported as a failure with that value as the code.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            LogHelper.logMessage(" msg=" + what + ",f=" + PrintJob.this.finished);
            if (what == 1) {
                notifyListener(true, 1);
            } else if (what != 2 && what != 3) {
                if (what == 0) {
                    // This pairs with the finished flag set in onResult: whichever of the two
                    // arrives second sends the code-3 notification.
                    ready = true;
                    if (finished) {
                        notifyListener(true, 3);
                    }
                } else {
                    notifyListener(false, what);
                }
            } else {
                notifyListener(true, what == 2 ? 2 : 0);
            }

        }
    };
}
