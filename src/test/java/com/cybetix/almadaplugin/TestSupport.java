/*
 * Helpers that drive Robolectric's paused main looper, so callbacks posted by background requests
 * run on the test thread.
 */
package com.cybetix.almadaplugin;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared by the tests: waiting on the paused main looper while background requests run. */
public final class TestSupport
{
    private TestSupport() { }

    /** Runs the main looper, letting its clock follow real time, until the condition holds. */
    public static void WaitFor(String what, BooleanSupplier condition)
    {
        // At most 1500 rounds, each of 10 ms of looper time plus a 10 ms real sleep, so a
        // condition that never holds fails after roughly 15 seconds of real time. The sleep gives
        // background threads time to finish.
        for (int i = 0; i < 1500; i++)
        {
            if (condition.getAsBoolean()) { return; }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for this much of its clock. */
    public static void Idle(long milliseconds)
    {
        // Advances only the looper clock with no real sleep, which suits delayed tasks that do not
        // depend on other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }
}
