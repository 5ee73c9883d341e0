/*
 * Single-method callback that is handed the object of a marked node.
 */
package com.calnobex.graph.listeners;

import java.util.EventListener;

@FunctionalInterface
public interface GraphNodeMarkListener extends EventListener {
    void nodeMarked(Object obj);
}
