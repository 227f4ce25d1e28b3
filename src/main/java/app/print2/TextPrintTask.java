/*
 * Prints the item list in the background with the printer's built-in fonts. Consecutive text items
 * are laid out as rows of up to three columns with GcDrawText and sent with GcPrintText, while
 * image items (types 1 and 2) are printed as bitmaps in between. printType picks how the run
 * starts: 1 re-sends the buffered text before continuing with the items, 2 only re-sends the
 * buffered text with the cut, and any other value prints the items from startIndex. Outcomes go
 * out through notifyResult as code 3 when done, or as 0, 1 or 2 with the data needed to resume.
 */
package app.print2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evsavex.gcprinter.GCAndroidPrint;

import java.util.ArrayList;
import java.util.List;

import app.image.ImageItem;
import app.notify.BackgroundTask;

public class TextPrintTask extends BackgroundTask {
    /**
     * Starting value of the recycle flag for bitmaps an item already holds.
     */
    public final boolean bold;
    public final int printType;
    /**
     * A value of 1 sets the last argument of GcPrintBitmap for double-height images.
     */
    public final int fontType;
    public final boolean cut;
    public final int startIndex;
    public GCAndroidPrint printer;
    public List<ImageItem> lines;
    public final boolean doubleHeight;

    public TextPrintTask(GCAndroidPrint printer, int printType, List<ImageItem> lines, int startIndex, boolean cut, boolean bold, boolean doubleHeight, int fontType) {
        this.printer = printer;
        this.lines = lines;
        this.startIndex = startIndex;
        this.cut = cut;
        this.printType = printType;
        this.bold = bold;
        this.doubleHeight = doubleHeight;
        this.fontType = fontType;
    }

    @Override
    public String describe() {
        return "PntBsGcFt";
    }

    public final void printLines(int index) {
        List<ImageItem> lines = this.lines;
        Integer zero = 0;
        if (lines != null && lines.size() > 0) {
            ArrayList<ImageItem> block = new ArrayList<>();
            int size = this.lines.size();
            boolean cutAfter = false;
            for (; index < size; index++) {
                ImageItem item = this.lines.get(index);
                int type = item.index;
                // Types other than 1 and 2 are text; they wait in the block until an image or the
                // end of the list.
                if (type != 1 && type != 2) {
                    block.add(item);
                } else {
                    // flush the collected text before printing an image
                    if (block.size() > 0) {
                        // A failed text flush reports code 1 with this image's index, so a
                        // printType 1 retry re-sends the text first and then resumes at the image.
                        if (!this.printTextBlock(block, false)) {
                            this.notifyResult(true, 1, index);
                            return;
                        }
                        block.clear();
                    }
                    Bitmap bitmap = item.bitmap;
                    boolean recycle = this.bold;
                    // With no bitmap, the item's text is taken as a file path; a decoded bitmap
                    // belongs to this pass and is recycled on failure.
                    if (bitmap == null && !TextUtils.isEmpty(item.text)) {
                        bitmap = BitmapFactory.decodeFile(item.text);
                        recycle = true;
                    }
                    // The cut goes with the image only when it is the last item.
                    if (index == size - 1 && this.cut) {
                        cutAfter = true;
                    }
                    // A null bitmap is skipped; a failed image print reports code 0 with its
                    // index, so the retry starts at that image.
                    if (bitmap != null) {
                        if (type == 2 && this.doubleHeight) {
                            if (!this.printer.GcPrintBitmap(bitmap, 0, 0, cutAfter, this.fontType == 1)) {
                                if (recycle) {
                                    bitmap.recycle();
                                }
                                this.notifyResult(true, 0, index);
                                return;
                            }
                        } else if (!this.printer.GcPrintPicture(bitmap, item.count, 0, cutAfter, recycle)) {
                            if (recycle) {
                                bitmap.recycle();
                            }
                            this.notifyResult(true, 0, index);
                            return;
                        }
                    }
                }
            }
            // Trailing text is printed with the cut; a failure reports code 2, which a printType 2
            // retry answers by re-sending the buffered text with the cut.
            if (block.size() > 0) {
                if (this.printTextBlock(block, this.cut)) {
                    this.notifyResult(true, 3, zero);
                } else {
                    this.notifyResult(true, 2, zero);
                }
                block.clear();
                return;
            }
            this.notifyResult(true, 3, zero);
            return;
        }
        // A null or empty list is reported as a failed run with no data.
        this.notifyResult(false, 0, null);
    }

    /**
     * item.count is the column (1 for left, 2 for middle, 3 or more for right), and item.step is
     * the size, where 0 means 6. A row ends when a column is not to the right of the previous one.
     * For example, with counts 1, 2, 1, the first item takes the flush branch with all three texts
     * null, and the second fills the middle beside the left text. The third flushes that row, and
     * the call after the loop draws the last one.
     */
    public final boolean printTextBlock(List<ImageItem> items, boolean cut) {
        int column = 1;
        int leftSize = 1;
        int middleSize = 1;
        int rightSize = 1;
        StringBuilder left = null;
        String middle = null;
        String right = null;
        for (ImageItem item : items) {
            int count = item.count;
            if (count > column) {
                column = count;
            } else {
                // a column not to the right of the last one starts a new row
                GCAndroidPrint printer = this.printer;
                char[] leftChars = left != null ? left.toString().toCharArray() : null;
                char[] middleChars = middle != null ? middle.toCharArray() : null;
                char[] rightChars = right != null ? right.toCharArray() : null;
                column = count;
                printer.GcDrawText(leftChars, leftSize, middleChars, middleSize, rightChars, rightSize);
                left = null;
                middle = null;
                right = null;
            }
            if (column == 1) {
                left = new StringBuilder(item.text);
                leftSize = item.step;
                if (leftSize == 0) {
                    leftSize = 6;
                }
                continue;
            }
            if (column == 2) {
                middle = item.text;
                middleSize = item.step;
                if (middleSize == 0) {
                    middleSize = 6;
                }
            } else {
                right = item.text;
                rightSize = item.step;
                if (rightSize == 0) {
                    rightSize = 6;
                }
            }
        }
        this.printer.GcDrawText(left != null ? left.toString().toCharArray() : null, leftSize,
                middle != null ? middle.toCharArray() : null, middleSize, right != null ? right.toCharArray() : null, rightSize);
        // The drawn rows are sent by GcPrintText with the cut flag, and its result is the block's
        // result.
        return this.printer.GcPrintText(cut);
    }

    @Override
    public void doWork() {
        int type = this.printType;
        Integer zero = 0;
        // printType 1 re-sends the buffered text without cutting; if that fails again, code 1 is
        // reported with the same start index, otherwise the items are printed from startIndex.
        if (type == 1) {
            if (!this.printer.GcPrintText(false)) {
                this.notifyResult(true, 1, this.startIndex);
            } else {
                this.printLines(this.startIndex);
            }
        } else if (type == 2) {
            // printType 2 only re-sends the buffered text, this time with the cut, ending in code
            // 3 or 2.
            if (this.printer.GcPrintText(this.cut)) {
                this.notifyResult(true, 3, zero);
            } else {
                this.notifyResult(true, 2, zero);
            }
        } else {
            this.printLines(this.startIndex);
        }

        // The printer and list are released after the run, so running again would report failure.
        this.printer = null;
        this.lines = null;
    }
}
