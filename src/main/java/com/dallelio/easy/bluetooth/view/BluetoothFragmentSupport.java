/*
 * Base fragment that runs a serial-style Bluetooth link through a BluetoothSPP created in onCreate
 * and released in onDestroy. onStart asks to enable the adapter or starts the service, then
 * connects to a remembered or bonded matching address, or scans when there is none. Scanning bonds
 * each unbonded device that isDeviceMatched accepts, and a finished bond calls connectDevice,
 * which saves the address under BLUETOOTH_ADDRESS_KEY for later starts. A 15-second timer reports
 * onScanningTimeout unless a connect or service setup clears isScanning first. Subclasses supply
 * the protocol receiver and override the empty listener callbacks they need.
 */
package com.dallelio.easy.bluetooth.view;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.commons.utils.StringUtils;
import com.dallelio.easy.core.fragment.BaseFragment;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class BluetoothFragmentSupport extends BaseFragment implements
        BluetoothSPP.BluetoothStateListener, BluetoothSPP.OnDataReceivedListener,
        BluetoothSPP.BluetoothConnectionListener {
    /**
     * Key under which connectDevice stores the last address in remember; getRememberAddress reads
     * it back.
     */
    public static final String BLUETOOTH_ADDRESS_KEY = "bluetooth.address";

    protected BluetoothSPP bluetoothSPP;
    /**
     * Set by scanDevice and cleared by connectDevice, setupService and onStart; the scan timeout
     * runnable acts only while it is still true.
     */
    protected boolean isScanning = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the availability check because onStart and onDestroy call
        // isBluetoothAvailable on this field even when the activity is finishing.
        bluetoothSPP = new BluetoothSPP(getActivity());

        if (!bluetoothSPP.isBluetoothAvailable()) {
            Toast
                    .makeText(getBaseContext(), "蓝牙设备不可用！",
                            Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            bluetoothSPP.setBluetoothStateListener(this);
            bluetoothSPP.setOnDataReceivedListener(this);
            bluetoothSPP.setBluetoothConnectionListener(this);
            // Receivers are registered only when Bluetooth exists, and onDestroy repeats that
            // check before unregistering.
            getActivity().registerReceiver(mReceiver,
                    new IntentFilter(BluetoothDevice.ACTION_FOUND));
            getActivity().registerReceiver(mReceiver,
                    new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            getActivity().registerReceiver(mReceiver,
                    new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Without Bluetooth onCreate has already finished the activity.
        if (!bluetoothSPP.isBluetoothAvailable()) {
            return;
        }
        // Reset so a timer left over from an earlier scan does not report a timeout after the
        // fragment restarts.
        isScanning = false;
        if (bluetoothSPP.isBluetoothEnabled()) {
            if (!bluetoothSPP.isServiceAvailable()) {
                setupService();
            }
        } else {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // 385: request to enable bluetooth
            startActivityForResult(intent, 385);
        }
        // Runs even while the enable request is pending; connectDevice then does nothing because
        // it needs an enabled adapter and a running service, and the request 385 result path tries
        // again.
        String address = getRememberAddress();
        if (StringUtils.isBlank(address)) {
            scanDevice();
        } else if (StringUtils.isNotBlank(address) && bluetoothSPP.getServiceState() != BluetoothState.STATE_CONNECTED
                && bluetoothSPP.getServiceState() != BluetoothState.STATE_CONNECTING) {
            // Skipped while a connection is up or in progress, so a restart does not open a second
            // one.
            connectDevice(address);
        }
    }

    protected void scanDevice() {
        // A running discovery is cancelled first so the 15-second window starts fresh.
        if (bluetoothSPP.isDiscovery()) {
            bluetoothSPP.cancelDiscovery();
        }
        bluetoothSPP.startDiscovery();
        isScanning = true;
        // The no-argument Handler binds to the calling thread's looper, so the timeout runs on the
        // thread that started the scan.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If connectDevice or setupService ran within the 15 seconds, isScanning is false
                // and the timeout is ignored; otherwise the subclass is told and discovery is
                // stopped.
                if (isScanning) {
                    onScanningTimeout();
                    if (bluetoothSPP.isDiscovery()) {
                        bluetoothSPP.cancelDiscovery();
                    }
                }
            }
        }, TimeUnit.SECONDS.toMillis(15));
    }

    /**
     * By default a timed-out scan is reported as a failed connection, which does nothing unless
     * onDeviceConnectionFailed is overridden.
     */
    protected void onScanningTimeout() {
        onDeviceConnectionFailed();
    }

    /**
     * Only STATE_CONNECTED counts as connected.
     */
    protected boolean isConnected() {
        return bluetoothSPP.getServiceState() == BluetoothState.STATE_CONNECTED;
    }

    protected void connectDevice(String address) {
        // A blank address, a missing service or a disabled adapter makes this a silent no-op, so
        // an address is saved only when a connect is attempted.
        if (StringUtils.isNotBlank(address) && bluetoothSPP.isServiceAvailable()
                && bluetoothSPP.isBluetoothEnabled()) {
            isScanning = false;
            bluetoothSPP.connect(address);
            // Saved right after the attempt, before its outcome is known, so the next onStart
            // retries this address.
            remember.editor().put(BLUETOOTH_ADDRESS_KEY, address).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without Bluetooth onCreate registered nothing.
        if (!bluetoothSPP.isBluetoothAvailable()) {
            return;
        }
        bluetoothSPP.cancelDiscovery();
        bluetoothSPP.stopService();
        // One unregister removes all three filter registrations made in onCreate.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 384: device picked from the list, 385: bluetooth enable request
        if (requestCode == 384) {
            if (resultCode == Activity.RESULT_OK) {
                // The address comes from the extra that DeviceListFragment.showItemDetail puts in
                // its result intent.
                String address = data.getExtras().getString(
                        BluetoothState.EXTRA_DEVICE_ADDRESS);
                connectDevice(address);
            }
        } else if (requestCode == 385) {
            if (resultCode == Activity.RESULT_OK) {
                // The service must exist before connectDevice, which checks isServiceAvailable.
                // Without a device to connect to, a scan starts as in onStart.
                setupService();
                String address = getRememberAddress();
                if (StringUtils.isBlank(address)) {
                    scanDevice();
                } else {
                    connectDevice(address);
                }
            } else {
                // Declining the enable request ends the activity, the same outcome as having no
                // Bluetooth at all.
                Toast.makeText(getBaseContext(), "蓝牙设备不可用！",
                        Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    protected void setupService() {
        // The receiver comes from the subclass; clearing isScanning afterwards also disarms any
        // pending scan timeout.
        bluetoothSPP.setupService(getProtocolReceiver());
        bluetoothSPP.startService(false);
        isScanning = false;
    }


    @Override
    public void onServiceStateChanged(int state) {
    }



    @Override
    public void onDataReceived(byte[] data, String message) {
    }

    @Override
    public void onDeviceConnected(String name, String address) {
    }

    @Override
    public void onDeviceDisconnected() {
    }

    @Override
    public void onDeviceConnectionFailed() {
    }
    /**
     * Turns the message into bytes and sends them through the raw overload.
     */
    protected void sendMessage(ByteStream byteStream) {
        sendMessage(byteStream.toBytes());
    }

    protected void sendMessage(byte[] data) {
        bluetoothSPP.send(data, false);
    }

    /**
     * Prefers the stored address; when it is blank, the first bonded device accepted by
     * isDeviceMatched is used, and otherwise a blank value is returned, which makes onStart scan.
     */
    protected String getRememberAddress() {
        String address = remember.getString(BLUETOOTH_ADDRESS_KEY, "");
        // Example: no saved address and three bonded devices with only the second matching gives
        // the second device's address; with the default isDeviceMatched nothing matches and the
        // result stays blank.
        if(!StringUtils.isNotBlank(address)) {
            // fall back to the first bonded device that matches
            Set<BluetoothDevice> devices = bluetoothSPP.getBluetoothAdapter().getBondedDevices();
            if(!CollectionUtils.isEmpty(devices)){
                for(BluetoothDevice device : devices){
                    if(isDeviceMatched(device)){
                        address = device.getAddress();
                        break;
                    }
                }
            }else{
                address = "";
            }
        }
        return address;
    }

    /**
     * One receiver serves the three filters registered in onCreate; it bonds and connects only
     * devices that isDeviceMatched accepts.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Already bonded devices are skipped here; getRememberAddress reaches them through
                // the bonded set instead.
                if(bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                    if(isDeviceMatched(bluetoothDevice)){
                        bondDevice(bluetoothDevice);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Toast.makeText(getBaseContext(),"scan end", Toast.LENGTH_SHORT).show();
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        Log.d(this.getClass().getSimpleName(), "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d(this.getClass().getSimpleName(), "完成配对");
                        // A completed bond with a matching device starts the connection, which
                        // also stores its address.
                        if(BluetoothFragmentSupport.this.isDeviceMatched(device)){
                            connectDevice(device.getAddress());
                        }
                        break;
                    case BluetoothDevice.BOND_NONE:
                        Log.d(this.getClass().getSimpleName(), "取消配对");
                    default:
                }
            }
        }
    };

    /**
     * Returns false by default, so nothing is bonded, auto-connected or picked from the bonded set
     * until a subclass overrides it.
     */
    protected boolean isDeviceMatched(BluetoothDevice bluetoothDevice) {
        return false;
    }


    protected void bondDevice(BluetoothDevice bluetoothDevice) {
        try {
            // createBond is looked up and invoked by reflection; any failure is only printed, so
            // the scan just yields no bond.
            Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
            createBondMethod.invoke(bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Supplies the receiver handed to bluetoothSPP.setupService each time the service is set up.
     */
    protected abstract BluetoothService.Receiver getProtocolReceiver();
}
