package com.evsavex.gcprinter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;

import com.evsavex.drv.print;

import app.driver.PrintJobState;
import app.driver.PrintWorker;
import app.driver.RunningFlag;

/**
 * Wraps the print driver. Print jobs sit in a ring of queueSize slots, and a worker can block in
 * waitForReady until GcPrintNotify wakes it through printLock.
 */
public class GCAndroidPrint {
    public static final int AIDL_API_PARAM_align = 100;
    public static final int AIDL_API_PARAM_bAutoWalkingPaper = 102;
    public static final int AIDL_API_PARAM_isAutoProcess = 103;
    public static final int AIDL_API_PARAM_type = 101;
    private int waitTicks2 = 0;
    private int delayMs = 0;
    public static final int Default_Big = 1;
    public static final int Default_Mid = 3;
    public static final int Default_SmallBold = 2;
    private int speed = 9;
    private int density = 6;
    private int defaultFont = 0;
    private int printState = 2;
    private int lineCount = 0;
    private int waitCount = 0;
    private boolean delayedPrint = false;
    private long deadlineMillis = 0;
    private boolean autoRecover = false;
    private int errorRetryCount = 0;
    public static final int GC_ALIGN_Center = 2;
    public static final int GC_ALIGN_Full = 0;
    public static final int GC_ALIGN_Left = 1;
    public static final int GC_ALIGN_Right = 3;

    public static final int GC_ARAB_MODE_AUTO = 0;
    public static final int GC_ARAB_MODE_MAX = 3;
    public static final int GC_ARAB_MODE_OFF = 2;
    public static final int GC_ARAB_MODE_ON = 1;

