package prefs;

/**
 * A parameter value on its way into or out of a Preferences: value holds index chars.
 */
public class ParseState {
    public char[] value;
    public int index;
}
