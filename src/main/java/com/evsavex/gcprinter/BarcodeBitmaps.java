/*
 * Renders a barcode message into an Android bitmap. createBarcodeBitmap builds a character buffer
 * from the message and passes it, together with a zeroed buffer, to prn.a. It then trims blank
 * byte columns and hands the packed rows to unpackBits, which uses expandBits to turn each byte
 * into eight pixels. Type 0x80 after the decrement takes its own path, with width and height read
 * from the value prn.a returns instead of the fixed 384 by 80 frame.
 */
package com.evsavex.gcprinter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evsavex.drv.print;

public class BarcodeBitmaps {

    /**
     * Pixel width of the fixed frame; 384 / 8 gives 48 packed bytes per row, the row stride used
     * when cropping.
     */
    private static final int maxWidth = 384;
    private static final int maxHeight = 80;
    
    public static Bitmap createBarcodeBitmap(print prn, String msg, int type) {
        int barcodeType = type;
        // A non-positive type or a null or empty message gives null before any buffer is built.
        if (barcodeType <= 0 || TextUtils.isEmpty(msg))
            return null;
        char[] chsMsg = new char[64];
        char[] chsData;
        int len, i, paramB, result, rowLen, startCol, 
            endCol, paramA;
        // The type arrives one higher than it is used here, so 4 becomes 3 and 0x81 becomes 0x80,
        // the branch with a returned size.
        barcodeType--;//条码类型, 表示依次增加一个
        paramA = maxWidth;
        paramB = maxHeight;
        len = msg.length();
        // At most 63 characters are kept, so index 63 can still hold the 0 written after the copy;
        // each character is masked to its low seven bits.
        if (len >= 64)
            len = 63;
        for (i = 0; i < len; i++)
            chsMsg[i] = (char)(msg.charAt(i) & 0x7F);
        chsMsg[i] = 0;
        if (barcodeType == 0x80) {
            // For 0x80 the whole message is copied unmasked and uncapped, and the extra slot keeps
            // the 0 that a new array starts with.
            chsMsg = new char[msg.length() + 1];
            ArrayUtil.copy(chsMsg, 0, msg.toCharArray(), 0, msg.length());
            paramA = 1;
            paramB = 240;
        }
        // Sized for paramB rows of 48 bytes: 80 * 48 = 3840 normally, and 240 * 48 = 11520 for
        // 0x80.
        chsData = new char[paramB * maxWidth / 8];
        result = prn.a(chsMsg, chsData, paramA, paramB, barcodeType); 
        if (barcodeType == 0x80) {
            // The high 16 bits are read as the width and the low 16 as the height; the width is
            // rounded up to whole bytes, so 21 gives 3 bytes per row and a 24-pixel width.
            paramA = (result>>16) & 0xFFFF;
            paramB = result & 0xFFFF;
            len = paramA >> 3;
            if ((paramA & 7) > 0)
                len++;
            paramA = len << 3;
        } else {
            len = maxWidth / 8;
            paramA = maxWidth;
            paramB = maxHeight;
        }
        //裁剪边界
        startCol = 0;
        endCol = 0;
        // Trim bounds come from the first row that has any non-zero byte: startCol is its first
        // such byte and endCol its last, and every row is later cut to those same columns.
        for (i = 0; i < paramB; i++) {
            rowLen = i * len;
            startCol = 0;
            while (startCol < len) {
                if (chsData[rowLen + startCol] > 0)
                    break;
                ++startCol;
            }
            if (startCol < len) {
                endCol = len - 1;
                while (endCol > 0) {
                    if (chsData[rowLen + endCol] > 0)
                        break;
                    --endCol;
                }
                if (endCol > 0)
                    break;
            }
        }
        // Cropping copies bytes startCol..endCol of each 48-byte row; startCol 5 and endCol 40
        // give 36 bytes, a width of 288 pixels.
        if (endCol > startCol && barcodeType != 0x80) {
            len = (endCol - startCol + 1);
            paramA = len << 3;
            char[] chsTmp = new char[len * paramB];
            for (i = 0; i < paramB; i++) {
                ArrayUtil.copy(chsTmp, (i * len), 
                        chsData, (i * maxWidth / 8) + startCol, len);
            }
            chsData = chsTmp;
        }
        int pixcols[] = unpackBits(chsData, paramA, paramB);
        if (pixcols != null) {
            // paramA is a multiple of 8 in every branch, so each unpacked row is exactly paramA
            // pixels, matching the stride and width given here.
            return Bitmap.createBitmap(pixcols, 0, paramA, paramA, paramB, Bitmap.Config.RGB_565);
        }
        return null;
    }
    
    /**
     * Writes eight pixels starting from the most significant bit. A clear bit becomes white; a set
     * bit leaves its slot untouched, and in a new int array that slot is 0, which is black.
     */
    public static void expandBits(char inb, int[] out, int offset) {
        int pix = 0;
        if ((inb & 0x80) == 0)
            out[offset + pix] = 0x00FFFFFF;
        pix++;
        if ((inb & 0x40) == 0)
            out[offset + pix] = 0x00FFFFFF;
        pix++;
        if ((inb & 0x20) == 0)
            out[offset + pix] = 0x00FFFFFF;
        pix++;
        if ((inb & 0x10) == 0)
            out[offset + pix] = 0x00FFFFFF;
        pix++;
        if ((inb & 0x08) == 0)
            out[offset + pix] = 0x00FFFFFF;
        pix++;
        if ((inb & 0x04) == 0)
            out[offset + pix] = 0x00FFFFFF;
        pix++;
        if ((inb & 0x02) == 0)
            out[offset + pix] = 0x00FFFFFF;
        pix++;
        if ((inb & 0x01) == 0)
            out[offset + pix] = 0x00FFFFFF;
    }
    
    /**
     * Bytes per row are bitWidth / 8 rounded up, multiplied by height and capped at the buffer
     * length; an empty buffer returns null, and the output holds eight ints per byte.
     */
    public static int[] unpackBits(char[] inBuff, int bitWidth, int height) {
        int bytesCnt = 0;
        int[] outBuff = null;
        if (inBuff.length == 0)
            return null;
        bytesCnt = (bitWidth >> 3);
        if ((bitWidth & 7) > 0)
            bytesCnt++;
        bytesCnt *= height;
        if (bytesCnt > inBuff.length)
            bytesCnt = inBuff.length;
        outBuff = new int[bytesCnt * 8];
        for (int i = 0; i < bytesCnt; ++i) {
            expandBits(inBuff[i], outBuff, i * 8);
        }
        return outBuff;
    }
}
