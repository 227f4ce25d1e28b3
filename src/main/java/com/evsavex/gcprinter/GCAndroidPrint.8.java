package com.evsavex.gcprinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;

import com.evsavex.drv.print;

import app.driver.PrintWorker;

public class GCAndroidPrint {
    private static final int DEFAULT_MODE = 2;


    private String apiPackage = null;


    private int waitTicks2 = 0;

    private static final int[] textTableA;

    private int speed = 9;
    private int density = 6;
    private int defaultFont = 0;
    private int printState = 2;
    private int lineCount = 0;
    private boolean delayedPrint = false;
    private int advanceFlag = 0;
    private int m_index = 0;
    private int paperAngle = 0;
    private int textLength = 0;
    private int blockIndex = 0;
    private int columnCounter = 0;
    private int blockCount = 0;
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
    private boolean logStatus = false;
    private int queueHead = 0;
    private int queueTail = 0;
    private int blockTotal = 41;
    private boolean partFinishMsg = false;
    private int baseSpacing = 27;
    private int fontSizeMedium = 35;
    private int columnWidth = 40;
    private int fontSizeDoubleHeight = 50;
    private int currentFontSize = 27;
    private int layoutMode = 0;
    private int disableDoubleHeight = 0;
    private int disableDoubleWidth = 0;
    private Typeface defaultTypeface = null;
    private Typeface altTypeface1 = null;
    private Typeface altTypeface2 = null;
    private Typeface altTypeface3 = null;
    private Typeface altTypeface4 = null;
    private Typeface altTypeface5 = null;
    private Typeface altTypeface6 = null;
    private Typeface altTypeface7 = null;
    private Typeface altTypeface8 = null;
    private Typeface altTypeface9 = null;
    private boolean asyncNotify;
    private boolean threadListenerMissing;
    private print printDriver;
    private PrintWorker initHandler;
    private GCThreadListener threadListener;
    private boolean isEvsavexDev = false;
    private boolean debugEnabled = false;
    private DeviceConnection api = null;
    private int[] lineIndex = new int[2];
    private int[] lineState = new int[2];
    private Handler mHandler;

    public void GcSetBluetoothListener(PrintCallback printCallback) {
        if (this.api != null) {
            api.setBluetoothListener(printCallback);
        }
    }


    /**
     * 设置打印字体  默认是plain字体
     */
    public void GcSetDefaultFonts(int model) {
        // Maps the caller's model to the internal font code: 2→3, 3→1, 6→2, and anything else→0.
        switch (model) {
            case 2:
                defaultFont = 3;
                break;
            case 3:
                defaultFont = 1;
                break;
            case 6:
                defaultFont = 2;
                break;

            default:
                defaultFont = 0;
                break;
        }

        if (this.api != null) {
            this.api.setDefaultFonts(defaultFont);
        }
    }

    /**
     * 设置打印热敏头浓度，取值0-9
     */
    public void GcSetDensity(int den) {
        // Clamped to 0..9. For example, 12 becomes 9 and -3 becomes 0.
        if (den > 9) {
            den = 9;
        }
        if (den < 0) {
            den = 0;
        }
        this.density = den;

        if (this.api != null) {
            this.api.setDensity(this.density);
        }
    }

    /**
     * 设置小、中、大及倍高字体大小
     */
    public void GcSetFontSize(int p1, int p2, int p3, int p4) {
        // The sizes are applied in order and stop at the first one that fails its check. Later
        // sizes and the api are then left untouched. For example, (20, 18, 30, 40) sets only the
        // small size to 20. The double-height size is checked against p1, not p3.
        if (p1 < 12) {
            return;
        }
        baseSpacing = p1;
        currentFontSize = p1;
        if (p2 < p1) {
            return;
        }
        fontSizeMedium = p2;
        if (p3 < p2) {
            return;
        }
        columnWidth = p3;
        if (p4 < p1) {
            return;
        }
        fontSizeDoubleHeight = p4;
        if (this.api != null) {
            this.api.setFontSize(p1, p2, p3, p4);
        }
    }

    /**
     * 设置字体类型
     */
    public void GcSetFontType(int p1) {
        // The value is always stored and sent to the api, but the local driver receives it only
        // for values up to 1.
        this.bluetoothAlign = p1;
        if (p1 <= 1) {

            this.printDriver.setFontType(p1);
        }

        if (this.api != null) {
            this.api.setFontType(p1);
        }
    }

