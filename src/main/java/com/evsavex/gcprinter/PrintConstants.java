/*
 * Shared integer constants for alignment, spacing, barcode height, font sizes, print width in
 * dots, code types, text styles and mode numbers; as interface fields they are implicitly public
 * static final.
 */
package com.evsavex.gcprinter;

public interface PrintConstants {
    int LEFT = 1;
    int CENTER = 2;
    int RIGHT = 3;
    int DEFAULT_SPACING = 50;
    int DEFAULT_BARCODE_HEIGHT = 40;
    int FONT_SIZE_LARGE = 35;
    int FONT_SIZE_MEDIUM = 27;
    int PRINT_WIDTH_DOTS = 384;
    int TYPE_BARCODE_1D = 3;
    int TYPE_QRCODE = 2;
    int STYLE_NORMAL = 1;
    int STYLE_BOLD = 4;
    int STYLE_UNDERLINE = 5;
    int MODE_NONE = 0;
    int MODE_SIX = 6;
    int MODE_SEVEN = 7;
    int MODE_EIGHT = 8;
    int MODE_NINE = 9;
    int MODE_TEN = 10;
}
