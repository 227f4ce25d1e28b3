/*
 * Offers a static printing facade over a single GCAndroidPrint, built with singleton true in the
 * static initializer and reached through the private instance field. Drawing calls and barcode or
 * layout setters forward to it directly without locking. Printing, density, speed and PDF-listener
 * calls first take the shared lock and start the service with the instance's callback, so none of
 * them needs an earlier explicit start. stopService takes the same lock. The started flag and the
 * printer are reached only through static accessors that take an instance, and getLock hands the
 * same lock to other code.
 */
package com.evsavex.gcprinter;

import callback.PrintServiceCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

public class GcPrinterUtils {
    
    private static final GcPrinterUtils instance;
    /**
     * Serialises each service start together with the operation that follows it, so calls that use
     * this lock run one at a time.
     */
    private static final Object lock = new Object();
    private final GCAndroidPrint gcPrint;
    
    /**
     * Only changed through setStarted and only read through isStarted.
     */
    private boolean started = false;
    
    /**
     * Created during construction with this object, so the callback refers back to the instance
     * that owns it.
     */
    private final ServiceCallback serviceCallback = new PrintServiceCallback(this);
    
    static {
        instance = new GcPrinterUtils(true);
    }
    
    public GcPrinterUtils(boolean singleton) {
        gcPrint = new GCAndroidPrint(singleton);
    }
    
    /**
     * The type is stored even when content is null or empty; the method then returns without
     * drawing.
     */
    public static void drawBarcode(String content, int align, int barcodeType) {
        instance.gcPrint.GcSetBarcodeType(barcodeType);
        if (content == null || content.length() <= 0) {
            return;
        }
        instance.gcPrint.GcDrawBarcode(content.toCharArray(), align);
    }
    
    /**
     * Type and height are both stored before the empty check, so they stay in effect for later
     * barcodes.
     */
    public static void drawBarcode(String content, int align, int barcodeType, int height) {
        instance.gcPrint.GcSetBarcodeType(barcodeType);
        instance.gcPrint.GcSetBarcodeHeight(height);
        if (content == null || content.length() <= 0) {
            return;
        }
        instance.gcPrint.GcDrawBarcode(content.toCharArray(), align);
    }
    
    /**
     * alignLeft and any unknown value put the text in the left column; center and right pass
     * fontSize only for their own column and 0 for the others.
     */
    public static void drawCustom(String content, int fontSize, int align) {
        switch (align) {
        case alignLeft:
        default:
            drawText(content, fontSize, null, 0, null, 0);
            break;
        case alignCenter:
            drawText(null, 0, content, fontSize, null, 0);
            break;
        case alignRight:
            drawText(null, 0, null, 0, content, fontSize);
            break;
        }
    }
    
    public static int drawFormatText(String content, String format) {
        return instance.gcPrint.GcDrawFormatText(content, format);
    }
    
    public static void drawLeftRight(String left, int leftSize, String right, int rightSize) {
        drawText(left, leftSize, null, 0, right, rightSize);
    }
    
    public static void drawNewLine() {
        // A single space in the left column, with small size in all three slots, produces a blank
        // line.
        drawText(" ", fontSmall, null, fontSmall, null, fontSmall);
    }
    
    public static void drawOneLine() {
        // Thirty underscores in the left column; the overload below lets the caller choose the
        // font size.
        drawText("______________________________", fontSmall, null, 0, null, 0);
    }
    
    public static void drawOneLine(int fontSize) {
        drawText("______________________________", fontSize,null, 0, null, 0);
    }
    
    public static void drawText(String left, int leftSize, String center, 
            int centerSize, String right, int rightSize) {
        instance.gcPrint.GcDrawText(left, leftSize, center, centerSize, 
                right, rightSize);
    }
    
    public static void drawText(String left, int leftSize, String center, 
            int centerSize, String right, int rightSize, boolean enlarged) {
        // The marker is code point 0x2F8, the same one that PrintItemBuilder.parseFormattedText
        // reads as its enlarge flag.
        String prefix;
        if (enlarged) {
            // only the first non-empty segment gets the enlarge marker
            prefix = String.valueOf((char)0x2F8);
            if (!TextUtils.isEmpty(left)) {
                left = prefix + left;
                prefix = "";
            }
            if (!TextUtils.isEmpty(center)) {
                center = prefix + center;
                prefix = "";
            } 
            if (!TextUtils.isEmpty(right)) {
                right = prefix + right;
            }
        }
        drawText(left, leftSize, center, centerSize, right, rightSize);
    }
    
    public static int getPrintStatus() {
        return instance.gcPrint.GcGetPrnStatus();
    }
    
