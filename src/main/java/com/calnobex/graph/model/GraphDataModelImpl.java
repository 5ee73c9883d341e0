/*
 * Backs GraphDataModel with a Gephi GraphModel. Ids are resolved to Gephi nodes through findNode,
 * results are handed out as wrappers, and add and remove calls cast those wrappers back to reach
 * the Gephi objects. Bulk updates reuse one mutable wrapper per call, repointing it at each
 * element before passing it to the consumer. Removals first collect the matching elements and then
 * remove them in one batch.
 */
package com.calnobex.graph.model;

import com.calnobex.graph.GephiFloatPoint;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.gephi.graph.api.Configuration;
import org.gephi.graph.api.Edge;
import org.gephi.graph.api.GraphModel;
import org.gephi.graph.api.Node;

public class GraphDataModelImpl implements GraphDataModel {

  private final GraphModel graphModel;

  public GraphDataModelImpl(GraphModel graphModel) {
    this.graphModel = graphModel;

    // The configuration is read, changed to a Long node id type and written back through
    // setConfiguration.
    final Configuration configuration = graphModel.getConfiguration();
    configuration.setNodeIdType(Long.class);
    graphModel.setConfiguration(configuration);
  }

  @Override
  public void registerEdgeAttribute(String key, Class type) {
    graphModel.getEdgeTable().addColumn(key, type);
  }

  @Override
  public void registerNodeAttribute(String key, Class type) {
    graphModel.getNodeTable().addColumn(key, type);
  }

  @Override
  public boolean containsNode(Object nodeId) {
    return findNode(nodeId) != null;
  }

  @Override
  public boolean containsEdge(Object source, Object destination) {
    // Both ids are resolved to nodes first, and the result is true only when the graph returns an
    // edge between them.
    return graphModel.getGraph().getEdge(findNode(source), findNode(destination)) != null;
  }

  @Override
  public GraphNode createNode(Object nodeId) {
    // The factory builds the node without inserting it; the caller must pass the result to
    // addNode.
    Node node = graphModel.factory().newNode(nodeId);
    return new BasicGraphNode(node);
  }

  @Override
  public GraphEdge createEdge(Object sourceId, Object targetId, boolean isDirected) {
    // Both endpoints are looked up in the current graph, so those nodes must already be added; the
    // edge itself is inserted only by addEdge or addEdges.
    Edge edge = graphModel.factory().newEdge(findNode(sourceId), findNode(targetId), isDirected);
    return new BasicGraphEdge(edge);
  }

  @Override
  public GraphEdge getEdge(Object sourceId, Object targetId) {
    Edge edge = graphModel.getGraph().getEdge(findNode(sourceId), findNode(targetId));
    // A fresh wrapper is built on each call, or null is returned when no edge links the two nodes.
    return edge != null ? new BasicGraphEdge(edge) : null;
  }

  @Override
  public GraphNode getNode(Object id) {
    Node node = findNode(id);
    return node != null ? new BasicGraphNode(node) : null;
  }

  private Node findNode(Object nodeId) {
    return graphModel.getGraph().getNode(nodeId);
  }

  @Override
  public void addNode(GraphNode node) {
    // Only AbstractGraphNode subclasses are accepted; any other GraphNode implementation throws
    // ClassCastException here.
    Node nodeImpl = ((AbstractGraphNode) node).node();
    graphModel.getGraph().addNode(nodeImpl);
  }

  @Override
  public void addEdge(GraphEdge edge) {
    Edge edgeImpl = toEdge(edge);
    graphModel.getGraph().addEdge(edgeImpl);
  }

  @Override
  public void removeEdgeIfAttribute(String key, Object value) {
    // The edges are copied to an array first, so the graph is not read through a live view while
    // the matches are collected; Objects.equals lets a null value match edges whose attribute
    // reads as null.
    List<Edge> edgesToRemove = Arrays.stream(graphModel.getGraph().getEdges().toArray())
        .filter(edge -> Objects.equals(value, edge.getAttribute(key)))
        .collect(Collectors.toList());

    removeEdgesFromGraph(edgesToRemove);
  }

  @Override
  public void updateEdgeIfAttribute(String key, Object value, Consumer<GraphEdge> consumer) {
    // One wrapper serves every matching edge, so a consumer must not keep the reference: once the
    // loop ends it points at the last edge that matched.
    final MutableGraphEdge graphEdge = new MutableGraphEdge();

    for (Edge edge : graphModel.getGraph().getEdges().toArray()) {
      if (Objects.equals(value, edge.getAttribute(key))) {
        graphEdge.setEdge(edge);
        consumer.accept(graphEdge);
      }
    }
  }

  @Override
  public void updateEdge(Consumer<GraphEdge> consumer) {
    MutableGraphEdge graphEdge = new MutableGraphEdge();
    // The same single-wrapper rule as updateEdgeIfAttribute applies, here over every edge.
    for (Edge edge : graphModel.getGraph().getEdges().toArray()) {
      graphEdge.setEdge(edge);
      consumer.accept(graphEdge);
    }
  }

