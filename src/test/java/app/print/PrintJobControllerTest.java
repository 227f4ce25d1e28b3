package app.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;

import com.evsavex.administrator.generalprinter.PrinterServiceStandIn;
import com.evsavex.drv.print;
import com.evsavex.gcprinter.GCAndroidPrint;
import com.evsavex.gcbasedialog.activity.PrintStatusActivityDialog;
import com.evsavex.gcprinter.GcPrinterUtils;
import com.evsavex.gcprinterassister.R;
import com.evsavex.gcprinterassister.task.printer.PrintIntake;
import com.evsavex.gcprinterassister.task.printer.bean.PrintQueueData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.core.BaseApplication;
import app.core.MainApplication;
import app.download2.AbstractTimerTask;
import app.dialog.PrintDialogHandler;
import app.download2.TimerManager;
import app.image.ImageItem;
import app.notify.BackgroundTask;
import app.notify.TaskManager;
import app.print2.TextPrintTask;

/**
 * Print jobs through the intake on the built-in printer and the print-service app (the Bluetooth
 * printer in BluetoothDeviceActivityTest), then the retry and error paths.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintJobControllerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    public File out;
    public Poster poster = new Poster();

    /** The task that posts the job, as the 521 handler or the relay does. */
    public static class Poster extends AbstractTimerTask {
        public final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());
        public Object result;
        public boolean ended;

        @Override
        public void onDispatch(int id, int parentId, Object param) {
            taskId = id;
        }

        @Override
        public boolean onEvent(int event, int jobId, int arg2, Object param) {
            if (event == 257) {
                progress.add((Integer) param);
            }
            return event == 257;
        }

        @Override
        public void onCancel(int jobId, Object failed) {
            result = failed;
            ended = true;
        }

        @Override
        public boolean tryCancel(int id) {
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        out = tmp.newFolder("printed");
        System.setProperty("drv.print.dir", out.getPath());
        waitFor(() -> BaseApplication.initialized);
        TimerManager.getInstance().postTask(poster, 0, null);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        print.paperOut = false;
        // the sound test's file goes with its folder
        MainApplication.getFileSettings().setMusicPath("");
        GcPrinterUtils.stopService();
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    public static List<ImageItem> textAndImage() {
        Bitmap bitmap = Bitmap.createBitmap(64, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000);
        List<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem("Hello"));
        items.add(new ImageItem(bitmap));
        return items;
    }

    public PrintJobController post(int printerType, List<ImageItem> items) {
        MainApplication.getDeviceSettings().setIntSetting(16, printerType);
        PrintJobController job = PrintIntake.newJob(new PrintQueueData(items, true));
        TimerManager.getInstance().postTask(job, poster.taskId, null);
        ShadowLooper.idleMainLooper();
        return job;
    }

    public List<String> printed() throws Exception {
        File log = new File(out, "print.log");
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<>();
    }

    @Test
    public void builtInPrinterPrintsTextThenImage() throws Exception {
        post(0, textAndImage());
        waitFor(() -> poster.ended);

        assertEquals(Boolean.FALSE, poster.result);
        List<String> lines = printed();
        assertEquals("Hello", lines.get(0));
        assertTrue(lines.get(1).startsWith("[bitmap"));
        assertTrue(new File(out, "bitmap-0001.png").exists());
    }

    public static int count(byte[] data, byte[] pattern) {
        int n = 0;
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            n++;
        }
        return n;
    }

    public PrinterServiceStandIn bindPrintService() {
        PrinterServiceStandIn service = new PrinterServiceStandIn();
        String pkg = "com.evsavex.administrator.generalprinter";
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(pkg + ".PrinterService").setPackage(pkg),
                new ComponentName(pkg, pkg + ".PrinterService"), service);
        return service;
    }

    @Test
    public void printServiceAppGetsBothAsBitmaps() throws Exception {
        PrinterServiceStandIn service = bindPrintService();
        post(2, textAndImage());
        waitFor(() -> poster.ended);

        assertEquals(Boolean.FALSE, poster.result);
        assertEquals(2, service.bitmaps.size());
        // the image, scaled to the 384-dot line
        assertEquals(384, service.bitmaps.get(1).getWidth());
        assertEquals(144, service.bitmaps.get(1).getHeight());
    }

    @Test
    public void paperOutReportsProgressAndPrintsWhenPaperIsBack() throws Exception {
        print.paperOut = true;
        post(0, textAndImage());
        waitFor(() -> poster.progress.contains(1));

        assertTrue(printed().isEmpty());
        print.paperOut = false;
        waitFor(() -> poster.ended);
        assertTrue(poster.progress.contains(0));
        assertEquals(Boolean.FALSE, poster.result);
        assertEquals("Hello", printed().get(0));
    }

    /** A job under the print window, as the pushes and the relay post it. */
    public void postUnderTheWindow(List<ImageItem> items) {
        MainApplication.getDeviceSettings().setIntSetting(16, 0);
        TimerManager.getInstance().postTask(new PrintDialogHandler(PrintIntake.newJob(new PrintQueueData(items, true))), poster.taskId, null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void printWindowWarnsOfPaperOutUntilThePaperIsBackAndClosesAtTheEnd() throws Exception {
        print.paperOut = true;
        postUnderTheWindow(textAndImage());
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PrintStatusActivityDialog window = Robolectric.buildActivity(PrintStatusActivityDialog.class, shown).setup().get();
        waitFor(() -> window.warningAnim.getVisibility() == View.VISIBLE);
        assertEquals(window.getString(R.string.print_paper_out), window.loadingText.getText().toString());
        print.paperOut = false;
        waitFor(() -> window.printingAnim == null || window.printingAnim.getVisibility() == View.VISIBLE);
        waitFor(() -> poster.ended);
        assertTrue(window.isFinishing());
        assertEquals(Boolean.FALSE, poster.result);
    }

    @Test
    public void aJobThatEndsWellPlaysTheChosenSoundOnce() throws Exception {
        File tone = tmp.newFile("tone.wav");
        MainApplication.getFileSettings().setMusicPath(tone.getPath());
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        postUnderTheWindow(textAndImage());
        waitFor(() -> poster.ended);
        assertEquals(Collections.singletonList(DataSource.toDataSource(tone.getPath())), played);
    }

    @Test
    public void printerErrorEndsTheJobAsFailed() throws Exception {
        PrintJobController job = post(0, textAndImage());
        Message msg = Message.obtain();
        msg.what = GCAndroidPrint.GC_MSG_DISCONNECT;
        job.printerTask.handler.sendMessage(msg);
        waitFor(() -> poster.ended);

        assertEquals(Boolean.TRUE, poster.result);
    }

    @Test
    public void missingPrintServiceFailsAfterItsChecks() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.evsavex.administrator.generalprinter.PrinterService");
        PrintJobController job = post(2, textAndImage());
        BackgroundTask printing = job.usbTask.printThread;
        for (int i = 0; i < 10 && !poster.ended; i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertFalse(poster.ended);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> poster.ended);

        assertEquals(Boolean.TRUE, poster.result);
        Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.evsavex.administrator.generalprinter.MainAbout", about.getComponent().getClassName());
        // the print thread goes on with its items; it must not outlive the test
        waitFor(() -> !printing.pending);
    }

    @Test
    public void bluetoothPrinterOutOfReachFailsAtOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MainApplication.getDeviceSettings().setStringSetting(18, "");
        post(1, textAndImage());
        waitFor(() -> poster.ended);

        assertEquals(Boolean.TRUE, poster.result);
    }

    @Test
    public void refusedImageReportsWhereToResumeAndNothingElse() throws Exception {
        // a printer already freed refuses the image
        GCAndroidPrint freed = new GCAndroidPrint();
        freed.GCPRNInit();
        freed.GCPRNFree();
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        ImageItem image = textAndImage().get(1);
        image.index = 2;
        TextPrintTask task = new TextPrintTask(freed, 0, Collections.singletonList(image), 0, true, false, true, 0);
        TaskManager.getInstance().submit(task, (tag, ok, code, data) -> results.add(ok + ":" + code + ":" + data));
        waitFor(() -> !task.pending);
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("true:0:0"), results);
    }
}
