/*
 * Background task that prints a list of label items to a Bluetooth printer. Items whose index is 1
 * or 2 are images and are printed one at a time. All other items are queued and rendered together
 * into one bitmap by printBatch, which flushes the queue before each image and once at the end.
 * Both paths choose the printer call from mode and level. The strip call and the compressed call
 * used below mode 2 add to delayTotal, which sets how long the task sleeps before its final
 * notifyResult.
 */
package bluetooth.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.file.LogHelper;
import app.image.ImageItem;
import app.notify.BackgroundTask;
import label.text.LabelRenderer;

import java.util.ArrayList;
import java.util.List;

public class SystemFontPrintThread extends BackgroundTask {

    public List<ImageItem> items;
    public int startIndex;
    public BluetoothPrinter printer;
    public boolean endOfData; // 最後一筆列印時是否帶入結束旗標
    public int level;
    /**
     * Becomes LabelRenderer's textMode when text batches are rendered.
     */
    public int threshold;
    public int mode;
    /**
     * Printable width in dots: 384 by default, 576 when size is 1.
     */
    public int width = 384;
    /**
     * Sum of the values returned by strip and mode-below-2 compressed prints; four times this, in
     * ms, is the wait budget before the final report.
     */
    public int delayTotal = 0; // bit data-transfer delays
    /**
     * Set only while still 0, at the first delaying print; the final wait is measured from it.
     */
    public long lastTime = 0;
    public boolean rightToLeft;
    public int scale; // 列印倍數

    /**
     * index becomes startIndex, lastRow the end flag and printerDpi the scale; the int i and
     * midRow arguments are not stored.
     */
    public SystemFontPrintThread(BluetoothPrinter printer, int size, int i, boolean rightToLeft, List<ImageItem> textLabelItems,
                                 int index, int threshold, int mode, int level, boolean lastRow, boolean midRow, int printerDpi) {
        this.printer = printer;
        this.items = textLabelItems;
        this.startIndex = index;
        this.endOfData = lastRow;
        this.threshold = threshold;
        this.mode = mode;
        this.level = level;
        this.rightToLeft = rightToLeft;
        this.scale = printerDpi;
        if (this.scale > 4) {
            this.scale = 4; // 倍率上限為 4
        }
        if (size == 1) {
            this.width = 576;
        }
    }

    @Override
    public String describe() {
        return "BluetoothSystemFontPrintThread";
    }

    @Override
    public void doWork() {
        LogHelper.logMessage(" sys ble");
        // With no printer or an empty or null list, the task reports failure with a null result.
        if (this.printer != null && this.items != null && this.items.size() > 0) {
            printItems(this.startIndex);
        } else {
            notifyResult(false, 0, null);
        }
        this.printer = null;
        this.items = null;
    }

