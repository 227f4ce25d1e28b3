package com.evsavex.gcprinterassister.task.printer;

import com.evsavex.gcprint.type.PrintConfig;
import com.evsavex.gcprinterassister.task.printer.bean.PrintQueueData;

import java.util.Collections;
import java.util.List;

import app.core.MainApplication;
import app.core.PrinterSettings;
import app.image.ImageItem;
import app.print.PrintJobController;

/**
 * Where a print comes in: a print message or the relay's images, as PrintQueueData, become a
 * PrintJobController set up from the device settings. The caller posts it under its own task
 * (TimerManager.postTask(job, callerId, null)) and so gets the job's progress as event 257
 * (status 1 paper out, 2 overheated, 0 back to normal) and its end as onCancel(jobId,
 * Boolean failed).
 */
public class PrintIntake {

    public static PrintJobController newJob(PrintQueueData data) {
        List<ImageItem> items = data.getPrintInfos();
        if (items == null && data.getPrintInfo() != null) {
            items = Collections.singletonList(data.getPrintInfo());
        }
        PrintConfig config = newConfig(MainApplication.getDeviceSettings());
        // Page types 0 and 2 walk the paper out (and cut) after the last item.
        config.setPrintPageType(data.isAutoWalkPaper() ? 0 : 1).setPrintData(items);
        return new PrintJobController(config, false);
    }

    /**
     * Density key 4, speed key 5, printer type key 16 (0 built-in, 1 Bluetooth, 2 print-service
     * app), Bluetooth printer key 18 as "name%naddress".
     */
    public static PrintConfig newConfig(PrinterSettings settings) {
        // BluetoothDeviceActivity stores the entry with the newline as %n (and spaces as %20).
        String device = settings.getStringSetting18();
        device = device == null ? null : device.replace("%n", "\n");
        String address = device == null ? null : device.substring(device.lastIndexOf('\n') + 1);
        return new PrintConfig(settings.getIntSetting4(), settings.getIntSetting5(), 0, 0)
                .setPrinterType(settings.getIntSetting16())
                .setBluetoothAddress(address);
    }
}
