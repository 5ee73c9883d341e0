/*
 * Exposes a Gephi edge through the GraphEdge interface by forwarding each call to whatever Edge
 * the subclass returns from edge().
 */
package com.calnobex.graph.model;

import java.awt.Color;

import org.gephi.graph.api.Edge;

abstract class AbstractGraphEdge implements GraphEdge {

  /**
   * Subclasses choose where the Edge comes from; GraphDataModelImpl casts wrappers to this type
   * and calls edge() to reach the Gephi object when adding or removing edges.
   */
  abstract Edge edge();

  @Override
  public Object getSourceId() {
    return edge().getSource().getId();
  }

  @Override
  public Object getTargetId() {
    return edge().getTarget().getId();
  }

  @Override
  public boolean isDirected() {
    return edge().isDirected();
  }

  @Override
  public void setColor(Color paint) {
    edge().setColor(paint);
  }

  @Override
  public Color getColor() {
    return edge().getColor();
  }

  @Override
  public double getWeight() {
    return edge().getWeight();
  }

  @Override
  public void setWeight(double weight) {
    edge().setWeight(weight);
  }

  @Override
  public void setAttribute(String key, Object value) {
    edge().setAttribute(key, value);
  }

  @Override
  public Object getAttribute(String key) {
    return edge().getAttribute(key);
  }
}
