/*
 * Callback that receives the two endpoint objects of a selected edge.
 */
package com.calnobex.graph.listeners;

import java.util.EventListener;

public interface GraphEdgeSelectionListener extends EventListener {

    void edgeSelected(Object from, Object to);
}