    public static final int GC_BARCODE_CODE128 = 4;
    public static final int GC_BARCODE_CODE39 = 5;
    public static final int GC_BARCODE_CODE93 = 8;
    public static final int GC_BARCODE_CODEBAR = 6;
    public static final int GC_BARCODE_EAN13 = 3;
    public static final int GC_BARCODE_EAN8 = 2;
    public static final int GC_BARCODE_ITF = 7;
    public static final int GC_BARCODE_MAX = 8;
    public static final int GC_BARCODE_MIN = 0;
    public static final int GC_BARCODE_QRCODE = 128;
    public static final int GC_BARCODE_UPCA = 0;
    public static final int GC_BARCODE_UPCE = 1;
    public static final int GC_BMP_COLOR_BITMAP = 1;
    public static final int GC_BMP_COLOR_BITMAP_II = 3;
    public static final int GC_BMP_COLOR_BITMAP_TEXT = 4;
    public static final int GC_BMP_COLOR_TEXT = 0;
    public static final int GC_BMP_MONO_DEFAULT = 2;
    public static final int GC_FONT_Big = 3;
    public static final int GC_FONT_BigBold = 8;
    public static final int GC_FONT_Default = 0;
    public static final int GC_FONT_DoubleHeight = 4;
    public static final int GC_FONT_DoubleHeightBold = 9;
    public static final int GC_FONT_DoubleWidth = 5;
    public static final int GC_FONT_DoubleWidthBold = 10;
    public static final int GC_FONT_Medium = 2;
    public static final int GC_FONT_MediumBold = 7;
    public static final int GC_FONT_Small = 1;
    public static final int GC_FONT_SmallBold = 6;
    public static final int GC_FONT_TYPE_GC_FONT_I = 0;
    public static final int GC_FONT_TYPE_GC_FONT_II = 1;
    public static final int GC_FONT_TYPE_SYS_FONT = 2;
    public static final int GC_LANG_ARAB = 1;
    public static final int GC_LANG_DEFAULT = 0;
    public static final int GC_LANG_FLAG_CLOSE_NEWFONT = 64;
    public static final int GC_LANG_FLAG_CLOSE_NEWTYPE = 16;
    public static final int GC_LANG_FLAG_CLOSE_RIGHTALIGN = 32;
    public static final int GC_LANG_FLAG_PERSIAN = 128;
    public static final int GC_LANG_THAI = 2;
    public static final int GC_MSG_DISCONNECT = 10;
    public static final int GC_MSG_FINISH = 0;
    public static final int GC_MSG_HOT = 2;
    public static final int GC_MSG_NORMAL = 3;
    public static final int GC_MSG_PAPER = 1;
    public static final int GC_MSG_PART_FINISH = 4;
    public static final int GC_PRN_BUSY = 1;
    public static final int GC_PRN_HOT = 3;
    public static final int GC_PRN_IDLE = 0;
    public static final int GC_PRN_PAPER = 2;
    public static final int GC_TYPE_BLUETOOTH_DATA = 0;
    public static final int GC_TYPE_BLUETOOTH_STATUS = 1;
    public static final int GC_TYPE_PDF_FILE = 10;
    public static final String KEY_BMP_EnlargeMode = "EnlargeMode";
    public static final String KEY_BMP_IsOpenEnlarge = "openEnlarge";
    public static final String KEY_BMP_MaxLineSpace = "maxLineSpace";
    public static final String KEY_BMP_NoSymmetryMinWidth = "MinWidthNoSymmetry";
    public static final String KEY_BMP_SymmetryCutEdge = "CutSymmetry";
    public static final String KEY_FONT_BigSize = "fontSizeBig";
    public static final String KEY_FONT_DISABLE_DoubleHeight = "disableDoubleHeight";
    public static final String KEY_FONT_DISABLE_DoubleWidth = "disableDoubleWidth";
    public static final String KEY_FONT_DoubleHeightSize = "fontSizeDoubleHeight";
    public static final String KEY_FONT_DoubleWidthSize = "fontSizeDoubleWidth";
    public static final String KEY_FONT_MediumSize = "fontSizeMedium";
    public static final String KEY_FONT_SmallSize = "fontSizeSmall";
    public static final String KEY_HAS_INVERSE_FONT = "hasInverseFont";
    public static final String KEY_INVERSE_HEAD_TAIL_MAX_GAP = "inverseFontMaxEdge";
    public static final String KEY_LAYOUT_MODE = "layoutModel";
    private static final String TAG = "GCPRN_LIB";
    private static final int TRUE = 1;
    public static final int Unicode_Inverse = 760;
    private static final String VERSION = "GCPRN_LIB v2.1.4";
    private static final boolean DEBUG = false;
    private static final int QUEUE_SIZE = 41;
    private static final int PAPER_WIDTH = 384;
    private static final int FONT_INDEX_5 = 5;
    private static final int FONT_INDEX_6 = 6;
    private static final int COMMAND_00 = 0;
    private static final int COMMAND_01 = 1;
    private static final int COMMAND_02 = 2;
    private static final int COMMAND_03 = 3;
    private static final int COMMAND_04 = 4;
    private static final int COMMAND_05 = 5;
    private static final int COMMAND_06 = 6;
    private static final int COMMAND_07 = 7;
    private static final int COMMAND_08 = 8;
    private static final int COMMAND_09 = 9;
    private static final int COMMAND_10 = 10;
    private static final int COMMAND_11 = 11;
    private static final int COMMAND_12 = 12;
    private static final int COMMAND_13 = 13;
    private static final int COMMAND_14 = 14;
    private static final int COMMAND_15 = 15;
    private static final int COMMAND_16 = 16;
    private static final int COMMAND_17 = 17;
    private static final int COMMAND_18 = 18;
    private static final int COMMAND_19 = 19;
    private static final int COMMAND_20 = 20;
    private static final int COMMAND_21 = 21;
    private static final int COMMAND_22 = 22;
    private static final int COMMAND_23 = 23;
    private static final int LIMIT_DEFAULT = 150;
    private static final int FONT_STYLE_COUNT = 11;
    private static final int LINE_LIMIT = 70;
    private static final int BUFFER_DOTS_LARGE = 2688;
    private static final int BUFFER_DOTS_SMALL = 1536;
    private static final int BUFFER_SIZE = 8192;
    private static final int GREY_LEVEL_0 = 0;
    private static final int GREY_LEVEL_1 = 1;
    private static final int GREY_LEVEL_2 = 2;
    private static final int GREY_LEVEL_3 = 3;
    private static final int DEFAULT_THRESHOLD = 188;
    private static final int LINE_DOTS = 384;
    private static final int PAGE_STATE_0 = 0;
    private static final int PAGE_STATE_1 = 1;
    private static final int PAGE_STATE_2 = 2;
    private static final int PAGE_STATE_3 = 3;
    private static final int PAGE_STATE_4 = 4;
    private static final int SECTION_1 = 1;
    private static final int SECTION_2 = 2;
    private static final int SECTION_3 = 3;
    private static final int SECTION_4 = 4;
    private static final int FONT_INDEX_0 = 0;
    private static final int FONT_INDEX_1 = 1;
    private static final int FONT_INDEX_2 = 2;
    private static final int FONT_INDEX_3 = 3;
    private static final int FONT_INDEX_4 = 4;
    private static final int LAYOUT_MODE_0 = 0;
    private static final int BMP_STEP_0 = 0;
    private static final int BMP_STEP_1 = 1;
    private static final int BMP_STEP_2 = 2;
    private static final int BMP_STEP_3 = 3;
    private static final int BMP_STEP_4 = 4;
    private static final int CTRL_CHAR_MIN = 751;
    private static final int CTRL_CHAR_2EF = 751;
    private static final int CTRL_CHAR_2F0 = 752;
    private static final int CTRL_CHAR_2F1 = 753;
    private static final int CTRL_CHAR_2F2 = 754;
    private static final int CTRL_CHAR_2F3 = 755;
    private static final int CTRL_CHAR_2F4 = 756;
    private static final int CTRL_CHAR_2F5 = 757;
    private static final int CTRL_CHAR_2F7 = 759;
    private static final int CTRL_CHAR_2F9 = 761;
    private static final int CTRL_CHAR_2FA = 762;
    private static final int CTRL_CHAR_2FB = 763;
    private static final int CTRL_CHAR_2FC = 764;
    private static final int CTRL_CHAR_2FD = 765;
    private static final char CTRL_CHAR_2FE_LITERAL = '\u02fe';
    private static final int CTRL_CHAR_2FE = 766;
    private static final int CTRL_CHAR_2FF = 767;
    private static final int CTRL_CHAR_MAX = 767;
    private static final int BIT_CLEAR = 0;
    private static final int BIT_SET = 1;
    private static final int MAX_FONT_HEIGHT = 48;
    private static final int COMMAND_24 = 24;
    private static final int COMMAND_25 = 25;
    private static final int COMMAND_26 = 26;
    private static final int FONT_HEIGHT_DEFAULT = 12;
    private static final int FONT_HEIGHT_SMALL = 12;
    private static final int FONT_HEIGHT_MEDIUM = 16;
    private static final int FONT_HEIGHT_BIG = 24;
    private static final int FONT_COUNT = 7;
    private static final int LANG_FLAG_NEWTYPE = 16;
    private static final int LANG_FLAG_RIGHTALIGN = 32;
    private static final int LANG_FLAG_NEWFONT = 64;
    private static final int LANG_FLAG_PERSIAN_MASK = 128;
    private static final int FLAG_NONE = 0;
    private static final int FLAG_0X4 = 4;
    private static final int FLAG_0X10 = 16;
    private static final int FLAG_0X100 = 256;
    private static final int FLAG_0X4000 = 16384;
    private static final int DEFAULT_OFFSET = 0;
    private static final int LAYOUT_MODE_NONE = 0;
    private static final int LAYOUT_MODE_2 = 2;
    private static final int LAYOUT_MODE_3 = 3;
    private static final int LAYOUT_MODE_4 = 4;
    private static final int LAYOUT_MODE_5 = 5;
    private static final int SPACE_CHAR = 32;
    private static final int THRESHOLD_80 = 80;
    private static final int ROW_STATE_0 = 0;
    private static final int ROW_STATE_1 = 1;
    private static final int ROW_STATE_2 = 2;
    private static final int ROW_STATE_3 = 3;
    private static final int ROW_STATE_4 = 4;
    private static final char CHAR_RANGE_END = '\u1000';
    private static final char CHAR_RANGE_LAST = '\u0fff';
    private static final String KEY_CM_SPACING = "cmSp";
    private static final String KEY_CM_FONT_GAP = "cmFGap";
    private static final String KEY_LINE_MAX_HEIGHT = "lineMaxHt";
    private static final String KEY_CHAR_SPACING = "cSp";
    private static final String KEY_ROW_SPACING = "rSp";
    private static final String KEY_BORDER_MAX_WIDTH = "bdMaxWd";
    private static final String KEY_BORDER_MIN_BLANK = "bdMinBk";
    private static final String KEY_BORDER_MIN_LENGTH = "bdMinLen";
    private static final String KEY_FOOT_BLANK_HEIGHT = "footBkHt";
    private static final String KEY_FONT_MIN_HEIGHT = "fontMinHt";
    private static final String KEY_MAX_ANTIALIAS = "maxAa";
    private static final String KEY_BORDER_NUM = "bdNum";
    private static final String KEY_IS_ALPHA = "isAlpha";
    private static final String KEY_IS_COLOR = "isColor";
    private static final String KEY_ROW0_SPACING = "r0Sp";
    private static final String KEY_ADJUST_LEVEL = "adjLevel";
    private static final String KEY_BLOCK_MAX = "blkMax";
    private static final String KEY_ENLARGE_LEVEL = "enlargeLevel";
    private static final String KEY_COLUMN_LEVEL = "colLevel";
    private static final String KEY_DISABLE_NEW_LINE = "disNewLine";
    private static final String KEY_DISABLE_BORDER = "disBorder";
    private static final String KEY_MULTI_LINE_GAP = "multiLineGap";
    private static final String KEY_REDUCE_LONG_LINE = "rdeLongLine";
    private static final int[] FONT_HEIGHTS = {12, 12, 16, 24, 12, 12, 24};
    private static final int[] FONT_INDEXES = {0, 1, 2, 3, 4, 5, 6};
    private static final int[] FONT_LARGE_HEIGHTS = {24, 24, 32, 48, 40, 48, 24};
    /**
     * Only the lengths of these step tables are read here, as a job's band count: IMAGE_STEPS
     * gives 18, IMAGE_STEPS_SHORT 2, TEXT_STEPS_FLAG2 18, TEXT_STEPS_FLAG4 1 and TEXT_STEPS 2.
     */
    private static final int[] TEXT_STEPS_FLAG4 = {4};
    private static final int[] IMAGE_STEPS_SHORT = {0, 1};
    private static final int[] IMAGE_STEPS = {0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1};
    private static final int[] TEXT_STEPS_FLAG2 = {3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1};
    private static final int[] TEXT_STEPS = {3, 1};
    private char[] lineText;
    private PrintJobState[] jobQueue;
    private Bitmap bitmap;
    private int bitmapOffsetX;
    private boolean bitmapReady;
    private int bitmapOffsetY;
    private int bitmapRowsPrinted;
    private int advanceFlag = 0;
    private int m_index = 0;
    private int waitTicks = 0;
    private int[] lineOffsets = new int[2];
    private int paperAngle = 0;
    private int textLength = 0;
    private int feedCount = 0;
    private int flags = 0;
    private int blockIndex = 0;
    private boolean extendedMode = false;
    private int arabicMode = 0;
    private int pendingRow = 0;
    private int barcodeType = 8;
    private int barcodeHeight = 0;
    private int columnCounter = 0;
    private int hasCursorOffset = 0;
    private int alignRightMode = 0;
    private int alignMidMode = 0;
    private int threshold = 188;
    private int bitmapGamma = 0;
    private int bitmapOffset = 0;
    private int blockCount = 0;
    private int deviceStatus = 0;
    private int errorCount = 0;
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
    private int brightness = 0;
    private int borderNum = 0;
    private boolean recycleSource = false;
    private boolean bluetoothAlignFlag = false;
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
    private int lastStatus = 0;
    private int missPaperStatus = 0;
    private int[] bufferPos = new int[2];
    private char[] charData = new char[8192];
    private int bufferCapacity = 8192;
    private int queueHead = 0;
    private int queueTail = 0;
    private int queueSize = 41;
    private boolean fontReady = false;
    private int sysFontSizeSmall = 27;
    private int sysFontSizeMedium = 35;
    private int sysFontSizeBig = 40;
    private int sysFontSizeDoubleHeight = 50;
    private int sysFontSizeDoubleWidth = 27;
    private int fontType = 0;
    private int langType = 0;
    private int langFlags = 0;
    private Typeface typefaceSmall = null;
    private Typeface typefaceMedium = null;
    private Typeface typefaceBig = null;
    private Typeface typefaceDoubleHeight = null;
    private Typeface typefaceDoubleWidth = null;
    private Typeface typefaceSmallBold = null;
    private Typeface typefaceMediumBold = null;
    private Typeface typefaceBigBold = null;
    private Typeface typefaceDoubleHeightBold = null;
    private Typeface typefaceDoubleWidthBold = null;
    private byte[] byteData = null;
    private int byteDataOffset = 0;
    private int byteDataWidth = 0;
    private int byteDataHeight = 0;
    private char[] pendingText = null;
    private int cursorX = 0;
    private int cursorY = 0;
    private int lineHeight = 0;
    private int lineWidth = 0;
    private int rowStart = 0;
    private int rowEnd = 0;
    private int colStart = 0;
    private int colEnd = 0;
    private boolean inverseActive = false;
    private boolean isEvsavexDev = false;
    private boolean layoutChanged = false;
    private PrintSupport printSupport = null;
    private boolean devOpened = false;
    private int[] cursorPos = new int[2];
    private int[] lineState = new int[2];
    private final RunningFlag printLock;
    private Handler mHandler;
    private String apiPackage;
    private boolean initialized;
    private boolean asyncNotify;
    private boolean abortFlag;
    private boolean threadListenerMissing;
    private print printDriver;
    private print.GcRect rect;
    private PrintWorker initHandler;
    private Thread workerThread;
    private GCThreadListener threadListener;

