package com.evsavex.gcprinter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;

import com.evsavex.drv.print;
import com.evsavex.drv.print$GcRect;

import app.driver.PrintJobState;

import java.util.ArrayList;
import java.util.List;

public class GCAndroidPrint {
    private static final int DEFAULT_MODE = 2;
    private static final int[] charWidths = new int[]{12, 12, 16, 24, 12, 12, 24};
    private static final int[] fontHeights;
    private boolean asyncNotify;
    private int[] bufferPos = new int[2];
    private char[] textBuffer = new char[8192];
    /**
     * Matches textBuffer.length; every growth step adds 8192 to both.
     */
    private int bufferCapacity = 8192;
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
    private byte[] byteData = null;
    private char[] charData = null;
    private int rasterEnd = 0;
    private int rasterPos = 0;
    private boolean bitmapReady = false;
    private boolean debugEnabled = false;
    private DeviceConnection api = null;
    private int defaultFont = 0;
    private int blockIndex = 0;
    private int barcodeType = 8;
    private int columnCounter = 0;
    private int hasCursorOffset = 0;
    private boolean recycleSource = false;
    private boolean bluetoothAlignFlag = false;
    private print printDriver;
    private char[] pendingText;
    private String apiPackage;
    private Handler mHandler;
    private print$GcRect rect;
    private Bitmap bitmap;
    private static final int[] FONT_SIZE_STEPS;

