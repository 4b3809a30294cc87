/*
 * Base for the Bluetooth screen tests. Before each test it turns the default adapter's shadow on
 * and deletes every Record row, so screens start with Bluetooth available and no stored check
 * records. Tests start activities with start and poll with await while the device stubs answer
 * from their own threads. They read the progress wheel's text by reflection and read stored check
 * records back through records.
 */
package com.dallelio.easy.bluetooth.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dallelio.checkitem.entity.CheckRecord;
import com.dallelio.easy.core.db.Database;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the Bluetooth screen tests: Bluetooth on, a clean Record table, waits. */
public abstract class BluetoothTestSupport {

    @Before
    public void bluetoothOnAndNoRecords() {
        // Tests that need Bluetooth off or unsupported change the shadow after this runs.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        new Database(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("Record", null, null);
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Runs the main looper, letting its clock go on by step each round, until the condition holds
     * (the device answers on its own thread).
     */
    protected static void await(Duration step, Callable<Boolean> condition) {
        try {
            // At most 1000 rounds; each idles the main looper for step, checks, then sleeps 20 ms
            // of real time so other threads can post. Any exception from the condition, including
            // reflection failures in wheelText, is rethrown as AssertionError.
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(step);
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met");
    }

    protected static void await(Callable<Boolean> condition) {
        // A zero step runs only tasks already due, so screen timers never fire just because a test
        // is waiting.
        await(Duration.ZERO, condition);
    }

    protected static View view(FragmentActivity activity, int id) {
        return activity.findViewById(id);
    }

    /** What the progress wheel says. */
    protected static String wheelText(FragmentActivity activity) throws Exception {
        View wheel = activity.findViewById(com.dallelio.enp.R.id.pw_spinner);
        // getDeclaredField looks only at the wheel's own class, not its superclasses;
        // setAccessible lets a private field be read.
        Field text = wheel.getClass().getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(wheel);
    }

    protected static List<CheckRecord> records() {
        // Opens a new Database each call, so it reads whatever the screens have stored so far.
        return new Database(RuntimeEnvironment.getApplication()).query(CheckRecord.class, null, null, "id_in_device", null);
    }
}
