/*
 * Mutable record of print-job counters, a status and a payload; both constructor arguments are
 * ignored, so every field starts at zero or null.
 */
package app.driver;

import com.evsavex.gcprinter.GCAndroidPrint;

public class PrintJobState {
    public PrintJobState(GCAndroidPrint printer, PrintJobState source) {
    }

    public int lineCount;

    public Object payload;

    public int printedLines;

    public int queueLength;

    public int status;

    public int pendingCopies;
}
