/*
 * Locates a table's vtable in a ByteBuffer so its 16-bit entries can be read. init must be called
 * before getShortSlot, and a null buffer leaves every offset at zero.
 */
package app.table;

import java.nio.ByteBuffer;

import androidx.emoji2.text.flatbuffer.Utf8;

public class Table {
    public int pos;
    public int vtable;
    public int vtableLength;
    public ByteBuffer buffer;

    public Table() {
        Utf8.getDefault();
    }

    /**
     * Offsets at or past the vtable length read as 0; for example, length 8 with offset 8 gives 0.
     */
    public int getShortSlot(int offset) {
        return offset < this.vtableLength ? (int) this.buffer.getShort(this.vtable + offset) : 0;
    }

    // The vtable lies at the position minus the int stored there; its first short is its length.
    public void init(int position, ByteBuffer byteBuffer) {
        int length;
        this.buffer = byteBuffer;
        if (byteBuffer != null) {
            this.pos = position;
            this.vtable = position - byteBuffer.getInt(position);
            length = this.buffer.getShort(this.vtable);
        } else {
            length = 0;
            this.pos = 0;
            this.vtable = 0;
        }
        this.vtableLength = length;
    }
}