    public void GcSetFontTypeface(Typeface typeface) {

        // One typeface fills all ten slots, and null clears them all.
        defaultTypeface = this.altTypeface1 = altTypeface2 = altTypeface3 = altTypeface4 = altTypeface5 = altTypeface6 = altTypeface7 = altTypeface8 = altTypeface9 = typeface;
    }


    /**
     * Resolves ten typeface slots. The fallback is the first non-null argument in order. Each slot
     * whose argument is null takes that fallback, so if every argument is null, every slot stays
     * null.
     */
    public void GcSetFontTypefaces(Typeface typeface1, Typeface typeface2, Typeface typeface3, Typeface typeface4, Typeface typeface5, Typeface typeface6, Typeface typeface7, Typeface typeface8, Typeface typeface9, Typeface typeface10) {
        // the first non-null typeface replaces the missing ones
        Typeface fallback;
        defaultTypeface = typeface1;
        altTypeface1 = typeface2;
        fallback = typeface1 == null ? typeface2 : typeface1;
        altTypeface2 = typeface3;
        if (fallback == null) {
            fallback = typeface3;
        }
        altTypeface3 = typeface4;
        if (fallback == null) {
            fallback = typeface4;
        }
        altTypeface4 = typeface5;
        if (fallback == null) {
            fallback = typeface5;
        }
        altTypeface5 = typeface6;
        if (fallback == null) {
            fallback = typeface6;
        }
        altTypeface6 = typeface7;
        if (fallback == null) {
            fallback = typeface7;
        }
        altTypeface7 = typeface8;
        if (fallback == null) {
            fallback = typeface8;
        }
        altTypeface8 = typeface9;
        if (fallback == null) {
            fallback = typeface9;
        }
        altTypeface9 = typeface10;
        if (fallback == null) {
            fallback = typeface10;
        }

        if (typeface1 == null) {
            defaultTypeface = fallback;
        }
        if (typeface2 == null) {
            altTypeface1 = fallback;
        }
        if (typeface3 == null) {
            altTypeface2 = fallback;
        }
        if (typeface4 == null) {
            // The fourth slot reuses the third slot, which was resolved just above. If typeface3
            // is set and typeface4 is null, both slots hold typeface3.
            altTypeface3 = this.altTypeface2 == null ? fallback : this.altTypeface2;
        }
        // Each pair's first slot must be resolved before its second slot, because the second one
        // copies it. This holds for the 7/8, 5/6 and 9/10 pairs as well.
        if (typeface7 == null) {
            altTypeface6 = fallback;
        }
        if (typeface8 == null) {
            altTypeface7 = this.altTypeface6 == null ? fallback : this.altTypeface6;
        }
        if (typeface5 == null) {
            altTypeface4 = fallback;
        }
        if (typeface6 == null) {
            altTypeface5 = this.altTypeface4 == null ? fallback : this.altTypeface4;
        }
        if (typeface9 == null) {
            altTypeface8 = fallback;
        }
        if (typeface10 == null) {
            altTypeface9 = this.altTypeface8 != null ? this.altTypeface8 : fallback;
        }
    }

    /**
     * 内部打印参数
     *
     * @param type  参数类型
     * @param value 对应的配置值
     */
    public int GcSetInsideCmd(int type, int value) {
        return this.printDriver.setInsideCmd(type, value);
    }
    public int GcSetInsideDensity(int paramInt1, int paramInt2) {
        return printDriver.setInsideDensity(paramInt1, paramInt2);
    }

    /**
     * 设置打印布局模式
     */
    public void GcSetLayoutMode(int i) {
        layoutMode = i;
    }

    /**
     * 设置日志打印开关
     *
     * @param isLog  true-打开  false-关闭
     */
    public void GcSetLog(boolean isLog) {
        debugEnabled = isLog;
        // The flag itself is always logged. The version line is logged only when logging is turned
        // on.
        printLog("[PRN]prnLog=" + debugEnabled);
        if (debugEnabled) {
            printLog("ver:" + "GCPRN_LIB v2.1.4");
        }
    }

    /**
     * 设置打印最大位图
     */
    synchronized public void GcSetMaxBitmap(int bmapNum) {
        // Only runs while the printer status is 0. Values below 41 are ignored, and the block
        // store only grows, never shrinks. For example, 100 gives blockTotal 101, and a later call
        // with 60 keeps 101.
        log("Set Set Max Bitmap:" + bmapNum);
        if (GcGetPrnStatus() != 0) {
            return;
        } else if (bmapNum < 41) {
            return;
        } else if ((bmapNum + 1) > blockTotal) {
            // Growing the store discards queued blocks, so both queue indices restart at 0.
            blockTotal = bmapNum + 1;
            allocBlocks(blockTotal);
            queueHead = 0;
            queueTail = 0;
        }
        // Blocks are re-prepared even when the size did not change. Early returns skip this step.
        prepareBlocks();
    }

