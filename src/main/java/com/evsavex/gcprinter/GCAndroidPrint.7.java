package com.evsavex.gcprinter;

import android.graphics.Bitmap;

import com.evsavex.drv.print;

import app.driver.PrintWorker;

/**
 * Print front end that hands work to an api connection when present. Otherwise it shapes text and
 * bitmaps through the print driver and runs jobs on a worker.
 */
public class GCAndroidPrint {
    private static final int DEFAULT_MODE = 2;

    private char[] pendingText;
    private static final int[] textTableA;
    private static final int[] textTableB;
    private static final int[] textTableC;

    private int waitTicks2 = 0;
    private int printState = 2;
    private int lineCount = 0;
    private boolean delayedPrint = false;
    private long deadlineMillis = 0L;
    private boolean autoRecover = false;
    private int errorRetryCount = 0;
    private int advanceFlag = 0;
    private int m_index = 0;
    private int paperAngle = 0;
    private int textLength = 0;
    private int flags = 0;
    private int blockIndex = 0;
    private boolean extendedMode = false;
    private int arabicMode = 0;
    private int barcodeType = 0x08;
    private int barcodeHeight = 0;
    private int columnCounter = 0;
    private int alignRightMode = 0;
    private int alignMidMode = 0;
    private int threshold = 188;
    private int bitmapGamma = 0;
    private int bitmapOffset = 0;
    private int blockCount = 0;

    private int languageType = 0;
    private int bluetoothAlign = 0;
    private boolean alphaEnabled = false;
    private boolean colorEnabled = false;
    private int adjustLevel = 1;
    private int adjustLevel2 = 0;
    private int blockMax = 0;
    private int enlargeLevel = 0;
    private int columnLevel = 0;
    private int borderFlag = 0;
    private int contrast = 1;
    private boolean recycleSource = false;
    private boolean bluetoothAlignFlag = false;

    private int[] bufferPos = new int[0x2];
    private char[] textBuffer = new char[0x2000];
    private int bufferCapacity = 0x2000;
    private int bitmapRow = 0;

    private int errorCountPrimary = 0;
    private int errorCountSecondary = 0;
    private int errorCountTertiary = 0;
    private int errorCountTotal = 0;

    private int darkness = 0;
    private boolean isEvsavexDev = false;
    private boolean debugEnabled = false;
    private DeviceConnection api = null;
    private int[] lineIndex = new int[0x2];
    private int[] lineState = new int[0x2];
    private boolean asyncNotify;
    private print printDriver;
    private PrintWorker initHandler;

    public boolean GcPrintBitmap(Bitmap bitmap, int startX, int cmd, boolean stopPrint, boolean useAdjust) {
        if(bitmap == null) {
            return true;
        }

        if(api != null) {
            StringBuilder sb = new StringBuilder("isAlpha=");
            // The keys in this string follow the GcSetBitmapParam parameter names, not the field
            // names. borderFlag is written as disNewLine and contrast as disBorder. Each call
            // writes a value and then the label of the next value, so adding a field means editing
            // two neighbouring calls.
            app.text.TextBuilder.appendField(sb, (alphaEnabled) ? 1 : 0, ";", "isColor", "=");
            app.text.TextBuilder.appendField(sb, (colorEnabled) ? 1 : 0, ";", "r0Sp", "=");
            app.text.TextBuilder.appendField(sb, adjustLevel, ";", "adjLevel", "=");
            app.text.TextBuilder.appendField(sb, adjustLevel2, ";", "blkMax", "=");
            app.text.TextBuilder.appendField(sb, blockMax, ";", "enlargeLevel", "=");
            app.text.TextBuilder.appendField(sb, enlargeLevel, ";", "colLevel", "=");
            app.text.TextBuilder.appendField(sb, columnLevel, ";", "disNewLine", "=");
            app.text.TextBuilder.appendField(sb, borderFlag, ";", "disBorder", "=");
            sb.append(contrast).append(";");
            api.setBitmapParams(sb.toString());
            // The params are tag/value pairs with tags 100 to 103, holding startX, cmd, stopPrint
            // and useAdjust in that order.
            int[] params = new int[8];
            params[0] = 100;
            params[1] = startX;
            params[2] = 101;
            params[3] = cmd;
            params[4] = 102;
            params[5] = stopPrint ? 1 : 0;
            params[6] = 103;
            params[7] = useAdjust ? 1 : 0;
            // The local path below is used only when the api fails to print and stopDevice also
            // returns false.
            if(api.printBitmap(bitmap, params)) {
                return true;
            }
            if(stopDevice()) {
                return true;
            }
        }

        // The stored bitmap settings are passed by position. alphaEnabled becomes isCmd,
        // colorEnabled becomes inverted, adjustLevel becomes level and adjustLevel2 becomes mode,
        // so changing what those fields mean changes this local path.
        return GcPrintBitmap(bitmap, startX, cmd, stopPrint, alphaEnabled, colorEnabled, adjustLevel, adjustLevel2, useAdjust);
    }

