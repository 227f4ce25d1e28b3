/*
 * Runs one print job on one of three backends chosen by printerType, using settings copied from a
 * PrintConfig at construction. A value of 1 builds a bluetooth PrintJob, 2 a BluetoothPrintJob
 * held in usbTask, and any other value a GCAndroidPrint-driven app.print2.PrintJob. onDispatch
 * builds and starts the backend. dispatch handles job results: it forwards progress as message
 * 257, schedules delayed checks, or ends the task with cancelTask. onTimeout tells those checks
 * apart by comparing the incoming id with statusCheckId, printCheckId and timeoutId. tryCancel
 * drops the pending checks, clears INSTANCE, reports printFailed through cancelId when forced, and
 * releases whichever backend was built.
 */
package app.print;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.evsavex.gcprint.type.PrintConfig;
import com.evsavex.gcprinter.GCAndroidPrint;
import com.evsavex.gcprinter.GcPrinterUtils;

import app.download2.TimerCallback;
import app.download2.TimerManager;
import app.dispatch.Dispatcher;
import androidx.core.text.TextUtilsCompat;
import app.file.LogHelper;
import app.image.ImageItem;
import app.notify.TaskManager;
import app.print2.PrintThreadListener;
import app.printer2.BluetoothPrintJob;
import bluetooth.printer.BluetoothPrinter;
import bluetooth.printer.PrintJob;

import java.util.List;
import java.util.Locale;

public class PrintJobController implements TimerCallback, Dispatcher {
    /**
     * Shared reference to the running controller. This class only ever clears it, in tryCancel.
     */
    public static volatile PrintJobController INSTANCE;
    public int fontType;
    public int printSpeed = 0;
    public int printDensity = 0;
    public int fontSize = 0;
    public int alignMidType = 0;
    public int alignRightType = 0;
    public int languageType = 0;
    public int arabicMode = 0;
    public int brightness = 0;
    /**
     * The default of 4 survives only when the constructor gets a null config.
     */
    public int bitmapType = 4;
    public int pageType = 0;
    public int printerType = 0;
    public int paperType = 0;
    public String bluetoothAddress = null;
    public String adapterPackageName = null;
    public Object systemFontType = null;
    public String imageIntelParam = null;
    public boolean enlarge = false;
    public int enlargeMode = 0;
    public app.print2.PrintJob printerTask;
    public BluetoothPrintJob usbTask;
    public PrintJob bluetoothTask;
    /**
     * Fixed once from the default locale at construction, so a later locale change does not affect
     * a job already built.
     */
    public final boolean rightToLeft;
    public List<ImageItem> printData;
    public boolean autoRun;
    public int taskId;
    public int taskType;
    /**
     * Each of these three holds the id returned by sendDelayed for one pending check, with 0
     * meaning none. onTimeout routes a timeout by matching its id against them.
     */
    public int statusCheckId;
    public int timeoutId;
    public int printCheckId;
    public boolean printFailed = false;
    /**
     * Counts consecutive zero printer-status readings during the completion poll.
     */
    public int retryCount = 0;
    /**
     * Counts device-off readings for the type 2 backend; it only grows and is never reset in this
     * class.
     */
    public int deviceFailCount = 0;

    public PrintJobController(PrintConfig config, boolean autoRun) {
        rightToLeft = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        // With a null config every field keeps its default and printData stays null, so onDispatch
        // logs "no content" and ends the task as failed.
        if (config != null) {
            fontType = config.getFontType();
            printSpeed = config.getPrintSpeed();
            printDensity = config.getPrintDensity();
            alignMidType = config.getAlignMidType();
            alignRightType = config.getAlignRightType();
            languageType = config.getLanguageSupportType();
            arabicMode = config.getLanguageArabicPrintMode();
            brightness = config.getTextBitmapBrightness();
            bitmapType = config.getTextBitmapType();
            systemFontType = config.getSystemFontType();
            imageIntelParam = config.getImageIntelParam();
            enlarge = config.isEnlarge();
            enlargeMode = config.getEnlargeMode();
            fontSize = config.getDefaultFontSize();
            printData = (List) config.getPrintData();
            // autoRun is stored only when a config is given; otherwise it stays false.
            this.autoRun = autoRun;
            pageType = config.getPrintPageType();
            printerType = config.getPrinterType();
            paperType = config.getPaperType();
            bluetoothAddress = config.getBluetoothAddress();
            adapterPackageName = config.getAdapterPackageName();
            // Runs last, after every value has been copied out of the config.
            config.onUnit();
        }
    }

