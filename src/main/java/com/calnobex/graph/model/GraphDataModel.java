/*
 * Defines the graph store the rest of the program works against: registering attribute columns,
 * creating, looking up, adding and removing nodes and edges, bulk updates through callbacks, and
 * pinning nodes. Nodes are addressed by id and edges by a source id and target id pair. Creating a
 * node or edge only builds the object; a separate add call puts it into the graph.
 */
package com.calnobex.graph.model;

import com.calnobex.graph.GephiFloatPoint;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Predicate;

public interface GraphDataModel {
  void registerEdgeAttribute(String key, Class type);
  void registerNodeAttribute(String key, Class type);
  boolean containsNode(Object nodeId);
  boolean containsEdge(Object sourceId, Object targetId);
  GraphNode createNode(Object id);
  GraphEdge createEdge(Object sourceId, Object targetId, boolean directed);
  GraphEdge getEdge(Object sourceId, Object targetId);
  GraphNode getNode(Object id);
  void addNode(GraphNode node);
  void addEdge(GraphEdge edge);
  void removeEdgeIfAttribute(String key, Object value);
  void clearEdges();
  void updateEdgeIfAttribute(String key, Object value, Consumer<GraphEdge> consumer);
  void updateEdge(Consumer<GraphEdge> consumer);
  void updateNode(Consumer<GraphNode> consumer);
  void addEdges(Collection<GraphEdge> edges);
  void removeEdges(Collection<GraphEdge> edges);
  void clearEdgeAttribute(String key);
  void removeNodesById(Predicate<Object> predicate);
  void removeNode(Object id);
  GephiFloatPoint pin(Object nodeId, boolean pin);
  boolean isPin(Object nodeId);
}
