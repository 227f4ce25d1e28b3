package com.evsavex.gcprinter;

/**
 * Gets the data the print service sends back for command type 10 (the Bluetooth listener).
 */
public interface PrintCallback {
    void onData(int code, byte[] data);
}