    public final void openPrinterSettings() {
        try {
            // The explicit component below decides which activity opens. It is an activity in
            // adapterPackageName, or a fixed package when that is empty, and
            // FLAG_ACTIVITY_NEW_TASK lets the start work from TimerManager's non-Activity context.
            // Any failure, such as ActivityNotFoundException, is printed and ignored.
            Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = TextUtils.isEmpty(adapterPackageName) ? new ComponentName("com.evsavex.administrator.generalprinter"
                    , "com.evsavex.administrator.generalprinter.MainAbout") : new ComponentName(adapterPackageName, "com.evsavex.administrator.generalprinter.MainAbout");
            intent.setComponent(componentName);
            intent.putExtra("reason", "first_time");
            TimerManager.getInstance().context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDispatch(int taskId, int taskType, Object param) {
        this.taskId = taskId;
        this.taskType = taskType;
        // Null or empty data skips every backend and falls through to the failure ending after
        // this chain.
        if (printData == null || printData.size() < 1) {
            LogHelper.logMessage(" no content for print");
            printFailed = true;
        } else if (printerType == 1) {
            bluetoothTask = new PrintJob(this, 0, bluetoothAddress, paperType, printData, fontType, pageType, rightToLeft, autoRun);
            bluetoothTask.mode = printSpeed;
            bluetoothTask.density = printDensity;
            bluetoothTask.brightness = brightness;
            bluetoothTask.scale = bitmapType;
            // A printer is created only when the PrintJob constructor left none.
            if (bluetoothTask.printer == null) {
                bluetoothTask.printer = new BluetoothPrinter();
            }
            bluetoothTask.printer.enableBluetooth(TimerManager.getInstance().context);
            BluetoothPrinter printer = bluetoothTask.printer;
            printer.connectionState.address = bluetoothAddress;
            printer.mode = bluetoothTask.brightness;
            // && short-circuits, so start is not tried after a failed connect; either failure
            // falls through to the failure ending.
            if (printer.connect(TimerManager.getInstance().context) && bluetoothTask.start()) {
                return;
            }
        } else if (printerType == 2) {
            usbTask = new BluetoothPrintJob(this, 0, paperType, printData, fontType, pageType, rightToLeft, autoRun);
            usbTask.printSpeed = printSpeed;
            usbTask.printDensity = printDensity;
            usbTask.brightness = brightness;
            usbTask.quality = bitmapType;
            usbTask.apiPackage = adapterPackageName;
            // A successful connect does not print yet. It arms the 1-second timeoutId check, which
            // onTimeout uses to poll GcPrinterUtils.isDeviceOn.
            if (usbTask.connect()) {
                timeoutId = TimerManager.getInstance().sendDelayed(timeoutId, this.taskId, 1000);
                return;
            }
        } else {
            printerTask = new app.print2.PrintJob(this, 0, printData, pageType, rightToLeft, autoRun);
            printerTask.fontType = fontType;
            printerTask.printSpeed = printSpeed;
            printerTask.printDensity = printDensity;
            // fontSize travels as startIndex and reaches the printer through GcSetDefaultFonts
            // below.
            printerTask.startIndex = fontSize;
            printerTask.alignMidType = alignMidType;
            printerTask.alignRightType = alignRightType;
            printerTask.languageType = languageType;
            printerTask.arabicMode = arabicMode;
            printerTask.brightness = brightness;
            printerTask.typeface = systemFontType;
            printerTask.label = imageIntelParam;
            printerTask.autoFeed = enlarge;
            printerTask.lineSpacing = enlargeMode;
            printerTask.printer = new GCAndroidPrint();
            printerTask.printer.GcSetThreadListener(new PrintThreadListener(printerTask));
            // right-to-left locales force language type 1
            if (printerTask.reverse) {
                printerTask.languageType = 1;
            }
            printerTask.printer.GCPRNInit();
            printerTask.printer.GcSetSpeed(printerTask.printSpeed);
            printerTask.printer.GcSetDensity(printerTask.printDensity);
            printerTask.printer.GcSeLanguageType(printerTask.languageType, printerTask.arabicMode);
            printerTask.printer.GcSetAlignMidMode(printerTask.alignMidType);
            printerTask.printer.GcSetAlignRightMode(printerTask.alignRightType);
            printerTask.printer.GcSetMsgHandler(printerTask.handler);
            if (printerTask.brightness > 0) {
                printerTask.printer.GcSetBitmapBrightness(printerTask.brightness);
            }
            // && binds tighter than ||, so bit 2 of arabicMode alone forces mode 2. Example:
            // reverse false, languageType 0 gives 2; reverse true (languageType now 1) with
            // arabicMode 1 gives (1 & 2) = 0, so mode 1; arabicMode 3 gives mode 2 in every case.
            if (!printerTask.reverse && printerTask.languageType != 1 || (printerTask.arabicMode & 2) > 0) {
                printerTask.printer.GcSetArabMode(2);
            } else {
                printerTask.printer.GcSetArabMode(1);
            }
            printerTask.printer.GcSetDefaultFonts(printerTask.startIndex);
            printerTask.printer.GcSetParameter(printerTask.label);
            // Clears both result fields before start, so values from an earlier run are not read
            // as this run's result.
            printerTask.resultCode = printerTask.extra = 0;
            if (printerTask.start()) {
                return;
            }
        }
        // Every backend path that did not return above ends the task here, as failed.
        printFailed = true;
        TimerManager.getInstance().cancelTask(this.taskId);
    }

    @Override
    public void dispatch(int taskId, boolean success, int status, Object param, String message) {
        if (success) {
            // Success with status 4 schedules a restart check in 10 ms, and success with status 3
            // falls through to end as printed. Any other success status is forwarded as message
            // 257 with taskType and status while the job keeps running.
            if (status == 4) {
                statusCheckId = TimerManager.getInstance()
                        .sendDelayed(statusCheckId, this.taskId, 10);
                return;
            } else if (status != 3) {
                TimerManager.getInstance().sendMessage(257, this.taskId, taskType, status);
                return;
            }
        } else if (status == 3) {
            retryCount = 0;
            printCheckId = TimerManager.getInstance().sendDelayed(printCheckId, this.taskId
                    , 1000);
            return;
        }
        // Completion (status 3) ends the job as printed; any other failure ends it as failed.
        printFailed = !success;
        TimerManager.getInstance().cancelTask(this.taskId);
    }

    @Override
    public void onTimeout(int id) {
        // Restart check. Backend 1 retries start every 100 ms and backend 0 every 10 ms, until
        // start succeeds or the task is gone.
        if (statusCheckId == id) {
            statusCheckId = 0;
            if (printerType == 1) {
                if (bluetoothTask == null || bluetoothTask.start()) {
                    return;
                }
                statusCheckId = TimerManager.getInstance().sendDelayed(statusCheckId, this.taskId, 100);
                return;
            } else if (printerType == 2) {
                if (usbTask == null) {
                    return;
                }
                // A successful reconnect leaves this chain and reaches the shared re-arm at the
                // end, starting the same 1-second device poll as onDispatch.
                if (!usbTask.connect()) {
                    statusCheckId = TimerManager.getInstance().sendDelayed(statusCheckId, this.taskId, 100);
                    return;
                }
            } else {
                if (printerTask == null || printerTask.start()) {
                    return;
                }
                statusCheckId = TimerManager.getInstance().sendDelayed(statusCheckId, this.taskId, 10);
                return;
            }
        } else if (printCheckId == id) {
            printCheckId = 0;
            if (printerTask != null) {
                // A missing printer counts as a zero status reading.
                boolean flag = printerTask.printer == null || printerTask.printer.GcGetPrnStatus() == 0;
                if (!flag) {
                    // A nonzero status means the printer is still busy, so the zero-reading count
                    // starts over and the poll waits a full second.
                    retryCount = 0;
                    printCheckId = TimerManager.getInstance().sendDelayed(printCheckId, this.taskId
                            , 1000);
                    return;
                } else {
                    // Readings at counts 0 to 3 retry after 500 ms. The fifth zero reading in a
                    // row, at count 4, ends the job as printed after about 2 s.
                    if (retryCount <= 3) {
                        retryCount++;
                        printCheckId = TimerManager.getInstance().sendDelayed(printCheckId, this.taskId, 500);
                        return;
                    }
                }
            }
            // Without printerTask there is no printer to poll, so the job ends as failed on the
            // first tick. This covers backends 1 and 2.
            printFailed = printerTask == null;
            TimerManager.getInstance().cancelTask(this.taskId);
            return;
        } else if (timeoutId == id) {
            timeoutId = 0;
            if (usbTask == null) {
                return;
            }
            // Once the device reports on, polling simply stops; the backend carries the job from
            // there.
            if (GcPrinterUtils.isDeviceOn()) {
                return;
            }
            // Example: if the device never comes on, ticks run about a second apart. The 6th off
            // reading opens the settings screen, and the 11th stops the service, opens it again
            // and ends the job as failed.
            if (++deviceFailCount == 6) {
                openPrinterSettings();
            }
            if (deviceFailCount > 10) {
                GcPrinterUtils.stopService();
                openPrinterSettings();
                printFailed = true;
                TimerManager.getInstance().cancelTask(this.taskId);
                return;
            }
        } else {
            // Stale or unknown ids are ignored.
            return;
        }
        // Shared re-arm for the device poll, reached after a reconnect and after each off reading
        // below the limit.
        timeoutId = TimerManager.getInstance().sendDelayed(timeoutId, this.taskId, 1000);
    }

    @Override
    public void onCancel(int taskId, Object param) {

    }

    @Override
    public boolean tryCancel(int force) {
        // Drops all three pending checks and zeroes their ids, which onTimeout treats as no
        // pending check.
        TimerManager.getInstance().cancelPending(timeoutId);
        timeoutId = 0;
        TimerManager.getInstance().cancelPending(printCheckId);
        printCheckId = 0;
        TimerManager.getInstance().cancelPending(statusCheckId);
        statusCheckId = 0;
        INSTANCE = null;
        // Only a positive force reports the outcome and printFailed through cancelId; force 0 just
        // releases resources.
        if (force > 0) {
            TimerManager.getInstance().cancelId(taskId, taskType, printFailed);
        }
        if (printerTask != null) {
            if (printerTask.pendingTask != null) {
                TaskManager.getInstance().cancel(printerTask.pendingTask);
                printerTask.pendingTask = null;
            }
            LogHelper.logMessage(" closePrinter");
            if (printerTask.printer != null) {
                // The per-argument error counts are read and logged only when GcPrnErrCount(-1) is
                // positive.
                if (printerTask.printer.GcPrnErrCount(-1) > 0) {
                    int errCount1 = printerTask.printer.GcPrnErrCount(1);
                    if (errCount1 > 0) {
                        LogHelper.logMessage(" GcPrint Err1:" + errCount1 + ",count=" + printerTask.printer.GcPrnErrCount(0));
                    }
                    int errCount2 = printerTask.printer.GcPrnErrCount(2);
                    if (errCount2 > 0) {
                        LogHelper.logMessage(" GcPrint Err2:" + errCount2 + ",count=" + printerTask.printer.GcPrnErrCount(0));
                    }
                    int errCount3 = printerTask.printer.GcPrnErrCount(3);
                    if (errCount3 > 0) {
                        LogHelper.logMessage(" GcPrint Err3:" + errCount3 + ",count=" + printerTask.printer.GcPrnErrCount(0));
                    }
                }
                printerTask.printer.GCPRNFree();
                printerTask.printer.GcSetMsgHandler(null);
                printerTask.printer = null;
                LogHelper.logMessage(" GCPRNFree");
            }
            Handler handler = printerTask.handler;
            if (handler != null) {
                // removeCallbacksAndMessages(null) drops every queued message and callback on this
                // handler, so none runs against the released printer.
                handler.removeCallbacksAndMessages(null);
                printerTask.handler = null;
            }
            if (printerTask.threadTask != null) {
                TaskManager.getInstance().cancel(printerTask.threadTask);
                printerTask.threadTask = null;
            }
            printerTask.printTask = null;
            printerTask.pendingTask = null;
            printerTask.listener = null;
            printerTask.lines = null;
            printerTask.typeface = null;
        }
        if (bluetoothTask != null) {
            if (bluetoothTask.token != null) {
                TaskManager.getInstance().cancel(bluetoothTask.token);
            }
            bluetoothTask.token = null;
            bluetoothTask.callback = null;
            bluetoothTask.items = null;
            LogHelper.logMessage(" closePrinter");
            if (bluetoothTask.printer != null) {
                bluetoothTask.printer.close();
            }
            bluetoothTask.printer = null;
            LogHelper.logMessage(" GCPRNFree");
            bluetoothTask.printThread = null;
        }
        // Both references are cleared even when already null, so a second tryCancel finds nothing
        // left to release.
        bluetoothTask = null;
        if (usbTask != null) {
            if (usbTask.printSession != null) {
                TaskManager.getInstance().cancel(usbTask.printSession);
            }
            GcPrinterUtils.setMsgHandler(null);
            usbTask.printSession = null;
            usbTask.listener = null;
            usbTask.items = null;
            usbTask.printThread = null;
        }
        usbTask = null;
        systemFontType = null;
        printerTask = null;
        printData = null;
        // After cancel, getId reports 0; the method returns true in every case.
        taskId = 0;
        return true;
    }

    @Override
    public String getName() {
        // The same fixed name is returned whichever backend is in use.
        return "BasePrintHandle";
    }

    @Override
    public int getId() {
        return taskId;
    }

    @Override
    public boolean onEvent(int result, int resultCode, int id, Object param) {
        // Events are never handled here; every call returns false.
        return false;
    }
}
