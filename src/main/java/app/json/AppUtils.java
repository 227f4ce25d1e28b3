/*
 * Static helpers shared across the app. They read JVM system properties with range checks, run
 * null checks whose exceptions drop this class's frames from the stack trace, and format dates and
 * timestamps. They also validate wildcard topic filters, run an RC4-style cipher over 8-char
 * blocks, build key=value request strings, parse command scripts, read streams, locate emoji
 * metadata inside a font buffer and check runtime permissions. The cipher works in two steps:
 * createCipherState builds a key state once per call, and applyKeystreamXor consumes a fresh copy
 * of it for each block. The only shared mutable state is the static reflection cache behind
 * setViewFlags.
 */
package app.json;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.download2.TimerManager;
import app.settings.Preferences;
import app.util.NetworkUtils;
import app.text.TextBuilder;
import prefs.ParamReader;
import prefs.ParseState;

public class AppUtils {
    public static final AppUtils instance = new AppUtils();


    public static boolean[] flags = new boolean[3];

    public AppUtils() {
    }

    public AppUtils(int value, float first, float second) {
    }

    public AppUtils(boolean flag) {
    }

    public AppUtils(boolean flag, Configuration configuration) {
    }

    public static final String getSimpleClassName(Object o) {
        return o.getClass().getSimpleName();
    }


