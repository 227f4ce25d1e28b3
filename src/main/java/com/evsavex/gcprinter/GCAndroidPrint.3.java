package com.evsavex.gcprinter;
import android.graphics.Bitmap;

import app.driver.PrintJobState;
import com.evsavex.drv.print;
import com.evsavex.drv.print.GcRect;

public class GCAndroidPrint {
    private static final int ALIGN_MID = 761;
    private static final int ALIGN_RIGHT = 762;
    private static final int MARK_DOU_WID = 763;
    private static final int MARK_DOU_HIG = 764;
    private static final int MARK_BOLD = 765;
    private static final int DEFAULT_STATE = 2;
    private static final int[] FONT_SIZE_STEPS;
    private static final int[] MINI_ROW_TABLE;
    private static final int[] ROW_TABLE;
    private PrintJobState[] jobQueue;
    private int waitTicks2 = 0;
    private int printState = 2;
    private int lineCount = 0;
    private boolean delayedPrint = false;
    private long deadlineMillis = 0L;
    private int advanceFlag = 0;
    private int m_index = 0;
    private int paperAngle = 0;
    private int flags = 0;
    private int blockIndex = 0;
    private boolean extendedMode = false;
    private int pendingRow = 0;
    private int alignRightMode = 0;
    private int alignMidMode = 0;
    /**
     * Default cut-off passed to the threshold conversions.
     */
    private int threshold = 188;
    private int bitmapGamma = 0;
    private int bitmapOffset = 0;
    private int blockCount = 0;
    private int enlargeLevel = 0;
    private int columnLevel = 0;
    private int borderFlag = 0;
    private int contrast = 1;
    private int brightness = 0;
    private int borderNum = 0;
    private int cmSpacing = 0;
    private int cmFontGap = 0;
    private int lineMaxHeight = 0;
    private int inverseFontMaxEdge = 0;
    private int charSpacing = 0;
    private int rightMargin = 0;
    private int borderMaxWidth = 0;
    private int borderMinBlank = 0;
    private int borderMinLength = 0;
    private int feedLimit = 0;
    private int fontMinHeight = 0;
    private int multiLineGap = 0;
    private int cutMode = 0;
    private int cutOffset = 0;
    private int formatWidth = 0;
    private int maxLineSpace = 0;
    private int hasInverseFont = 0;
    private int queueHead = 0;
    private int queueTail = 0;
    /**
     * Ring buffer size. One slot stays unused to tell full from empty.
     */
    private int blockTotal = 41;
    private byte[] byteData = null;
    private int bitmapHeight = 0;
    private int bitmapWidth = 0;
    private int bitmapRow = 0;
    private PrintConnection api = null;
    private boolean asyncNotify;
    private print printDriver;

    // Copies the current layout settings into dst, starting at offset.
    private void saveState(int[] dst, int offset, int lineStart, boolean multiLine, boolean moreSegments) {
        int pos = offset;
        dst[pos + 0] = this.enlargeLevel;
        dst[pos + 1] = this.borderFlag;
        dst[pos + 2] = this.columnLevel;
        dst[pos + 3] = this.contrast;
        dst[pos + 4] = this.brightness;
        dst[pos + 5] = lineStart;
        dst[pos + 6] = multiLine ? 1 : 0;
        dst[pos + 7] = moreSegments ? 1 : 0;
        dst[pos + 8] = this.borderNum;
        dst[pos + 9] = this.cmSpacing;
        dst[pos + 10] = this.cmFontGap;
        dst[pos + 11] = this.charSpacing;
        dst[pos + 12] = this.rightMargin;
        dst[pos + 13] = this.borderMaxWidth;
        dst[pos + 14] = this.borderMinBlank;
        dst[pos + 15] = this.borderMinLength;
        dst[pos + 16] = this.feedLimit;
        dst[pos + 17] = this.fontMinHeight;
        dst[pos + 18] = this.lineMaxHeight;
        dst[pos + 19] = this.multiLineGap;
        dst[pos + 20] = this.cutMode;
        dst[pos + 21] = this.cutOffset;
        dst[pos + 22] = this.formatWidth;
        dst[pos + 23] = this.maxLineSpace;
        dst[pos + 24] = this.inverseFontMaxEdge;
        dst[pos + 25] = this.hasInverseFont;
    }

