/*
 * Converts marked-up text into printable items. parseFormattedText splits the text into lines and
 * reads code points 0x2EF to 0x2FF as font, segment, barcode and end markers. From them it
 * collects PrintField objects, each with up to three segments (prefix, value and suffix for left,
 * center and right) and a three-digit font string holding one size code per segment. buildItems
 * turns each field into PrintItem2 objects: one bitmap item for a barcode field, rendered through
 * BarcodeBitmaps when a print object is given, or up to three text items. LEFT, CENTER and RIGHT
 * serve both as segment numbers and as alignment values.
 */
package com.evsavex.gcprinter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.evsavex.drv.print;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PrintItemBuilder {
    
    /**
     * Segment numbers double as alignment values and choose the font-string slot in setFontCode: 1
     * is slot 0, 2 is slot 1, 3 is slot 2.
     */
    private static final int LEFT = 1;
    private static final int CENTER = 2;
    private static final int RIGHT = 3;
    
    /**
     * Maps 0 to 9 to their digit characters; 10 and above become '0'.
     */
    private static char digitChar(int i) {
        if (i < 10)
            return (char)('0' + i);
        return '0';
    }
    
    /**
     * A null list gives an empty list; each field yields zero to three items, kept in field order.
     */
    public static List buildItems(print prn, List lsFields) {
        PrintItem2 item;
        boolean noSegment;
        ArrayList items = new ArrayList();
        if (lsFields == null)
            return items;
        char[] chs;
        char[] chs0;
        PrintField field;
        // Fallback font string, used when a field's font has fewer than two characters.
        chs0 = new char[] {'1', '1', '1'};
        Iterator<PrintField> it = lsFields.iterator();
        while (it.hasNext()) {
            field = it.next();
            chs = field.getFont().toCharArray();
            if (chs == null || chs.length < 2)
                chs = chs0;
            // One underline flag is shared by all text segments of the field.
            boolean bol1 = (field.getUnderline() == 1);
            // noSegment turns false once a text segment is emitted, so only the first non-empty
            // segment is bold: value only without a prefix, suffix only without both.
            noSegment = true;
            // Barcode fields use only the first non-empty of prefix, value and suffix, and that
            // choice also sets the alignment; with none of them, info stays null and no bitmap is
            // produced.
            if (field.getBarcodeType() > 0) {
                //生成条形码
                item = new PrintItem2();
                item.setBarcodeType(field.getBarcodeType());
                String info = null;
                int segment = LEFT;
                int height = field.getHeight();
                if (!TextUtils.isEmpty(field.getPrefix())) {
                    segment = LEFT;
                    info = field.getPrefix();
                } else if (!TextUtils.isEmpty(field.getValue())) {
                    segment = CENTER;
                    info = field.getValue();
                } else if (!TextUtils.isEmpty(field.getSuffix())) {
                    segment = RIGHT;
                    info = field.getSuffix();
                }
                item.setInfo(info);
                // Any exception while rendering or scaling is printed and the field is skipped,
                // leaving no item for it.
                try {
                    if (prn != null) {
                        Bitmap bm = BarcodeBitmaps.createBarcodeBitmap(prn, 
                                item.getInfo(), item.getBarcodeType());
                        item.setBitmap(bm);
                        // The bitmap is only scaled up: a requested height above its own replaces
                        // it with a 384-wide version at that height, while smaller or zero heights
                        // keep it as is.
                        if (height > 0 && bm != null) {
                            if (height > bm.getHeight()) {
                                bm = BitmapScaler.scale(bm, 384, height);
                                item.setBitmap(bm);
                            }
                        }
                        // Info type 1 marks a rendered bitmap; without a print object the item
                        // gets type 2 and no bitmap.
                        item.setInfoType(1);
                    } else {
                        item.setInfoType(2);
                    }
                    item.setAlign(segment);
                    // The barcode size comes from the first font digit, whichever segment holds
                    // the code.
                    int wordSize = ArrayUtil.parseInt(String.valueOf(chs[0]), 0);
                    item.setWordSize(wordSize);
                    item.setBold(true);
                    items.add(item);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                //生成文字
                if (!TextUtils.isEmpty(field.getPrefix())) {
                    noSegment = false;
                    item = new PrintItem2();
                    item.setInfo(field.getPrefix());
                    // Each text segment takes its size from its own font digit: index 0 for left,
                    // 1 for center, 2 for right.
                    int wordSize = ArrayUtil.parseInt(String.valueOf(chs[0]), 0);
                    item.setWordSize(wordSize);
                    item.setAlign(LEFT);
                    item.setInfoType(0);
                    item.setUnderlined(bol1);
                    item.setBold(true);
                    items.add(item);
                }
                if (!TextUtils.isEmpty(field.getValue())) {
                    item = new PrintItem2();
                    item.setInfo(field.getValue());
                    int wordSize = ArrayUtil.parseInt(String.valueOf(chs[1]), 0);
                    item.setWordSize(wordSize);
                    item.setAlign(CENTER);
                    item.setInfoType(0);
                    item.setUnderlined(bol1);
                    item.setBold(noSegment);
                    items.add(item);
                    noSegment = false;
                }
                if (!TextUtils.isEmpty(field.getSuffix())) {
                    item = new PrintItem2();
                    item.setInfo(field.getSuffix());
                    int wordSize = ArrayUtil.parseInt(String.valueOf(chs[2]), 0);
                    item.setWordSize(wordSize);
                    item.setAlign(RIGHT);
                    item.setInfoType(0);
                    item.setUnderlined(bol1);
                    item.setBold(noSegment);
                    items.add(item);
                }
            }
        }
        return items;
    }
    
    /**
     * A null message or field leaves the field unchanged; LEFT and unknown segments write the
     * prefix.
     */
    private static void setSegment(PrintField field, String msg, int segment) {
        if (msg == null)
            return;
        if (field == null)
            return;
        switch (segment) {
        case LEFT:
        default:
            field.setPrefix(msg);
            break;
        case CENTER:
            field.setValue(msg);
            break;
        case RIGHT:
            field.setSuffix(msg);
            break;
        }
    }
    
    /**
     * Scans each non-empty line; plain characters gather in sb until a marker or the line end
     * stores them into the current segment of field, and the size digit for that segment goes into
     * chs0. A field is emitted at 0x2FE after barcode text, at 0x2FF or at 0x2F9 reached from the
     * right segment with text pending, and at the line end if one is open. A line with any marker
     * or text before a 0 character therefore yields at least one field. barCodeType keeps its last
     * value across lines.
     */
    public static List parseFormattedText(char[] chs, int align, 
            int barCodeType, int barCodeHeight) {
        PrintField field;
        char[] chs0;
        int i, len, curChr, segment, fontSize, lastChr;
        /* 
            '0' 普通字体.
            '1' 小字号字体.
            '2' 中字号字体.
            '3' 大字号字体.
            '4' 倍高字体.
            '5' 倍宽字体.
            '6' 加粗小字体 
            '7' 加粗中字体.
            '8' 加粗大字体.
            '9' 加粗倍高字体.
         * */
        chs0 = new char[] {'1', '1', '1'};
        field = null;
        ArrayList lsResult = new ArrayList();
        // Splits on \n, \r\n or \r; empty lines, including trailing ones that split drops, produce
        // nothing.
        String[] arr = String.valueOf(chs).split("\n|\r\n|\r");
        segment = LEFT;
        len = 0;
        lastChr = 0;
        int enlarged = 0;
        StringBuilder sb = new StringBuilder();
        for (String s : arr) {
            if (s.length() > 0) {
                chs = s.toCharArray();
                sb.delete(0, sb.length());
                len = chs.length;
                // Per-line state is reset here; field is already null because the previous line
                // emitted it, but barCodeType carries over.
                enlarged = 0;
                boolean small = false;
                segment = LEFT;
                fontSize = 1;
                for (i = 0; i < len; ++i) {
                    curChr = chs[i];
                    //字体标记
                    if (curChr >= 0x2EF && curChr <= 0x2FF) {
                        // Any marker in the range, even one with no case below, opens a field with
                        // font digits reset to "111" if none is open.
                        if (field == null) {
                            field = new PrintField();
                            field.setAlign(align);
                            chs0[0] = '1';
                            chs0[1] = '1';
                            chs0[2] = '1';
                        }
                        switch (curChr) {
                        case 0x2F8://放大一倍行首放
                            // The flag stays set for every field emitted later on the same line
                            // and is cleared only when the next line starts.
                            enlarged = 1;
                            small = false;
                            break;
                        case 0x2EF:
                            // Makes the next size code use its alternate range; if no size code
                            // follows, fontSize stays 0.
                            fontSize = 0;
                            small = true;
                            break;
                        case 0x2F0:
                        case 0x2F1:
                        case 0x2F2:
                        case 0x2F3:
                        case 0x2F4:
                            // Size codes are offsets from 0x2EF, giving 1 to 5; after 0x2EF they
                            // map 2..5 to 6..9 while 1 stays 1, so 0x2EF followed by 0x2F2 gives
                            // 7.
                            fontSize = curChr - 0x2EF;
                            if (small) {
                                switch (fontSize) {
                                case 2:
                                    fontSize = 6;
                                    break;
                                case 3:
                                    fontSize = 7;
                                    break;
                                case 4:
                                    fontSize = 8;
                                    break;
                                case 5:
                                    fontSize = 9;
                                    break;
                                }
                            }
                            small = false;
                            break;
                        case 0x2F5://barcode
                            // A digit '0'..'8' or 0xB0 just before this marker sets the type to
                            // that character plus one minus '0': '3' gives 4 and 0xB0 gives 0x81.
                            // The digit is already in sb, so clearing sb drops it together with
                            // any earlier pending text.
                            if ((lastChr >= '0' && lastChr <= '8') || 
                                    lastChr == 0xB0) {
                                lastChr++;
                                barCodeType = lastChr - '0';
                            }
                            sb.delete(0, sb.length());
                            break;
                        case 0x2FE:
                            // Barcode text closes the field only when a type is known; the code
                            // goes into the current segment, slot 0 is forced to size 1, and the
                            // field is emitted with the call's barcode height.
                            if (sb.length() > 0 && barCodeType > 0) {
                                setSegment(field, sb.toString(), segment);
                                setFontCode(chs0, LEFT, 1);
                                field.setFont(String.valueOf(chs0));
                                field.setBarcodeType(barCodeType);
                                field.setBarcodeHeight(barCodeHeight);
                                sb.delete(0, sb.length());
                                field.setEnlarged(enlarged);
                                lsResult.add(field);
                                field = null;
                                segment = LEFT;
                                fontSize = 1;
                            }
                            small = false;
                            break;
                        case 0x2FA:
                            // Pending left or center text is stored in its segment before
                            // switching to right, unless 0x2FE follows directly, in which case it
                            // stays in sb as barcode content.
                            if (segment < RIGHT && sb.length() > 0) {
                                if (i + 1 < len && chs[i + 1] == 0x2FE) {
                                    //条形码忽略
                                } else {
                                    setSegment(field, sb.toString(), segment);
                                    setFontCode(chs0, segment, fontSize);
                                    sb.delete(0, sb.length());
                                }
                            }
                            segment = RIGHT;
                            small = false;
                            break;
                        case 0x2F9://中间段
                            // Reached from the right segment with text pending, this finishes that
                            // text and emits the field; the next marker or text then opens a new
                            // field that is already in the center segment.
                            if (segment == RIGHT) {
                                if (sb.length() > 0) {
                                    setSegment(field, sb.toString(), segment);
                                    setFontCode(chs0, segment, fontSize);
                                    field.setFont(String.valueOf(chs0));
                                    field.setEnlarged(enlarged);
                                    lsResult.add(field);
                                    sb.delete(0, sb.length());
                                    field = null;
                                    fontSize = 1;
                                }
                            } else {
                                if (segment < CENTER 
                                        && sb.length() > 0) {
                                    if (i + 1 < len && chs[i + 1] == 0x2FE) {
                                        //条形码忽略
                                    } else {
                                        setSegment(field, sb.toString(), segment);
                                        setFontCode(chs0, segment, fontSize);
                                        sb.delete(0, sb.length());
                                    }
                                }
                            }
                            segment = CENTER;
                            small = false;
                            break;
                        case 0x2FF:
                            // Sets size 3, or 7 after 0x2EF, then applies it to the pending text
                            // and emits the field, so "abc" followed by 0x2FF gives prefix "abc"
                            // with font "311"; with no pending text only the size changes and it
                            // carries on.
                            if (small)
                                fontSize = 7;
                            else
                                fontSize = 3;
                            if (sb.length() > 0) {
                                setSegment(field, sb.toString(), segment);
                                setFontCode(chs0, segment, fontSize);
                                sb.delete(0, sb.length());
                                field.setFont(String.valueOf(chs0));
                                field.setEnlarged(enlarged);
                                lsResult.add(field);
                                field = null;
                                segment = LEFT;
                                fontSize = 1;
                            }
                            small = false;
                            break;
                        }
                        lastChr = curChr;
                        continue;
                    }
                    // A 0 character ends the line; anything after it is ignored.
                    if (curChr == 0) {
                        lastChr = curChr;
                        break;
                    }
                    sb.append((char)curChr);
                    lastChr = curChr;
                }
                // fontSize is not reset between segments, so a size set before the left text also
                // applies to later segments until another marker changes it.
                if (sb.length() > 0) {
                    if (field == null) {
                        field = new PrintField();
                        field.setAlign(align);
                        chs0[0] = '1';
                        chs0[1] = '1';
                        chs0[2] = '1';
                    }
                    setSegment(field, sb.toString(), segment);
                    setFontCode(chs0, segment, fontSize);
                    sb.delete(0, sb.length());
                }
                // A field opened by a marker is emitted even without text, keeping its font
                // digits.
                if (field != null) {
                    field.setFont(String.valueOf(chs0));
                    field.setEnlarged(enlarged);
                    lsResult.add(field);
                    field = null;
                }
            }
        }
       
        return lsResult;
    }

    /**
     * Writes the digit into index 2 for RIGHT, 1 for CENTER and 0 otherwise; a null array does
     * nothing.
     */
    private static void setFontCode(char[] chs, int segment, int fontCode) {
        if (chs == null)
            return;
        switch (segment) {
        case RIGHT:
            chs[2] = digitChar(fontCode);
            break;
        case CENTER:
            chs[1] = digitChar(fontCode);
            break;
        case LEFT:
        default:
            chs[0] = digitChar(fontCode);
        }
    }
}
