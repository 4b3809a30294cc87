/*
 * Robolectric tests of device choice and Bluetooth start-up, driven by the EMP-Ui and SDS001
 * device stubs. The first test checks three things: DeviceListActivity lists a paired device at
 * once, adds a device found by a scan, and returns the chosen one's address as its result. The
 * second checks that ControllerActivity closes with a toast when Bluetooth is unsupported. When
 * Bluetooth is only off, it asks to enable it and, once enabled, still finds and verifies the
 * device.
 */
package com.dallelio.easy.bluetooth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dallelio.easy.bluetooth.R;
import com.dallelio.sds.nj.ControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.device.EmpUiDevice;
import stub.device.Sds001Device;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest extends BluetoothTestSupport {

    @Test
    public void listsPairedAndFoundDevicesAndAnswersTheChosenAddress() {
        // Paired before the screen starts, so it is listed without a scan; the other device
        // appears only after the scan menu item and inRangeOfScan.
        new EmpUiDevice().pair();
        Sds001Device found = new Sds001Device();
        DeviceListActivity activity = start(DeviceListActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(com.dallelio.easy.core.R.id.recyclerView);
        await(() -> list.getChildCount() == 1);
        assertEquals("EMP-Ui", ((TextView) list.getChildAt(0)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.scan_device);
        found.inRangeOfScan(RuntimeEnvironment.getApplication());
        await(() -> list.getChildCount() == 2);

        // The order of the two rows is not fixed, so the row is picked by its text.
        for (int i = 0; i < 2; i++) {
            if ("SDS001".equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(found.device.getAddress(),
                shadowOf(activity).getResultIntent().getStringExtra(BluetoothState.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void aMeterScreenWithoutBluetoothClosesAndWithBluetoothTurnedOnScans() throws Exception {
        // This flag is static; it is set back to true below before the second screen is built.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ActivityController<ControllerActivity> none = Robolectric.buildActivity(ControllerActivity.class).setup();
        assertTrue(none.get().isFinishing());
        assertEquals("蓝牙设备不可用！", ShadowToast.getTextOfLatestToast());
        // Destroying the first screen before the second starts keeps its callbacks from acting
        // during the rest of the test.
        none.pause().stop().destroy();

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Sds001Device found = new Sds001Device();
        // Switched on while the adapter is still off, before the screen starts.
        found.switchOn();
        ControllerActivity activity = start(ControllerActivity.class);
        // With the adapter off, the screen's first act is the system enable request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // the user takes a while over the request: the scan asked for while Bluetooth was off runs out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The user accepts, and the result carries no data intent.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        // The device comes into range only after Bluetooth is on, so verification needs a scan
        // started after the result, not the one that ran out.
        found.inRangeOfScan(RuntimeEnvironment.getApplication());
        // Polls with no clock step until the wheel shows the expected text.
        await(() -> "设备验证成功，可以从设备读取数据".equals(wheelText(activity)));
    }
}
