/*
 * Calls PopupPreviewListener.createPopupComponent directly on a Gephi graph with nodes a and b and
 * one directed edge a to b, checking that a popup comes only from a set factory whose filter
 * accepts, and checks how ClickCoordinatesUtil.pointInNode treats the y axis.
 */
package com.calnobex.graph.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.gephi.graph.api.Edge;
import org.gephi.graph.api.GraphModel;
import org.gephi.graph.api.Node;
import org.gephi.preview.api.Vector;
import org.junit.jupiter.api.Test;

class PopupPreviewListenerTest {

    private final GraphModel graphModel = GraphModel.Factory.newInstance();
    private final Node a = graphModel.factory().newNode("a");
    private final Node b = graphModel.factory().newNode("b");
    private final Edge edge = graphModel.factory().newEdge(a, b, true);
    /**
     * The identity function leaves screen coordinates unchanged as model coordinates.
     */
    private final PopupPreviewListener listener =
            new PopupPreviewListener(new JPanel(), graphModel::getGraph, screen -> screen);

    @Test
    void nodePopupComesFromTheFactoryWhenTheFilterAcceptsTheId() {
        JLabel popup = new JLabel();
        List<Object> asked = new ArrayList<>();
        listener.setNodePopupFactory(id -> {
            asked.add(id);
            return popup;
        });

        // With the default filter the factory is asked and its label returned.
        assertSame(popup, listener.createPopupComponent(a, null));
        listener.setNodeFilter(id -> !id.equals("a"));
        assertNull(listener.createPopupComponent(a, null));
        // After the filter rejects "a" the factory is not asked again, so only the first call is
        // recorded.
        assertEquals(List.of("a"), asked);
    }

    @Test
    void edgePopupComesFromTheFactoryWhenTheFilterAcceptsBothEnds() {
        List<Object> filtered = new ArrayList<>();
        listener.setEdgePopupFactory((from, to) -> new JLabel(from + ">" + to));
        listener.setEdgeFilter((source, target) -> {
            filtered.add(source.getId());
            filtered.add(target.getId());
            return !source.getId().equals(target.getId());
        });

        assertEquals("a>b", ((JLabel) listener.createPopupComponent(null, edge)).getText());
        // The filter received the wrapped ends in source then target order.
        assertEquals(List.of("a", "b"), filtered);
        // For a self-loop from b to b both ids are equal, so the filter rejects it and no popup is
        // built.
        assertNull(listener.createPopupComponent(null, graphModel.factory().newEdge(b, b, true)));
    }

    @Test
    void noFactoryMeansNoPopup() {
        assertNull(listener.createPopupComponent(a, null));
        assertNull(listener.createPopupComponent(null, edge));
        listener.setEdgePopupFactory((from, to) -> new JLabel());
        // An edge factory alone gives no popup for a node, since the node branch never falls back
        // to edges.
        assertNull(listener.createPopupComponent(a, null));
    }

    @Test
    void pointInNodeMirrorsTheModelsYAxis() {
        a.setPosition(10, 20);
        a.setSize(5);

        // The node sits at (10, 20) with size 5; (12, -21) is about 2.2 from (10, -20), so it
        // counts as inside, while (12, 21) does not, which shows pointInNode compares against the
        // negated model y.
        assertTrue(ClickCoordinatesUtil.pointInNode(a, new Vector(12, -21)));
        assertFalse(ClickCoordinatesUtil.pointInNode(a, new Vector(12, 21)));
    }
}
