package com.calnobex.graph.util;

/**
 * Receives the progress of a long running task.
 */
@FunctionalInterface
public interface ProgressTaskListener {

    void progress(int current, int total);
}
