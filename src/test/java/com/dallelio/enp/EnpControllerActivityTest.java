/*
 * Drives EnpControllerActivity against a simulated device and checks what the screen saves and
 * which screens it opens. The device is paired and switched on or off before the screen starts.
 * The support base class supplies start, await and records(), which read back the saved check
 * records. The tests cover the automatic pull of the newest measurement, a full sync, and the
 * manual-entry and shop fallbacks when no device answers.
 */
package com.dallelio.enp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dallelio.checkitem.activity.CheckRecordEditActivity;
import com.dallelio.checkitem.CheckItemCategory;
import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.bluetooth.view.BluetoothTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import stub.device.EmpUiDevice;

@RunWith(RobolectricTestRunner.class)
public class EnpControllerActivityTest extends BluetoothTestSupport {

    private static final Duration SECOND = Duration.ofSeconds(1);

    /**
     * Builds a local time in March 2016 with seconds at zero; Calendar months count from zero, so
     * MARCH is used rather than 3. The tests expect a record's idInDevice to equal this time in
     * milliseconds.
     */
    private static Calendar at(int day, int hour, int minute) {
        return new GregorianCalendar(2016, Calendar.MARCH, day, hour, minute);
    }

    @Test
    public void connectsVerifiesSetsTheTimeAndOpensTheLatestRecordSavedForEditing() {
        // leu 1, nit 0, ubg 2, pro 3, ph 2, bld 4, sg 3, ket 1, bil 1, glu 5, vc 2
        EmpUiDevice device = new EmpUiDevice().measure(at(5, 9, 30), 1, 0, 2, 3, 2, 4, 3, 1, 1, 5, 2);
        // The device is paired and switched on before the screen is built, so it is already there
        // when the activity first looks for it.
        device.pair();
        device.switchOn();
        EnpControllerActivity activity = start(EnpControllerActivity.class);

        // peek leaves the intent queued, so the getNextStartedActivity call after the wait returns
        // that same intent.
        await(SECOND, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckRecordEditActivity.class.getName(), edit.getComponent().getClassName());
        CheckRecord record = (CheckRecord) edit.getSerializableExtra("record");
        assertEquals(1, record.getCategoryId());
        assertEquals(at(5, 9, 30).getTimeInMillis(), record.getIdInDevice());
        // Item slots are checked by index against the display strings the app should derive from
        // the raw levels passed to measure.
        assertEquals("+-", record.getItemValue(8));
        assertEquals("N", record.getItemValue(10));
        assertEquals("++", record.getItemValue(0));
        assertEquals("+++", record.getItemValue(3));
        assertEquals("++", record.getItemValue(13));
        assertEquals("6.5", record.getItemValue(4));
        assertEquals("1.015", record.getItemValue(5));
        // On connect, only the newest measurement is saved.
        assertEquals(1, records().size());
        Calendar now = Calendar.getInstance();
        // Only year and month are compared, so the check still holds as time passes. The device
        // clock counts months from 1 and Calendar counts from 0, hence the +1.
        assertArrayEquals(new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1},
                new int[]{device.clock()[0], device.clock()[1]});
    }

    @Test
    public void syncAllSavesEveryRecordOnce() {
        EmpUiDevice device = new EmpUiDevice().measure(at(1, 8, 0), 0, 0, 0, 0, 1, 0, 2, 0, 0, 0, 0)
                .measure(at(2, 8, 5), 2, 0, 0, 1, 1, 0, 2, 0, 0, 0, 0)
                .measure(at(3, 8, 10), 0, 0, 0, 0, 3, 0, 4, 0, 0, 0, 0);
        device.pair();
        device.switchOn();
        EnpControllerActivity activity = start(EnpControllerActivity.class);
        // Waiting for the one automatic save before clicking makes the later count meaningful: if
        // the sync stored the newest record a second time, the total would be 4, not 3.
        await(SECOND, () -> records().size() == 1);

        activity.findViewById(R.id.syncAllRecord).performClick();
        await(() -> records().size() == 3);
        List<CheckRecord> records = records();
        // Saved records come back oldest first.
        assertEquals(at(1, 8, 0).getTimeInMillis(), records.get(0).getIdInDevice());
        assertEquals("+", records.get(1).getItemValue(8));
        assertEquals(at(3, 8, 10).getTimeInMillis(), records.get(2).getIdInDevice());
    }

    @Test
    public void manualEntryOpensTheFormAndTheShopButtonShowsWhenNoDeviceAnswers() {
        // The device is paired but switched off, so the screen finds no device that answers.
        new EmpUiDevice().pair().switchOff();
        EnpControllerActivity activity = start(EnpControllerActivity.class);
        View shop = activity.findViewById(R.id.shoppingButton);
        await(() -> shop.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.addCheckRecordManual).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(CheckRecordEditActivity.class.getName(), form.getComponent().getClassName());
        // The manual form gets category 1, the same category the device's records carry.
        assertEquals(1, ((CheckItemCategory) form.getSerializableExtra("category")).getId());

        shop.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith("http://shop.example/"));
    }
}
