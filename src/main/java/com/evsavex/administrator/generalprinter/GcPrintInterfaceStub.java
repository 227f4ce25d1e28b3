/*
 * Server-side dispatcher for the printer service interface. A subclass implements the
 * IGcPrintInterface methods, and onTransact unpacks each incoming Parcel, calls the matching
 * method and writes any return value into the reply. Each case first checks the interface token
 * and then reads its arguments in a fixed order, which a sender must write in the same order. It
 * writes the no-exception marker before any result. asInterface gives same-process callers this
 * object directly and wraps remote binders in GcPrintInterfaceProxy. Listener registration ties
 * this interface to ICallback, turning the client's callback binder into an object the service can
 * call back through.
 */
package com.evsavex.administrator.generalprinter;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public abstract class GcPrintInterfaceStub extends Binder implements IGcPrintInterface {
    private static final String DESCRIPTOR = "com.evsavex.administrator.generalprinter.IGcPrintInterface";

    public GcPrintInterfaceStub() {
        // Attaching under DESCRIPTOR lets asInterface find this object through queryLocalInterface
        // and skip parceling.
        attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder from this process that carries a matching interface gives
     * that local object. Any other binder gives a new GcPrintInterfaceProxy around obj.
     */
    public static IGcPrintInterface asInterface(IBinder obj) {
        if ((obj == null)) {
            return null;
        }
        IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
        if (((iin != null) && (iin instanceof IGcPrintInterface))) {
            return ((IGcPrintInterface) iin);
        }

        return new GcPrintInterfaceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // Descriptor query from the framework, answered without reading data or checking the
            // token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getPrintVersion: {
                // enforceInterface rejects a parcel whose leading token is not this DESCRIPTOR, so
                // a call meant for another interface is never decoded as one of these.
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getPrintVersion();
                // The reply holds the exception marker first and the result string second, and a
                // reader has to take them in that order.
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_registerListener: {
                data.enforceInterface(DESCRIPTOR);
                // The listener arrives as a raw binder. CallbackStub.asInterface turns a binder
                // from another process into a CallbackProxy, so later callbacks travel back to the
                // client as binder calls. When client and service share a process, the client's
                // own stub is returned instead. A null binder yields a null listener.
                ICallback listener = CallbackStub.asInterface(data.readStrongBinder());
                int _result = this.registerListener(listener);
                reply.writeNoException();
                // The int that registerListener returns goes back to the client as the only value
                // in the reply.
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_unRegisterListener: {
                data.enforceInterface(DESCRIPTOR);
                int callbackId = data.readInt();
                // Only an int id comes across, and nothing is written back besides the exception
                // marker.
                this.unRegisterListener(callbackId);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcSetRealTimeMonitoringStatus: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                // Booleans travel as ints, and any non-zero value reads as true, so a sender
                // writing 1 or -1 gets the same result.
                boolean enable = data.readInt() != 0;
                this.GcSetRealTimeMonitoringStatus(nId, enable);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcGetPrnStatus: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                // Only the exception marker is written back, so any status the implementation
                // produces can reach the client only through a registered ICallback.
                this.GcGetPrnStatus(nId);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcSetSpeed: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int speed = data.readInt();
                // Setters like this read the id first and the value second, and return nothing in
                // the reply.
                this.GcSetSpeed(nId, speed);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcGetSpeed: {
                data.enforceInterface(DESCRIPTOR);
                // Unlike the setters, this getter reads no id and returns its value directly in
                // the reply as an int.
                int _result = this.GcGetSpeed();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_GcSetDensity: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int density = data.readInt();
                this.GcSetDensity(nId, density);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcGetDensity: {
                data.enforceInterface(DESCRIPTOR);
                // Same shape as GcGetSpeed: no arguments, one int back.
                int _result = this.GcGetDensity();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_GcSetLanguageType: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int type = data.readInt();
                int codePage = data.readInt();
                // Three ints are read in the order id, type, codePage, so a sender swapping type
                // and codePage would pass each value into the other parameter.
                this.GcSetLanguageType(nId, type, codePage);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcSetAlignMidMode: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int mode = data.readInt();
                this.GcSetAlignMidMode(nId, mode);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcSetAlignRightMode: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int mode = data.readInt();
                this.GcSetAlignRightMode(nId, mode);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcSetArabMode: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int mode = data.readInt();
                this.GcSetArabMode(nId, mode);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcSetDefaultFonts: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int mode = data.readInt();
                this.GcSetDefaultFonts(nId, mode);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcSetFontSize: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int acsciWidth = data.readInt();
                int acsciHeight = data.readInt();
                int nHZWidth = data.readInt();
                int nHZHeight = data.readInt();
                // Four ints follow the id, in the order acsciWidth, acsciHeight, nHZWidth,
                // nHZHeight. A sender that swaps a pair swaps those dimensions here.
                this.GcSetFontSize(nId, acsciWidth, acsciHeight, nHZWidth, nHZHeight);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcGetPrnTemperature: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                // Like GcGetPrnStatus, this reply carries no reading, only the exception marker.
                this.GcGetPrnTemperature(nId);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcGetPrnMissPaperStatus: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                this.GcGetPrnMissPaperStatus(nId);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcSetExtendCtrl: {
                data.enforceInterface(DESCRIPTOR);

                int nId = data.readInt();
                int cmdType = data.readInt();
                // The string sits between two ints, so the reads have to match the sender's
                // interleaving exactly.
                String funName = data.readString();
                int iSetVal = data.readInt();
                Bitmap temBitmapSrc;
                // A nullable Bitmap is encoded as an int presence flag, followed by the bitmap's
                // own parcel data only when that flag is non-zero. A zero flag passes null to
                // GcSetExtendCtrl.
                if (data.readInt() != 0) {
                    temBitmapSrc = Bitmap.CREATOR.createFromParcel(data);
                } else {
                    temBitmapSrc = null;
                }
                boolean _result = this.GcSetExtendCtrl(nId, cmdType, funName, iSetVal, temBitmapSrc);
                reply.writeNoException();
                // Boolean results are written as 1 or 0, so the client can decode them with the
                // same non-zero test used for arguments.
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_GcSetLog: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                boolean iCtl = data.readInt() != 0;
                this.GcSetLog(nId, iCtl);
                reply.writeNoException();
                return true;
            }

            /*******************************************************************************************************
             ********************************PRINT*TEXT*BELOW**********************************************
             *******************************************************************************************************/
            case TRANSACTION_GcSetFontType: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int fontType = data.readInt();
                this.GcSetFontType(nId, fontType);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcDrawText: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                String text = data.readString();
                int fontSize = data.readInt();
                String fontName = data.readString();
                int fontStyle = data.readInt();
                String alignMode = data.readString();
                int marginLen = data.readInt();
                // Seven arguments are read with strings and ints interleaved: id, text, fontSize,
                // fontName, fontStyle, alignMode, marginLen. Any other write order misreads every
                // later field.
                int _result = this.GcDrawText(nId, text, fontSize, fontName, fontStyle, alignMode, marginLen);
                reply.writeNoException();
                // GcDrawText's result is an int written as-is, while the print calls that follow
                // return booleans written as 1 or 0.
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_GcPrintText: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                boolean isAutoFeed = data.readInt() != 0;
                // isAutoFeed is decoded from an int with the non-zero rule before GcPrintText is
                // called.
                boolean _result = this.GcPrintText(nId , isAutoFeed);
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_GcCleanBuff: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                boolean _result = this.GcCleanBuff(nId);
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }

            case TRANSACTION_GcSetQrCodeParam: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int version = data.readInt();
                int ecFault = data.readInt();
                int moudleSize = data.readInt();
                int intervalX = data.readInt();
                // The five ints are read in the order id, version, ecFault, moudleSize, intervalX.
                this.GcSetQrCodeParam(nId, version, ecFault, moudleSize, intervalX);
                reply.writeNoException();
                return true;
            }

            /******************************************************************************************************
             ********************************PRINT*IMAGE*BELOW**********************************************
             *******************************************************************************************************/
            case TRANSACTION_GcPrintBitmap: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                Bitmap bitmap;
                if (0 != data.readInt()) {
                    bitmap = Bitmap.CREATOR.createFromParcel(data);
                } else {
                    bitmap = null;
                }
                // The later reads depend on the presence flag having been consumed. If the sender
                // wrote a flag of 0, no bitmap data follows and nFlag is the very next int.
                int nFlag = data.readInt();

                int width = data.readInt();
                boolean isUseThreshold = data.readInt() != 0;

                boolean _result = this.GcPrintBitmap(nId, bitmap, nFlag , width , isUseThreshold);
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_GcPrintBitmapLevel: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                Bitmap bitmap;
                if (0 != data.readInt()) {
                    bitmap = Bitmap.CREATOR.createFromParcel(data);
                } else {
                    bitmap = null;
                }
                int nFlag = data.readInt();

                int width = data.readInt();
                boolean isUseThreshold = data.readInt() != 0;
                // Two fields follow the ones GcPrintBitmap reads: an autofeed boolean, then the
                // int scaleGray.
                boolean is_autofeedline = data.readInt()!=0;
                int scaleGray = data.readInt();

                boolean _result = this.GcPrintBitmapLevel(nId, bitmap, nFlag , width , isUseThreshold , is_autofeedline ,scaleGray);
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_GcDrawBarcode: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                String content = data.readString();
                int type = data.readInt();
                int height = data.readInt();
                boolean isShowText = data.readInt() != 0;
                // The local height is passed in the codeWidth position and isShowText in the
                // isDrawCodeDigit position. Across the binder only argument position matters.
                boolean _result = this.GcDrawBarcode(nId, content, type, height, isShowText);
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_GcWalkPaper: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int lineNum = data.readInt();
                // lineNum is passed through unchanged as the value argument of GcWalkPaper.
                boolean _result = this.GcWalkPaper(nId , lineNum);
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }
            case TRANSACTION_GcAutoWalkPaper: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                // Reads only the id and reports success as 1 or 0.
                boolean _result = this.GcAutoWalkPaper(nId);
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }

            case TRANSACTION_GcSetPrintMusic: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                // musicEnable stays an int rather than a boolean, so the implementation sees the
                // raw value the sender wrote.
                int musicEnable = data.readInt();
                this.GcSetPrintMusic(nId, musicEnable);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_GcSetPopupWindow: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                // Two booleans in a row: startFlag is read first, enable second.
                boolean startFlag = data.readInt() != 0;
                boolean enable = data.readInt() != 0;
                this.GcSetPopupWindow(nId, startFlag, enable);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_GcSetReprint: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int retryFlag = data.readInt();
                // retryFlag is read as a plain int and handed over without conversion.
                this.GcSetReprint(nId, retryFlag);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcEscPosCmd: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                // The raw command bytes pass through unchanged, and a null array from the sender
                // arrives as null.
                byte[] ascii = data.createByteArray();
                this.GcEscPosCmd(nId, ascii);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_GcSetExtendCtrlII: {
                data.enforceInterface(DESCRIPTOR);
                int nId = data.readInt();
                int iCmdType = data.readInt();
                int iSetVal = data.readInt();
                String tempFontName = data.readString();
                int tempFontSize = data.readInt();
                String sTempStringSrc = data.readString();
                // The byte array is read last, after both strings, and createByteArray returns
                // null for a null array.
                byte[] tempByteSrc = data.createByteArray();
                boolean _result = this.GcSetExtendCtrlII(nId, iCmdType, iSetVal, tempFontName, tempFontSize, sTempStringSrc, tempByteSrc);
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }

            case TRANSACTION_GcPrintBitmapAuto: {
                data.enforceInterface(DESCRIPTOR);

                int nId = data.readInt();
                Bitmap bitmap;
                if (0 != data.readInt()) {
                    bitmap = Bitmap.CREATOR.createFromParcel(data);
                } else {
                    bitmap = null;
                }
                int nFlag = data.readInt();
                int width = data.readInt();
                // An int array follows the width. createIntArray sizes it from the length the
                // sender wrote, and a null array arrives as null.
                int[] content = data.createIntArray();

                boolean _result = this.GcPrintBitmapAuto(nId, bitmap, nFlag, width, content);
                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }

            case TRANSACTION_GcPrintBitmapM: {
                data.enforceInterface(DESCRIPTOR);

                int nId = data.readInt();
                ParcelFileDescriptor mPfd;
                if (0 != data.readInt()) {
                    // The file descriptor uses the same presence-flag scheme as the bitmaps. When
                    // present, it is rebuilt through ParcelFileDescriptor.CREATOR, so the caller
                    // hands over a file descriptor rather than bitmap pixels.
                    mPfd = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                } else {
                    mPfd = null;
                }
                int nFlag = data.readInt();


                int width = data.readInt();
                boolean isUseThreshold = data.readInt() != 0;

                boolean _result = this.GcPrintBitmapM(nId, mPfd, nFlag , width , isUseThreshold);


                reply.writeNoException();
                reply.writeInt(((_result) ? (1) : (0)));
                return true;
            }

        }
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Codes count up from IBinder.FIRST_CALL_TRANSACTION, which is 1, so getPrintVersion is 1 and
     * GcPrintBitmapM is 36. Whatever writes these transactions has to use the same numbers, and
     * inserting a code in the middle would shift every later one.
     */
    public static final int TRANSACTION_getPrintVersion = IBinder.FIRST_CALL_TRANSACTION + 0;
    public static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 1;
    public static final int TRANSACTION_unRegisterListener = IBinder.FIRST_CALL_TRANSACTION + 2;
    public static final int TRANSACTION_GcSetRealTimeMonitoringStatus = IBinder.FIRST_CALL_TRANSACTION + 3;
    public static final int TRANSACTION_GcGetPrnStatus = IBinder.FIRST_CALL_TRANSACTION + 4;
    public static final int TRANSACTION_GcSetSpeed = IBinder.FIRST_CALL_TRANSACTION + 5;
    public static final int TRANSACTION_GcGetSpeed = IBinder.FIRST_CALL_TRANSACTION + 6;
    public static final int TRANSACTION_GcSetDensity = IBinder.FIRST_CALL_TRANSACTION + 7;
    public static final int TRANSACTION_GcGetDensity = IBinder.FIRST_CALL_TRANSACTION + 8;
    public static final int TRANSACTION_GcSetLanguageType = IBinder.FIRST_CALL_TRANSACTION + 9;
    public static final int TRANSACTION_GcSetAlignMidMode = IBinder.FIRST_CALL_TRANSACTION + 10;
    public static final int TRANSACTION_GcSetAlignRightMode = IBinder.FIRST_CALL_TRANSACTION + 11;
    public static final int TRANSACTION_GcSetArabMode = IBinder.FIRST_CALL_TRANSACTION + 12;
    public static final int TRANSACTION_GcSetDefaultFonts = IBinder.FIRST_CALL_TRANSACTION + 13;
    public static final int TRANSACTION_GcSetFontSize = IBinder.FIRST_CALL_TRANSACTION + 14;
    public static final int TRANSACTION_GcGetPrnTemperature = IBinder.FIRST_CALL_TRANSACTION + 15;
    public static final int TRANSACTION_GcGetPrnMissPaperStatus = IBinder.FIRST_CALL_TRANSACTION + 16;
    public static final int TRANSACTION_GcSetExtendCtrl = IBinder.FIRST_CALL_TRANSACTION + 17;
    public static final int TRANSACTION_GcSetLog = IBinder.FIRST_CALL_TRANSACTION + 18;

    public static final int TRANSACTION_GcSetFontType = IBinder.FIRST_CALL_TRANSACTION + 19;
    public static final int TRANSACTION_GcDrawText = IBinder.FIRST_CALL_TRANSACTION + 20;
    public static final int TRANSACTION_GcPrintText = IBinder.FIRST_CALL_TRANSACTION + 21;
    public static final int TRANSACTION_GcCleanBuff = IBinder.FIRST_CALL_TRANSACTION + 22;
    public static final int TRANSACTION_GcSetQrCodeParam = IBinder.FIRST_CALL_TRANSACTION + 23;
    public static final int TRANSACTION_GcPrintBitmap = IBinder.FIRST_CALL_TRANSACTION + 24;
    public static final int TRANSACTION_GcPrintBitmapLevel = IBinder.FIRST_CALL_TRANSACTION + 25;
    public static final int TRANSACTION_GcDrawBarcode = IBinder.FIRST_CALL_TRANSACTION + 26;
    public static final int TRANSACTION_GcWalkPaper = IBinder.FIRST_CALL_TRANSACTION + 27;
    public static final int TRANSACTION_GcAutoWalkPaper = IBinder.FIRST_CALL_TRANSACTION + 28;

    public static final int TRANSACTION_GcSetPrintMusic = IBinder.FIRST_CALL_TRANSACTION + 29;
    public static final int TRANSACTION_GcSetPopupWindow = IBinder.FIRST_CALL_TRANSACTION + 30;
    public static final int TRANSACTION_GcSetReprint = IBinder.FIRST_CALL_TRANSACTION + 31;
    public static final int TRANSACTION_GcEscPosCmd = IBinder.FIRST_CALL_TRANSACTION + 32;
    public static final int TRANSACTION_GcSetExtendCtrlII = IBinder.FIRST_CALL_TRANSACTION + 33;

    public static final int TRANSACTION_GcPrintBitmapAuto = IBinder.FIRST_CALL_TRANSACTION + 34;
    public static final int TRANSACTION_GcPrintBitmapM= IBinder.FIRST_CALL_TRANSACTION + 35;

}
