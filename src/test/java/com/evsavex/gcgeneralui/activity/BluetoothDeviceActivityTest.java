package com.evsavex.gcgeneralui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.evsavex.gcprinterassister.MainActivity;
import com.evsavex.gcprinterassister.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.core.BaseApplication;
import app.core.MainApplication;
import app.download2.TimerManager;
import app.print.PrintJobController;
import app.print.PrintJobControllerTest;
import app.print.PrintJobControllerTest.Poster;

/** Choosing a Bluetooth printer (Robolectric's Bluetooth shadows are the device), then printing on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothDeviceActivityTest {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public BluetoothAdapter adapter;
    public BluetoothDevice printer;

    @Before
    public void setUp() throws Exception {
        PrintJobControllerTest.waitFor(() -> BaseApplication.initialized);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        printer = adapter.getRemoteDevice(ADDRESS);
        shadowOf(printer).setName("BT-58");
    }

    public static void tap(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void pairedPrinterIsChosenAndPrintsEscPos() throws Exception {
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // opened from the main screen's entry once the controls are enabled
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.controlView.setEnabled(true);
        main.findViewById(R.id.btn_main_bluetooth).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        BluetoothDeviceActivity activity = Robolectric.buildActivity(BluetoothDeviceActivity.class, open).setup().get();
        ListView paired = activity.findViewById(R.id.paired_devices);
        assertEquals("BT-58\n" + ADDRESS, paired.getAdapter().getItem(0));

        tap(paired, 0);
        PrintJobControllerTest.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("BT-58%n" + ADDRESS, MainApplication.getDeviceSettings().getStringSetting18());

        Poster poster = new Poster();
        TimerManager.getInstance().postTask(poster, 0, null);
        ShadowLooper.idleMainLooper();
        MainApplication.getDeviceSettings().setIntSetting(16, 1);
        PrintJobController job = com.evsavex.gcprinterassister.task.printer.PrintIntake.newJob(
                new com.evsavex.gcprinterassister.task.printer.bean.PrintQueueData(PrintJobControllerTest.textAndImage(), true));
        TimerManager.getInstance().postTask(job, poster.taskId, null);
        ShadowLooper.idleMainLooper();
        InputStream sink = shadowOf(job.bluetoothTask.printer.connectionState.socket).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            byte[] buf = new byte[4096];
            try {
                for (int n; (n = sink.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
            } catch (Exception ignored) {
                // the socket closes at the job's end
            }
        });
        reader.start();
        PrintJobControllerTest.waitFor(() -> poster.ended);
        reader.join(3000);

        assertEquals(Boolean.FALSE, poster.result);
        byte[] sent = bytes.toByteArray();
        // ESC @, then the text's raster and the image's raster as GS v 0 commands
        assertEquals(27, sent[0]);
        assertEquals(64, sent[1]);
        assertTrue(PrintJobControllerTest.count(sent, new byte[] {29, 118, 48, 0}) >= 2);
        assertTrue(PrintJobControllerTest.count(sent, new byte[] {-1, -1, -1, -1, -1, -1, -1, -1}) >= 24);
    }

    @Test
    public void foundPrinterIsPairedConnectedAndChosen() throws Exception {
        MainApplication.getDeviceSettings().putString(18, "");
        shadowOf(printer).setCreatedBond(true);
        BluetoothDeviceActivity activity = Robolectric.buildActivity(BluetoothDeviceActivity.class).setup().get();
        ListView paired = activity.findViewById(R.id.paired_devices);
        assertEquals(activity.getString(R.string.none_paired), paired.getAdapter().getItem(0));

        activity.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer);
        activity.sendBroadcast(found);
        activity.sendBroadcast(found);
        ShadowLooper.idleMainLooper();
        ListView others = activity.findViewById(R.id.new_devices);
        assertEquals(1, others.getAdapter().getCount());

        tap(others, 0);
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        PrintJobControllerTest.waitFor(activity::isFinishing);


        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("BT-58%n" + ADDRESS, MainApplication.getDeviceSettings().getStringSetting18());
    }
}
