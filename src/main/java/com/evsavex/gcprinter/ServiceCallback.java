package com.evsavex.gcprinter;

/**
 * Told by PrinterClient when the print service binds or unbinds, and when all queued data was sent.
 */
public interface ServiceCallback {
    void onServiceConnected();

    void onServiceDisconnected();

    void onSendFinish(boolean ok);
}
