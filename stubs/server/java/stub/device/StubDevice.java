/*
 * Stand-in for a Bluetooth Classic meter, used by the tests: a remote device in Robolectric's
 * Bluetooth shadows (the host's Bluetooth) that is paired beforehand or found by the phone's scan,
 * and a thread that serves the RFCOMM socket the phone connects to. ShadowBluetoothDevice gives
 * every caller the same socket, so one device serves per test. Subclasses speak the protocol.
 */
package stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public abstract class StubDevice {
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public final BluetoothDevice device;
    private final BluetoothSocket socket;
    private volatile boolean on;
    private OutputStream toPhone;

    protected StubDevice(String name, String address) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setCreatedBond(true);
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Paired with the phone beforehand. */
    public StubDevice pair() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return this;
    }

    /**
     * In range of a scanning phone: the device is found; if the phone then bonds with it, the
     * pairing completes and the phone is told.
     */
    public void inRangeOfScan(Context context) {
        if (!BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            return;
        }
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            pair();
            context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Switched on: serves the phone's connection until the phone closes it or switchOff. */
    public StubDevice switchOn() {
        on = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "stub-device");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** Switched off (or out of range): a link drops, and a later connect fails. */
    public void switchOff() {
        on = false;
        if (!socket.isConnected()) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void serve() {
        try {
            while (on && !socket.isConnected()) {
                Thread.sleep(5);
            }
            InputStream fromPhone = shadowOf(socket).getOutputStreamSink();
            toPhone = shadowOf(socket).getInputStreamFeeder();
            while (on && socket.isConnected()) {
                if (fromPhone.available() > 0) {
                    onByte((byte) fromPhone.read());
                } else {
                    Thread.sleep(5);
                }
            }
        } catch (IOException | InterruptedException ignored) {
        }
        // The thread ends without closing the pipe, so the phone's next read fails as on a lost link.
    }

    /** One byte the phone sent. */
    protected abstract void onByte(byte b) throws IOException;

    protected void send(byte[] frame) throws IOException {
        toPhone.write(frame);
        toPhone.flush();
    }
}
