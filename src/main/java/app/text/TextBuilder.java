package app.text;

import java.util.Map;

import app.settings.SettingItem;

/**
 * String building helpers.
 */
public class TextBuilder {
    public static StringBuilder start(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder startWith(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder create(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builderOf(String s) {
        return new StringBuilder(s);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String surround(String a, String b, String c) {
        return a + b + c;
    }

    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    public static String combine(String a, String b, String c) {
        return a + b + c;
    }

    public static String toOutputPath(String path, String sep) {
        return path;
    }

    /**
     * Appends value, separator, the next key and its equals sign: "1;r0Sp=".
     */
    public static StringBuilder appendField(StringBuilder sb, int value, String sep, String nextKey, String eq) {
        return sb.append(value).append(sep).append(nextKey).append(eq);
    }

    /**
     * Puts the default of key into m and returns next, so defaults can be chained.
     */
    public static int newEntry(int type, Object def, Map<Integer, SettingItem> m, int key, int next) {
        m.put(key, new SettingItem(type, def));
        return next;
    }

    public static int newRefEntry(int type, int def, Map<Integer, SettingItem> m, int key, int next) {
        return newEntry(type, def, m, key, next);
    }
}
