/*
 * Contract for a printer service reached over binder. It covers version and listener management,
 * speed and density settings, text layout and fonts, bitmaps, barcodes, paper feed, and raw
 * command bytes. GcPrintInterfaceStub dispatches incoming calls to an implementation of it. Most
 * methods take an int nId first. Many return void, so their outcome can only reach the caller
 * through the ICallback given to registerListener. Every method can throw RemoteException when the
 * binder call fails.
 */
package com.evsavex.administrator.generalprinter;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public interface IGcPrintInterface extends IInterface {
    /**
     * Takes no arguments and returns the version text directly in the reply.
     */
    String getPrintVersion() throws RemoteException;


    /*******************************************************************************************************
     **********************************CALLBACK*情况操作***************************************************
     *******************************************************************************************************/
    int registerListener(ICallback listener) throws RemoteException;

    /**
     * Takes an int rather than a listener object, whereas registerListener takes the ICallback and
     * returns an int.
     */
    void unRegisterListener(int callbackId) throws RemoteException;

    /*******************************************************************************************************
     ********************************METHOD*BELOW*都先用registerListener注册回调，才能获取到打印状态**************
     *******************************************************************************************************/
    void GcSetRealTimeMonitoringStatus(int nId, boolean enable) throws RemoteException;

    /**
     * Void, so the stub writes no status into the reply.
     */
    void GcGetPrnStatus(int nId) throws RemoteException;

    void GcSetSpeed(int nId, int speed) throws RemoteException;

    /**
     * Takes no nId, unlike GcSetSpeed, and returns the value directly instead of through a
     * callback.
     */
    int GcGetSpeed() throws RemoteException;

    void GcSetDensity(int nId, int density) throws RemoteException;

    /**
     * Same pattern as GcGetSpeed: no id, and the value comes back as the return value.
     */
    int GcGetDensity() throws RemoteException;


    /*******************************************************************************************************
     ********************************PRINT*BELOW**********************************************
     *******************************************************************************************************/
    void GcSetLanguageType(int nId, int type, int codePage) throws RemoteException;

    void GcSetAlignMidMode(int nId, int mode) throws RemoteException;

    void GcSetAlignRightMode(int nId, int mode) throws RemoteException;

    void GcSetArabMode(int nId, int mode) throws RemoteException;

    void GcSetDefaultFonts(int nId, int mode) throws RemoteException;

    /**
     * The stub reads the four sizes in exactly this parameter order.
     */
    void GcSetFontSize(int nId, int acsciWidth, int acsciHeight,
                       int nHZWidth, int nHZHeight) throws RemoteException;

    /**
     * Void like GcGetPrnStatus, so any reading reaches the caller only through a registered
     * ICallback.
     */
    void GcGetPrnTemperature(int nId) throws RemoteException;

    void GcGetPrnMissPaperStatus(int nId) throws RemoteException;

    /**
     * The only control method here that takes a Bitmap. temBitmapSrc can be null, because the stub
     * passes null when the presence flag is zero.
     */
    boolean GcSetExtendCtrl(int nId, int cmdType, String funName, int iSetVal,
                            Bitmap temBitmapSrc) throws RemoteException;

    /**
     * 作用：是否打印接口函数打印日志
     * @param iCtl 为true，开启日志。为false，关闭日志。
     */
    void GcSetLog(int nId, boolean iCtl) throws RemoteException;

    /*******************************************************************************************************
     ********************************PRINT*TEXT*BELOW**********************************************
     *******************************************************************************************************/
    void GcSetFontType(int nId, int fontType) throws RemoteException;

    /**
     * Returns an int, unlike GcPrintText and the other print calls, which return boolean.
     */
    int GcDrawText(int nId, String text, int fontSize, String fontName, int fontStyle,
                   String alignMode, int marginLen) throws RemoteException;

    boolean GcPrintText(int nId, boolean isAutoFeed) throws RemoteException;

    /**
     * Returns a boolean, which the stub sends back as 1 or 0.
     */
    boolean GcCleanBuff(int nId) throws RemoteException;

    void GcSetQrCodeParam(int nId, int version, int ecFault, int moudleSize, int intervalX) throws RemoteException;

    /*******************************************************************************************************
     ********************************PRINT*IMAGE*BELOW**********************************************
     *******************************************************************************************************/

    boolean GcPrintBitmap(int nId, Bitmap bitmap, int nFlag,
                          int width , boolean isUseThreshold) throws RemoteException;



    /**
     * Takes the GcPrintBitmap arguments plus is_autofeedline and scaleGray. bitmap can arrive as
     * null.
     */
    boolean GcPrintBitmapLevel(int nId, Bitmap bitmap, int nFlag,
                               int width , boolean isUseThreshold,
                               boolean is_autofeedline,int scaleGray) throws RemoteException;




    /**
     * The stub's locals for these values are named type, height and isShowText. Arguments are
     * matched by position only.
     */
    boolean GcDrawBarcode(int nId, String codeStr, int codeType, int codeWidth, boolean isDrawCodeDigit) throws RemoteException;

    boolean GcWalkPaper(int nId, int value) throws RemoteException;

    boolean GcAutoWalkPaper(int nId) throws RemoteException;

    void GcSetPrintMusic(int nId, int musicEnable) throws RemoteException;

    void GcSetPopupWindow(int nId, boolean startFlag, boolean enable) throws RemoteException;

    void GcSetReprint(int nId, int retryFlag) throws RemoteException;

    /**
     * ascii can be null when the sender passes a null array.
     */
    void GcEscPosCmd(int nId, byte[] ascii) throws RemoteException;

    boolean GcSetExtendCtrlII(int nId, int iCmdType, int iSetVal, String tempFontName, int tempFontSize,
                              String sTempStringSrc, byte[] tempByteSrc) throws RemoteException;


    /**
     * content is an int array of any length, and it can also be null.
     */
    boolean GcPrintBitmapAuto(int nId, Bitmap bitmap, int nFlag,
                              int width , int[] content) throws RemoteException;

    /**
     * Same arguments as GcPrintBitmap except that the image comes as a ParcelFileDescriptor
     * instead of a Bitmap. mPfd can be null.
     */
    boolean GcPrintBitmapM(int nId, ParcelFileDescriptor mPfd, int nFlag,
                           int width , boolean isUseThreshold) throws RemoteException;
}
