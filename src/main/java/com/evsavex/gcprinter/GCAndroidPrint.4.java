package com.evsavex.gcprinter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.evsavex.drv.print;

import java.util.ArrayList;
import java.util.Iterator;

import app.driver.PrintJobState;
import app.driver.PrintWorker;

/**
 * Drives the print device: queues jobs in a ring buffer of PrintJobState slots, loads bitmap, byte
 * or text payloads, and lays text out on a 384-dot line.
 */
public class GCAndroidPrint {
    private static final int DEFAULT_MODE = 2;
    // Advance in dots of a single character, indexed by the low three font bits.
    private static final int[] charWidths = new int[]{12, 12, 16, 24, 12, 12, 24};
    private char[] pendingText;
    private PrintJobState[] jobQueue;
    private Bitmap bitmap;
    private int bitmapOffsetY;
    private boolean invertFlag;
    private int bitmapOffsetX;
    private int bitmapRowsPrinted;
    private int delayMs = 0;
    private int waitTicks = 0;
    private int textLength = 0;
    private int flags = 0;
    private boolean extendedMode = false;
    private int lineWrapped = 0;
    private int indentX = 0;
    private int suppressFeed = 0;
    private boolean alphaEnabled = false;
    private boolean colorEnabled = false;
    private int firstStripMode = 1;
    private int firstStripOffset = 0;
    private int queueHead = 0;
    private int queueTail = 0;
    /**
     * Number of slots in the jobQueue ring buffer.
     */
    private int blockTotal = 41;
    private byte[] byteData = null;
    private int bitmapHeight = 0;
    private int bitmapWidth = 0;
    private int bitmapRow = 0;
    private char[] charData = null;
    private int darkness = 0;
    private boolean asyncNotify;
    private boolean abortFlag;
    private print printDriver;
    private PrintWorker initHandler;

    private Bitmap mergeBands(Bitmap src, int flags, int mode) {
        Bitmap tmpBitmap = src;
        if (src == null) {
            return src;
        }
        // The low eight bits of mode give the number of strip passes; zero selects band detection
        // instead.
        int stripNum = mode & 0xff;
        if (stripNum > 0) {
            // Only the first pass uses the configured strip settings.
            int stripMode = this.firstStripMode;
            int stripOffset = this.firstStripOffset;
            for (int i = 0; i < stripNum; i++) {
                tmpBitmap = this.stackBitmapBands(tmpBitmap, stripMode, stripOffset, flags);
                stripOffset = 0;
                stripMode = 1;
            }
            return tmpBitmap;
        }
        int rowalloc = src.getWidth();
        int nbands = src.getHeight();
        int [] pixels = new int [rowalloc*nbands];
        src.getPixels(pixels, 0, rowalloc, 0, 0, rowalloc, nbands);

        // Band buffer of four ints per source row, never fewer than 104.
        int rowor = nbands * 4;
        int[] bands;
        if(rowor < 26)
            bands = new int[104];
        else
            bands = new int[rowor];

        saveState(bands, 0, 0, alphaEnabled, colorEnabled);
        int bandcount = printDriver.a(pixels, bands, rowalloc, nbands, 0, flags, 0, 3);

        ArrayList<Bitmap> zoombuf = new ArrayList<>();

        if(bandcount > 0) {
            int totalCount = 0;
            // Each band record is five ints: the four bounds read below and one skipped value.
            for(int bIdx = 0, i = 0; i < bandcount; i++) {
                int y0 = bands[bIdx++];
                int y1 = bands[bIdx++];
                int x0 = bands[bIdx++];
                int x1 = bands[bIdx++];
                bIdx++;
                int blkHeight = x1 - x0 + 1;
                int blkWidth = y1 - y0 + 1;
                // Bands with an empty extent are skipped.
                if(blkHeight>0&&blkWidth>0) {
                    Bitmap tmp = BitmapScaler.crop(src, y0, y1, x0, x1);
                    int height2 = tmp.getHeight();
                    totalCount += height2;
                    zoombuf.add(tmp);
                }
            }
            // With no bands, or a total height of zero, the source is returned unchanged.
            // Otherwise the bands are stacked top to bottom at the source width in RGB_565.
            if(totalCount > 0) {
                tmpBitmap = Bitmap.createBitmap(rowalloc,totalCount,Bitmap.Config.RGB_565);
                Canvas gg = new Canvas(tmpBitmap);
                totalCount = 0;
                Iterator<Bitmap> iterator = zoombuf.iterator();

                while(iterator.hasNext()) {
                    Bitmap tmp = iterator.next();
                    Rect rcTo = new Rect(0, totalCount, tmp.getWidth(), totalCount + tmp.getHeight());
                    gg.drawBitmap(tmp, new Rect(0, 0, tmp.getWidth(), tmp.getHeight()), rcTo, null);
                    totalCount += tmp.getHeight();
                }
            }
        }

        return tmpBitmap;
    }