    /**
     * Blocks on printLock only while printState is 2 and no abort is flagged. Otherwise it returns
     * at once and may record a single wait tick.
     */
    private void waitForReady() {
        synchronized (this.printLock) {
            try {
                if (printState == 2 && !abortFlag) {
                    // Set before wait() and under the same lock, so GcPrintNotify(false) sees a
                    // waiter only while this thread is actually parked.
                    this.printLock.running = true;
                    this.printLock.wait();
                } else if (delayMs != 0 || waitTicks2 != 0) {
                } else {
                    // Only a call made while both delayMs and waitTicks2 are zero marks a tick.
                    // Later calls find waitTicks2 set and change nothing.
                    waitTicks2 = 1;
                }
            } catch (InterruptedException unused) {
                logMessage("[PRN]Interrupted");
            }
            // Cleared on every exit path: after a wake, after an interrupt, and when no wait
            // happened.
            this.printLock.running = false;
        }
    }

    /**
     * With z true it notifies unconditionally and always returns true. With z false it notifies
     * only when a waiter is flagged and returns whether one was.
     */
    public boolean GcPrintNotify(boolean z) {
        boolean z2;
        if (z) {
            synchronized (this.printLock) {
                // A notify with nothing waiting has no effect and is not remembered, so a later
                // waitForReady still blocks.
                this.printLock.notify();
            }
            return true;
        }
        synchronized (this.printLock) {
            // Read under printLock so the check and the notify cannot interleave with waitForReady
            // setting or clearing the flag.
            z2 = this.printLock.running;
            if (z2) {
                this.printLock.notify();
            }
        }
        return z2;
    }

