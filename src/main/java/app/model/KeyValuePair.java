/*
 * An untyped pair, where a kind string labels an arbitrary payload object.
 */
package app.model;

public class KeyValuePair {
    public String kind;
    public Object payload;
}