    /**
     * 设置打印的总数据大小
     */
    synchronized public boolean GcSetMaxSize(int bufSize) {
        // Shares blockTotal with GcSetMaxBitmap and GcSetMaxStrChar, so the largest of the three
        // wins. Returns true whenever the call was accepted, even if nothing grew.
        log("Set Max Size:" + bufSize);
        if (GcGetPrnStatus() != 0) {
            return false;
        } else if (bufSize < 41) {
            return false;
        } else if ((bufSize + 1) > blockTotal) {
            blockTotal = bufSize + 1;
            allocBlocks(blockTotal);
            queueHead = 0;
            queueTail = 0;
        }
        prepareBlocks();
        return true;
    }

    synchronized public void GcSetMaxStrChar(int strChar) {
        log("Set Max Str Char:" + strChar);
        if (GcGetPrnStatus() != 0) {
            return;
        } else if (strChar < 41) {
            return;
        } else if ((strChar + 1) > blockTotal) {
            blockTotal = strChar + 1;
            allocBlocks(blockTotal);
            queueHead = 0;
            queueTail = 0;
        }
        prepareBlocks();
    }

    /**
     * 设置消息通知handler
     *
     * @param handler 消息通知 handler
     */
    public void GcSetMsgHandler(Handler handler) {
        // Kept locally as well as forwarded, so it survives when there is no api yet.
        mHandler = handler;
        if (this.api != null) {
            this.api.setMsgHandler(handler);
        }
    }

