package com.evsavex.gcprinter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;

import com.evsavex.drv.print;

import app.driver.PrintJobState;
import app.driver.PrintWorker;
import app.driver.RunningFlag;
import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import com.evsavex.drv.print.GcRect;
import android.graphics.Canvas;
import android.graphics.Rect;
import java.util.Iterator;
import android.os.Message;
import app.driver.ThreadStartNotifier;

/**
 * Wraps the print driver. Print jobs sit in a ring of blockTotal slots, and a worker can block in
 * waitForReady until GcPrintNotify wakes it through printLock.
 * <p>
 * Drives the print device: queues jobs in a ring buffer of PrintJobState slots, loads bitmap, byte
 * or text payloads, and lays text out on a 384-dot line.
 * <p>
 * Print front end that hands work to an api connection when present. Otherwise it shapes text and
 * bitmaps through the print driver and runs jobs on a worker.
 */
public class GCAndroidPrint {
    /**
     * Keys 100 to 103 fill the even slots of the params array sent by queueBitmapArray, and each
     * is followed by its value: 100 by startX, 101 by cmd, 102 by stopPrint as 1 or 0, and 103 by
     * useAdjust as 1 or 0.
     */
    public static final int AIDL_API_PARAM_align = 100;
    public static final int AIDL_API_PARAM_bAutoWalkingPaper = 102;
    public static final int AIDL_API_PARAM_isAutoProcess = 103;
    public static final int AIDL_API_PARAM_type = 101;
    /**
     * Tick count that other code reads and writes through the static getLineCount and
     * setLineCount. Start paths set it to 150, or to 11 when a GcReadyOn deadline has already
     * passed. Device errors set it to 100, and a run of status failures sets it to 300.
     * waitForReady sets it to 1 when it and delayMs are both zero.
     */
    private int waitTicks2 = 0;
    /**
     * Delay in milliseconds before the next step, exposed through getPageCount and setPageCount.
     * runStateMachine stores a step delay above 100 as it is and a smaller nonzero one as 1, while
     * idleTick and pollStatus set 70, 11, 100, 110 or 200 directly.
     */
    private int delayMs = 0;
    public static final int Default_Big = 1;
    public static final int Default_Mid = 3;
    public static final int Default_SmallBold = 2;
    /**
     * GcSetSpeed clamps it to 0..9. It is passed as the second argument of setPosition in steps 0
     * and 1 and in pollStatus.
     */
    private int speed = 9;
    /**
     * GcSetDensity clamps it to 0..9. It is passed as the third argument of setPosition, next to
     * speed.
     */
    private int density = 6;
    /**
     * Code from GcSetDefaultFonts, one of 0 to 3. Step 2 of runStateMachine folds it into the low
     * two bits of lineState before each text entry, and renderLines hands it to the renderer.
     */
    private int defaultFont = 0;
    /**
     * 2 means idle and 3 means a queued job is running; GcGetPrnStatus reports 0 for any value up
     * to 2. Start paths switch 2 to 3, and step 11 returns to 2 once the ring is empty. idleTick
     * also handles 0, which becomes 2 after 200 ms, and 4, which feeds lines and then polls until
     * the device can be closed.
     */
    private int printState = 2;
    /**
     * Step within the current table entry. Steps 0 and 1 set up the device, 2 sends data, 3 and 4
     * poll the status and the print result, 9 feeds a line, 10 advances m_index, and 11 loads the
     * next job or goes idle. Any other value is reset to 0.
     */
    private int lineCount = 0;
    /**
     * GcReadyOn sets this together with deadlineMillis, and the next print call clears it. That
     * call then uses waitTicks2 11 if more than 150 ms have passed, and 150 otherwise.
     */
    private boolean delayedPrint = false;
    private long deadlineMillis = 0;
    /**
     * True only while readStatus runs inside pollStatus or GcGetPrnMissPaperStatus. While it is
     * set, GcRstPrnStatus counts a retry even when its hasError argument is false.
     */
    private boolean autoRecover = false;
    /**
     * Counts consecutive GcRstPrnStatus calls made during a status read or with an error.
     * pollStatus resets it to 0 after each read, and so does a GcRstPrnStatus call made outside
     * both cases.
     */
    private int errorRetryCount = 0;
    /**
     * Alignment codes as loadBitmap and GcPrintBitmap read them: 3 gives a left offset that puts
     * the bitmap against the right edge, 2 centres it, 0 passes true to fitToWidth with no offset,
     * and any other value, 1 included, uses no offset and false.
     */
    public static final int GC_ALIGN_Center = 2;
    public static final int GC_ALIGN_Full = 0;
    public static final int GC_ALIGN_Left = 1;
    public static final int GC_ALIGN_Right = 3;

    /**
     * GcSetArabMode stores 0 for any value of 3 or more. In prepareNextJob and GcPrintText, 1
     * forces right-to-left layout, 2 forces left-to-right, and 0 keeps whatever shaping reported.
     */
    public static final int GC_ARAB_MODE_AUTO = 0;
    public static final int GC_ARAB_MODE_MAX = 3;
    public static final int GC_ARAB_MODE_OFF = 2;
    public static final int GC_ARAB_MODE_ON = 1;

    /**
     * Values for barcodeType. layoutLine draws 128 into a 240-row image whose width comes from the
     * driver result, and any other value into an 80-row, 384-dot image. A char '0' to '8', or char
     * 176, right before marker 757 selects that char minus 48, so 176 selects 128.
     */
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
    /**
     * Values of GcPrintBitmap's type argument and of loadBitmap's darkness argument: 1 and 3
     * choose conversion selectors 2 and 1, 4 chooses the conversion that also takes threshold,
     * bitmapGamma and bitmapOffset, and 0 or 2 choose the plain threshold conversion.
     */
    public static final int GC_BMP_COLOR_BITMAP = 1;
    public static final int GC_BMP_COLOR_BITMAP_II = 3;
    public static final int GC_BMP_COLOR_BITMAP_TEXT = 4;
    public static final int GC_BMP_COLOR_TEXT = 0;
    public static final int GC_BMP_MONO_DEFAULT = 2;
    /**
     * Font codes that alignCode accepts through the GcDrawText and GcDrawBtText align arguments: 0
     * and 1 give marker 752, 2 to 5 give 753 to 756, 6 gives 751, and 7 to 10 give 751 followed by
     * one of 753 to 756.
     */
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
    /**
     * Values for GcSetFontType: 0 and 1 are passed to the driver, and 2 makes step 2 render each
     * whole text job to a bitmap through tryLoadBitmap.
     */
    public static final int GC_FONT_TYPE_GC_FONT_I = 0;
    public static final int GC_FONT_TYPE_GC_FONT_II = 1;
    public static final int GC_FONT_TYPE_SYS_FONT = 2;
    /**
     * These values fill the low four bits of languageType in GcSeLanguageType, with the code page
     * placed above them.
     */
    public static final int GC_LANG_ARAB = 1;
    public static final int GC_LANG_DEFAULT = 0;
    public static final int GC_LANG_FLAG_CLOSE_NEWFONT = 64;
    public static final int GC_LANG_FLAG_CLOSE_NEWTYPE = 16;
    public static final int GC_LANG_FLAG_CLOSE_RIGHTALIGN = 32;
    public static final int GC_LANG_FLAG_PERSIAN = 128;
    public static final int GC_LANG_THAI = 2;
    /**
     * The what codes that notifyHandler posts: 0 when step 11 goes idle, 1 when step 3 sees bit
     * 0x10, 2 for bit 0x40, 3 once the status is clear again, and 4 when step 11 starts another
     * queued job with partFinishMsg set.
     */
    public static final int GC_MSG_DISCONNECT = 10;
    public static final int GC_MSG_FINISH = 0;
    public static final int GC_MSG_HOT = 2;
    public static final int GC_MSG_NORMAL = 3;
    public static final int GC_MSG_PAPER = 1;
    public static final int GC_MSG_PART_FINISH = 4;
    /**
     * What GcGetPrnStatus returns when there is no connection: 0 while printState is at most 2,
     * otherwise 2 or 3 for deviceStatus 1 or 2, and 1 for a running job with no fault.
     */
    public static final int GC_PRN_BUSY = 1;
    public static final int GC_PRN_HOT = 3;
    public static final int GC_PRN_IDLE = 0;
    public static final int GC_PRN_PAPER = 2;
    public static final int GC_TYPE_BLUETOOTH_DATA = 0;
    public static final int GC_TYPE_BLUETOOTH_STATUS = 1;
    public static final int GC_TYPE_PDF_FILE = 10;
    /**
     * GcSetParameter matches these keys as literal strings; for example, MinWidthNoSymmetry sets
     * formatWidth and CutSymmetry sets cutOffset.
     */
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
    /**
     * Marker that the "\v" escape produces in convertEscapes.
     */
    public static final int Unicode_Inverse = 760;
    private static final String VERSION = "GCPRN_LIB v2.1.4";
    private static final boolean DEBUG = false;
    /**
     * Equal to the default blockTotal and to the slot count that prnInit allocates.
     */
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
    /**
     * Marker chars 751 to 767 sit among the text in textBuffer. 751 to 756 select font indexes,
     * 757 ends a barcode type prefix, 761 and 762 start centred and right-aligned segments, 763 to
     * 765 store a style in the high half of the font state, 766 ends a barcode line, and 767
     * before a line break enlarges that line.
     */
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
    /**
     * Row heights in dots for each font index, read through fontHeights. layoutLine puts them into
     * the high 16 bits of font_h and into the rect height; for example, index 3 gives 48.
     */
    private static final int[] FONT_LARGE_HEIGHTS = {24, 24, 32, 48, 40, 48, 24};
    /**
     * Step tables: each entry is the jobType that runStateMachine receives for one m_index, and
     * blockCount is the table's length. Type 0 prints bitmap bands, 1 polls the status until bit
     * 0x20 is clear, 2 feeds one line, 3 prints text lines, and 4 feeds the count held in the
     * payload. The one-entry table {4} is the GcWalkPaper table.
     */
    private static final int[] TEXT_STEPS_FLAG4 = {4};
    /**
     * Used for flags 1: a bitmap followed only by the status wait, with no trailing feeds.
     */
    private static final int[] IMAGE_STEPS_SHORT = {0, 1};
    /**
     * Eighteen entries: the bitmap, sixteen one-line feeds, then the status wait. flags 0 selects
     * this table, and a bitmap gets flags 0 when doProcess or mode is true.
     */
    private static final int[] IMAGE_STEPS = {0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1};
    /**
     * The text version of the table above; band mode 2 from GcPrintText(true) selects it.
     */
    private static final int[] TEXT_STEPS_FLAG2 = {3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1};
    /**
     * Band mode 3, which GcPrintText(false) and GcPrintString produce: print the text, then wait
     * for status.
     */
    private static final int[] TEXT_STEPS = {3, 1};
    /**
     * Ring of blockTotal slots. A slot's status is 0 when empty, 1 for text, 2 for converted bytes
     * and 3 for a Bitmap. The enqueue methods refuse when the next tail would equal head, so one
     * slot stays free and the ring holds at most blockTotal - 1 jobs.
     */
    private PrintJobState[] jobQueue;
    /**
     * Bitmap printed in bands of up to 1536 rows; printBitmapChunks converts one band at a time
     * into byteData.
     */
    private Bitmap bitmap;
    /**
     * Low 16 bits of a bitmap slot's flag bits; this value reaches loadBitmap as the alignment
     * code.
     */
    private int bitmapOffsetX;
    /**
     * Conversion type of a bitmap slot; this value reaches loadBitmap as its darkness argument.
     */
    private int bitmapOffsetY;
    /**
     * Rows of bitmap converted so far. Step 10 keeps the entry active while the bitmap is taller
     * than this.
     */
    private int bitmapRowsPrinted;
    /**
     * Set to 1 when the current table entry is finished, which makes step 10 move m_index on.
     */
    private int advanceFlag = 0;
    /**
     * Index into the active step table.
     */
    private int m_index = 0;
    /**
     * Poll counter for step 11 and for printState 4 in idleTick; reaching 60 ends the wait.
     */
    private int waitTicks = 0;
    /**
     * Entry 0 receives the char count that layoutLine printed. Step 10 resets it.
     */
    private int[] lineOffsets = new int[2];
    /**
     * Default step delay. runStateMachine starts from this value, and branches that set no delay
     * keep it. Start paths set it to 90.
     */
    private int paperAngle = 0;
    /**
     * Char count of pendingText; the text entry ends when lineIndex reaches it.
     */
    private int textLength = 0;
    /**
     * Number of lines idleTick feeds when it enters printState 4; 0 feeds three.
     */
    private int feedCount = 0;
    /**
     * Band mode of the loaded slot. idleTick uses it to pick the step table and prepareNextJob
     * uses it to set blockCount.
     */
    private int flags = 0;
    /**
     * Alignment marker in force for the current line: 761, 762 or 0. layoutLine clears it when a
     * line is finished.
     */
    private int blockIndex = 0;
    /**
     * Right-to-left layout. When it is set, the layout methods add 16384 to their draw flags and
     * printTextSegment mirrors the alignment.
     */
    private boolean extendedMode = false;
    private int arabicMode = 0;
    /**
     * Set to 1 after printWrappedRect cuts a centred segment, so the next centred segment that
     * fits returns false and ends the row.
     */
    private int pendingRow = 0;
    /**
     * Defaults to 8. GcSetBarcodeType changes it, and so does a type prefix inside the text.
     */
    private int barcodeType = 8;
    private int barcodeHeight = 0;
    /**
     * X position where the next line starts. layoutLine copies it into the rect and then resets it
     * to 0.
     */
    private int columnCounter = 0;
    private int hasCursorOffset = 0;
    /**
     * When nonzero, printTextSegment uses layoutRightWrapped instead of layoutRight.
     */
    private int alignRightMode = 0;
    /**
     * When nonzero, printTextSegment uses layoutCenter instead of printWrappedRect.
     */
    private int alignMidMode = 0;
    /**
     * Conversion threshold. GcSetBitmapBrightness keeps it within 10..250, but
     * GcSetBitmapTextBrightness sets it without limits.
     */
    private int threshold = 188;
    private int bitmapGamma = 0;
    private int bitmapOffset = 0;
    /**
     * Length of the active step table. Step 10 moves to step 11 once m_index reaches it.
     */
    private int blockCount = 0;
    /**
     * 0 is normal, 1 is set after step 3 sees bit 0x10, and 2 after bit 0x40. Each return to 0
     * posts message 3.
     */
    private int deviceStatus = 0;
    /**
     * Counts failed status reads in pollStatus. More than 10 failures set it to 101 and power the
     * device off; the next pollStatus sees a value above 100, powers on again and resets it.
     */
    private int errorCount = 0;
    /**
     * Holds codePage << 4 combined with the language's low four bits; for example, language 1 with
     * code page 2 gives 33.
     */
    private int languageType = 0;
    /**
     * Font type from GcSetFontType. Value 2 sends text through tryLoadBitmap, and only value 0
     * lets GcSetBluetoothAlign set bluetoothAlignFlag.
     */
    private int bluetoothAlign = 0;
    /**
     * Bitmap settings from GcSetBitmapParam and GcSetParameter; saveState copies them into the
     * 26-int settings block passed along with pixel data.
     */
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
    /**
     * When true, processBitmap, GcAutoAdjustBitmap and GcPrintBitmap recycle the caller's bitmap
     * once its pixels have been read.
     */
    private boolean recycleSource = false;
    /**
     * When true, measureWrapPoint cuts an overlong segment one char before its end instead of at a
     * space.
     */
    private boolean bluetoothAlignFlag = false;
    /**
     * Layout settings from GcSetParameter; saveState copies them into the settings block.
     */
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
    /**
     * Set by GcSetRealTimeMonitoringStatus. While it is true, step 3 reads the driver counter into
     * lastStatus.
     */
    private boolean logStatus = false;
    /**
     * Cached value that GcGetPrnTemperature returns while a job is running.
     */
    private int lastStatus = 0;
    /**
     * 1 while step 3 sees paper out and 0 after a clean read. GcGetPrnMissPaperStatus returns it
     * during a job.
     */
    private int missPaperStatus = 0;
    /**
     * Entry 0 is the write position in textBuffer, where a NUL terminator is kept.
     */
    private int[] bufferPos = new int[2];
    /**
     * Current length of textBuffer, which grows in steps of 8192 chars.
     */
    private int bufferCapacity = 8192;
    /**
     * Ring indexes: head is the next slot to load and tail the next slot to fill. Both wrap to 0
     * at blockTotal, and head == tail means empty.
     */
    private int queueHead = 0;
    private int queueTail = 0;
    /**
     * One byte per pixel of the current bitmap band or byte job; printBitmapChunk packs it eight
     * rows at a time.
     */
    private byte[] byteData = null;
    /**
     * Text of the current job. layoutLine rewrites '\n' to '\r' and control chars to spaces inside
     * this array.
     */
    private char[] pendingText = null;
    /**
     * Copied from print.isEvsavexDev. Most public print calls return early when it is false.
     */
    private boolean isEvsavexDev = false;
    /**
     * When true, the constructors skip setEnabled.
     */
    private boolean devOpened = false;
    /**
     * Font state for layoutLine: the low three bits hold the font index and the high 16 bits hold
     * a style marker. It is reset to 1 between lines.
     */
    private int[] lineState = new int[2];
    /**
     * Monitor shared by waitForReady and GcPrintNotify. Its running flag is true only while a
     * thread waits on it.
     */
    private final RunningFlag printLock;
    private Handler mHandler;
    private String apiPackage;
    private boolean initialized;
    /**
     * When true, start paths wake a waiting worker with GcPrintNotify instead of calling
     * startWorker, and waitMillis keeps sleeping past its first slice.
     */
    private boolean asyncNotify;
    /**
     * GcPRNFree sets this under printLock. waitForReady does not block while it is set.
     */
    private boolean abortFlag;
    /**
     * True while no GCThreadListener is set; in that case startWorker runs workerThread itself.
     */
    private boolean threadListenerMissing;
    private print printDriver;
    private print.GcRect rect;
    /**
     * Worker handed to the thread or the listener. When it is null, the public print calls log
     * that GcPRNInit is needed and fail.
     */
    private PrintWorker initHandler;
    private Thread workerThread;
    private GCThreadListener threadListener;
    private static final int DEFAULT_MODE = 2;
    // Advance in dots of a single character, indexed by the low three font bits.
    private static final int[] charWidths = new int[]{12, 12, 16, 24, 12, 12, 24};
    /**
     * Row heights indexed by the low three font bits.
     */
    private static final int[] fontHeights = FONT_LARGE_HEIGHTS;
    /**
     * Text and markers waiting for GcPrintText, which queues this array and replaces it with a new
     * one.
     */
    private char[] textBuffer = new char[8192];
    /**
     * Font sizes handed to the renderers in this order: baseSpacing, fontSizeMedium, columnWidth,
     * fontSizeDoubleHeight, currentFontSize. GcSetFontSize fills the first four from p1 to p4, and
     * currentFontSize from p1.
     */
    private int baseSpacing = 27;
    private int fontSizeMedium = 35;
    private int columnWidth = 40;
    private int fontSizeDoubleHeight = 50;
    private int currentFontSize = 27;
    /**
     * 0 renders with TextRenderer; any other value renders with AltTextRenderer.
     */
    private int layoutMode = 0;
    /**
     * Passed to both renderers through setScaleFlags.
     */
    private int disableDoubleHeight = 0;
    private int disableDoubleWidth = 0;
    /**
     * Ten typefaces for the renderers; GcSetFontTypefaces fills any missing ones from the others.
     */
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
    /**
     * Raster rows of 48 chars each, left to send after layoutLine has drawn the first 128 rows of
     * a barcode image.
     */
    private char[] charData = null;
    /**
     * rasterEnd is the row count of charData; rasterPos is the next row to send.
     */
    private int rasterEnd = 0;
    private int rasterPos = 0;
    /**
     * Set while a bitmap or raster is being sent in parts. Step 4 then goes to step 10 instead of
     * feeding a line in step 9.
     */
    private boolean bitmapReady = false;
    private boolean debugEnabled = false;
    /**
     * Connection to a print service. While it is set, most public calls try it first, and they
     * print locally only when it refuses and stopDevice finds the driver busy.
     */
    private PrintConnection api = null;
    /**
     * Identity table 0..6. It is added to the low 16 bits of font_h and font_w so that they carry
     * the font index.
     */
    private static final int[] FONT_SIZE_STEPS = FONT_INDEXES;
    /**
     * Markers written by convertEscapes and the GcDraw methods: 761 and 762 start centred and
     * right segments, and 763 to 765 are written for the T, H and B escapes.
     */
    private static final int ALIGN_MID = 761;
    private static final int ALIGN_RIGHT = 762;
    private static final int MARK_DOU_WID = 763;
    private static final int MARK_DOU_HIG = 764;
    private static final int MARK_BOLD = 765;
    private static final int DEFAULT_STATE = 2;
    private static final int[] MINI_ROW_TABLE = IMAGE_STEPS_SHORT;
    private static final int[] ROW_TABLE = IMAGE_STEPS;
    /**
     * Slot count of jobQueue. The GcSetMax methods can raise it; nothing lowers it.
     */
    private int blockTotal = 41;
    /**
     * Size in pixels of byteData, at one byte per pixel.
     */
    private int bitmapHeight = 0;
    private int bitmapWidth = 0;
    /**
     * Next pixel row of byteData to pack.
     */
    private int bitmapRow = 0;
    /**
     * Set when layoutCenter cuts a segment, so that the next centred segment that fits ends the
     * row.
     */
    private int lineWrapped = 0;
    private int indentX = 0;
    private int suppressFeed = 0;
    /**
     * Strip settings for the first mergeBands pass; later passes use mode 1 and offset 0.
     */
    private int firstStripMode = 1;
    private int firstStripOffset = 0;
    /**
     * Last value passed to setDarkness: 1 before printing and 0 after closing.
     */
    private int darkness = 0;
	private static final int STATE_IDLE = 2;
	/**
	 * Aliases that idleTick picks by flags: 4 selects textTableA, 3 textTableC, 1 ALT_ROW_TABLE, 0
	 * ROW_TABLE, and any other value textTableB.
	 */
	private static final int[] textTableA = TEXT_STEPS_FLAG4;
	private static final int[] ALT_ROW_TABLE = IMAGE_STEPS_SHORT;
	private static final int[] textTableB = TEXT_STEPS_FLAG2;
	private static final int[] textTableC = TEXT_STEPS;
	/**
	 * Bit 16 of a bitmap slot's flag bits. When it is set, step 10 recycles the bitmap after its
	 * last band.
	 */
	private boolean recycleBitmap;
	/**
	 * Set to 5 while paper is out. After the status clears, step 3 needs that many more clean
	 * polls before it posts message 3 and moves on.
	 */
	private int retryCountdown = 0;
	/**
	 * Holds errorCountTotal at the time of the most recent failed read.
	 */
	private int lastErrorPass = 0;

