/*
 * Wraps one Bluetooth print request. The constructor stores the paper type, item list and flags.
 * start builds a SystemFontPrintThread from those values and the mode, density and scale fields,
 * then submits it to the TaskManager with this job as its callback. onResult forwards the task's
 * outcome to the Dispatcher. The token from submit ties each result to the current run, so calling
 * start again cancels the earlier task and drops its late result.
 */
package bluetooth.printer;

import app.dispatch.Dispatcher;
import app.image.ImageItem;
import app.notify.TaskCallback;
import app.notify.TaskManager;

import java.util.List;

public class PrintJob implements TaskCallback {

    /**
     * The thread uses this as its mode; 9 is at least 5, so by default it prints through the
     * compressed path with variant 9 - 5 = 4.
     */
    public int mode = 9;
    /**
     * Passed to the thread as its level argument.
     */
    public int density = 4;
    public int brightness = 0;
    /**
     * Passed to the thread as its scale, which the thread caps at 4.
     */
    public int scale = 4;

    /**
     * 藍牙列印工作，委派給 SystemFontPrintThread 執行
     * 實作 TaskCallback 接收結果，透過 Dispatcher 回報給上層
     */
    public BluetoothPrinter printer;
    public Dispatcher callback;
    public boolean rightToLeft;
    public String address;        // 這些是構造時傳入的參數，保留在 Job 上
    public int paperType;
    public List<ImageItem> items;
    public boolean autoRun;
    public SystemFontPrintThread printThread;

    /** 為 true 時，最後一筆列印帶入結束旗標（pageType 為 0 或 2 時） */
    public boolean endOfData;

    /** TaskManager 提交後的 token，用於取消 */
    public Object token;

    // ── TaskCallback ─────────────────────────────────────────────────────────

    /**
     * 列印工作完成回呼。
     * 只有與當前 token 吻合才轉發（略過已取消工作的回呼）。
     */
    @Override
    public void onResult(Object t, boolean success, int state, Object result) {
        if (this.token != t) {
            return;
        }
        Dispatcher callback = this.callback;
        if (callback != null) {
            // Always dispatches with event id 0 and a null last argument, passing success, state
            // and result through unchanged.
            callback.dispatch(0, success, state, result, null);
        }
    }

    public PrintJob(Dispatcher dispatcher,
                    int jobId,
                    String address,
                    int paperType,
                    Object printData,
                    int fontType,
                    int pageType,
                    boolean rightToLeft,
                    boolean autoRun) {
        this.callback = dispatcher;
        this.rightToLeft = rightToLeft;
        this.address = address;
        this.paperType = paperType;
        // printData must be a List, and its elements are used as ImageItem. jobId and fontType are
        // not kept.
        this.items = (List<ImageItem>) printData;
        this.autoRun = autoRun;
        if (pageType == 0 || pageType == 2) {
            this.endOfData = true;
        }
    }

    public boolean start() {
        // Cancelling first means only one task per job is in flight; its stale result is then
        // filtered by the token check in onResult.
        if (this.token != null) {
            TaskManager.getInstance().cancel(this.token);
            this.token = null;
        }
        // A fresh thread is built on each start, so it picks up the current mode, density and
        // scale.
        this.printThread = new SystemFontPrintThread(this.printer, this.paperType,
                0, this.rightToLeft, this.items, 0, 0,
                this.mode, this.density, this.endOfData, this.autoRun, this.scale);
        // The thread gets paperType as size, density as level and autoRun as midRow; startIndex
        // and threshold are 0.
        this.token = TaskManager.getInstance().submit(this.printThread, this);
        // A null token means submission failed, so the thread reference is dropped and start
        // reports false.
        if (this.token == null) {
            this.printThread = null;
            return false;
        }
        return true;
    }
}
