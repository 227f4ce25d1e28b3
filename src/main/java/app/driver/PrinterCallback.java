/*
 * Receives results from the remote print service and forwards them to the owning PrinterClient,
 * reached through the connection. Command results update the paper size or signal completion, and
 * exceptions are passed on as message codes. Command data is routed to the data or print callback
 * depending on its type.
 */
package app.driver;

import com.evsavex.administrator.generalprinter.CallbackStub;
import com.evsavex.gcprinter.PrinterClient;

public class PrinterCallback extends CallbackStub {
    public final PrinterServiceConnection connection;

    public PrinterCallback(PrinterServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onPrintResult(int command, int param, String message) {
        // Command 1 is completion, 11 sets the paper width and 12 the paper height from param;
        // other commands are ignored.
        if (command != 1) {
            if (command != 11) {
                if (command == 12) {
                    PrinterClient.setPaperHeight(this.connection.owner, param);
                }
            } else {
                PrinterClient.setPaperWidth(this.connection.owner, param);
            }
        } else {
            PrinterClient.dispatchMessage(this.connection.owner, 0);
            // onSendFinish(false) is sent only when a service callback exists and no data callback
            // is registered.
            if (PrinterClient.getServiceCallback(this.connection.owner) != null && PrinterClient.getDataCallback(this.connection.owner) == null) {
                PrinterClient.getServiceCallback(this.connection.owner).onSendFinish(false);
            }
        }
    }

    @Override
    public void onPrintException(int code, String message) {
        PrinterClient.dispatchMessage(this.connection.owner, code);
    }

    @Override
    public void onCmdResult(int type, int command, String message, int status, String data, byte[] content) {
        // Type 61 goes to the data callback with code 10, type 10 goes to the print callback with
        // 0, and other types are dropped.
        if (type == 61) {
            if (PrinterClient.getDataCallback(this.connection.owner) != null) {
                PrinterClient.getDataCallback(this.connection.owner).onDataResult(10, content);
            }
        } else if (type == 10 && PrinterClient.getPrintCallback(this.connection.owner) != null) {
            PrinterClient.getPrintCallback(this.connection.owner).onData(0, content);
        }
    }
}
