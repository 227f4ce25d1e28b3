package com.evsavex.gcprinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

/**
 * The connection GCAndroidPrint prints through when a print service is used; PrinterClient binds
 * the service app and implements it.
 */
public abstract class PrintConnection {
    public abstract boolean isPrinterIdle();

    public abstract int getPaperWidth();

    public abstract int getDefaultPaperType();

    public abstract int getPaperHeight();

    public abstract boolean queueWalkPaper(int lines);

    public abstract void setExtendFlags(boolean useExt1, boolean useExt2);

    public abstract boolean queueBitmap(Bitmap bitmap, int x, int y, boolean cut);

    public abstract boolean queueBitmapEx(Bitmap bitmap, int x, int y, boolean mirror, boolean cut, int mode);

    public abstract boolean queueBitmapArray(Bitmap bitmap, int[] pixels);

    public abstract boolean setDataCallback(DataCallback callback, String flag);

    public abstract boolean connect(ServiceCallback callback);

    public abstract boolean setPrintCallback(PrintCallback callback);

    public abstract boolean queueText(String text);

    public abstract boolean queueCharText(char[] text, int length, boolean cut);

    public abstract boolean disconnect(boolean immediate);

    public abstract void setQrCodeParams(int qrCodeType, int qrCodeSize, int qrCodeLevel, int qrCodeMask);

    public abstract void queueSetText(String text);

    public abstract void queueRawData(byte[] data);

    public abstract void setFontSize(int size, int width, int height, int spacing);

    public abstract void setLanguage(int type, int subType);

    public abstract void queueExtendFlag(boolean flag);

    public abstract void queueCommandBytes(byte[] data);

    public abstract boolean setRealTimeMonitoring(boolean monitoring);

    public abstract Context getContext();

    public abstract boolean isDeviceOn();

    public abstract void setSpeed(int speed);

    public abstract void setFontType(int fontType);

    public abstract void setAlignMidMode(int alignMidMode);

    public abstract void setApiPackage(String apiPackage);

    public abstract void setBarcodeHeight(int barcodeHeight);

    public abstract void setBarcodeType(int barcodeType);

    public abstract void setDensity(int density);

    public abstract void setMsgHandler(Handler handler);

    public abstract void setAlignRightMode(int alignRightMode);

    public abstract void setArabMode(int arabMode);

    public abstract void setDefaultFonts(int defaultFonts);

    public abstract void setPrintMusic(int musicId);

    public abstract void setExtendCtrl30(int ctrl30);
}
