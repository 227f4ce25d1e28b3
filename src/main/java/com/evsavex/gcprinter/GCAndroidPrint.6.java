package com.evsavex.gcprinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.evsavex.drv.print;

import app.driver.PrintWorker;
import app.driver.RunningFlag;

public class GCAndroidPrint {
    private static final int DEFAULT_MODE = 2;
    private static final int[] ALT_ROW_TABLE;
    private static final int[] ROW_TABLE;

    private int waitTicks2 = 0;
    private int speed = 9;
    private int density = 6;
    private int printState = 2;
    private int lineCount = 0;
    private boolean delayedPrint = false;
    private long deadlineMillis = 0;
    private boolean autoRecover = false;
    private int advanceFlag = 0;
    private int m_index = 0;
    private int paperAngle = 0;
    private int flags = 0;
    private int threshold = 188;
    private int bitmapGamma = 0;
    private int bitmapOffset = 0;
    private int blockCount = 0;
    private int deviceStatus = 0;
    private boolean alphaEnabled = false;
    private boolean colorEnabled = false;
    private int adjustLevel2 = 0;
    private int enlargeLevel = 0;
    private boolean recycleSource = false;
    private int formatWidth = 0;
    private int lastStatus = 0;
    private int missPaperStatus = 0;
    private int[] bufferPos = new int[2];
    private char[] textBuffer = new char[8192];
    private int queueHead = 0;
    private int queueTail = 0;
    private int blockTotal = 41;
    private int bitmapRow = 0;
    private boolean isEvsavexDev = false;
    private boolean debugEnabled = false;
    private DeviceConnection api = null;
    private final RunningFlag printLock;
    private Handler mHandler;
    private String apiPackage;
    private boolean initialized;
    private boolean asyncNotify;
    private boolean stopRequested;
    private print printDriver;
    private PrintWorker initHandler;
    private Thread workerThread;
    private GCThreadListener threadListener;

    public int GcDrawFormatText(String str) {
        return GcDrawFormatText(str.toCharArray(), null);
    }

    public int GcDrawFormatText(String str, String params) {
        char[] textChars = str.toCharArray();
        if (params == null) {
            return GcDrawFormatText(textChars, null);
        }
        return GcDrawFormatText(textChars, params.toCharArray());
    }

    public int GcDrawFormatText(char[] chars) {
        return GcDrawFormatText(chars, null);
    }

    public int GcDrawFormatText(char[] text, char[] params) {
        logWithData("draw fmt text:", text);
        if (text == null || text.length < 1) {
            return 0;
        }
        char[] processed = convertEscapes(text, params, 1);
        if (processed != null) {
            appendText(processed);
            // The count returned is the input length, not the length after escapes are converted.
            // A failed conversion returns 0.
            return text.length;
        }
        return 0;
    }

    public int GcDrawText(String left, int leftAlign, String middle, int midAlign, String right, int rightAlign) {
        // Empty strings become null, so that column emits nothing.
        char[] leftChars = (left != null && left.length() > 0) ? left.toCharArray() : null;
        char[] middleChars = (middle != null && middle.length() > 0) ? middle.toCharArray() : null;
        char[] rightChars = (right != null && right.length() > 0) ? right.toCharArray() : null;
        return GcDrawText(leftChars, leftAlign, middleChars, midAlign, rightChars, rightAlign);
    }

