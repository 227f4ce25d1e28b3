package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evsavex.goodcomlib.utils.StringUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers for the network state, substrings, char and byte buffers.
 */
public class NetworkUtils {
    /**
     * Last reported state of each task: {state, code}.
     */
    public static final Map<Integer, Object[]> taskStates = new HashMap<>();

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Like String.substring, but clamped to the string; null gives "".
     */
    public static String substring(String s, int start, int end) {
        if (s == null) {
            return "";
        }
        end = Math.min(end, s.length());
        start = Math.max(0, start);
        if (start >= end) {
            return "";
        }
        return s.substring(start, end);
    }

    public static String substringRange(String s, int start, int end) {
        return substring(s, start, end);
    }

    public static String substringFrom(String s, int start) {
        return s == null ? "" : substring(s, start, s.length());
    }

    public static void copyChars(char[] dst, int dstPos, char[] src, int srcPos, int len) {
        System.arraycopy(src, srcPos, dst, dstPos, len);
    }

    public static void copyChars(char[] dst, int dstPos, byte[] src, int srcPos, int len) {
        for (int i = 0; i < len; i++) {
            dst[dstPos + i] = (char) (src[srcPos + i] & 0xff);
        }
    }

    public static void copyState(char[] dst, char[] src, int len) {
        System.arraycopy(src, 0, dst, 0, len);
    }

    public static void fillChars(char[] a, int start, int len) {
        for (int i = start; i < start + len && i < a.length; i++) {
            a[i] = 0;
        }
    }

    public static void fill(char[] a, int start, int len) {
        fillChars(a, start, len);
    }

    public static void fillZero(char[] a, int start, int len) {
        fillChars(a, start, len);
    }

    /**
     * 0 when the len chars of a from aPos equal those of b from bPos, else the first difference.
     */
    public static int compareChars(char[] a, int aPos, char[] b, int bPos, int len) {
        for (int i = 0; i < len; i++) {
            if (aPos + i >= a.length || bPos + i >= b.length) {
                return -1;
            }
            int d = a[aPos + i] - b[bPos + i];
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    public static int compareRange(char[] a, int aPos, char[] b, int bPos, int len) {
        return compareChars(a, aPos, b, bPos, len);
    }

    public static char[] bytesToChars(byte[] b, int off, int len) {
        if (b == null || len < 0) {
            return null;
        }
        char[] c = new char[len];
        copyChars(c, 0, b, off, len);
        return c;
    }

    public static byte[] charsToBytes(char[] c, int off, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = (byte) c[off + i];
        }
        return b;
    }

    public static byte[] toBytes(char[] c, int off, int len) {
        return charsToBytes(c, off, len);
    }

    public static String decode(byte[] b) {
        return b == null ? null : new String(b);
    }

    public static String bytesToString(byte[] b) {
        return decode(b);
    }

    public static int parseIntOrDefault(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Reads the decimal digits at the start of the len chars from start: "12=ab" gives 12.
     */
    public static int parseIntRange(char[] c, int start, int len) {
        int v = 0;
        for (int i = start; i < start + len && i < c.length && c[i] >= '0' && c[i] <= '9'; i++) {
            v = v * 10 + (c[i] - '0');
        }
        return v;
    }

    public static float parseFloat(String s, float def) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static String urlEncode(String s) {
        return s == null ? "" : StringUtil.urlEncode(s);
    }

    public static <T> T checkNotNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    public static void updateTaskState(int taskId, int state, Object data, int code) {
        synchronized (taskStates) {
            taskStates.put(taskId, new Object[]{state, code, data});
        }
    }

    public static void clearTaskState(int taskId) {
        synchronized (taskStates) {
            taskStates.remove(taskId);
        }
    }

    /**
     * Sends data as one UDP datagram to host:port.
     */
    public static void sendBytes(String host, int port, byte[] data) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ESC @: resets the printer before each raster job.
     */
    public static final byte[] HEADER = {27, 64};
    /**
     * ESC J 24: feeds 24 dot rows, appended before a cut.
     */
    public static final byte[] TRAILER = {27, 74, 24};

    public static void copyBytes(byte[] src, byte[] dst, int dstOff, int len) {
        System.arraycopy(src, 0, dst, dstOff, len);
    }

    /**
     * Copies rows of rowBytes each, taken every srcStride bytes from srcOff, packed into dst.
     * Returns the bytes written.
     */
    public static int copyRows(byte[] src, int srcOff, byte[] dst, int dstOff, int rowBytes, int rows, int srcStride) {
        for (int r = 0; r < rows; r++) {
            System.arraycopy(src, srcOff + r * srcStride, dst, dstOff + r * rowBytes, rowBytes);
        }
        return rows * rowBytes;
    }

    /**
     * Writes bmp as one GS v 0 raster (8 command bytes, then 1 bit a dot, dark dots set), at most
     * maxWidth dots wide. Returns the bytes written.
     */
    public static int writeBitmap(byte[] dst, int off, int maxWidth, Bitmap bmp) {
        int width = Math.min(bmp.getWidth(), maxWidth);
        int height = bmp.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] cmd = {29, 118, 48, 0, (byte) (rowBytes % 256), (byte) (rowBytes / 256), (byte) (height % 256), (byte) (height / 256)};
        System.arraycopy(cmd, 0, dst, off, 8);
        int[] row = new int[width];
        int pos = off + 8;
        for (int y = 0; y < height; y++, pos += rowBytes) {
            bmp.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int c = row[x];
                int grey = (((c >> 16) & 0xff) * 30 + ((c >> 8) & 0xff) * 59 + (c & 0xff) * 11) / 100;
                if ((c >>> 24) > 127 && grey < 128) {
                    dst[pos + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return 8 + rowBytes * height;
    }
}
