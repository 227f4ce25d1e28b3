/*
 * Immutable pair of a text and a wrap flag; the last constructor argument is ignored.
 */
package app.driver;

public class TextStyle {
    public final boolean wrap;

    public final String text;

    public TextStyle(String text, boolean wrap, TextStyle source) {
        this.text = text;
        this.wrap = wrap;
    }
}