    public int GcDrawText(char[] left, int leftAlign, char[] middle, int midAlign, char[] right, int rightAlign) {
        int totalLen = 0;
        // Without a device or a prior GcPRNInit() nothing is buffered, and 0 is returned.
        if (!isEvsavexDev) {
            logLine("[PRN]Error: no found device");
            return 0;
        }
        if (initHandler == null) {
            logLine("[PRN]Error: GcPRNInit() needs to be called first");
            return 0;
        }
        log("draw text");

        if (left != null && left.length > 0) {
            logWithData("draw left text:", left);
            // The left column writes an alignment code only when leftAlign is above 1. The middle
            // and right columns always write their marker and code.
            if (leftAlign > 1) {
                char align = alignCode(leftAlign);
                // Codes above 0x1000 are sent as the 0x02ef prefix followed by the low 12 bits.
                if (align > 0x1000) {
                    appendChar((char) 0x02ef);
                    align = (char)(align & 0xfff);
                }
                appendChar(align);
            }
            int len = appendText(left);
            totalLen += len;
        }

        if (middle != null && middle.length > 0) {
            logWithData("draw mid text:", middle);
            char align = alignCode(midAlign);
            appendChar((char) 0x02f9);
            if (align > 0x1000) {
                appendChar((char) 0x02ef);
                align = (char)(align & 0xfff);
            }
            appendChar(align);
            int len = appendText(middle);
            totalLen += len;
        }

        if (right != null && right.length > 0) {
            logWithData("draw right text:", right);
            char align = alignCode(rightAlign);
            appendChar((char) 0x02fa);
            if (align > 0x1000) {
                appendChar((char) 0x02ef);
                align = (char)(align & 0xfff);
            }
            appendChar(align);
            int len = appendText(right);
            totalLen += len;
        }

        // Terminate the line unless the buffer already ends with a line break
        if (totalLen > 0 && bufferPos[0] > 0) {
            char lastChar = textBuffer[bufferPos[0] - 1];
            if (lastChar != 0x0d && lastChar != '\n') {
                appendChar((char) 0x0d);
            }
        }

        return totalLen;
    }

    public Bitmap GcFormatBitmap(Bitmap bitmap, int width, int height, int mode) {
        return bitmap;
    }

    public Bitmap GcFormatBitmap(Bitmap bitmap, int width, boolean doProcess) {
        formatWidth = width;
        return GcFormatBitmap(bitmap, doProcess);
    }

