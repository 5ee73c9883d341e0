/*
 * Handles mouse events on a Gephi preview by hit-testing the pointer against nodes first and then
 * edges, and reports results by writing ids into the preview properties under keys built once when
 * the class loads. A press records the hit node's id and a release removes it, while a drag is
 * consumed only when a particular key is present. A click records either a node id or the
 * endpoints of an edge allowed by the workspace filter, clearing other entries according to
 * boolean flags read from the same properties. When nothing is hit, a click removes the stored
 * selection values, and every click ends up consumed.
 */
package com.calnobex.graph.listeners;

import com.calnobex.graph.view.RefreshLoop;

import org.gephi.graph.api.Edge;
import org.gephi.graph.api.GraphController;
import org.gephi.graph.api.GraphModel;
import org.gephi.graph.api.Node;
import org.gephi.preview.api.PreviewMouseEvent;
import org.gephi.preview.api.PreviewProperties;
import org.gephi.preview.api.Vector;
import org.gephi.preview.spi.PreviewMouseListener;
import org.gephi.project.api.Workspace;
import org.openide.util.Lookup;

public class MouseListenerTemplate implements PreviewMouseListener {

    private static final String[] propertyKeys;
    public static int clickCount;

    static {
        // Thirteen slots, so the chunks across both strings must number at most 13, and fewer
        // would leave the trailing keys null.
        String[] keys = new String[13];
        int count = 0;
        // keys are stored encoded as length-prefixed chunks in two strings
        String[] packed = {"", ""};
        // Gives the length of the first chunk in each string; every later chunk is preceded by one
        // char whose code is its length.
        int[] firstLengths = {15, 16};
        for (int part = 0; part < packed.length; part++) {
            String data = packed[part];
            int pos = 0;
            int chunkLength = firstLengths[part];
            while (true) {
                keys[count++] = decodeKey(data.substring(pos, pos + chunkLength));
                pos += chunkLength;
                // Stops once the position reaches the string's end, so each string must end
                // exactly where a chunk ends.
                if (pos >= data.length()) {
                    break;
                }
                // The char's numeric value is the next chunk's length, and pos is advanced past it
                // before the chunk is cut.
                chunkLength = data.charAt(pos);
                pos++;
            }
        }
        propertyKeys = keys;
    }

    /**
     * Each char is XORed with a mask that repeats every seven positions, and the result is
     * interned so equal keys share one string instance.
     */
    private static String decodeKey(String chunk) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        // The do-while reads index 0 before testing, so a chunk must contain at least one char.
        do {
            chars[i] = (char) (chars[i] ^ maskAt(i));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    private static int maskAt(int index) {
        switch (index % 7) {
            case 0:
                return 99;
            case 1:
                return 33;
            case 2:
                return 103;
            case 3:
                return 80;
            case 4:
                return 27;
            case 5:
                return 28;
            default:
                return 49;
        }
    }

    @Override
    public void mouseClicked(PreviewMouseEvent event, PreviewProperties properties, Workspace workspace) {
        GraphController gc = Lookup.getDefault().lookup(GraphController.class);
        GraphModel graphModel = gc.getGraphModel(workspace);
        boolean clearNodes = properties.getBooleanValue(propertyKeys[12]);
        boolean clearClicks = properties.getBooleanValue(propertyKeys[3]);
        int workspaceId = workspace.getId();
        int count = clickCount;
        // Raw event coordinates are used here, and the hit tests negate node y to match them.
        Vector click = new Vector(event.x, event.y);

        // Nodes are tested before edges, so a click on a node drawn over an edge selects the node,
        // and the first matching node in iteration order wins.
        Node[] nodes = graphModel.getGraph().getNodes().toArray();
        for (Node n : nodes) {
            if (ClickCoordinatesUtil.pointInNode(n, click)) {
                // Stores the node id under key 11 and returns before any edge is examined.
                properties.putValue(propertyKeys[11], n.getId());
                if (clearNodes) {
                    properties.removeSimpleValue(propertyKeys[4]);
                    properties.removeSimpleValue(propertyKeys[6]);
                }
                if (clearClicks) {
                    properties.removeSimpleValue(propertyKeys[7]);
                }
                event.setConsumed(true);
                return;
            }
            if (count != 0) {
                break;
            }
        }

        boolean clearEdges = properties.getBooleanValue(propertyKeys[10]);
        Edge[] edges = graphModel.getGraph().getEdges().toArray();
        for (Edge e: edges) {
            // Hit tolerance scales with the edge weight in the visible view, so heavier edges are
            // easier to hit.
            if (ClickCoordinatesUtil.pointInEdge(e, click, graphModel.getVisibleView())) {
                Object source = e.getSource().getId();
                Object target = e.getTarget().getId();
                // An edge rejected by the workspace filter does not end the search; the loop goes
                // on to later edges.
                if (GraphListenersManager.getInstance().allowEdge(workspaceId, source, target)) {
                    // The source id goes under key 8 and the target id under key 2.
                    properties.putValue(propertyKeys[8], source);
                    properties.putValue(propertyKeys[2], target);
                    if (clearEdges) {
                        properties.removeSimpleValue(propertyKeys[5]);
                    }
                    event.setConsumed(true);
                    return;
                }
            }
            if (count != 0) {
                break;
            }
        }

        // Reached only when no node and no allowed edge matched; it removes the edge endpoints and
        // the entries under keys 5 and 9.
        properties.removeSimpleValue(propertyKeys[5]);
        properties.removeSimpleValue(propertyKeys[9]);
        properties.removeSimpleValue(propertyKeys[8]);
        properties.removeSimpleValue(propertyKeys[2]);
        event.setConsumed(true);

        if (RefreshLoop.edgeCheckCount != 0) {
            count++;
            clickCount = count;
        }
    }

    @Override
    public void mousePressed(PreviewMouseEvent event, PreviewProperties properties, Workspace workspace) {
        GraphController gc = Lookup.getDefault().lookup(GraphController.class);
        GraphModel graphModel = gc.getGraphModel(workspace);

        Vector click = new Vector(event.x, event.y);

        Node[] nodes = graphModel.getGraph().getNodes().toArray();
        int count = clickCount;
        for (Node n : nodes) {
            if (ClickCoordinatesUtil.pointInNode(n, click)) {
                properties.putValue(propertyKeys[0], n.getId());
                event.setConsumed(true);
                return;
            }
            if (count != 0) {
                break;
            }
        }
    }

    @Override
    public void mouseDragged(PreviewMouseEvent event, PreviewProperties properties, Workspace workspace) {
        // Drags are consumed only while key 1 exists, and are otherwise left unconsumed.
        if (properties.hasProperty(propertyKeys[1])) {
            event.setConsumed(true);
        }
    }

    @Override
    public void mouseReleased(PreviewMouseEvent event, PreviewProperties properties, Workspace workspace) {
        // Removes the id stored by mousePressed, so a release with no earlier node press is not
        // consumed.
        if (properties.hasProperty(propertyKeys[0])) {
            properties.removeSimpleValue(propertyKeys[0]);
            event.setConsumed(true);
        }
    }

}