    /**
     * 设置打印参数
     *
     * @param div 以;分隔的 key=value 参数
     */
    public void GcSetParameter(String div) {
        if (div == null) {
            return;
        }

        if (this.api != null) {
            this.api.setParameter(div);
        }

        // The raw string is forwarded to the api before local parsing. Segments of two characters
        // or fewer are skipped, as are segments without exactly one '='. For example, "a=1=2" is
        // skipped, and so is "key=" because split drops the trailing empty piece. Keys are
        // case-sensitive, and unknown keys are ignored.
        String[] vArray = div.split(";");
        String[] pt;
        String key;
        int vInt;
        for (String s : vArray) {
            if (s == null) {
                continue;
            }
            if (s.length() <= 2) {
                continue;
            }
            pt = s.split("=");
            if (pt.length != 2) {
                continue;
            }
            vInt = ArrayUtil.parseInt(pt[1], 0);
            key = pt[0];
            switch (key) {
                case "MinWidthNoSymmetry":
                    formatWidth = vInt;
                    break;
                case "lineMaxHt":
                    lineMaxHeight = vInt;
                    break;
                case "maxLineSpace":
                    maxLineSpace = vInt;
                    break;
                case "isColor":
                    // Only the exact value 1 enables this; any other number disables it.
                    colorEnabled = !(vInt != 1);
                    break;
                case "isAlpha":
                    alphaEnabled = !(vInt != 1);
                    break;
                case "hasInverseFont":
                    hasInverseFont = vInt;
                    break;
                case "maxAa":
                    brightness = vInt;
                    break;
                case "bdNum":
                    borderNum = vInt;
                    break;
                case "bdMinBk":
                    borderMinBlank = vInt;
                    break;
                case "bdMinLen":
                    borderMinLength = vInt;
                    break;
                case "rSp":
                    rightMargin = vInt;
                    break;
                case "cSp":
                    charSpacing = vInt;
                    break;
                case "cmSp":
                    cmSpacing = vInt;
                    break;
                case "footBkHt":
                    feedLimit = vInt;
                    break;
                case "r0Sp":
                    adjustLevel = vInt;
                    break;
                case "blkMax":
                    blockMax = vInt;
                    break;
                case "rdeLongLine":
                    cutMode = vInt;
                    break;
                case "fontMinHt":
                    fontMinHeight = vInt;
                    break;
                case "multiLineGap":
                    multiLineGap = vInt;
                    break;
                case "CutSymmetry":
                    cutOffset = vInt;
                    break;
                case "layoutModel":
                    layoutMode = vInt;
                    break;
                case "bdMaxWd":
                    borderMaxWidth = vInt;
                    break;
                case "adjLevel":
                    adjustLevel2 = vInt;
                    break;
                case "enlargeLevel":
                    enlargeLevel = vInt;
                    // Clamped to 0..1000, and values under 10 switch it off. For example, 5
                    // becomes 0 and 1500 becomes 1000.
                    if (vInt > 1000) {
                        enlargeLevel = 1000;
                    } else if (vInt < 10) {
                        enlargeLevel = 0;
                    }
                    break;
                case "colLevel":
                    columnLevel = vInt;
                    break;
                case "disNewLine":
                    borderFlag = vInt;
                    break;
                case "disBorder":
                    contrast = vInt;
                    break;
                case "fontSizeSmall":
                    // Font sizes of 10 or less are ignored.
                    if (vInt > 10) {
                        // Both this key and fontSizeDoubleWidth write currentFontSize, so
                        // whichever comes later in the string wins.
                        currentFontSize = baseSpacing = vInt;
                    }
                    break;
                case "fontSizeBig":
                    if (vInt > 10) {
                        columnWidth = vInt;
                    }
                    break;
                case "fontSizeMedium":
                    if (vInt > 10) {
                        fontSizeMedium = vInt;
                    }
                    break;
                case "disableDoubleHeight":
                    disableDoubleHeight = vInt;
                    break;
                case "disableDoubleWidth":
                    disableDoubleWidth = vInt;
                    break;
                case "fontSizeDoubleWidth":
                    if (vInt > 10) {
                        currentFontSize = vInt;
                    }
                    break;
                case "fontSizeDoubleHeight":
                    if (vInt > 10) {
                        fontSizeDoubleHeight = vInt;
                    }
                    break;

                case "cmFGap":
                    cmFontGap = vInt;
                    break;
                case "inverseFontMaxEdge":
                    inverseFontMaxEdge = vInt;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置部分完成的消息通知
     *
     * @param isCanUse 是否开启该消息通知
     */
    public void GcSetPartFinishMsg(boolean isCanUse) {
        this.partFinishMsg = isCanUse;
    }

    /**
     * 设置pdf回调通知结果
     *
     * @param dataCallback 回调句柄
     * @param tag          对应项目tag
     */
    public void GcSetPdfListener(DataCallback dataCallback, String tag) {
        if (this.api != null) {
            this.api.setPdfListener(dataCallback, tag);
        }
    }

    /**
     * 设置打印提示音
     *
     * @param style 提示音样式
     */
    public void GcSetPrintMusic(int style) {
        if (this.api != null) {
            this.api.setPrintMusic(style);
        }
    }

    /**
     * 设置打印状态提示
     */
    public void GcSetPrintStatusTips(boolean enable, boolean isSend) {
        if (this.api != null) {
            this.api.setPrintStatusTips(enable, isSend);
        }
    }

    /**
     * 打印二维码相关参数
     *
     * @param scale     缩放比例
     * @param size      二维码大小
     * @param level     二维码纠正等级
     * @param alignMode 对齐方式
     */
    public void GcSetQrCodeParam(int scale, int size, int level, int alignMode) {
        // Both the local driver and the api receive the QR settings, each only if present.
        if (this.printDriver != null) {
            this.printDriver.setQrCodeParam(scale, size, level, alignMode);
        }

        if (this.api != null) {
            this.api.setQrCodeParam(scale, size, level, alignMode);
        }
    }

    /**
     * 打印状态回调开关
     *
     * @param enable 打印状态回调开关
     */
    public void GcSetRealTimeMonitoringStatus(boolean enable) {
        logStatus = enable;
        if (this.api != null) {
            // If the api refuses the setting, the device is stopped. The local flag is stored
            // either way.
            if (!this.api.setRealTimeMonitoringStatus(enable)) {
                this.stopDevice();
            }
        }
    }

    /**
     * 配置重打次数
     *
     * @param times 重打次数
     */
    public void GcSetReprint(int times) {
        if (this.api != null) {
            this.api.setReprint(times);
        }
    }

    /**
     * 设置打印速度，取值0-9
     */
    public void GcSetSpeed(int den) {
        // Clamped to 0..9, the same way as density.
        if (den > 9) {
            den = 9;
        }
        if (den < 0) {
            den = 0;
        }
        this.speed = den;

        if (this.api != null) {
            this.api.setSpeed(this.speed);
        }
    }

    /**
     * 设置线程打印的监听
     */
    synchronized public void GcSetThreadListener(GCThreadListener listener) {
        log("listener");
        threadListener = listener;
        // Kept in step with the listener so that callers can test this flag instead of the
        // listener.
        threadListenerMissing = (threadListener == null);
    }

    /**
     * 打印初始化，在使用所有打印接口前调用
     *
     * @param ctx      当前的Context
     * @param callback 回调句柄
     * @return 0：Context为空   1：服务已启动   其他为初始化结果
     */
    synchronized public int GcStartService(Context ctx, ServiceCallback callback) {

        if (ctx == null) {
            return 0;
        }

        // Starts only when there is no api or it is not yet started; otherwise the call returns 1.
        // The api is used right after initApi, so initApi must leave it set. prnInit's result is
        // returned whether or not start succeeded.
        if (this.api == null || !this.api.isStarted()) {
            initApi(ctx);
            if (this.api.start(callback)) {
                if (this.printDriver != null) {
                    // The driver is told only when the api actually started.
                    this.printDriver.onServiceStarted();
                }
            }
            return prnInit();
        }
        return 1;

    }

    /**
     * 打印释放，在所有打印方法完成后调用此方法做资源释放
     */
    synchronized public void GcStopService(boolean isClear) {
        if (this.api != null) {
            // The api is dropped only when stop succeeds. Otherwise it is kept, so later calls
            // still reach it.
            if (this.api.stop(isClear)) {
                this.api = null;
            }
        }
    }

    /**
     * 走纸
     *
     * @return 是否执行成功的返回值 1：成功  0：失败
     */
    synchronized public int GcWalkPaper() {
        return this.GcWalkPaper(1);
    }

    /**
     * 走纸
     *
     * @param lens 走纸长度
     * @return 是否执行成功的返回值 1：成功  0：失败
     */
    synchronized public int GcWalkPaper(int lens) {
        // The api path is tried first. If the walk fails but stopDevice reports true, the call
        // still returns 1 and the local driver is not used.
        int success = 1;

        if (this.api != null) {
            if (this.api.walkPaper(lens)) {
                return success;
            }
            if (this.stopDevice()) {
                return success;
            }
        }


        if (this.initHandler != null && this.isEvsavexDev) {
            char[] val = new char[1];
            this.delayedPrint = false;
            // The length is cut to 16 bits by the char cast. For example, 70000 becomes 4464 and
            // -1 becomes 65535.
            int lengh = lens;
            val[0] = (char) lengh;
            // State 2 means idle. Starting a job resets the layout counters, queues one feed band
            // and moves to state 3. Only then does it either start the worker or notify, depending
            // on asyncNotify.
            if (this.printState == 2) {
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
                if (!this.enqueueBand(val, 1, 4)) {
                    return 0;
                }
                if (!this.drainQueue()) {
                    return 0;
                }
                this.printState = 3;
                this.setDarkness(0x01);
                this.blockCount = textTableA.length;
                this.waitTicks2 = 150;
                onIdle(1);
                if (!this.asyncNotify) {
                    printLog("[PRN]walkpaper st");
                    startWorker();
                } else {
                    printLog("[PRN]GcWalkPaper");
                    this.GcPrintNotify(true);
                }
                return success;
            } else {
                if (!this.enqueueBand(val, 1, 4)) {
                    if (this.GcPrintNotify(false)) {
                        printLog("[PRN]walkpaper0");
                    }
                    return 0;
                }
                if (this.GcPrintNotify(false))
                    printLog("[PRN]walkpaper1");
                return success;
            }
        } else {
            return 0;
        }
    }

    /**
     * 获取当前打印库版本
     *
     * @return 当前打印库的版本
     */
    public String GetPRNLIBVer() {
        return "GCPRN_LIB " + "v2.1.4";
    }

    /**
     * 是否连接上打印设备
     */
    public boolean IsDeviceOn() {
        // Without an api this reports true, while isDeviceConnected reports false in the same
        // case.
        if (this.api != null) {
            return this.api.isDeviceOn();
        }
        return true;
    }

    /**
     * 打印位图，一联
     *
     * @param bmap 需要打印的 bitmap
     */
    public boolean PRTPrintBitmap(Bitmap bmap) {
        return GcPrintBitmap(bmap, 1, 0, true);
    }

    /**
     * 打印位图
     *
     * @param bmap 需要打印的 bitmap
     * @param type 打印联数
     */
    public boolean PRTPrintBitmap(Bitmap bmap, int type) {
        return GcPrintBitmap(bmap, type, 0, true);
    }

    /**
     * 是否连接上打印设备
     */
    public boolean isDeviceConnected() {
        if (this.api != null) {
            return this.api.isDeviceOn();
        }
        return false;
    }

    /**
     * 是否设备支持打印
     */
    public boolean isDeviceSupportPrint() {
        return isEvsavexDev;
    }

    public void setApiPackage(String apiPackage) {
        // Stored even without an api. It is forwarded only to an api that already exists.
        this.apiPackage = apiPackage;
        if (this.api != null) {
            this.api.setApiPackage(this.apiPackage);
        }
    }
}
