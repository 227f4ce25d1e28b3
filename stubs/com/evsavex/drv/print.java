package com.evsavex.drv;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the terminal's printer driver (the built-in thermal head and its native library).
 * Only the members the app calls, under both names where the app uses two. What is printed goes
 * to files in the folder the system property "drv.print.dir" names (default: a "drv-print" folder
 * in java.io.tmpdir): each printed text line, blank ones from paper feeds included, is a line of
 * print.log, and each raster block (bitmap, barcode) is a PNG there, named on its own log line.
 * Status calls answer "ready" and "done"; paperOut stands for the paper sensor.
 */
public class print {
    public static boolean isEvsavexDev = true;
    /** The paper sensor: true while the roll is empty (a run sets it). */
    public static volatile boolean paperOut = false;

    private static final int LINE_DOTS = 384;
    private static final int[] CHAR_WIDTHS = {12, 12, 16, 24, 12, 12, 24, 12};

    public static class GcRect {
        public int x, y, width, height, right, bottom, font_h, font_w;

        public GcRect() {
        }
    }

    private final char[] line = new char[LINE_DOTS / 12 + 8];
    private boolean lineDrawn;
    private final List<char[]> rasterRows = new ArrayList<>();
    private int rasterWidth;
    private int qrScale;

    public print() {
        Arrays.fill(line, ' ');
    }

    // --- device session ---------------------------------------------------------------------

    public int open() {
        return 0;
    }

    public void close() {
        flushRaster();
    }

    public int start() {
        return 1;
    }

    /** Head power: 1 on, 0 off. */
    public void a(int level) {
    }

    public void a(boolean on) {
    }

    public void setEnabled(boolean on) {
        a(on);
    }

    public void b(int x, int speed) {
    }

    public void a(int x, int density) {
    }

    /** which 0: ready check (>= 0 ok); which 1: status bits, 0x10 paper out. */
    public int e(int which) {
        return which == 1 && paperOut ? 0x10 : 0;
    }

    public int queryState(int which) {
        return e(which);
    }

    /** 0 = paper present, 1 = paper out. */
    public int getDeviceStatus() {
        return paperOut ? 1 : 0;
    }

    /** 1 = the block is printed. */
    public int getPrintResult() {
        return 1;
    }

    public void sendCommand(int cmd, int value) {
    }

    public boolean isBusy() {
        return false;
    }

    public void stop() {
    }

    public void e() {
    }

    public void onServiceStarted() {
        e();
    }

    /** Head temperature. */
    public int m() {
        return 26;
    }

    public int readCounter() {
        return m();
    }

    public char[] i() {
        return "STUB-JNI 1.0".toCharArray();
    }

    public char[] j() {
        return "STUB-PRN 1.0".toCharArray();
    }

    public void setLanguage(int language) {
    }

    public void setFontType(int type) {
    }

    public int setInsideCmd(int type, int value) {
        return 1;
    }

    public int setInsideDensity(int type, int value) {
        return 1;
    }

    public void setQrCodeParam(int scale, int size, int level, int align) {
        qrScale = scale;
    }

    // --- text ---------------------------------------------------------------------------------

    /** Advance of ch in dots for font 0-7. */
    public int a(char ch, int font) {
        return CHAR_WIDTHS[font & 7];
    }

    /**
     * Draws count[0] chars of text from off into the current line at r.x and returns the x after
     * them. Marker chars 751-767 switch the font (751-756) or draw nothing.
     */
    public int a(GcRect r, int flags, char[] text, int off, int[] count, int[] fontState, int zero) {
        flushRaster();
        int x = r.x;
        int font = fontState != null ? fontState[0] & 7 : 1;
        for (int k = 0; k < count[0] && off + k < text.length; k++) {
            char ch = text[off + k];
            if (ch >= 751 && ch <= 767) {
                if (ch <= 756) {
                    font = new int[]{0, 1, 2, 3, 5, 6}[ch - 751];
                }
                continue;
            }
            if (ch < 32) {
                continue;
            }
            int col = x / 12;
            if (col >= 0 && col < line.length) {
                line[col] = ch;
                lineDrawn = true;
            }
            x += a(ch, font);
        }
        return x;
    }

    public int drawText(GcRect r, int flags, char[] text, int off, int[] count, int[] fontState, int zero) {
        return a(r, flags, text, off, count, fontState, zero);
    }

