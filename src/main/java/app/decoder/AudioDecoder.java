package app.decoder;

import android.graphics.Bitmap;

import java.util.List;

import app.image.ImageItem;

/**
 * Base of the print data decoders (EscPosParser): parse takes the received chunks one by one and
 * hands each finished job to callback. feedHeight is the blank feed, in dots, added to a job.
 */
public abstract class AudioDecoder {
    public Callback callback;
    public int feedHeight;

    public abstract void parse(byte[] data);

    public interface Callback {
        void onResult(boolean success, List<Bitmap> bitmaps, List<ImageItem> items);
    }
}