    /**
     * All three constructors build the same fresh state. They differ only in the density mode
     * passed to setDensityMode and in the initial devOpened value.
     */
    public GCAndroidPrint() {
        this.lineState[0] = 1;
        this.lineOffsets[0] = 0;
        this.printLock = new RunningFlag();
        this.mHandler = null;
        this.apiPackage = null;
        this.initialized = false;
        this.asyncNotify = false;
        this.abortFlag = false;
        this.threadListenerMissing = true;
        this.printDriver = new print();
        this.rect = new print.GcRect();
        this.initHandler = new PrintWorker(this, null);
        this.workerThread = null;
        this.threadListener = null;
        this.devOpened = false;
        this.setDensityMode(0);
    }

    /**
     * mode is passed to setDensityMode as the last step, after every other field is set.
     */
    public GCAndroidPrint(int mode) {
        this.lineState[0] = 1;
        this.lineOffsets[0] = 0;
        this.printLock = new RunningFlag();
        this.mHandler = null;
        this.apiPackage = null;
        this.initialized = false;
        this.asyncNotify = false;
        this.abortFlag = false;
        this.threadListenerMissing = true;
        this.printDriver = new print();
        this.rect = new print.GcRect();
        this.initHandler = new PrintWorker(this, null);
        this.workerThread = null;
        this.threadListener = null;
        this.devOpened = false;
        this.setDensityMode(mode);
    }

