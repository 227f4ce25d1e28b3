/*
 * Prints the item list from a start index in the background. Consecutive text items are collected
 * into a block that LabelRenderer draws as one bitmap with the chosen Typeface, while image items
 * (types 1 and 2) are printed directly. Results go out through notifyResult: code 3 when every
 * item is done, and code 0 with the index to resume from when a print call fails. A false result
 * with null data is sent when there is nothing to print or the run is interrupted. The printer,
 * list and typeface are released after doWork, so one instance serves one run.
 */
package app.print2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.evsavex.gcprinter.GCAndroidPrint;

import java.util.ArrayList;
import java.util.List;

import app.file.LogHelper;
import app.image.ImageItem;
import app.notify.BackgroundTask;
import label.text.LabelRenderer;

public class SystemFontPrintTask extends BackgroundTask {
    public boolean cut;
    public GCAndroidPrint printer;
    public List<ImageItem> lines;
    public int startIndex;
    public int paperWidth;
    /**
     * Passed to the renderer's layout and render calls as their direction flag.
     */
    public boolean rightToLeft;
    public Typeface typeface;
    /**
     * Starting value of the recycle flag for bitmaps an item already holds.
     */
    public boolean autoFeed;
    /**
     * When set, type-2 images go through GcPrintBitmap instead of GcPrintPicture.
     */
    public boolean doubleHeight;
    public int fontSize;

    public SystemFontPrintTask(GCAndroidPrint printer, int printType, boolean rightToLeft, List<ImageItem> lines, int startIndex, int paperWidth, Object typeface, boolean cut, boolean autoFeed, boolean doubleHeight, int fontSize) {
        this.printer = printer;
        this.lines = lines;
        this.startIndex = startIndex;
        this.cut = cut;
        this.paperWidth = paperWidth;
        this.rightToLeft = rightToLeft;
        this.autoFeed = autoFeed;
        this.typeface = (Typeface) typeface;
        this.doubleHeight = doubleHeight;
        this.fontSize = fontSize;
    }

    @Override
    public String describe() {
        return "PntBsSysFt";
    }

    public final void printSystemLines(int index) throws InterruptedException {
        LogHelper.logMessage(" sys");
        List<ImageItem> lines = this.lines;
        Integer zero = 0;
        if (lines != null && lines.size() > 0) {
            ArrayList<ImageItem> block = new ArrayList<>();
            int size = this.lines.size();
            // first line not yet printed, reported when printing fails
            int resumeIndex = index;
            boolean cutAfter = false;
            for (; index < size; index++) {
                ImageItem item = this.lines.get(index);
                int type = item.index;
                if (type == 1 || type == 2) {
                    Bitmap bitmap = item.bitmap;
                    // Pending text is printed before the image so the output keeps list order; a
                    // failed flush reports the old resumeIndex, so the whole block is printed
                    // again on retry.
                    if (block.size() > 0) {
                        if (!this.printSystemBlock(block, false)) {
                            this.notifyResult(true, 0, resumeIndex);
                            return;
                        }
                        block.clear();
                        // The flushed block is done, so a later failure resumes at this image. For
                        // example, with items text, text, image starting from 0, a failing image
                        // reports 2 and the two text lines are not reprinted.
                        resumeIndex = index;
                    }
                    boolean recycle = this.autoFeed;
                    // An item with no bitmap but with text has its text used as a file path; a
                    // bitmap decoded here belongs to this pass and is always marked for recycling.
                    if (bitmap == null && !TextUtils.isEmpty(item.text)) {
                        bitmap = BitmapFactory.decodeFile(item.text);
                        recycle = true;
                    }
                    // The cut rides on an image's print call only when that image is the last
                    // item; a trailing text block gets the cut at the end instead.
                    if (index == size - 1 && this.cut) {
                        cutAfter = true;
                    }
                    // An image that cannot be loaded is skipped without moving resumeIndex.
                    if (bitmap == null) {
                        continue;
                    }
                    if (type == 2 && this.doubleHeight) {
                        if (!this.printer.GcPrintBitmap(bitmap, 0, 0, cutAfter, this.fontSize == 1)) {
                            if (recycle) {
                                bitmap.recycle();
                            }
                            this.notifyResult(true, 0, resumeIndex);
                            return;
                        }
                        // Each printed image moves the resume point past itself.
                        resumeIndex = index + 1;
                        continue;
                    }
                    if (this.printer.GcPrintPicture(bitmap, item.count, 0, cutAfter, recycle)) {
                        resumeIndex = index + 1;
                        continue;
                    }
                    // On failure the bitmap is recycled here only when the recycle flag is set.
                    if (recycle) {
                        bitmap.recycle();
                    }
                    this.notifyResult(true, 0, resumeIndex);
                    return;
                }
                block.add(item);
            }
            // Text left after the last image is printed with the cut flag: success finishes with
            // code 3, and failure resumes at the start of that block.
            if (block.size() > 0) {
                if (this.printSystemBlock(block, this.cut)) {
                    this.notifyResult(true, 3, zero);
                } else {
                    this.notifyResult(true, 0, resumeIndex);
                }
                block.clear();
                return;
            }
            this.notifyResult(true, 3, zero);
            return;
        }
        // A null or empty list is reported as a failed run with no index.
        this.notifyResult(false, 0, null);
    }

    public final boolean printSystemBlock(List<ImageItem> items, boolean cut) {
        // Renders at a fixed width of 384 and lays the items out before measuring, so the label
        // height fits them; a null render counts as a failed print.
        LabelRenderer renderer = new LabelRenderer();
        renderer.labelWidth = 384;
        renderer.typeface = this.typeface;
        renderer.textMode = this.paperWidth;
        renderer.layoutItems(items, this.rightToLeft);
        renderer.labelHeight = renderer.measureHeight(items);
        renderer.textColor = -16777216;
        Bitmap bitmap = renderer.render(items, this.rightToLeft);
        return bitmap != null ? this.printer.GcPrintPicture(bitmap, 1, 0, cut, true) : false;
    }

    @Override
    public void doWork() {
        LogHelper.logMessage(" sys");
        boolean printed = false;
        List<ImageItem> lines = this.lines;
        if (lines != null && lines.size() > 0) {
            try {
                this.printSystemLines(this.startIndex);
                // printSystemLines reports its own outcome, so only an interruption falls through
                // to the failure report below, along with an empty list.
                printed = true;
            } catch (InterruptedException e) {
                printed = false;
            }
        }

        if (!printed) {
            this.notifyResult(false, 0, null);
        }
        // References are dropped after the run, so running again would see no lines and report
        // failure.
        this.printer = null;
        this.lines = null;
        this.typeface = null;
    }
}
