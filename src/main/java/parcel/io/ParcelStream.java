/*
 * Serializes values into a Parcel as tagged fields and reads them back by id. Each field starts
 * with a 4-byte length, which is back-patched when the field ends, and a 4-byte id.
 * writeFieldHeader closes the previous field, so only the last field needs an explicit
 * finishField. skipToField hops from header to header up to dataEnd, and createChild nests a
 * stream that shares the method and class caches.
 */
package parcel.io;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

import java.lang.reflect.Method;

import util.IndentUtils;

/**
 * Reads and writes fields of a Parcel, each field prefixed by its length and id.
 */
public class ParcelStream extends AbstractParcelStream {
    /**
     * Parcel position of each written field's header, keyed by field id, so finishField can return
     * to it and patch the length.
     */
    public final SparseIntArray fieldOffsets;
    public final int dataEnd;
    public final int dataStart;
    /**
     * Offset of the next unread field header; skipToField moves it past a whole field, header
     * included.
     */
    public int readPosition;
    public final String prefix;
    public final Parcel parcel;
    /**
     * Id of the field being written, or -1 before the first header, in which case finishField does
     * nothing.
     */
    public int currentField;
    public int fieldId;

    public ParcelStream(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<String, Method>(), new ArrayMap<String, Method>(), new ArrayMap<String, Class>());
    }

    public ParcelStream(Parcel parcel, int i, int i2, String str, ArrayMap<String, Method> arrayMap, ArrayMap<String, Method> arrayMap2, ArrayMap<String, Class> arrayMap3) {
        super(arrayMap, arrayMap2, arrayMap3);
        fieldOffsets = new SparseIntArray();
        currentField = -1;
        readPosition = 0;
        fieldId = -1;
        this.parcel = parcel;
        dataStart = i;
        dataEnd = i2;
        readPosition = i;
        prefix = str;
    }

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        // A length of -1 marks null, matching what writeByteArray writes for a null array.
        int readInt = parcel.readInt();
        if (readInt < 0) {
            return null;
        }
        byte[] bArr = new byte[readInt];
        parcel.readByteArray(bArr);
        return bArr;
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return (T) parcel.readParcelable(ParcelStream.class.getClassLoader());
    }

    @Override
    public void writeBoolean(boolean z) {
        parcel.writeInt(z ? 1 : 0);
    }

    @Override
    public void writeByteArray(byte[] bArr) {
        if (bArr != null) {
            parcel.writeInt(bArr.length);
            parcel.writeByteArray(bArr);
            return;
        }
        parcel.writeInt(-1);
    }

    @Override
    public void writeCharSequence(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, parcel, 0);
    }

    @Override
    public void writeInt(int i) {
        parcel.writeInt(i);
    }

    @Override
    public void writeParcelable(Parcelable parcelable) {
        parcel.writeParcelable(parcelable, 0);
    }

    @Override
    public void writeString(String str) {
        parcel.writeString(str);
    }
    @Override
    public void writeFieldHeader(int i) {
        finishField();
        currentField = i;
        int dataPosition = parcel.dataPosition();
        fieldOffsets.put(i, dataPosition);
        parcel.writeInt(0);
        parcel.writeInt(i);
    }
    @Override
    public void finishField() {
        int i = currentField;
        if (i >= 0) {
            // The length covers the 8-byte header plus the body: a header at 40 with a 12-byte
            // body ends at 60, so 20 is written.
            int i2 = fieldOffsets.get(i);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(i2);
            parcel.writeInt(dataPosition - i2);
            parcel.setDataPosition(dataPosition);
        }
    }

    @Override
    public AbstractParcelStream createChild() {
        // The child starts at the current parcel position. If a field has been skipped to,
        // readPosition already points past it, so the child ends where that field ends; otherwise
        // it inherits dataEnd.
        return new ParcelStream(parcel, parcel.dataPosition(), this.readPosition == this.dataStart ? this.dataEnd : this.readPosition, IndentUtils.concat(new StringBuilder(), prefix, "  "), readCache, writeCache, classCache);
    }
    @Override
    public boolean skipToField(int i) {
        while (true) {
            int i2 = readPosition;
            int i3 = dataEnd;
            boolean z = true;
            if (i2 < i3) {
                int i4 = fieldId;
                if (i4 != i) {
                    // Ids are compared as decimal strings: with fieldId -1 and target 3, "-1"
                    // sorts before "3", so scanning goes on. A larger string ends the search with
                    // false.
                    if (String.valueOf(i4).compareTo(String.valueOf(i)) > 0) {
                        return false;
                    }
                    parcel.setDataPosition(readPosition);
                    int readInt = parcel.readInt();
                    fieldId = parcel.readInt();
                    // The stored length includes the header, so this lands on the next field's
                    // header.
                    readPosition += readInt;
                } else {
                    return true;
                }
            } else {
                if (fieldId != i) {
                    z = false;
                }
                return z;
            }
        }
    }
}