    private Bitmap cropBitmap(Bitmap src, int srcHeight, int rowOffset, int bandHeight) {
        // Returns src itself rather than a copy, so a caller must not recycle the result when it
        // is the same object as the source.
        if (rowOffset == 0 && bandHeight >= srcHeight) {
            return src;
        }
        return Bitmap.createBitmap(src, 0, rowOffset, src.getWidth(), bandHeight);
    }

    /**
     * These static helpers read and write private state of the given instance for other classes.
     */
    public static void setWaitTicks(GCAndroidPrint printDrv, int waitTicks) {
        printDrv.waitTicks = waitTicks;
    }

    public static void setCharData(GCAndroidPrint printDrv, char[] data) {
        printDrv.charData = data;
    }

    public static void report(Object obj) {
        logDebug(obj);
    }

    public static boolean getRunning(GCAndroidPrint printDrv) {
        return printDrv.asyncNotify;
    }

    private boolean loadBitmapBand(PrintJobState slot) {
        if (slot == null) {
            return false;
        }
        this.bitmap = (Bitmap) slot.payload;
        if (this.bitmap == null) {
            return false;
        }
        this.bitmapOffsetY = slot.printedLines;
        int options = slot.pendingCopies;
        this.flags = slot.queueLength;
        this.invertFlag = false;
        // pendingCopies packs the X offset in its low 16 bits and the invert flag in bit 16, so
        // 0x10020 gives offset 32 with inversion.
        this.bitmapOffsetX = 0xFFFF & options;
        if ((options & 0x10000) > 0) {
            this.invertFlag = true;
        }
        this.bitmapRowsPrinted = 0;
        // Clears the other payloads so that only the bitmap is active, and restarts the row
        // progress.
        this.byteData = null;
        this.charData = null;
        this.bitmapRow = 0;
        return true;
    }

    // Centers the text on the line, breaking it when it does not fit.
    private boolean layoutCenter(print.GcRect[] box, char[] text, int start, int offset, int[] consumed, int[] attrs, int textWidth, int count) {
        int[] span = new int[2];
        int mode = this.extendedMode ? 16644 : 260;
        boolean newLine = false;
        int right;
        int bounded;
        // A positive right bounds the box, and layout restarts at x 0 with that width; otherwise
        // the full 384-dot line is used.
        if (box[0].right > 0) {
            right = box[0].right;
            box[0].width = right;
            box[0].x = 0;
            bounded = 1;
        } else {
            right = 384;
            bounded = 0;
        }
        span[0] = count;
        if (box[0].x + textWidth > right) {
            if (bounded != 1) {
                int lastFit = span[0];
                while (box[0].x + textWidth > 384) {
                    int pos = start + offset;
                    int fit = this.measureWrapPoint(text, pos, span[0], box[0].x + textWidth);
                    if (fit != span[0]) {
                        // Widths are re-measured only once the candidate count is 128 or less;
                        // above that the span just keeps shrinking.
                        if (fit > 128) {
                            span[0] = fit;
                            lastFit = fit;
                            continue;
                        }
                        span[0] = fit;
                        textWidth = this.measureTextWidth(text, pos, span, attrs, 0);
                        lastFit = fit;
                        newLine = false;
                        continue;
                    }
                    // If no shorter break is found, the count drops by one; at zero the last
                    // usable count is restored.
                    if (fit <= 0) {
                        span[0] = lastFit;
                        break;
                    }
                    fit--;
                    span[0] = fit;
                }
                // An indented box keeps its x and records it in indentX instead of being centered.
                if (box[0].x > 0) {
                    this.indentX = box[0].x;
                } else if (textWidth < 384) {
                    // Centers the text on the 384-dot line, so a 240-dot text gets a 72-dot
                    // margin.
                    int margin = (384 - textWidth) / 2;
                    box[0].x = margin;
                    box[0].width -= margin;
                }
                box[0].x = this.printDriver.a(box[0], mode, text, start + offset, span, attrs, 0);
                // The driver returns the x after drawing; the remaining width is 384 minus that,
                // and never negative.
                if (box[0].x < 384) {
                    box[0].width = 384 - box[0].x;
                } else {
                    box[0].width = 0;
                }
                consumed[0] = span[0] + offset;
                // Marks the wrap so that the next piece that fits does not request a new line.
                this.lineWrapped = 1;
                return newLine;
            }
            // A bounded box that overflows consumes nothing and drops its bound, so the next call
            // lays out on the full line.
            span[0] = 0;
            consumed[0] = 0;
            box[0].right = 0;
        } else {
            int margin = (384 - textWidth) / 2;
            // A bounded box must hold both the margin and the text: 200 dots of text needs right
            // above 292. Otherwise nothing is consumed and the bound is cleared for the next call.
            if (bounded == 1 && textWidth + margin >= right) {
                consumed[0] = 0;
                box[0].right = 0;
                newLine = false;
            } else {
                if (box[0].x == 0) {
                    box[0].x = margin;
                    box[0].width -= margin;
                }
                int startX = box[0].x;
                box[0].x = this.printDriver.a(box[0], mode, text, start + offset, span, attrs, 0);
                // In extended mode the start x becomes the bound for the following call.
                if (this.extendedMode) {
                    box[0].right = startX;
                }
                boolean fits;
                if (box[0].x < 384) {
                    box[0].width = 384 - box[0].x;
                    fits = true;
                } else {
                    box[0].width = 0;
                    fits = false;
                }
                consumed[0] = span[0] + offset;
                // No new line is requested right after a wrapped piece or when the text reached
                // the line end. suppressFeed cancels one new line and is then cleared.
                newLine = this.lineWrapped == 1 ? false : fits;
                this.lineWrapped = 0;
                if (this.suppressFeed > 0) {
                    this.suppressFeed = 0;
                    newLine = false;
                }
            }
        }
        return newLine;
    }

