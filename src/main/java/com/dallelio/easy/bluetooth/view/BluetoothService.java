/*
 * connect stops any previous link, reports STATE_CONNECTING and starts a thread that opens an
 * RFCOMM socket with the UUID set by start. On success, connected swaps in a ConnectedThread that
 * lends the input stream to the Receiver until it returns or throws. All shared fields change only
 * inside synchronized methods. Each worker thread passes itself to connected or finish, which
 * compare it with the current thread fields, so a thread that stop or a newer connect has replaced
 * closes its socket without reporting. Every state change posts MESSAGE_STATE_CHANGE with the new
 * state in arg1.
 */
package com.dallelio.easy.bluetooth.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * One RFCOMM connection to a device: a thread connects, then a thread hands the socket's input
 * to the protocol Receiver, which posts whole frames. Events go to the handler as
 * BluetoothState messages; a stopped connection reports nothing more.
 */
public class BluetoothService {

    /**
     * Reads the device's stream until it fails, posting each complete frame as
     * handler.obtainMessage(BluetoothState.MESSAGE_READ, length, -1, bytes).
     */
    public interface Receiver {
        void onReceive(InputStream inputStream, Handler handler) throws IOException;
    }

    private final Handler handler;
    private final Receiver receiver;
    /**
     * Set by start and read by the connect thread when it creates the socket.
     */
    private UUID uuid;
    /**
     * Guarded by this object's lock; write checks it before sending.
     */
    private int state = BluetoothState.STATE_NONE;
    private Thread connectThread;
    private ConnectedThread connectedThread;

    public BluetoothService(Handler handler, Receiver receiver) {
        this.handler = handler;
        this.receiver = receiver;
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Every change is posted so BluetoothSPP can pass it to its state listener.
     */
    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(BluetoothState.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized void start(UUID uuid) {
        // Drops any existing connection first, so changing the UUID never leaves an old link
        // running.
        stop();
        this.uuid = uuid;
    }

    public synchronized void connect(final BluetoothDevice device) {
        stop();
        setState(BluetoothState.STATE_CONNECTING);
        connectThread = new Thread("bluetooth-connect") {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    // Cancels discovery before connecting, because an ongoing scan slows
                    // connection setup.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    socket = device.createRfcommSocketToServiceRecord(uuid);
                    socket.connect();
                } catch (IOException e) {
                    // socket is still null if creating it failed, and close ignores null.
                    close(socket);
                    finish(this, BluetoothState.MESSAGE_CONNECTION_FAILED);
                    return;
                }
                // Called outside the try, so only socket creation and connect count as a failed
                // connect.
                connected(this, socket, device);
            }
        };
        connectThread.start();
    }

    private synchronized void connected(Thread from, BluetoothSocket socket, BluetoothDevice device) {
        // This is a connect thread that stop or a newer connect already replaced, so its socket is
        // closed and nothing is reported.
        if (from != connectThread) {
            close(socket);
            return;
        }
        connectThread = null;
        try {
            connectedThread = new ConnectedThread(socket);
        } catch (IOException e) {
            close(socket);
            // Passing null skips the thread check, since connectThread was already cleared above
            // and no thread stands for this failure.
            finish(null, BluetoothState.MESSAGE_CONNECTION_FAILED);
            return;
        }
        connectedThread.start();
        setState(BluetoothState.STATE_CONNECTED);
        handler.obtainMessage(BluetoothState.MESSAGE_DEVICE_CONNECTED, device).sendToTarget();
    }

    /**
     * Ends the connection that thread from stands for, unless stop already replaced it.
     */
    private synchronized void finish(Thread from, int message) {
        // For example, after stop both fields are null. A ConnectedThread ending afterwards passes
        // itself, matches neither field, and returns without posting MESSAGE_CONNECTION_LOST.
        if (from != null && from != connectThread && from != connectedThread) {
            return;
        }
        connectThread = null;
        connectedThread = null;
        setState(BluetoothState.STATE_NONE);
        handler.obtainMessage(message).sendToTarget();
    }

    public synchronized void write(byte[] data) {
        // Writes on the caller's thread while holding the lock; in any other state the data is
        // dropped.
        if (state == BluetoothState.STATE_CONNECTED) {
            connectedThread.write(data);
        }
    }

    public synchronized void stop() {
        // Clearing the field is enough for a connect in progress: the thread is not interrupted,
        // but connected or finish will find it no longer current.
        connectThread = null;
        if (connectedThread != null) {
            // Closing the socket makes the Receiver's blocked read throw, which ends
            // ConnectedThread. Its finish call then finds itself replaced and reports nothing.
            close(connectedThread.socket);
            connectedThread = null;
        }
        // Posts STATE_NONE only on a real change, so repeated stops stay silent.
        if (state != BluetoothState.STATE_NONE) {
            setState(BluetoothState.STATE_NONE);
        }
    }

    private static void close(BluetoothSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    private class ConnectedThread extends Thread {
        final BluetoothSocket socket;
        private final InputStream in;
        private final OutputStream out;

        /**
         * Both streams are taken up front; if either getter throws, connected treats it as a
         * failed connection.
         */
        ConnectedThread(BluetoothSocket socket) throws IOException {
            super("bluetooth-connected");
            this.socket = socket;
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try {
                receiver.onReceive(in, handler);
            } catch (IOException e) {
                // the link is gone
            }
            // Reached whether the Receiver threw or returned normally; both count as a lost
            // connection.
            close(socket);
            finish(this, BluetoothState.MESSAGE_CONNECTION_LOST);
        }

        void write(byte[] data) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
                close(socket);
                // Runs while write holds the service lock. finish locks the same object, which
                // works because Java monitors are reentrant.
                finish(this, BluetoothState.MESSAGE_CONNECTION_LOST);
            }
        }
    }
}
