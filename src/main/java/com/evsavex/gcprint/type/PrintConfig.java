/*
 * Holds the settings for one print job as a mutable set of values. Density, speed, font type and
 * default font size are fixed by the constructor and have getters only. Every other setting has a
 * getter and a setter, and each setter returns this so calls can be chained. Values are stored as
 * given with no range checks, so meaning and limits are left to the code that reads them. onUnit
 * clears only the job data and file path and leaves every other setting in place.
 */
package com.evsavex.gcprint.type;

public class PrintConfig {
    /**
     * The final fields have no setters, so changing density, speed, font type or default size
     * means building a new PrintConfig.
     */
    private final int mPrintDensity;
    private final int mPrintSpeed;
    private final int mFontType;
    private final int mDefaultFontSize;
    private String adapterPackageName;
    private String mFilePath;
    /**
     * Defaults to 0, which is the value PaperType uses for Size58mm, until setPaperType is called.
     */
    private int paperType;
    private String bluetoothAddress;
    /**
     * Typed as Object, so callers must cast what getPrintData returns; onUnit resets it to null.
     */
    private Object mPrintDataList;

    private Object systemFontType;
    private String imageIntelParam;

    /**
     * Defaults to 0, which equals PrinterType.GT90 and not PrinterType.NULL (-1), so a type that
     * was never set reads the same as GT90.
     */
    private int printerType;

    /**
     * These option fields all start at 0 except mTextBitmapType, which starts at 4.
     */
    private int mAlignMidType = 0;
    private int mAlignRightType = 0;
    private int mLanguageSupportType = 0;
    private int mLanguageArabicPrintMode = 0;
    private int mTextBitmapBrightness = 0;
    private int mTextBitmapType = 4;
    private int mPrintPageType = 0;

    private boolean isEnlarge = false;
    private int enlargeMode = 0;

    /**
     * Nothing is validated here, and all optional settings keep their field defaults until their
     * setters are called.
     */
    public PrintConfig(int printDensity, int printSpeed, int fontType, int defaultFontSize) {
        this.mPrintDensity = printDensity;
        this.mPrintSpeed = printSpeed;
        this.mFontType = fontType;
        this.mDefaultFontSize = defaultFontSize;
    }

    public String getAdapterPackageName() {
        return adapterPackageName;
    }

    /**
     * Like every setter in this class, stores the value unchecked and returns this, e.g. new
     * PrintConfig(d, s, f, z).setPaperType(1).setPrinterType(2) builds a fully set object in one
     * expression.
     */
    public PrintConfig setAdapterPackageName(String adapterPackageName) {
        this.adapterPackageName = adapterPackageName;
        return this;
    }

    public int getAlignMidType() {
        return mAlignMidType;
    }

    public PrintConfig setAlignMidType(int align_mid) {
        this.mAlignMidType = align_mid;
        return this;
    }

    public int getAlignRightType() {
        return mAlignRightType;
    }

    public PrintConfig setAlignRightType(int align_right) {
        this.mAlignRightType = align_right;
        return this;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public PrintConfig setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
        return this;
    }

    public int getDefaultFontSize() {
        return mDefaultFontSize;
    }

    public int getEnlargeMode() {
        return enlargeMode;
    }

    public PrintConfig setEnlargeMode(int enlargeMode) {
        this.enlargeMode = enlargeMode;
        return this;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public PrintConfig setFilePath(String filePath) {
        this.mFilePath = filePath;
        return this;
    }

    public int getFontType() {
        return mFontType;
    }

    public String getImageIntelParam() {
        return imageIntelParam;
    }

    public PrintConfig setImageIntelParam(String imageIntelParam) {
        this.imageIntelParam = imageIntelParam;
        return this;
    }

    public int getLanguageArabicPrintMode() {
        return mLanguageArabicPrintMode;
    }

    public PrintConfig setLanguageArabicPrintMode(int language_arabic_print_mode) {
        this.mLanguageArabicPrintMode = language_arabic_print_mode;
        return this;
    }

    public int getLanguageSupportType() {
        return mLanguageSupportType;
    }

    public PrintConfig setLanguageSupportType(int language_support) {
        this.mLanguageSupportType = language_support;
        return this;
    }

    public int getPaperType() {
        return paperType;
    }

    public PrintConfig setPaperType(int paperType) {
        this.paperType = paperType;
        return this;
    }

    public Object getPrintData() {
        return mPrintDataList;
    }

    public PrintConfig setPrintData(Object printDataList) {
        this.mPrintDataList = printDataList;
        return this;
    }

    public int getPrintDensity() {
        return mPrintDensity;
    }

    public int getPrintPageType() {
        return mPrintPageType;
    }

    public PrintConfig setPrintPageType(int mPrintPageType) {
        this.mPrintPageType = mPrintPageType;
        return this;
    }

    public int getPrintSpeed() {
        return mPrintSpeed;
    }

    public int getPrinterType() {
        return printerType;
    }

    public PrintConfig setPrinterType(int printerType) {
        this.printerType = printerType;
        return this;
    }

    public Object getSystemFontType() {
        return systemFontType;
    }

    public PrintConfig setSystemFontType(Object systemFontType) {
        this.systemFontType = systemFontType;
        return this;
    }

    public int getTextBitmapBrightness() {
        return mTextBitmapBrightness;
    }

    public PrintConfig setTextBitmapBrightness(int brightness) {
        this.mTextBitmapBrightness = brightness;
        return this;
    }

    public int getTextBitmapType() {
        return mTextBitmapType;
    }

    public PrintConfig setTextBitmapType(int text_bitmap_type) {
        this.mTextBitmapType = text_bitmap_type;
        return this;
    }

    public boolean isEnlarge() {
        return isEnlarge;
    }

    public PrintConfig setEnlarge(boolean enlarge) {
        isEnlarge = enlarge;
        return this;
    }

    /**
     * Sets the data and file path to null, so later getPrintData and getFilePath calls return
     * null; density, fonts, address and all other options keep their values.
     */
    public void onUnit() {
        mPrintDataList = null;
        mFilePath = null;
    }
}
