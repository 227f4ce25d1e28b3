package com.evsavex.gcprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evsavex.drv.print;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The built-in printer through GCAndroidPrint, printing on the driver stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GCAndroidPrintTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File out;
    private GCAndroidPrint printer;
    private final List<Integer> messages = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        out = tmp.newFolder("printed");
        System.setProperty("drv.print.dir", out.getPath());
        printer = new GCAndroidPrint();
        assertEquals(1, printer.GCPRNInit());
        printer.GcSetMsgHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
    }

    @After
    public void tearDown() {
        print.paperOut = false;
        printer.GCPRNFree();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the job's finish message (GC_MSG_FINISH). */
    private void awaitFinish() throws InterruptedException {
        waitFor(() -> messages.contains(GCAndroidPrint.GC_MSG_FINISH));
        messages.remove((Integer) GCAndroidPrint.GC_MSG_FINISH);
    }

    private List<String> log() throws Exception {
        File f = new File(out, "print.log");
        return f.exists() ? Files.readAllLines(f.toPath()) : new ArrayList<>();
    }

    private List<String> printedText() throws Exception {
        List<String> lines = new ArrayList<>();
        for (String l : log()) {
            if (!l.isEmpty() && !l.startsWith("[bitmap")) {
                lines.add(l);
            }
        }
        return lines;
    }

    private BufferedImage png(int n) throws Exception {
        return ImageIO.read(new File(out, String.format("bitmap-%04d.png", n)));
    }

    private static String decode(BufferedImage img) throws Exception {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, px)))).getText();
    }

    @Test
    public void printsTwoTextLines() throws Exception {
        printer.GcDrawText("Left", 1, null, 0, "Right", 1);
        printer.GcDrawText("Second line", 1, null, 0, null, 0);
        assertTrue(printer.GcPrintText(false));
        awaitFinish();

        assertEquals(List.of("Left                       Right", "Second line"), printedText());
        assertEquals(0, printer.GcGetPrnStatus());
    }

    @Test
    public void printsBitmapAsRaster() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000);
        assertTrue(printer.GcPrintBitmap(bitmap, GCAndroidPrint.GC_ALIGN_Center, 0, false));
        awaitFinish();

        BufferedImage img = png(1);
        assertEquals(384, img.getWidth());
        assertEquals(50, img.getHeight());
        // centred: 142 white dots on each side of the 100 black ones
        assertEquals(0xFFFFFF, img.getRGB(141, 25) & 0xFFFFFF);
        assertEquals(0, img.getRGB(142, 25) & 0xFFFFFF);
        assertEquals(0, img.getRGB(241, 25) & 0xFFFFFF);
        assertEquals(0xFFFFFF, img.getRGB(242, 25) & 0xFFFFFF);
    }

    @Test
    public void printsQrCode() throws Exception {
        printer.GcSetBarcodeType(GCAndroidPrint.GC_BARCODE_QRCODE);
        printer.GcDrawBarcode("https://print.example/q?1".toCharArray(), 2);
        assertTrue(printer.GcPrintText(false));
        awaitFinish();

        assertEquals("https://print.example/q?1", decode(png(1)));
    }

    @Test
    public void walksPaper() throws Exception {
        assertEquals(1, printer.GcWalkPaper(3));
        awaitFinish();

        assertEquals(List.of("", "", ""), log());
    }

    @Test
    public void freeReturnsToIdleAndNeedsInitAgain() throws Exception {
        printer.GcDrawText("x", 1, null, 0, null, 0);
        printer.GcPrintText(false);
        awaitFinish();
        printer.GCPRNFree();

        assertEquals(0, printer.GcGetPrnStatus());
        assertEquals(0, printer.GcDrawText("late", 1, null, 0, null, 0));
        assertFalse(printer.GcPrintText(false));
        assertEquals(1, printer.GCPRNInit());
        assertEquals(4, printer.GcDrawText("late", 1, null, 0, null, 0));
    }

    @Test
    public void emptyTextPrintsNothing() throws Exception {
        assertEquals(0, printer.GcDrawText("", 1, null, 0, null, 0));
        assertTrue(printer.GcPrintText(false));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertEquals(0, printer.GcGetPrnStatus());
        assertTrue(log().isEmpty());
        assertTrue(messages.isEmpty());
    }

    @Test
    public void alignsColumnsAndWrapsLongText() throws Exception {
        printer.GcDrawText(null, 0, "Mid", 1, null, 0);
        printer.GcDrawText("aaaa bbbb cccc dddd eeee ffff gggg hhhh", 1, null, 0, null, 0);
        printer.GcPrintText(false);
        awaitFinish();

        // 32 columns of 12 dots: "Mid" starts at (384 - 36) / 2 = 174 dots, column 14
        assertEquals(List.of("              Mid", "aaaa bbbb cccc dddd eeee ffff", "gggg hhhh"),
                printedText());
    }

    @Test
    public void encodesLinearAndQrBarcodes() throws Exception {
        printer.GcSetBarcodeType(GCAndroidPrint.GC_BARCODE_CODE128);
        printer.GcDrawBarcode("CODE-128".toCharArray(), 2);
        printer.GcPrintText(false);
        awaitFinish();
        printer.GcSetBarcodeType(GCAndroidPrint.GC_BARCODE_QRCODE);
        printer.GcDrawBarcode("QR".toCharArray(), 2);
        printer.GcPrintText(false);
        awaitFinish();

        BufferedImage linear = png(1);
        assertEquals(80, linear.getHeight());
        assertEquals("CODE-128", decode(linear));
        assertEquals("QR", decode(png(2)));
        assertTrue(png(2).getHeight() > 80);
    }

    @Test
    public void jobSentWhileBusyIsQueuedAndPrinted() throws Exception {
        printer.GcDrawText("first", 1, null, 0, null, 0);
        printer.GcPrintText(false);
        assertEquals(1, printer.GcGetPrnStatus());
        printer.GcDrawText("second", 1, null, 0, null, 0);
        assertTrue(printer.GcPrintText(false));
        waitFor(() -> printer.GcGetPrnStatus() == 0 && messages.contains(GCAndroidPrint.GC_MSG_FINISH));

        assertEquals(List.of("first", "second"), printedText());
    }

    @Test
    public void paperOutHoldsTheJobUntilPaperIsBack() throws Exception {
        print.paperOut = true;
        printer.GcDrawText("after paper", 1, null, 0, null, 0);
        printer.GcPrintText(false);
        waitFor(() -> messages.contains(GCAndroidPrint.GC_MSG_PAPER));

        assertEquals(2, printer.GcGetPrnStatus());
        assertTrue(printedText().isEmpty());
        print.paperOut = false;
        awaitFinish();
        assertTrue(messages.contains(GCAndroidPrint.GC_MSG_NORMAL));
        assertEquals(List.of("after paper"), printedText());
    }

    @Test
    public void systemFontModeDrawsTextAndBarcodeIntoOneBitmap() throws Exception {
        printer.GcSetFontType(GCAndroidPrint.GC_FONT_TYPE_SYS_FONT);
        printer.GcSetBarcodeType(GCAndroidPrint.GC_BARCODE_QRCODE);
        printer.GcDrawText("Hello", 1, null, 0, null, 0);
        printer.GcDrawBarcode("SYS-QR".toCharArray(), 1);
        printer.GcPrintText(false);
        awaitFinish();

        // one raster: the text on top, the QR code under it
        assertEquals(1, log().size());
        assertEquals("SYS-QR", decode(png(1)));
    }

    @Test
    public void convertsBitmapToPackedRasterForExternalPrinters() {
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFFFFFF);
        for (int x = 0; x < 8; x++) {
            bitmap.setPixel(x, 0, 0xFF000000);
            bitmap.setPixel(15 - x, 1, 0xFF000000);
        }
        int[] size = new int[2];

        byte[] data = printer.GcGetBitmapHComData(bitmap, size, 16, GCAndroidPrint.GC_ALIGN_Left, 0, 128, null);

        // 2 bytes a row, 1 = black, leftmost dot in the high bit
        assertEquals(2, size[0]);
        assertEquals(2, size[1]);
        assertEquals((byte) 0xFF, data[0]);
        assertEquals(0, data[1]);
        assertEquals(0, data[2]);
        assertEquals((byte) 0xFF, data[3]);
    }
}
