/*
 * Looks up a value by exact name in a static list of name/value pairs, scanning while holding the
 * EMPTY_BYTES monitor; the first matching pair wins.
 */
package app.download;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * {link HeaderUtils} looks up values among the registered name/value pairs.
 */
public class HeaderUtils {

    public static final byte[] EMPTY_BYTES = new byte[0];

    public static final List<NameValuePair> pairs = new ArrayList<>();

    /**
     * Get the string value with the specified name.
     */
    public static String findValue(String name) {
        if (name == null) {
            return null;
        }
        List<NameValuePair> pairs = HeaderUtils.pairs;
        // An empty list returns null without taking the lock.
        if (pairs.size() > 0) {
            synchronized (EMPTY_BYTES) {
                Iterator<NameValuePair> iterator = pairs.iterator();
                while (iterator.hasNext()) {
                    NameValuePair pair = iterator.next();
                    String value = pair.name;
                    // contains plus equal length amounts to an exact, case-sensitive match: for
                    // name "Host", "X-Host" contains it but has length 6, not 4, so it is skipped.
                    if (value != null && value.contains(name) && value.length() == name.length()) {
                        return pair.value;
                    }
                }
            }
        }
        return null;
    }
}