    private int printBitmapChunks(Bitmap bmp, int startRow, int flags, int options) {
        if (bmp == null || bmp.isRecycled()) {
            return 0;
        }
        Bitmap chunk = null;
        int bandHeight = 1536;
        int totalRows = bmp.getHeight();
        // If more than 2688 rows are left, a 1536-row band is taken; otherwise the rest goes in
        // one band. With 4000 rows the bands are 1536, then 2464.
        if (totalRows > startRow + 2688) {
            bandHeight = 1536;
        } else if (totalRows > startRow) {
            bandHeight = totalRows - startRow;
        } else {
            return 0;
        }
        try {
            chunk = this.cropBitmap(bmp, totalRows, startRow, bandHeight);
            this.loadBitmap(chunk, flags, options);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }
        // cropBitmap returns the source itself when the whole bitmap is asked for, so only a
        // separate copy may be recycled here.
        if (!(chunk == null || chunk == bmp)) {
            chunk.recycle();
        }
        // The band height is returned even when OutOfMemoryError stopped the load, so the caller's
        // row position still moves past it.
        return bandHeight;
    }

    public static void setDelayMs(GCAndroidPrint printDrv, int delayMs) {
        printDrv.delayMs = delayMs;
    }

    public static boolean getStopped(GCAndroidPrint printDrv) {
        return printDrv.abortFlag;
    }

    private boolean loadByteBand(PrintJobState slot) {
        if (slot == null) {
            return false;
        }
        this.bitmap = null;
        this.byteData = (byte[]) slot.payload;
        // For byte payloads, the slot's printedLines and pendingCopies carry width and height.
        this.bitmapWidth = slot.printedLines;
        this.bitmapHeight = slot.pendingCopies;
        this.flags = slot.queueLength;
        this.charData = null;
        return true;
    }

    // Puts the text into the next free slot of the ring buffer.
    private boolean enqueueBand(char[] band, int a, int b) {
        int tail = this.queueTail;
        int nextSlot = tail + 1;
        // One of the blockTotal slots always stays empty: a full queue holds 40 entries, and the
        // tail never catches up with the head.
        if (nextSlot >= this.blockTotal) {
            nextSlot = 0;
        }
        if (nextSlot != this.queueHead) {
            PrintJobState slot = this.jobQueue[tail];
            if (slot == null) {
                return false;
            }
            this.fillSlot(slot, band, 0, 0, a, b, 1);
            // The tail moves only after the slot is filled. A full queue or a missing slot object
            // leaves the queue unchanged and returns false.
            this.queueTail = nextSlot;
            return true;
        }
        return false;
    }