    public boolean GcPrintBitmap(Bitmap bitmap, int startX, int cmd, boolean stopPrint, boolean isCmd, int mode) {
        if(bitmap == null) {
            return true;
        }

        if(api != null) {
            if(api.printBitmap(bitmap, startX, cmd, stopPrint, isCmd, mode)) {
                return true;
            }
            if(stopDevice()) {
                return true;
            }
        }

        // The packed mode splits into three bytes: bits 0-7 go to noProcess, bits 8-15 to mode2
        // and bits 16-23 to col. For example, 0x030105 gives noProcess 5, mode2 1 and col 3.
        // noProcessFlag is 1 only when the low byte is zero.
        int mode2 = mode >> 8 & 255;
        int col = mode >> 16 & 255;
        int noProcess = mode & 255;
        int noProcessFlag = noProcess == 0 ? 1 : 0;
        if(isCmd) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int size = width * height;
            int[] pixels = new int[size];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] dest = new int[size];
            // For images under 26 pixels, the destination gets 104 entries instead of width times
            // height. So the buffer passed to saveState and processPixels never has fewer than 104
            // entries.
            if(size < 26) {
                dest = new int[104];
            }

            this.saveState(dest, 0, 0, true, this.colorEnabled);
            int result = this.printDriver.processPixels(pixels, dest, width, height, 0, 0, noProcessFlag, 1);
            int newHeight;
            // The driver result carries the new width in its high 16 bits and the new height in
            // its low 16 bits. For example, 0x01800040 means 384 by 64. It is used only when it is
            // above 1 and the height part is nonzero; otherwise the source size is kept.
            if(result > 1 && (newHeight = result & 65535) > 0) {
                width = result >> 16 & 65535;
            }
            else {
                newHeight = height;
            }

            // A nonzero mode2 runs a second pass from dest back into pixels. cmd 1 selects
            // operation 2, cmd 3 operation 1, cmd 4 operation 3 with threshold, gamma and offset,
            // and any other cmd selects operation 0 with the threshold alone.
            if(mode2 > 0) {
                if(cmd == 1) {
                    this.printDriver.processPixels(dest, pixels, width, newHeight, 2);
                }
                else if(cmd == 3) {
                    this.printDriver.processPixels(dest, pixels, width, newHeight, 1);
                }
                else if(cmd == 4) {
                    this.printDriver.processPixels(dest, pixels, width, newHeight, 3, this.threshold, this.bitmapGamma, this.bitmapOffset);
                }
                else {
                    this.printDriver.processPixels(dest, pixels, width, newHeight, 0, this.threshold);
                }
            }
            else {
                pixels = dest;
            }

