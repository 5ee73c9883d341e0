/*
 * Single-method callback that is handed the object of a selected node.
 */
package com.calnobex.graph.listeners;

import java.util.EventListener;

@FunctionalInterface
public interface GraphNodeSelectionListener extends EventListener {
    void nodeSelected(Object obj);
}