    public static boolean isDeviceOn() {
        return instance
                .gcPrint
                .isDeviceConnected();
    }
    
    public static boolean isDeviceSupport() {
        return instance
                .gcPrint
                .isDeviceSupportPrint();
    }
    
    /**
     * The service is started under the lock before printing; trim is passed through unchanged.
     */
    public static void printBitmap(Context context, Bitmap bitmap, int align, boolean trim) {
        synchronized (lock) {
            instance.gcPrint.GcStartService(context, instance.serviceCallback);
            instance.gcPrint.GcPrintBitmap(bitmap, align, trim);
        }
    }
    
    public static void printJson(Context context, String json) {
        synchronized (lock) {
            instance.gcPrint.GcStartService(context, instance.serviceCallback);
            instance.gcPrint.GcPrintJson(json);
        }
    }
    
    public static void printText(Context context) {
        // Defaults feedBack to true.
        printText(context, true);
    }
    
    public static void printText(Context context, boolean feedBack) {
        synchronized (lock) {
            instance.gcPrint.GcStartService(context, instance.serviceCallback);
            instance.gcPrint.GcPrintText(feedBack);
        }
    }
    
    public static void setApiPackage(String apiPackage) {
        instance.gcPrint.setApiPackage(apiPackage);
    }
    
    public static void setBarcodeHeight(int height) {
        instance.gcPrint.GcSetBarcodeHeight(height);
    }
    
    public static void setBarcodeType(int barcodeType) {
        instance.gcPrint.GcSetBarcodeType(barcodeType);
    }
    
    public static void setLayoutMode(int mode) {
        instance.gcPrint.GcSetLayoutMode(mode);
    }
    
    public static void setMsgHandler(Handler handler) {
        instance.gcPrint.GcSetMsgHandler(handler);
    }
    
    public static void setPdfListener(Context context, DataCallback callback,
            String cacheFile) {
        synchronized (lock) {
            instance.gcPrint.GcStartService(context, instance.serviceCallback);
            instance.gcPrint.GcSetPdfListener(callback, cacheFile);
        }
    }
    
    public static void setPrintDensity(Context context, int value) {
        synchronized (lock) {
            instance.gcPrint.GcStartService(context, instance.serviceCallback);
            instance.gcPrint.GcSetDensity(value);
        }
    }
    
    public static void setPrintSpeed(Context context, int value) {
        synchronized (lock) {
            instance.gcPrint.GcStartService(context, instance.serviceCallback);
            instance.gcPrint.GcSetSpeed(value);
        }
    }
    
    /**
     * Passes true to GcStopService while holding the same lock as the start calls, so it cannot
     * run in the middle of one of them.
     */
    public static void stopService() {
        synchronized (lock) {
            instance.gcPrint.GcStopService(true);
        }
    }

    /**
     * Barcode type codes run from 0x00 to 0x08, with 0x80 as the separate QR code value.
     */
    public final static int barcodeUpca = 0x00;
    public final static int barcodeUpce = 0x01;
    public final static int barcodeEan8 = 0x02;
    public final static int barcodeEan13 = 0x03;
    public final static int barcodeCode128 = 0x04;
    public final static int barcodeCode39 = 0x05;
    public final static int barcodeCodeBar = 0x06;
    public final static int barcodeItf = 0x07;
    public final static int barcodeCode93 = 0x08;
    public final static int barcodeQrCode = 0x80;
    
    /**
     * These alignment values equal the LEFT, CENTER and RIGHT segment numbers in PrintItemBuilder.
     */
    public final static int alignLeft = 1;
    public final static int alignCenter = 2;
    public final static int alignRight = 3;
    
    public final static int fontDefault = 0;
    public final static int fontSmall = 1;
    public final static int fontMedium = 2;
    public final static int fontBig = 3;
    public final static int fontDoubleHeight = 4;
    public final static int fontDoubleWidth = 5;
    public final static int fontSmallBold = 6;
    public final static int fontMediumBold = 7;
    public final static int fontBigBold = 8;
    public final static int fontDoubleHeightBold = 9;
    public final static int fontDoubleWidthBold = 10;
    
    public static Object getLock() {
        return lock;
    }

    /**
     * These static accessors take the instance explicitly, so any code holding an instance can
     * read or set its state.
     */
    public static void setStarted(GcPrinterUtils instance,
            boolean started) {
        instance.started = started;
    }

    public static boolean isStarted(GcPrinterUtils instance) {
        return instance.started;
    }

    public static GCAndroidPrint getPrinter(GcPrinterUtils instance) {
        return instance.gcPrint;
    }
}