    /** Prints the current line (blank when nothing was drawn) and moves the paper one line. */
    public void feedLine() {
        flushRaster();
        String text = lineDrawn ? new String(line).replaceAll("\\s+$", "") : "";
        Arrays.fill(line, ' ');
        lineDrawn = false;
        writeLog(text);
    }

    public int getShapingMode() {
        return 0;
    }

    public int getTextMode() {
        return getShapingMode();
    }

    public int checkShaping(int mode, char[] text, int off, int len) {
        return 0;
    }

    public int scanText(int mode, char[] text, int off, int len) {
        return checkShaping(mode, text, off, len);
    }

    public int shapeText(char[] in, int len, char[] out) {
        System.arraycopy(in, 0, out, 0, Math.min(len, out.length));
        return len;
    }

    public int reshapeText(char[] in, int len, char[] out) {
        return shapeText(in, len, out);
    }

    public boolean isRightToLeft() {
        return false;
    }

    // --- raster -------------------------------------------------------------------------------

    /** Prints rows of widthDots/8 chars, one byte each, MSB = leftmost dot, 1 = black. */
    public void a(int x, int y, int widthDots, int rows, char[] data) {
        int rowBytes = (widthDots + 7) / 8;
        if (!rasterRows.isEmpty() && rasterWidth != widthDots) {
            flushRaster();
        }
        rasterWidth = widthDots;
        for (int r = 0; r < rows && (r + 1) * rowBytes <= data.length; r++) {
            rasterRows.add(Arrays.copyOfRange(data, r * rowBytes, (r + 1) * rowBytes));
        }
    }

    public void drawRaster(int x, int y, int widthDots, int rows, char[] data) {
        a(x, y, widthDots, rows, data);
    }

