/*
 * Declares one int signal code, SIG_MODULE_PRINT_SIG, equal to 0x101.
 */
package com.evsavex.gcprint.type;

public interface print_signal_t {
    int SIG_MODULE_PRINT_SIG = 0x101;
}