    /**
     * Appends text at bufferPos[0] and keeps a 0 terminator right after it. A CR LF pair is stored
     * as CR alone, while a lone LF is kept. Null or empty input only rewrites the terminator and
     * returns 0; otherwise the count of consumed input characters is returned.
     */
    private int appendText(char[] text) {
        int length;
        if(text != null && text.length >= 1) {
            length = ArrayUtil.textLength(text);
            if(this.bufferPos[0] + length > this.bufferCapacity) {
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

                // Caps length at the input array so a larger textLength cannot read past it.
                if(length > text.length) {
                    length = text.length;
                }

                // The CR flag is local, so an LF that opens the next call is kept even if this
                // call ended on CR.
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
            // Keeps at least 378 free chars after the write position. Example: capacity 8192 with
            // position 7900 is over 7814, so the buffer grows to 16384.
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

    /**
     * Returns 3 as soon as 754 or 755 appears, else 2 if 753 appeared, else 0. The result indexes
     * fontHeights.
     */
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

    /**
     * Wraps only when lineWidth is at least 384 and the character after the segment is neither 0
     * nor a space, so text must hold one element past index + length. It cuts back to the last
     * space: "AB CD" followed by 'E' gives length 3. A segment with no space keeps its length.
     * With bluetoothAlignFlag set it returns length - 1 without checking.
     */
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

    /**
     * Returns the index of the first 761 or 762 after position 0 and stores it in outArr[0].
     * Otherwise it returns -1, with outArr[0] set to charCount when the only marker is at position
     * 0, and to 0 when there is none.
     */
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

    /**
     * Sums the driver's per-character values for characters 32 and up in the current font. Markers
     * 751..756 pick the font for the characters after them, and 4 is never picked. Other markers
     * in 751..767, except 759, add nothing. A positive maxWidth ends the sum as soon as it is
     * exceeded. fontState is read but never updated.
     */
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

    /**
     * Lays out one line starting at cursorPos[0] and hands it to the driver. Returns 0 when there
     * is nothing to lay out: text is null, or the cursor is past the array or at endOffset.
     * Returns the content length for a barcode line, and 1 for text and blank lines. Text is
     * edited in place: LF becomes CR, and other control characters below 32 become spaces.
     */
    private int layoutLine(char[] text, int[] cursorPos, int endOffset, int[] fontState, int[] lastCharAdvance) {
        int[] segment = new int[2];
        print$GcRect[] rects = new print$GcRect[2];
        rects[0] = this.rect;
        segment[0] = 0;
        rects[0].right = 0;
        rects[0].bottom = 0;
        rects[0].height = 0;
        rects[0].width = 0;
        rects[0].font_h = 0;
        rects[0].font_w = 0;
        // columnCounter is used once as the start x and then cleared; hasCursorOffset notes
        // whether this line began past column 0.
        int startX = rects[0].x = this.columnCounter;
        rects[0].y = 0;
        this.hasCursorOffset = 0;
        if(startX > 0) {
            this.hasCursorOffset = 1;
        }

        this.columnCounter = 0;
        rects[0].width = 384;
        // font_h packs the height in the high 16 bits and FONT_SIZE_STEPS in the low 16, while
        // font_w carries the width in the high 16 only. Example: charWidths[1] = 12 gives font_w =
        // 12 << 16 = 786432. These are set before the null check, so rect is reset even on a 0
        // return.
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
        // A line that starts with CR or LF takes the blank-line path at the end.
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
                        // 767 just before the CR switches the line to font 3, unless it is already
                        // 4. It also turns off style detection, so the stored font wins over the
                        // 753..755 markers.
                        if(ch == 767 && pos + 1 < endOffset && text[pos + 1] == 13) {
                            if(fontState[0] != 4) {
                                fontState[0] = 3;
                                styleCheck = 0;
                            }
                        } else {
                            // 766 closes a barcode line. When a 761 or 762 directly precedes it,
                            // that marker is dropped from the content and kept in prevChar to
                            // choose the alignment. Otherwise prevChar is cleared and the image
                            // stays at the left.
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

                            // 757 takes the barcode type from the character before it: '0'..'8'
                            // (48..56) give 0..8, and 176 gives 128. The content restarts after
                            // the 757, so the type digit is not encoded.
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
                    // Drops a trailing 767 from the printed length, since it only carried the font
                    // switch.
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
                    // Non-128 barcodes get at most 63 characters, masked to 7 bits and
                    // zero-terminated in a 64-char array. Type 128 gets the whole content
                    // unmasked, a 240-row image and width 1.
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

                    // Sized for 384-dot rows at 48 chars per row: 80 rows give 3840, and 240 rows
                    // give 11520.
                    char[] image = new char[imageHeight * 384 / 8];
                    int size = this.printDriver.a(content, image, imageWidth, imageHeight, this.barcodeType);
                    int rows;
                    int bitWidth;
                    int rowBytes;
                    // For type 128 the driver's return packs the pixel width in the high 16 bits
                    // and the row count in the low 16. Row bytes round up: 203 dots give 26 bytes
                    // and a bitWidth of 208.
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
                        // Only images narrower than 384 dots are repacked into 48-byte rows; the
                        // others keep the driver's row layout.
                        if(bitWidth < 384) {
                            int offsetBytes;
                            if(prevChar == 761) {
                                // Offset in bytes. Example: bitWidth 208 gives (176 >> 1) >> 3 =
                                // 11 after 761, and 176 >> 3 = 22 after 762.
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
                        // tail becomes the destination offset: halved after 761 to centre, kept
                        // whole after 762 to push right, and zero otherwise. The shift measured on
                        // the first inked row is applied to all 80 rows.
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
                    // At most 128 rows go to the driver in this call. rasterPos records how many
                    // went out and rasterEnd the total, and charData keeps the image only when
                    // rows remain. Example: 240 rows send 128, leaving rasterPos 128 and rasterEnd
                    // 240.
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

            // Text ran out without a CR, so the line runs to endOffset and the cursor stops there
            // instead of one past it.
            if(pos >= endOffset) {
                lineLen = pos - lineStart;
                cursorPos[0] = pos;
            }

            // Recomputed because the scan may have switched fontState to 3.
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

            // A character in 3585..3675 switches the line to font 4 metrics. Height and width are
            // doubled (shift 17) when the font or style is 3: charWidths[4] = 12 gives 12 << 17,
            // which is 24 in the high half.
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
            // With no 761/762 marker and no alignment block pending, the whole line goes out in
            // one call. If fewer characters were printed, the cursor moves back so the next call
            // resumes mid-line.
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

            // Otherwise the line prints in pieces split at each marker. It stops when a piece
            // reports no more room or nothing remains, and the cursor is then set to the first
            // unprinted character.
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
            // Font, block and column state reset only once the whole line has printed.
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
        // True only when pixelCount is below 26; such images get pixelCount + 104 ints instead.
        // Example: 10 pixels give 114 ints rather than 20.
        if(pixelCount << 1 < pixelCount + 26) {
            pixels = new int[pixelCount + 101 + 3];
        }

        src.getPixels(pixels, 0, srcWidth, 0, 0, srcWidth, height);
        // With recycleSource set, src is recycled here, so the caller must not use it afterwards.
        if(this.recycleSource) {
            src.recycle();
        }

        this.saveState(pixels, pixelCount, width, rotate, flip);

        int size = this.printDriver.a(pixels, pixels, srcWidth, height, 0, threshold, 0, 4);
        // A positive result packs the new width in the high 16 bits and the height in the low 16;
        // otherwise the source size is used.
        if(size > 0) {
            return Bitmap.createBitmap(pixels, size >> 16 & '\uffff', size & '\uffff', Bitmap.Config.ARGB_8888);
        }
        return Bitmap.createBitmap(pixels, srcWidth, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Returns src unchanged and ignores every other argument.
     */
    private Bitmap keepBitmap(Bitmap src, int width, boolean rotate, boolean flip, int threshold, int mode) {
        return src;
    }

    public static print$GcRect getRect(GCAndroidPrint printer) {
        return printer.rect;
    }

    private void setPosition(int x, int y, int height) {

        this.printDriver.b(x, y);

        this.printDriver.a(x, height);
    }

    /**
     * apiPackage and mHandler are read here, so set them before this call.
     */
    private void initApi(Context context) {
        (this.api = new PrinterClient(context)).setApiPackage(this.apiPackage);
        this.api.setMsgHandler(this.mHandler);
    }

    private Bitmap renderTextToBitmap(print printDriver, char[] inputText, int x, int y, int width, boolean wrapText) {
        List parsedItems = PrintItemBuilder.parseFormattedText(inputText, 0, x, y);
        // Clearing this copy after rendering leaves the list returned by buildItems untouched.
        ArrayList builtItems = new ArrayList<>(PrintItemBuilder.buildItems(printDriver, parsedItems));
        Bitmap bitmap = this.renderLines(builtItems, width, wrapText);
        builtItems.clear();
        return bitmap;
    }

    private Bitmap renderLines(List items, int width, boolean wrapText) {
        Bitmap bitmap;
        // layoutMode 0 selects TextRenderer and any other value AltTextRenderer. Both need items
        // measured, then the height computed and set, and only then drawn.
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

    /**
     * Tags the message with a method name from the stack, or "GcPrinter" when the stack is too
     * short.
     */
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

    /**
     * A null slot is ignored.
     */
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
}
