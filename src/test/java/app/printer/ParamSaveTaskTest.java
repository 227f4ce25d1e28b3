package app.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.core.BaseApplication;
import app.core.MainApplication;
import app.download.RequestManagerTest;
import app.download2.TimerManager;
import app.file.FileUtils2;
import app.printer.assist.PrinterAssistHandler;

/** The parameter save (message 515): a config zip dropped in allaZa/ is unzipped and its ini applied. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ParamSaveTaskTest {
    public Application application;
    public File allaZa;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        RequestManagerTest.awaitSettings();
        PrinterAssistHandler.instance = null;
        TimerManager.getInstance().postTask(PrinterAssistHandler.getInstance(), 0, null);
        RequestManagerTest.await(() -> PrinterAssistHandler.getInstance().sessionId != 0);
        allaZa = new File(FileUtils2.getStorageRoot(), "allaZa");
        allaZa.mkdirs();
    }

    /** Waits with the main looper's clock running, so the session's 1 s retry of a busy save comes. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    public File dropZip(String ini) throws Exception {
        File zip = new File(allaZa, "evsavex.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("AllaZa/evsavex.ini"));
            out.write(ini.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return zip;
    }

    @Test
    public void droppedZipIsUnzippedAndItsIniAppliedAndSaved() throws Exception {
        shadowOf(application).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        File zip = dropZip("[13]\r\ncommand=from zip\r\ndatamode=1\r\n");
        TimerManager.getInstance().sendMessage(515, 4, 0, null);
        // the applied ini asks for a settings save (515 with 1), which writes the value out
        await(() -> "from zip".equals(application.getSharedPreferences("settings1", Context.MODE_PRIVATE).getString("13", null)));
        assertEquals("from zip", MainApplication.getDeviceSettings().getString(13));
        assertFalse(zip.exists());
        assertFalse(new File(allaZa, "AllaZa/evsavex.ini").exists());
    }

    @Test
    public void withoutStoragePermissionTheIniStays() throws Exception {
        shadowOf(application).denyPermissions("android.permission.READ_EXTERNAL_STORAGE");
        File zip = dropZip("[13]\r\ncommand=refused\r\ndatamode=1\r\n");
        TimerManager.getInstance().sendMessage(515, 4, 0, null);
        await(() -> !zip.exists() && PrinterAssistHandler.getInstance().paramSaveTimer == 0);
        assertEquals("", MainApplication.getDeviceSettings().getString(13));
        assertEquals(true, new File(allaZa, "AllaZa/evsavex.ini").exists());
    }

    @Test
    public void aSaveThatLacksItsBluetoothPrinterReportsOnceAndStillSaves() throws Exception {
        List<String> reports = new ArrayList<>();
        ParamSaveTask task = new ParamSaveTask(1);
        task.callback = (tag, ok, code, result) -> reports.add(ok + ":" + code);
        task.doWork();
        shadowOf(Looper.getMainLooper()).idle();
        // no GC printer here: printing is switched to Bluetooth (16 = 1), where no printer is chosen
        assertEquals("[false:1]", reports.toString());
        assertEquals("1", application.getSharedPreferences("settings1", Context.MODE_PRIVATE).getString("16", null));
    }
}
