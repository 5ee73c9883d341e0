/*
 * A node wrapper whose target can be swapped, so updateNode visits every node with one object.
 */
package com.calnobex.graph.model;

import org.gephi.graph.api.Node;

public class GraphNodeDecorator extends AbstractGraphNode {
  private Node node;

  public void setNode(final Node node) {
    this.node = node;
  }

  @Override
  Node node() {
    return node;
  }
}
