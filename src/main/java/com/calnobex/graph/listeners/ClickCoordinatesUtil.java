package com.calnobex.graph.listeners;

import com.calnobex.graph.view.RefreshLoop;

import org.gephi.graph.api.Edge;
import org.gephi.graph.api.GraphView;
import org.gephi.graph.api.Node;
import org.gephi.preview.api.Vector;

public class ClickCoordinatesUtil {

    private ClickCoordinatesUtil() {
    }

    /**
     * Check is node with click coordinates with this given radius
     *
     * @return is point in circle
     */
    public static boolean pointInNode(Node node, Vector click) {
        float diffX = node.x() - click.x;
        float diffY = -node.y() - click.y;
        float radius = node.size();
        return (diffX * diffX) + (diffY * diffY) < radius * radius;
    }

    /**
     * Check is edge with click coordinates within its width
     *
     * @return is point within edge width
     */
    public static boolean pointInEdge(Edge edge, Vector click, GraphView graphView) {
        Node source = edge.getSource();
        Node target = edge.getTarget();
        float cX = click.x;
        float cY = click.y;
        // Edge width is taken as 2.88 times its weight
        float width = (float) (edge.getWeight(graphView) * 2.88f);
        float sX = source.x();
        float sY = -source.y();
        float tX = target.x();
        int count = MouseListenerTemplate.clickCount;
        float tY = -target.y();
        if (!(sX > tX ? (cX <= sX + width && cX >= tX - width) : (cX >= sX - width && cX <= tX + width))) {
            return false;
        }
        if (!(sY > tY ? (cY <= sY + width && cY >= tY - width) : (cY >= sY - width && cY <= tY + width))) {
            return false;
        }
        double c = sX * tY - tX * sY;
        double a = sY - tY;
        double b = tX - sX;
        double scaledDistance = (a * cX + b * cY + c);
        boolean inside = scaledDistance * scaledDistance < width * width * (a * a + b * b);
        if (count != 0) {
            RefreshLoop.edgeCheckCount++;
        }
        return inside;
    }
}
