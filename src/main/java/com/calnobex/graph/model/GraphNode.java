/*
 * Node operations the model exposes, covering id, size, position, color, label, alpha, named
 * attributes and pinning, so callers never touch the backing graph library's node type.
 */
package com.calnobex.graph.model;

import java.awt.Color;

public interface GraphNode {
  Object getId();
  void setSize(float size);
  float getSize();
  void setPosition(float x, float y);
  void setColor(Color paint);
  void setLabel(String label);
  void setAlpha(float alpha);
  Color getColor();
  void setAttribute(String key, Object value);
  void removeAttribute(String key);
  Object getAttribute(String key);

  float x();
  float y();

  void pin(boolean isPinned);
}
