package com.evsavex.gcprinter;

/**
 * One parsed field of marker-formatted text: left (prefix), center (value) and right (suffix)
 * segments with their font digits, or a barcode.
 */
public class PrintField {
    private String font = "";
    private int underline;
    private int barcodeType;
    private int height;
    private String prefix;
    private String value;
    private String suffix;
    private int align;
    private int enlarged;

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getUnderline() {
        return underline;
    }

    public int getBarcodeType() {
        return barcodeType;
    }

    public void setBarcodeType(int barcodeType) {
        this.barcodeType = barcodeType;
    }

    public int getHeight() {
        return height;
    }

    public void setBarcodeHeight(int height) {
        this.height = height;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public void setEnlarged(int enlarged) {
        this.enlarged = enlarged;
    }
}
