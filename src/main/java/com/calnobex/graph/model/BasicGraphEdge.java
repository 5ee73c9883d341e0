/*
 * Wraps one Gephi edge, chosen at construction, for the wrapper's whole lifetime.
 */
package com.calnobex.graph.model;

import org.gephi.graph.api.Edge;

class BasicGraphEdge extends AbstractGraphEdge {
  protected final Edge edge;

  public BasicGraphEdge(Edge edge) {
    this.edge = edge;
  }

  @Override
  Edge edge() {
    return edge;
  }
}
