/*
 * Exposes a Gephi node through GraphNode by forwarding each call to the Node returned by node(),
 * so a subclass only decides which Node is wrapped.
 */
package com.calnobex.graph.model;

import java.awt.Color;

import org.gephi.graph.api.Node;

public abstract class AbstractGraphNode implements GraphNode {
  @Override
  public Object getId() {
    return node().getId();
  }

  @Override
  public void setSize(float size) {
    node().setSize(size);
  }

  @Override
  public float getSize() {
    return node().size();
  }

  @Override
  public void setPosition(float x, float y) {
    node().setPosition(x, y);
  }

  @Override
  public void setColor(Color paint) {
    node().setColor(paint);
  }

  @Override
  public void setLabel(String label) {
    node().setLabel(label);
  }

  @Override
  public void setAlpha(float alpha) {
    node().setAlpha(alpha);
  }

  @Override
  public Color getColor() {
    return node().getColor();
  }

  /**
   * Package-private so only this package can unwrap a node; GraphDataModelImpl.addNode casts to
   * this class and calls it to insert the wrapped Gephi node into the graph.
   */
  abstract Node node();

  @Override
  public void setAttribute(String key, Object value) {
    node().setAttribute(key, value);
  }

  @Override
  public void removeAttribute(String key) {
    node().removeAttribute(key);
  }

  @Override
  public Object getAttribute(String key) {
    return node().getAttribute(key);
  }

  @Override
  public float x() {
    return node().x();
  }

  @Override
  public float y() {
    return node().y();
  }

  /**
   * Pinning maps onto Gephi's fixed flag for the node.
   */
  @Override
  public void pin(boolean pin) {
    node().setFixed(pin);
  }
}
