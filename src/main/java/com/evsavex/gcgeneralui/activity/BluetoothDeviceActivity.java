/*
 * Lets the user pick a Bluetooth printer from the paired devices or from newly discovered ones,
 * then connects to it and stores its name and address. onCreate builds the paired list, wires the
 * scan and cancel buttons and registers a broadcast receiver. The receiver fills the discovered
 * list, tracks bond state, and when the adapter turns on it refreshes the paired list and runs any
 * discovery that was waiting for it. Tapping an entry either starts bonding, for an unbonded
 * device, or connects on a background task. When bonding finishes for the tapped address, the
 * receiver connects the same way. The static selectedAddress and the bonding flag link the tap
 * handler and the receiver, and only a successful connect finishes with RESULT_OK.
 */
package com.evsavex.gcgeneralui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.evsavex.gcbasedialog.dialog.SuperAlertDialog;

import app.core.BaseApplication;
import app.core.IdResources;
import app.core.LayoutIds;
import app.core.StringIds;
import app.download2.TimerManager;
import app.log.Logger;
import app.notify.BackgroundTask;
import app.notify.TaskCallback;
import app.notify.TaskManager;
import app.settings.PreferenceItem;
import app.settings.Preferences;

import bluetooth.printer.BluetoothConnection;
import bluetooth.printer.BluetoothPrinter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothDeviceActivity extends Activity {
	/**
	 * Address of the last tapped entry; the receiver compares bond events against it. Being
	 * static, it keeps its value across activity instances.
	 */
	public static String selectedAddress;
    public Button scanButton;
    public TextView statusText;
    public ArrayAdapter<String> pairedAdapter;
    public ArrayAdapter<String> newDevicesAdapter;
    public Context context;
    public BluetoothPrinter bluetoothHelper = new BluetoothPrinter();

    /**
     * Blocks further taps while a bond or connect is in progress. It is set on BOND_BONDING and
     * when a connect starts, and cleared on BOND_NONE, when the tap handler throws, or after the
     * bond-completion connect returns.
     */
    public boolean bonding = false;
    /**
     * Addresses already shown in the discovered list, with foundCount slots in use. The capacity
     * is fixed at 50, so any device found after the 50th is never listed.
     */
    public String [] foundAddresses= new String[50];
    public int foundCount = 0;
    /**
     * Set when the adapter was asked to turn on; discovery starts once STATE_ON arrives.
     */
    private boolean discoverWhenOn = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setFinishOnTouchOutside(false);

        context = this;
        setContentView(LayoutIds.activity_bluetooth_devicel_list);
        // Makes a cancelled result the default, so the cancel button, the back key or a failed
        // connect all report cancellation; only finishWithResult with success replaces it.
        setResult(Activity.RESULT_CANCELED);

        int bgColor = BaseApplication.getFileSettings().getThemeColor();
        statusText = (TextView) findViewById(IdResources.text_display);
        statusText.setBackgroundColor(bgColor);
        statusText.setText(StringIds.select_device);
        scanButton = (Button) findViewById(IdResources.button_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                BluetoothAdapter mBluetoothAdapter;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                }else {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }
                if (mBluetoothAdapter == null) {
                    Toast.makeText(getApplicationContext(), "Not Supported bluetooth", Toast.LENGTH_SHORT).show();
                } else {
                    // A disabled adapter is turned on differently by platform level: on 33 and
                    // above the system enable dialog is shown and onActivityResult handles request
                    // code 1; on older levels enable() is called directly and discovery waits for
                    // the STATE_ON broadcast.
                    if (!mBluetoothAdapter.isEnabled()) {
                        if (Build.VERSION.SDK_INT >= 33) {
                            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            startActivityForResult(intent, 1);
                        } else if (mBluetoothAdapter.enable()) {
                            discoverWhenOn = true;
                        }
                    } else {
                        doDiscovery2();
                        // The scan button stays hidden while scanning; only the failure path in
                        // onActivityResult shows it again.
                        v.setVisibility(View.GONE);

                    }
                }
            }
        });
        Button cancelButton = (Button) findViewById(IdResources.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        bluetoothHelper.enableBluetooth(this);
        // The paired list is built once here; the STATE_ON handler rebuilds it only if it is empty
        // or holds just the none-paired placeholder.
        pairedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, buildDeviceList());
        newDevicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView pairedListView = (ListView) findViewById(IdResources.paired_devices);
        ListView newDevicesListView = (ListView) findViewById(IdResources.new_devices);
        pairedListView.setAdapter(pairedAdapter);
        newDevicesListView.setAdapter(newDevicesAdapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered here and unregistered in onDestroy, so broadcasts only reach this activity
        // while it exists.
        registerReceiver(receiver, filter);
        try {
            pairedListView.setOnItemClickListener(itemClickListener);
            newDevicesListView.setOnItemClickListener(itemClickListener);
        } catch (Exception ex) {
            Toast.makeText(this, getString(StringIds.deviceListErr) + ex, Toast.LENGTH_LONG).show();
        }
    }


    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores taps while a bond or connection attempt is running, so only one attempt is
            // active at a time.
            if (bonding) {
                Log.e("DeviceListActivity","bonding  exit");
                return ;
            }
            try {
                bluetoothHelper.releaseAdapter(context,false);
                String info = ((TextView) view).getText().toString();
                // Entries have the form "name\naddress", and a MAC address such as
                // 00:11:22:33:44:55 is 17 characters long, so the address is the last 17
                // characters. A text shorter than 17 characters makes substring throw, and the
                // outer catch absorbs it.
                selectedAddress = info.substring(info.length() - 17);
                // Rejects entries whose tail holds no colon, so a tap on such an entry does
                // nothing.
                if (!selectedAddress.contains(":")) {
                    return;
                }
                bluetoothHelper.connectionState.address = selectedAddress;
                // Without an adapter in the helper, device is null and the tap has no further
                // effect.
                BluetoothDevice device = bluetoothHelper.connectionState.adapter != null ? bluetoothHelper.connectionState.adapter.getRemoteDevice(selectedAddress) : null;
                if (device != null) {
                    try {
                        // For an unbonded device this branch only requests bonding. Connecting
                        // happens later in the receiver's BOND_BONDED case, which is matched
                        // through selectedAddress.
                        if (bluetoothHelper.getDeviceBondState(context, device) == BluetoothDevice.BOND_NONE) {
                            Log.e("DeviceListActivity", "start bond");
                            device.setPin("1234".getBytes());
                            // A false result is only logged; bonding stays false, so the user can
                            // tap again.
                            boolean result = invokeCreateBond(BluetoothDeviceActivity.this, device.getClass(), device);
                            if (!result) {
                                Log.d("DeviceListActivity", "bond ERR");
                            }
                        } else {
                            Log.d("DeviceListActivity", "start connect");
                            // Set before the background task is submitted so a second tap cannot
                            // start a parallel connect.
                            bonding = true;

                            final SuperAlertDialog dialogConnect = new SuperAlertDialog(BluetoothDeviceActivity.this, 10);
                            dialogConnect.setContentText(BluetoothDeviceActivity.this.getResources().getString(StringIds.connecting));
                            dialogConnect.show();

                            final String text = info;
                            TaskManager.getInstance().submit(new BackgroundTask() {
                                @Override
                                public String describe() {
                                    return "";
                                }

                                @Override
                                public void doWork() {
                                    // Runs in the background task. It connects and then closes any
                                    // socket the connect left open, so the callback learns only
                                    // whether the connection could be made.
                                    boolean connected = bluetoothHelper.connect(context);
                                    BluetoothConnection connection = bluetoothHelper.connectionState;
                                    try {
                                        BluetoothSocket socket = connection.socket;
                                        if (socket != null) {
                                            socket.close();
                                        }
                                    } catch (IOException ioe) {
                                        ioe.printStackTrace();
                                    }
                                    if (connected) {
                                        notifyResult(true, 0, null);
                                    } else {
                                        notifyResult(false, 0, null);
                                    }
                                }
                            }, new TaskCallback() {
                                @Override public void onResult(Object sender, boolean success, int msgId, Object arg) {
                                    if (dialogConnect != null) {
                                        dialogConnect.dismissWithAnimation();
                                    }
                                    if (success) {
                                        // The entry text is saved as it appears in the list, name
                                        // and address, before the activity finishes with
                                        // RESULT_OK.
                                        saveDevice(text);
                                        finishWithResult(BluetoothDeviceActivity.this, success);
                                    } else {
                                        // The error dialog is shown only while the activity is
                                        // alive. Its confirm button finishes with success false,
                                        // which leaves the cancelled result in place. A
                                        // BadTokenException from a vanished window is logged
                                        // instead of crashing.
                                        if (!BluetoothDeviceActivity.this.isFinishing() && !BluetoothDeviceActivity.this.isDestroyed()) {
                                            try {
                                                final SuperAlertDialog errorDialog = new SuperAlertDialog(BluetoothDeviceActivity.this, 3);
                                                errorDialog.setTitleText(getResources().getString(StringIds.bluetooth_connect_failed));
                                                errorDialog.setConfirmText(getResources().getString(StringIds.ok));
                                                errorDialog.setConfirmClickListener(new SuperAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SuperAlertDialog sDialog, String name, boolean[] checks) {
                                                        errorDialog.dismissWithAnimation();
                                                        finishWithResult(BluetoothDeviceActivity.this, success);
                                                    }
                                                });
                                                errorDialog.show();
                                            } catch (WindowManager.BadTokenException be) {
                                                Logger.logException(be, false);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }catch (Exception ex){
                        Log.e("DeviceListActivity","bond err");
                        ex.printStackTrace();
                        // Clears the flag so a failed bond or connect attempt does not block later
                        // taps.
                        bonding = false;
                    }
                }
            } catch (Exception exx){
                exx.printStackTrace();
            }
        }
    };

    /**
     * Stores the chosen device entry ("name\naddress") in slot 18 of the device settings and asks
     * for the parameters to be saved (515).
     */
    public static void saveDevice(String text) {
        // Null text is stored as an empty string. Spaces become %20 and newlines %n, so "Printer
        // A\n00:11:22:33:44:55" is stored as "Printer%20A%n00:11:22:33:44:55". If items has 18 or
        // fewer entries, nothing is stored, but the message below is still sent.
        Preferences preferences = BaseApplication.getDeviceSettings();
        String value = (text == null ? "" : text).replace(" ", "%20").replace("\n", "%n");
        PreferenceItem[] items = preferences.items;
        if (18 < items.length) {
            if (items[18] != null) {
                items[18].status = '0';
                items[18].modified = true;
                items[18].value = value;
            } else {
                // An empty slot gets a new item with the same status and modified flag that an
                // existing item receives.
                PreferenceItem item = new PreferenceItem();
                item.type = 2;
                item.value = value;
                item.modified = true;
                item.status = '0';
                preferences.items[18] = item;
            }
        }
        TimerManager.getInstance().sendMessage(515, 1, 0, null);
    }

    /**
     * Only success sets RESULT_OK; otherwise the cancelled result set in onCreate is kept.
     */
    public static void finishWithResult(BluetoothDeviceActivity activity, boolean success) {
        if (success) {
            activity.setResult(RESULT_OK);
        }
        activity.finish();
    }

    /**
     * Puts the screen into its scanning state before checking anything. From Android 12 on, a
     * missing BLUETOOTH_SCAN permission returns here without starting discovery.
     */
    public void doDiscovery2(){
        Log.d("DeviceListActivity", "doDiscovery()");
        setProgressBarIndeterminateVisibility(true);
        statusText.setText(StringIds.scanning);
        findViewById(IdResources.title_new_devices).setVisibility(View.VISIBLE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {

            if(PackageManager.PERMISSION_GRANTED !=  ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN)) {
                return;
            }
        }
        if ( (bluetoothHelper.connectionState.adapter != null)) {
            if (bluetoothHelper.connectionState.adapter.isDiscovering()) {
                // Cancels a running discovery first, so startDiscovery always begins a new scan.
                bluetoothHelper.connectionState.adapter.cancelDiscovery();
            }
            bluetoothHelper.connectionState.adapter.startDiscovery();
        }

    }

    /**
     * Falls back to the default adapter if the helper has none. Bonded devices are read only below
     * Android 12 or when BLUETOOTH_CONNECT is granted. Otherwise the list holds the single
     * none_paired placeholder, which the STATE_ON handler looks for.
     */
    public List<String> buildDeviceList() {
        List<String> pairedDeviceList = new ArrayList<>();
        if (bluetoothHelper.connectionState.adapter == null)
            bluetoothHelper.connectionState.adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = null;
        if (bluetoothHelper.connectionState.adapter != null
                && ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S) || (PackageManager.PERMISSION_GRANTED ==  this.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT))))
            pairedDevices = bluetoothHelper.connectionState.adapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            findViewById(IdResources.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                pairedDeviceList.add(bluetoothHelper.getDeviceName(this,device) + "\n" + device.getAddress());
            }
        } else {
            String noDevices = getResources().getText(StringIds.none_paired).toString();
            pairedDeviceList.add(noDevices);
        }
        return pairedDeviceList;
    }

    @Override
	public void onDestroy() {
        super.onDestroy();
        Log.d("DeviceListActivity", "end()");
        unregisterReceiver(receiver);
        // The adapter and printer helper are released only after the receiver is removed, so no
        // broadcast can use them during teardown.
        bluetoothHelper.releaseAdapter(this,true);
        bluetoothHelper.close();
        foundAddresses  = null;
    }

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only unbonded devices are listed here; bonded ones already appear in the paired
                // list.
                if (device != null && (bluetoothHelper.getDeviceBondState(BluetoothDeviceActivity.this.context,device) == BluetoothDevice.BOND_NONE)) {
                    boolean unknown = true;
                    // Linear scan over the foundCount stored addresses, because discovery can
                    // report the same device several times.
                    for (int ii=0; ii<foundCount; ii++) {
                        if (device.getAddress().equals(foundAddresses[ii])) {
                            Log.d("DeviceListActivity", "found: same("+ii+")");
                            unknown = false;
                            break;
                        }
                    }
                    if (unknown && (foundCount < foundAddresses.length)) {
                        foundAddresses[foundCount] = new String(device.getAddress());
                        foundCount++;
                        newDevicesAdapter.add(bluetoothHelper.getDeviceName(BluetoothDeviceActivity.this.context,device) + "\n" + device.getAddress());
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(device != null) {
                    switch (bluetoothHelper.getDeviceBondState(BluetoothDeviceActivity.this.context,device)) {
                        case BluetoothDevice.BOND_BONDED:
                            Log.d("DeviceListActivity", "bond ok");
                            // Bond completions for any address other than the tapped one are
                            // ignored.
                            if (!device.getAddress().equals(selectedAddress)) {
                                break;
                            }
                            // Completes bonding started by a tap: connects to the tapped address,
                            // then, only if the connect succeeded, stores the printer as a tap on
                            // a paired one does and finishes with RESULT_OK.
                            bluetoothHelper.connectionState.address = selectedAddress;
                            bonding = true;
                            final String text = bluetoothHelper.getDeviceName(BluetoothDeviceActivity.this.context, device) + "\n" + device.getAddress();
                            TaskManager.getInstance().submit(new BackgroundTask() {
                                @Override
                                public String describe() {
                                    return "";
                                }

                                @Override
                                public void doWork() {
                                    // Same connect as the tap path, but here the socket is left as
                                    // the helper returns it.
                                    boolean connected = bluetoothHelper.connect(BluetoothDeviceActivity.this.context);
                                    notifyResult(connected, 0, null);
                                }
                            }, new TaskCallback() {
                                @Override public void onResult(Object sender, boolean success, int msgId, Object arg) {
                                    if (success) {
                                        saveDevice(text);
                                    }
                                    // Finishes on both outcomes; only success stores the device
                                    // and returns RESULT_OK.
                                    finishWithResult(BluetoothDeviceActivity.this, success);
                                    bonding = false;
                                }
                            });
                            return;
                        case BluetoothDevice.BOND_BONDING:
                            bonding = true;
                            Log.d("DeviceListActivity", "bonding......");
                            break;
                        case BluetoothDevice.BOND_NONE:
                            bonding = false;
                            Log.d("DeviceListActivity", "bond none");
                            break;
                        default:
                            break;
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                setProgressBarIndeterminateVisibility(false);
                statusText.setText(StringIds.select_device);
                newDevicesAdapter.getCount();
            }else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                // Falls back to 0 when the extra is missing, which does not match STATE_ON and so
                // is ignored.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (blueState) {
                    case BluetoothAdapter.STATE_ON:
                        String noDevices = getResources().getText(StringIds.none_paired).toString();
                        // Rebuilds the paired list only when it is empty or holds only the
                        // placeholder, so real entries are not duplicated. For example, a list
                        // built while the adapter was off shows the placeholder and is replaced
                        // here.
                        boolean mpt1 = (pairedAdapter.getCount() < 1           // Empty list
                                || (pairedAdapter.getCount() == 1              // Single entry = No paired devices
                                && noDevices.equals(pairedAdapter.getItem(0))));
                        boolean mpt = ((mpt1));
                        if (mpt) {
                            pairedAdapter.clear();
                            pairedAdapter.addAll(buildDeviceList());
                        }
                        // The pending discovery runs once; clearing the flag keeps later STATE_ON
                        // broadcasts from rescanning.
                        if (discoverWhenOn) {
                            discoverWhenOn = false;
                            doDiscovery2();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Looks up the public no-argument createBond method on cls and invokes it on rtDevice,
     * unboxing its result. The activity argument is not used, and any reflection exception reaches
     * the tap handler's catch, which clears bonding.
     */
    public static boolean invokeCreateBond(BluetoothDeviceActivity activity, Class cls, BluetoothDevice rtDevice)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
         Method createBondMethod = cls.getMethod("createBond");
         return (boolean)(createBondMethod.invoke(rtDevice));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from the scan button's enable request. The adapter state is checked
        // again rather than resultCode; if Bluetooth is still off, a toast appears and the scan
        // button returns.
        if (requestCode == 1) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                doDiscovery2();
            } else {
                Toast.makeText(getApplicationContext(), "Bluetooth not turned on, unable to search!", Toast.LENGTH_SHORT).show();
                scanButton.setVisibility(View.VISIBLE);
                return;
            }
        }
    }
}