    // Aligns the text to the right edge; splits at spaces only when the box starts at the left edge.
    private boolean layoutRight(print.GcRect[] box, char[] text, int start, int offset, int[] consumed, int[] attrs, int textWidth, int count) {
        int[] span = new int[2];
        int mode = this.extendedMode ? 16656 : 272;
        boolean newLine = false;
        int right;
        int bounded;
        if (box[0].right > 0) {
            right = box[0].right;
            box[0].width = right;
            box[0].x = 0;
            bounded = 1;
        } else {
            right = 384;
            bounded = 0;
        }
        span[0] = count;
        if (box[0].x + textWidth > right) {
            // A bounded box, text that would fit on an empty line, or an indented box all consume
            // nothing and clear the bound. Only text at least a line wide that starts at the left
            // edge is split.
            if (bounded == 1) {
                consumed[0] = 0;
            } else if (textWidth < right) {
                span[0] = 0;
                consumed[0] = 0;
            } else if (box[0].x <= 0) {
                return this.layoutRightSplit(box, text, start, offset, consumed, attrs, textWidth, span, mode);
            } else {
                span[0] = 0;
                consumed[0] = 0;
            }
            box[0].right = 0;
        } else {
            // Right-aligns by starting at 384 minus the width, so a 100-dot text starts at x 284.
            int startX = box[0].x = 384 - textWidth;
            box[0].width = textWidth;
            box[0].x = this.printDriver.a(box[0], mode, text, start + offset, span, attrs, 0);
            if (box[0].x < 384) {
                box[0].width = 384 - box[0].x;
            } else {
                box[0].width = 0;
            }
            if (this.extendedMode) {
                box[0].right = startX;
                newLine = true;
            } else {
                newLine = false;
            }
            consumed[0] = span[0] + offset;
        }
        return newLine;
    }

    // Shared word-splitting step of the right-aligned layouts.
    private boolean layoutRightSplit(print.GcRect[] box, char[] text, int start, int offset, int[] consumed, int[] attrs, int textWidth, int[] span, int mode) {
        int[] wordLen = new int[2];
        int[] done = new int[2];
        int pos = start + offset;
        wordLen[0] = 0;
        done[0] = 0;
        int prevWidth = 0;
        int lineWidth = 0;
        // Whole words are added while the line still has room and the total stays within
        // textWidth. done and prevWidth always cover the same words, so when the loop ends both
        // leave out the last word tried.
        while (lineWidth + box[0].x < 384 && span[0] > done[0]) {
            done[0] += wordLen[0];
            int wordStart = pos + done[0];
            wordLen[0] = this.findWrapIndex(text, wordStart, span[0] - done[0]);
            if (wordLen[0] >= 0) {
                // The character at the wrap index is counted as part of the word.
                wordLen[0]++;
                int next = lineWidth + this.measureTextWidth(text, wordStart, wordLen, attrs, 0);
                if (textWidth - next >= 0) {
                    prevWidth = lineWidth;
                    lineWidth = next;
                    continue;
                }
            }
            prevWidth = lineWidth;
            break;
        }
        if (done[0] > 0) {
            box[0].x = 384 - prevWidth;
            // span keeps the full count including trailing spaces, so those spaces are consumed
            // even though they are not drawn.
            span[0] = done[0];
            // Trailing spaces are not drawn, but each one moves x right by one character advance
            // so the visible words stay flush with the right edge; with font bits 3 a space adds
            // 24 dots.
            while (done[0] > 0 && text[pos + done[0] - 1] == ' ') {
                done[0]--;
                box[0].x += charWidths[attrs[0] & 7];
            }
            if (done[0] > 0) {
                box[0].x = this.printDriver.a(box[0], mode, text, pos, done, attrs, 0);
            }
            done[0] = span[0];
            span[0] = done[0];
            if (box[0].x < 384) {
                box[0].width = 384 - box[0].x;
            } else {
                box[0].width = 0;
            }
            consumed[0] = span[0] + offset;
        } else {
            if (box[0].x != 0) {
                // Reduces the width to its last partial line, so 900 dots become 132; an exact
                // multiple of 384 stays at 384.
                for (; textWidth > 384; textWidth -= 384) {}
                if (box[0].x + textWidth < 384) {
                    box[0].x = 384 - textWidth;
                    box[0].x = this.printDriver.a(box[0], mode, text, pos, span, attrs, 0);
                    consumed[0] = span[0] + offset;
                    return false;
                }
                consumed[0] = 0;
                return false;
            }
            box[0].x = this.printDriver.a(box[0], mode, text, pos, span, attrs, 0);
            consumed[0] = span[0] + offset;
        }
        return false;
    }

