/*
 * Integer printer-type codes from 0 to 2, plus NULL as -1.
 */
package com.evsavex.gcprint.type;

public interface PrinterType {
    int BLUETOOTH = 1;
    int GT90 = 0;
    int GC_PRINT_ADAPTER = 2;

    int NULL = -1;
}
