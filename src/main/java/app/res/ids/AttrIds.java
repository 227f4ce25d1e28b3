/*
 * Integer resource ids for view and font attributes, as static final fields for code that resolves
 * styled attributes by id. Three of them are assigned in the static block rather than at
 * declaration, so they are not compile-time constants, and other classes read them at run time
 * instead of copying the number in.
 */
package app.res.ids;

public final class AttrIds {
    public static final int alpha;
    public static final int font = 2130969022;
    public static final int fontProviderAuthority = 2130969024;
    public static final int fontProviderCerts = 2130969025;
    public static final int fontProviderFetchStrategy = 2130969026;
    public static final int fontProviderFetchTimeout = 2130969027;
    public static final int fontProviderPackage = 2130969028;
    public static final int fontProviderQuery = 2130969029;
    public static final int fontProviderSystemFontFamily = 2130969030;
    public static final int fontStyle = 2130969031;
    public static final int fontVariationSettings = 2130969032;
    public static final int fontWeight = 2130969033;
    public static final int lStar;
    public static final int nestedScrollViewStyle;
    public static final int queryPatterns = 2130969385;
    public static final int shortcutMatchRequired = 2130969425;
    public static final int ttcIndex = 2130969654;

    static {
        alpha = 2130968620;
        lStar = 2130969124;
        nestedScrollViewStyle = 2130969324;
    }
}
