package com.evsavex.administrator.generalprinter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the print-service app (another app on the terminal) that exports the action
 * com.evsavex.administrator.generalprinter.PrinterService. The host binds this binder in its
 * place. It records what it is asked to print: bitmaps, text, barcodes, paper walks and the
 * extended commands; after each print it tells the registered listeners the job is done
 * (onPrintResult 1). Settings are kept as the last value sent.
 */
public class PrinterServiceStandIn extends GcPrintInterfaceStub {
    public final List<Bitmap> bitmaps = Collections.synchronizedList(new ArrayList<>());
    public final List<String> texts = Collections.synchronizedList(new ArrayList<>());
    /** "cmd:value:text" for each GcSetExtendCtrlII call. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());
    public int walkedLines;
    public int speed = 9;
    public int density = 6;
    private final List<ICallback> listeners = new ArrayList<>();
    private final StringBuilder pending = new StringBuilder();

    private boolean printed() throws RemoteException {
        List<ICallback> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (ICallback listener : copy) {
            if (listener != null) {
                listener.onPrintResult(1, 0, "done");
            }
        }
        return true;
    }

    @Override
    public String getPrintVersion() {
        return "stand-in 1.0";
    }

    @Override
    public int registerListener(ICallback listener) {
        synchronized (listeners) {
            listeners.add(listener);
            return listeners.size();
        }
    }

    @Override
    public void unRegisterListener(int callbackId) {
        synchronized (listeners) {
            if (callbackId >= 1 && callbackId <= listeners.size()) {
                listeners.set(callbackId - 1, null);
            }
        }
    }

    @Override
    public void GcSetRealTimeMonitoringStatus(int nId, boolean enable) {
    }

    @Override
    public void GcGetPrnStatus(int nId) {
    }

    @Override
    public void GcSetSpeed(int nId, int speed) {
        this.speed = speed;
    }

    @Override
    public int GcGetSpeed() {
        return speed;
    }

    @Override
    public void GcSetDensity(int nId, int density) {
        this.density = density;
    }

    @Override
    public int GcGetDensity() {
        return density;
    }

    @Override
    public void GcSetLanguageType(int nId, int type, int codePage) {
    }

    @Override
    public void GcSetAlignMidMode(int nId, int mode) {
    }

    @Override
    public void GcSetAlignRightMode(int nId, int mode) {
    }

    @Override
    public void GcSetArabMode(int nId, int mode) {
    }

    @Override
    public void GcSetDefaultFonts(int nId, int mode) {
    }

    @Override
    public void GcSetFontSize(int nId, int acsciWidth, int acsciHeight, int nHZWidth, int nHZHeight) {
    }

    @Override
    public void GcGetPrnTemperature(int nId) {
    }

    @Override
    public void GcGetPrnMissPaperStatus(int nId) {
    }

    @Override
    public boolean GcSetExtendCtrl(int nId, int cmdType, String funName, int iSetVal, Bitmap temBitmapSrc) throws RemoteException {
        if (temBitmapSrc != null) {
            bitmaps.add(temBitmapSrc);
            return printed();
        }
        return true;
    }

    @Override
    public void GcSetLog(int nId, boolean iCtl) {
    }

    @Override
    public void GcSetFontType(int nId, int fontType) {
    }

    @Override
    public int GcDrawText(int nId, String text, int fontSize, String fontName, int fontStyle, String alignMode, int marginLen) {
        if (text == null) {
            return -1;
        }
        pending.append(text);
        return text.length();
    }

    @Override
    public boolean GcPrintText(int nId, boolean isAutoFeed) throws RemoteException {
        texts.add(pending.toString());
        pending.setLength(0);
        return printed();
    }

    @Override
    public boolean GcCleanBuff(int nId) {
        pending.setLength(0);
        return true;
    }

    @Override
    public void GcSetQrCodeParam(int nId, int version, int ecFault, int moudleSize, int intervalX) {
    }

    @Override
    public boolean GcPrintBitmap(int nId, Bitmap bitmap, int nFlag, int width, boolean isUseThreshold) throws RemoteException {
        if (bitmap == null) {
            return false;
        }
        bitmaps.add(bitmap);
        return printed();
    }

    @Override
    public boolean GcPrintBitmapLevel(int nId, Bitmap bitmap, int nFlag, int width, boolean isUseThreshold,
                                      boolean is_autofeedline, int scaleGray) throws RemoteException {
        return GcPrintBitmap(nId, bitmap, nFlag, width, isUseThreshold);
    }

    @Override
    public boolean GcDrawBarcode(int nId, String codeStr, int codeType, int codeWidth, boolean isDrawCodeDigit) {
        commands.add("barcode:" + codeType + ":" + codeStr);
        return true;
    }

    @Override
    public boolean GcWalkPaper(int nId, int value) {
        walkedLines += value;
        return true;
    }

    @Override
    public boolean GcAutoWalkPaper(int nId) {
        walkedLines++;
        return true;
    }

    @Override
    public void GcSetPrintMusic(int nId, int musicEnable) {
    }

    @Override
    public void GcSetPopupWindow(int nId, boolean startFlag, boolean enable) {
    }

    @Override
    public void GcSetReprint(int nId, int retryFlag) {
    }

    @Override
    public void GcEscPosCmd(int nId, byte[] ascii) {
        commands.add("escpos:" + (ascii == null ? 0 : ascii.length));
    }

    @Override
    public boolean GcSetExtendCtrlII(int nId, int iCmdType, int iSetVal, String tempFontName, int tempFontSize,
                                     String sTempStringSrc, byte[] tempByteSrc) throws RemoteException {
        commands.add(iCmdType + ":" + iSetVal + ":" + (tempFontName != null ? tempFontName : sTempStringSrc));
        // 52: print the PNG file at the path given; 53: print a barcode.
        if (iCmdType == 52 && tempFontName != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(tempFontName);
            if (bitmap == null) {
                return false;
            }
            bitmaps.add(bitmap);
            return printed();
        }
        return iCmdType != 53 || printed();
    }

    @Override
    public boolean GcPrintBitmapAuto(int nId, Bitmap bitmap, int nFlag, int width, int[] content) throws RemoteException {
        return GcPrintBitmap(nId, bitmap, nFlag, width, false);
    }

    /** The PNG bytes of the bitmap are in the shared memory; width is their length. */
    @Override
    public boolean GcPrintBitmapM(int nId, ParcelFileDescriptor mPfd, int nFlag, int width, boolean isUseThreshold) throws RemoteException {
        if (mPfd == null || width <= 0) {
            return false;
        }
        byte[] data = new byte[width];
        // The caller owns the descriptor and closes it, so the stream is left open.
        FileInputStream in = new FileInputStream(mPfd.getFileDescriptor());
        try {
            int off = 0;
            for (int n; off < width && (n = in.read(data, off, width - off)) > 0; ) {
                off += n;
            }
        } catch (IOException e) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, width);
        return bitmap != null && GcPrintBitmap(nId, bitmap, nFlag, width, isUseThreshold);
    }
}