            bitmap = Bitmap.createBitmap(pixels, width, newHeight, Bitmap.Config.ARGB_8888);
        }
        else if(mode2 > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int size = width * height;
            int[] srcPixels = new int[size];
            bitmap.getPixels(srcPixels, 0, width, 0, 0, width, height);
            int[] dstPixels = new int[size];
            if(cmd == 1) {
                this.printDriver.processPixels(srcPixels, dstPixels, width, height, 2);
            }
            else if(cmd == 3) {
                this.printDriver.processPixels(srcPixels, dstPixels, width, height, 1);
            }
            else if(cmd == 4) {
                this.printDriver.processPixels(srcPixels, dstPixels, width, height, 3, this.threshold, this.bitmapGamma, this.bitmapOffset);
            }
            else {
                this.printDriver.processPixels(srcPixels, dstPixels, width, height, 0, this.threshold);
            }

            bitmap = Bitmap.createBitmap(dstPixels, width, height, Bitmap.Config.ARGB_8888);
        }

        return this.GcPrintBitmap(this.mergeBands(bitmap, col, noProcess), startX, cmd, stopPrint);
    }

    public boolean GcPrintBitmap(Bitmap bitmap, int startX, int cmd, boolean stopPrint, boolean isCmd, boolean inverted, int level, int mode) {
        if(bitmap == null) {
            return true;
        }

        // Packs the arguments into the layout the six-argument overload unpacks: mode in bits 0-7,
        // bit 8 for inversion, level in bits 16-23. For example, mode 5, inverted and level 3 give
        // 0x030105. Only the low byte of mode survives, and level 0 or below leaves bits 16-23
        // clear.
        int packed = mode & 255;
        if(inverted) {
            packed |= 256;
        }

        if(level > 0) {
            packed |= ((level & 255) << 16);
        }

        return this.GcPrintBitmap(bitmap, startX, cmd, stopPrint, isCmd, packed);
    }

    /**
     * useAdjust sends the bitmap through printAdjustedBitmap instead of the packed-mode path.
     */
    public boolean GcPrintBitmap(Bitmap bitmap, int startX, int cmd, boolean stopPrint, boolean isCmd, boolean inverted, int level, int mode, boolean useAdjust) {
        if(bitmap == null) {
            return true;
        }

        if(useAdjust) {
            return this.printAdjustedBitmap(bitmap, startX, cmd, stopPrint, isCmd, inverted, level, mode);
        }

        return this.GcPrintBitmap(bitmap, startX, cmd, stopPrint, isCmd, inverted, level, mode);
    }

    public boolean GcPrintBitmap(Bitmap bitmap, int startX, boolean stopPrint) {
        return this.GcPrintBitmap(bitmap, startX, 0, stopPrint);
    }

    public boolean GcPrintJson(String json) {
        // Without a device this returns true without printing. With no api it returns false.
        if(!this.isEvsavexDev) {
            this.logDebug("[PRN]Error: no found device");
            return true;
        }

        if(this.api != null) {
            if(this.api.printJson(json)) {
                return true;
            }
            return this.stopDevice();
        }

        return false;
    }

    public boolean GcPrintPicture(Bitmap bitmap) {
        return this.GcPrintPicture(bitmap, 1, 0, true, true);
    }

    public boolean GcPrintPicture(Bitmap bitmap, int startX) {
        return this.GcPrintPicture(bitmap, startX, 0, true, true);
    }

    public boolean GcPrintPicture(Bitmap bitmap, int startX, int cmd) {
        return this.GcPrintPicture(bitmap, startX, cmd, true, true);
    }

    public boolean GcPrintPicture(Bitmap bitmap, int startX, int cmd, boolean stopPrint) {
        return this.GcPrintPicture(bitmap, startX, cmd, stopPrint, true);
    }

    /**
     * Synchronized with GcPrintText and GcReadyOn, so the job state is changed by one thread at a
     * time.
     */
    public synchronized boolean GcPrintPicture(Bitmap bitmap, int startX, int cmd, boolean stopPrint, boolean printFlag) {
        if(this.debugEnabled) {
            logDebug("print picture:" + stopPrint);
        }

        // A null bitmap counts as success.
        if(bitmap == null) {
            return true;
        }

        if(!this.isEvsavexDev) {
            this.logDebug("[PRN]Error: no found device");
            return true;
        }

        if(this.initHandler != null) {
            return this.printBitmapInternal(bitmap, startX, cmd, stopPrint, printFlag);
        }

        this.logDebug("[PRN]Error: GcPRNInit() needs to be called first");
        return false;
    }

    public boolean GcPrintPicture(Bitmap bitmap, int startX, int cmd, boolean stopPrint, boolean printFlag, boolean useAdjust) {
        if(api != null) {
            StringBuilder sb = new StringBuilder("isAlpha=");
            String str = ";";
            app.text.TextBuilder.appendField(sb, alphaEnabled ? 1 : 0, str, "isColor", "=");
            app.text.TextBuilder.appendField(sb, colorEnabled ? 1 : 0, str, "r0Sp", "=");
            app.text.TextBuilder.appendField(sb, adjustLevel, str, "adjLevel", "=");
            app.text.TextBuilder.appendField(sb, adjustLevel2, str, "blkMax", "=");
            app.text.TextBuilder.appendField(sb, blockMax, str, "enlargeLevel", "=");
            app.text.TextBuilder.appendField(sb, enlargeLevel, str, "colLevel", "=");
            app.text.TextBuilder.appendField(sb, columnLevel, str, "disNewLine", "=");
            app.text.TextBuilder.appendField(sb, borderFlag, str, "disBorder", "=");
            sb.append(contrast).append(str);
            api.setBitmapParams(sb.toString());
            int[] params = new int[8];
            params[0] = 100;
            params[1] = startX;
            params[2] = 101;
            params[3] = cmd;
            params[4] = 102;
            params[5] = stopPrint ? 1 : 0;
            params[6] = 103;
            params[7] = useAdjust ? 1 : 0;
            if(api.printBitmap(bitmap, params)) {
                return true;
            }
            if(stopDevice()) {
                return true;
            }
        }

        return GcPrintPicture(bitmap, startX, cmd, stopPrint, printFlag, alphaEnabled, colorEnabled, adjustLevel, adjustLevel2, useAdjust);
    }

    public boolean GcPrintPicture(Bitmap bitmap, int startX, int cmd, boolean stopPrint, boolean printFlag, boolean isCmd, int mode) {
        if(api != null) {
            if(api.printBitmap(bitmap, startX, cmd, stopPrint, isCmd, mode)) {
                return true;
            }
            if(stopDevice()) {
                return true;
            }
        }

        if(bitmap == null) {
            return true;
        }

        int mode2 = mode >> 8 & 255;
        int col = mode >> 16 & 255;
        int noProcess = mode & 255;
        int noProcessFlag = noProcess == 0 ? 1 : 0;

        Bitmap processed = bitmap;
        if(isCmd) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int size = width * height;
            int[] pixels = new int[size];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] dest = new int[size];
            if(size < 26) {
                dest = new int[104];
            }
            saveState(dest, 0, 0, true, colorEnabled);
            int result = printDriver.processPixels(pixels, dest, width, height, 0, 0, noProcessFlag, 1);
            int newWidth;
            int newHeight;
            if(result > 1 && (newHeight = result & 0xffff) > 0) {
                newWidth = (result >> 16) & 0xffff;
            } else {
                newWidth = width;
                newHeight = height;
            }
            int[] outPixels;
            if(mode2 > 0) {
                if(cmd == 1) {
                    printDriver.processPixels(dest, pixels, newWidth, newHeight, 2);
                } else if(cmd == 3) {
                    printDriver.processPixels(dest, pixels, newWidth, newHeight, 1);
                } else if(cmd == 4) {
                    printDriver.processPixels(dest, pixels, newWidth, newHeight, 3, threshold, bitmapGamma, bitmapOffset);
                } else {
                    printDriver.processPixels(dest, pixels, newWidth, newHeight, 0, threshold);
                }
                outPixels = pixels;
            } else {
                outPixels = dest;
            }
            processed = Bitmap.createBitmap(outPixels, newWidth, newHeight, Bitmap.Config.ARGB_8888);
        } else if(mode2 > 0) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int size = w * h;
            int[] srcPixels = new int[size];
            bitmap.getPixels(srcPixels, 0, w, 0, 0, w, h);
            int[] dstPixels = new int[size];
            if(cmd == 1) {
                printDriver.processPixels(srcPixels, dstPixels, w, h, 2);
            } else if(cmd == 3) {
                printDriver.processPixels(srcPixels, dstPixels, w, h, 1);
            } else if(cmd == 4) {
                printDriver.processPixels(srcPixels, dstPixels, w, h, 3, threshold, bitmapGamma, bitmapOffset);
            } else {
                printDriver.processPixels(srcPixels, dstPixels, w, h, 0, threshold);
            }
            processed = Bitmap.createBitmap(dstPixels, w, h, Bitmap.Config.ARGB_8888);
        }

        Bitmap merged = mergeBands(processed, col, noProcess);
        return GcPrintPicture(merged, startX, cmd, stopPrint, printFlag);
    }

    public boolean GcPrintPicture(Bitmap bitmap, int startX, int cmd, boolean stopPrint, boolean printFlag, boolean isCmd, boolean inverted, int level, int mode) {
        int packed = mode & 255;
        if(inverted) {
            packed |= 256;
        }

        if(level > 0) {
            packed |= ((level & 255) << 16);
        }

        return this.GcPrintPicture(bitmap, startX, cmd, stopPrint, printFlag, isCmd, packed);
    }

    public boolean GcPrintPicture(Bitmap bitmap, int startX, int cmd, boolean stopPrint, boolean printFlag, boolean isCmd, boolean inverted, int level, int mode, boolean useAdjust) {
        if(bitmap == null) {
            return true;
        }

        if(useAdjust) {
            return this.printAdjustedPicture(bitmap, startX, cmd, stopPrint, printFlag, isCmd, inverted, level, mode);
        }

        return this.GcPrintPicture(bitmap, startX, cmd, stopPrint, printFlag, isCmd, inverted, level, mode);
    }

    /**
     * Align 2 puts the text in the third slot of GcDrawText and align 3 in the second. Any other
     * value uses the first slot. A nonzero printer status returns 0 without drawing.
     */
    public int GcPrintString(char[] str, int offset, int align, int length) {
        if(this.GcGetPrnStatus() != 0) {
            return 0;
        }

        if(this.initHandler != null && this.isEvsavexDev) {
            if(align == 2) {
                this.GcDrawText(null, 0, null, 0, str, length);
            } else if(align == 3) {
                this.GcDrawText(null, 0, str, length, null, 0);
            } else {
                this.GcDrawText(str, length, null, 0, null, 0);
            }

            if(!this.GcPrintText(false)) {
                return 0;
            }

            return 1;
        }

        this.logDebug("[PRN]Error: GcPRNInit() needs to be called first");
        return 0;
    }

    public synchronized boolean GcPrintText(boolean flag) {
        // delayedPrint is read and cleared before any check, so every call uses it up, even one
        // that returns early.
        boolean printFlag = this.delayedPrint;
        this.delayedPrint = false;
        this.log("print text");
        if(!this.isEvsavexDev) {
            this.logDebug("[PRN]Error: no found device");
            return false;
        }

        if(this.initHandler == null) {
            this.logDebug("[PRN]Error: GcPRNInit() needs to be called first");
            return false;
        }

        // flag false queues bands with mode 3 and flag true with mode 2.
        int bandMode = !flag ? 3 : 2;
        // State 2 starts a new job. It resets the counters, sends any buffered text as one band
        // and installs a fresh 8192-char buffer before switching printState to 3.
        if(this.printState == 2) {
            this.lineCount = 0;
            this.m_index = 0;
            this.lineIndex[0] = 0;
            this.advanceFlag = 0;
            this.textLength = 0;
            this.lineState[0] = 1;
            this.blockIndex = 0;
            this.columnCounter = 0;
            this.paperAngle = 90;
            this.prepareBlocks();
            if(this.bufferPos[0] > 0 && !this.enqueueBand(this.textBuffer, this.bufferPos[0], bandMode)) {
                return false;
            }

            // textBuffer and bufferCapacity must stay the same size. bufferPos[0] holds the fill
            // level.
            this.textBuffer = new char[8192];
            this.bufferPos[0] = 0;
            this.bufferCapacity = 8192;
            // When the queue does not drain, the call reports success without starting the job and
            // leaves printState at 2.
            if(!this.drainQueue()) {
                return true;
            }

            if(this.api != null) {
                this.api.setBarcodeType(this.barcodeType);
                this.api.setBarcodeHeight(this.barcodeHeight);
                if(this.api.printText(this.pendingText, this.textLength, flag)) {
                    return true;
                }

                if(this.stopDevice()) {
                    return true;
                }
            }

            this.printState = 3;
            this.setDarkness(1);
            boolean rightToLeft = false;
            if(this.printDriver.getTextMode() == 1) {
                // When the driver finds characters that need shaping, pendingText and textLength
                // are replaced by the reshaped text. The direction then comes from the driver.
                char[] text = this.pendingText;
                int length = this.textLength;
                if(this.printDriver.scanText(1, text, 0, length) > 0) {
                    char[] shaped = new char[this.textLength];
                    this.textLength = this.printDriver.reshapeText(text, length, shaped);
                    this.pendingText = shaped;
                    rightToLeft = this.printDriver.isRightToLeft();
                    this.extendedMode = rightToLeft;
                }
            }

            // arabicMode 1 forces extended mode on and 2 forces it off. Any other value keeps the
            // direction the driver detected.
            if(this.arabicMode == 1) {
                this.extendedMode = true;
            }
            else if(this.arabicMode == 2) {
                this.extendedMode = false;
            }

            // flags 2 sizes the run from textTableB, flags 4 from textTableA, and any other value
            // from textTableC.
            if(this.flags == 2) {
                this.blockCount = textTableB.length;
            }
            else if(this.flags == 4) {
                this.blockCount = textTableA.length;
            }
            else {
                this.extendedMode = rightToLeft;
                if(this.arabicMode == 1) {
                    this.extendedMode = true;
                }
                else if(this.arabicMode == 2) {
                    this.extendedMode = false;
                }

                this.blockCount = textTableC.length;
            }

            this.waitTicks2 = 150;
            // After GcReadyOn the deadline is 150 ms after it returned. A text print that comes
            // later than that waits 11 ticks instead of 150.
            if(printFlag && System.currentTimeMillis() > this.deadlineMillis) {
                this.waitTicks2 = 11;
            }

            this.onIdle(1);
            if(!this.asyncNotify) {
                this.logDebug("[PRN]print text st");
                this.startWorker();
            }
            else {
                this.logDebug("[PRN]GcPrintText");
                this.GcPrintNotify(true);
            }

            return true;
        }

        // Outside state 2 the current buffer is only queued as a band and replaced, and the worker
        // is notified whether or not the enqueue worked.
        if(!this.enqueueBand(this.textBuffer, this.bufferPos[0], bandMode)) {
            if(this.GcPrintNotify(false)) {
                this.logDebug("[PRN]print str0");
            }

            return false;
        }

        this.textBuffer = new char[8192];
        this.bufferPos[0] = 0;
        this.bufferCapacity = 8192;
        if(this.GcPrintNotify(false)) {
            this.logDebug("[PRN]print str1");
        }

        return true;
    }

    public int GcPrnErrCount(int type) {
        int count = this.errorCountTotal;
        if(type == 1) {
            count = this.errorCountPrimary;
        }
        else if(type == 2) {
            count = this.errorCountSecondary;
        }
        else if(type == 3) {
            count = this.errorCountTertiary;
        }
        else if(type < 0) {
            // A negative type combines the three counters with bitwise OR, not a sum. For example,
            // 1, 2 and 2 give 3, so the result only shows whether any counter is nonzero.
            count = this.errorCountPrimary | this.errorCountSecondary;
            count |= this.errorCountTertiary;
        }

        return count;
    }

    public void GcPrnPowerOn() {
        this.setDarkness(1);
    }

    public int GcPrnStart() {
        int previous = this.darkness;
        this.setDarkness(1);
        this.logDebug("[PRN]prnStart");
        // The 180 ms wait is skipped when darkness was already 1 before this call.
        if(previous != 1) {
            this.waitMillis(180);
        }

        return this.printDriver.start();
    }

    public int GcPrnStop() {
        this.logDebug("[PRN]prnStop");
        this.ClosePrnDev();
        this.setDarkness(0);
        return 1;
    }

    public synchronized boolean GcReadyOn() {
        log("GcReadyOn");
        if(!this.isEvsavexDev) {
            this.logDebug("[PRN]Error: no found device");
            return false;
        }

        // With an api connection nothing local is prepared.
        if(this.api != null) {
            return true;
        }

        if(this.initHandler == null) {
            this.logDebug("[PRN]Error: GcPRNInit() needs to be called first");
            return false;
        }

        // The worker is started only when the status is 0 and notification is synchronous. In
        // every other case the call still returns true.
        if(this.GcGetPrnStatus() == 0 && !this.asyncNotify) {
            this.prepareBlocks();
            this.lineCount = 0;
            this.m_index = 0;
            this.advanceFlag = 0;
            this.setDarkness(1);
            this.paperAngle = 90;
            this.printState = 2;
            this.flags = 4;
            this.blockCount = textTableA.length;
            this.waitTicks2 = 150;
            this.bitmapRow = 0;
            this.onIdle(0);
            this.log("[PRN]print st0");
            this.startWorker();
            // This arms the shortened wait used by the next GcPrintText.
            this.deadlineMillis = System.currentTimeMillis() + 150;
            this.delayedPrint = true;
            return true;
        }

        return true;
    }

    public int GcRstPrnStatus(boolean hasError, int maxRetries) {
        // With autoRecover on, even calls without an error add to the count.
        if(!this.autoRecover && !hasError) {
            this.errorRetryCount = 0;
        }
        else if(++this.errorRetryCount > (maxRetries < 5 ? 5 : maxRetries)) {
            this.ClosePrnDev();
            this.GcPrnStart();
        }

        return this.errorRetryCount;
    }

    public void GcSeLanguageType(int language, int codePage) {
        // The low 4 bits of language and the code page shifted left by 4 are packed together. For
        // example, language 2 with code page 3 gives 0x32. The api receives both values unpacked
        // and untruncated.
        this.languageType = (codePage << 4) | (language & 15);
        this.printDriver.setLanguage(this.languageType);
        if(this.api != null) {
            this.api.setLanguageType(language, codePage);
        }
    }

    public void GcSendBluetoothData(byte[] data) {
        if(this.api != null) {
            this.api.sendBluetoothData(data);
        }
    }

    public void GcSetAlignMidMode(int mode) {
        this.alignMidMode = mode;
        if(this.api != null) {
            this.api.setAlignMidMode(mode);
        }
    }

    public void GcSetAlignRightMode(int mode) {
        this.alignRightMode = mode;
        if(this.api != null) {
            this.api.setAlignRightMode(mode);
        }
    }

    public void GcSetArabMode(int mode) {
        this.arabicMode = mode;
        // Values of 3 and above reset to 0. Negative values are stored as given.
        if(mode >= 3) {
            this.arabicMode = 0;
        }

        if(this.api != null) {
            this.api.setArabMode(this.arabicMode);
        }
    }

    public void GcSetBarcodeHeight(int height) {
        this.barcodeHeight = height;
    }

    public void GcSetBarcodeType(int type) {
        this.barcodeType = type;
    }

    public void GcSetBitmapBrightness(int value) {
        // The value packs threshold in bits 0-7, gamma in bits 8-15 and offset in bits 16-23. For
        // example, 0x0A1480 gives threshold 128, gamma 20 and offset 10. Gamma and offset are
        // stored even when the threshold is rejected.
        this.bitmapGamma = value >> 8 & 255;
        this.bitmapOffset = value >> 16 & 255;
        value &= 255;
        // Thresholds of 254 and up are clamped to 250. Below 10 the previous threshold is kept.
        if(value >= 254) {
            value = 250;
        }

        if(value < 10) {
            return;
        }

        this.threshold = value;
    }

    public void GcSetBitmapParam(boolean isAlpha, boolean isColor, int r0Sp, int adjLevel, int blkMax, double enlargeScale, int colLevel, boolean disNewLine, boolean disBorder) {
        this.alphaEnabled = isAlpha;
        this.colorEnabled = isColor;
        this.adjustLevel = r0Sp;
        this.adjustLevel2 = adjLevel;
        this.blockMax = blkMax;
        // The scale is stored in hundredths, truncated. For example, 2.5 gives 250 and 12 is
        // capped at 1000. Any scale under 1.0 gives 0.
        this.enlargeLevel = ((int)(enlargeScale * 100));
        if(this.enlargeLevel > 1000) {
            this.enlargeLevel = 1000;
        }
        else if(this.enlargeLevel < 100) {
            this.enlargeLevel = 0;
        }

        this.columnLevel = colLevel;
        this.borderFlag = ((disNewLine)) ? 1 : 0;
        this.contrast = ((disBorder)) ? 1 : 0;
        if(this.api != null) {
            StringBuilder sb = new StringBuilder("isAlpha=");
            String flag = ";";
            app.text.TextBuilder.appendField(sb, ((this.alphaEnabled)) ? 1 : 0, flag, "isColor", "=");
            app.text.TextBuilder.appendField(sb, ((this.colorEnabled)) ? 1 : 0, flag, "r0Sp", "=");
            app.text.TextBuilder.appendField(sb, this.adjustLevel, flag, "adjLevel", "=");
            app.text.TextBuilder.appendField(sb, this.adjustLevel2, flag, "blkMax", "=");
            app.text.TextBuilder.appendField(sb, this.blockMax, flag, "enlargeLevel", "=");
            app.text.TextBuilder.appendField(sb, this.enlargeLevel, flag, "colLevel", "=");
            app.text.TextBuilder.appendField(sb, this.columnLevel, flag, "disNewLine", "=");
            app.text.TextBuilder.appendField(sb, this.borderFlag, flag, "disBorder", "=");
            sb.append(this.contrast).append(flag);
            this.api.setBitmapParams(sb.toString());
        }
    }

    public void GcSetBitmapRecycleStatus(boolean status) {
        this.recycleSource = status;
    }

    /**
     * Unlike GcSetBitmapBrightness, these values are stored without range checks.
     */
    public void GcSetBitmapTextBrightness(int th, int gamma, int offset) {
        this.threshold = th;
        this.bitmapGamma = gamma;
        this.bitmapOffset = offset;
    }

    public void GcSetBluetoothAlign(boolean alignFlag) {
        // The flag is cleared first and is set only while bluetoothAlign is 0.
        this.bluetoothAlignFlag = false;
        if(this.bluetoothAlign == 0) {
            this.bluetoothAlignFlag = alignFlag;
        }
    }
}
