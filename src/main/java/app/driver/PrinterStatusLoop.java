/*
 * Long-running loop for the printer client. It marks the client started and, until stopping,
 * applies settings while the client is enabled but not initialized. It then drains the job queue
 * and waits for new tasks.
 */
package app.driver;

import com.evsavex.gcprinter.PrinterClient;

public class PrinterStatusLoop implements Runnable {
    public final PrinterClient printer;

    public PrinterStatusLoop(PrinterClient printer, PrinterStatusLoop source) {
        this.printer = printer;
    }

    @Override
    public void run() {
        PrinterClient.setStarted(this.printer, true);
        while (!PrinterClient.isStopping(this.printer)) {
            if (PrinterClient.isEnabled(this.printer)) {
                if (!PrinterClient.isInitialized(this.printer)) {
                    PrinterClient.applySettings(this.printer);
                }
                // An exception while draining is printed and the loop keeps running.
                try {
                    PrinterClient.drainQueue(this.printer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The second stopping check skips the wait once a stop has been requested.
            if (!PrinterClient.isStopping(this.printer)) {
                PrinterClient.awaitTasks(this.printer);
            }
        }
    }
}
