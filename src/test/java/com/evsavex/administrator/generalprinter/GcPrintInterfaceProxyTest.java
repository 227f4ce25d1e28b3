package com.evsavex.administrator.generalprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The client proxy writes each call the way GcPrintInterfaceStub.onTransact reads it. */
@RunWith(RobolectricTestRunner.class)
public class GcPrintInterfaceProxyTest {

    @Test
    public void callsArriveWithTheirArguments() throws Exception {
        PrinterServiceStandIn service = new PrinterServiceStandIn();
        GcPrintInterfaceProxy proxy = new GcPrintInterfaceProxy(service);
        List<Integer> results = new ArrayList<>();
        int id = proxy.registerListener(new CallbackStub() {
            @Override
            public void onPrintResult(int nId, int nErrno, String debugInfo) {
                results.add(nId);
            }

            @Override
            public void onPrintException(int nId, String debugInfo) {
            }

            @Override
            public void onCmdResult(int nId, int nCmdId, String cmdName, int retCode, String resultMsg, byte[] data) {
            }
        });

        assertTrue(proxy.GcPrintBitmap(id, Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888), 1, 384, true));
        assertFalse(proxy.GcPrintBitmap(id, null, 1, 384, true));
        assertTrue(proxy.GcSetExtendCtrlII(id, 40, 0, null, 0, "speed=3;", null));
        proxy.GcSetSpeed(id, 4);
        assertEquals(6, proxy.GcDrawText(id, "hello\n", 0, null, 0, null, 0));
        assertTrue(proxy.GcPrintText(id, true));

        assertEquals(20, service.bitmaps.get(0).getHeight());
        assertEquals(List.of("40:0:speed=3;"), service.commands);
        assertEquals(4, proxy.GcGetSpeed());
        assertEquals(List.of("hello\n"), service.texts);
        assertEquals(List.of(1, 1), results);
    }
}
