package com.evsavex.gcprinter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Fits bitmaps to the print width.
 */
public class BitmapScaler {

    /**
     * Returns a width-wide bitmap on white. A narrower source is drawn at x = left, or stretched
     * to the full width (keeping its ratio) when full is set; a wider one is scaled down to the
     * width, keeping its ratio.
     */
    public static Bitmap fitToWidth(Bitmap src, int left, int width, boolean full) {
        int w = src.getWidth();
        int h = src.getHeight();
        int outW = w;
        int outH = h;
        if (w > width || full) {
            outW = width;
            outH = Math.max(1, Math.round(h * (float) width / w));
            left = 0;
        }
        Bitmap out = Bitmap.createBitmap(width, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(src, null, new Rect(left, 0, left + outW, outH), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** Stretches src to height rows, keeping its width up to the given one. */
    public static Bitmap scale(Bitmap src, int width, int height) {
        return Bitmap.createScaledBitmap(src, Math.min(src.getWidth(), width), height, false);
    }

    /** The part from (left, top) to (right, bottom), bounds included. */
    public static Bitmap crop(Bitmap src, int left, int right, int top, int bottom) {
        return Bitmap.createBitmap(src, left, top, right - left + 1, bottom - top + 1);
    }
}
