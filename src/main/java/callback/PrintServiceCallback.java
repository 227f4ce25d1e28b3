package callback;

import com.evsavex.gcprinter.GcPrinterUtils;
import com.evsavex.gcprinter.ServiceCallback;

/**
 * GcPrinterUtils' service callback: keeps its started flag in step with the service binding.
 */
public class PrintServiceCallback implements ServiceCallback {
    public final GcPrinterUtils owner;

    public PrintServiceCallback(GcPrinterUtils owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected() {
        GcPrinterUtils.setStarted(owner, true);
    }

    @Override
    public void onServiceDisconnected() {
        GcPrinterUtils.setStarted(owner, false);
    }

    @Override
    public void onSendFinish(boolean ok) {
    }
}