    /**
     * Returns null both when the property is absent and when a security manager refuses the read,
     * so callers cannot tell the two apart.
     */
    public static final String getSystemProperty(String str) {
        String property;
        try {
            property = System.getProperty(str);
        } catch (SecurityException unused) {
            property = null;
        }
        return property;
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any letter case; any other present value,
     * including "1" or "yes", gives false rather than the default.
     */
    public static final boolean getBooleanSystemProperty(String str, boolean defaultValue) {
        String value = getSystemProperty(str);
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public static int resolveThemeColor(View view, int i) {
        return com.google.android.material.color.MaterialColors.getColor(view, i);
    }


    /**
     * Bit 4 of i4 replaces the lower bound with 1 and bit 8 replaces the upper bound with
     * Integer.MAX_VALUE; obj is ignored. The range check in getLongSystemProperty runs before the
     * cast to int, so an in-range value is never truncated when the bounds fit in int. For
     * example, i4 = 12 checks the value against 1..2147483647.
     */
    public static int getIntSystemProperty(String str, int i, int i2, int i3, int i4, Object obj) {
        return (int) getLongSystemProperty(str, (long) i, (i4 & 4) != 0 ? 1 : (long) i2, (i4 & 8) != 0 ? Integer.MAX_VALUE : (long) i3);
    }

    /**
     * Falls back to i2 when the attribute does not resolve in the context's theme.
     */
    public static int getThemeIntValue(Context context, int i, int i2) {
        TypedValue value = com.google.android.material.resources.MaterialAttributes.resolve(context, i);
        return value != null ? value.data : i2;
    }


    /**
     * Builds a fixed-width yyyyMMddHHmmss string from local time. The raw Calendar field numbers
     * 2, 5, 11, 12 and 13 are MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND. MONTH is
     * zero-based, so the index 2 is printed as "03".
     */
    public static String currentTimestampString() {
        Calendar instance2 = Calendar.getInstance();
        int i = instance2.get(Calendar.YEAR);
        int i2 = instance2.get(2);
        int i3 = instance2.get(5);
        int i4 = instance2.get(11);
        int i5 = instance2.get(12);
        int i6 = instance2.get(13);
        return String.valueOf(i) + padTwoDigits(i2 + 1) + padTwoDigits(i3) + padTwoDigits(i4) + padTwoDigits(i5) + padTwoDigits(i6);
    }

    /**
     * Rounds down to a multiple of 86,400,000 ms, the length of a UTC day. For example, 90,000,000
     * becomes 86,400,000. For negative input Java's % is negative, so the result moves toward zero
     * instead of down.
     */
    public static long truncateToDay(long millis) {
        return millis - millis % 86400000L;
    }

    /**
     * Uses the same bitmask convention as the int variant: bit 4 forces the minimum to 1 and bit 8
     * forces the maximum to Long.MAX_VALUE.
     */
    public static long getLongSystemPropertyOrDefault(String str, long j, long j2, long j3, int i, Object obj) {
        return getLongSystemProperty(str, j, (i & 4) != 0 ? 1 : j2, (i & 8) != 0 ? Long.MAX_VALUE : j3);
    }

    /**
     * Only values below 10 gain a leading zero, so 7 gives "07" and 42 gives "42".
     */
    public static String padTwoDigits(int i) {
        if (i < 10) {
            return "0" + i;
        }
        return String.valueOf(i);
    }

    /**
     * Never returns normally: the exception has its AppUtils frames trimmed first and is then
     * thrown.
     */
    public static void throwUninitializedProperty(String str) {
        String message = TextBuilder.surround("lateinit property ", str, " has not been initialized");
        kotlin.UninitializedPropertyAccessException exception = new kotlin.UninitializedPropertyAccessException(message);
        recoverStackTrace(exception);
        throw exception;
    }


    public void getTransformMatrix(View view, Matrix matrix) {
        throw null;
    }

    public void getInverseMatrix(View view, Matrix matrix) {
        throw null;
    }




    public float getViewWidthRatio(View view) {
        throw null;
    }



    public void b(View view) {
    }

    public void c(View view) {
    }

    public void prepareView(View view) {
        throw null;
    }

    public void releaseView(View view) {
        throw null;
    }



    public void setViewBounds(View view, int i, int i2, int i3, int i4) {
        throw null;
    }

    /**
     * The reflective lookup of View.mViewFlags happens once per process. viewFlagsFieldLoaded is
     * set even when the field does not exist, so a failed lookup is not retried and later calls do
     * nothing. The mask -13 clears the bits worth 12, which View uses for visibility, before i is
     * ORed in. Any IllegalAccessException is ignored.
     */
    public void setViewFlags(View view, int i) {
        Field field;
        if (!viewFlagsFieldLoaded) {
            try {
                field = View.class.getDeclaredField("mViewFlags");
                viewFlagsField = field;
                field.setAccessible(true);
            } catch (NoSuchFieldException unused) {
                Log.i("ViewUtilsBase", "fetchViewFlagsField: ");
            }
            viewFlagsFieldLoaded = true;
        }
        Field field2 = viewFlagsField;
        if (field2 != null) {
            try {
                field2.setInt(view, (field2.getInt(view) & -13) | i);
            } catch (IllegalAccessException unused2) {
            }
        }
    }



    public void setViewAlpha(View view, float f) {
        throw null;
    }






    /**
     * True only for the values 1 and 2.
     */
    public static final boolean isPendingState(int i) {
        return i == 1 || i == 2;
    }

    public static final List<Object> singletonListOf(Object obj) {
        List<Object> singletonList = Collections.singletonList(obj);
        checkNotNullExpressionValue(singletonList, "singletonList(element)");
        return singletonList;
    }

    /**
     * A non-empty input yields Arrays.asList, a fixed-size list backed by the array, so add or
     * remove throws and set writes through to objArr. No arguments yields the shared immutable
     * empty list.
     */
    public static final List listOf(Object... objArr) {
        List asList;
        if (objArr.length > 0) {
            asList = Arrays.asList(objArr);
            checkNotNullExpressionValue(asList, "asList(this)");
        } else {
            asList = Collections.emptyList();
        }
        return asList;
    }

    /**
     * Returns a shared empty list for size 0 and a new singleton copy for size 1. Larger lists are
     * returned as the same instance, not copied.
     */
    public static final List optimizeList(List list) {
        int size = list.size();
        if (size == 0) {
            return Collections.emptyList();
        }
        return size != 1 ? list : singletonListOf(list.get(0));
    }

    /**
     * Turns an expected element count into a hash map capacity for load factor 0.75. For example,
     * 12 gives (int)(12 / 0.75) + 1 = 17. Counts 0 to 2 just add one, negatives pass through
     * unchanged, and counts from 2^30 up are capped at Integer.MAX_VALUE.
     */
    public static final int expandCapacity(int i) {
        if (i < 0) {
            return i;
        }
        if (i < 3) {
            return i + 1;
        }
        return i < 1073741824 ? (int) (((float) i) / 0.75f) + 1 : Integer.MAX_VALUE;
    }

    /**
     * Precondition: the map is non-empty, otherwise iterator().next() throws
     * NoSuchElementException. Only the first entry in iteration order is kept.
     */
    public static final Map<Object, Object> singletonMapOf(Map<Object, Object> map) {
        Map.Entry<Object, Object> next = map.entrySet().iterator().next();
        Map<Object, Object> singletonMap = Collections.singletonMap(next.getKey(), next.getValue());
        checkNotNullExpressionValue(singletonMap, "with(entries.iterator().\u2026ingletonMap(key, value) }");
        return singletonMap;
    }

    /**
     * Turns Java's signed remainder into a result in [0, i2) for positive i2. For example, -7 % 3
     * = -1, then -1 + 3 = 2. i2 = 0 throws ArithmeticException.
     */
    public static final int floorMod(int i, int i2) {
        int i3 = i % i2;
        return i3 < 0 ? i3 + i2 : i3;
    }

    public static final String identityHashHex(Object obj) {
        return Integer.toHexString(System.identityHashCode(obj));
    }

    /**
     * Maps a primitive class to its boxed wrapper, for example int to Integer, and returns
     * non-primitive classes unchanged. The cast assumes the KClass implements
     * ClassBasedDeclarationContainer; any other implementation throws ClassCastException.
     */
    public static final Class<?> javaObjectType(kotlin.reflect.KClass kClass) {
        checkParameterNotNull(kClass, "<this>");
        Class type = ((kotlin.jvm.internal.ClassBasedDeclarationContainer) kClass).getJClass();
        if (!type.isPrimitive()) {
            return type;
        }
        switch (type.getName()) {
            case "double":
                return Double.class;
            case "int":
                return Integer.class;
            case "byte":
                return Byte.class;
            case "char":
                return Character.class;
            case "long":
                return Long.class;
            case "void":
                return Void.class;
            case "boolean":
                return Boolean.class;
            case "float":
                return Float.class;
            case "short":
                return Short.class;
            default:
                break;
        }
        return type;
    }






    /**
     * Class.forName also initializes the class. Only ClassNotFoundException is caught, so linkage
     * or initializer errors still propagate.
     */
    public static boolean isClassPresent(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException unused) {
            return false;
        }
    }
    /**
     * Drops every frame up to and including the last one whose class is AppUtils, so the trace
     * starts at the first caller after that frame. For example, frames [AppUtils, AppUtils,
     * Caller, Main] leave endIndex = 1 and keep [Caller, Main]. The match is the deepest one, so
     * AppUtils frames further down the call chain also cut away everything above them. With no
     * match, endIndex stays -1 and the whole trace is kept.
     */
    public static Throwable recoverStackTrace(Throwable exception) {
        String name = AppUtils.class.getName();

        StackTraceElement[] elements = exception.getStackTrace();
        int endIndex = -1;
        for (int i = 0; i < elements.length; i++) {
            if (name.equals(elements[i].getClassName())) {
                endIndex = i;
            }
        }
        StackTraceElement[] trimmed = Arrays.copyOfRange(elements, endIndex + 1, elements.length);
        exception.setStackTrace(trimmed);
        return exception;
    }

    public static void checkParameterNotNull(Object obj, String str) {
        if (obj == null) {
            // Index 0 is this method itself, so index 1 is the method whose parameter was null.
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[1];

            NullPointerException nullPointerException = new NullPointerException(
                    "Parameter specified as non-null is null: " +
                            "method " + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() +
                            ", parameter " + str);
            recoverStackTrace(nullPointerException);

            throw nullPointerException;
        }
    }

    public static void checkNotNullExpressionValue(Object obj, String expression) {
        if (obj == null) {
            NullPointerException nullPointerException = new NullPointerException(TextBuilder.concat(expression, " must not be null"));
            recoverStackTrace(nullPointerException);
            throw nullPointerException;
        }
    }

    /**
     * Checks the UTF-8 byte length first (1 to 65535 bytes), then applies wildcard rules. When
     * isWildcard is true, '#' and '+' must follow level rules. When it is false, any '#' or '+' is
     * rejected.
     */
    public static void validateTopicFilter(String topicFilter, boolean isWildcard) {
        try {
            int bytesLength = topicFilter.getBytes("UTF-8").length;
            if (bytesLength < 1 || bytesLength > 65535) {
                throw new IllegalArgumentException(String.format("Invalid topic length, should be in range[%d, %d]!", 1, 65535));
            } else if (isWildcard) {
                String[] wildcards = {"#", "+"};

                boolean conditionMet = false;
                for (String wildcard : wildcards) {
                    // A filter that is exactly "#" or "+" is accepted at once, before the
                    // placement checks below.
                    conditionMet = conditionMet || wildcard.equals(topicFilter);
                }
                if (conditionMet) {
                    return;
                }

                int numberSigns = 0;
                // Counts every '#' in the filter; the isNullOrEmpty("#") test is always false, so
                // only topicFilter gates the count.
                if (!isNullOrEmpty(topicFilter) && !isNullOrEmpty("#")) {
                    int from = 0;
                    int index;
                    while ((index = topicFilter.indexOf("#", from)) != -1) {
                        numberSigns++;
                        from = index + "#".length();
                    }
                }

                // '#' may appear once and only as the whole last level after a '/'. For example,
                // "a/#" passes, while "a#", "a/#/b" and "a/##" all throw.
                if (numberSigns > 1 || (topicFilter.contains("#") && !topicFilter.endsWith("/#"))) {
                    throw new IllegalArgumentException(TextBuilder.concat("Invalid usage of multi-level wildcard in topic string: ", topicFilter));
                }

                char plus = "+".charAt(0), slash = "/".charAt(0), nullChar = 0;
                char[] charArray = topicFilter.toCharArray();
                int length = charArray.length;

                // Each '+' must have '/' or the start or end of the string on both sides. The NUL
                // character stands for the string edge, so a real NUL next to '+' also counts as
                // an edge. For example, "a/+/b" and "+/x" pass, while "a+/b" throws.
                for (int i = 0; i < length; i++) {
                    char previous = i - 1 >= 0 ? charArray[i - 1] : nullChar;
                    char next = i + 1 < length ? charArray[i + 1] : nullChar;

                    if (charArray[i] == plus && ((previous != slash && previous != nullChar) || (next != slash && next != nullChar))) {
                        throw new IllegalArgumentException(String.format("Invalid usage of single-level wildcard in topic string '%s'!", topicFilter));
                    }
                }
            } else {
                // Neither '#' nor '+' is a high surrogate, so the first occurrence of either one
                // sets containsWildcardChar and ends both loops.
                char[] wildcardCharacters = "#+".toCharArray();
                boolean containsWildcardChar = false;

                if (!isNullOrEmpty(topicFilter) && (wildcardCharacters != null && wildcardCharacters.length != 0)) {

                    int topicLength = topicFilter.length();
                    int wildcardLength = wildcardCharacters.length;

                    int topicLast = topicLength - 1;
                    int wildcardLast = wildcardLength - 1;

                    outerloop:
                    for (int i = 0; i < topicLength; i++) {
                        char topicChar = topicFilter.charAt(i);

                        for (int j = 0; j < wildcardLength; j++) {
                            if (wildcardCharacters[j] != topicChar) {
                                continue;
                            }

                            if (!Character.isHighSurrogate(topicChar) || j == wildcardLast || ((i < topicLast) && (wildcardCharacters[j + 1] == topicFilter.charAt(i + 1)))) {
                                containsWildcardChar = true;
                                break outerloop;
                            }
                        }
                    }

                }

                if (containsWildcardChar) {
                    throw new IllegalArgumentException("The topic name MUST NOT contain any wildcard characters (#+)");
                }
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this rethrow only converts
            // the checked exception to an unchecked one.
            throw new IllegalStateException(e.getMessage());
        }
    }

    public static void checkNotNullWithMessage(Object obj, String message) {
        if (obj == null) {
            NullPointerException nullPointerException = new NullPointerException(message);
            recoverStackTrace(nullPointerException);
            throw nullPointerException;
        }
    }
    public static void checkNotNull(Object obj) {
        if (obj == null) {
            NullPointerException nullPointerException = new NullPointerException();
            recoverStackTrace(nullPointerException);
            throw nullPointerException;
        }
    }

    public static boolean isNullOrEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    public static boolean objectsEqual(Object obj1, Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    /**
     * Both arrays must be non-null. Arrays of different lengths return false before any byte is
     * compared.
     */
    public static boolean bytesEqual(byte[] bytes1, byte[] bytes2) {
        if (bytes1.length != bytes2.length) {
            return false;
        }
        for (int i = 0; i < bytes1.length; i++) {
            if (bytes1[i] != bytes2[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every bit of source is present in the event's source, not just any one of
     * them.
     */
    public static boolean isFromSource(MotionEvent event, int source) {
        return (event.getSource() & source) == source;
    }

    /**
     * Scales the overlay's own alpha by alphaFraction, then composites the overlay over
     * background. For example, overlay alpha 200 with fraction 0.5 becomes 100.
     */
    public static int compositeWithAlpha(int background, int overlay, float alphaFraction) {
        return androidx.core.graphics.ColorUtils.compositeColors(androidx.core.graphics.ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * alphaFraction)), background);
    }








    public static String formatDateMillis(String format, long dateMillis) {
        return formatDate(format, new Date(dateMillis));
    }

    /**
     * Reads fields through the legacy Date getters in the default time zone. getYear counts years
     * since 1900, which appendDateField corrects for patterns with three or more 'y'. Only the
     * letters a, h, H, m, M, s, y and d are interpreted; quoting is not supported.
     */
    public static String formatDate(String format, Date date) {
        if (TextUtils.isEmpty(format)) {
            return "";
        }

        int year = date.getYear();
        int month = date.getMonth() + 1;
        int day = date.getDate();
        int hour = date.getHours();
        int minute = date.getMinutes();
        int second = date.getSeconds();

        if (!TextUtils.isEmpty(format)) {
            char[] pattern = format.toCharArray();
            StringBuilder formatBuilder = new StringBuilder();
            int count = 0, value = 0;
            char patternChar, prevChar = 0;
            // Runs of the same letter are grouped and counted. When a different character arrives,
            // the previous run is written with its count. For example, in "yyyy-MM", the '-'
            // flushes 'y' with count 4 and is then copied literally.
            for (char aPattern : pattern) {
                if ((prevChar != 0) && (aPattern != prevChar)) {
                    appendDateField(formatBuilder, prevChar, value, count);
                    count = 0;
                }

                ++count;
                patternChar = aPattern;
                switch (patternChar) {
                    // 'h' gives 12-hour time: hour 0 becomes 12, hours 13 to 23 become 1 to 11,
                    // and 12 stays 12. 'a' keeps the raw 24-hour value so appendDateField can
                    // choose AM or PM.
                    case 'a':
                    case 'h':
                    case 'H':
                        value = hour;
                        if (hour > 12 && patternChar == 'h') {
                            value = hour - 12;
                        } else if (hour == 0 && patternChar == 'h') {
                            value = 12;
                        }
                        break;
                    case 'm':
                        value = minute;
                        break;
                    case 'M':
                        value = month;
                        break;
                    case 's':
                        value = second;
                        break;
                    case 'y':
                        value = year;
                        break;
                    case 'd':
                        value = day;
                        break;
                    // A non-pattern character is copied as-is, and resetting prevChar to 0 keeps
                    // it from flushing anything again.
                    default:
                        formatBuilder.append(aPattern);
                        prevChar = 0;
                        count = 0;
                        continue;
                }
                prevChar = patternChar;
            }

            // Writes the last run, which no following character has flushed.
            if (prevChar > 0) {
                appendDateField(formatBuilder, prevChar, value, count);
            }

            return formatBuilder.toString();
        }
        return "";
    }

    /**
     * For 'y', three or more letters add 1900 to values below 1000, and one or two letters keep
     * only the last two digits. For example, 105 gives "2005" for "yyyy" and "05" for "yy". Other
     * fields get one leading zero below 10 when the run has more than one letter. A run of 'a'
     * writes one AM/PM whatever its length.
     */
    public static void appendDateField(StringBuilder sbuf, char field, int value, int count) {
        if (field == 'a') {
            sbuf.append((((value >= 12))) ? "PM" : "AM");
        } else if (field == 'y') {
            if (count > 2) {
                if (value < 1000) {
                    value = value + 1900;
                }
            } else {
                value = value % 100;
            }
            if (value < 10 && (count > 1)) {
                sbuf.append('0');
            }
            sbuf.append(value);
        } else {
            if (value < 10 && (count > 1)) {
                sbuf.append('0');
            }
            sbuf.append(value);
        }
    }

    /**
     * Decodes the packed DOS date/time in local time. Bits 25-31 hold years since 1980, bits 21-24
     * the 1-based month, 16-20 the day, 11-15 the hour, 5-10 the minute, and 0-4 the seconds
     * divided by two, hence the shift left by one. Any bits above bit 31 are added to the result
     * as milliseconds.
     */
    public static long dosDateTimeToMillis(long dosDateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.set((int) ((0x7f & (dosDateTime >> 25)) + 1980L),
                (int) ((0xf & (dosDateTime >> 21)) - 1),
                (int) (0x1f & (dosDateTime >> 16)),
                (int) (0x1f & (dosDateTime >> 11)),
                (int) (0x3f & (dosDateTime >> 5)),
                (int) ((0x1f & dosDateTime) << 1 & 0x3e));
        calendar.set(Calendar.MILLISECOND, 0);
        long timeInMillis = calendar.getTime().getTime();
        timeInMillis += dosDateTime >> 32;
        return timeInMillis;
    }



    /**
     * True when all bits of i2 are set in i, so i2 = 0 always gives true.
     */
    public static final boolean flagSet(int i, int i2) {
        return (i & i2) == i2;
    }


    /**
     * Shared by all callers of setViewFlags. A null field combined with viewFlagsFieldLoaded =
     * true means the lookup already failed.
     */
    public static Field viewFlagsField;
    public static boolean viewFlagsFieldLoaded;

    /**
     * Returns the default j when the property is absent. A present value must parse as a base-10
     * long within j2..j3 inclusive, otherwise IllegalStateException is thrown. For example, "0"
     * with range 1..10 throws instead of falling back to j.
     */
    public static final long getLongSystemProperty(String str, long j, long j2, long j3) {
        String value = getSystemProperty(str);
        if (value != null) {
            if (!(10 <= new kotlin.ranges.IntRange(2, 36).getLast())) {
                throw new IllegalArgumentException("radix 10 was not in valid range " + new kotlin.ranges.IntRange(2, 36));
            }
            Long parsed = parseLongOrNull(value);
            boolean inRange = false;
            if (parsed != null) {
                inRange = j2 <= parsed && parsed <= j3;
                if (inRange) {
                    j = parsed;
                } else {
                    throw new IllegalStateException(("System property '" + str + "' should be in range " + j2 + ".." + j3 + ", but is '" + parsed + '\'').toString());
                }
            } else {
                throw new IllegalStateException(("System property '" + str + "' has unrecognized value '" + value + '\'').toString());
            }
        }
        return j;
    }
    /**
     * Accumulates the value as a negative number so that Long.MIN_VALUE, which has no positive
     * counterpart, can be parsed. Returns null for an empty string, a lone sign, any non-digit
     * character or overflow. Character.digit also accepts non-ASCII Unicode decimal digits.
     */
    private static Long parseLongOrNull(String value) {
        int idx;
        int numberLength = value.length();
        if (numberLength == 0) {
            return null;
        }
        char firstIndicator = value.charAt(0);
        boolean isNegative;
        long limit = -9223372036854775807L;
        if (firstIndicator < '0') {
            if (numberLength == 1) {
                return null;
            }
            switch (firstIndicator) {
                case '-':
                    limit = Long.MIN_VALUE;
                    idx = 1;
                    isNegative = true;
                    break;
                case '+':
                    idx = 1;
                    isNegative = false;
                    break;
                default:
                    return null;
            }
        } else {
            idx = 0;
            isNegative = false;
        }
        long result = 0;
        // -Long.MAX_VALUE / 36, narrowed to the radix 10 bound on first need
        long limitBeforeMul = -256204778801521550L;
        while (idx < numberLength) {
            int digit = Character.digit((int) value.charAt(idx), 10);
            if (digit < 0) {
                return null;
            }
            // The first time result drops below the coarse bound, the bound is narrowed once to
            // limit / 10. Dropping below it after that means the multiplication by 10 would
            // overflow.
            if (result < limitBeforeMul) {
                if (limitBeforeMul != -256204778801521550L) {
                    return null;
                }
                limitBeforeMul = limit / 10;
                if (result < limitBeforeMul) {
                    return null;
                }
            }
            result *= 10;
            // Checks that result - digit stays at or above limit. For "9223372036854775808", the
            // last step compares -9223372036854775800 with -Long.MAX_VALUE + 8 and fails. With a
            // leading '-', the limit is Long.MIN_VALUE, so the same digits are accepted.
            if (result < limit + digit) {
                return null;
            }
            result -= digit;
            idx++;
        }
        return isNegative ? result : -result;
    }
    /**
     * Returns 0 when json is null, the key is empty, or the key is missing or JSON null. getInt
     * still throws JSONException when the value is not numeric.
     */
    public static int getIntOrDefault(JSONObject json, String key) throws JSONException {
        int value = 0;
        if (json != null && !TextUtils.isEmpty(key) && !json.isNull(key)) {
            value = json.getInt(key);
        }
        return value;
    }

    /**
     * Returns null in the same cases as getIntOrDefault, and still throws JSONException when the
     * value is not an array.
     */
    public static JSONArray getJsonArrayOrNull(JSONObject json, String key) throws JSONException {
        JSONArray value = null;
        if (json != null && !TextUtils.isEmpty(key) && !json.isNull(key)) {
            value = json.getJSONArray(key);
        }
        return value;
    }

    public static String getStringOrNull(JSONObject json, String key) throws JSONException {
        String value = null;
        if (json != null && !TextUtils.isEmpty(key) && !json.isNull(key)) {
            value = json.getString(key);
        }
        return value;
    }

    /**
     * Performs the RC4 key-scheduling step. The key material is the 13-char prefix, then the key,
     * then the 8-char suffix, repeated cyclically to fill 256 entries. The state starts as 0..255
     * and is permuted by swaps. For example, a 3-char key gives 24 chars of material, so temp[i] =
     * rctx1[i % 24]. A null key uses the 21 chars of prefix and suffix only.
     */
    public static char[] createCipherState(char[] key) {
        char[] keyBuffer = new char[256];
        char[] temp = new char[256];
        char[] rctx1 = new char[(key != null ? (key.length + 8 + 13) : 21)];
        char[] start = "KEY_PREFIX_XX".toCharArray();
        NetworkUtils.copyChars(rctx1, 0, start, 0, 13);
        int offset = 13;
        if (key != null) {
            NetworkUtils.copyChars(rctx1, 13, key, 0, key.length);
            offset = 13 + key.length;
        }
        char[] end = "KEY_SUFX".toCharArray();
        NetworkUtils.copyChars(rctx1, offset, end, 0, 8);
        offset += 8;
        for (int i = 0; i < temp.length; i++) {
            temp[i] = rctx1[i % offset];
            keyBuffer[i] = (char) (i & 0xff);
        }
        int j = 0;
        for (int i = 0; i < temp.length; i++) {
            j = (j + keyBuffer[i] + temp[i]) & 0xff;
            char char_key = keyBuffer[i];
            keyBuffer[i] = keyBuffer[j];
            keyBuffer[j] = char_key;
        }
        return keyBuffer;
    }
    /**
     * A single character is treated as the low nibble, so "f" reads as "0f". Only the first two
     * characters are used, and results above 127 wrap to negative, so "ff" gives -1. An empty
     * string throws StringIndexOutOfBoundsException.
     */
    public static byte parseHexByte(String str) {
        if (str == null) {
            return 0x00;
        }
        if (str.length() == 1) {
            str = TextBuilder.concat("0", str);
        }
        int value1 = Character.digit(str.charAt(0), 16) << 4;
        int value2 = Character.digit(str.charAt(1), 16);
        int value = value1 + value2;
        return (byte) value;
    }
    /**
     * The byte is sign-extended before masking, so for a negative value every bitIndex from 7 up
     * to 63 reports set. Indexes 0 to 7 match the byte's own bits.
     */
    public static boolean isBitSet(byte value, int bitIndex) {
        long mask = 1L << bitIndex;
        return (value & mask) != 0;
    }

    /**
     * Posts message 531 to the TimerManager singleton with both int arguments 0 and Boolean.TRUE
     * as payload.
     */
    public static void sendFlagUpdate() {
        TimerManager tmr = TimerManager.getInstance();
        tmr.sendMessage(531, 0, 0, Boolean.TRUE);
    }

    /**
     * errorCode 0 or below adds no S field, 1 adds S=ok, and larger codes add S=err followed by
     * errorCode - 1. For example, errorCode 3 gives "ID=x&I=y&S=err2&T=4".
     */
    public static String formatResponse(int errorCode, String iteration, String size) {
        String res = "";
        if (errorCode > 0) {
            if (errorCode == 1) {
                res = String.format("ID=%s&I=%s&S=ok&%s", iteration, size, "T=4");
            } else {
                res = String.format("ID=%s&I=%s&S=err%d&%s", iteration, size, errorCode - 1, "T=4");
            }
        } else {
            res = String.format("ID=%s&I=%s&%s", iteration, size, "T=4");
        }
        return res;
    }

    /**
     * The parameter number is index + 1. The value is appended unescaped, and null gives an empty
     * value. For example, index 0 with "ab" gives "P1=ab&".
     */
    public static String buildParam(char[] value, int index) {
        StringBuilder builder = new StringBuilder();
        builder.append("P");
        builder.append(index + 1);
        builder.append('=');
        if (value != null) {
            builder.append(String.valueOf(value));
        }
        return builder.append('&').toString();
    }

    /**
     * Unlike buildParam, it escapes newline and carriage return as backslash sequences and
     * percent-encodes '+', '=', '%' and '&'. A null or empty array gives the value "0". For
     * example, index 1 with "a&b" gives "P2=a%26b&". Chars are unsigned, so the loop's > '\0' test
     * means "not NUL".
     */
    public static String buildFormField(char[] value, int index) {
        StringBuilder builder = new StringBuilder().append("P").append(index + 1).append('=');
        String encoded;
        if (value != null && value.length > 0) {
            StringBuilder escaped = new StringBuilder();
            // stops at the first NUL character
            for (int remaining = value.length, idx = 0; remaining > 0 && value[idx] > '\0'; remaining--, idx++) {
                char c = value[idx];
                switch (c) {
                    case '\n':
                        escaped.append('\\');
                        escaped.append('n');
                        break;
                    case '\r':
                        escaped.append('\\');
                        escaped.append('r');
                        break;
                    case '+':
                        escaped.append("%2B");
                        break;
                    case '=':
                        escaped.append("%3D");
                        break;
                    case '%':
                        escaped.append("%25");
                        break;
                    case '&':
                        escaped.append("%26");
                        break;
                    default:
                        escaped.append(c);
                        break;
                }
            }
            encoded = escaped.toString();
        } else {
            encoded = "0";
        }
        return builder.append(encoded).append('&').toString();
    }

    /**
     * Returns null for null or empty data; a null key throws NullPointerException. The output
     * length is rounded up to a multiple of 8. For example, 13 chars give 16 bytes: one full block
     * and one 5-char tail. Each block starts from a fresh copy of the same key state, so every
     * block is XORed with the same 8-char keystream.
     */
    public static byte[] encryptWithKey(String key, char[] data) {
        final int EMSGSIZE = 8;
        int sidx = 0;
        int slen = 0;
        if (data != null && data.length >= 1) {
            char[] cipher_key = createCipherState(key.toCharArray());

            char[] rc4 = new char[cipher_key.length];
            char[] rc4view = new char[EMSGSIZE];

            int remainder = data.length % EMSGSIZE;

            slen = data.length;
            int newLen = slen;
            if (remainder > 0) {
                newLen = newLen - remainder + EMSGSIZE;
            }

            byte[] retVal = new byte[newLen];

            int cipherSize = slen;
            while (cipherSize >= EMSGSIZE) {
                // applyKeystreamXor mutates the state it is given, so the pristine cipher_key is
                // copied into rc4 before each block.
                NetworkUtils.copyState(rc4, cipher_key, cipher_key.length);
                NetworkUtils.copyChars(rc4view, 0, data, sidx, EMSGSIZE);
                applyKeystreamXor(rc4, rc4view, EMSGSIZE);
                System.arraycopy(NetworkUtils.charsToBytes(rc4view, 0, EMSGSIZE), 0, retVal, sidx, EMSGSIZE);
                cipherSize -= EMSGSIZE;
                sidx += EMSGSIZE;
            }

            if (cipherSize > 0) {
                NetworkUtils.copyState(rc4, cipher_key, cipher_key.length);
                // The tail block is reset with fillChars before the remaining chars are copied in,
                // so its unused slots do not carry chars from the previous block.
                NetworkUtils.fillChars(rc4view, 0, EMSGSIZE);
                NetworkUtils.copyChars(rc4view, 0, data, sidx, cipherSize);
                applyKeystreamXor(rc4, rc4view, EMSGSIZE);
                System.arraycopy(NetworkUtils.charsToBytes(rc4view, 0, EMSGSIZE), 0, retVal, sidx, EMSGSIZE);
            }
            return retVal;
        }
        return null;
    }
    public static float distance(float x1, float y1, float x2, float y2) {
        float x = x2 - x1;
        float y = y2 - y1;
        return (float) Math.hypot((double) x, (double) y);
    }
    public static float lerp(float start, float end, float amount) {
        return (1 - amount) * start + amount * end;
    }
    /**
     * The first len bytes of data are skipped as a header, and the rest is decrypted in 8-byte
     * blocks, each with a fresh key-state copy as in encryptWithKey. Returns null when data is
     * empty or shorter than len. For example, 20 bytes with len 4 give two cipher blocks. Each
     * block's text stops at its first NUL, but the next block is still appended.
     */
    public static String decryptWithKey(String key, byte[] data, int len) {
        final int EMSGSIZE = 8;
        String retVal = null;
        int data_len = data.length;
        if (data_len >= 1 && data_len >= len) {
            char[] cipher_key = createCipherState(key.toCharArray());

            char[] rc4 = new char[cipher_key.length];
            char[] rc4view = new char[EMSGSIZE];

            int cipherSize = data.length - len;

            char[] btemp = NetworkUtils.bytesToChars(data, len, data.length - len);

            StringBuilder sb = new StringBuilder();
            int sidx = 0;
            while (cipherSize >= EMSGSIZE) {
                NetworkUtils.copyState(rc4, cipher_key, cipher_key.length);
                NetworkUtils.copyChars(rc4view, 0, btemp, sidx, EMSGSIZE);

                applyKeystreamXor(rc4, rc4view, EMSGSIZE);
                appendUntilNul(sb, rc4view);

                cipherSize -= EMSGSIZE;
                sidx += EMSGSIZE;
            }

            if (cipherSize > 0) {
                NetworkUtils.copyState(rc4, cipher_key, cipher_key.length);

                NetworkUtils.fillChars(rc4view, 0, EMSGSIZE);
                NetworkUtils.copyChars(rc4view, 0, btemp, sidx, cipherSize);

                applyKeystreamXor(rc4, rc4view, EMSGSIZE);
                appendUntilNul(sb, rc4view);
            }
            retVal = sb.toString();
        }
        return retVal;
    }

    /**
     * Runs the RC4 output step for EMSGSIZE chars, with both indexes starting at 0 on every call.
     * The state array is permuted in place, so a caller wanting the same keystream again must pass
     * a fresh copy. The XOR is applied to rc4view in place, and the same array is returned.
     */
    public static char[] applyKeystreamXor(char[] cipher_key, char[] rc4view, int EMSGSIZE) {
        int idx = 0;
        int j = 0;
        for (int i = 0; i < EMSGSIZE; i++) {
            idx = (idx + 1) & 0xff;

            char char_key = cipher_key[idx];
            j = (j + char_key) & 0xff;
            cipher_key[idx] = cipher_key[j];

            cipher_key[j] = (char) (char_key);
            char_key = cipher_key[(char_key + cipher_key[idx]) & 0xff];

            rc4view[i] = (char) (rc4view[i] ^ char_key);
        }
        return rc4view;
    }

    /**
     * Copies chars until the first NUL or the end of src, whichever comes first.
     */
    public static void appendUntilNul(StringBuilder sb, char[] src) {
        for (char c : src) {
            if (c == '\0') break;
            sb.append(c);
        }
    }

    public static String concatStrings(String a, Object b) {
        return a + b;
    }

    /**
     * An explicit charset wins over isUtf8. With neither, the bytes are decoded as code page 437.
     * If that charset is unavailable, the platform default charset is used instead.
     */
    public static String decodeBytes(byte[] bytes, boolean isUtf8, Charset charset) {
        if (charset != null) {
            return new String(bytes, charset);
        }
        if (isUtf8) {
            return new String(bytes, StandardCharsets.UTF_8);
        }
        try {
            return new String(bytes, "Cp437");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    /**
     * The result is sized to buffer.limit() because the encoder's backing array can be larger than
     * the encoded bytes. The fallback keeps only the low 8 bits of each char.
     */
    public static byte[] encodeChars(char[] chars) {
        try {
            ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
            byte[] bytes = new byte[buffer.limit()];
            buffer.get(bytes);
            return bytes;
        } catch (Exception e) {
            byte[] bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                bytes[i] = (byte) chars[i];
            }
            return bytes;
        }
    }

    /**
     * Returns 3 unless a "RET=" marker supplies a value, which is the following char minus '0',
     * masked to 0-255. A non-digit therefore gives an out-of-range value, for example 'A' gives
     * 17. When "ID=" is found, ID is cleared, up to 4 digits are copied into it, and the method
     * returns at once, so a RET= after the ID is never read. ID needs room for 4 chars.
     */
    public static int parseResponseCode(char[] recv, char[] ID, int len) {
        int retCode = 3;
        int IDSize = 0;
        if (len > recv.length) {
            len = recv.length;
        }
        for (int i = 0; i < len; ++i) {
            if (recv[i] == 'R') {
                if (NetworkUtils.compareChars(recv, i, "RET=".toCharArray(), 0, 4) == 0) {
                    i += 4;
                    if (i < len) {
                        retCode = (recv[i] - '0') & 255;
                    }
                }
            } else if (recv[i] == 'I' && NetworkUtils.compareChars(recv, i, "ID=".toCharArray(), 0, 3) == 0) {
                NetworkUtils.fillChars(ID, 0, ID.length);
                i += 3;
                while (i < len && (recv[i] >= '0' && recv[i] <= '9')) {
                    ID[IDSize++] = recv[i++];
                    if (IDSize >= 4) {
                        break;
                    }
                }
                return retCode;
            }
        }
        return retCode;
    }

    /**
     * Parses an INI-like script. "[n]" sets the section number, and key=value lines end at '\n'. A
     * "command" value is stored in data as chars converted from its UTF-8 bytes. A later
     * "datamode" line calls ParamReader.readParam with section - 1, and its own value text is
     * discarded. Keys match case-insensitively but are not trimmed. A final line with no trailing
     * newline is never applied. For example, "[2]\ncommand=AT\ndatamode=1\n" reads with section
     * index 1.
     */
    public static boolean applyCommandScript(Preferences device, String script) {
        char[] chars = script.toCharArray();
        ParseState data = new ParseState();
        int length = chars.length;
        StringBuilder builder = new StringBuilder();
        int i = 0;
        boolean sent = false;
        boolean inValue = false;
        boolean isCommand = false;
        boolean isDataMode = false;
        int section = 0;
        while (i < length) {
            if (inValue) {
                if (chars[i] == '\n') {
                    if (isCommand) {
                        byte[] bytes = builder.toString().getBytes(StandardCharsets.UTF_8);
                        char[] commandChars = NetworkUtils.bytesToChars(bytes, 0, bytes.length);
                        if (commandChars != null) {
                            data.value = commandChars;
                            data.index = commandChars.length;
                        } else {
                            data.value = new char[0];
                            data.index = 0;
                        }
                        isCommand = false;
                    } else if (isDataMode) {
                        // The result is true if any readParam call returns non-null, even when
                        // later calls return null.
                        if (ParamReader.readParam(device, data, section - 1, 1, null) != null) {
                            sent = true;
                        }
                        isDataMode = false;
                    }
                    builder.delete(0, builder.length());
                    inValue = false;
                } else if (chars[i] != '\r') {
                    builder.append(chars[i]);
                }
            } else {
                // The index is advanced and the loop continues here, so the '=' is not appended to
                // the key and the shared i++ at the bottom is skipped. Later '=' characters inside
                // the value are kept as text.
                if (chars[i] == '=') {
                    i++;
                    String key = builder.toString();
                    if (!TextUtils.isEmpty(key)) {
                        String lowerKey = key.toLowerCase();
                        if (lowerKey.equals("command")) {
                            isDataMode = false;
                            isCommand = true;
                        } else if (lowerKey.equals("datamode")) {
                            isCommand = false;
                            isDataMode = true;
                        }
                    }
                    builder.delete(0, builder.length());
                    inValue = true;
                    continue;
                }
                // '[' clears any pending key and both modes but keeps data and section, so a
                // command from an earlier section is still used by a later datamode line.
                if (chars[i] == '[') {
                    builder.delete(0, builder.length());
                    inValue = false;
                    isCommand = false;
                    isDataMode = false;
                } else if (chars[i] == ']') {
                    section = NetworkUtils.parseIntOrDefault(builder.toString(), 0);
                    builder.delete(0, builder.length());
                } else if (chars[i] != '\r' && chars[i] != '\n') {
                    builder.append(chars[i]);
                }
            }
            i++;
        }
        return sent;
    }

    /**
     * Appends "Name{hash" with no closing brace, so the caller must finish the text; null appends
     * just "null". Anonymous classes have an empty simple name, so the full name after its last
     * dot is used, for example "Outer$1".
     */
    public static void buildShortClassTag(Object o, StringBuilder builder) {
        String suffix;
        if (o == null) {
            suffix = "null";
        } else {
            String simpleName = o.getClass().getSimpleName();
            if (simpleName.length() <= 0) {
                simpleName = o.getClass().getName();
                int lastIndexOf = simpleName.lastIndexOf('.');
                if (lastIndexOf > 0) {
                    simpleName = simpleName.substring(lastIndexOf + 1);
                }
            }
            builder.append(simpleName);
            builder.append('{');
            suffix = Integer.toHexString(System.identityHashCode(o));
        }
        builder.append(suffix);
    }

    /**
     * The placeholder lasts as long as the longest start delay plus duration. For example, 100 +
     * 300 and 0 + 250 give 400. Inserting it at index 0 modifies the given list, so the list must
     * support add; a fixed-size list from listOf would throw UnsupportedOperationException.
     */
    public static void playTogether(AnimatorSet set, List<Animator> animators) {
        int size = animators.size();
        long totalDuration = 0L;
        for (int i = 0; i < size; i++) {
            Animator animator = animators.get(i);
            long startDelay = animator.getStartDelay();
            totalDuration = Math.max(totalDuration, animator.getDuration() + startDelay);
        }
        // an empty animator that spans the whole set
        Animator placeholder = ValueAnimator.ofInt(0, 0);
        placeholder.setDuration(totalDuration);
        animators.add(0, placeholder);
        set.playTogether(animators);
    }

    /**
     * An end of stream on the first read counts as 0 bytes. At most 14 further reads follow,
     * stopping early at -1. The method throws IOException unless the buffer ends up completely
     * filled, so a successful return always equals buffer.length.
     */
    public static int readFully(InputStream stream, byte[] buffer) throws IOException {
        int read = Math.max(stream.read(buffer), 0);
        if (read != buffer.length) {
            int remaining = buffer.length - read;
            int count = 0;
            for (int attempt = 1; read < buffer.length && count != -1 && attempt < 15; attempt++) {
                count = stream.read(buffer, read, remaining);
                if (count > 0) {
                    read += count;
                    remaining -= count;
                }
            }
            if (read != buffer.length) {
                throw new IOException("Cannot read fully into byte buffer");
            }
        }
        return read;
    }

    /**
     * Loops until length bytes arrive or the stream ends. Returns -1 only when nothing was read,
     * otherwise the partial count. A length of 0 returns before the bounds check, so it never
     * throws for an offset past the buffer.
     */
    public static int readBlock(InputStream stream, byte[] buffer, int offset, int length) throws IOException {
        if (offset < 0) {
            throw new IllegalArgumentException("Negative offset");
        }
        if (length < 0) {
            throw new IllegalArgumentException("Negative length");
        }
        int total = 0;
        if (length == 0) {
            return 0;
        }
        if (offset + length > buffer.length) {
            throw new IllegalArgumentException("Length greater than buffer size");
        }
        int read;
        for (; total != length; total += read) {
            read = stream.read(buffer, offset + total, length - total);
            if (read == -1) {
                if (total == 0) {
                    return -1;
                }
                return total;
            }
        }
        return total;
    }

    /**
     * Works on a duplicate, so the caller's position and byte order are unchanged. It walks the
     * font's big-endian table directory: a 4-byte version, a 16-bit table count, 6 skipped bytes,
     * then 16-byte records of tag, checksum, offset and length. More than 100 tables is rejected.
     */
    public static androidx.emoji2.text.flatbuffer.MetadataList readMetadata(ByteBuffer buffer) throws IOException {
        ByteBuffer view = buffer.duplicate();
        view.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) view).position(view.position() + 4);
        int tableCount = view.getShort() & 0xffff;
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        ((Buffer) view).position(view.position() + 6);
        long metaOffset = -1L;
        for (int t = 0; t < tableCount; t++) {
            int tag = view.getInt();
            ((Buffer) view).position(view.position() + 4);
            long offset = view.getInt() & 0xffffffffL;
            ((Buffer) view).position(view.position() + 4);
            // 'meta' table
            if (1835365473 == tag) {
                metaOffset = offset;
                break;
            }
        }
        if (metaOffset != -1L) {
            // Moves to the absolute offset of the meta table; the 12 bytes skipped next precede
            // its data-map count. Each data map has a tag, an offset relative to the meta table,
            // and a length.
            int skip = (int) (metaOffset - view.position());
            ((Buffer) view).position(view.position() + skip);
            ((Buffer) view).position(view.position() + 12);
            long dataMapCount = view.getInt() & 0xffffffffL;
            for (int m = 0; m < dataMapCount; m++) {
                int tag = view.getInt();
                long dataOffset = view.getInt() & 0xffffffffL;
                view.getInt();
                // 'Emji' or 'emji' data map
                if (1164798569 == tag || 1701669481 == tag) {
                    ((Buffer) view).position((int) (dataOffset + metaOffset));
                    androidx.emoji2.text.flatbuffer.MetadataList metadata = new androidx.emoji2.text.flatbuffer.MetadataList();
                    // The data found there is a little-endian flatbuffer whose first int is the
                    // offset of the root table from the current position.
                    view.order(ByteOrder.LITTLE_ENDIAN);
                    int rootOffset = view.getInt(view.position());
                    metadata.__init(view.position() + rootOffset, view);
                    return metadata;
                }
            }
        }
        throw new IOException("Cannot read metadata.");
    }

    /**
     * Returns 0 when granted, -1 when the plain permission check fails or no package can be found
     * for the uid, and -2 when the permission's app op is not in mode 0 (allowed). Permissions
     * with no app op are granted on the plain check alone. On API 29 and above the op is checked
     * for the calling uid, and then for this process's own op package only if that first result is
     * allowed.
     */
    public static int checkPermission(Context context, String permission) {
        int myPid = android.os.Process.myPid();
        int myUid = android.os.Process.myUid();
        String packageName = context.getPackageName();
        int checkPermission = context.checkPermission(permission, myPid, myUid);
        int result = -1;
        if (checkPermission != -1) {
            String op = AppOpsManager.permissionToOp(permission);
            if (op != null) {
                if (packageName == null) {
                    String[] packagesForUid = context.getPackageManager().getPackagesForUid(myUid);
                    if (packagesForUid == null || packagesForUid.length <= 0) {
                        return result;
                    }
                    packageName = packagesForUid[0];
                }
                int currentUid = android.os.Process.myUid();
                String currentPackage = context.getPackageName();
                int mode;
                if (currentUid == myUid && androidx.core.util.ObjectsCompat.equals(currentPackage, packageName)) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        AppOpsManager manager = context.getSystemService(AppOpsManager.class);
                        mode = manager.checkOpNoThrow(op, Binder.getCallingUid(), packageName);
                        if (mode == 0) {
                            mode = manager.checkOpNoThrow(op, myUid, context.getOpPackageName());
                        }
                    } else {
                        mode = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, packageName);
                    }
                } else {
                    mode = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(op, packageName);
                }
                if (mode != 0) {
                    return -2;
                }
            }
            result = 0;
        }
        return result;
    }


}
