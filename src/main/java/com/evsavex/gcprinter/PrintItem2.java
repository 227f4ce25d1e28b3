/*
 * Mutable holder for one printable entry, which is either a text string with alignment, word size,
 * spacing and style flags or a bitmap, told apart by infoType. The string constructors chain
 * downward, each filling one default (align 1, wordSize 1, infoType 0, spacing 0), until the
 * five-argument constructor stores them all. The bitmap constructors set infoType to 1 and leave
 * spacing at its field default. No value is validated, and callers read everything back through
 * the getters and a free-form tag object.
 */
package com.evsavex.gcprinter;

import android.graphics.Bitmap;

public class PrintItem2 {
    public static final int TYPE_STRING = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_BARCODE = 2;
    public static final String TYPE_NAME_STRING ="string";
    public static final String TYPE_NAME_IMAGE ="image";
    private int align = 1;
    private Bitmap bitmap;
    private int wordSize = 1;
    private boolean bold = false;
    private boolean underlined = false;
    private boolean italic = false;
    /**
     * This default of 50 survives only in the no-argument and bitmap constructors; every string
     * constructor ends in the five-argument one, which overwrites it with the passed spacing (0
     * unless given).
     */
    private int spacing = 50;
    private int infoType;
    /**
     * Stays 0 unless setBarcodeType is called; no constructor sets it.
     */
    private int barcodeType = 0;
    private String info;
    private Object tag;

    public PrintItem2(){
    }

    public PrintItem2(Bitmap bitmap) {
        this(bitmap, 1);
    }

    public PrintItem2(Bitmap bitmap, int align) {
        this.bitmap = bitmap;
        this.align = align;
        // Marks the entry as TYPE_IMAGE (1), so getTypeName reports "image".
        this.infoType = 1;
    }

    public PrintItem2(String info) {
        this(info, 1);
    }

    public PrintItem2(String info, int align) {
        this(info, align, 1);
    }

    public PrintItem2(String info, int align, int wordSize) {
        // The 0 passed here is TYPE_STRING, so a string built through the shorter constructors
        // reports "string".
        this(info, align, wordSize, 0);
    }

    public PrintItem2(String info, int align, int wordSize, int infoType) {
        this(info, align, wordSize, infoType, 0);
    }

    public PrintItem2(String info, int align, int wordSize, int infoType, int spacing) {
        this.wordSize = wordSize;
        this.info = info;
        this.align = align;
        this.spacing = spacing;
        this.infoType = infoType;
    }

    public void setWordSize(int wordSize) {
        this.wordSize = wordSize;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public int getSpacing() {
        return this.spacing;
    }

    public int getAlign() {
        return this.align;
    }

    /**
     * Only TYPE_STRING maps to "string"; every other value, TYPE_BARCODE (2) included, falls
     * through to "image".
     */
    public String getTypeName(){
        if(infoType == TYPE_STRING)
            return TYPE_NAME_STRING;
        return TYPE_NAME_IMAGE;
    }

    public int getInfoType() {
        return this.infoType;
    }

    public int getBarcodeType() {
        return barcodeType;
    }

    public boolean isBold() {
        return this.bold;
    }

    public boolean isItalic() {
        return this.italic;
    }

    /**
     * True only when info is exactly one space character (code 32): " " gives true, while null, ""
     * or "  " give false.
     */
    public boolean isBlank() {
        return this.info != null && this.info.length() == 1 && this.info.charAt(0) == 32;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isUnderlined() {
        return this.underlined;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getInfo() {
        return this.info;
    }

    public int getWordSize() {
        return this.wordSize;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public void setBarcodeType(int barcodeType) {
        this.barcodeType = barcodeType;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
