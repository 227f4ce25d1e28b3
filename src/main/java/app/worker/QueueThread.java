package app.worker;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.decoder.AudioDecoder;
import app.escpos.EscPosParser;
import app.image.ImageItem;
import relay.ClientReader;

/**
 * Drains the chunks a ClientReader receives into an EscPosParser, in order, and hands each
 * finished job back to the reader (sendImages). Stops when stopped is set, or when draining is set
 * and the queue is empty.
 */
public class QueueThread extends Thread implements AudioDecoder.Callback {
    public volatile ClientReader owner;
    public final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    public volatile boolean stopped;
    /** Set when no more chunks come: the thread ends once the queue is empty. */
    public volatile boolean draining;
    public final AudioDecoder decoder = new EscPosParser();

    public QueueThread() {
        super("QueueThread");
        decoder.callback = this;
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                byte[] chunk = queue.poll(200, TimeUnit.MILLISECONDS);
                if (chunk != null && !stopped) {
                    decoder.parse(chunk);
                } else if (chunk == null && draining) {
                    return;
                }
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                // a chunk the parser cannot read is dropped; the connection goes on
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResult(boolean success, List<Bitmap> bitmaps, List<ImageItem> items) {
        ClientReader reader = owner;
        if (reader != null) {
            reader.sendImages(success, bitmaps, items);
        }
    }
}
