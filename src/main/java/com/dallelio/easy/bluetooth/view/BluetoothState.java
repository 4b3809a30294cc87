package com.dallelio.easy.bluetooth.view;

/**
 * Service states, the messages BluetoothService posts to BluetoothSPP, and the device-list extra.
 */
public class BluetoothState {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_STATE_CHANGE = 1;
    /** Receivers post each whole frame under this code (arg1 = length, obj = bytes). */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_DEVICE_CONNECTED = 3;
    public static final int MESSAGE_CONNECTION_FAILED = 4;
    public static final int MESSAGE_CONNECTION_LOST = 5;

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
}
