/*
 * Checks the edge filters that the singleton GraphListenersManager keeps per workspace number:
 * with no filter every edge is allowed, a filter decides only for its own workspace, and removing
 * it restores the default.
 */
package com.calnobex.graph.listeners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GraphListenersManagerTest {

    private final GraphListenersManager manager = GraphListenersManager.getInstance();

    /**
     * The manager is a shared singleton, so filters are removed after each test to keep them from
     * leaking into other tests.
     */
    @AfterEach
    void removeFilters() {
        manager.removeFilter(1);
        manager.removeFilter(2);
    }

    @Test
    void everyEdgeIsAllowedWithoutAFilter() {
        assertTrue(manager.allowEdge(1, "a", "b"));
    }

    @Test
    void aWorkspaceFilterDecidesForThatWorkspaceOnlyUntilRemoved() {
        manager.setEdgeFilter(1, (from, to) -> !from.equals("a"));

        assertFalse(manager.allowEdge(1, "a", "b"));
        assertTrue(manager.allowEdge(1, "c", "b"));
        assertTrue(manager.allowEdge(2, "a", "b"));

        manager.removeFilter(1);
        assertTrue(manager.allowEdge(1, "a", "b"));
    }
}