    // Fits the bitmap to the 384 dot print width and converts it to printer bytes.
    private boolean loadBitmap(Bitmap bitmap, int alignMode, int darkness) {
        if (bitmap == null) {
            return false;
        }
        boolean flag = false;
        int w = bitmap.getWidth();
        Bitmap scaled;
        if (w < 384) {
            int left;
            if (alignMode == 3) {
                left = 384 - w;
                flag = false;
            } else if (alignMode == 2) {
                left = (384 - w) / 2;
                flag = false;
            } else if (alignMode == 0) {
                flag = true;
                left = 0;
            } else {
                left = 0;
            }
            scaled = BitmapScaler.fitToWidth(bitmap, left, 384, flag);
        } else {
            scaled = w > 384 ? BitmapScaler.fitToWidth(bitmap, 0, 384, false) : Bitmap.createBitmap(bitmap);
        }
        if (scaled == null) {
            return false;
        }
        w = scaled.getWidth();
        int h = scaled.getHeight();
        int[] pixels = new int[(scaled.getWidth() * scaled.getHeight())];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        // Bitmap.createBitmap may return the source itself, so only a distinct bitmap is recycled.
        // The caller's bitmap is never recycled here.
        if (scaled != bitmap) {
            scaled.recycle();
        }
        byte[] data = new byte[pixels.length];
        // darkness 1 and 3 select converter modes 2 and 1, and 4 uses threshold, bitmapGamma and
        // bitmapOffset. Any other value uses a plain threshold. The output has one byte per pixel.
        if (darkness == 1) {
            this.printDriver.convertPixels(pixels, data, w, h, 2);
        } else if (darkness == 3) {
            this.printDriver.convertPixels(pixels, data, w, h, 1);
        } else if (darkness == 4) {
            this.printDriver.convertPixelsAdjusted(pixels, data, w, h, 3, this.threshold, this.bitmapGamma, this.bitmapOffset);
        } else {
            this.printDriver.convertPixelsThreshold(pixels, data, w, h, 0, this.threshold);
        }
        this.byteData = data;
        this.bitmapHeight = h;
        this.bitmapWidth = w;
        // Printing of the new data starts from the top row.
        this.bitmapRow = 0;
        return true;
    }

    private boolean enqueueBitmapRow(Bitmap row, int heightScale, int mode, int properties) {
        // This is a ring buffer with one slot always left empty, so head == tail means empty and
        // next == head means full. With blockTotal 41, at most 40 entries are queued.
        int idx = this.queueTail;
        int next = idx + 1;
        if (next >= this.blockTotal) {
            next = 0;
        }
        if (next != this.queueHead) {
            PrintJobState controller = this.jobQueue[idx];
            if (controller == null) {
                // A missing slot rejects the entry without moving the tail.
                return false;
            }
            fillBitmapSlot(controller, row, heightScale, properties, 0, mode, 3);
            // The tail moves only after the slot is filled.
            this.queueTail = next;
            return true;
        }
        return false;
    }

