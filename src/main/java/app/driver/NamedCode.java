/*
 * Immutable pair of a name and an int code; the last constructor argument is ignored.
 */
package app.driver;

public class NamedCode {
    public final int code;

    public final String name;

    public NamedCode(String name, int code, NamedCode source) {
        this.name = name;
        this.code = code;
    }
}
