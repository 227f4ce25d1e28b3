/*
 * Fits bitmaps to a target width. A wider bitmap is scaled down by one factor on both axes. A
 * narrower one is copied at its own size into a new ARGB_8888 bitmap through mergeBitmap. A bitmap
 * of equal width is returned as the same object. mergeBitmap stretches one bitmap over a mutable
 * copy of another.
 */
package com.evsavex.gcprint.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public class LabelUtils {
    private static final int PRINT_WIDTH_MAX = 384;

    public static Bitmap bmpSizeFormat(Bitmap bmp, int width) {
        Bitmap bitmap;
        if (bmp.getWidth() > width) {
            // Example: a width of 384 and a 768x200 bitmap give f = 0.5 and a 384x100 result;
            // using f for both axes keeps the aspect ratio.
            float f = (float) width / bmp.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(f, f);
            bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        } else if (bmp.getWidth() < width) {
            Bitmap bmpTmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap = mergeBitmap(bmpTmp, bmp);
        } else {
            bitmap = bmp;
        }
        return bitmap;
    }

    /**
     * Returns null if either bitmap is null or recycled. Otherwise it draws bmpInsert stretched to
     * bmpSrc's full size onto a mutable ARGB_8888 copy of bmpSrc, so neither input is drawn on.
     */
    public static Bitmap mergeBitmap(Bitmap bmpSrc, Bitmap bmpInsert) {
        if (bmpSrc == null || bmpSrc.isRecycled() || bmpInsert == null || bmpInsert.isRecycled()) {
            return null;
        }
        Bitmap bmpRet = bmpSrc.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmpRet);
        Rect rectSrc = new Rect(0, 0, bmpSrc.getWidth(), bmpSrc.getHeight());
        Rect rectInsert = new Rect(0, 0, bmpInsert.getWidth(), bmpInsert.getHeight());
        canvas.drawBitmap(bmpInsert, rectInsert, rectSrc, null);
        return bmpRet;
    }

}
