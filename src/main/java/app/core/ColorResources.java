/*
 * Named int constants for colors; as static finals with literal values they are copied into
 * callers at compile time, so changing one needs callers rebuilt.
 */
package app.core;

public final class ColorResources {

    public static final int deepGray = 2131099702;

    public static final int orange = 2131100232;
    public static final int white = 2131100270;
    public static final int barCenterGreen = 2131099682;
    public static final int barEndGreen = 2131099683;
    public static final int black = 2131099684;
    public static final int gray = 2131099751;
    public static final int lightGray = 2131099759;
}
