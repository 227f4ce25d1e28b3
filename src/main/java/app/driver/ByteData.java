/*
 * Immutable wrapper around a byte array; the second constructor argument is ignored.
 */
package app.driver;

public class ByteData {
    public final byte[] data;

    public ByteData(byte[] data, ByteData source) {
        this.data = data;
    }
}
