package printtask;

import android.graphics.Bitmap;

/**
 * A bitmap queued for the print service with its extra flag and mode.
 */
public class ExtBitmapJob {
    public final Bitmap bitmap;
    public final int x;
    public final int y;
    public final boolean flag;
    public final boolean extraFlag;
    public final int mode;

    public ExtBitmapJob(Bitmap bitmap, int x, int y, boolean flag, boolean extraFlag, int mode) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.flag = flag;
        this.extraFlag = extraFlag;
        this.mode = mode;
    }
}