    private boolean printBitmapInternal(Bitmap bitmap, int widthScale, int heightScale, boolean mode, boolean properties) {
        // modeFlag is the inverse of mode: true gives 0.
        int modeFlag = mode ? 0 : 1;
        // delayedPrint applies to this call only and is cleared at once.
        boolean delayed = this.delayedPrint;
        this.delayedPrint = false;
        // The low 16 bits hold widthScale and bit 16 holds properties. For example, widthScale 2
        // with properties gives 65538.
        int flagBits = widthScale & 65535;
        if (properties) {
            flagBits |= 65536;
        }
        if (this.api != null) {
            // A handled bitmap returns true. An unhandled one also returns true if stopDevice
            // succeeds; otherwise it falls through to local printing.
            boolean handled = this.api.handleBitmap(bitmap, widthScale, heightScale, mode);
            if (!handled) {
                if (stopDevice()) {
                    return true;
                }
            } else {
                return true;
            }
        }
        // While the printer is busy the job is only queued and the printer is not restarted. A
        // full queue returns false.
        if (GcGetPrnStatus() != 0) {
            int next = this.queueTail + 1;
            if (next >= this.blockTotal) {
                next = 0;
            }
            boolean ret = this.queueHead == next;
            if (ret) {
                if (GcPrintNotify(false)) {
                    logDebug("[PRN]busy 11");
                }
                return false;
            }
            boolean ret2 = enqueueBitmapRow(bitmap, heightScale, modeFlag, flagBits);
            if (!ret2) {
                if (GcPrintNotify(false)) {
                    logDebug("[PRN]busy 12");
                }
                return false;
            }
            if (GcPrintNotify(false)) {
                logDebug("[PRN]print bmp2");
            }
            return true;
        }
        // The printer is idle here, so counters and state are reset before the queue is drained.
        prepareBlocks();
        this.lineCount = 0;
        this.m_index = 0;
        this.advanceFlag = 0;
        this.printState = 3;
        setDarkness(1);
        this.paperAngle = 90;
        if (enqueueBitmapRow(bitmap, heightScale, modeFlag, flagBits)) {
            boolean printed = drainQueue();
            if (!printed) {
                return false;
            }
            if (this.flags == 0) {
                this.blockCount = ROW_TABLE.length;
            } else {
                this.blockCount = MINI_ROW_TABLE.length;
            }
            // The wait is 150 ticks unless a delayed print is already past its deadline, in which
            // case it is 11.
            if (!delayed || System.currentTimeMillis() <= this.deadlineMillis) {
                this.waitTicks2 = 150;
            } else {
                this.waitTicks2 = 11;
            }
            this.bitmapRow = 0;
            onIdle(1);
            // The worker is started directly unless asyncNotify is set, in which case it is
            // notified instead.
            if (!this.asyncNotify) {
                logDebug("[PRN]print bmp st");
                startWorker();
            } else {
                logDebug("print bmp");
                GcPrintNotify(true);
            }
            return true;
        }
        return false;
    }

