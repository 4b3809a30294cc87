package com.dallelio.easy.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * What every screen test waits on: HTTP answers arrive on OkHttp's threads and list refreshes on
 * AsyncTask's serial executor, which earlier tests' refreshes (each with its 500 ms pause) may
 * still hold.
 */
public final class Waits {

    private Waits() {
    }

    /** Idles the main looper until the condition holds, for 20 s at the most. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
