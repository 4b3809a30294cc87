/*
 * Tests the SDS001 controller screen over a simulated Bluetooth device: connecting and verifying,
 * the heartbeat, and reading strip results into stored check records. connect pairs and powers the
 * stub, starts the screen and waits for the verification text; read presses a read button, takes
 * the edit screen it starts, and checks the record's category and that it was stored. readAndOpen
 * also opens that edit screen to read the grade it shows for the strip.
 */
package com.dallelio.sds.nj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallelio.checkitem.activity.CheckRecordEditActivity;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.bluetooth.view.BluetoothTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.device.Sds001Device;

/**
 * The base class supplies start, await, wheelText and records as used here.
 */
@RunWith(RobolectricTestRunner.class)
public class SdsControllerActivityTest extends BluetoothTestSupport {

    /** Switches the paired device on and starts the screen, which connects and verifies it. */
    private static ControllerActivity connect(Sds001Device device) throws Exception {
        // The device must be paired and powered before the screen starts, because the screen
        // connects on start.
        device.pair();
        device.switchOn();
        ControllerActivity activity = start(ControllerActivity.class);
        // Returns only after the status text reports successful verification.
        await(() -> "设备验证成功，可以从设备读取数据".equals(wheelText(activity)));
        return activity;
    }

    @Test
    public void connectsKeepsAHeartbeatAndReadsTheResults() throws Exception {
        Sds001Device device = new Sds001Device();
        ControllerActivity activity = connect(device);
        assertTrue(device.connected());
        // Reading the final record is enabled only once verification has succeeded.
        assertTrue(activity.findViewById(R.id.read_final_record).isEnabled());
        // At least two heartbeats must arrive within one second.
        await(Duration.ofSeconds(1), () -> device.heartbeats() >= 2);

        // no strip read yet: the raw result carries no reading
        activity.findViewById(R.id.read_origin_record).performClick();
        // With no strip read yet, the original-record read fails and asks for a reread.
        await(() -> "读取最新的化验记录失败，请重读！".equals(wheelText(activity)));

        // Sets the next reading; with these arguments, a last argument of 1 yields "+-" and 4
        // yields "+++".
        device.read(1024, 0, 0, 0, 1);
        assertEquals("+-", ((CheckRecord) read(activity, R.id.read_final_record, 1).getSerializableExtra("record")).getItemValue(0));
        device.read(1024, 0, 0, 0, 4);
        assertEquals("+++", ((CheckRecord) read(activity, R.id.read_final_record, 1).getSerializableExtra("record")).getItemValue(0));
        // Each of the two final reads stored one record.
        assertEquals(2, records().size());
    }

    /** Reads through the button and returns the record stored and handed to the edit screen it starts. */
    private static Intent read(ControllerActivity activity, int button, int category) throws Exception {
        activity.findViewById(button).performClick();
        // The edit screen starts asynchronously, so it peeks without consuming, then takes the
        // intent.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckRecordEditActivity.class.getName(), edit.getComponent().getClassName());
        CheckRecord record = (CheckRecord) edit.getSerializableExtra("record");
        // The category is 1 for the final-record button and 11 for the original-record button.
        assertEquals(category, record.getCategoryId());
        // The record handed over must match a stored one by id and first item value.
        assertTrue(records().stream().anyMatch(r -> r.getId() == record.getId() && r.getItemValue(0).equals(record.getItemValue(0))));
        return edit;
    }

    /** The strip colour that the edit screen opened with the read's record shows. */
    private static String readAndOpen(ControllerActivity activity) throws Exception {
        Intent edit = read(activity, R.id.read_origin_record, 11);
        // Builds the edit screen with the same intent, so it shows the record just read.
        CheckRecordEditActivity form = Robolectric.buildActivity(CheckRecordEditActivity.class, edit).setup().get();
        View page = form.getSupportFragmentManager().findFragmentById(com.dallelio.easy.core.R.id.container).getView();
        // The first table row's third child shows the stored grade.
        TableRow row = (TableRow) ((TableLayout) page.findViewById(com.dallelio.checkitem.R.id.recordEditTableLayout)).getChildAt(0);
        return ((TextView) row.getChildAt(2)).getText().toString();
    }

    @Test
    public void aStripReadStoresTheGradeOfTheNearestReferenceColour() throws Exception {
        Sds001Device device = new Sds001Device();
        ControllerActivity activity = connect(device);

        // Two different colour readings must map to "+" and "+++".
        device.read(1000, 600, 790, 360, 0);
        assertEquals("+", readAndOpen(activity));
        device.read(2048, 60, 1100, 1130, 0);
        assertEquals("+++", readAndOpen(activity));
    }
}
