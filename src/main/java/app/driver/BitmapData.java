/*
 * Immutable pairing of a bitmap with a pixel array; the third constructor argument is ignored.
 */
package app.driver;

import android.graphics.Bitmap;

public class BitmapData {
    public final Bitmap bitmap;

    public final int[] pixels;

    public BitmapData(Bitmap bitmap, int[] pixels, BitmapData source) {
        this.bitmap = bitmap;
        this.pixels = pixels;
    }
}
