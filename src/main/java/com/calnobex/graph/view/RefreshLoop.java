package com.calnobex.graph.view;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * Runs a task at most once a tick after it was requested, or on every tick when it always refreshes.
 */
public class RefreshLoop {

    public static int counter;
    public static int edgeCheckCount;
    public static int branchCounter;

    public enum Mode {
        /** The task runs on the event thread through SwingUtilities.invokeLater. */
        SWING_LATER
    }

    private final Runnable task;
    private final Mode mode;
    private final boolean alwaysRefresh;
    private final AtomicBoolean requested = new AtomicBoolean();
    private final Timer timer = new Timer(true);

    public RefreshLoop(int ticksPerSecond, Runnable task, Mode mode, boolean alwaysRefresh) {
        this.task = task;
        this.mode = mode;
        this.alwaysRefresh = alwaysRefresh;
        long period = 1000L / ticksPerSecond;
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tick();
            }
        }, period, period);
    }

    public void refreshSketch() {
        requested.set(true);
    }

    public void stopTimer() {
        timer.cancel();
    }

    void tick() {
        if ((requested.getAndSet(false) || alwaysRefresh) && mode == Mode.SWING_LATER) {
            SwingUtilities.invokeLater(task);
        }
    }
}
