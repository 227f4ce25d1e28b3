package app.util;

import android.content.Context;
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
}
