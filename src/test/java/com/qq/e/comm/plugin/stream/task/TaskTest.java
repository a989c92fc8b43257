/*
 * Robolectric tests of the Task pipeline rules: a null result still reaches the next filter, a
 * false filter stops the later steps, an exception skips to the first onError after it and goes no
 * further, zip joins two branches on the thread chosen with runOn, and cancel drops only one tag's
 * delayed runs. Each test records its steps in a shared list and checks the list after settling
 * the main looper.
 */
package com.qq.e.comm.plugin.stream.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The pipeline rules the controllers rest on. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {
    /**
     * Synchronized so that steps can add to it from whichever thread Task runs them on.
     */
    private final List<String> steps = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Drains the main looper and then sleeps 10 ms, thirty times over, so that work passed between
     * other threads and the main thread finishes before the assertions.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aNullResultIsPassedOnAndAFalseFilterEndsTheRun() throws Exception {
        new Task<String, String>().begin((String in) -> (String) null)
                .filter(in -> steps.add("filter got " + in) && in != null)
                .then(in -> steps.add("after filter"))
                .execute("payload");
        settle();
        // Only the filter ran: begin handed it null, it returned false, and the then step never
        // ran.
        assertEquals(Arrays.asList("filter got null"), steps);
    }

    @Test
    public void anExceptionGoesToTheNextOnErrorAndEndsTheRun() throws Exception {
        new Task<String, String>().begin((String in) -> {
            throw new IllegalStateException("no order");
        }).then(in -> steps.add("skipped")).onError(e -> {
            steps.add("handled " + e.getMessage());
            return null;
        }).then(in -> steps.add("after")).onError(e -> {
            steps.add("second handler");
            return null;
        }).execute("payload");
        settle();
        assertEquals(Arrays.asList("handled no order"), steps);
    }

    @Test
    public void zipJoinsBothBranchesOnTheThreadItRunsOn() throws Exception {
        new Task<Integer, Integer>().begin((Integer in) -> in + 1)
                .zip(in -> in * 10, in -> "#" + in, (a, b) -> steps.add(a + b + " main "
                        + (Looper.myLooper() == Looper.getMainLooper())))
                .runOn(Task.MAIN_THREAD).execute(1);
        settle();
        // begin turns 1 into 2, and the branches give 2 * 10 = 20 and "#2". The joiner
        // concatenates these to "20#2" and appends whether it ran on the main looper.
        assertEquals(Arrays.asList("20#2 main true"), steps);
    }

    @Test
    public void cancelDropsThePendingTimersOfItsTagOnly() throws Exception {
        new Task<Void, Boolean>(in -> steps.add("tagged")).tag("ad").runOn(Task.MAIN_THREAD).runDelayed(1000);
        new Task<Void, Boolean>(in -> steps.add("other")).tag("other").runOn(Task.MAIN_THREAD).runDelayed(1000);
        Task.cancel("ad");
        // Moves the main looper's clock past the full 1000 ms delay, so the "other" timer fires
        // while the cancelled "ad" timer must not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();
        assertEquals(Arrays.asList("other"), steps);
    }
}
