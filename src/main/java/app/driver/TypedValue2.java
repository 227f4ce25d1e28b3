/*
 * Mutable pair of an int type tag and an arbitrary value.
 */
package app.driver;

public class TypedValue2 {
    public Object value;

    public int type;

    public TypedValue2(int type, Object value) {
        this.type = type;
        this.value = value;
    }
}
