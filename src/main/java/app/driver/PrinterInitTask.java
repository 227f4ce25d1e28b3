/*
 * Runnable that calls connect on the printer client, passing that client's own service callback.
 */
package app.driver;

import com.evsavex.gcprinter.PrinterClient;

public class PrinterInitTask implements Runnable {
    public final PrinterClient printer;

    public PrinterInitTask(PrinterClient printer) {
        this.printer = printer;
    }

    @Override
    public void run() {
        this.printer.connect(PrinterClient.getServiceCallback(this.printer));
    }
}
