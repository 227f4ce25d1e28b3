/*
 * Body of the printer's worker thread. It zeroes the print rectangle, then loops while the printer
 * is running and not stopped, turning pending line counts into feed calls and page counts into
 * flush calls. When nothing is pending, it calls reset between the wait and continue log lines. On
 * exit it clears the buffered text, image and character data and calls finish.
 */
package app.driver;

import com.evsavex.gcprinter.GCAndroidPrint;

public class PrintWorker implements Runnable {
    public final GCAndroidPrint printer;

    public PrintWorker(GCAndroidPrint printer, PrintWorker source) {
        this.printer = printer;
    }

    @Override
    public void run() {
        GCAndroidPrint.report("[PRN]start");
        // The rectangle's position and font height start at zero before the first job.
        GCAndroidPrint.getRect(printer).bottom = 0;
        GCAndroidPrint.getRect(printer).y = 0;
        GCAndroidPrint.getRect(printer).right = 0;
        GCAndroidPrint.getRect(printer).font_h = 0;
        GCAndroidPrint.setDryRun(printer, true);
        while (GCAndroidPrint.getRunning(printer) && !GCAndroidPrint.getStopped(printer)) {
            if (GCAndroidPrint.getLineCount(printer) > 0) {
                GCAndroidPrint.setHeight(printer, GCAndroidPrint.getLineCount(printer));
            } else if (GCAndroidPrint.getPageCount(printer) > 0) {
                // A single pending page does not set the height; only a count above 1 does.
                if (GCAndroidPrint.getPageCount(printer) > 1) {
                    GCAndroidPrint.setHeight(printer, GCAndroidPrint.getPageCount(printer));
                }
            } else {
                GCAndroidPrint.logMessage(printer, "[PRN]wait");
                GCAndroidPrint.reset(printer);
                GCAndroidPrint.logMessage(printer, "[PRN]continue");
                // If work arrived during reset, the loop restarts so the height step above runs
                // for it; otherwise control falls through to the stop check.
                if (GCAndroidPrint.getLineCount(printer) > 0 || GCAndroidPrint.getPageCount(printer) > 0) {
                    continue;
                }
            }
            if (GCAndroidPrint.getStopped(printer)) {
                break;
            }
            if (GCAndroidPrint.getLineCount(printer) > 0) {
                // Lines take priority over pages. The page count drops by the lines being fed but
                // not below 1: 5 pages and 3 lines leaves 2, while 2 pages and 3 lines leaves 1.
                if (GCAndroidPrint.getPageCount(printer) > 0) {
                    if (GCAndroidPrint.getPageCount(printer) > GCAndroidPrint.getLineCount(printer)) {
                        GCAndroidPrint.setPageCount(printer, GCAndroidPrint.getPageCount(printer) - GCAndroidPrint.getLineCount(printer));
                    } else {
                        GCAndroidPrint.setPageCount(printer, 1);
                    }
                }
                int lines = GCAndroidPrint.getLineCount(printer);
                // The count is copied and zeroed before feed, so the next pass sees only lines
                // added afterwards.
                GCAndroidPrint.setLineCount(printer, 0);
                GCAndroidPrint.feed(printer, lines);
            } else if (GCAndroidPrint.getPageCount(printer) > 0) {
                // Pages are flushed only when no lines are pending.
                GCAndroidPrint.setPageCount(printer, 0);
                GCAndroidPrint.flush(printer);
            }
        }
        GCAndroidPrint.report("[PRN]end");
        GCAndroidPrint.setPendingText(printer, (char[]) null);
        GCAndroidPrint.setImageData(printer, (byte[]) null);
        GCAndroidPrint.setCharData(printer, null);
        GCAndroidPrint.finish(printer);
    }
}