    /**
     * Counters for GcPrnErrCount. Primary counts failed reads in step 2 (two per failure in a feed
     * entry), secondary counts those in step 3, tertiary those in step 11, and total counts step
     * 10 passes.
     */
    private int errorCountPrimary = 0;
    private int errorCountSecondary = 0;
    private int errorCountTertiary = 0;
    private int errorCountTotal = 0;
    /**
     * Entry 0 is the read position in pendingText for layoutLine.
     */
    private int[] lineIndex = new int[0x2];
    /**
     * When true, step 11 posts message 4 each time it starts another queued job.
     */
    private boolean partFinishMsg = false;

    private void waitForReady() {
        synchronized (this.printLock) {
            try {
                // Blocks only while printState is 2 and no abort is pending. running tells
                // GcPrintNotify(false) that a waiter exists, and it is cleared on every exit path,
                // including interruption.
                if (printState == 2 && !abortFlag) {
                    this.printLock.running = true;
                    this.printLock.wait();
                } else if (delayMs != 0 || waitTicks2 != 0) {
                } else {
                    // Reached without waiting: when neither delayMs nor waitTicks2 holds a value,
                    // waitTicks2 becomes 1.
                    waitTicks2 = 1;
                }
            } catch (InterruptedException unused) {
                log("[PRN]Interrupted");
            }
            this.printLock.running = false;
        }
    }

    /**
     * With true, it notifies one waiter unconditionally. With false, it notifies only when a
     * thread is waiting and returns whether it did; the enqueue paths use that result to decide
     * whether to log.
     */
    public boolean GcPrintNotify(boolean z) {
        boolean z2;
        if (z) {
            synchronized (this.printLock) {
                this.printLock.notify();
            }
            return true;
        }
        synchronized (this.printLock) {
            z2 = this.printLock.running;
            if (z2) {
                this.printLock.notify();
            }
        }
        return z2;
    }

    /**
     * Starts lineState at font index 1; setDensityMode(0) passes false to setEnabled.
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
     * setDensityMode passes mode == 1 to setEnabled.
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
     * When devOpened is true, setDensityMode skips setEnabled.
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
     * blockTotal (41). Returns true only when a type 1, 2 or 3 entry loads.
     */
    private boolean processQueueSlot() {
        int queueHead = this.queueHead;
        if (queueHead == queueTail) {
            return false;
        }
        PrintJobState entry = jobQueue[queueHead];
        if (entry == null) {
            return false;
        }
        // A slot with any other status is skipped by moving head past it.
        int type = entry.status;
        if (type != 1 && type != 2 && type != 3) {
            if ((this.queueHead = queueHead + 1) >= blockTotal) {
                this.queueHead = 0;
            }
            return false;
        }
        boolean loaded = type == 1 ? loadCharBand(entry) : type == 3 ? loadBitmapBand(entry) : loadByteBand(entry);
        if (++this.queueHead >= blockTotal) {
            this.queueHead = 0;
        }
        clearSlot(entry);
        return loaded;
    }

