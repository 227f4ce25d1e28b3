/*
 * Service connection for the printer client. On connect it wraps the binder as the print interface
 * and notifies the service callback. It then registers a PrinterCallback to obtain an id and
 * enables the client. On disconnect it clears the interface, resets the client's flags, notifies
 * the callback and dispatches message 0; the status loop reads the enabled and initialized flags
 * set here.
 */
package app.driver;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.evsavex.administrator.generalprinter.GcPrintInterfaceStub;
import com.evsavex.gcprinter.PrinterClient;

public class PrinterServiceConnection implements ServiceConnection {
    public final PrinterClient owner;

    public PrinterServiceConnection(PrinterClient owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        PrinterClient.setPrinter(this.owner, GcPrintInterfaceStub.asInterface(binder));
        if (PrinterClient.getServiceCallback(this.owner) != null) {
            PrinterClient.getServiceCallback(this.owner).onServiceConnected();
        }
        try {
            PrinterCallback callback = new PrinterCallback(this);
            PrinterClient.setPrinterId(this.owner, PrinterClient.getPrinter(this.owner).registerListener(callback));
            // Strip the high flag bit from the returned id
            if ((PrinterClient.getPrinterId(this.owner) & 65536) > 0) {
                // For example, 65537 has that bit set and becomes 1, while ids without the bit
                // pass unchanged.
                PrinterClient.setPrinterId(this.owner, PrinterClient.getPrinterId(this.owner) & 65535);
            }
        } catch (RemoteException e) {
            // If registration fails, the id keeps its previous value and setup continues.
            e.printStackTrace();
        }
        PrinterClient.setDeviceReady(this.owner, false);
        // GcPrintNotify(true) fires only when the client was not already enabled, so a repeated
        // connect does not notify twice.
        if (!PrinterClient.isEnabled(this.owner)) {
            PrinterClient.setEnabled(this.owner, true);
            this.owner.GcPrintNotify(true);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        PrinterClient.setPrinter(this.owner, null);
        // Clearing initialized makes the status loop call applySettings again once the client is
        // enabled.
        PrinterClient.setInitialized(this.owner, false);
        PrinterClient.setDeviceReady(this.owner, true);
        PrinterClient.setEnabled(this.owner, false);
        if (PrinterClient.getServiceCallback(this.owner) != null) {
            PrinterClient.getServiceCallback(this.owner).onServiceDisconnected();
        }
        PrinterClient.dispatchMessage(this.owner, 0);
    }
}
