/*
 * Text helpers built around a 384-pixel layout width, with no state shared between methods.
 * getAlgString passes its arguments to a new GcAndroidAlg set up with init(1).
 * getDspTextLineHeight lays text out with a black sans-serif paint and packs its height, line
 * count and widths into a PrintItem. getTextMsgDemand rewrites raw text, turning tabs, control
 * characters and backslash or slash escapes into spaces, carriage returns, 32-dash rules and
 * marker characters from U+02EF to U+02FF. isLine tells whether a string is a separator made of
 * one repeated symbol.
 */
package com.evsavex.gcprint.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.evsavex.gcprinter.GcAndroidAlg;

import java.util.Locale;

import com.evsavex.gcprinter.PrintItem;

import app.util.NetworkUtils;

public class PrinterUtils {
    public static String getAlgString(String strSrc, String s2, String s3, String s4, int align) {
        // A fresh instance is created and initialised on every call, so nothing carries over from
        // one call to the next.
        GcAndroidAlg GC = new GcAndroidAlg();
        GC.init(1);
        return GC.GcA(strSrc, s2, s3, s4, align);
    }

    public static PrintItem getDspTextLineHeight(String str, int fontSize) {
        TextPaint textPaint = getDspTextPaint(Color.BLACK, fontSize);
        // Wraps at 384 pixels with a spacing multiplier of 1.0, no extra spacing and no font
        // padding.
        StaticLayout layout = new StaticLayout(str, textPaint,
                384,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

        int height = layout.getHeight();
        int line_count = layout.getLineCount();
        // Only the last wrapped line's width is kept; measureText below gives the width of the
        // whole string as if it were unwrapped.
        float text_width = layout.getLineWidth(line_count - 1);
        float str_width = textPaint.measureText(str);

        // Arguments in order: layout height, last-line width, full unwrapped width, the constant
        // 1, and the wrapped line count.
        PrintItem line = new PrintItem(height, text_width, str_width, 1, line_count);
        return line;
    }

    private static TextPaint getDspTextPaint(int color, int fontSize) {

        TextPaint textPaint = new TextPaint(1024);
        textPaint.setStrokeWidth(1);

        textPaint.setTextSize(fontSize);
        textPaint.setColor(color);
        // Uses the device's default locale, so the glyphs chosen can follow system settings.
        textPaint.setTextLocale(Locale.getDefault());

        Typeface typeface = Typeface.SANS_SERIF;
        textPaint.setTypeface(typeface);
        return textPaint;
    }

    /**
     * Scans textMsg left to right into a new char array and returns null for null input. Escapes
     * that start with a backslash or slash are tried in the fixed order below, and the first match
     * wins. A character that matches nothing is copied unchanged.
     */
    public static char[] getTextMsgDemand(char[] textMsg, char[] arabic, int languageSupportType, boolean isSplitLine) {
        char[] snText = new char[]{'\\', 's', '\\', 'r'};
        char[] lnText = new char[]{'/', 'r'};

        char[] snDotText = new char[]{'\\', '-', '\\', 'r'};
        char[] dlnDotText = new char[]{'/', '-'};

        char[] snListText = new char[]{'\\'};
        char[] dTabText = new char[]{'\t'};

        char[] snBrText = new char[]{'\\', 'b', '\\', 'r'};
        char[] dlnBrText = new char[]{'/', 'b'};

        if (textMsg == null) {
            return null;
        }
        // Bit 0x01 turns on the \-\r, \b\r and backslash-letter escapes; \s\r and \r are handled
        // whether or not it is set.
        boolean isValidText = ((languageSupportType & 0x01) > 0);
        int arabicLen = 0;
        if (arabic != null) {
            arabicLen = arabic.length;
            // An empty marker, or a single char below '\n', turns marker matching off.
            if (arabic.length == 0 || (arabic.length == 1 && arabic[0] < '\n')) {
                arabicLen = 0;
                arabic = null;
            }
        }

        StringBuilder text = new StringBuilder();
        int i = 0;
        int textLen = textMsg.length;
        while (i < textLen) {
            char ch = textMsg[i];

            // The marker is checked before tabs and escapes, so it always wins; each match becomes
            // one '\r', e.g. marker "##" turns "a##b" into "a", '\r', "b".
            if ((arabic != null) && (i + arabicLen <= textLen) && (NetworkUtils.compareRange(textMsg, i, arabic, 0, arabicLen) == 0)) {
                text.append('\r');
                i += arabicLen;
            } else if (ch == dTabText[0]) {
                text.append(' ');
                text.append(' ');
                text.append(' ');
                text.append(' ');
                i++;
            } else if (ch == snListText[0] ||
                    ch == lnText[0]) {
                // The four chars backslash, 's', backslash, 'r' become U+02FF followed by a
                // carriage return, with neither flag needed.
                if ((i + snText.length <= textLen) && (NetworkUtils.compareRange(textMsg, i, snText, 0, snText.length) == 0)) {
                    text.append('\u02ff');
                    text.append('\r');
                    i += snText.length;
                } else if ((i + lnText.length <= textLen) && (NetworkUtils.compareRange(textMsg, i, snText, 2, lnText.length) == 0)) {
                    text.append('\r');
                    i += 2;
                } else if ((i + lnText.length <= textLen) && (NetworkUtils.compareRange(textMsg, i, lnText, 0, lnText.length) == 0) && isSplitLine) {
                    text.append('\u02ff');
                    text.append('\r');
                    i += 2;
                } else if ((i + dlnDotText.length <= textLen) && (NetworkUtils.compareRange(textMsg, i, dlnDotText, 0, dlnDotText.length) == 0) && isSplitLine) {
                    // Writes a 32-dash rule on its own line. The leading carriage return is added
                    // only when the output does not already end in one, so "\r/-" yields one break
                    // before the dashes, not two.
                    String strPrev = "";
                    if (text.length() > 0) {
                        strPrev = text.substring(text.length() - 1);
                    }
                    if (!"\r".equals(strPrev)) {
                        text.append('\r');
                    }
                    for (int k = 0; k < 32; k++) {
                        text.append('-');
                    }
                    text.append('\r');
                    i += dlnDotText.length;
                } else if ((i + dlnBrText.length <= textLen) && (NetworkUtils.compareRange(textMsg, i, dlnBrText, 0, dlnBrText.length) == 0) && isSplitLine) {
                    // "/b" becomes U+02FE and a carriage return; \b\r below does the same when bit
                    // 0x01 is set.
                    text.append('\u02fe');
                    text.append('\r');
                    i += dlnBrText.length;
                } else if ((i + snDotText.length <= textLen) && (NetworkUtils.compareRange(textMsg, i, snDotText, 0, snDotText.length) == 0)) {
                    if (isValidText) {
                        String strPrev = "";
                        if (text.length() > 0) {
                            strPrev = text.substring(text.length() - 1);
                        }
                        if (!"\r".equals(strPrev)) {
                            text.append('\r');
                        }
                        for (int k = 0; k < 32; k++) {
                            text.append('-');
                        }
                        text.append('\r');
                        i += snDotText.length;
                    } else {
                        text.append(ch);
                        i++;
                    }
                } else if ((i + snBrText.length <= textLen) && (NetworkUtils.compareRange(textMsg, i, snBrText, 0, snBrText.length) == 0)) {
                    if (isValidText) {
                        text.append('\u02fe');
                        text.append('\r');
                        i += snBrText.length;
                    } else {
                        text.append(ch);
                        i++;
                    }
                } else if ((i + 2 <= textLen) && (ch == snListText[0])) {
                    if (isValidText) {
                        // The pre-increment moves i onto the letter, and the i++ after the append
                        // steps past it, so two input chars become one marker.
                        int type = (int) textMsg[++i];
                        if (type == 'H') { // H
                            type = 0x2fc;
                        } else if (type == 'T') { // T
                            type = 0x2fb;
                        } else if (type == 'R') { // R
                            type = 0x2fa;
                        } else if (type == 'B') { // B
                            type = 0x2fd;
                        } else if (type == 'M') { // M
                            type = 0x2f9;
                        } else if (type == 'v') { // v
                            type = 0x2f8;
                        } else if (type == '0') {
                            type = 0x2ef;
                        } else if (type == '1') {
                            type = 0x2f0;
                        } else if (type == '2') {
                            type = 0x2f1;
                        } else if (type == '3') {
                            type = 0x2f2;
                        } else if (type == '4') {
                            type = 0x2f3;
                        } else if (type == '5') {
                            type = 0x2f4;
                        } else {
                            // i already points at the unknown letter, so continue scans it again
                            // as ordinary input, e.g. "\x" yields '\' then 'x'.
                            text.append(ch);
                            continue;
                        }
                        text.append((char) type);
                        i++;
                    } else {
                        text.append(ch);
                        i++;
                    }
                } else {
                    // Reached for a '/' that starts no enabled escape, or for a backslash that is
                    // the last char.
                    text.append(ch);
                    i++;
                }

            } else if (ch < ' ' && ch != '\n' && ch != '\r') {
                text.append(' ');
                i++;
            } else {
                text.append(ch);
                i++;
            }
        }
        return text.toString().toCharArray();
    }

    /**
     * Returns true only for strings of 30 or more chars made entirely of one of eight symbols,
     * chosen by the first char; e.g. 32 '-' gives true, while 29 '=' or a run of '-' ending in '='
     * gives false.
     */
    public static boolean isLine(String line) {
        // Checking the length first also ensures temp[0] exists below.
        if (line.length() < 30) {
            return false;
        }
        char[] value = new char[]{'-', '=', '*', '#', '+', '_', '.', '~'};
        char[] temp = line.toCharArray();
        // '0' marks "no symbol found"; this works because '0' is not one of the eight symbols.
        char match = '0';
        for (int i = 0; i < value.length; i++) {
            if (temp[0] == value[i]) {
                match = value[i];
                break;
            }
        }
        if (match != '0') {
            for (char c : temp) {
                if (c != match) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
