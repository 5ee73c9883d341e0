/*
 * Wraps one Gephi node, chosen at construction, for the wrapper's whole lifetime.
 */
package com.calnobex.graph.model;

import org.gephi.graph.api.Node;

class BasicGraphNode extends AbstractGraphNode {
  private final Node node;

  public BasicGraphNode(Node node) {
    this.node = node;
  }

  @Override
  Node node() {
    return node;
  }

}
