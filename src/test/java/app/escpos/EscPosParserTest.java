package app.escpos;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.decoder.AudioDecoder;
import app.image.ImageItem;

@RunWith(RobolectricTestRunner.class)
public class EscPosParserTest {
    static final byte[] END = {23, 27, 29, 3, 4, 0, 0, 0};

    final List<List<Bitmap>> bitmapJobs = new ArrayList<>();
    final List<List<ImageItem>> itemJobs = new ArrayList<>();
    final EscPosParser parser = new EscPosParser();

    {
        parser.callback = new AudioDecoder.Callback() {
            @Override
            public void onResult(boolean success, List<Bitmap> bitmaps, List<ImageItem> items) {
                bitmapJobs.add(bitmaps);
                itemJobs.add(items);
            }
        };
    }

    static byte[] bytes(Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object part : parts) {
            if (part instanceof String) {
                out.writeBytes(((String) part).getBytes(StandardCharsets.UTF_8));
            } else if (part instanceof byte[]) {
                out.writeBytes((byte[]) part);
            } else {
                out.write((Integer) part);
            }
        }
        return out.toByteArray();
    }

    @Test
    public void textLinesKeepAlignmentSizeAndBold() {
        parser.parse(bytes(27, 29, 97, 1, "Hello\n", 27, 69, "Bold\n", 27, 105, 0, 1, "Tall\n", END));

        assertEquals(1, itemJobs.size());
        List<ImageItem> lines = itemJobs.get(0);
        assertEquals(3, lines.size());
        assertEquals("Hello", lines.get(0).text);
        assertEquals(2, lines.get(0).count);
        assertEquals(1, lines.get(0).step);
        assertEquals("Bold", lines.get(1).text);
        assertEquals(6, lines.get(1).step);
        assertEquals("Tall", lines.get(2).text);
        assertEquals(4, lines.get(2).step);
        assertEquals(0, bitmapJobs.get(0).size());

        // a setting sent in one chunk holds for the text of the next, and not for the next job
        parser.parse(bytes(27, 29, 97, 1));
        parser.parse(bytes(27, 105, 0, 1));
        parser.parse(bytes(27, 69, "Later\n", END));
        parser.parse(bytes(27, 69, "Next\n", END));
        assertEquals(2, itemJobs.get(1).get(0).count);
        assertEquals(9, itemJobs.get(1).get(0).step);
        assertEquals(5, itemJobs.get(2).get(0).count);
    }

    @Test
    public void columnImageAndFeedBecomeBitmaps() {
        // two columns of 24 dots: the first has its top dot set, the second its bottom dot
        parser.parse(bytes(27, 88, 2, 0, 0x80, 0, 0, 0, 0, 1, 27, 73, 48, END));

        List<Bitmap> bitmaps = bitmapJobs.get(0);
        assertEquals(0, itemJobs.get(0).size());
        assertEquals(2, bitmaps.size());
        Bitmap strip = bitmaps.get(0);
        assertEquals(2, strip.getWidth());
        assertEquals(24, strip.getHeight());
        assertEquals(Color.BLACK, strip.getPixel(0, 0));
        assertEquals(Color.WHITE, strip.getPixel(0, 23));
        assertEquals(Color.BLACK, strip.getPixel(1, 23));
        // ESC I 48 after a 24-dot strip feeds the other 24 dots
        assertEquals(384, bitmaps.get(1).getWidth());
        assertEquals(24, bitmaps.get(1).getHeight());
    }

    @Test
    public void endMarkerSplitOverTwoChunksEndsTheJob() {
        parser.parse(bytes(27, 69, "One\n", 23, 27, 29));
        assertEquals(0, itemJobs.size());

        parser.parse(new byte[]{3, 4, 0, 0, 0});
        assertEquals(1, itemJobs.size());
        assertEquals("One", itemJobs.get(0).get(0).text);

        // the matched tail is spent: a next job that opens with a plain byte still prints
        parser.parse(bytes(10, 27, 69, "Two\n", END));
        assertEquals(2, itemJobs.size());
        assertEquals("Two", itemJobs.get(1).get(0).text);
    }

    @Test
    public void codePageAndFeedOfALaterJob() {
        parser.parse(bytes(27, 69, "first\n", END));
        parser.feedHeight = 40;
        // ESC GS t 32 selects Windows-1252: 0xE9 is e acute
        parser.parse(bytes(27, 29, 116, 32, 0xE9, 10, END));

        List<ImageItem> items = itemJobs.get(1);
        assertEquals("\u00e9", items.get(0).text);
        ImageItem feed = items.get(1);
        assertEquals(2, feed.index);
        assertEquals(40, feed.bitmap.getHeight());
    }
}
