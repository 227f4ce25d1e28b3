package bluetooth.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The plain raster path a Bluetooth printer gets when the driver gives no data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothPrinterTest {

    @Test
    public void plainRasterFeedsBeforeTheCut() {
        BluetoothPrinter printer = new BluetoothPrinter();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        printer.connectionState.output = out;
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000);

        assertTrue(printer.printBitmapSimple(bitmap, 384, true));
        // ESC @; GS v 0, 2 bytes by 2 rows, all dots; the feed (ESC J 24); then the cut
        byte[] expected = {27, 64, 29, 118, 48, 0, 2, 0, 2, 0, -1, -1, -1, -1, 27, 74, 24,
                29, 83, 13, 29, 86, 66, 0, 29, 84, 0};
        assertArrayEquals(expected, Arrays.copyOf(out.toByteArray(), expected.length));
    }
}
