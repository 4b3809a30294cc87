package com.dallelio.easy.bluetooth.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dallelio.easy.bluetooth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.device.EmpUiDevice;
import stub.device.Sds001Device;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest extends BluetoothTestSupport {

    @Test
    public void listsPairedAndFoundDevicesAndAnswersTheChosenAddress() {
        new EmpUiDevice().pair();
        Sds001Device found = new Sds001Device();
        DeviceListActivity activity = start(DeviceListActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(com.dallelio.easy.core.R.id.recyclerView);
        await(() -> list.getChildCount() == 1);
        assertEquals("EMP-Ui", ((TextView) list.getChildAt(0)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.scan_device);
        found.inRangeOfScan(RuntimeEnvironment.getApplication());
        await(() -> list.getChildCount() == 2);

        for (int i = 0; i < 2; i++) {
            if ("SDS001".equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(found.device.getAddress(),
                shadowOf(activity).getResultIntent().getStringExtra(BluetoothState.EXTRA_DEVICE_ADDRESS));
    }
}