    public Bitmap GcFormatBitmap(Bitmap bitmap, boolean doProcess) {
        if (bitmap == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // formatWidth is clamped so it never exceeds the bitmap's own width.
        if (formatWidth > width) {
            formatWidth = width;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int pixCount = width * height;
        int[] outPixels = new int[pixCount];
        // Bitmaps of fewer than 26 pixels still get a 104-entry output buffer.
        if (pixCount < 26) {
            outPixels = new int[104];
        }

        saveState(outPixels, 0, 0, alphaEnabled, colorEnabled);

        // The result packs the new width in the high and the new height in the low 16 bits
        int a = printDriver.a(pixels, outPixels, width, height, 0, 0, doProcess ? 1 : 0, 1);
        int newW = width;
        int newH = height;
        // If the result is 1 or less, or its low 16 bits are zero, the original size is kept. For
        // example, 0x01800040 gives width 384 and height 64.
        if (a > 1) {
            if ((a & 0xffff) > 0) {
                newW = (a >> 16) & 0xffff;
                newH = a & 0xffff;
            }
        }
        return Bitmap.createBitmap(outPixels, newW, newH, Bitmap.Config.ARGB_8888);
    }

    public String GcGetAlgString(String key, String data, String algName, String extra, int flags) {
        String algorithm = algName;
        // The suffix is joined with "_" only when both the name and the suffix are non-empty;
        // otherwise algName is used as given.
        if (extra != null && extra.length() > 0 && algName != null && algName.length() > 0) {
            StringBuilder sb = new StringBuilder(algName);
            sb.append("_");
            sb.append(extra);
            algorithm = sb.toString();
        }
        return printDriver.a(key, data, algorithm, 0, flags, 4);
    }

    public int[] GcGetBitmapData(Bitmap bitmap, int[] info, int align, int type, int mode) {
        int grey = GcGetBitmapGreyParam(threshold, bitmapGamma, bitmapOffset);
        return GcGetBitmapData(bitmap, info, align, type, mode, grey);
    }

    public synchronized int[] GcGetBitmapData(Bitmap bitmap, int[] size, int align, int type, int mode, int grey) {
        if (bitmap == null) {
            return null;
        }

        Bitmap resized = bitmap;
        int bmpWidth = bitmap.getWidth();

        if (bmpWidth < align) {
            int offset = 0;
            boolean bleedLeft = false;
            // Type 3 pads on the left by the full gap, type 2 centres, type 0 sets the flag, and
            // any other type uses offset 0 without the flag.
            if (type == 3) {
                offset = align - bmpWidth;
            } else if (type != 2) {
                if (type == 0) {
                    bleedLeft = true;
                }
            } else {
                offset = (align - bmpWidth) / 2;
            }
            resized = BitmapScaler.fitBitmapWidth(bitmap, offset, align, bleedLeft);
        } else if (bmpWidth > align) {
            resized = BitmapScaler.fitBitmapWidth(bitmap, 0, align, false);
        } else {
            // With mode 4 and an exact width, the caller's bitmap is read directly and is not
            // recycled below.
            if (mode != 4) {
                resized = Bitmap.createBitmap(bitmap);
            }
        }

        if (resized == null) {
            return null;
        }

        int w = resized.getWidth();
        int h = resized.getHeight();
        // size is written only when it has room for width and height. A shorter or null array is
        // left alone.
        if (size != null && size.length > 1) {
            size[0] = w;
            size[1] = h;
        }

        int[] pixels = new int[resized.getWidth() * resized.getHeight()];
        resized.getPixels(pixels, 0, w, 0, 0, w, h);

        if (resized != bitmap) {
            resized.recycle();
        }

        int[] output = new int[pixels.length];
        if (mode == 1) {
            printDriver.a(pixels, output, w, h, DEFAULT_MODE);
        } else if (mode == 3) {
            printDriver.a(pixels, output, w, h, 1);
        } else if (mode == 4) {
            // grey packs three 8-bit parameters. For example, 0x0A14BC gives p1 188, p2 20 and p3
            // 10; bits above 23 are ignored.
            int p1 = grey & 0xff;
            int p2 = (grey >> 8) & 0xff;
            int p3 = (grey >> 16) & 0xff;
            printDriver.a(pixels, output, w, h, 3, p1, p2, p3);
        } else {
            int gray = grey & 0xff;
            printDriver.a(pixels, output, w, h, 0, gray);
        }
        return output;
    }

    public byte[] GcGetBitmapHComData(Bitmap bitmap, int[] size, int align, int type, int mode, int grey, int[] table) {
        if (bitmap == null) {
            return null;
        }

        Bitmap resized = bitmap;
        int bmpWidth = bitmap.getWidth();

        if (bmpWidth < align) {
            int offset = 0;
            boolean isRight = false;
            if (type == 3) {
                offset = align - bmpWidth;
            } else if (type != 2) {
                if (type == 0) {
                    isRight = true;
                }
            } else {
                offset = (align - bmpWidth) / 2;
            }
            resized = BitmapScaler.fitBitmapWidthRows(bitmap, offset, align, isRight);
        } else if (bmpWidth > align) {
            resized = BitmapScaler.fitBitmapWidthRows(bitmap, 0, align, false);
        } else if (mode != 4) {
            resized = Bitmap.createBitmap(bitmap);
        }

        if (resized == null) {
            return null;
        }

        int w;
        int h = resized.getHeight();
        if (size != null && size.length > 1) {
            // Width in bytes, rounded up to whole bytes
            w = resized.getWidth();
            // Example: width 385 gives 48 + 1 = 49 bytes, and width 384 gives exactly 48.
            size[0] = w >> 3;
            if ((w & 7) > 0) {
                size[0] = (w >> 3) + 1;
            }
            size[1] = h;
        } else {
            w = resized.getWidth();
        }

        int[] pixels = new int[resized.getWidth() * resized.getHeight()];
        resized.getPixels(pixels, 0, w, 0, 0, w, h);

        if (resized != bitmap) {
            resized.recycle();
        }

        // The output has one byte per pixel, not the packed byte width reported in size[0].
        byte[] output = new byte[pixels.length];
        if (mode == 1) {
            printDriver.a(pixels, output, table, w, h, DEFAULT_MODE);
        } else if (mode == 3) {
            printDriver.a(pixels, output, table, w, h, 1);
        } else if (mode == 4) {
            int p1 = grey & 0xff;
            int p2 = (grey >> 8) & 0xff;
            int p3 = (grey >> 16) & 0xff;
            printDriver.a(pixels, output, table, w, h, 3, p1, p2, p3);
        } else {
            int gray = grey & 0xff;
            printDriver.a(pixels, output, table, w, h, 0, gray);
        }
        return output;
    }

    public int GcGetDensity() {
        return density;
    }

    public int GcGetEnlargeLevel() {
        return enlargeLevel;
    }

    public synchronized String GcGetJniVer() {
        log("JniVer");
        if (!isEvsavexDev) {
            return "";
        }
        // The version is not read while the printer reports busy (status 1).
        if (GcGetPrnStatus() == 1) {
            return "BUSY";
        }
        GcPrnStart();
        char[] chars = printDriver.i();
        if (chars == null) {
            if (api != null) {
                return "SYSPRN";
            }
            return "NULL";
        }
        return String.valueOf(chars);
    }

    public Bitmap GcGetPrintBitmap(Bitmap bitmap, int format, boolean doProcess) {
        return GcGetPrintBitmap(bitmap, format, alphaEnabled, adjustLevel2, doProcess);
    }

    public Bitmap GcGetPrintBitmap(Bitmap bitmap, int format, boolean alpha, int adjust2, boolean doProcess) {
        return bitmap;
    }

    public synchronized String GcGetPrinterVer() {
        log("printerVer");
        if (!isEvsavexDev) {
            return "";
        }
        if (GcGetPrnStatus() == 1) {
            return "BUSY";
        }
        GcPrnStart();
        char[] chars = printDriver.j();
        if (chars == null) {
            if (api != null) {
                return "SYSPRN";
            }
            return "NULL";
        }
        return String.valueOf(chars);
    }

    public synchronized int GcGetPrnMissPaperStatus() {
        log("get miss paper status");
        if (api != null) {
            int status = api.getMissPaperStatus();
            // A negative value from the service counts as a failed query. The cached or local
            // value is used unless stopDevice() reports true.
            if (status >= 0) {
                missPaperStatus = status;
                return missPaperStatus;
            }
            if (stopDevice()) {
                return 0;
            }
        }
        if (initHandler == null) {
            logLine("[PRN]Error: GcPRNInit() needs to be called first");
            return 0;
        }
        // While a job is running, the cached value is returned instead of querying the device.
        if (printState != 2) {
            return missPaperStatus;
        }
        GcPrnStart();
        // autoRecover is true only for the duration of this one status read.
        autoRecover = true;
        missPaperStatus = readStatus();
        autoRecover = false;
        return missPaperStatus;
    }

    /**
     * A status from the service is returned as is. Locally, states 0-2 report 0 (idle),
     * deviceStatus 1 maps to 2, 2 maps to 3, and anything else reports 1 (busy).
     */
    public int GcGetPrnStatus() {
        if (api != null) {
            return api.getStatus();
        }
        if (printState <= 2) {
            return 0;
        }
        if (deviceStatus == 1) {
            return 2;
        }
        if (deviceStatus == 2) {
            return 3;
        }
        return 1;
    }

    public synchronized int GcGetPrnTemperature() {
        log("get Temperature");
        if (api != null) {
            int temp = api.getTemperature();
            if (temp >= 0) {
                lastStatus = temp;
                return lastStatus;
            }
            if (stopDevice()) {
                // 26 is returned when the service query fails and stopDevice() reports true.
                return 26; // 0x1a
            }
        }
        if (initHandler == null) {
            logLine("[PRN]Error: GcPRNInit() needs to be called first");
            return 0;
        }
        if (printState != 2) {
            return lastStatus;
        }
        GcPrnStart();
        lastStatus = printDriver.m();
        return lastStatus;
    }

    public int GcGetSpeed() {
        return speed;
    }

    public synchronized void GcPRNFree() {
        // The stop flag is set under printLock before notifying and closing, so a thread that
        // checks the flag under the same lock sees it.
        synchronized (printLock) {
            stopRequested = true;
        }
        GcPrintNotify(true);
        ClosePrnDev();
        logLine("[PRN]prnFree");
        setDarkness(0);
        asyncNotify = false;
        onIdle(0);
        mHandler = null;
        apiPackage = null;
        // Resetting to DEFAULT_MODE (2) makes GcGetPrnStatus report 0 after the printer is freed.
        printState = DEFAULT_MODE;
        workerThread = null;
        initHandler = null;
        threadListener = null;
        if (api != null) {
            api.release(true);
            api = null;
        }
        initialized = false;
    }

    public synchronized int GcPRNInit() {
        if (api != null) {
            api.release(true);
            api = null;
        }
        return prnInit();
    }

    public synchronized int GcPRNInit(Context context) {
        if (context != null) {
            if (api != null) {
                // A repeated init with the same Context returns 1 and keeps the current
                // connection.
                if (api.getContext() == context) {
                    return 1;
                }
                api.release(true);
                api = null;
            }
            initApi(context);
            if (api.open((ServiceCallback) null)) {
                if (printDriver != null) {
                    printDriver.e();
                }
            }
        }
        return prnInit();
    }

    public Bitmap GcPasteBitmap(Bitmap bitmap, int x, int y) {
        return bitmap;
    }

    public boolean GcPrintBitmap(Bitmap bitmap) {
        return GcPrintBitmap(bitmap, 1, 0, true);
    }

    public boolean GcPrintBitmap(Bitmap bitmap, int align) {
        return GcPrintBitmap(bitmap, align, 0, true);
    }

    public synchronized boolean GcPrintBitmap(Bitmap bitmap, int align, int type, boolean doProcess) {
        // The delayed flag is cleared before any early return, so it affects only this call, even
        // if this call fails or takes the queued path.
        boolean isDelayed = delayedPrint;
        delayedPrint = false;

        if (debugEnabled) {
            logLine("print bitmap:align=" + align + ",type=" + type + ",auto=" + doProcess);
        }

        if (bitmap == null) {
            return true;
        }

        // If the service prints, the call ends. If it fails, the call ends only when stopDevice()
        // reports true; otherwise printing falls through to the local driver.
        if (api != null) {
            if (!api.printBitmap(bitmap, align, type, doProcess)) {
                if (stopDevice()) {
                    return true;
                }
            } else {
                return true;
            }
        }

        if (initHandler == null) {
            logLine("[PRN]Error: GcPRNInit() needs to be called first");
            return false;
        }

        if (!isEvsavexDev) {
            logLine("[PRN]Error: no found device");
            return true;
        }

        int bmpWidth = bitmap.getWidth();
        if (GcGetPrnStatus() != 0) {
            // Printer is busy: append the bitmap to the ring queue unless it is full
            boolean fitted = false;
            // The queue is full when moving the tail one step, wrapping at blockTotal, would land
            // on the head. With blockTotal 41 and tail 40 the next index is 0, so a head of 0
            // means full.
            int idx = queueTail + 1;
            if (idx >= blockTotal) {
                idx = 0;
            }
            if (queueHead == idx) {
                if (GcPrintNotify(false)) {
                    logLine("print bmp busy 0");
                }
                return false;
            }

            Bitmap scaled = bitmap;
            try {
                // 0x180 is 384 pixels. A 200-wide bitmap gets offset 92 with align 2, offset 184
                // with align 3, and the right flag with align 0.
                if (bmpWidth < 0x180) {
                    int offset = 0;
                    boolean isRight = false;
                    if (align == 3) {
                        offset = 0x180 - bmpWidth;
                    } else if (align == 2) {
                        offset = (0x180 - bmpWidth) / 2;
                    } else if (align == 0) {
                        isRight = true;
                    }
                    scaled = BitmapScaler.fitBitmapWidth(bitmap, offset, 0x180, isRight);
                } else if (bmpWidth > 0x180) {
                    scaled = BitmapScaler.fitBitmapWidth(bitmap, 0, 0x180, false);
                } else if (type != 4) {
                    scaled = Bitmap.createBitmap(bitmap);
                }
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError while scaling is not treated as a failure. The untouched
                // source goes to printBitmapInternal instead.
                fitted = true;
                scaled = null;
            }

            if (scaled == null) {
                if (fitted) {
                    return printBitmapInternal(bitmap, align, type, doProcess, recycleSource);
                }
                return false;
            }

            int w = scaled.getWidth();
            int h = scaled.getHeight();
            boolean failed = false;
            int[] pixels = null;
            byte[] rowBuf = null;
            try {
                pixels = new int[scaled.getWidth() * scaled.getHeight()];
                scaled.getPixels(pixels, 0, w, 0, 0, w, h);
                rowBuf = new byte[pixels.length];
            } catch (OutOfMemoryError e2) {
                failed = true;
            }

            if (scaled != bitmap) {
                scaled.recycle();
            }
            if (failed) {
                // The recycle flag is passed as false here, so the source bitmap stays usable
                // after this fallback.
                return printBitmapInternal(bitmap, align, type, doProcess, false);
            }

            // The pixels have already been copied into the array, so recycling the source here
            // does not lose the data being printed.
            if (recycleSource && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            if (type == 1) {
                printDriver.a(pixels, rowBuf, w, h, DEFAULT_MODE);
            } else if (type == 3) {
                printDriver.a(pixels, rowBuf, w, h, 1);
            } else if (type == 4) {
                int v1 = threshold;
                int v2 = bitmapGamma;
                int v3 = bitmapOffset;
                printDriver.a(pixels, rowBuf, w, h, 3, v1, v2, v3);
            } else {
                int v1 = threshold;
                printDriver.a(pixels, rowBuf, w, h, 0, v1);
            }

            // The flag is the inverse of doProcess: 1 means no processing was requested.
            int mFash = !doProcess ? 1 : 0;
            if (!enqueueRawRow(rowBuf, w, h, mFash)) {
                if (GcPrintNotify(false)) {
                    logLine("[PRN]print bmp busy 1");
                }
                return false;
            }

            if (GcPrintNotify(false)) {
                logLine("[PRN]print bmp1");
            }
            return true;
        }

        prepareBlocks();
        lineCount = 0;
        m_index = 0;
        advanceFlag = 0;
        setDarkness(1);
        paperAngle = 90;

        boolean failed = false;
        Bitmap scaled = null;
        try {
            if (bmpWidth < 0x180) {
                int offset = 0;
                boolean isRight = false;
                if (align == 3) {
                    offset = 0x180 - bmpWidth;
                } else if (align == 2) {
                    offset = (0x180 - bmpWidth) / 2;
                } else if (align == 0) {
                    isRight = true;
                }
                scaled = BitmapScaler.fitBitmapWidth(bitmap, offset, 0x180, isRight);
            } else if (bmpWidth > 0x180) {
                scaled = BitmapScaler.fitBitmapWidth(bitmap, 0, 0x180, false);
            } else {
                scaled = Bitmap.createBitmap(bitmap);
            }
        } catch (OutOfMemoryError e) {
            failed = true;
            scaled = null;
        }

        if (scaled == null) {
            if (failed) {
                return printBitmapInternal(bitmap, align, type, doProcess, false);
            }
            return false;
        }

        int w = scaled.getWidth();
        int h = scaled.getHeight();
        int[] pixels = null;
        byte[] rowBuf = null;
        try {
            pixels = new int[scaled.getWidth() * scaled.getHeight()];
            scaled.getPixels(pixels, 0, w, 0, 0, w, h);
            rowBuf = new byte[pixels.length];
        } catch (OutOfMemoryError e2) {
            failed = true;
        }

        if (scaled != bitmap) {
            scaled.recycle();
        }
        if (failed) {
            return printBitmapInternal(bitmap, align, type, doProcess, false);
        }

        // printState is raised only after conversion succeeded. Any value above 2 makes
        // GcGetPrnStatus nonzero, so later calls take the queued branch until the state drops
        // back.
        printState = 3;
        if (recycleSource && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        if (type == 1) {
            printDriver.a(pixels, rowBuf, w, h, DEFAULT_MODE);
        } else if (type == 3) {
            printDriver.a(pixels, rowBuf, w, h, 1);
        } else if (type == 4) {
            int v1 = threshold;
            int v2 = bitmapGamma;
            int v3 = bitmapOffset;
            printDriver.a(pixels, rowBuf, w, h, 3, v1, v2, v3);
        } else {
            int v1 = threshold;
            printDriver.a(pixels, rowBuf, w, h, 0, v1);
        }

        int mFash = !doProcess ? 1 : 0;
        if (!enqueueRawRow(rowBuf, w, h, mFash)) {
            return false;
        }

        if (!checkReady()) {
            return false;
        }

        // The table is chosen by flags, and its length becomes the block count for this job.
        int[] rows = (flags == 0) ? ROW_TABLE : ALT_ROW_TABLE;
        blockCount = rows.length;

        long now = System.currentTimeMillis();
        // The short wait of 11 is used only for a delayed print whose deadline has already passed.
        // Every other case waits 150.
        if (isDelayed && now > deadlineMillis) {
            waitTicks2 = 11;
        } else {
            waitTicks2 = 150;
        }

        bitmapRow = 0;
        onIdle(1);

        // With asyncNotify set, the job is handed over by notification. Otherwise a worker is
        // started here.
        if (asyncNotify) {
            logLine("[PRN]print bmp");
            GcPrintNotify(true);
        } else {
            logLine("[PRN]print st");
            startWorker();
        }
        return true;
    }
}
