/*
 * Runnable that tells the given thread listener the print thread has started, passing the
 * printer's own listener. The call is skipped if the printer is already stopped when the runnable
 * runs.
 */
package app.driver;

import com.evsavex.gcprinter.GCAndroidPrint;
import com.evsavex.gcprinter.GCThreadListener;

public class ThreadStartNotifier implements Runnable {
    public final GCAndroidPrint printer;
    public final GCThreadListener listener;

    public ThreadStartNotifier(GCAndroidPrint printer, GCThreadListener listener) {
        this.printer = printer;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!GCAndroidPrint.getStopped(printer)) {
            this.listener.onStartThread(GCAndroidPrint.getListener(printer));
        }
    }
}
