/*
 * Wraps the default BluetoothAdapter and one BluetoothService for a screen, and the calls must
 * come in order. setupService builds the service with the protocol Receiver and the main-thread
 * handler. startService sets the UUID that connect uses, then connect opens a link and send writes
 * to it. The service posts BluetoothState messages from its own threads to the handler, which
 * unwraps each one and calls the matching listener. Listener code therefore runs on the main
 * thread, and an event with no listener registered is dropped.
 */
package com.dallelio.easy.bluetooth.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.UUID;

/**
 * Serial-port-profile access for a screen: the adapter's discovery, one BluetoothService
 * connection, and its events delivered on the main thread to the listeners.
 */
public class BluetoothSPP {
    /** Standard serial-port-profile UUID of Bluetooth devices. */
    private static final UUID UUID_DEVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface BluetoothStateListener {
        void onServiceStateChanged(int state);
    }

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceDisconnected();

        void onDeviceConnectionFailed();
    }

    /**
     * This is null on a device without Bluetooth. isBluetoothEnabled, the discovery methods and
     * connect call it without a check, so test isBluetoothAvailable first.
     */
    private final BluetoothAdapter bluetoothAdapter;
    private BluetoothService service;
    private BluetoothStateListener stateListener;
    private OnDataReceivedListener dataReceivedListener;
    private BluetoothConnectionListener connectionListener;

    /**
     * Bound to the main looper, so messages posted by the connect and read threads are handled on
     * the UI thread, whichever thread built this object.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothState.MESSAGE_STATE_CHANGE:
                    if (stateListener != null) {
                        stateListener.onServiceStateChanged(msg.arg1);
                    }
                    break;
                case BluetoothState.MESSAGE_READ:
                    byte[] data = (byte[]) msg.obj;
                    if (dataReceivedListener != null) {
                        // arg1 is the frame length the Receiver posted. The text is decoded from
                        // only the first arg1 bytes in the default charset, while the listener
                        // still gets the whole array.
                        dataReceivedListener.onDataReceived(data, new String(data, 0, msg.arg1));
                    }
                    break;
                case BluetoothState.MESSAGE_DEVICE_CONNECTED:
                    // obj carries the BluetoothDevice the service has just connected to.
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    if (connectionListener != null) {
                        connectionListener.onDeviceConnected(device.getName(), device.getAddress());
                    }
                    break;
                case BluetoothState.MESSAGE_CONNECTION_FAILED:
                    if (connectionListener != null) {
                        connectionListener.onDeviceConnectionFailed();
                    }
                    break;
                case BluetoothState.MESSAGE_CONNECTION_LOST:
                    if (connectionListener != null) {
                        connectionListener.onDeviceDisconnected();
                    }
                    break;
            }
        }
    };

    public BluetoothSPP(Context context) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothAvailable() {
        return bluetoothAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    public boolean isServiceAvailable() {
        return service != null;
    }

    public boolean isDiscovery() {
        return bluetoothAdapter.isDiscovering();
    }

    public boolean startDiscovery() {
        return bluetoothAdapter.startDiscovery();
    }

    public boolean cancelDiscovery() {
        return bluetoothAdapter.cancelDiscovery();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    /**
     * The receiver splits the device's stream into the frames of its protocol.
     */
    public void setupService(BluetoothService.Receiver receiver) {
        // This must run before startService, connect and send, because they use service without a
        // null check.
        service = new BluetoothService(handler, receiver);
    }

    /**
     * Both callers pass false: the other end is a device with the standard serial-port UUID,
     * not another phone.
     */
    public void startService(boolean isAndroid) {
        // Stops any current connection and records the UUID for the RFCOMM socket of the next
        // connect.
        service.start(UUID_DEVICE);
    }

    public void stopService() {
        if (service != null) {
            service.stop();
        }
    }

    public int getServiceState() {
        // Returns STATE_NONE when no service has been set up yet.
        return service != null ? service.getState() : BluetoothState.STATE_NONE;
    }

    public void connect(String address) {
        // getRemoteDevice takes a MAC address string, such as one passed under
        // BluetoothState.EXTRA_DEVICE_ADDRESS. The service then connects on its own thread and
        // answers through the listeners.
        service.connect(bluetoothAdapter.getRemoteDevice(address));
    }

    public void send(byte[] data, boolean crlf) {
        if (crlf) {
            // With crlf, a copy two bytes longer gets CR and LF appended, so {0x41} becomes {0x41,
            // 0x0D, 0x0A}; the caller's array is left unchanged.
            byte[] line = new byte[data.length + 2];
            System.arraycopy(data, 0, line, 0, data.length);
            line[data.length] = '\r';
            line[data.length + 1] = '\n';
            data = line;
        }
        // The service discards the data unless it is in STATE_CONNECTED.
        service.write(data);
    }

    public void setBluetoothStateListener(BluetoothStateListener listener) {
        stateListener = listener;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        dataReceivedListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        connectionListener = listener;
    }
}
