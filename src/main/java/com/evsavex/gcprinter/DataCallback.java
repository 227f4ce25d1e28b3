package com.evsavex.gcprinter;

/**
 * Gets the data the print service sends back for command type 61 (the PDF listener).
 */
public interface DataCallback {
    void onDataResult(int code, byte[] data);
}