    /**
     * Uses density mode 0, like the no-argument constructor.
     */
    public GCAndroidPrint(boolean devOpened) {
        this.lineState[0] = 1;
        this.lineOffsets[0] = 0;
        this.printLock = new RunningFlag();
        this.mHandler = null;
        this.apiPackage = null;
        this.initialized = false;
        this.asyncNotify = false;
        this.abortFlag = false;
        this.threadListenerMissing = true;
        this.printDriver = new print();
        this.rect = new print.GcRect();
        this.initHandler = new PrintWorker(this, null);
        this.workerThread = null;
        this.threadListener = null;
        this.devOpened = devOpened;
        this.setDensityMode(0);
    }

    // Takes queue slots until one loads or the queue is empty.
    private boolean processQueue() {
        boolean loaded;
        do {
            loaded = processQueueSlot();
        } while (!loaded && queueHead != queueTail);
        return loaded;
    }

    /**
     * jobQueue is a ring: queueHead == queueTail means empty, and both indexes wrap to 0 at
     * queueSize (41). Returns true only when a type 1, 2 or 3 entry loads.
     */
    private boolean processQueueSlot() {
        int queueHead = this.queueHead;
        if (queueHead == queueTail) {
            return false;
        }
        PrintJobState entry = jobQueue[queueHead];
        // A null entry returns without moving queueHead, so the same slot is read again on the
        // next call.
        if (entry == null) {
            return false;
        }
        int type = entry.type;
        // Entries of any other type are consumed, meaning the head advances and wraps, but they
        // are neither loaded nor passed to clearSlot.
        if (type != 1 && type != 2 && type != 3) {
            if ((this.queueHead = queueHead + 1) >= queueSize) {
                this.queueHead = 0;
            }
            return false;
        }
        // Type 1 goes to loadCharBand, type 3 to loadBitmapBand, and type 2 to loadByteBand.
        boolean loaded = type == 1 ? loadCharBand(entry) : type == 3 ? loadBitmapBand(entry) : loadByteBand(entry);
        // The head advances whether or not the load succeeded, so a failed entry is dropped rather
        // than retried.
        if (++this.queueHead >= queueSize) {
            this.queueHead = 0;
        }
        clearSlot(entry);
        return loaded;
    }

