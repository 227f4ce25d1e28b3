/*
 * Holds a mutable name/value string pair that orders by name, then by value, and equals another
 * pair only when both strings match.
 */
package app.download;

import java.io.Serializable;

public class NameValuePair implements Serializable, Comparable<Object> {

    public String name;
    public String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public int compareTo(Object val) {
        NameValuePair p = (NameValuePair) val;
        // A non-pair argument throws ClassCastException, and a null name or value throws
        // NullPointerException. Values compare as text: "2" against "10" gives a positive result,
        // so (a,10) sorts before (a,2).
        int result = this.name.compareTo(p.name);
        if (result == 0)
            result = this.value.compareTo(p.value);

        return result;
    }

    @Override
    public boolean equals(Object val) {
        if (val == null) {
            return false;
        }
        if (this == val) {
            return true;
        }
        if (val instanceof NameValuePair) {
            NameValuePair that = (NameValuePair) val;
            if (this.name.equals(that.name)) {
                if (this.value.equals(that.value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
