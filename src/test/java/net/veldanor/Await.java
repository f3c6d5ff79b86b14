package net.veldanor;

import android.os.Looper;

import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/** Runs the main looper until a condition holds, as the app's HTTP answers arrive on it. */
public class Await {
    public static void until(Callable<Boolean> condition) throws Exception {
        // Fails after 10 s. The condition is checked before each wait, so one that already holds
        // returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // Runs what is queued on the main looper, then sleeps so answers can be posted to it.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
