/*
 * On each mouse move, hides the current popup, cancels any pending show, maps the pointer into
 * model coordinates and looks for a node under it, trying edges only when no node is hit. A hit
 * schedules a PopupShowTask, given this listener, the event and the hit, on a daemon timer 300 ms
 * later. createPopupComponent chooses the popup content through the filters and factories set by
 * the setters. The popup field is package-visible and guarded by popupLock, which stopAndHide
 * takes before hiding.
 */
package com.calnobex.graph.listeners;

import com.calnobex.graph.model.GraphNode;
import com.calnobex.graph.model.GraphNodeDecorator;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Timer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.Popup;

import org.gephi.graph.api.Edge;
import org.gephi.graph.api.Graph;
import org.gephi.graph.api.Node;
import org.gephi.preview.api.Vector;

/**
 * Shows a popup for the node or edge under the mouse after a short delay.
 */
public class PopupPreviewListener implements MouseMotionListener {

    /**
     * Delay between the last mouse move and the popup, so a pointer passing over items shows
     * nothing.
     */
    private static final long POPUP_DELAY_MILLIS = 300;

    final JComponent previewComponent;
    final Object popupLock = new Object();
    /**
     * Package-visible and guarded by popupLock; null when no popup is shown.
     */
    Popup popup;

    private final Supplier<Graph> graphSupplier;
    private final Function<Vector, Vector> screenToModel;
    /**
     * A daemon timer, so a pending popup never keeps the JVM alive.
     */
    private final Timer timer = new Timer(true);
    /**
     * Only the latest scheduled task is kept; the next move cancels it.
     */
    private PopupShowTask pendingTask;

    /**
     * Both default filters accept everything, so by default only a missing factory stops a popup.
     */
    private Predicate<Object> nodeFilter = id -> true;
    private BiPredicate<GraphNode, GraphNode> edgeFilter = (source, target) -> true;
    private Function<Object, JComponent> nodePopupFactory;
    private BiFunction<Object, Object, JComponent> edgePopupFactory;

    public PopupPreviewListener(JComponent previewComponent, Supplier<Graph> graphSupplier,
                                Function<Vector, Vector> screenToModel) {
        this.previewComponent = previewComponent;
        this.graphSupplier = graphSupplier;
        this.screenToModel = screenToModel;
    }

    public void setNodeFilter(Predicate<Object> nodeFilter) {
        this.nodeFilter = nodeFilter;
    }

    public void setEdgeFilter(BiPredicate<GraphNode, GraphNode> edgeFilter) {
        this.edgeFilter = edgeFilter;
    }

    public void setNodePopupFactory(Function<Object, JComponent> nodePopupFactory) {
        this.nodePopupFactory = nodePopupFactory;
    }

    public void setEdgePopupFactory(BiFunction<Object, Object, JComponent> edgePopupFactory) {
        this.edgePopupFactory = edgePopupFactory;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Hiding first means each move restarts the 300 ms wait, and leaving an item drops its
        // popup.
        stopAndHide();

        Vector point = screenToModel.apply(new Vector(e.getX(), e.getY()));
        Graph graph = graphSupplier.get();
        Node node = null;
        Edge edge = null;
        // The first node in graph order that contains the point wins, and nodes take priority over
        // edges.
        for (Node n : graph.getNodes().toArray()) {
            if (ClickCoordinatesUtil.pointInNode(n, point)) {
                node = n;
                break;
            }
        }
        if (node == null) {
            for (Edge candidate : graph.getEdges().toArray()) {
                if (ClickCoordinatesUtil.pointInEdge(candidate, point, graph.getView())) {
                    edge = candidate;
                    break;
                }
            }
        }

        // Nothing is scheduled over empty space, so the popup just hidden stays hidden.
        if (node != null || edge != null) {
            pendingTask = new PopupShowTask(this, e, node, edge);
            timer.schedule(pendingTask, POPUP_DELAY_MILLIS);
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    /**
     * Cancelling first keeps a task that has not yet run from showing a popup after the hide; a
     * task already running is not stopped by cancel.
     */
    public void stopAndHide() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        synchronized (popupLock) {
            hidePopup();
        }
    }

    void hidePopup() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

    /**
     * @return the popup's component for the node, else for the edge; null when no factory or filter allows one
     */
    JComponent createPopupComponent(Node node, Edge edge) {
        // A node is never passed on to the edge branch; when node is null, edge must be non-null
        // or reading its source throws.
        if (node != null) {
            // The filter is consulted only when a factory is set, and both receive the node's id,
            // not the node.
            return nodePopupFactory != null && nodeFilter.test(node.getId())
                    ? nodePopupFactory.apply(node.getId()) : null;
        }
        // The filter sees both ends wrapped as GraphNode decorators, while the factory gets the
        // raw source and target ids.
        return edgePopupFactory != null && edgeFilter.test(wrap(edge.getSource()), wrap(edge.getTarget()))
                ? edgePopupFactory.apply(edge.getSource().getId(), edge.getTarget().getId()) : null;
    }

    /**
     * Each call builds a fresh decorator around the node.
     */
    private static GraphNode wrap(Node node) {
        GraphNodeDecorator graphNode = new GraphNodeDecorator();
        graphNode.setNode(node);
        return graphNode;
    }
}