    private synchronized boolean prepareNextJob() {
        byteData = null;
        this.pendingText = null;
        if (!processQueue()) {
            return false;
        }
        if (byteData == null && bitmap == null) {
            if (this.pendingText != null) {
                boolean rightToLeft;
                if (printDriver.getShapingMode() == 1) {
                    char[] pendingText = this.pendingText;
                    int textLength = this.textLength;
                    if (printDriver.checkShaping(1, pendingText, 0, textLength) > 0) {
                        char[] shaped = new char[this.textLength];
                        this.textLength = printDriver.shapeText(pendingText, textLength, shaped);
                        this.pendingText = shaped;
                        rightToLeft = printDriver.isRightToLeft();
                        extendedMode = rightToLeft;
                    } else {
                        rightToLeft = false;
                    }
                } else {
                    rightToLeft = false;
                }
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
                    extendedMode = rightToLeft;
                    if (arabicMode == 1) {
                        extendedMode = true;
                    } else if (arabicMode == 2) {
                        extendedMode = false;
                    }
                    length = TEXT_STEPS.length;
                }
                blockCount = length;
                return true;
            }
            return false;
        }
        blockCount = this.flags == 0 ? IMAGE_STEPS.length : IMAGE_STEPS_SHORT.length;
        return true;
    }

    public static int GcGetBitmapGreyParam(int mode, int lowLevel, int highLevel) {
        return mode +
                (lowLevel & 255) * 256 +
                (highLevel & 255) * 65536;
    }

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
        if (startRow >= height) {
            return 0;
        } else {
            int rows = height - startRow;
            if (rows > 8) {
                rows = 8;
            }

            for (int i = 0; i < width; ++i) {
                out[outOffset + i] = 0;
            }

            int src = startRow * width;
            int outIndex = 0;

            for (int row = startRow; row < startRow + rows; ++row) {
                int col = 0;
                int bit = 0;

                while (col < width) {
                    int pixel = pixels[src + col] & 255 & 0x111111;
                    bit++;
                    if (pixel == 0) {
                        int pos = outIndex + outOffset;
                        out[pos] = (char) (1 << 8 - bit | out[pos]);
                    }
                    col++;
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

    private int appendText(char[] text) {
        int length;
        if(text != null && text.length >= 1) {
            length = ArrayUtil.textLength(text);
            while(this.bufferPos[0] + length > this.bufferCapacity) {
                this.bufferCapacity += 8192;
                char[] grown = new char[this.bufferCapacity];
                ArrayUtil.copy(grown, this.textBuffer, this.bufferPos[0]);
                this.textBuffer = grown;
            }

            int writePos = this.bufferPos[0];
            if(this.textBuffer.length > 0) {
                if(length > this.textBuffer.length) {
                    length = this.textBuffer.length;
                }

                if(length > text.length) {
                    length = text.length;
                }

                boolean afterCarriageReturn = false;

                for(int index = 0; index < length; ++index) {
                    char ch = text[index];
                    if(ch == 10) {
                        // 緊接在 \r 之後的 \n 不重複寫入
                        if(!afterCarriageReturn) {
                            this.textBuffer[writePos++] = ch;
                        }
                    } else if(ch == 13) {
                        this.textBuffer[writePos++] = ch;
                        afterCarriageReturn = true;
                    } else {
                        this.textBuffer[writePos++] = ch;
                        afterCarriageReturn = false;
                    }
                }
            }

            this.bufferPos[0] = writePos;
            if(this.bufferPos[0] > this.bufferCapacity - 378) {
                this.bufferCapacity += 8192;
                char[] grown = new char[this.bufferCapacity];
                ArrayUtil.copy(grown, this.textBuffer, this.bufferPos[0]);
                this.textBuffer = grown;
            }

            this.textBuffer[this.bufferPos[0]] = 0;
        } else {
            length = 0;
            if(this.bufferPos[0] > this.bufferCapacity - 378) {
                this.bufferCapacity += 8192;
                char[] grown = new char[this.bufferCapacity];
                ArrayUtil.copy(grown, this.textBuffer, this.bufferPos[0]);
                this.textBuffer = grown;
            }

            this.textBuffer[this.bufferPos[0]] = 0;
        }

        return length;
    }

    private int detectStyleCode(char[] text, int offset, int len) {
        int styleCode = 0;

        for(int index = 0; index < len; ++index) {
            char ch = text[offset + index];
            if(ch == 753) {
                styleCode = 2;
            } else if(ch == 754 || ch == 755) {
                styleCode = 3;
                break;
            }
        }

        return styleCode;
    }

    private int measureWrapPoint(char[] text, int index, int length, int lineWidth) {
        boolean needsWrap = true;
        if(lineWidth >= 384) {
            if(this.bluetoothAlignFlag && length > 0) {
                return length - 1;
            }

            char next = text[index + length];
            if(next == 0 || next == 32) {
                needsWrap = false;
            }
        } else {
            needsWrap = false;
        }

        if(needsWrap && length > 0) {
            int backtrack = 0;

            // 往回找最近的空白作為斷行點
            for(int pos = length - 1; backtrack < length && text[index + pos] != 32; --pos) {
                ++backtrack;
            }

            if(backtrack != length) {
                length -= backtrack;
            }
        }

        return length;
    }

    private int findLineBreak(char[] text, int startIdx, int charCount, int[] outArr) {
        int lastMark = -1;
        outArr[0] = 0;

        int index;
        for(index = 0; index < charCount; ++index) {
            if(text[startIdx + index] == 761 || text[startIdx + index] == 762) {
                if(index > 0) {
                    outArr[0] = index;
                    return index;
                }

                lastMark = index;
            }
        }

        if(lastMark >= 0) {
            outArr[0] = index;
        }

        return -1;
    }

    private int measureTextWidth(char[] text, int offset, int[] length, int[] fontState, int maxWidth) {
        int count = length[0];
        int font = fontState[0] & '\uffff' & 7;
        int rowIndex = 0;

        for(int index = 0; index < count; ++index) {
            char ch = text[offset + index];
            int nextFont;
            if(ch >= 751 && ch <= 767 && ch != 759) {
                switch(ch) {
                    case 751:
                        nextFont = 0;
                        break;
                    case 752:
                        nextFont = 1;
                        break;
                    case 753:
                        nextFont = 2;
                        break;
                    case 754:
                        nextFont = 3;
                        break;
                    case 755:
                        nextFont = 5;
                        break;
                    case 756:
                        nextFont = 6;
                        break;
                    default:
                        nextFont = font;
                }
            } else {
                nextFont = font;
                if(ch >= 32) {
                    rowIndex += this.printDriver.a(ch, font);
                }

                if(maxWidth > 0 && rowIndex > maxWidth) {
                    return rowIndex;
                }
            }

            font = nextFont;
        }

        return rowIndex;
    }

    private int layoutLine(char[] text, int[] cursorPos, int endOffset, int[] fontState, int[] lastCharAdvance) {
        int[] segment = new int[2];
        print.GcRect[] rects = new print.GcRect[2];
        rects[0] = this.rect;
        segment[0] = 0;
        rects[0].right = 0;
        rects[0].bottom = 0;
        rects[0].height = 0;
        rects[0].width = 0;
        rects[0].font_h = 0;
        rects[0].font_w = 0;
        int startX = rects[0].x = this.columnCounter;
        rects[0].y = 0;
        this.hasCursorOffset = 0;
        if(startX > 0) {
            this.hasCursorOffset = 1;
        }

        this.columnCounter = 0;
        rects[0].width = 384;
        rects[0].font_h = (fontHeights[fontState[0] & 7] << 16) + FONT_SIZE_STEPS[fontState[0] & 7];
        rects[0].font_w = charWidths[fontState[0] & 7] << 16;
        rects[0].height = fontHeights[fontState[0] & 7];
        int pos = cursorPos[0];
        if(text == null) {
            return 0;
        }
        if(cursorPos[0] >= text.length) {
            return 0;
        }
        if(text[cursorPos[0]] != 13 && text[cursorPos[0]] != 10) {
            if(pos >= endOffset) {
                return 0;
            }

            if(endOffset > text.length) {
                endOffset = text.length;
            }

            int lineStart = pos;
            int prevChar = 0;
            boolean hasThai = false;
            int styleCheck = 1;
            boolean isBarcode;
            int lineLen;

            while(true) {
                if(pos >= endOffset) {
                    lineLen = 0;
                    prevChar = 0;
                } else {
                    char ch = text[pos];
                    if(ch == 10) {
                        text[pos] = 13;
                        ch = 13;
                    }

                    if(ch != 13) {
                        if(ch == 767 && pos + 1 < endOffset && text[pos + 1] == 13) {
                            if(fontState[0] != 4) {
                                fontState[0] = 3;
                                styleCheck = 0;
                            }
                        } else {
                            if(ch == 766) {
                                lineLen = pos - lineStart;
                                cursorPos[0] = pos + 1;
                                if(prevChar != 761 && prevChar != 762) {
                                    isBarcode = true;
                                    prevChar = 0;
                                    break;
                                }

                                isBarcode = true;
                                lineLen = lineLen > 0 ? lineLen - 1 : lineLen;
                                break;
                            }

                            if(ch == 757) {
                                if(prevChar >= 48 && prevChar <= 56 || prevChar == 176) {
                                    this.barcodeType = prevChar - 48;
                                }

                                lineStart = pos + 1;
                            } else if(ch >= 3585 && ch <= 3675) {
                                hasThai = true;
                            } else if(ch < 32 && ch != 0 && ch != 10) {
                                text[pos] = 32;
                            }
                        }

                        ++pos;
                        prevChar = ch;
                        continue;
                    }

                    lineLen = pos - lineStart;
                    cursorPos[0] = pos + 1;
                    if(pos > 1 && text[pos - 1] == 767 && lineLen > 1) {
                        --lineLen;
                    }

                    prevChar = 0;
                }

                isBarcode = false;
                break;
            }

            if(isBarcode) {
                // 條碼行:產生點陣圖後送給驅動
                if(lineLen > 0) {
                    char[] content = new char[64];
                    int copyLen = lineLen >= 64 ? 63 : lineLen;
                    int k;
                    for(k = 0; k < copyLen; ++k) {
                        content[k] = (char) (text[lineStart + k] & 0x7f);
                    }

                    content[k] = 0;
                    int type = this.barcodeType;
                    int maxRows = 128;
                    int imageHeight;
                    int imageWidth;
                    if(type == 128) {
                        imageHeight = 240;
                        content = new char[lineLen + 1];
                        ArrayUtil.copyRange(content, 0, text, lineStart, lineLen);
                        imageWidth = 1;
                    } else {
                        imageHeight = 80;
                        imageWidth = 384;
                    }

                    char[] image = new char[imageHeight * 384 / 8];
                    int size = this.printDriver.a(content, image, imageWidth, imageHeight, this.barcodeType);
                    int rows;
                    int bitWidth;
                    int rowBytes;
                    if(this.barcodeType == 128) {
                        int pixelWidth = size >> 16 & '\uffff';
                        rows = size & '\uffff';
                        rowBytes = pixelWidth >> 3;
                        if((pixelWidth & 7) > 0) {
                            ++rowBytes;
                        }

                        bitWidth = rowBytes << 3;
                    } else {
                        rows = 80;
                        bitWidth = 384;
                        rowBytes = 48;
                    }

                    int row = 0;
                    int left = 0;
                    int tail = 0;
                    int usedBytes;
                    // 找出第一個有內容的列,計算左右空白位元組
                    while(true) {
                        if(row >= rows) {
                            usedBytes = 0;
                            break;
                        }

                        int rowStart = row * rowBytes;
                        for(left = 0; left < rowBytes && image[rowStart + left] <= 0; ++left) {
                        }

                        if(left < rowBytes) {
                            for(tail = rowBytes - 1; tail > 0 && image[rowStart + tail] <= 0; --tail) {
                            }

                            if(tail > 0) {
                                if(tail >= left) {
                                    usedBytes = tail - left + 1;
                                } else {
                                    usedBytes = 0;
                                }

                                tail = rowBytes - usedBytes;
                                break;
                            }
                        }

                        ++row;
                    }

                    if(this.barcodeType == 128) {
                        char[] rowBuf = new char[48];
                        if(bitWidth < 384) {
                            int offsetBytes;
                            if(prevChar == 761) {
                                offsetBytes = (384 - bitWidth >> 1) >> 3;
                            } else if(prevChar != 762) {
                                offsetBytes = 0;
                            } else {
                                offsetBytes = (384 - bitWidth) >> 3;
                            }

                            char[] aligned = new char[rows * 48];
                            int src = 0;

                            for(int r = 0; r < rows; ++r) {
                                ArrayUtil.clear(rowBuf, 0, 48);
                                ArrayUtil.copyRange(rowBuf, offsetBytes, image, src, rowBytes);
                                ArrayUtil.copyRange(aligned, r * 48, rowBuf, 0, 48);
                                src += rowBytes;
                            }

                            image = aligned;
                        }
                    } else {
                        if(prevChar == 761) {
                            tail >>= 1;
                        } else if(prevChar != 762) {
                            tail = 0;
                        }

                        if((tail > 0 || left > 0) && usedBytes > 0) {
                            char[] rowBuf = new char[48];

                            for(int r = 0; r < 80; ++r) {
                                int rowStart = r * 48;
                                ArrayUtil.clear(rowBuf, 0, 48);
                                ArrayUtil.copyRange(rowBuf, tail, image, rowStart + left, usedBytes);
                                ArrayUtil.copyRange(image, rowStart, rowBuf, 0, 48);
                            }
                        }
                    }

                    this.rasterEnd = rows;
                    this.rasterPos = 0;
                    if(rows <= 128) {
                        maxRows = rows;
                    }

                    this.printDriver.a(0, 0, 384, maxRows, image);
                    this.rasterPos = maxRows;
                    this.charData = null;
                    if(this.rasterEnd > maxRows) {
                        this.charData = image;
                        this.bitmap = null;
                        this.bitmapReady = true;
                    }

                    return lineLen;
                }

                return lineLen;
            }

            if(pos >= endOffset) {
                lineLen = pos - lineStart;
                cursorPos[0] = pos;
            }

            rects[0].font_h = (fontHeights[fontState[0] & 7] << 16) + FONT_SIZE_STEPS[fontState[0] & 7];
            rects[0].font_w = charWidths[fontState[0] & 7] << 16;
            rects[0].height = fontHeights[fontState[0] & 7];
            int lineEnd = lineStart + lineLen;
            if(styleCheck > 0) {
                styleCheck = detectStyleCode(text, lineStart, lineLen);
                if(styleCheck > 0) {
                    rects[0].height = fontHeights[styleCheck];
                }
            }

            if(hasThai) {
                rects[0].font_h = (fontHeights[4] << 16) + FONT_SIZE_STEPS[fontState[0] & 7];
                rects[0].font_w = charWidths[4] << 16;
                rects[0].height = fontHeights[4];
                if((fontState[0] & 7) == 3 || styleCheck == 3) {
                    rects[0].font_h = (fontHeights[4] << 17) + FONT_SIZE_STEPS[fontState[0] & 7];
                    rects[0].font_w = charWidths[4] << 17;
                    rects[0].height = fontHeights[4] << 1;
                }
            }

            segment[0] = 0;
            if(this.findLineBreak(text, lineStart, lineLen, segment) < 0) {
                int align = this.blockIndex;
                if(align != 762 && align != 761) {
                    segment[0] = lineLen;
                    this.printTextSegment(rects, text, lineStart, segment, fontState);
                    lastCharAdvance[0] = segment[0];
                    if(segment[0] < lineLen) {
                        cursorPos[0] = lineStart + segment[0];
                    } else {
                        fontState[0] = 1;
                        this.blockIndex = 0;
                        this.columnCounter = 0;
                    }

                    return 1;
                }
            }

            boolean more = segment[0] > 0 ? this.printTextSegment(rects, text, lineStart, segment, fontState) : true;
            int printed = segment[0] + 0;
            int remaining = lineLen - segment[0];

            while(more && remaining > 0) {
                int segStart = lineStart + printed;
                this.findLineBreak(text, segStart, remaining, segment);
                if(segment[0] == 0) {
                    segment[0] = remaining;
                }

                more = segment[0] > 0 ? this.printTextSegment(rects, text, segStart, segment, fontState) : false;
                remaining -= segment[0];
                printed += segment[0];
            }

            if(remaining > 0) {
                cursorPos[0] = lineStart + printed;
            }

            lastCharAdvance[0] = printed;
            if(printed >= lineEnd - lineStart) {
                fontState[0] = 1;
                this.blockIndex = 0;
                this.columnCounter = 0;
            }

            return 1;
        }

        // 空行:以一個空白字元列印
        char[] blank = new char[3];
        cursorPos[0]++;
        blank[0] = 32;
        blank[1] = 0;
        rects[0].width = 384;
        rects[0].font_h = (fontHeights[1] << 16) + FONT_SIZE_STEPS[1];
        rects[0].font_w = charWidths[1] << 16;
        rects[0].height = fontHeights[1];
        lastCharAdvance[0] = charWidths[1];
        segment[0] = 1;
        this.printTextSegment(rects, blank, 0, segment, fontState);
        this.blockIndex = 0;
        this.columnCounter = 0;
        fontState[0] = 1;
        return 1;
    }

    private Bitmap processBitmap(Bitmap src, int width, boolean rotate, boolean flip, int threshold) {
        int height = src.getHeight();
        int srcWidth = src.getWidth();
        int pixelCount = srcWidth * height;
        int[] allocated = new int[pixelCount << 1];
        int[] pixels = allocated;
        if(pixelCount << 1 < pixelCount + 26) {
            pixels = new int[pixelCount + 101 + 3];
        }

        src.getPixels(pixels, 0, srcWidth, 0, 0, srcWidth, height);
        if(this.recycleSource) {
            src.recycle();
        }

        this.saveState(pixels, pixelCount, width, rotate, flip);

        int size = this.printDriver.a(pixels, pixels, srcWidth, height, 0, threshold, 0, 4);
        if(size > 0) {
            return Bitmap.createBitmap(pixels, size >> 16 & '\uffff', size & '\uffff', Bitmap.Config.ARGB_8888);
        }
        return Bitmap.createBitmap(pixels, srcWidth, height, Bitmap.Config.ARGB_8888);
    }

    private Bitmap keepBitmap(Bitmap src, int width, boolean rotate, boolean flip, int threshold, int mode) {
        return src;
    }

    public static print.GcRect getRect(GCAndroidPrint printer) {
        return printer.rect;
    }

    private void setPosition(int x, int y, int height) {

        this.printDriver.b(x, y);

        this.printDriver.a(x, height);
    }

    private void initApi(Context context) {
        (this.api = new PrinterClient(context)).setApiPackage(this.apiPackage);
        this.api.setMsgHandler(this.mHandler);
    }

    private Bitmap renderTextToBitmap(print printDriver, char[] inputText, int x, int y, int width, boolean wrapText) {
        List parsedItems = PrintItemBuilder.parseFormattedText(inputText, 0, x, y);
        ArrayList builtItems = new ArrayList<>(PrintItemBuilder.buildItems(printDriver, parsedItems));
        Bitmap bitmap = this.renderLines(builtItems, width, wrapText);
        builtItems.clear();
        return bitmap;
    }

    private Bitmap renderLines(List items, int width, boolean wrapText) {
        Bitmap bitmap;
        if(this.layoutMode == 0) {
            TextRenderer renderer = new TextRenderer();
            renderer.setPaperWidth(width);
            renderer.setFontSizes(baseSpacing, fontSizeMedium, columnWidth, fontSizeDoubleHeight, currentFontSize);
            renderer.setScaleFlags(disableDoubleHeight, disableDoubleWidth);
            renderer.setTypefaces(defaultTypeface, altTypeface1, altTypeface2, altTypeface3, altTypeface4, altTypeface5, altTypeface6, altTypeface7, altTypeface8, altTypeface9);
            renderer.setDefaultFontSize(defaultFont);
            renderer.measureItems(items, wrapText);
            renderer.setBitmapHeight(renderer.computeHeight(items));
            renderer.setTextColor(-16777216);
            bitmap = renderer.drawItems(items, wrapText);
        } else {
            AltTextRenderer renderer = new AltTextRenderer();
            renderer.setPaperWidth(width);
            renderer.setFontSizes(baseSpacing, fontSizeMedium, columnWidth, fontSizeDoubleHeight, currentFontSize);
            renderer.setScaleFlags(disableDoubleHeight, disableDoubleWidth);
            renderer.setTypefaces(defaultTypeface, altTypeface1, altTypeface2, altTypeface3, altTypeface4, altTypeface5, altTypeface6, altTypeface7, altTypeface8, altTypeface9);
            renderer.setDefaultFontSize(defaultFont);
            renderer.measureItems(items, wrapText);
            renderer.setBitmapHeight(renderer.computeHeight(items));
            renderer.setTextColor(-16777216);
            bitmap = renderer.drawItems(items, wrapText);
        }

        return bitmap;
    }

    private void appendChar(char inputChar) {
        char[] single = new char[]{inputChar};
        this.appendText(single);
    }

    public static void setHeight(GCAndroidPrint printer, int millis) {
        printer.waitMillis(millis);
    }

    public static void logMessage(GCAndroidPrint printer, String message) {
        printer.log(message);
    }

    public static void setDryRun(GCAndroidPrint printer, boolean value) {
        printer.asyncNotify = value;
    }

    public static void setImageData(GCAndroidPrint printer, byte[] data) {
        printer.byteData = data;
    }

    public static void setPendingText(GCAndroidPrint printer, char[] text) {
        printer.pendingText = text;
    }

    private static void logDebug(Object message) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        Log.d("GCPRN_LIB",
                ""
                + String.valueOf("[" + (stackTrace.length > 3 ? stackTrace[3].getMethodName() : "GcPrinter") + "] " + message));
    }

    private void logWithData(String prefix, char[] data) {
        if(this.debugEnabled) {
            if(prefix == null) {
                prefix = "";
            }

            logDebug(prefix + String.copyValueOf(data));
        }

    }

    private void clearSlot(PrintJobState slot) {
        if(slot != null) {
            slot.payload = null;
            slot.pendingCopies = 0;
            slot.printedLines = 0;
            slot.lineCount = 0;
            slot.queueLength = 0;
            slot.status = 0;
        }

    }

    private void fillSlot(PrintJobState slot, Object payload, int printedLines, int pendingCopies, int lineCount, int queueLength, int status) {
        if(slot != null) {
            slot.payload = payload;
            slot.lineCount = lineCount;
            slot.printedLines = printedLines;
            slot.pendingCopies = pendingCopies;
            slot.queueLength = queueLength;
            slot.status = status;
        }

    }

    // Copies the current layout settings into dst, starting at offset.
    private void saveState(int[] dst, int offset, int lineStart, boolean multiLine, boolean moreSegments) {
        int pos = offset;
        dst[pos + 0] = this.enlargeLevel;
        dst[pos + 1] = this.borderFlag;
        dst[pos + 2] = this.columnLevel;
        dst[pos + 3] = this.contrast;
        dst[pos + 4] = this.brightness;
        dst[pos + 5] = lineStart;
        dst[pos + 6] = multiLine ? 1 : 0;
        dst[pos + 7] = moreSegments ? 1 : 0;
        dst[pos + 8] = this.borderNum;
        dst[pos + 9] = this.cmSpacing;
        dst[pos + 10] = this.cmFontGap;
        dst[pos + 11] = this.charSpacing;
        dst[pos + 12] = this.rightMargin;
        dst[pos + 13] = this.borderMaxWidth;
        dst[pos + 14] = this.borderMinBlank;
        dst[pos + 15] = this.borderMinLength;
        dst[pos + 16] = this.feedLimit;
        dst[pos + 17] = this.fontMinHeight;
        dst[pos + 18] = this.lineMaxHeight;
        dst[pos + 19] = this.multiLineGap;
        dst[pos + 20] = this.cutMode;
        dst[pos + 21] = this.cutOffset;
        dst[pos + 22] = this.formatWidth;
        dst[pos + 23] = this.maxLineSpace;
        dst[pos + 24] = this.inverseFontMaxEdge;
        dst[pos + 25] = this.hasInverseFont;
    }

    // Fits the bitmap to the 384 dot print width and converts it to printer bytes.
    private boolean loadBitmap(Bitmap bitmap, int alignMode, int darkness) {
        if (bitmap == null) {
            return false;
        }
        boolean flag = false;
        int w = bitmap.getWidth();
        Bitmap scaled;
        if (w < 384) {
            int left;
            if (alignMode == 3) {
                left = 384 - w;
                flag = false;
            } else if (alignMode == 2) {
                left = (384 - w) / 2;
                flag = false;
            } else if (alignMode == 0) {
                flag = true;
                left = 0;
            } else {
                left = 0;
            }
            scaled = BitmapScaler.fitToWidth(bitmap, left, 384, flag);
        } else {
            scaled = w > 384 ? BitmapScaler.fitToWidth(bitmap, 0, 384, false) : Bitmap.createBitmap(bitmap);
        }
        if (scaled == null) {
            return false;
        }
        w = scaled.getWidth();
        int h = scaled.getHeight();
        int[] pixels = new int[(scaled.getWidth() * scaled.getHeight())];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        byte[] data = new byte[pixels.length];
        if (darkness == 1) {
            this.printDriver.convertPixels(pixels, data, w, h, 2);
        } else if (darkness == 3) {
            this.printDriver.convertPixels(pixels, data, w, h, 1);
        } else if (darkness == 4) {
            this.printDriver.convertPixelsAdjusted(pixels, data, w, h, 3, this.threshold, this.bitmapGamma, this.bitmapOffset);
        } else {
            this.printDriver.convertPixelsThreshold(pixels, data, w, h, 0, this.threshold);
        }
        this.byteData = data;
        this.bitmapHeight = h;
        this.bitmapWidth = w;
        this.bitmapRow = 0;
        return true;
    }

    private boolean enqueueBitmapRow(Bitmap row, int heightScale, int mode, int properties) {
        int idx = this.queueTail;
        int next = idx + 1;
        if (next >= this.blockTotal) {
            next = 0;
        }
        if (next != this.queueHead) {
            PrintJobState controller = this.jobQueue[idx];
            if (controller == null) {
                return false;
            }
            fillSlot(controller, row, heightScale, properties, 0, mode, 3);
            this.queueTail = next;
            return true;
        }
        return false;
    }

    private boolean printBitmapInternal(Bitmap bitmap, int widthScale, int heightScale, boolean mode, boolean properties) {
        int modeFlag = mode ? 0 : 1;
        boolean delayed = this.delayedPrint;
        this.delayedPrint = false;
        int flagBits = widthScale & 65535;
        if (properties) {
            flagBits |= 65536;
        }
        if (this.api != null) {
            boolean handled = this.api.queueBitmap(bitmap, widthScale, heightScale, mode);
            if (!handled) {
                if (stopDevice()) {
                    return true;
                }
            } else {
                return true;
            }
        }
        if (GcGetPrnStatus() != 0) {
            int next = this.queueTail + 1;
            if (next >= this.blockTotal) {
                next = 0;
            }
            boolean ret = this.queueHead == next;
            if (ret) {
                if (GcPrintNotify(false)) {
                    logDebug("[PRN]busy 11");
                }
                return false;
            }
            boolean ret2 = enqueueBitmapRow(bitmap, heightScale, modeFlag, flagBits);
            if (!ret2) {
                if (GcPrintNotify(false)) {
                    logDebug("[PRN]busy 12");
                }
                return false;
            }
            if (GcPrintNotify(false)) {
                logDebug("[PRN]print bmp2");
            }
            return true;
        }
        prepareBlocks();
        this.lineCount = 0;
        this.m_index = 0;
        this.advanceFlag = 0;
        this.printState = 3;
        setDarkness(1);
        this.paperAngle = 90;
        if (enqueueBitmapRow(bitmap, heightScale, modeFlag, flagBits)) {
            boolean printed = processQueue();
            if (!printed) {
                return false;
            }
            if (this.flags == 0) {
                this.blockCount = ROW_TABLE.length;
            } else {
                this.blockCount = MINI_ROW_TABLE.length;
            }
            if (!delayed || System.currentTimeMillis() <= this.deadlineMillis) {
                this.waitTicks2 = 150;
            } else {
                this.waitTicks2 = 11;
            }
            this.bitmapRow = 0;
            handleEvent(1);
            if (!this.asyncNotify) {
                logDebug("[PRN]print bmp st");
                startWorker();
            } else {
                logDebug("print bmp");
                GcPrintNotify(true);
            }
            return true;
        }
        return false;
    }

    private boolean printAdjustedBitmap(Bitmap bitmap, int widthScale, int heightScale, boolean verticalFlip, boolean fillBackground, boolean allowShrink, int expectedRadius, int mode) {
        if (bitmap == null) {
            return true;
        }
        int flagBits = mode & 255;
        if (allowShrink) {
            flagBits |= 256;
        }
        if (expectedRadius > 0) {
            flagBits |= (expectedRadius & 255) << 16;
        }
        if (this.api != null) {
            boolean handled = this.api.queueBitmapEx(bitmap, widthScale, heightScale, verticalFlip, fillBackground, flagBits);
            if (!handled) {
                if (stopDevice()) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return GcPrintBitmap(GcAutoAdjustBitmap(bitmap, heightScale, fillBackground, allowShrink, expectedRadius, flagBits), widthScale, heightScale, verticalFlip);
    }

    private boolean printAdjustedPicture(Bitmap bitmap, int widthScale, int heightScale, boolean verticalFlip, boolean maintainRatio, boolean fillBackground, boolean allowShrink, int expectedRadius, int mode) {
        int flagBits = mode & 255;
        if (allowShrink) {
            flagBits |= 256;
        }
        if (expectedRadius > 0) {
            flagBits |= (expectedRadius & 255) << 16;
        }
        if (this.api != null) {
            boolean handled = this.api.queueBitmapEx(bitmap, widthScale, heightScale, verticalFlip, fillBackground, flagBits);
            if (!handled) {
                if (stopDevice()) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return GcPrintPicture(GcAutoAdjustBitmap(bitmap, heightScale, fillBackground, allowShrink, expectedRadius, mode), widthScale, heightScale, verticalFlip, maintainRatio);
    }

    private boolean enqueueRawRow(byte[] rowData, int width, int height, int mode) {
        int idx = this.queueTail;
        int next = idx + 1;
        if (next >= this.blockTotal) {
            next = 0;
        }
        if (next != this.queueHead) {
            PrintJobState controller = this.jobQueue[idx];
            if (controller == null) {
                return false;
            }
            fillSlot(controller, rowData, width, height, 0, mode, 2);
            this.queueTail = next;
            return true;
        }
        return false;
    }

    // Draws a centred text segment, shortening it at wrap points when it is wider than the line.
    private boolean printWrappedRect(GcRect[] rects, char[] text, int textStart, int segmentStart, int[] breakOut, int[] fontOut, int textWidth, int textLen) {
        int[] fit = new int[2];
        int drawFlags = this.extendedMode ? 16644 : 260;
        int right;
        boolean bounded;
        if (rects[0].right > 0) {
            right = rects[0].right;
            rects[0].width = right;
            rects[0].x = 0;
            bounded = true;
        } else {
            right = 384;
            bounded = false;
        }
        fit[0] = textLen;
        if (rects[0].x + textWidth > right) {
            if (bounded) {
                fit[0] = 0;
                breakOut[0] = 0;
                rects[0].right = 0;
            } else {
                if (rects[0].x == 0) {
                    int lastFit = fit[0];
                    while (textWidth > right) {
                        int textPosition = textStart + segmentStart;
                        int breakIndex = measureWrapPoint(text, textPosition, fit[0], textWidth);
                        if (breakIndex != fit[0]) {
                            fit[0] = breakIndex;
                            textWidth = measureTextWidth(text, textPosition, fit, fontOut, 0);
                            lastFit = breakIndex;
                            continue;
                        }
                        if (breakIndex <= 0) {
                            fit[0] = lastFit;
                            break;
                        }
                        breakIndex--;
                        fit[0] = breakIndex;
                    }
                    if (textWidth < 384) {
                        int left = (384 - textWidth) / 2;
                        rects[0].x = left;
                        rects[0].width -= left;
                    }
                    rects[0].x = this.printDriver.drawText(rects[0], drawFlags, text, textStart + segmentStart, fit, fontOut, 0);
                    if (rects[0].x < 384) {
                        rects[0].width = 384 - rects[0].x;
                    } else {
                        rects[0].width = 0;
                    }
                    breakOut[0] = fit[0] + segmentStart;
                    this.pendingRow = 1;
                    return false;
                }
                fit[0] = 0;
                breakOut[0] = 0;
            }
        } else {
            int left = (384 - textWidth) / 2;
            if (!bounded || textWidth + left < right) {
                if (rects[0].x <= left) {
                    rects[0].x = left;
                    rects[0].width -= left;
                    rects[0].x = this.printDriver.drawText(rects[0], drawFlags, text, textStart + segmentStart, fit, fontOut, 0);
                    if (this.extendedMode) {
                        rects[0].right = left;
                    }
                    boolean ret;
                    if (rects[0].x < 384) {
                        rects[0].width = 384 - rects[0].x;
                        ret = true;
                    } else {
                        rects[0].width = 0;
                        ret = false;
                    }
                    breakOut[0] = fit[0] + segmentStart;
                    if (this.pendingRow == 1) {
                        ret = false;
                    }
                    this.pendingRow = 0;
                    return ret;
                }
                fit[0] = 0;
                breakOut[0] = 0;
                rects[0].right = 0;
                return false;
            }
            fit[0] = 0;
            breakOut[0] = 0;
            rects[0].right = 0;
        }
        return false;
    }

    // Leading marker characters update font size, style and alignment before the text itself is drawn.
    private boolean printTextSegment(GcRect[] rects, char[] text, int offset, int[] indexOut, int[] styleOut) {
        boolean segmentUsed = false;
        int length = indexOut[0];
        int[] state = new int[2];
        int availWidth = rects[0].width;
        state[0] = 0;
        if (availWidth < 0) {
            return false;
        }
        boolean markChar = true;
        int pos;
        for (pos = 0; pos < length; pos++) {
            int at = pos + offset;
            switch (text[at]) {
                case '\u02ef':
                    styleOut[0] &= ~0xffff;
                    rects[0].font_h &= ~0xffff;
                    rects[0].font_h += FONT_SIZE_STEPS[0];
                    rects[0].font_w &= ~0xffff;
                    rects[0].font_w += FONT_SIZE_STEPS[0];
                    break;
                case '\u02f0':
                    styleOut[0] &= ~0xffff;
                    styleOut[0]++;
                    rects[0].font_h &= ~0xffff;
                    rects[0].font_h += FONT_SIZE_STEPS[1];
                    rects[0].font_w &= ~0xffff;
                    rects[0].font_w += FONT_SIZE_STEPS[1];
                    break;
                case '\u02f1':
                    styleOut[0] &= ~0xffff;
                    styleOut[0] += 2;
                    rects[0].font_h &= ~0xffff;
                    rects[0].font_h += FONT_SIZE_STEPS[2];
                    rects[0].font_w &= ~0xffff;
                    rects[0].font_w += FONT_SIZE_STEPS[2];
                    break;
                case '\u02f2':
                    styleOut[0] &= ~0xffff;
                    styleOut[0] += 3;
                    rects[0].font_h &= ~0xffff;
                    rects[0].font_h += FONT_SIZE_STEPS[3];
                    rects[0].font_w &= ~0xffff;
                    rects[0].font_w += FONT_SIZE_STEPS[3];
                    break;
                case '\u02f3':
                    styleOut[0] &= ~0xffff;
                    styleOut[0] += 5;
                    rects[0].font_h &= ~0xffff;
                    rects[0].font_h += FONT_SIZE_STEPS[5];
                    rects[0].font_w &= ~0xffff;
                    rects[0].font_w += FONT_SIZE_STEPS[5];
                    break;
                case '\u02f4':
                    styleOut[0] &= ~0xffff;
                    styleOut[0] += 6;
                    rects[0].font_h &= ~0xffff;
                    rects[0].font_h += FONT_SIZE_STEPS[6];
                    rects[0].font_w &= ~0xffff;
                    rects[0].font_w += FONT_SIZE_STEPS[6];
                    break;
                case '\u02f7':
                    break;
                case '\u02f9':
                case '\u02fa':
                    this.blockIndex = text[at];
                    break;
                case '\u02fb':
                case '\u02fc':
                case '\u02fd':
                    {
                        char style = text[at];
                        styleOut[0] &= 0xffff;
                        styleOut[0] = style << 16 & ~0xffff | styleOut[0];
                        break;
                    }
                default:
                    markChar = false;
                    break;
            }
            if (!markChar) {
                break;
            }
        }
        if (pos < length) {
            state[0] = length - pos;
            int textWidth = measureTextWidth(text, pos + offset, state, styleOut, 0);
            int align = this.blockIndex;
            if (this.extendedMode) {
                if (align == ALIGN_RIGHT) {
                    align = 0;
                } else if (align != ALIGN_MID) {
                    align = ALIGN_RIGHT;
                }
            } else {
                rects[0].right = 0;
            }
            if (align == ALIGN_MID) {
                segmentUsed = this.alignMidMode > 0 ? layoutCenter(rects, text, offset, pos, indexOut, styleOut, textWidth, state[0]) : printWrappedRect(rects, text, offset, pos, indexOut, styleOut, textWidth, state[0]);
            } else {
                this.pendingRow = 0;
                segmentUsed = align == ALIGN_RIGHT ? this.alignRightMode > 0 ? layoutRightWrapped(rects, text, offset, pos, indexOut, styleOut, textWidth, state[0]) : layoutRight(rects, text, offset, pos, indexOut, styleOut, textWidth, state[0]) : layoutLeft(rects, text, offset, pos, indexOut, styleOut, textWidth, state[0]);
            }
        }
        return segmentUsed;
    }

    // Turns line break sequences and backslash escapes into carriage returns and internal marker characters.
    private static char[] convertEscapes(char[] data, char[] lineBreak, int parseEscapes) {
        StringBuilder sb = new StringBuilder();
        char[] crMark = {'\\', 's', '\\', 'r'};
        char[] dashLineMark = {'\\', '-', '\\', 'r'};
        char[] escapeChar = {'\\'};
        char[] tabChar = {'\t'};
        char[] wrapLineMark = {'\\', 'b', '\\', 'r'};
        char[] lineBreakSeq = null;
        if (data == null) {
            return null;
        }
        int lineBreakLen;
        if (lineBreak != null) {
            lineBreakLen = lineBreak.length;
            if (lineBreak.length != 1 || lineBreak[0] >= '\n') {
                lineBreakSeq = lineBreak;
            } else {
                lineBreakLen = 0;
            }
        } else {
            lineBreakLen = 0;
        }
        int length = data.length;
        int pos = 0;
        while (pos < length) {
            if (lineBreakSeq != null && pos + lineBreakLen <= length && ArrayUtil.compare(data, pos, lineBreakSeq, 0, lineBreakLen) == 0) {
                sb.append('\r');
                pos += lineBreakLen;
                continue;
            }
            if (pos + 2 <= length && ArrayUtil.compare(data, pos, crMark, 2, 2) == 0) {
                sb.append('\r');
                pos += 2;
                continue;
            }
            if (pos + 4 <= length && ArrayUtil.compare(data, pos, dashLineMark, 0, 4) == 0 && parseEscapes > 0) {
                if (sb.length() < 1 || !"\r".equals(sb.substring(sb.length() - 1))) {
                    sb.append('\r');
                }
                for (int n = 0; n < 32; n++) {
                    sb.append('-');
                }
                sb.append('\r');
                pos += 4;
                continue;
            }
            if (pos + 4 <= length && ArrayUtil.compare(data, pos, wrapLineMark, 0, 4) == 0 && parseEscapes > 0) {
                sb.append('\u02fe');
                sb.append('\r');
                pos += 4;
                continue;
            }
            if (pos + 1 <= length && ArrayUtil.compare(data, pos, tabChar, 0, 1) == 0) {
                sb.append(' ');
                sb.append(' ');
                sb.append(' ');
                sb.append(' ');
                pos++;
                continue;
            }
            if (pos + 2 <= length && data[pos] == escapeChar[0] && parseEscapes > 0) {
                int mark = -1;
                switch (data[pos + 1]) {
                    case 'M':
                        mark = ALIGN_MID;
                        break;
                    case 'R':
                        mark = ALIGN_RIGHT;
                        break;
                    case 'T':
                        mark = MARK_DOU_WID;
                        break;
                    case 'H':
                        mark = MARK_DOU_HIG;
                        break;
                    case 'B':
                        mark = MARK_BOLD;
                        break;
                    case '0':
                        mark = 751;
                        break;
                    case '1':
                        mark = 752;
                        break;
                    case '2':
                        mark = 753;
                        break;
                    case '3':
                        mark = 754;
                        break;
                    case '4':
                        mark = 755;
                        break;
                    case '5':
                        mark = 756;
                        break;
                    case 'v':
                        mark = 760;
                        break;
                    default:
                        break;
                }
                if (mark >= 0) {
                    sb.append((char) mark);
                    pos += 2;
                    continue;
                }
            }
            if (data[pos] < ' ' && data[pos] != '\n' && data[pos] != '\r') {
                sb.append(' ');
            } else {
                sb.append(data[pos]);
            }
            pos++;
        }
        return sb.toString().toCharArray();
    }

    // Returns the index of the first word break in the range, or -1 if there is none.
    private int findWrapIndex(char[] data, int startPos, int range) {
        if (range <= 0) {
            return -1;
        }
        int i = 0;
        boolean dotFlag = false;
        while (i < range) {
            char ch = data[i + startPos];
            if (ch == 32 || ch == 63) {
                break;
            } else if (ch == 44 || ch == 46) {
                // a separator between digits does not break the word
                if (!dotFlag || i + 1 >= range) {
                    break;
                } else if (data[i + 1 + startPos] < 48 || data[i + 1 + startPos] > 57) {
                    break;
                }
            } else if (ch < 48 || ch > 57) {
                dotFlag = false;
            } else {
                dotFlag = true;
            }
            i++;
        }
        if (i == range) {
            return -1;
        }
        return i;
    }

    private Bitmap mergeBands(Bitmap src, int flags, int mode) {
        Bitmap tmpBitmap = src;
        if (src == null) {
            return src;
        }
        int stripNum = mode & 0xff;
        if (stripNum > 0) {
            // Only the first pass uses the configured strip settings.
            int stripMode = this.firstStripMode;
            int stripOffset = this.firstStripOffset;
            for (int i = 0; i < stripNum; i++) {
                tmpBitmap = this.stackBitmapBands(tmpBitmap, stripMode, stripOffset, flags);
                stripOffset = 0;
                stripMode = 1;
            }
            return tmpBitmap;
        }
        int rowalloc = src.getWidth();
        int nbands = src.getHeight();
        int [] pixels = new int [rowalloc*nbands];
        src.getPixels(pixels, 0, rowalloc, 0, 0, rowalloc, nbands);

        int rowor = nbands * 4;
        int[] bands;
        if(rowor < 26)
            bands = new int[104];
        else
            bands = new int[rowor];

        saveState(bands, 0, 0, alphaEnabled, colorEnabled);
        int bandcount = printDriver.a(pixels, bands, rowalloc, nbands, 0, flags, 0, 3);

        ArrayList<Bitmap> zoombuf = new ArrayList<>();

        if(bandcount > 0) {
            int totalCount = 0;
            for(int bIdx = 0, i = 0; i < bandcount; i++) {
                int y0 = bands[bIdx++];
                int y1 = bands[bIdx++];
                int x0 = bands[bIdx++];
                int x1 = bands[bIdx++];
                bIdx++;
                int blkHeight = x1 - x0 + 1;
                int blkWidth = y1 - y0 + 1;
                if(blkHeight>0&&blkWidth>0) {
                    Bitmap tmp = BitmapScaler.crop(src, y0, y1, x0, x1);
                    int height2 = tmp.getHeight();
                    totalCount += height2;
                    zoombuf.add(tmp);
                }
            }
            if(totalCount > 0) {
                tmpBitmap = Bitmap.createBitmap(rowalloc,totalCount,Bitmap.Config.RGB_565);
                Canvas gg = new Canvas(tmpBitmap);
                totalCount = 0;
                Iterator<Bitmap> iterator = zoombuf.iterator();

                while(iterator.hasNext()) {
                    Bitmap tmp = iterator.next();
                    Rect rcTo = new Rect(0, totalCount, tmp.getWidth(), totalCount + tmp.getHeight());
                    gg.drawBitmap(tmp, new Rect(0, 0, tmp.getWidth(), tmp.getHeight()), rcTo, null);
                    totalCount += tmp.getHeight();
                }
            }
        }

        return tmpBitmap;
    }

    private Bitmap cropBitmap(Bitmap src, int srcHeight, int rowOffset, int bandHeight) {
        if (rowOffset == 0 && bandHeight >= srcHeight) {
            return src;
        }
        return Bitmap.createBitmap(src, 0, rowOffset, src.getWidth(), bandHeight);
    }

    public static void setLineCount(GCAndroidPrint printDrv, int waitTicks) {
        printDrv.waitTicks2 = waitTicks;
    }

    public static void setCharData(GCAndroidPrint printDrv, char[] data) {
        printDrv.charData = data;
    }

    public static void report(Object obj) {
        logDebug(obj);
    }

    public static boolean getRunning(GCAndroidPrint printDrv) {
        return printDrv.asyncNotify;
    }

    private boolean loadBitmapBand(PrintJobState slot) {
        if (slot == null) {
            return false;
        }
        this.bitmap = (Bitmap) slot.payload;
        if (this.bitmap == null) {
            return false;
        }
        this.bitmapOffsetY = slot.printedLines;
        int options = slot.pendingCopies;
        this.flags = slot.queueLength;
        this.recycleBitmap = false;
        this.bitmapOffsetX = 0xFFFF & options;
        if ((options & 0x10000) > 0) {
            this.recycleBitmap = true;
        }
        this.bitmapRowsPrinted = 0;
        this.byteData = null;
        this.charData = null;
        this.bitmapRow = 0;
        return true;
    }

    // Centers the text on the line, breaking it when it does not fit.
    private boolean layoutCenter(print.GcRect[] box, char[] text, int start, int offset, int[] consumed, int[] attrs, int textWidth, int count) {
        int[] span = new int[2];
        int mode = this.extendedMode ? 16644 : 260;
        boolean newLine = false;
        int right;
        int bounded;
        if (box[0].right > 0) {
            right = box[0].right;
            box[0].width = right;
            box[0].x = 0;
            bounded = 1;
        } else {
            right = 384;
            bounded = 0;
        }
        span[0] = count;
        if (box[0].x + textWidth > right) {
            if (bounded != 1) {
                int lastFit = span[0];
                while (box[0].x + textWidth > 384) {
                    int pos = start + offset;
                    int fit = this.measureWrapPoint(text, pos, span[0], box[0].x + textWidth);
                    if (fit != span[0]) {
                        if (fit > 128) {
                            span[0] = fit;
                            lastFit = fit;
                            continue;
                        }
                        span[0] = fit;
                        textWidth = this.measureTextWidth(text, pos, span, attrs, 0);
                        lastFit = fit;
                        newLine = false;
                        continue;
                    }
                    if (fit <= 0) {
                        span[0] = lastFit;
                        break;
                    }
                    fit--;
                    span[0] = fit;
                }
                if (box[0].x > 0) {
                    this.indentX = box[0].x;
                } else if (textWidth < 384) {
                    int margin = (384 - textWidth) / 2;
                    box[0].x = margin;
                    box[0].width -= margin;
                }
                box[0].x = this.printDriver.a(box[0], mode, text, start + offset, span, attrs, 0);
                if (box[0].x < 384) {
                    box[0].width = 384 - box[0].x;
                } else {
                    box[0].width = 0;
                }
                consumed[0] = span[0] + offset;
                this.lineWrapped = 1;
                return newLine;
            }
            span[0] = 0;
            consumed[0] = 0;
            box[0].right = 0;
        } else {
            int margin = (384 - textWidth) / 2;
            if (bounded == 1 && textWidth + margin >= right) {
                consumed[0] = 0;
                box[0].right = 0;
                newLine = false;
            } else {
                if (box[0].x == 0) {
                    box[0].x = margin;
                    box[0].width -= margin;
                }
                int startX = box[0].x;
                box[0].x = this.printDriver.a(box[0], mode, text, start + offset, span, attrs, 0);
                if (this.extendedMode) {
                    box[0].right = startX;
                }
                boolean fits;
                if (box[0].x < 384) {
                    box[0].width = 384 - box[0].x;
                    fits = true;
                } else {
                    box[0].width = 0;
                    fits = false;
                }
                consumed[0] = span[0] + offset;
                newLine = this.lineWrapped == 1 ? false : fits;
                this.lineWrapped = 0;
                if (this.suppressFeed > 0) {
                    this.suppressFeed = 0;
                    newLine = false;
                }
            }
        }
        return newLine;
    }

    private int printBitmapChunks(Bitmap bmp, int startRow, int flags, int options) {
        if (bmp == null || bmp.isRecycled()) {
            return 0;
        }
        Bitmap chunk = null;
        int bandHeight = 1536;
        int totalRows = bmp.getHeight();
        if (totalRows > startRow + 2688) {
            bandHeight = 1536;
        } else if (totalRows > startRow) {
            bandHeight = totalRows - startRow;
        } else {
            return 0;
        }
        try {
            chunk = this.cropBitmap(bmp, totalRows, startRow, bandHeight);
            this.loadBitmap(chunk, flags, options);
        } catch (OutOfMemoryError err) {
            err.printStackTrace();
        }
        if (!(chunk == null || chunk == bmp)) {
            chunk.recycle();
        }
        return bandHeight;
    }

    public static void setPageCount(GCAndroidPrint printDrv, int delayMs) {
        printDrv.delayMs = delayMs;
    }

    public static boolean getStopped(GCAndroidPrint printDrv) {
        return printDrv.abortFlag;
    }

    private boolean loadByteBand(PrintJobState slot) {
        if (slot == null) {
            return false;
        }
        this.bitmap = null;
        this.byteData = (byte[]) slot.payload;
        this.bitmapWidth = slot.printedLines;
        this.bitmapHeight = slot.pendingCopies;
        this.flags = slot.queueLength;
        this.charData = null;
        return true;
    }

    // Puts the text into the next free slot of the ring buffer.
    private boolean enqueueBand(char[] band, int a, int b) {
        int tail = this.queueTail;
        int nextSlot = tail + 1;
        if (nextSlot >= this.blockTotal) {
            nextSlot = 0;
        }
        if (nextSlot != this.queueHead) {
            PrintJobState slot = this.jobQueue[tail];
            if (slot == null) {
                return false;
            }
            this.fillSlot(slot, band, 0, 0, a, b, 1);
            this.queueTail = nextSlot;
            return true;
        }
        return false;
    }

    // Aligns the text to the right edge; splits at spaces only when the box starts at the left edge.
    private boolean layoutRight(print.GcRect[] box, char[] text, int start, int offset, int[] consumed, int[] attrs, int textWidth, int count) {
        int[] span = new int[2];
        int mode = this.extendedMode ? 16656 : 272;
        boolean newLine = false;
        int right;
        int bounded;
        if (box[0].right > 0) {
            right = box[0].right;
            box[0].width = right;
            box[0].x = 0;
            bounded = 1;
        } else {
            right = 384;
            bounded = 0;
        }
        span[0] = count;
        if (box[0].x + textWidth > right) {
            if (bounded == 1) {
                consumed[0] = 0;
            } else if (textWidth < right) {
                span[0] = 0;
                consumed[0] = 0;
            } else if (box[0].x <= 0) {
                return this.layoutRightSplit(box, text, start, offset, consumed, attrs, textWidth, span, mode);
            } else {
                span[0] = 0;
                consumed[0] = 0;
            }
            box[0].right = 0;
        } else {
            int startX = box[0].x = 384 - textWidth;
            box[0].width = textWidth;
            box[0].x = this.printDriver.a(box[0], mode, text, start + offset, span, attrs, 0);
            if (box[0].x < 384) {
                box[0].width = 384 - box[0].x;
            } else {
                box[0].width = 0;
            }
            if (this.extendedMode) {
                box[0].right = startX;
                newLine = true;
            } else {
                newLine = false;
            }
            consumed[0] = span[0] + offset;
        }
        return newLine;
    }

    // Shared word-splitting step of the right-aligned layouts.
    private boolean layoutRightSplit(print.GcRect[] box, char[] text, int start, int offset, int[] consumed, int[] attrs, int textWidth, int[] span, int mode) {
        int[] wordLen = new int[2];
        int[] done = new int[2];
        int pos = start + offset;
        wordLen[0] = 0;
        done[0] = 0;
        int prevWidth = 0;
        int lineWidth = 0;
        while (lineWidth + box[0].x < 384 && span[0] > done[0]) {
            done[0] += wordLen[0];
            int wordStart = pos + done[0];
            wordLen[0] = this.findWrapIndex(text, wordStart, span[0] - done[0]);
            if (wordLen[0] >= 0) {
                wordLen[0]++;
                int next = lineWidth + this.measureTextWidth(text, wordStart, wordLen, attrs, 0);
                if (textWidth - next >= 0) {
                    prevWidth = lineWidth;
                    lineWidth = next;
                    continue;
                }
            }
            prevWidth = lineWidth;
            break;
        }
        if (done[0] > 0) {
            box[0].x = 384 - prevWidth;
            span[0] = done[0];
            while (done[0] > 0 && text[pos + done[0] - 1] == ' ') {
                done[0]--;
                box[0].x += charWidths[attrs[0] & 7];
            }
            if (done[0] > 0) {
                box[0].x = this.printDriver.a(box[0], mode, text, pos, done, attrs, 0);
            }
            done[0] = span[0];
            span[0] = done[0];
            if (box[0].x < 384) {
                box[0].width = 384 - box[0].x;
            } else {
                box[0].width = 0;
            }
            consumed[0] = span[0] + offset;
        } else {
            if (box[0].x != 0) {
                for (; textWidth > 384; textWidth -= 384) {}
                if (box[0].x + textWidth < 384) {
                    box[0].x = 384 - textWidth;
                    box[0].x = this.printDriver.a(box[0], mode, text, pos, span, attrs, 0);
                    consumed[0] = span[0] + offset;
                    return false;
                }
                consumed[0] = 0;
                return false;
            }
            box[0].x = this.printDriver.a(box[0], mode, text, pos, span, attrs, 0);
            consumed[0] = span[0] + offset;
        }
        return false;
    }

    public static int getPageCount(GCAndroidPrint printDrv) {
        return printDrv.delayMs;
    }

    private Bitmap stackBitmapBands(Bitmap src, int stripMode, int stripOffset, int flags) {
        if (src == null) {
            return src;
        }
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int[] argb = new int[srcWidth * srcHeight];
        src.getPixels(argb, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int rowalloc = srcHeight * 4;
        int[] workbuf = rowalloc >= 26 ? new int[rowalloc] : new int[104];
        this.saveState(workbuf, 0, 0, false, false);
        int bandcount = this.printDriver.a(argb, workbuf, srcWidth, srcHeight, 0, 0, 0, 2);
        ArrayList<Bitmap> bandArray = new ArrayList<>();
        if (bandcount <= 0) return src;
        int totalCount = 0;
        int i = 0;
        int wb = 0;
        while (i < bandcount) {
            int y0 = workbuf[wb++];
            int y1 = workbuf[wb++];
            int x0 = workbuf[wb++];
            int x1 = workbuf[wb++];
            ++wb;
            Bitmap tmp = BitmapScaler.crop(src, y0, y1, x0, x1);
            int height2 = tmp.getHeight();
            totalCount += height2;
            bandArray.add(tmp);
            ++i;
        }
        Bitmap tmpBitmap = Bitmap.createBitmap(srcWidth, totalCount, Bitmap.Config.ARGB_8888);
        Canvas gg = new Canvas(tmpBitmap);
        totalCount = 0;
        for (Iterator<Bitmap> iterator = bandArray.iterator(); iterator.hasNext(); ) {
            Bitmap tmp = iterator.next();
            Rect rcTo = new Rect(0, totalCount, tmp.getWidth(), totalCount + tmp.getHeight());
            gg.drawBitmap(tmp, new Rect(0, 0, tmp.getWidth(), tmp.getHeight()), rcTo, null);
            totalCount += tmp.getHeight();
        }
        return tmpBitmap;
    }

    public static void feed(GCAndroidPrint printDrv, int value) {
        printDrv.pollStatus(value);
    }

    private boolean loadCharBand(PrintJobState slot) {
        if (slot == null) {
            return false;
        }
        this.bitmap = null;
        this.byteData = null;
        this.charData = null;
        this.pendingText = (char[]) slot.payload;
        if (this.pendingText == null) {
            return false;
        }
        this.textLength = slot.lineCount;
        this.flags = slot.queueLength;
        if (this.textLength < 1) {
            this.pendingText = null;
            return false;
        }
        return true;
    }

    // Aligns the text to the right edge, splitting it at spaces whenever it is too wide.
    private boolean layoutRightWrapped(print.GcRect[] box, char[] text, int start, int offset, int[] consumed, int[] attrs, int textWidth, int count) {
        int[] span = new int[2];
        int mode = this.extendedMode ? 16656 : 272;
        boolean newLine = false;
        int right;
        int bounded;
        if (box[0].right > 0) {
            right = box[0].right;
            box[0].width = right;
            box[0].x = 0;
            bounded = 1;
        } else {
            right = 384;
            bounded = 0;
        }
        span[0] = count;
        if (box[0].x + textWidth > right) {
            if (bounded == 1) {
                consumed[0] = 0;
            } else if (textWidth >= right) {
                return this.layoutRightSplit(box, text, start, offset, consumed, attrs, textWidth, span, mode);
            } else {
                span[0] = 0;
                consumed[0] = 0;
            }
            box[0].right = 0;
        } else {
            int startX = box[0].x = 384 - textWidth;
            box[0].width = textWidth;
            box[0].x = this.printDriver.a(box[0], mode, text, start + offset, span, attrs, 0);
            if (box[0].x < 384) {
                box[0].width = 384 - box[0].x;
            } else {
                box[0].width = 0;
            }
            if (this.extendedMode) {
                box[0].right = startX;
                newLine = true;
            } else {
                newLine = false;
            }
            consumed[0] = span[0] + offset;
        }
        return newLine;
    }

    public static int getLineCount(GCAndroidPrint printDrv) {
        return printDrv.waitTicks2;
    }

    // Left-aligned layout, cutting the text at the line end when it does not fit.
    private boolean layoutLeft(print.GcRect[] box, char[] text, int start, int offset, int[] consumed, int[] attrs, int textWidth, int count) {
        int[] span = new int[2];
        int mode = this.extendedMode ? 16660 : 276;
        boolean newLine = false;
        int right;
        int bounded;
        boolean unbounded;
        if (box[0].right > 0) {
            right = box[0].right;
            box[0].width = right;
            box[0].x = 0;
            bounded = 1;
            unbounded = false;
        } else {
            unbounded = true;
            right = 384;
            bounded = 0;
        }
        span[0] = count;
        if (textWidth + box[0].x > right) {
            int lastFit = span[0];
            if (bounded != 1) {
                while (box[0].x + textWidth > 384) {
                    int pos = offset + start;
                    int fit = this.measureWrapPoint(text, pos, span[0], textWidth);
                    if (fit != span[0]) {
                        span[0] = fit;
                        if (span[0] > 32) {
                            lastFit = fit;
                            continue;
                        }
                        textWidth = this.measureTextWidth(text, pos, span, attrs, 384);
                        lastFit = fit;
                        newLine = false;
                        continue;
                    }
                    if (fit <= 0) {
                        span[0] = lastFit;
                        break;
                    }
                    fit--;
                    span[0] = fit;
                }
                box[0].x = this.printDriver.a(box[0], mode, text, offset + start, span, attrs, 0);
                if (box[0].x < 384) {
                    box[0].width = 384 - box[0].x;
                } else {
                    box[0].width = 0;
                }
                consumed[0] = span[0] + offset;
                return newLine;
            }
            span[0] = 0;
            consumed[0] = 0;
            box[0].right = 0;
        } else {
            box[0].x = this.printDriver.a(box[0], mode, text, offset + start, span, attrs, 0);
            if (box[0].x < 384) {
                box[0].width = 384 - box[0].x;
            } else {
                box[0].width = 0;
            }
            consumed[0] = span[0] + offset;
            if (bounded != 1) {
                newLine = unbounded;
            }
        }
        return newLine;
    }

    private int queryStatus(int which) {
        return this.printDriver.e(which);
    }

    public static void reset(GCAndroidPrint printDrv) {
        printDrv.waitForReady();
    }

    private void setDarkness(int level) {
        this.darkness = level;
        this.printDriver.a(level);
    }

    public static void flush(GCAndroidPrint printDrv) {
        printDrv.idleTick();
    }

    // Sleeps up to timeMs, in 10 ms steps, stopping early when printing ends or is aborted.
    private void waitMillis(int timeMs) {
        int slices = timeMs / 10;
        long nowMs = System.currentTimeMillis();
        long deadlineMs = (long) timeMs + nowMs;
        if (timeMs > 0 && slices < 1) {
            slices = 1;
        } else {
            timeMs = 10;
        }
        for (int i = 0; i < slices; ++i) {
            try {
                Thread.sleep(timeMs);
                nowMs = System.currentTimeMillis();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (nowMs > deadlineMs) {
                return;
            }
            if (!this.asyncNotify || this.abortFlag) {
                return;
            }
        }
    }

    public static void finish(GCAndroidPrint printDrv) {
        printDrv.finishJob();
    }

    public static PrintWorker getListener(GCAndroidPrint printDrv) {
        return printDrv.initHandler;
    }

	// One step of the job printer: steps 0 and 1 query the printer, 2 sends the next data,
	// 3 and 4 wait on the printer, 9 to 11 finish the line and the job.
	private void runStateMachine(int jobType) {
		int delay = paperAngle;
		switch (lineCount) {
		case 0:
		case 1:
			if (lineCount == 0)
				lineCount = 1;
			if (queryStatus(0) >= 0) {
				setPosition(0, GcGetSpeed(), GcGetDensity());
				lineCount++;
				delay = 20;
			} else {
				delay = 100;
			}
			break;
		case 2: {
			if (getPrinterState() == 1) {
				lineState[0] &= 0xfffc;
				lineState[0] += 3;
			} else if (getPrinterState() == 2) {
				lineState[0] &= 0xfffc;
				lineState[0] += 0;
			} else if (getPrinterState() == 3) {
				lineState[0] &= 0xfffc;
				lineState[0] += 2;
			}
			retryCountdown = 0;
			if (jobType == 0) {
				printBitmapChunk();
				break;
			}
			if (jobType == 1) {
				int status = readStatusByte();
				if (status < 0) {
					errorCountPrimary++;
					lastErrorPass = errorCountTotal;
					delay = 5;
					status = 0;
				} else if ((status & 0x40) > 0) {
					notifyHandler(2);
					deviceStatus = 2;
					delay = 2000;
				} else {
					delay = 5;
				}
				if ((status & 0x20) != 0) {
					if ((status & 0xdf) != 0)
						break;
					if (deviceStatus != 0) {
						notifyHandler(3);
						deviceStatus = 0;
					}
				} else {
					if ((status & 0x40) > 0 && (status & 0x80) > 0)
						break;
					if (deviceStatus != 0) {
						notifyHandler(3);
						deviceStatus = 0;
					}
					lineCount = 10;
					advanceFlag = 1;
				}
			} else if (jobType == 2) {
				int status = readStatusByte();
				if (status < 0) {
					errorCountPrimary += 2;
					lastErrorPass = errorCountTotal;
					delay = 5;
					status = 0;
				} else if ((status & 0x40) > 0) {
					notifyHandler(2);
					deviceStatus = 2;
					delay = 2000;
				} else {
					delay = 5;
					status = 0;
				}
				if ((status & 0xdf) != 0)
					break;
				if (deviceStatus != 0) {
					notifyHandler(3);
					deviceStatus = 0;
				}
				flushLine();
				lineCount = 10;
				advanceFlag = 1;
			} else if (jobType == 3) {
				if (bluetoothAlign == 2 && tryLoadBitmap())
					break;
				char[] raster = charData;
				if (raster != null && rasterEnd > rasterPos) {
					// raster rows are 48 chars wide and sent in bands of at most 128 rows
					int bandRows = rasterEnd - rasterPos;
					if (bandRows > 128)
						bandRows = 128;
					int length = bandRows * 48;
					char[] band = new char[length];
					ArrayUtil.copyRange(band, 0, raster, rasterPos * 48, length);
					printDriver.drawRaster(0, 0, 384, bandRows, band);
					rasterPos += bandRows;
					bitmapReady = true;
					if (rasterEnd <= rasterPos) {
						charData = null;
						bitmapReady = false;
					}
					lineCount++;
				} else {
					charData = null;
					bitmapReady = false;
					int lines = 0;
					try {
						lines = layoutLine(pendingText, lineIndex, textLength, lineState, lineOffsets);
					} catch (Exception e) {
					}
					if (lines <= 0) {
						advanceFlag = 1;
						lineIndex[0] = textLength;
						lineCount = 10;
						lineState[0] = 1;
						blockIndex = 0;
						columnCounter = 0;
					} else {
						lineCount++;
					}
				}
			} else if (jobType == 4) {
				// the first char holds how many line feeds are still to be sent
				char[] text = pendingText;
				int repeat = text != null ? text[0] & 0xff : 0;
				if (repeat > 1) {
					flushLine();
					pendingText[0] = (char) (repeat - 1);
				} else {
					flushLine();
					lineCount = 10;
					advanceFlag = 1;
				}
				delay = 5;
				break;
			} else {
				lineCount = 10;
				advanceFlag = 1;
				break;
			}
			delay = 30;
			break;
		}
		case 3: {
			int status = readStatusByte();
			if (status < 0) {
				ClosePrnDev();
				errorCountSecondary++;
				lastErrorPass = errorCountTotal;
				waitTicks2 = 100;
				delay = 0;
			} else {
				missPaperStatus = 0;
				if (logStatus)
					lastStatus = printDriver.readCounter();
				if ((status & 0x10) > 0) {
					retryCountdown = 5;
					missPaperStatus = 1;
					notifyHandler(1);
					deviceStatus = 1;
					delay = 2000;
				} else if ((status & 0x40) <= 0) {
					delay = 5;
					status = 0;
				} else {
					notifyHandler(2);
					deviceStatus = 2;
					delay = 2000;
				}
			}
			if ((status & 0xdf) == 0) {
				if (deviceStatus != 0) {
					if (retryCountdown > 0) {
						retryCountdown--;
						break;
					}
					notifyHandler(3);
					deviceStatus = 0;
				}
				lineCount++;
				delay = 100;
			}
			break;
		}
		case 4: {
			retryCountdown = 0;
			int result = printDriver.getPrintResult();
			if (result > 0) {
				if (result == 2) {
					lineCount = 3;
					delay = 100;
					break;
				}
				if (result != 1) {
					errorCount = 101;
					ClosePrnDev();
					setDarkness(0);
					waitTicks2 = 300;
					delay = 0;
					break;
				}
				if (bitmapReady) {
					lineCount = 10;
					if (bitmap != null && bitmapRow >= bitmapHeight) {
						bitmapRowsPrinted += printBitmapChunks(bitmap, bitmapRowsPrinted, bitmapOffsetX, bitmapOffsetY);
					}
				} else {
					lineCount = 9;
				}
			}
			delay = 5;
			break;
		}
		case 9:
			flushLine();
			lineCount++;
			if (lineIndex[0] >= textLength && jobType != 1)
				advanceFlag = 1;
			delay = 30;
			break;
		case 10: {
			lineCount = 2;
			errorCountTotal++;
			if (advanceFlag == 1) {
				if (bitmapReady && bitmap != null && !bitmap.isRecycled()) {
					if (bitmap.getHeight() > bitmapRowsPrinted) {
						// part of the bitmap is still to be printed
						byteData = null;
						delay = 30;
						break;
					}
					if (recycleBitmap) {
						bitmap.recycle();
						bitmap = null;
					}
				}
				m_index++;
			}
			advanceFlag = 0;
			if (m_index >= blockCount) {
				waitTicks = 0;
				lineCount = 11;
				m_index = blockCount - 1;
				advanceFlag = 1;
			} else {
				lineOffsets[0] = 0;
			}
			delay = 30;
			break;
		}
		case 11: {
			byteData = null;
			bitmap = null;
			charData = null;
			if (prepareNextJob()) {
				bitmapRow = 0;
				lineIndex[0] = 0;
				blockIndex = 0;
				columnCounter = 0;
				lineState[0] = 1;
				lineCount = 2;
				waitTicks = 0;
				advanceFlag = 0;
				m_index = 0;
				if (partFinishMsg)
					notifyHandler(4);
				delay = 1;
				break;
			}
			int status = printDriver.queryState(1);
			if (status < 0 && waitTicks < 60) {
				errorCountTertiary++;
				waitTicks += 2;
			} else if ((status & 0x80) > 0 && waitTicks < 60) {
				if (waitTicks < 1)
					printDriver.sendCommand(0, 0);
				if (++waitTicks > 1) {
					if ((status & 0x40) > 0) {
						notifyHandler(2);
						deviceStatus = 2;
						delay = 1000;
						waitTicks--;
						break;
					}
					if (deviceStatus != 0) {
						notifyHandler(3);
						deviceStatus = 0;
					}
				}
			} else {
				synchronized (this) {
				if (queueHead != queueTail) {
					delay = 1;
					break;
				}
				ClosePrnDev();
				setDarkness(0);
				lineIndex[0] = 0;
				advanceFlag = 0;
				m_index = 0;
				waitTicks = 0;
				lineCount = 0;
				lineState[0] = 1;
				blockIndex = 0;
				columnCounter = 0;
				printState = 2;
				lineOffsets[0] = 0;
				pendingText = null;
				byteData = null;
				}
				if (deviceStatus != 0) {
					notifyHandler(3);
					deviceStatus = 0;
				}
				notifyHandler(0);
				delay = 0;
				break;
			}
			delay = 110;
			break;
		}
		default:
			lineCount = 0;
			break;
		}
		// delays of 100 or less mean the next step runs at once
		if (delay != 0) {
			if (delay > 100)
				delayMs = delay;
			else
				delayMs = 1;
		}
	}

	private void allocBlocks(int count) {
		jobQueue = new PrintJobState[count];
		for (int i = 0; i < count; i++) {
			jobQueue[i] = new PrintJobState(this, null);
			clearSlot(jobQueue[i]);
		}
	}

	private void flushLine() {
		printDriver.feedLine();
	}

	private char lastChar() {
		if (textBuffer != null && bufferPos != null) {
			int pos = bufferPos[0];
			if (pos > 0 && pos < textBuffer.length)
				return textBuffer[pos - 1];
		}
		return '\0';
	}

	private void log(String msg) {
		if (debugEnabled)
			logDebug(msg);
	}

	private void notifyHandler(int state) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = state;
			mHandler.sendMessage(msg);
		}
	}

	private void handleEvent(int event) {
	}

	private void pollStatus(int mode) {
		if (errorCount > 100) {
			log("[prn]Open power");
			setDarkness(1);
			errorCount = 0;
			waitTicks2 = 150;
			return;
		}

		if (OpenPrnDev() < 0) {
			ClosePrnDev();
			waitTicks2 = 100;
			return;
		}

		autoRecover = true;
		int result = readStatus();
		autoRecover = false;
		errorRetryCount = 0;
		if (debugEnabled)
			logDebug("[Pnt]Status:" + result + ",tms=" + errorCount + "," + mode);
		if (result < 0 || result > 1) {
			waitTicks2 = 100;
			errorCount++;
			if (errorCount > 10) {
				errorCount = 101;
				ClosePrnDev();
				setDarkness(0);
				waitTicks2 = 300;
			}
			return;
		}

		int queryStatus = queryStatus(0);
		if (queryStatus >= 0)
			setPosition(0, GcGetSpeed(), GcGetDensity());
		delayMs = 70;
		if (mode == 11)
			delayMs = 11;
	}

	// Codes 7 to 10 set bit 0x1000, which callers send as an extra prefix char
	private char alignCode(int align) {
		int base;
		int code;
		switch (align) {
		case 2:
			base = 0;
			code = 753;
			break;
		case 3:
			base = 0;
			code = 754;
			break;
		case 4:
			base = 0;
			code = 755;
			break;
		case 5:
			base = 0;
			code = 756;
			break;
		case 6:
			base = 0;
			code = 751;
			break;
		case 7:
			base = 4096;
			code = 753;
			break;
		case 8:
			base = 4096;
			code = 754;
			break;
		case 9:
			base = 4096;
			code = 755;
			break;
		case 10:
			base = 4096;
			code = 756;
			break;
		default:
			base = 0;
			code = 752;
			break;
		}
		return (char) (code + base);
	}

	private int prnInit() {
		initialized = true;
		asyncNotify = false;
		abortFlag = false;
		if (jobQueue == null)
			allocBlocks(41);
		if (initHandler == null)
			initHandler = new PrintWorker(this, null);
		if (threadListenerMissing && workerThread == null) {
			logDebug("[PRN]prnInit new");
			workerThread = new Thread(initHandler);
		}
		if (rect == null)
			rect = new print.GcRect();
		errorCountPrimary = 0;
		errorCountSecondary = 0;
		errorCountTertiary = 0;
		errorCountTotal = 0;
		lastErrorPass = 0;
		logDebug("[PRN]prnInit");
		return 1;
	}

	private void setDensityMode(int mode) {
		isEvsavexDev = print.isEvsavexDev;
		if (!devOpened)
			printDriver.setEnabled(mode == 1);
	}

	private int readStatus() {
		int status = printDriver.getDeviceStatus();
		return status;
	}

	private void startWorker() {
		if (initHandler == null)
			initHandler = new PrintWorker(this, null);
		if (threadListenerMissing) {
			if (workerThread == null)
				workerThread = new Thread(initHandler);
			try {
				workerThread.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (threadListener != null) {
			if (mHandler != null)
				mHandler.post(new ThreadStartNotifier(this, threadListener));
			else
				threadListener.onStartThread(initHandler);
		}
	}

	private boolean stopDevice() {
		if (printDriver != null && printDriver.isBusy()) {
			printDriver.stop();
			return false;
		} else {
			if (api != null)
				api.setPrintCallback(null);
			return true;
		}
	}

	private int readStatusByte() {
		int result = printDriver.queryState(1);
		if (result < 0)
			result = printDriver.queryState(1);
		return result;
	}

	private boolean tryLoadBitmap() {
		if (bitmap != null && bitmapReady) {
			printBitmapChunk();
			return true;
		}

		try {
			// PrintItemBuilder takes barcode types plus one (0 means none).
			Bitmap bmp = renderTextToBitmap(printDriver, pendingText,
					barcodeType + 1, barcodeHeight, 384, extendedMode);
			if (bmp != null) {
				pendingText = null;
				bitmap = bmp;
				byteData = null;
				bitmapWidth = bmp.getWidth();
				bitmapHeight = bmp.getHeight();
				bitmapRowsPrinted = 0;
				bitmapRow = 0;
				printBitmapChunk();
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	private void printBitmapChunk() {
		bitmapReady = true;
		if (bitmap != null && (byteData == null || bitmapRow >= bitmapHeight)) {
			int bytesWritten = printBitmapChunks(bitmap, bitmapRowsPrinted, bitmapOffsetX, bitmapOffsetY);
			bitmapRowsPrinted += bytesWritten;
		}

		if (byteData != null && bitmapRow < bitmapHeight) {
			int chunkRows = 0;
			char[] chunk = new char[bitmapWidth * 3];
			int outIndex = 0;
			for (int band = 0; band < 3 && bitmapRow < bitmapHeight; band++) {
				int rowsPacked = packBitmapRows(byteData, bitmapWidth, bitmapHeight, chunk, outIndex, bitmapRow);
				if (rowsPacked < 1)
					break;
				bitmapRow += rowsPacked;
				outIndex += bitmapWidth;
				chunkRows += rowsPacked;
			}
			printDriver.drawRaster(0, 0, bitmapWidth, chunkRows, chunk);
		} else {
			advanceFlag = 1;
		}
		lineCount++;
	}

	private void prepareBlocks() {
		queueHead = 0;
		queueTail = 0;
		if (jobQueue == null)
			return;

		try {
			// blockTotal must not exceed the 41 slots from allocBlocks. Otherwise the loop stops
			// at the first bad index and the later slots are left as they were.
			for (int i = 0; i < blockTotal; i++) {
				clearSlot(jobQueue[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void idleTick() {
		int state = printState;
		if (state == 0) {
			lineCount = 0;
			printState = 2;
			delayMs = 200;
			return;
		}

		if (state == 2) {
			if (debugEnabled)
				logDebug("print:idle");
			return;
		}

		if (state == 3) {
			int mode = flags;
			if (mode == 0)
				runStateMachine(ROW_TABLE[m_index]);
			else if (mode == 1)
				runStateMachine(ALT_ROW_TABLE[m_index]);
			else if (mode == 4)
				runStateMachine(textTableA[m_index]);
			else if (mode == 3)
				runStateMachine(textTableC[m_index]);
			else
				runStateMachine(textTableB[m_index]);
			return;
		}

		if (state != 4)
			return;

		if (lineCount == 0) {
			int feeds = feedCount;
			if (feeds > 0) {
				for (int i = 0; i < feeds; i++)
					flushLine();
				feedCount = 0;
			} else {
				flushLine();
				flushLine();
				flushLine();
			}
			delayMs = 100;
			lineCount++;
			waitTicks = 0;
			return;
		}

		int statusQuery = printDriver.queryState(1);

		if ((statusQuery & 0x80) <= 0 || waitTicks >= 60) {
			advanceFlag = 0;
			m_index = 0;
			waitTicks = 0;
			lineCount = 0;
			lineState[0] = 1;
			blockIndex = 0;
			columnCounter = 0;
			printState = 2;
			lineOffsets[0] = 0;
			ClosePrnDev();
			setDarkness(0);
		} else {
			waitTicks++;
			delayMs = 110;
		}
	}

	public void GCPRNFree() {

		GcPRNFree();
	}

	public int GCPRNInit() {

		return GcPRNInit();
	}

	public int GCWalkPaper() {

		return GcWalkPaper(1);
	}

	public int GCWalkPaper(int len) {
		return GcWalkPaper(len);
	}

	public Bitmap GcAutoAdjustBitmap(Bitmap source, int threshold, boolean invert, boolean grayscale, int scale,
			int rotate) {
		Bitmap adjusted = source;

		if (source.getWidth() <= 384) {
			adjusted = BitmapScaler.fitToWidth(source, 0, 384, true);
			if (recycleSource && adjusted != source)
				source.recycle();
		}

		return processBitmap(adjusted, threshold, invert, grayscale, scale);
	}

	public int GcDrawBarcode(char[] data, int size) {
		logWithData("barcode:", data);
		if (!isEvsavexDev) {
			logDebug("[PRN]Error: no found device");
			return 0;
		}
		if (initHandler == null) {
			logDebug("[PRN]Error: GcPRNInit() needs to be called first");
			return 0;
		}
		if (data == null || data.length <= 0)
			return 0;

		char last = lastChar();
		if (last != '\n' && last != '\r')
			appendChar('\r');

		appendText(data);
		if (size == 2)
			appendChar('\u02f9');
		else if (size == 3)
			appendChar('\u02fa');

		appendChar('\u02fe');
		return data.length;
	}

	public int GcDrawBtText(char[] left, int leftCode, char[] mid, int midCode, char[] right, int rightCode) {
		if (!isEvsavexDev) {
			logDebug("[PRN]Error1: no found device");
			return 0;
		}
		if (initHandler == null) {
			logDebug("[PRN]Error1: GcPRNInit() needs to be called first");
			return 0;
		}

		log("draw text");
		int total = 0;

		if (left != null && left.length > 0) {
			logWithData("draw left text1:", left);
			int align = leftCode;
			if (align > 1) {
				char code = alignCode(align);
				if (code > 4096) {
					appendChar('\u02ef');
					code = (char) (code & 4095);
				}
				appendChar(code);
			}
			total += appendText(left);
		}

		if (mid != null && mid.length > 0) {
			logWithData("draw mid text1:", mid);
			char code = alignCode(midCode);
			appendChar('\u02f9');
			if (code > 4096) {
				appendChar('\u02ef');
				code = (char) (code & 4095);
			}
			appendChar(code);
			total += appendText(mid);
		}

		if (right != null && right.length > 0) {
			logWithData("draw right text1:", right);
			char code = alignCode(rightCode);
			appendChar('\u02fa');
			if (code > 4096) {
				appendChar('\u02ef');
				code = (char) (code & 4095);
			}
			appendChar(code);
			total += appendText(right);
		}

		return total;
	}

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
            return text.length;
        }
        return 0;
    }

    public int GcDrawText(String left, int leftAlign, String middle, int midAlign, String right, int rightAlign) {
        char[] leftChars = (left != null && left.length() > 0) ? left.toCharArray() : null;
        char[] middleChars = (middle != null && middle.length() > 0) ? middle.toCharArray() : null;
        char[] rightChars = (right != null && right.length() > 0) ? right.toCharArray() : null;
        return GcDrawText(leftChars, leftAlign, middleChars, midAlign, rightChars, rightAlign);
    }

    public int GcDrawText(char[] left, int leftAlign, char[] middle, int midAlign, char[] right, int rightAlign) {
        int totalLen = 0;
        if (!isEvsavexDev) {
            logDebug("[PRN]Error: no found device");
            return 0;
        }
        if (initHandler == null) {
            logDebug("[PRN]Error: GcPRNInit() needs to be called first");
            return 0;
        }
        log("draw text");

        if (left != null && left.length > 0) {
            logWithData("draw left text:", left);
            if (leftAlign > 1) {
                char align = alignCode(leftAlign);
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
        if (formatWidth > width) {
            formatWidth = width;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int pixCount = width * height;
        int[] outPixels = new int[pixCount];
        if (pixCount < 26) {
            outPixels = new int[104];
        }

        saveState(outPixels, 0, 0, alphaEnabled, colorEnabled);

        // The result packs the new width in the high and the new height in the low 16 bits
        int a = printDriver.a(pixels, outPixels, width, height, 0, 0, doProcess ? 1 : 0, 1);
        int newW = width;
        int newH = height;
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
            if (type == 3) {
                offset = align - bmpWidth;
            } else if (type != 2) {
                if (type == 0) {
                    bleedLeft = true;
                }
            } else {
                offset = (align - bmpWidth) / 2;
            }
            resized = BitmapScaler.fitToWidth(bitmap, offset, align, bleedLeft);
        } else if (bmpWidth > align) {
            resized = BitmapScaler.fitToWidth(bitmap, 0, align, false);
        } else {
            if (mode != 4) {
                resized = Bitmap.createBitmap(bitmap);
            }
        }

        if (resized == null) {
            return null;
        }

        int w = resized.getWidth();
        int h = resized.getHeight();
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
            resized = BitmapScaler.fitToWidth(bitmap, offset, align, isRight);
        } else if (bmpWidth > align) {
            resized = BitmapScaler.fitToWidth(bitmap, 0, align, false);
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
            int status = api.getPaperHeight();
            if (status >= 0) {
                missPaperStatus = status;
                return missPaperStatus;
            }
            if (stopDevice()) {
                return 0;
            }
        }
        if (initHandler == null) {
            logDebug("[PRN]Error: GcPRNInit() needs to be called first");
            return 0;
        }
        if (printState != 2) {
            return missPaperStatus;
        }
        GcPrnStart();
        autoRecover = true;
        missPaperStatus = readStatus();
        autoRecover = false;
        return missPaperStatus;
    }

    public int GcGetPrnStatus() {
        if (api != null) {
            return api.getDefaultPaperType();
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
            int temp = api.getPaperWidth();
            if (temp >= 0) {
                lastStatus = temp;
                return lastStatus;
            }
            if (stopDevice()) {
                return 26; // 0x1a
            }
        }
        if (initHandler == null) {
            logDebug("[PRN]Error: GcPRNInit() needs to be called first");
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
        synchronized (printLock) {
            abortFlag = true;
        }
        GcPrintNotify(true);
        ClosePrnDev();
        logDebug("[PRN]prnFree");
        setDarkness(0);
        asyncNotify = false;
        handleEvent(0);
        mHandler = null;
        apiPackage = null;
        printState = DEFAULT_MODE;
        workerThread = null;
        initHandler = null;
        threadListener = null;
        if (api != null) {
            api.disconnect(true);
            api = null;
        }
        initialized = false;
    }

    public synchronized int GcPRNInit() {
        if (api != null) {
            api.disconnect(true);
            api = null;
        }
        return prnInit();
    }

    public synchronized int GcPRNInit(Context context) {
        if (context != null) {
            if (api != null) {
                if (api.getContext() == context) {
                    return 1;
                }
                api.disconnect(true);
                api = null;
            }
            initApi(context);
            if (api.connect((ServiceCallback) null)) {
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
        boolean isDelayed = delayedPrint;
        delayedPrint = false;

        if (debugEnabled) {
            logDebug("print bitmap:align=" + align + ",type=" + type + ",auto=" + doProcess);
        }

        if (bitmap == null) {
            return true;
        }

        if (api != null) {
            if (!api.queueBitmap(bitmap, align, type, doProcess)) {
                if (stopDevice()) {
                    return true;
                }
            } else {
                return true;
            }
        }

        if (initHandler == null) {
            logDebug("[PRN]Error: GcPRNInit() needs to be called first");
            return false;
        }

        if (!isEvsavexDev) {
            logDebug("[PRN]Error: no found device");
            return true;
        }

        int bmpWidth = bitmap.getWidth();
        if (GcGetPrnStatus() != 0) {
            // Printer is busy: append the bitmap to the ring queue unless it is full
            boolean fitted = false;
            int idx = queueTail + 1;
            if (idx >= blockTotal) {
                idx = 0;
            }
            if (queueHead == idx) {
                if (GcPrintNotify(false)) {
                    logDebug("print bmp busy 0");
                }
                return false;
            }

            Bitmap scaled = bitmap;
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
                    scaled = BitmapScaler.fitToWidth(bitmap, offset, 0x180, isRight);
                } else if (bmpWidth > 0x180) {
                    scaled = BitmapScaler.fitToWidth(bitmap, 0, 0x180, false);
                } else if (type != 4) {
                    scaled = Bitmap.createBitmap(bitmap);
                }
            } catch (OutOfMemoryError e) {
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
                return printBitmapInternal(bitmap, align, type, doProcess, false);
            }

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
                if (GcPrintNotify(false)) {
                    logDebug("[PRN]print bmp busy 1");
                }
                return false;
            }

            if (GcPrintNotify(false)) {
                logDebug("[PRN]print bmp1");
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
                scaled = BitmapScaler.fitToWidth(bitmap, offset, 0x180, isRight);
            } else if (bmpWidth > 0x180) {
                scaled = BitmapScaler.fitToWidth(bitmap, 0, 0x180, false);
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

        if (!processQueue()) {
            return false;
        }

        int[] rows = (flags == 0) ? ROW_TABLE : ALT_ROW_TABLE;
        blockCount = rows.length;

        long now = System.currentTimeMillis();
        if (isDelayed && now > deadlineMillis) {
            waitTicks2 = 11;
        } else {
            waitTicks2 = 150;
        }

        bitmapRow = 0;
        handleEvent(1);

        if (asyncNotify) {
            logDebug("[PRN]print bmp");
            GcPrintNotify(true);
        } else {
            logDebug("[PRN]print st");
            startWorker();
        }
        return true;
    }

    public boolean GcPrintBitmap(Bitmap bitmap, int startX, int cmd, boolean stopPrint, boolean useAdjust) {
        if(bitmap == null) {
            return true;
        }

        if(api != null) {
            StringBuilder sb = new StringBuilder("isAlpha=");
            app.text.TextBuilder.appendField(sb, (alphaEnabled) ? 1 : 0, ";", "isColor", "=");
            app.text.TextBuilder.appendField(sb, (colorEnabled) ? 1 : 0, ";", "r0Sp", "=");
            app.text.TextBuilder.appendField(sb, adjustLevel, ";", "adjLevel", "=");
            app.text.TextBuilder.appendField(sb, adjustLevel2, ";", "blkMax", "=");
            app.text.TextBuilder.appendField(sb, blockMax, ";", "enlargeLevel", "=");
            app.text.TextBuilder.appendField(sb, enlargeLevel, ";", "colLevel", "=");
            app.text.TextBuilder.appendField(sb, columnLevel, ";", "disNewLine", "=");
            app.text.TextBuilder.appendField(sb, borderFlag, ";", "disBorder", "=");
            sb.append(contrast).append(";");
            api.queueSetText(sb.toString());
            int[] params = new int[8];
            params[0] = 100;
            params[1] = startX;
            params[2] = 101;
            params[3] = cmd;
            params[4] = 102;
            params[5] = stopPrint ? 1 : 0;
            params[6] = 103;
            params[7] = useAdjust ? 1 : 0;
            if(api.queueBitmapArray(bitmap, params)) {
                return true;
            }
            if(stopDevice()) {
                return true;
            }
        }

        return GcPrintBitmap(bitmap, startX, cmd, stopPrint, alphaEnabled, colorEnabled, adjustLevel, adjustLevel2, useAdjust);
    }

    public boolean GcPrintBitmap(Bitmap bitmap, int startX, int cmd, boolean stopPrint, boolean isCmd, int mode) {
        if(bitmap == null) {
            return true;
        }

        if(api != null) {
            if(api.queueBitmapEx(bitmap, startX, cmd, stopPrint, isCmd, mode)) {
                return true;
            }
            if(stopDevice()) {
                return true;
            }
        }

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
            if(size < 26) {
                dest = new int[104];
            }

            this.saveState(dest, 0, 0, true, this.colorEnabled);
            int result = this.printDriver.processPixels(pixels, dest, width, height, 0, 0, noProcessFlag, 1);
            int newHeight;
            if(result > 1 && (newHeight = result & 65535) > 0) {
                width = result >> 16 & 65535;
            }
            else {
                newHeight = height;
            }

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

        int packed = mode & 255;
        if(inverted) {
            packed |= 256;
        }

        if(level > 0) {
            packed |= ((level & 255) << 16);
        }

        return this.GcPrintBitmap(bitmap, startX, cmd, stopPrint, isCmd, packed);
    }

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
        if(!this.isEvsavexDev) {
            this.logDebug("[PRN]Error: no found device");
            return true;
        }

        if(this.api != null) {
            if(this.api.queueText(json)) {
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

    public synchronized boolean GcPrintPicture(Bitmap bitmap, int startX, int cmd, boolean stopPrint, boolean printFlag) {
        if(this.debugEnabled) {
            logDebug("print picture:" + stopPrint);
        }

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
            api.queueSetText(sb.toString());
            int[] params = new int[8];
            params[0] = 100;
            params[1] = startX;
            params[2] = 101;
            params[3] = cmd;
            params[4] = 102;
            params[5] = stopPrint ? 1 : 0;
            params[6] = 103;
            params[7] = useAdjust ? 1 : 0;
            if(api.queueBitmapArray(bitmap, params)) {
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
            if(api.queueBitmapEx(bitmap, startX, cmd, stopPrint, isCmd, mode)) {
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
     * Align 2 puts the text in the second slot of GcDrawText and align 3 in the third. Any other
     * value uses the first slot. A nonzero printer status returns 0 without drawing.
     */
    public int GcPrintString(char[] str, int offset, int align, int length) {
        if(this.GcGetPrnStatus() != 0) {
            return 0;
        }

        if(this.initHandler != null && this.isEvsavexDev) {
            char[] part = new char[length];
            ArrayUtil.copyRange(part, 0, str, offset, length);
            if(align == 2) {
                this.GcDrawText(null, 0, part, 0, null, 0);
            } else if(align == 3) {
                this.GcDrawText(null, 0, null, 0, part, 0);
            } else {
                this.GcDrawText(part, 0, null, 0, null, 0);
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

        int bandMode = !flag ? 3 : 2;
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

            this.textBuffer = new char[8192];
            this.bufferPos[0] = 0;
            this.bufferCapacity = 8192;
            if(!this.processQueue()) {
                return true;
            }

            if(this.api != null) {
                this.api.setBarcodeType(this.barcodeType);
                this.api.setBarcodeHeight(this.barcodeHeight);
                if(this.api.queueCharText(this.pendingText, this.textLength, flag)) {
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

            if(this.arabicMode == 1) {
                this.extendedMode = true;
            }
            else if(this.arabicMode == 2) {
                this.extendedMode = false;
            }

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
            if(printFlag && System.currentTimeMillis() > this.deadlineMillis) {
                this.waitTicks2 = 11;
            }

            this.handleEvent(1);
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

        if(this.api != null) {
            return true;
        }

        if(this.initHandler == null) {
            this.logDebug("[PRN]Error: GcPRNInit() needs to be called first");
            return false;
        }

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
            this.handleEvent(0);
            this.log("[PRN]print st0");
            this.startWorker();
            this.deadlineMillis = System.currentTimeMillis() + 150;
            this.delayedPrint = true;
            return true;
        }

        return true;
    }

    public int GcRstPrnStatus(boolean hasError, int maxRetries) {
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
        this.languageType = (codePage << 4) | (language & 15);
        this.printDriver.setLanguage(this.languageType);
        if(this.api != null) {
            this.api.setLanguage(language, codePage);
        }
    }

    public void GcSendBluetoothData(byte[] data) {
        if(this.api != null) {
            this.api.queueCommandBytes(data);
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
        this.bitmapGamma = value >> 8 & 255;
        this.bitmapOffset = value >> 16 & 255;
        value &= 255;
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
            this.api.queueSetText(sb.toString());
        }
    }

    public void GcSetBitmapRecycleStatus(boolean status) {
        this.recycleSource = status;
    }

    public void GcSetBitmapTextBrightness(int th, int gamma, int offset) {
        this.threshold = th;
        this.bitmapGamma = gamma;
        this.bitmapOffset = offset;
    }

    public void GcSetBluetoothAlign(boolean alignFlag) {
        this.bluetoothAlignFlag = false;
        if(this.bluetoothAlign == 0) {
            this.bluetoothAlignFlag = alignFlag;
        }
    }

    public void GcSetBluetoothListener(PrintCallback printCallback) {
        if (this.api != null) {
            api.setPrintCallback(printCallback);
        }
    }


    /**
     * 设置打印字体  默认是plain字体
     */
    public void GcSetDefaultFonts(int model) {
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
        this.bluetoothAlign = p1;
        if (p1 <= 1) {

            this.printDriver.setFontType(p1);
        }

        if (this.api != null) {
            this.api.setFontType(p1);
        }
    }

    public void GcSetFontTypeface(Typeface typeface) {

        defaultTypeface = this.altTypeface1 = altTypeface2 = altTypeface3 = altTypeface4 = altTypeface5 = altTypeface6 = altTypeface7 = altTypeface8 = altTypeface9 = typeface;
    }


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
            altTypeface3 = this.altTypeface2 == null ? fallback : this.altTypeface2;
        }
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
        logDebug("[PRN]prnLog=" + debugEnabled);
        if (debugEnabled) {
            logDebug("ver:" + "GCPRN_LIB v2.1.4");
        }
    }

    /**
     * 设置打印最大位图
     */
    synchronized public void GcSetMaxBitmap(int bmapNum) {
        log("Set Set Max Bitmap:" + bmapNum);
        if (GcGetPrnStatus() != 0) {
            return;
        } else if (bmapNum < 41) {
            return;
        } else if ((bmapNum + 1) > blockTotal) {
            blockTotal = bmapNum + 1;
            allocBlocks(blockTotal);
            queueHead = 0;
            queueTail = 0;
        }
        prepareBlocks();
    }

    /**
     * 设置打印的总数据大小
     */
    synchronized public boolean GcSetMaxSize(int bufSize) {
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
            this.api.queueSetText(div);
        }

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
                    if (vInt > 10) {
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
            this.api.setDataCallback(dataCallback, tag);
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
            this.api.setExtendFlags(enable, isSend);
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
        if (this.printDriver != null) {
            this.printDriver.setQrCodeParam(scale, size, level, alignMode);
        }

        if (this.api != null) {
            this.api.setQrCodeParams(scale, size, level, alignMode);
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
            if (!this.api.setRealTimeMonitoring(enable)) {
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
            this.api.setExtendCtrl30(times);
        }
    }

    /**
     * 设置打印速度，取值0-9
     */
    public void GcSetSpeed(int den) {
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

        if (this.api == null || !this.api.isPrinterIdle()) {
            initApi(ctx);
            if (this.api.connect(callback)) {
                if (this.printDriver != null) {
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
            if (this.api.disconnect(isClear)) {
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
        int success = 1;

        if (this.api != null) {
            if (this.api.queueWalkPaper(lens)) {
                return success;
            }
            if (this.stopDevice()) {
                return success;
            }
        }


        if (this.initHandler != null && this.isEvsavexDev) {
            char[] val = new char[1];
            this.delayedPrint = false;
            int lengh = lens;
            val[0] = (char) lengh;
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
                if (!this.processQueue()) {
                    return 0;
                }
                this.printState = 3;
                this.setDarkness(0x01);
                this.blockCount = textTableA.length;
                this.waitTicks2 = 150;
                handleEvent(1);
                if (!this.asyncNotify) {
                    logDebug("[PRN]walkpaper st");
                    startWorker();
                } else {
                    logDebug("[PRN]GcWalkPaper");
                    this.GcPrintNotify(true);
                }
                return success;
            } else {
                if (!this.enqueueBand(val, 1, 4)) {
                    if (this.GcPrintNotify(false)) {
                        logDebug("[PRN]walkpaper0");
                    }
                    return 0;
                }
                if (this.GcPrintNotify(false))
                    logDebug("[PRN]walkpaper1");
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
        this.apiPackage = apiPackage;
        if (this.api != null) {
            this.api.setApiPackage(this.apiPackage);
        }
    }

    // Ends the worker thread's job: the device is closed (GCPRNFree also powers it off).
    private void finishJob() {
        ClosePrnDev();
    }

}
