/*
 * Integer paper-width codes: 1 for the 80 mm size and 0 for the 58 mm size.
 */
package com.evsavex.gcprint.type;

public interface PaperType {
    int Size80mm = 1;
    int Size58mm = 0;
}
