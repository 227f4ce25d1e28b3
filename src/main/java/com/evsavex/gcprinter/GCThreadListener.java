package com.evsavex.gcprinter;

/**
 * Runs the print worker in place of a plain Thread.
 */
public interface GCThreadListener {
    void onStartThread(Runnable runnable);
}
