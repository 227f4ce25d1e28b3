package concat;

public class StringConcat {
    /**
     * A builder holding s followed by sep, for the caller to append the next part.
     */
    public static StringBuilder joinWith(String s, String sep) {
        return new StringBuilder(s).append(sep);
    }
}
