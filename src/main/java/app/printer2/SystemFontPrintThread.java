/*
 * Prints a list of items in order, as bitmaps, on a GcPrinterUtils printer. doWork walks the list
 * from startIndex: items whose index is 1 or 2 are images printed one at a time. All other items
 * are collected and rendered together by LabelRenderer in printBatch, which is flushed before the
 * next image and at the end. Completion is reported through notifyResult as result 3 after a
 * one-second pause, while a failed batch reports result 0 with the index to resume from; items is
 * set to null once doWork returns.
 */
package app.printer2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.evsavex.gcprinter.GCAndroidPrint;
import com.evsavex.gcprinter.GcPrinterUtils;

import java.util.ArrayList;
import java.util.List;

import app.file.LogHelper;
import app.image.ImageItem;
import app.notify.BackgroundTask;
import label.text.LabelRenderer;

public class SystemFontPrintThread extends BackgroundTask {
    public Context context;
    public int paperWidth = 384;
    public int quality;
    public List<ImageItem> items;
    public int brightness = 0;
    public int startIndex;
    public int printDensity;
    public boolean cutAfterLast;
    public boolean rightToLeft;
    @Override
    public String describe() {
        return "BluetoothSystemFontPrintThread";
    }
    @Override
    public void doWork() {
        LogHelper.logMessage(" sys adapter");
        if (items != null && items.size() > 0) {
            printItems(this.startIndex);
        } else {
            notifyResult(false, 0, null);
        }
        this.items = null;
    }

    /**
     * The parameter quality sets startIndex, startJob sets cutAfterLast, and width sets quality,
     * capped at 4. A printCount of 1 switches paperWidth from 384 to 576.
     */
    public SystemFontPrintThread(Context context,
                                 int printCount,
                                 int copies,
                                 boolean rightToLeft,
                                 List<ImageItem> items,
                                 int quality,
                                 int printDensity,
                                 boolean startJob,
                                 boolean cutAfterLast,
                                 int brightness,
                                 int width) {
        this.items = items;
        this.startIndex = quality;
        this.cutAfterLast = startJob;
        this.printDensity = printDensity;
        this.rightToLeft = rightToLeft;
        if (printCount == 1) {
            this.paperWidth = 576;
        }

        this.brightness = brightness;
        this.quality = width;
        if (this.quality > 4) {
            this.quality = 4;
        }
        this.context = context;
    }

    public final void printItems(int startindex) {
        LogHelper.logMessage("adpt sys");
        GCAndroidPrint gcAndroidPrint = new GCAndroidPrint(1);
        // position is the index reported on failure: it moves to i after a batch prints and to i +
        // 1 after an image prints.
        int position = startindex;
        gcAndroidPrint.GcSetBitmapBrightness(brightness);
        Bitmap bitmap;
        boolean printResult;
        if (items != null && items.size() > 0) {
            List<ImageItem> itemsToPrint = new ArrayList<>();
            int itemCount = items.size();
            // Example with items text, text, image, text and cutAfterLast true: the two texts
            // print as one batch without feed at i = 2 (position 2), then the image prints
            // (position 3). The last text then prints as a batch with feed, and result 3 follows.
            for (int i = startindex; i < itemCount; i++) {
                ImageItem itemX = items.get(i);
                if (itemX.index == 1 || itemX.index == 2) {
                    bitmap = itemX.bitmap;
                    // text items collected so far are printed before the image
                    if (itemsToPrint.size() > 0) {
                        printResult = printBatch(gcAndroidPrint, itemsToPrint, false);
                        if (printResult) {
                            itemsToPrint.clear();
                            position = i;
                        } else {
                            notifyResult(true, 0, position);
                            return;
                        }
                    }
                    // An item without a bitmap is loaded from the file path in its text. If that
                    // also yields nothing, the item is skipped without advancing position.
                    if (bitmap == null && !TextUtils.isEmpty(itemX.text)) {
                        bitmap = BitmapFactory.decodeFile(itemX.text);
                    }
                    // Feeds after an image only when it is the last item and cutAfterLast is set.
                    boolean autoFeedX = (i == itemCount - 1 && cutAfterLast) ? true : false;
                    if (bitmap != null) {
                        int[] printData = new int[2];
                        // GcGetBitmapData fills printData with the width and height of the
                        // returned pixels, which are used to rebuild a bitmap for printing.
                        int[] printBitmaps = gcAndroidPrint.GcGetBitmapData(bitmap, printData, paperWidth, 0, quality);
                        Bitmap printBitmap = Bitmap.createBitmap(printBitmaps, printData[0], printData[1], Bitmap.Config.ARGB_8888);
                        GcPrinterUtils.printBitmap(context, printBitmap, 1, autoFeedX);
                        position = i + 1;
                    }
                }else{
                    itemsToPrint.add(itemX);
                }

            }

            if (itemsToPrint.size() > 0) {
                printResult = printBatch(gcAndroidPrint, itemsToPrint, cutAfterLast);
                if (printResult) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    // Result 3 with value 0 signals that the whole list has printed.
                    notifyResult(true, 3, 0);
                } else {
                    notifyResult(true, 0, position);
                }
                itemsToPrint.clear();
            } else {
                // The same pause and success report apply when no text is left to batch, for
                // example when the list ends on an image.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                notifyResult(true, 3, 0);
            }
        } else {
            notifyResult(false, 0, null);
        }
    }

    /**
     * Returns false only when the renderer yields no bitmap. Otherwise the items are laid out,
     * measured for height and rendered at paperWidth in black, with printDensity as the text mode,
     * then sent to the printer as one bitmap.
     */
    public final boolean printBatch(GCAndroidPrint gcAndroidPrint, List<ImageItem> itemsToPrint, boolean autoFeed) {
        boolean result = false;
        LabelRenderer renderer = new LabelRenderer();
        renderer.labelWidth = paperWidth;
        renderer.typeface = null;
        renderer.textMode = printDensity;
        renderer.layoutItems(itemsToPrint, rightToLeft);
        renderer.labelHeight = renderer.measureHeight(itemsToPrint);
        renderer.textColor = Color.BLACK;
        Bitmap bitmap = renderer.render(itemsToPrint, rightToLeft);
        if (bitmap != null) {
            int[] printData = new int[2];
            int[] printBitmaps = gcAndroidPrint.GcGetBitmapData(bitmap, printData, paperWidth, 0, quality);
            int width = printData[0];
            int height = printData[1];
            Bitmap printBitmap = Bitmap.createBitmap(printBitmaps, width, height, Bitmap.Config.ARGB_8888);
            GcPrinterUtils.printBitmap(context, printBitmap, 1, autoFeed);
            result = true;
        }
        return result;
    }
}
