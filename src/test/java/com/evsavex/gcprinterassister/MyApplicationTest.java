package com.evsavex.gcprinterassister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.core.BaseApplication;
import app.crash.CrashHandler;
import app.printer.assist.PrinterAssistHandler;
import app.status.SdkHandler;

/**
 * The app's own start, as the manifest names it. MyApplication runs the main looper itself, so
 * this runs on the instrumentation looper (the main thread apart from the test's).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
@Config(application = MyApplication.class)
public class MyApplicationTest {
    @Test
    public void startRegistersSettingsPostsTheSessionAndCapturesCrashes() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while ((!BaseApplication.initialized || PrinterAssistHandler.getInstance().sessionId == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(BaseApplication.initialized);
        assertEquals("http://vendor.example", BaseApplication.getFileSettings().getServerUrl());
        assertEquals(MyApplication.appHandle, PrinterAssistHandler.getInstance().sessionId);
        assertSame(CrashHandler.INSTANCE, Thread.getDefaultUncaughtExceptionHandler());
        assertFalse(CrashHandler.INSTANCE.enabled);
        assertTrue(CrashHandler.INSTANCE.tag, CrashHandler.INSTANCE.tag.startsWith("versionName=v1.0.0.1\n"));
    }

    @After
    public void stopRelay() {
        // the session's relay sockets outlive the test otherwise
        if (SdkHandler.instance != null) {
            SdkHandler.instance.stop();
        }
    }
}
