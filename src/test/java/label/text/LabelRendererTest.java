package label.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.image.ImageItem;

/** A label of text lines and an image, laid out, measured and drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelRendererTest {

    private static boolean inked(Bitmap b, int x0, int x1, int y0, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if ((b.getPixel(x, y) & 0xFF) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void rendersLeftAndRightLinesAndImage() {
        ImageItem left = new ImageItem("LEFT");
        ImageItem right = new ImageItem("RIGHT");
        right.count = 3;
        Bitmap image = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xFF000000);
        List<ImageItem> items = List.of(left, right, new ImageItem(image));
        LabelRenderer renderer = new LabelRenderer();

        renderer.layoutItems(items, false);
        renderer.labelHeight = renderer.measureHeight(items);
        Bitmap label = renderer.render(items, false);

        assertEquals(384, label.getWidth());
        int h = label.getHeight();
        // "RIGHT" shares the row of "LEFT" at the right edge; the image goes under them, at the left
        int row = h - 30;
        assertTrue(row > 10);
        assertTrue(inked(label, 0, 60, 0, row));
        assertTrue(inked(label, 324, 384, 0, row));
        assertFalse(inked(label, 100, 300, 0, h));
        assertTrue(inked(label, 0, 50, row, h));
        assertFalse(inked(label, 50, 384, row + 1, h));
    }
}
