/*
 * Checks RefreshLoop's coalescing of requests. Most cases stop the timer and call tick directly,
 * then wait for the event queue, so run counts are exact. The last case keeps the timer running
 * and polls up to 100 times at 20 ms for a run on the event thread.
 */
package com.calnobex.graph.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class RefreshLoopTest {

    private final AtomicInteger runs = new AtomicInteger();

    /** A loop whose timer is stopped, so that only the test's ticks run the task. */
    private RefreshLoop stoppedLoop(boolean alwaysRefresh) {
        // At 30 ticks per second the period is 1000 / 30 = 33 ms, and the timer is stopped right
        // away, so the test's own ticks are the ones that run the task.
        RefreshLoop loop = new RefreshLoop(30, runs::incrementAndGet, RefreshLoop.Mode.SWING_LATER, alwaysRefresh);
        loop.stopTimer();
        return loop;
    }

    private int runsAfterTick(RefreshLoop loop) throws Exception {
        loop.tick();
        // An empty invokeAndWait returns only after the task posted earlier by invokeLater has
        // run, because the event queue runs tasks in order.
        SwingUtilities.invokeAndWait(() -> { });
        return runs.get();
    }

    @Test
    void requestsBetweenTwoTicksGiveOneRun() throws Exception {
        RefreshLoop loop = stoppedLoop(false);
        loop.refreshSketch();
        loop.refreshSketch();

        // Two requests before one tick give one run, and the next tick finds the request flag
        // already cleared.
        assertEquals(1, runsAfterTick(loop));
        assertEquals(1, runsAfterTick(loop));
    }

    @Test
    void alwaysRefreshingLoopRunsOnEveryTick() throws Exception {
        RefreshLoop loop = stoppedLoop(true);

        assertEquals(1, runsAfterTick(loop));
        assertEquals(2, runsAfterTick(loop));
    }

    @Test
    void timerRunsARequestOnTheEventThread() throws Exception {
        AtomicInteger onEventThread = new AtomicInteger();
        RefreshLoop loop = new RefreshLoop(30, () -> {
            if (SwingUtilities.isEventDispatchThread()) {
                onEventThread.incrementAndGet();
            }
        }, RefreshLoop.Mode.SWING_LATER, false);
        loop.refreshSketch();
        for (int i = 0; i < 100 && onEventThread.get() == 0; i++) {
            Thread.sleep(20);
        }
        loop.stopTimer();

        // Exactly one run, because the tick clears the request and nothing asks again.
        assertEquals(1, onEventThread.get());
    }
}
