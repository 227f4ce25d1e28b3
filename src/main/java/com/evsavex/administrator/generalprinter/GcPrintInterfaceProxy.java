package com.evsavex.administrator.generalprinter;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Client side of IGcPrintInterface for a remote binder. Each call writes its arguments in the
 * order GcPrintInterfaceStub.onTransact reads them and blocks until the remote returns.
 */
class GcPrintInterfaceProxy implements IGcPrintInterface {
    private IBinder mRemote;

    public GcPrintInterfaceProxy(IBinder remote) {
        mRemote = remote;
    }

    public IBinder asBinder() {
        return mRemote;
    }

    public String getInterfaceDescriptor() {
        return "com.evsavex.administrator.generalprinter.IGcPrintInterface";
    }

    private Parcel token() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(getInterfaceDescriptor());
        return data;
    }

    // A presence int comes first; zero means null and nothing follows.
    private static void writeParcelable(Parcel data, Parcelable value) {
        if (value != null) {
            data.writeInt(1);
            value.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    // Sends data and returns the reply past its exception header; rethrows a remote exception.
    private Parcel call(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            mRemote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    @Override
    public String getPrintVersion() throws RemoteException {
        Parcel data = token();
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_getPrintVersion, data);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public int registerListener(ICallback listener) throws RemoteException {
        Parcel data = token();
        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_registerListener, data);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void unRegisterListener(int callbackId) throws RemoteException {
        Parcel data = token();
        data.writeInt(callbackId);
        call(GcPrintInterfaceStub.TRANSACTION_unRegisterListener, data).recycle();
    }

    @Override
    public void GcSetRealTimeMonitoringStatus(int nId, boolean enable) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(enable ? 1 : 0);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetRealTimeMonitoringStatus, data).recycle();
    }

    @Override
    public void GcGetPrnStatus(int nId) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        call(GcPrintInterfaceStub.TRANSACTION_GcGetPrnStatus, data).recycle();
    }

    @Override
    public void GcSetSpeed(int nId, int speed) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(speed);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetSpeed, data).recycle();
    }

    @Override
    public int GcGetSpeed() throws RemoteException {
        Parcel data = token();
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_GcGetSpeed, data);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void GcSetDensity(int nId, int density) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(density);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetDensity, data).recycle();
    }

    @Override
    public int GcGetDensity() throws RemoteException {
        Parcel data = token();
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_GcGetDensity, data);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void GcSetLanguageType(int nId, int type, int codePage) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(type);
        data.writeInt(codePage);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetLanguageType, data).recycle();
    }

    @Override
    public void GcSetAlignMidMode(int nId, int mode) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(mode);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetAlignMidMode, data).recycle();
    }

    @Override
    public void GcSetAlignRightMode(int nId, int mode) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(mode);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetAlignRightMode, data).recycle();
    }

    @Override
    public void GcSetArabMode(int nId, int mode) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(mode);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetArabMode, data).recycle();
    }

    @Override
    public void GcSetDefaultFonts(int nId, int mode) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(mode);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetDefaultFonts, data).recycle();
    }

    @Override
    public void GcSetFontSize(int nId, int acsciWidth, int acsciHeight, int nHZWidth, int nHZHeight) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(acsciWidth);
        data.writeInt(acsciHeight);
        data.writeInt(nHZWidth);
        data.writeInt(nHZHeight);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetFontSize, data).recycle();
    }

    @Override
    public void GcGetPrnTemperature(int nId) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        call(GcPrintInterfaceStub.TRANSACTION_GcGetPrnTemperature, data).recycle();
    }

    @Override
    public void GcGetPrnMissPaperStatus(int nId) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        call(GcPrintInterfaceStub.TRANSACTION_GcGetPrnMissPaperStatus, data).recycle();
    }

    @Override
    public boolean GcSetExtendCtrl(int nId, int cmdType, String funName, int iSetVal, Bitmap temBitmapSrc) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(cmdType);
        data.writeString(funName);
        data.writeInt(iSetVal);
        writeParcelable(data, temBitmapSrc);
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_GcSetExtendCtrl, data);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void GcSetLog(int nId, boolean iCtl) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(iCtl ? 1 : 0);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetLog, data).recycle();
    }

    @Override
    public void GcSetFontType(int nId, int fontType) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(fontType);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetFontType, data).recycle();
    }

    @Override
    public int GcDrawText(int nId, String text, int fontSize, String fontName, int fontStyle, String alignMode, int marginLen) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeString(text);
        data.writeInt(fontSize);
        data.writeString(fontName);
        data.writeInt(fontStyle);
        data.writeString(alignMode);
        data.writeInt(marginLen);
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_GcDrawText, data);
        try {
            return reply.readInt();
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean GcPrintText(int nId, boolean isAutoFeed) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(isAutoFeed ? 1 : 0);
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_GcPrintText, data);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean GcCleanBuff(int nId) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_GcCleanBuff, data);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void GcSetQrCodeParam(int nId, int version, int ecFault, int moudleSize, int intervalX) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(version);
        data.writeInt(ecFault);
        data.writeInt(moudleSize);
        data.writeInt(intervalX);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetQrCodeParam, data).recycle();
    }

    @Override
    public boolean GcPrintBitmap(int nId, Bitmap bitmap, int nFlag, int width, boolean isUseThreshold) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        writeParcelable(data, bitmap);
        data.writeInt(nFlag);
        data.writeInt(width);
        data.writeInt(isUseThreshold ? 1 : 0);
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_GcPrintBitmap, data);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean GcPrintBitmapLevel(int nId, Bitmap bitmap, int nFlag, int width, boolean isUseThreshold, boolean is_autofeedline, int scaleGray) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        writeParcelable(data, bitmap);
        data.writeInt(nFlag);
        data.writeInt(width);
        data.writeInt(isUseThreshold ? 1 : 0);
        data.writeInt(is_autofeedline ? 1 : 0);
        data.writeInt(scaleGray);
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_GcPrintBitmapLevel, data);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean GcDrawBarcode(int nId, String codeStr, int codeType, int codeWidth, boolean isDrawCodeDigit) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeString(codeStr);
        data.writeInt(codeType);
        data.writeInt(codeWidth);
        data.writeInt(isDrawCodeDigit ? 1 : 0);
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_GcDrawBarcode, data);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean GcWalkPaper(int nId, int value) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(value);
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_GcWalkPaper, data);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean GcAutoWalkPaper(int nId) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_GcAutoWalkPaper, data);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public void GcSetPrintMusic(int nId, int musicEnable) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(musicEnable);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetPrintMusic, data).recycle();
    }

    @Override
    public void GcSetPopupWindow(int nId, boolean startFlag, boolean enable) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(startFlag ? 1 : 0);
        data.writeInt(enable ? 1 : 0);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetPopupWindow, data).recycle();
    }

    @Override
    public void GcSetReprint(int nId, int retryFlag) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(retryFlag);
        call(GcPrintInterfaceStub.TRANSACTION_GcSetReprint, data).recycle();
    }

    @Override
    public void GcEscPosCmd(int nId, byte[] ascii) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeByteArray(ascii);
        call(GcPrintInterfaceStub.TRANSACTION_GcEscPosCmd, data).recycle();
    }

    @Override
    public boolean GcSetExtendCtrlII(int nId, int iCmdType, int iSetVal, String tempFontName, int tempFontSize, String sTempStringSrc, byte[] tempByteSrc) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        data.writeInt(iCmdType);
        data.writeInt(iSetVal);
        data.writeString(tempFontName);
        data.writeInt(tempFontSize);
        data.writeString(sTempStringSrc);
        data.writeByteArray(tempByteSrc);
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_GcSetExtendCtrlII, data);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean GcPrintBitmapAuto(int nId, Bitmap bitmap, int nFlag, int width, int[] content) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        writeParcelable(data, bitmap);
        data.writeInt(nFlag);
        data.writeInt(width);
        data.writeIntArray(content);
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_GcPrintBitmapAuto, data);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    @Override
    public boolean GcPrintBitmapM(int nId, ParcelFileDescriptor mPfd, int nFlag, int width, boolean isUseThreshold) throws RemoteException {
        Parcel data = token();
        data.writeInt(nId);
        writeParcelable(data, mPfd);
        data.writeInt(nFlag);
        data.writeInt(width);
        data.writeInt(isUseThreshold ? 1 : 0);
        Parcel reply = call(GcPrintInterfaceStub.TRANSACTION_GcPrintBitmapM, data);
        try {
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }
}
