/*
 * Holds one printer link's adapter, address, socket and output stream. write sends the first len
 * bytes of a buffer through the stream and returns false when no stream is set or the write throws
 * IOException.
 */
package bluetooth.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;

public class BluetoothConnection {
    public BluetoothAdapter adapter;
    public String address;
    public BluetoothSocket socket;
    public OutputStream output;

    public BluetoothConnection() {
        adapter = null;
        address = null;
    }

    public boolean write(byte[] bytes, int len) {
        OutputStream output = this.output;
        if (output == null) {
            return false;
        }
        try {
            output.write(bytes, 0, len);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
