package util;

/**
 * Appends two strings to a builder and returns its text.
 */
public class IndentUtils {
    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return appendAndBuild(sb, a, b);
    }

    public static String join(StringBuilder sb, String a, String b) {
        return appendAndBuild(sb, a, b);
    }
}
