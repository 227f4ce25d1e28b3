package com.evsavex.gcprinter;

/**
 * Char array helpers of the print library. Every copy takes the destination first.
 */
public class ArrayUtil {

    /** Chars before the first NUL, or the whole length when there is none. */
    public static int textLength(char[] text) {
        for (int i = 0; i < text.length; i++) {
            if (text[i] == 0) {
                return i;
            }
        }
        return text.length;
    }

    public static void copyRange(char[] dst, int dstOff, char[] src, int srcOff, int n) {
        System.arraycopy(src, srcOff, dst, dstOff, n);
    }

    public static void copy(char[] dst, int dstOff, char[] src, int srcOff, int n) {
        copyRange(dst, dstOff, src, srcOff, n);
    }

    public static void copy(char[] dst, char[] src, int n) {
        copyRange(dst, 0, src, 0, n);
    }

    public static void copyChars(char[] dst, char[] src, int n) {
        copyRange(dst, 0, src, 0, n);
    }

    public static void clear(char[] data, int off, int n) {
        java.util.Arrays.fill(data, off, off + n, (char) 0);
    }

    /**
     * 0 when the first n chars of a from aOff equal those of b from bOff; the comparison stops
     * at the end of the shorter array, so a one-char pattern matches on its one char.
     */
    public static int compare(char[] a, int aOff, char[] b, int bOff, int n) {
        for (int i = 0; i < n && aOff + i < a.length && bOff + i < b.length; i++) {
            if (a[aOff + i] != b[bOff + i]) {
                return a[aOff + i] - b[bOff + i];
            }
        }
        return 0;
    }

    public static int parseInt(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
