package printtask;

import android.graphics.Bitmap;

/**
 * A bitmap queued for the print service.
 */
public class BitmapJob {
    public final Bitmap bitmap;
    public final int x;
    public final int y;
    public final boolean flag;

    public BitmapJob(Bitmap bitmap, int x, int y, boolean flag) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.flag = flag;
    }
}