    private boolean printAdjustedBitmap(Bitmap bitmap, int widthScale, int heightScale, boolean verticalFlip, boolean fillBackground, boolean allowShrink, int expectedRadius, int mode) {
        if (bitmap == null) {
            // A null bitmap counts as success with nothing printed.
            return true;
        }
        // The low 8 bits hold mode, bit 8 holds allowShrink and bits 16 to 23 hold the radius.
        // mode 1 with shrink and radius 8 gives 1 | 256 | 8 << 16 = 524545.
        int flagBits = mode & 255;
        if (allowShrink) {
            flagBits |= 256;
        }
        if (expectedRadius > 0) {
            flagBits |= (expectedRadius & 255) << 16;
        }
        if (this.api != null) {
            boolean handled = this.api.handleAdjustedBitmap(bitmap, widthScale, heightScale, verticalFlip, fillBackground, flagBits);
            if (!handled) {
                if (stopDevice()) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return GcPrintBitmap(GcAutoAdjustBitmap(bitmap, heightScale, fillBackground, allowShrink, expectedRadius, flagBits), widthScale, heightScale, verticalFlip);
    }

    private boolean printAdjustedPicture(Bitmap bitmap, int widthScale, int heightScale, boolean verticalFlip, boolean maintainRatio, boolean fillBackground, boolean allowShrink, int expectedRadius, int mode) {
        // Packed like printAdjustedBitmap, but GcAutoAdjustBitmap receives mode rather than
        // flagBits.
        int flagBits = mode & 255;
        if (allowShrink) {
            flagBits |= 256;
        }
        if (expectedRadius > 0) {
            flagBits |= (expectedRadius & 255) << 16;
        }
        if (this.api != null) {
            boolean handled = this.api.handleAdjustedBitmap(bitmap, widthScale, heightScale, verticalFlip, fillBackground, flagBits);
            if (!handled) {
                if (stopDevice()) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return GcPrintPicture(GcAutoAdjustBitmap(bitmap, heightScale, fillBackground, allowShrink, expectedRadius, mode), widthScale, heightScale, verticalFlip, maintainRatio);
    }

    /**
     * Uses the same ring rules as enqueueBitmapRow, but fills the slot as type 2 instead of 3.
     */
    private boolean enqueueRawRow(byte[] rowData, int width, int height, int mode) {
        int idx = this.queueTail;
        int next = idx + 1;
        if (next >= this.blockTotal) {
            next = 0;
        }
        if (next != this.queueHead) {
            PrintJobState controller = this.jobQueue[idx];
            if (controller == null) {
                return false;
            }
            fillRawSlot(controller, rowData, width, height, 0, mode, 2);
            this.queueTail = next;
            return true;
        }
        return false;
    }

    // Draws a centred text segment, shortening it at wrap points when it is wider than the line.
    private boolean printWrappedRect(GcRect[] rects, char[] text, int textStart, int segmentStart, int[] breakOut, int[] fontOut, int textWidth, int textLen) {
        int[] fit = new int[2];
        // 16644 is 260 with bit 0x4000 added in extended mode.
        int drawFlags = this.extendedMode ? 16644 : 260;
        int right;
        boolean bounded;
        if (rects[0].right > 0) {
            right = rects[0].right;
            rects[0].width = right;
            rects[0].x = 0;
            bounded = true;
        } else {
            right = 384;
            bounded = false;
        }
        fit[0] = textLen;
        if (rects[0].x + textWidth > right) {
            if (bounded) {
                // A bounded region never wraps. Nothing is drawn, and the bound is cleared for the
                // next attempt.
                fit[0] = 0;
                breakOut[0] = 0;
                rects[0].right = 0;
            } else {
                if (rects[0].x == 0) {
                    int lastFit = fit[0];
                    // Shortens the segment to earlier wrap points until it fits in 384 dots. If
                    // the wrap point does not move, one character is dropped instead. If nothing
                    // is left, the last count that was tried is used.
                    while (textWidth > right) {
                        int textPosition = textStart + segmentStart;
                        int breakIndex = measureWrapPoint(text, textPosition, fit[0], textWidth);
                        if (breakIndex != fit[0]) {
                            fit[0] = breakIndex;
                            textWidth = measureTextWidth(text, textPosition, fit, fontOut, 0);
                            lastFit = breakIndex;
                            continue;
                        }
                        if (breakIndex <= 0) {
                            fit[0] = lastFit;
                            break;
                        }
                        breakIndex--;
                        fit[0] = breakIndex;
                    }
                    if (textWidth < 384) {
                        // Centres the shortened text. For example, 284 dots wide gives left = (384
                        // - 284) / 2 = 50.
                        int left = (384 - textWidth) / 2;
                        rects[0].x = left;
                        rects[0].width -= left;
                    }
                    rects[0].x = this.printDriver.drawText(rects[0], drawFlags, text, textStart + segmentStart, fit, fontOut, 0);
                    if (rects[0].x < 384) {
                        rects[0].width = 384 - rects[0].x;
                    } else {
                        rects[0].width = 0;
                    }
                    breakOut[0] = fit[0] + segmentStart;
                    // Returning false with breakOut set makes the caller print the rest on the
                    // next row. pendingRow makes the following centred segment also report false.
                    this.pendingRow = 1;
                    return false;
                }
                fit[0] = 0;
                breakOut[0] = 0;
            }
        } else {
            int left = (384 - textWidth) / 2;
            // In a bounded region the centred text must end strictly before right.
            if (!bounded || textWidth + left < right) {
                // Text is only placed if the current x has not already passed the centred start.
                if (rects[0].x <= left) {
                    rects[0].x = left;
                    rects[0].width -= left;
                    rects[0].x = this.printDriver.drawText(rects[0], drawFlags, text, textStart + segmentStart, fit, fontOut, 0);
                    if (this.extendedMode) {
                        // Sets right to the start of this text, so the next call treats it as a
                        // bounded region.
                        rects[0].right = left;
                    }
                    boolean ret;
                    if (rects[0].x < 384) {
                        rects[0].width = 384 - rects[0].x;
                        ret = true;
                    } else {
                        rects[0].width = 0;
                        ret = false;
                    }
                    breakOut[0] = fit[0] + segmentStart;
                    // A row continued from a wrapped draw reports false even when room remains.
                    if (this.pendingRow == 1) {
                        ret = false;
                    }
                    this.pendingRow = 0;
                    return ret;
                }
                fit[0] = 0;
                breakOut[0] = 0;
                rects[0].right = 0;
                return false;
            }
            fit[0] = 0;
            breakOut[0] = 0;
            rects[0].right = 0;
        }
        return false;
    }

    // Leading marker characters update font size, style and alignment before the text itself is drawn.
    private boolean printTextSegment(GcRect[] rects, char[] text, int offset, int[] indexOut, int[] styleOut) {
        boolean segmentUsed = false;
        // indexOut[0] holds the segment length on entry and the next break position on return.
        int length = indexOut[0];
        int[] state = new int[2];
        int availWidth = rects[0].width;
        state[0] = 0;
        // A negative width means nothing more fits on this row.
        if (availWidth < 0) {
            return false;
        }
        boolean markChar = true;
        int pos;
        for (pos = 0; pos < length; pos++) {
            int at = pos + offset;
            switch (text[at]) {
                case '\u02ef':
                    styleOut[0] &= ~0xffff;
                    // The low 16 bits of styleOut and of font_h/font_w hold the size; the upper
                    // bits are kept. The '4' and '5' escapes (755, 756) map to FONT_SIZE_STEPS[5]
                    // and [6], so index 4 is never chosen here.
                    rects[0].font_h &= ~0xffff;
                    rects[0].font_h += FONT_SIZE_STEPS[0];
                    rects[0].font_w &= ~0xffff;
                    rects[0].font_w += FONT_SIZE_STEPS[0];
                    break;
                case '\u02f0':
                    styleOut[0] &= ~0xffff;
                    styleOut[0]++;
                    rects[0].font_h &= ~0xffff;
                    rects[0].font_h += FONT_SIZE_STEPS[1];
                    rects[0].font_w &= ~0xffff;
                    rects[0].font_w += FONT_SIZE_STEPS[1];
                    break;
                case '\u02f1':
                    styleOut[0] &= ~0xffff;
                    styleOut[0] += 2;
                    rects[0].font_h &= ~0xffff;
                    rects[0].font_h += FONT_SIZE_STEPS[2];
                    rects[0].font_w &= ~0xffff;
                    rects[0].font_w += FONT_SIZE_STEPS[2];
                    break;
                case '\u02f2':
                    styleOut[0] &= ~0xffff;
                    styleOut[0] += 3;
                    rects[0].font_h &= ~0xffff;
                    rects[0].font_h += FONT_SIZE_STEPS[3];
                    rects[0].font_w &= ~0xffff;
                    rects[0].font_w += FONT_SIZE_STEPS[3];
                    break;
                case '\u02f3':
                    styleOut[0] &= ~0xffff;
                    styleOut[0] += 5;
                    rects[0].font_h &= ~0xffff;
                    rects[0].font_h += FONT_SIZE_STEPS[5];
                    rects[0].font_w &= ~0xffff;
                    rects[0].font_w += FONT_SIZE_STEPS[5];
                    break;
                case '\u02f4':
                    styleOut[0] &= ~0xffff;
                    styleOut[0] += 6;
                    rects[0].font_h &= ~0xffff;
                    rects[0].font_h += FONT_SIZE_STEPS[6];
                    rects[0].font_w &= ~0xffff;
                    rects[0].font_w += FONT_SIZE_STEPS[6];
                    break;
                case '\u02f7':
                    break;
                case '\u02f9':
                case '\u02fa':
                    // The alignment marker is stored in a field, so it also applies to later
                    // segments until another alignment marker replaces it.
                    this.blockIndex = text[at];
                    break;
                case '\u02fb':
                case '\u02fc':
                case '\u02fd':
                    {
                        char style = text[at];
                        styleOut[0] &= 0xffff;
                        // Only the last of the width, height or bold markers survives, because
                        // each one replaces the upper 16 bits. For example, MARK_BOLD with size 2
                        // gives 765 << 16 | 2.
                        styleOut[0] = style << 16 & ~0xffff | styleOut[0];
                        break;
                    }
                default:
                    // The first non-marker character ends the scan, and pos then points at the
                    // text to draw. The 760 ('v') marker also lands here and counts as text.
                    markChar = false;
                    break;
            }
            if (!markChar) {
                break;
            }
        }
        // A segment made only of markers draws nothing and returns false.
        if (pos < length) {
            state[0] = length - pos;
            int textWidth = measureTextWidth(text, pos + offset, state, styleOut, 0);
            int align = this.blockIndex;
            // In extended mode right alignment becomes left (0), and anything that is not centred
            // becomes right.
            if (this.extendedMode) {
                if (align == ALIGN_RIGHT) {
                    align = 0;
                } else if (align != ALIGN_MID) {
                    align = ALIGN_RIGHT;
                }
            } else {
                rects[0].right = 0;
            }
            if (align == ALIGN_MID) {
                segmentUsed = this.alignMidMode > 0 ? printCenteredWithMode(rects, text, offset, pos, indexOut, styleOut, textWidth, state[0]) : printWrappedRect(rects, text, offset, pos, indexOut, styleOut, textWidth, state[0]);
            } else {
                // Only the centred wrapping path sets pendingRow, so any other alignment clears
                // it.
                this.pendingRow = 0;
                segmentUsed = align == ALIGN_RIGHT ? this.alignRightMode > 0 ? printRightWithMode(rects, text, offset, pos, indexOut, styleOut, textWidth, state[0]) : printRightAligned(rects, text, offset, pos, indexOut, styleOut, textWidth, state[0]) : printLeftAligned(rects, text, offset, pos, indexOut, styleOut, textWidth, state[0]);
            }
        }
        return segmentUsed;
    }

    // Turns line break sequences and backslash escapes into carriage returns and internal marker characters.
    private static char[] convertEscapes(char[] data, char[] lineBreak, int parseEscapes) {
        StringBuilder sb = new StringBuilder();
        char[] crMark = {'\\', 's', '\\', 'r'};
        char[] dashLineMark = {'\\', '-', '\\', 'r'};
        char[] escapeChar = {'\\'};
        char[] tabChar = {'\t'};
        char[] wrapLineMark = {'\\', 'b', '\\', 'r'};
        char[] lineBreakSeq = null;
        if (data == null) {
            return null;
        }
        int lineBreakLen;
        if (lineBreak != null) {
            lineBreakLen = lineBreak.length;
            // A single control character below '\n' is not used as a line break and is dropped.
            if (lineBreak.length != 1 || lineBreak[0] >= '\n') {
                lineBreakSeq = lineBreak;
            } else {
                lineBreakLen = 0;
            }
        } else {
            lineBreakLen = 0;
        }
        int length = data.length;
        int pos = 0;
        while (pos < length) {
            // A caller-given line break is matched before any escape, so it wins where they
            // overlap.
            if (lineBreakSeq != null && pos + lineBreakLen <= length && ArrayUtil.compare(data, pos, lineBreakSeq, 0, lineBreakLen) == 0) {
                sb.append('\r');
                pos += lineBreakLen;
                continue;
            }
            // Only the last two chars of crMark are compared, so a two-char backslash-r becomes CR
            // even when parseEscapes is 0.
            if (pos + 2 <= length && ArrayUtil.compare(data, pos, crMark, 2, 2) == 0) {
                sb.append('\r');
                pos += 2;
                continue;
            }
            if (pos + 4 <= length && ArrayUtil.compare(data, pos, dashLineMark, 0, 4) == 0 && parseEscapes > 0) {
                // The 32 dashes always start on a fresh line, with at most one CR added before
                // them.
                if (sb.length() < 1 || !"\r".equals(sb.substring(sb.length() - 1))) {
                    sb.append('\r');
                }
                for (int n = 0; n < 32; n++) {
                    sb.append('-');
                }
                sb.append('\r');
                pos += 4;
                continue;
            }
            if (pos + 4 <= length && ArrayUtil.compare(data, pos, wrapLineMark, 0, 4) == 0 && parseEscapes > 0) {
                sb.append('\u02fe');
                sb.append('\r');
                pos += 4;
                continue;
            }
            if (pos + 1 <= length && ArrayUtil.compare(data, pos, tabChar, 0, 2) == 0) {
                sb.append(' ');
                sb.append(' ');
                sb.append(' ');
                sb.append(' ');
                pos++;
                continue;
            }
            if (pos + 2 <= length && data[pos] == escapeChar[0] && parseEscapes > 0) {
                int mark = -1;
                switch (data[pos + 1]) {
                    case 'M':
                        mark = ALIGN_MID;
                        break;
                    case 'R':
                        mark = ALIGN_RIGHT;
                        break;
                    case 'T':
                        mark = MARK_DOU_WID;
                        break;
                    case 'H':
                        mark = MARK_DOU_HIG;
                        break;
                    case 'B':
                        mark = MARK_BOLD;
                        break;
                    case '0':
                        mark = 751;
                        break;
                    case '1':
                        mark = 752;
                        break;
                    case '2':
                        mark = 753;
                        break;
                    case '3':
                        mark = 754;
                        break;
                    case '4':
                        mark = 755;
                        break;
                    case '5':
                        mark = 756;
                        break;
                    case 'v':
                        mark = 760;
                        break;
                    default:
                        break;
                }
                // An unknown letter after a backslash is not consumed, so the backslash is copied
                // as an ordinary char.
                if (mark >= 0) {
                    sb.append((char) mark);
                    pos += 2;
                    continue;
                }
            }
            // Other control characters become spaces. \n and \r pass through unchanged.
            if (data[pos] < ' ' && data[pos] != '\n' && data[pos] != '\r') {
                sb.append(' ');
            } else {
                sb.append(data[pos]);
            }
            pos++;
        }
        return sb.toString().toCharArray();
    }

    // Returns the index of the first word break in the range, or -1 if there is none.
    private int findWrapIndex(char[] data, int startPos, int range) {
        if (range <= 0) {
            return -1;
        }
        int i = 0;
        boolean dotFlag = false;
        while (i < range) {
            char ch = data[i + startPos];
            if (ch == 32 || ch == 63) {
                break;
            } else if (ch == 44 || ch == 46) {
                // a separator between digits does not break the word
                if (!dotFlag || i + 1 >= range) {
                    break;
                } else if (data[i + 1 + startPos] < 48 || data[i + 1 + startPos] > 57) {
                    break;
                }
            } else if (ch < 48 || ch > 57) {
                // dotFlag is true only when the previous character is a digit.
                dotFlag = false;
            } else {
                dotFlag = true;
            }
            i++;
        }
        if (i == range) {
            return -1;
        }
        return i;
    }
}
