package com.dallelio.sds.nj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dallelio.checkitem.activity.CheckRecordEditActivity;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.bluetooth.view.BluetoothTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.device.Sds001Device;

@RunWith(RobolectricTestRunner.class)
public class SdsControllerActivityTest extends BluetoothTestSupport {

    @Test
    public void connectsKeepsAHeartbeatAndReadsTheResults() throws Exception {
        Sds001Device device = new Sds001Device();
        device.pair();
        device.switchOn();
        ControllerActivity activity = start(ControllerActivity.class);
        await(() -> "设备验证成功，可以从设备读取数据".equals(wheelText(activity)));
        assertTrue(device.connected());
        assertTrue(activity.findViewById(R.id.read_final_record).isEnabled());
        await(Duration.ofSeconds(1), () -> device.heartbeats() >= 2);

        // no strip read yet: the raw result carries no reading
        activity.findViewById(R.id.read_origin_record).performClick();
        await(() -> "读取最新的化验记录失败，请重读！".equals(wheelText(activity)));

        activity.findViewById(R.id.read_final_record).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckRecordEditActivity.class.getName(), edit.getComponent().getClassName());
        CheckRecord record = (CheckRecord) edit.getSerializableExtra("record");
        assertEquals(1, record.getCategoryId());
        assertEquals("+-", record.getItemValue(0));
        assertEquals(1, records().size());
    }
}