    /**
     * Returns true when a job was loaded and blockCount has been set to its number of bands.
     * Returns false when the queue yields nothing usable.
     */
    private synchronized boolean prepareNextJob() {
        // Reset so the null checks below reflect only what this call loaded. bitmap is not reset
        // here.
        byteData = null;
        this.lineText = null;
        if (!processQueue()) {
            return false;
        }
        if (byteData == null && bitmap == null) {
            if (this.lineText != null) {
                boolean rightToLeft;
                // Text is shaped only when the driver reports shaping mode 1 and checkShaping
                // finds something to shape. In that case the right-to-left result becomes
                // extendedMode.
                if (printDriver.getShapingMode() == 1) {
                    char[] lineText = this.lineText;
                    int textLength = this.textLength;
                    if (printDriver.checkShaping(1, lineText, 0, textLength) > 0) {
                        // The shaped buffer is sized to the input length. textLength then takes
                        // the count that shapeText returns.
                        char[] shaped = new char[this.textLength];
                        this.textLength = printDriver.shapeText(lineText, textLength, shaped);
                        this.lineText = shaped;
                        rightToLeft = printDriver.isRightToLeft();
                        extendedMode = rightToLeft;
                    } else {
                        rightToLeft = false;
                    }
                } else {
                    rightToLeft = false;
                }
                // arabicMode follows the GC_ARAB_MODE_* values: 1 (ON) forces extended mode on, 2
                // (OFF) forces it off, and 0 (AUTO) keeps the shaping result.
                int arabicMode = this.arabicMode;
                if (arabicMode == 1) {
                    extendedMode = true;
                } else if (arabicMode == 2) {
                    extendedMode = false;
                }
                int flags = this.flags;
                int length;
                if (flags == 2) {
                    length = TEXT_STEPS_FLAG2.length;
                } else if (flags == 4) {
                    length = TEXT_STEPS_FLAG4.length;
                } else {
                    // Only this branch resets extendedMode from rightToLeft. With flags 2 or 4,
                    // AUTO mode and no shaping, extendedMode keeps the value left by an earlier
                    // job.
                    extendedMode = rightToLeft;
                    if (arabicMode == 1) {
                        extendedMode = true;
                    } else if (arabicMode == 2) {
                        extendedMode = false;
                    }
                    length = TEXT_STEPS.length;
                }
                // For example, flags 2 gives 18 bands, flags 4 gives 1, and any other value gives
                // 2.
                blockCount = length;
                return true;
            }
            return false;
        }
        // Byte and bitmap jobs use 18 bands when flags is 0 and 2 bands otherwise.
        blockCount = this.flags == 0 ? IMAGE_STEPS.length : IMAGE_STEPS_SHORT.length;
        return true;
    }