    private void flushRaster() {
        if (rasterRows.isEmpty()) {
            return;
        }
        BufferedImage img = new BufferedImage(rasterWidth, rasterRows.size(), BufferedImage.TYPE_INT_RGB);
        for (int r = 0; r < rasterRows.size(); r++) {
            char[] row = rasterRows.get(r);
            for (int px = 0; px < rasterWidth; px++) {
                boolean black = (row[px >> 3] & (0x80 >> (px & 7))) != 0;
                img.setRGB(px, r, black ? 0x000000 : 0xFFFFFF);
            }
        }
        rasterRows.clear();
        synchronized (print.class) {
            File dir = outDir();
            String[] names = dir.list((d, n) -> n.endsWith(".png"));
            String name = String.format("bitmap-%04d.png", (names == null ? 0 : names.length) + 1);
            try {
                ImageIO.write(img, "png", new File(dir, name));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            writeLog("[bitmap " + name + " " + img.getWidth() + "x" + img.getHeight() + "]");
        }
    }

    /**
     * Encodes a barcode into image: rows of 48 chars (384 dots), 80 rows, for the linear types
     * 0-8 (UPC-A, UPC-E, EAN-8, EAN-13, Code 128, Code 39, Codabar, ITF, Code 93); for 128 (QR)
     * rows of ceil(width/8) chars, returning (width << 16) | rows. Content ends at the first NUL.
     */
    public int a(char[] content, char[] image, int w, int h, int type) {
        int len = 0;
        while (len < content.length && content[len] != 0) {
            len++;
        }
        String text = new String(content, 0, len);
        BarcodeFormat[] formats = {BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_8,
                BarcodeFormat.EAN_13, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                BarcodeFormat.CODABAR, BarcodeFormat.ITF, BarcodeFormat.CODE_93};
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.MARGIN, 1);
            if (type == 128) {
                BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0, hints);
                int scale = qrScale > 0 ? qrScale : Math.max(1, Math.min(8, h / m.getHeight()));
                int size = Math.min(m.getWidth() * scale, Math.min(h, LINE_DOTS));
                int rowBytes = (size + 7) / 8;
                for (int y = 0; y < size; y++) {
                    for (int x = 0; x < size; x++) {
                        if (m.get(x / scale, y / scale)) {
                            image[y * rowBytes + (x >> 3)] |= (char) (0x80 >> (x & 7));
                        }
                    }
                }
                return (size << 16) | size;
            }
            if (type < 0 || type >= formats.length) {
                return 0;
            }
            BitMatrix m = new MultiFormatWriter().encode(text, formats[type], LINE_DOTS, h, hints);
            int left = Math.max(0, (LINE_DOTS - m.getWidth()) / 2);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < m.getWidth() && left + x < LINE_DOTS; x++) {
                    if (m.get(x, Math.min(y, m.getHeight() - 1))) {
                        int px = left + x;
                        image[y * 48 + (px >> 3)] |= (char) (0x80 >> (px & 7));
                    }
                }
            }
            return (LINE_DOTS << 16) | h;
        } catch (RuntimeException | com.google.zxing.WriterException e) {
            return 0;
        }
    }

    // --- pixel conversion ---------------------------------------------------------------------

    private static int luma(int argb) {
        int alpha = argb >>> 24;
        int r = argb >> 16 & 255, g = argb >> 8 & 255, b = argb & 255;
        int y = (r * 299 + g * 587 + b * 114) / 1000;
        // transparent pixels are paper
        return (y * alpha + 255 * (255 - alpha)) / 255;
    }

    /**
     * Black (true) or white per pixel. mode 2: error diffusion; 1: ordered 4x4 dither;
     * 3: gamma and offset applied, then threshold; other: threshold (default 128).
     */
    private static boolean[] toBlack(int[] px, int w, int h, int mode, int th, int gamma, int offset) {
        boolean[] out = new boolean[w * h];
        int threshold = th > 0 ? th : 128;
        if (mode == 2) {
            int[] err = new int[w * h];
            for (int i = 0; i < w * h && i < px.length; i++) {
                err[i] = luma(px[i]);
            }
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = y * w + x;
                    int v = err[i];
                    boolean black = v < 128;
                    out[i] = black;
                    int e = v - (black ? 0 : 255);
                    if (x + 1 < w) err[i + 1] += e * 7 / 16;
                    if (y + 1 < h) {
                        if (x > 0) err[i + w - 1] += e * 3 / 16;
                        err[i + w] += e * 5 / 16;
                        if (x + 1 < w) err[i + w + 1] += e / 16;
                    }
                }
            }
            return out;
        }
        int[] bayer = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                if (i >= px.length) {
                    return out;
                }
                int v = luma(px[i]);
                if (mode == 1) {
                    out[i] = v < bayer[(y & 3) * 4 + (x & 3)] * 16 + 8;
                } else if (mode == 3) {
                    double g = gamma > 0 ? gamma / 10.0 : 1.0;
                    int adj = (int) (255 * Math.pow(v / 255.0, g)) + offset;
                    out[i] = adj < threshold;
                } else {
                    out[i] = v < threshold;
                }
            }
        }
        return out;
    }

    /** One byte per pixel: 0 dark, 0xFF light. */
    private static void toBytes(int[] px, byte[] out, int w, int h, int mode, int th, int g, int o) {
        boolean[] black = toBlack(px, w, h, mode, th, g, o);
        for (int i = 0; i < black.length && i < out.length; i++) {
            out[i] = black[i] ? 0 : (byte) 0xFF;
        }
    }

    public void a(int[] px, byte[] out, int w, int h, int mode) {
        toBytes(px, out, w, h, mode, 0, 0, 0);
    }

    public void a(int[] px, byte[] out, int w, int h, int mode, int th) {
        toBytes(px, out, w, h, mode, th, 0, 0);
    }

    public void a(int[] px, byte[] out, int w, int h, int mode, int th, int gamma, int offset) {
        toBytes(px, out, w, h, mode, th, gamma, offset);
    }

    public void convertPixels(int[] px, byte[] out, int w, int h, int mode) {
        a(px, out, w, h, mode);
    }

    public void convertPixelsThreshold(int[] px, byte[] out, int w, int h, int mode, int th) {
        a(px, out, w, h, mode, th);
    }

    public void convertPixelsAdjusted(int[] px, byte[] out, int w, int h, int mode, int th, int gamma, int offset) {
        a(px, out, w, h, mode, th, gamma, offset);
    }

    /** Packed ESC/POS raster: ceil(w/8) bytes a row, MSB first, 1 = black. */
    private static void toPacked(int[] px, byte[] out, int w, int h, int mode, int th, int g, int o) {
        boolean[] black = toBlack(px, w, h, mode, th, g, o);
        int rowBytes = (w + 7) / 8;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int idx = y * rowBytes + (x >> 3);
                if (black[y * w + x] && idx < out.length) {
                    out[idx] |= (byte) (0x80 >> (x & 7));
                }
            }
        }
    }

    public void a(int[] px, byte[] out, int[] table, int w, int h, int mode) {
        a(px, out, table, w, h, mode, 0, 0, 0);
    }

    public void a(int[] px, byte[] out, int[] table, int w, int h, int mode, int th) {
        a(px, out, table, w, h, mode, th, 0, 0);
    }

    public void a(int[] px, byte[] out, int[] table, int w, int h, int mode, int th, int gamma, int offset) {
        toPacked(px, out, w, h, mode, th, gamma, offset);
        if (table != null) {
            runTable(out, table, (w + 7) / 8, h);
        }
    }

    /**
     * The row-run table: 5 ints a run (run number, first row, bytes a row, row count, 1 when the
     * rows hold dots), ended by a run of 0 rows.
     */
    private static void runTable(byte[] packed, int[] table, int rowBytes, int h) {
        int runs = 0;
        int y = 0;
        while (y < h && (runs + 2) * 5 <= table.length) {
            // the last run the table has room for takes all rows left, as rows with dots
            boolean last = (runs + 3) * 5 > table.length;
            boolean dots = last || rowHasDots(packed, y, rowBytes);
            int end = last ? h : y + 1;
            while (end < h && rowHasDots(packed, end, rowBytes) == dots) {
                end++;
            }
            int[] run = {runs, y, rowBytes, end - y, dots ? 1 : 0};
            System.arraycopy(run, 0, table, runs * 5, 5);
            runs++;
            y = end;
        }
        if (runs * 5 + 5 <= table.length) {
            Arrays.fill(table, runs * 5, runs * 5 + 5, 0);
        }
    }

    private static boolean rowHasDots(byte[] packed, int y, int rowBytes) {
        for (int i = y * rowBytes; i < (y + 1) * rowBytes && i < packed.length; i++) {
            if (packed[i] != 0) {
                return true;
            }
        }
        return false;
    }

    /** Black and white ARGB. */
    private static void toArgb(int[] px, int[] out, int w, int h, int mode, int th, int g, int o) {
        boolean[] black = toBlack(px, w, h, mode, th, g, o);
        for (int i = 0; i < black.length && i < out.length; i++) {
            out[i] = black[i] ? 0xFF000000 : 0xFFFFFFFF;
        }
    }

    public void a(int[] px, int[] out, int w, int h, int mode) {
        toArgb(px, out, w, h, mode, 0, 0, 0);
    }

    public void a(int[] px, int[] out, int w, int h, int mode, int th) {
        toArgb(px, out, w, h, mode, th, 0, 0);
    }

    /**
     * With p5 == 3: converts like the 5-argument form (th, gamma, offset). Otherwise op selects
     * a layout pass (1 format, 2/3 band search, 4 auto-adjust); the stand-in finds nothing to
     * change: dst gets the pixels and 0 ("keep the source") is returned.
     */
    public int a(int[] src, int[] dst, int w, int h, int p5, int p6, int p7, int op) {
        if (p5 == 3) {
            toArgb(src, dst, w, h, 3, p6, p7, op);
            return 0;
        }
        if ((op == 1 || op == 4) && src != dst) {
            System.arraycopy(src, 0, dst, 0, Math.min(Math.min(src.length, dst.length), w * h));
        }
        return 0;
    }

    public void processPixels(int[] src, int[] dst, int w, int h, int mode) {
        a(src, dst, w, h, mode);
    }

    public void processPixels(int[] src, int[] dst, int w, int h, int mode, int th) {
        a(src, dst, w, h, mode, th);
    }

    public int processPixels(int[] src, int[] dst, int w, int h, int p5, int p6, int p7, int op) {
        return a(src, dst, w, h, p5, p6, p7, op);
    }

    // --- login signature ----------------------------------------------------------------------

    /**
     * The device's signature routine can't be known: this returns a deterministic hex digest of
     * the inputs, which only the stand-in login server accepts.
     */
    public String a(String data, String extra, String name, int zero, int mode, int four) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            String in = data + "|" + extra + "|" + name + "|" + mode;
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(in.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // --- output -------------------------------------------------------------------------------

    private static File outDir() {
        String path = System.getProperty("drv.print.dir");
        File dir = new File(path != null ? path : System.getProperty("java.io.tmpdir") + "/drv-print");
        dir.mkdirs();
        return dir;
    }

    private static synchronized void writeLog(String text) {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(outDir(), "print.log"), true),
                StandardCharsets.UTF_8)) {
            w.write(text + "\n");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