    public final void printItems(int startIndex) {
        LogHelper.logMessage("ble sys");
        // Reset so the final wait counts only this run's prints.
        this.delayTotal = 0;
        if (this.items != null && this.items.size() > 0) {
            int index = startIndex;
            // index to resume from when a text batch fails
            int resIndex = startIndex;
            ArrayList<ImageItem> subItems = new ArrayList<>();
            int size = this.items.size();
            while (index < size) {
                ImageItem item = this.items.get(index);
                // Index 1 or 2 marks an image; any other item is text and is queued for a batch.
                if (item.index == 1 || item.index == 2) {
                    Bitmap obj = item.bitmap;
                    Bitmap bitmap = null;
                    // Queued text prints before the image to keep page order. Example: text, text,
                    // image, text flushes the first two at index 2 (resIndex 2) and moves resIndex
                    // to 3 after the image. If a batch fails, printing stops and resIndex is
                    // reported.
                    if (subItems.size() > 0) {
                        if (printBatch(subItems, false)) {
                            subItems.clear();
                            resIndex = index;
                        } else {
                            notifyResult(true, 0, Integer.valueOf(resIndex));
                            return;
                        }
                    }
                    // With no bitmap, non-empty text is taken as a file path to decode; an item
                    // that yields no bitmap is passed over and resIndex stays put.
                    if (obj == null && !TextUtils.isEmpty(item.text)) {
                        bitmap = BitmapFactory.decodeFile(item.text);
                    } else {
                        bitmap = obj;
                    }
                    // The end flag goes only on the last list item, and only when endOfData is
                    // set.
                    boolean paperEnd = index == size - 1 && this.endOfData;
                    if (bitmap != null) {
                        // Mode 5 and up uses compressed variant mode - 5. Mode 0 uses strips for
                        // level 8 or less and raster above that. Modes 2 to 4 use the wide call
                        // with mode - 1. Other modes use compressed variant 0, whose return adds
                        // to delayTotal.
                        if (this.mode >= 5) {
                            // compress
                            int mk = this.mode - 5;
                            this.printer.printBitmapCompressed(bitmap, this.width, 0, this.scale, paperEnd, mk, this.level, true);
                        } else if (this.mode == 0) {
                            if (this.level <= 8) {
                                if (this.lastTime == 0) {
                                    this.lastTime = System.currentTimeMillis();
                                }
                                int i2 = this.delayTotal;
                                // Level is at most 8 here, so the clamp to 9 never applies. The
                                // last argument is level - 4 for levels 5 to 8 (level 6 gives 2)
                                // and 0 below 5.
                                this.delayTotal = i2 + this.printer.printBitmapStrips(bitmap, this.width, 0, this.scale, paperEnd,
                                        this.level > 9 ? 9 : this.level,
                                        this.level >= 5 ? (this.level < 9 ? this.level - 4 : this.level) : 0);
                            } else {
                                this.printer.printBitmapRaster(bitmap, this.width, 0, this.scale, paperEnd);
                            }
                        } else if (this.mode >= 2) {
                            this.printer.printBitmapWide(bitmap, this.width, 0, this.scale, paperEnd, this.mode - 1, this.level);
                        } else {
                            if (this.lastTime == 0) {
                                this.lastTime = System.currentTimeMillis();
                            }
                            int i3 = this.delayTotal;
                            this.delayTotal = i3 + this.printer.printBitmapCompressed(bitmap, this.width, 0, this.scale, paperEnd, 0, this.level, false);
                        }
                        // Moves past the image once its bitmap was sent.
                        resIndex = index + 1;
                    }
                } else {
                    subItems.add(item);
                }
                index++;
            }
            // Trailing text is printed as the final batch with the end flag. On success it waits,
            // then reports state 3 with index 0; on failure it reports state 0 with resIndex and
            // no wait.
            if (subItems.size() > 0) {
                int sleepMs;
                int res = 0;
                Object indexObj = Integer.valueOf(0);
                if (printBatch(subItems, this.endOfData)) {
                    if (this.delayTotal > 0) {
                        // The wait is the unspent part of a 4 ms-per-unit budget plus 1 s.
                        // Example: delayTotal 2000 with 3000 ms elapsed gives 8000 - 3000 + 1000 =
                        // 6000 ms; once elapsed reaches the budget, the wait is a flat 1000 ms.
                        long timeout = this.delayTotal * 4L;
                        long now = System.currentTimeMillis();
                        long elapsed = now - this.lastTime;
                        sleepMs = elapsed > 0 && timeout > elapsed ? (int) (timeout - elapsed + 1000) : 1000;
                        this.lastTime = now;
                    } else {
                        sleepMs = 1000;
                    }
                    try {
                        // An interrupt just ends the wait early, and the result is still reported.
                        Thread.sleep((long) sleepMs);
                    } catch (InterruptedException e) {
                    }
                    res = 3;
                } else {
                    indexObj = Integer.valueOf(resIndex);
                }
                notifyResult(true, res, indexObj);
                subItems.clear();
                return;
            }
            // With no trailing text, for example when the list ends on an image, the same wait
            // runs before the success report.
            int sleepMs2;
            if (this.delayTotal > 0) {
                long timeout2 = this.delayTotal * 4L;
                long j2 = System.currentTimeMillis();
                long elapsed2 = j2 - this.lastTime;
                if (elapsed2 > 0 && timeout2 > elapsed2) {
                    sleepMs2 = (int) (timeout2 - elapsed2 + 1000);
                } else {
                    sleepMs2 = 1000;
                }
                this.lastTime = j2;
            } else {
                sleepMs2 = 1000;
            }

            try {
                Thread.sleep((long) sleepMs2);
            } catch (InterruptedException e) {

            }

            notifyResult(true, 3, Integer.valueOf(0));
        } else {
            notifyResult(false, 0, null);
        }
    }

    /**
     * Renders queued text into one label bitmap at the current width and sends it under the same
     * mode and level rules as images, but with a fixed scale of 4. Returns false only when render
     * gives no bitmap.
     */
    public final boolean printBatch(List<ImageItem> items, boolean isLastBatch) {
        boolean success = true;

        LabelRenderer row = new LabelRenderer();
        row.labelWidth = this.width;
        row.typeface = null;
        row.textMode = this.threshold;
        row.layoutItems(items, this.rightToLeft);
        row.labelHeight = row.measureHeight(items);
        // -16777216 is 0xFF000000, opaque black in Android ARGB.
        row.textColor = -16777216;
        Bitmap bitmap = row.render(items, this.rightToLeft);
        if (bitmap != null) {
            if (this.mode >= 5) {
                // compress
                int mk = this.mode - 5;
                this.printer.printBitmapCompressed(bitmap, this.width, 0, 4, isLastBatch, mk, this.level, true);
            } else if (this.mode == 0) {
                if (this.level <= 8) {
                    if (this.lastTime == 0) {
                        this.lastTime = System.currentTimeMillis();
                    }
                    int i2 = this.delayTotal;
                    // As in printItems, level is at most 8 here, so the arguments are level and
                    // either level - 4 or 0.
                    this.delayTotal = i2 + this.printer.printBitmapStrips(bitmap, this.width, 0, 4, isLastBatch,
                            this.level > 9 ? 9 : this.level,
                            this.level >= 5 ? (this.level < 9 ? this.level - 4 : this.level) : 0);
                } else {
                    this.printer.printBitmapRaster(bitmap, this.width, 0, 4, isLastBatch);
                }
            } else if (this.mode >= 2) {
                this.printer.printBitmapWide(bitmap, this.width, 0, 4, isLastBatch, this.mode - 1, this.level);
            } else {
                if (this.lastTime == 0) {
                    this.lastTime = System.currentTimeMillis();
                }
                int i3 = this.delayTotal;
                this.delayTotal = i3 + this.printer.printBitmapCompressed(bitmap, this.width, 0, 4, isLastBatch, 0, this.level, false);
            }
        } else {
            success = false;
        }
        return success;
    }
}
