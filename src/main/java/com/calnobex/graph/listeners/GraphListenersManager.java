/*
 * Process-wide registry of edge predicates keyed by workspace id, where a workspace with no
 * registered predicate accepts every edge. Mouse click handling consults it before recording an
 * edge.
 */
package com.calnobex.graph.listeners;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiPredicate;

public class GraphListenersManager {

    private static final GraphListenersManager instance = new GraphListenersManager();

    private final Map<Integer, BiPredicate<Object, Object>> edgeFilters;
    private BiPredicate<Object, Object> defaultFilter = (from, to) -> true;

    private GraphListenersManager() {
        edgeFilters = new HashMap<>();
    }

    public static GraphListenersManager getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier predicate registered for the same id.
     */
    public void setEdgeFilter(int workspaceId, BiPredicate<Object, Object> filter) {
        edgeFilters.put(workspaceId, filter);
    }

    public void removeFilter(int workspaceId) {
        edgeFilters.remove(workspaceId);
    }

    /**
     * Ids without a registered predicate fall back to the accept-all default, so after
     * removeFilter that workspace accepts every edge again.
     */
    public boolean allowEdge(int workspaceId, Object from, Object to) {
        return edgeFilters.getOrDefault(workspaceId, defaultFilter).test(from, to);
    }
}