  @Override
  public void updateNode(Consumer<GraphNode> consumer) {
    // A single decorator is repointed at each node in turn, so consumers must not keep it beyond
    // their call.
    GraphNodeDecorator graphNode = new GraphNodeDecorator();
    for (Node node : graphModel.getGraph().getNodes().toArray()) {
      graphNode.setNode(node);
      consumer.accept(graphNode);
    }
  }

  @Override
  public void addEdges(Collection<GraphEdge> edges) {
    // Each wrapper is unwrapped to its Gephi edge and used as a map key, and only the keys are
    // added; two wrappers around the same Gephi edge make toMap throw IllegalStateException for a
    // duplicate key.
    final Map<Edge, GraphEdge> gephiEdges = edges.parallelStream()
        .collect(Collectors.toMap(this::toEdge, Function.identity()));

    graphModel.getGraph().addAllEdges(gephiEdges.keySet());
  }

  @Override
  public void removeEdges(Collection<GraphEdge> edges) {
    // Wrappers are unwrapped through toEdge, so each must extend AbstractGraphEdge.
    final List<Edge> edgesToRemove = edges.parallelStream()
        .map(this::toEdge)
        .collect(Collectors.toList());

    removeEdgesFromGraph(edgesToRemove);
  }

  @Override
  public void clearEdgeAttribute(String key) {
    // Only the stored value for key is removed from each edge; the column added by
    // registerEdgeAttribute stays.
    for (Edge edge : graphModel.getGraph().getEdges().toArray()) {
      edge.removeAttribute(key);
    }
  }

  @Override
  public void clearEdges() {
    // Every edge is removed in one batch, and the nodes stay in place.
    final Collection<Edge>  edgesToRemove = graphModel.getGraph().getEdges().toCollection();
    removeEdgesFromGraph(edgesToRemove);
  }

  @Override
  public void removeNodesById(Predicate<Object> predicate) {
    // The predicate sees each node's id, and the matched nodes are removed with one removeAllNodes
    // call.
    final List<Node> nodesToRemove = Arrays.stream(graphModel.getGraph().getNodes().toArray())
        .filter(node -> predicate.test(node.getId()))
        .collect(Collectors.toList());
    graphModel.getGraph().removeAllNodes(nodesToRemove);
  }

  @Override
  public void removeNode(Object nodeId)  {
    Node nodeToRemove = graphModel.getGraph().getNode(nodeId);
    // An unknown id is ignored.
    if (nodeToRemove != null) {
      graphModel.getGraph().removeNode(nodeToRemove);
    }
  }

  @Override
  public GephiFloatPoint pin(Object id, boolean isPinned) {
    // The node's coordinates are returned after its fixed flag changes, and null is returned for
    // an unknown id; isPin reports false for unknown ids.
    Node node = graphModel.getGraph().getNode(id);
    if (node != null) {
      node.setFixed(isPinned);
      return new GephiFloatPoint(node.x(), node.y());
    }
    return null;
  }

  @Override
  public boolean isPin(Object id)  {
    Node node = graphModel.getGraph().getNode(id);
    return node != null && node.isFixed();
  }

  private void removeEdgesFromGraph(Collection<Edge> edgesToRemove) {
    graphModel.getGraph().removeAllEdges(edgesToRemove);
  }

  private Edge toEdge(GraphEdge graphEdge) {
    // Any GraphEdge that does not extend AbstractGraphEdge throws ClassCastException here.
    return ((AbstractGraphEdge) graphEdge).edge();
  }

  // DEBUG
  public String paintDebug() {
    // Writes one line per edge in the form source id, pieces[1], target id, pieces[0], weight.
    StringBuilder result = new StringBuilder();
    for (Edge e : graphModel.getGraph().getEdges()) {
      result.append(e.getSource().getId()).append(pieces[1]).append(e.getTarget().getId()).append(pieces[0]).append(e.getWeight())
      .append("\n");
    }
    return result.toString();
  }

  /**
   * An edge wrapper whose target can be swapped, letting the update methods visit many edges with
   * one object.
   */
  private static class MutableGraphEdge extends AbstractGraphEdge {
    protected Edge edge;

    public void setEdge(Edge edge) {
      this.edge = edge;
    }

    @Override
    Edge edge() {
      return edge;
    }
  }

  /**
   * pieces[1] is placed between source and target, and pieces[0] between target and weight.
   */
  private static final String[] pieces;
  // decodes the string constants used by paintDebug
  static {
    String[] decoded = new String[2];
    int count = 0;
    String key = "";
    int keyLength = key.length();
    int partLength = 3;
    int offset = -1;
    while (true) {
      offset++;
      char[] plaintext = key.substring(offset, offset + partLength).toCharArray();
      int idx = 0;
      do {
        int mask;
        switch (idx % 7) {
          case 0:
            mask = 21;
            break;
          case 1:
            mask = 5;
            break;
          case 2:
            mask = 100;
            break;
          case 3:
            mask = 10;
            break;
          case 4:
            mask = 94;
            break;
          case 5:
            mask = 71;
            break;
          default:
            mask = 54;
            break;
        }
        plaintext[idx] = (char) (plaintext[idx] ^ mask);
        idx++;
      } while (idx < plaintext.length);
      decoded[count++] = new String(plaintext).intern();
      if ((offset += partLength) >= keyLength) {
        break;
      }
      partLength = key.charAt(offset);
    }
    pieces = decoded;
  }
}