    /**
     * Packs the low byte of each level above mode: lowLevel occupies bits 8 to 15 and highLevel
     * bits 16 to 23. For example, mode 1, low 80 and high 188 give 1 + 80*256 + 188*65536 =
     * 12341249. mode is not masked, so a value above 255 carries into the lowLevel field.
     */
    public static int GcGetBitmapGreyParam(int mode, int lowLevel, int highLevel) {
        return mode +
                (lowLevel & 255) * 256 +
                (highLevel & 255) * 65536;
    }

    /**
     * Never returns null: null or empty text yields an empty array. A null or empty escapes string
     * passes a null escape table to convertEscapes.
     */
    public static char[] GcFormatText(String text, String escapes) {
        if (text != null && text.length() >= 1) {
            char[] escapeChars = null;
            if (!TextUtils.isEmpty(escapes)) {
                escapeChars = escapes.toCharArray();
            }

            return convertEscapes(text.toCharArray(), escapeChars, TRUE);
        } else {
            return "".toCharArray();
        }
    }

    private int OpenPrnDev() {
        log("OpenPrnDev");
        return this.printDriver.open();
    }

    private void ClosePrnDev() {
        this.printDriver.close();
    }

    private int getPrinterState() {
        return this.defaultFont;
    }

    // Packs up to eight pixel rows, starting at startRow, into one bit per dot;
    // a bit is set where the pixel's masked bits are all clear.
    private int packBitmapRows(byte[] pixels, int width, int height, char[] out, int outOffset, int startRow) {
        // Returns the number of pixel rows packed, which is 0 once startRow reaches height and
        // below 8 for the last partial band.
        if (startRow >= height) {
            return 0;
        } else {
            int rows = height - startRow;
            // A band is at most eight rows, one per bit of each output char.
            if (rows > 8) {
                rows = 8;
            }

            // Clears width chars. When width is a multiple of 8, each row fills width/8 chars, so
            // eight rows fill exactly this range. A 384-dot line gives 48 chars per row and 384 in
            // total.
            for (int i = 0; i < width; ++i) {
                out[outOffset + i] = 0;
            }

            int src = startRow * width;
            int outIndex = 0;

            for (int row = startRow; row < startRow + rows; ++row) {
                int col = 0;
                int bit = 0;

                while (col < width) {
                    // 255 & 0x111111 leaves 0x11, so only bits 0 and 4 of the pixel byte decide
                    // whether the dot is set.
                    int pixel = pixels[src + col] & 255 & 0x111111;
                    bit++;
                    if (pixel == 0) {
                        int pos = outIndex + outOffset;
                        // Shifts by 8 - bit, since subtraction binds tighter than the shift. bit
                        // runs from 1 to 8, so the first column of each group sets 0x80 and the
                        // eighth sets 0x01.
                        out[pos] = (char) (1 << 8 - bit | out[pos]);
                    }
                    col++;
                    // outIndex is not reset per row. Each row's chars follow straight after the
                    // previous row's in out.
                    if ((col & 7) == 0) {
                        outIndex++;
                        bit = 0;
                    }
                }

                src += width;
            }

            return rows;
        }
    }

}