    public static int getDelayMs(GCAndroidPrint printDrv) {
        return printDrv.delayMs;
    }

    private Bitmap stackBitmapBands(Bitmap src, int stripMode, int stripOffset, int flags) {
        if (src == null) {
            return src;
        }
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int[] argb = new int[srcWidth * srcHeight];
        src.getPixels(argb, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int rowalloc = srcHeight * 4;
        int[] workbuf = rowalloc >= 26 ? new int[rowalloc] : new int[104];
        this.saveState(workbuf, 0, 0, false, false);
        int bandcount = this.printDriver.a(argb, workbuf, srcWidth, srcHeight, 0, 0, 0, 2);
        ArrayList<Bitmap> bandArray = new ArrayList<>();
        // Without bands the source is returned. Unlike mergeBands, every band is kept and the
        // result is ARGB_8888.
        if (bandcount <= 0) return src;
        int totalCount = 0;
        int i = 0;
        int wb = 0;
        while (i < bandcount) {
            int y0 = workbuf[wb++];
            int y1 = workbuf[wb++];
            int x0 = workbuf[wb++];
            int x1 = workbuf[wb++];
            ++wb;
            Bitmap tmp = BitmapScaler.crop(src, y0, y1, x0, x1);
            int height2 = tmp.getHeight();
            totalCount += height2;
            bandArray.add(tmp);
            ++i;
        }
        Bitmap tmpBitmap = Bitmap.createBitmap(srcWidth, totalCount, Bitmap.Config.ARGB_8888);
        Canvas gg = new Canvas(tmpBitmap);
        totalCount = 0;
        for (Iterator<Bitmap> iterator = bandArray.iterator(); iterator.hasNext(); ) {
            Bitmap tmp = iterator.next();
            Rect rcTo = new Rect(0, totalCount, tmp.getWidth(), totalCount + tmp.getHeight());
            gg.drawBitmap(tmp, new Rect(0, 0, tmp.getWidth(), tmp.getHeight()), rcTo, null);
            totalCount += tmp.getHeight();
        }
        return tmpBitmap;
    }

    public static void callUpdateState(GCAndroidPrint printDrv, int value) {
        printDrv.updateState(value);
    }

    private boolean loadCharBand(PrintJobState slot) {
        if (slot == null) {
            return false;
        }
        this.bitmap = null;
        this.byteData = null;
        this.charData = null;
        this.pendingText = (char[]) slot.payload;
        if (this.pendingText == null) {
            return false;
        }
        this.textLength = slot.lineCount;
        this.flags = slot.queueLength;
        // Empty text releases the payload and reports that there is nothing to print.
        if (this.textLength < 1) {
            this.pendingText = null;
            return false;
        }
        return true;
    }

    // Aligns the text to the right edge, splitting it at spaces whenever it is too wide.
    private boolean layoutRightWrapped(print.GcRect[] box, char[] text, int start, int offset, int[] consumed, int[] attrs, int textWidth, int count) {
        int[] span = new int[2];
        int mode = this.extendedMode ? 16656 : 272;
        boolean newLine = false;
        int right;
        int bounded;
        if (box[0].right > 0) {
            right = box[0].right;
            box[0].width = right;
            box[0].x = 0;
            bounded = 1;
        } else {
            right = 384;
            bounded = 0;
        }
        span[0] = count;
        if (box[0].x + textWidth > right) {
            // Unlike layoutRight, any unbounded text at least a full line wide is split, wherever
            // the box starts.
            if (bounded == 1) {
                consumed[0] = 0;
            } else if (textWidth >= right) {
                return this.layoutRightSplit(box, text, start, offset, consumed, attrs, textWidth, span, mode);
            } else {
                span[0] = 0;
                consumed[0] = 0;
            }
            box[0].right = 0;
        } else {
            int startX = box[0].x = 384 - textWidth;
            box[0].width = textWidth;
            box[0].x = this.printDriver.a(box[0], mode, text, start + offset, span, attrs, 0);
            if (box[0].x < 384) {
                box[0].width = 384 - box[0].x;
            } else {
                box[0].width = 0;
            }
            if (this.extendedMode) {
                box[0].right = startX;
                newLine = true;
            } else {
                newLine = false;
            }
            consumed[0] = span[0] + offset;
        }
        return newLine;
    }

    public static int getWaitTicks(GCAndroidPrint printDrv) {
        return printDrv.waitTicks;
    }

    // Left-aligned layout, cutting the text at the line end when it does not fit.
    private boolean layoutLeft(print.GcRect[] box, char[] text, int start, int offset, int[] consumed, int[] attrs, int textWidth, int count) {
        int[] span = new int[2];
        int mode = this.extendedMode ? 16660 : 276;
        boolean newLine = false;
        int right;
        int bounded;
        boolean unbounded;
        if (box[0].right > 0) {
            right = box[0].right;
            box[0].width = right;
            box[0].x = 0;
            bounded = 1;
            unbounded = false;
        } else {
            unbounded = true;
            right = 384;
            bounded = 0;
        }
        span[0] = count;
        if (textWidth + box[0].x > right) {
            int lastFit = span[0];
            if (bounded != 1) {
                while (box[0].x + textWidth > 384) {
                    int pos = offset + start;
                    int fit = this.measureWrapPoint(text, pos, span[0], textWidth);
                    if (fit != span[0]) {
                        span[0] = fit;
                        // The width is re-measured only when the count is 32 or less; larger
                        // counts just shrink the span.
                        if (span[0] > 32) {
                            lastFit = fit;
                            continue;
                        }
                        textWidth = this.measureTextWidth(text, pos, span, attrs, 384);
                        lastFit = fit;
                        newLine = false;
                        continue;
                    }
                    if (fit <= 0) {
                        span[0] = lastFit;
                        break;
                    }
                    fit--;
                    span[0] = fit;
                }
                box[0].x = this.printDriver.a(box[0], mode, text, offset + start, span, attrs, 0);
                if (box[0].x < 384) {
                    box[0].width = 384 - box[0].x;
                } else {
                    box[0].width = 0;
                }
                consumed[0] = span[0] + offset;
                return newLine;
            }
            span[0] = 0;
            consumed[0] = 0;
            box[0].right = 0;
        } else {
            box[0].x = this.printDriver.a(box[0], mode, text, offset + start, span, attrs, 0);
            if (box[0].x < 384) {
                box[0].width = 384 - box[0].x;
            } else {
                box[0].width = 0;
            }
            consumed[0] = span[0] + offset;
            // A new line is requested only for an unbounded box whose text fitted.
            if (bounded != 1) {
                newLine = unbounded;
            }
        }
        return newLine;
    }

    private int queryStatus(int which) {
        return this.printDriver.e(which);
    }

    public static void callWaitForReady(GCAndroidPrint printDrv) {
        printDrv.waitForReady();
    }

    /**
     * darkness always holds the last level sent to the driver.
     */
    private void setDarkness(int level) {
        this.darkness = level;
        this.printDriver.a(level);
    }

    public static void callProcessQueue(GCAndroidPrint printDrv) {
        printDrv.processQueue();
    }

    // Sleeps up to timeMs, in 10 ms steps, stopping early when printing ends or is aborted.
    private void waitMillis(int timeMs) {
        // A time under 10 ms is slept once in full; otherwise each slice is 10 ms, so 35 ms sleeps
        // three slices. Zero or a negative time does not sleep at all.
        int slices = timeMs / 10;
        long nowMs = System.currentTimeMillis();
        long deadlineMs = (long) timeMs + nowMs;
        if (timeMs > 0 && slices < 1) {
            slices = 1;
        } else {
            timeMs = 10;
        }
        for (int i = 0; i < slices; ++i) {
            try {
                Thread.sleep(timeMs);
                nowMs = System.currentTimeMillis();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (nowMs > deadlineMs) {
                return;
            }
            // Stops as soon as asyncNotify is cleared or abortFlag is set.
            if (!this.asyncNotify || this.abortFlag) {
                return;
            }
        }
    }

    public static void callFinishJob(GCAndroidPrint printDrv) {
        printDrv.finishJob();
    }

    public static PrintWorker getListener(GCAndroidPrint printDrv) {
        return printDrv.initHandler;
    }
}
