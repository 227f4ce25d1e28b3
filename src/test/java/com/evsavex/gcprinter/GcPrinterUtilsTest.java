package com.evsavex.gcprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evsavex.administrator.generalprinter.PrinterServiceStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Printing through the print-service app (the stand-in bound in its place). */
@RunWith(RobolectricTestRunner.class)
public class GcPrinterUtilsTest {

    @Test
    public void printBitmapReachesThePrintService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrinterServiceStandIn service = new PrinterServiceStandIn();
        String pkg = "com.evsavex.administrator.generalprinter";
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(pkg + ".PrinterService").setPackage(pkg),
                new ComponentName(pkg, pkg + ".PrinterService"), service);
        List<Integer> messages = Collections.synchronizedList(new ArrayList<>());
        GcPrinterUtils.setMsgHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        Bitmap bitmap = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);

        GcPrinterUtils.printBitmap(app, bitmap, GcPrinterUtils.alignLeft, false);
        long end = System.currentTimeMillis() + 10000;
        while ((service.bitmaps.isEmpty() || messages.isEmpty()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(1, service.bitmaps.size());
        assertEquals(120, service.bitmaps.get(0).getWidth());
        assertEquals(40, service.bitmaps.get(0).getHeight());
        // the service's "done" comes back as the finish message
        assertTrue(messages.contains(GCAndroidPrint.GC_MSG_FINISH));
        GcPrinterUtils.stopService();
    }
}
