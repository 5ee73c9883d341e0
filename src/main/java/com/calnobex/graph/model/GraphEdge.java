/*
 * Edge operations the model exposes, covering endpoint ids, direction, color, weight and named
 * attributes, without exposing the backing graph library's edge type.
 */
package com.calnobex.graph.model;

import java.awt.Color;

public interface GraphEdge {
  Object getSourceId();
  Object getTargetId();
  boolean isDirected();
  void setColor(Color paint);
  Color getColor();
  double getWeight();
  void setWeight(double weight);
  void setAttribute(String key, Object value);
  Object getAttribute(String key);
}
