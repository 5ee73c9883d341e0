/*
 * Shows a Gephi preview of one workspace in a Swing panel and turns mouse input into panning,
 * zooming, node dragging and selection. The preview controller renders into a G2D target, which
 * paintComponent resizes to the panel and draws, and a RefreshLoop redraws on request, but only
 * while this panel's workspace is the current one. Mouse events are mapped from screen to model
 * coordinates and offered to the preview controller first; when it does not consume them, the
 * panel pans or zooms itself. Selection, marking and edge selection live as values in the
 * workspace's preview properties, and changes are announced to listeners registered through the
 * add and remove methods. Call released() when done so the refresh loop's timer stops.
 */
package com.calnobex.graph.view;

import com.calnobex.graph.GephiFloatPoint;
import com.calnobex.graph.listeners.GraphEdgeSelectionListener;
import com.calnobex.graph.listeners.GraphNodeMarkListener;
import com.calnobex.graph.listeners.GraphNodeSelectionListener;
import com.calnobex.graph.listeners.PopupPreviewListener;
import com.calnobex.graph.model.GraphNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.gephi.graph.api.GraphController;
import org.gephi.graph.api.Node;
import org.gephi.preview.api.G2DTarget;
import org.gephi.preview.api.PreviewController;
import org.gephi.preview.api.PreviewMouseEvent;
import org.gephi.preview.api.PreviewProperties;
import org.gephi.preview.api.Vector;
import org.gephi.project.api.ProjectController;
import org.gephi.project.api.Workspace;
import org.openide.util.Lookup;

public class GraphPanel extends JPanel {
    /**
     * Zoom-in factor, close to 1/0.9, so one zoom-in followed by one wheel zoom-out (which
     * multiplies by 0.9) lands almost exactly on the starting scale, and zoomMinus, which divides
     * by it, acts as a 0.9 multiply.
     */
    public static final float ZOOM_STEP = 1.1111112F;

    private final EventListenerList listeners = new EventListenerList();
    private final PreviewController previewController;
    private final G2DTarget renderTarget;
    /**
     * Mouse position at the last press that the preview did not claim; the drag handler measures
     * pan distance from it.
     */
    private final Vector dragAnchor = new Vector();
    /**
     * Translate value copied at that same press, so a pan adds the mouse offset to where the view
     * was when the drag began rather than piling up per event.
     */
    private final Vector translateAtPress = new Vector();
    private final RefreshLoop refreshLoop;
    private final Workspace workspace;
    /**
     * Guards paintComponent so the mouse listeners are registered exactly once, on the first
     * paint.
     */
    private boolean listenersAttached;
    /**
     * Doubles the render size and the pan offset when true; the constructor always sets it false.
     */
    private final boolean hiDpi;
    private final PopupPreviewListener popupListener;
    private MouseDragListener dragListener;
    private boolean released;
    public static boolean debugMode;
    private static final String[] STRINGS = decodeStrings("", 37, "", 40, 14,
            new int[]{50, 95, 34, 58, 85, 25, 121});

    public GraphPanel(Workspace workspace, PreviewController previewController) {
        this.workspace = workspace;

        this.previewController = previewController;
        // The render target is obtained from the preview controller for this workspace and cast to
        // G2DTarget, because paintComponent needs its image and the zoom and pan code needs its
        // scaling and translate.
        renderTarget = (G2DTarget) this.previewController.getRenderTarget(STRINGS[5], workspace);
        hiDpi = false;

        // The loop is handed refreshIfCurrent as its callback in SWING_LATER mode; refresh
        // requests from the zoom, pan and click handlers all go through refreshSketch on this
        // loop.
        refreshLoop = new RefreshLoop(
                30,
                this::refreshIfCurrent,
                RefreshLoop.Mode.SWING_LATER,
                false
        );

        setDoubleBuffered(true);

        JLabel label = new JLabel();
        label.setBackground(Color.DARK_GRAY);
        label.setOpaque(true);
        label.setForeground(Color.WHITE);
        add(label);

        // The popup listener receives a supplier that looks up the workspace's graph when called,
        // plus this panel's screen-to-model conversion, so its hit tests share the coordinate
        // mapping used for mouse events.
        popupListener = new PopupPreviewListener(this,
                () -> Lookup.getDefault().lookup(GraphController.class)
                        .getGraphModel(workspace).getGraph(),
                this::screenPositionToModelPosition);

        dragListener = new MouseDragListener();
        if (debugMode) {
            RefreshLoop.counter++;
        }
    }

    /**
     * Decodes two length-prefixed, XOR-masked string tables into one array.
     */
    private static String[] decodeStrings(String first, int firstLength, String second, int secondLength,
                                          int count, int[] mask) {
        String[] result = new String[count];
        int index = decodeChunks(first, firstLength, mask, result, 0);
        decodeChunks(second, secondLength, mask, result, index);
        return result;
    }

    /**
     * Fills out from index onward and returns the next free index, which decodeStrings uses to
     * append the second table after the first. The first chunk uses the given length; each later
     * length is read from the single char right after the previous chunk, and the loop ends once
     * pos reaches the end of data.
     */
    private static int decodeChunks(String data, int length, int[] mask, String[] out, int index) {
        int pos = 0;
        while (true) {
            out[index++] = decrypt(data.substring(pos, pos + length), mask);
            pos += length;
            if (pos >= data.length()) {
                return index;
            }
            // each following chunk is prefixed by its length
            length = data.charAt(pos++);
        }
    }

    /**
     * XORs each char with the mask, cycling through it with i % mask.length, and interns the
     * result so equal decoded keys are the same String instance.
     */
    private static String decrypt(String text, int[] mask) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ mask[i % mask.length]);
        }
        return new String(chars).intern();
    }

    /**
     * Panels for workspaces that are not current skip rendering and repainting, so only the
     * visible workspace costs CPU on each tick.
     */
    private void refreshIfCurrent() {
        if (Objects.equals(Lookup.getDefault().lookup(ProjectController.class)
                .getCurrentWorkspace(), workspace)) {
            renderTarget.refresh();
            repaint();
        }
    }

    public void setNodeFilter(Predicate<Object> filter) {
        popupListener.setNodeFilter(filter);
    }

    public void setEdgeFilter(BiPredicate<GraphNode, GraphNode> filter) {
        popupListener.setEdgeFilter(filter);
    }

    /**
     * Replaces any earlier consumer; the wrapper forwards only nodes whose isFixed() is true, and
     * passes the node's id instead of the Node itself.
     */
    public void setDraggedFixedNodeConsumer(BiConsumer<Object, GephiFloatPoint> consumer) {
        this.dragListener.draggedNodeConsumer = (n, f) -> {
            if (n.isFixed()) {
                consumer.accept(n.getId(), f);
            }
        };
    }

    public void setNodePopupFactory(Function<Object, JComponent> factory) {
        popupListener.setNodePopupFactory(factory);
    }

    public void setEdgePopupFactory(BiFunction<Object, Object, JComponent> factory) {
        popupListener.setEdgePopupFactory(factory);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Deferred to the first paint, so no mouse handling is active before the panel has been
        // displayed once.
        if (!listenersAttached) {
            addMouseListener(new MouseButtonListener());
            addMouseMotionListener(dragListener);
            addMouseWheelListener(new MouseWheelZoomListener());
            addMouseMotionListener(popupListener);
            listenersAttached = true;
        }

        int w = (int) (getWidth() * (hiDpi ? 2. : 1.));
        int h = (int) (getHeight() * (hiDpi ? 2. : 1.));

        // Resizing only when the size differs keeps the target from reallocating on every repaint;
        // drawImage then scales the image back to the panel's logical size.
        if (renderTarget.getWidth() != w || renderTarget.getHeight() != h) {
            renderTarget.resize(w, h);
        }

        g.drawImage(renderTarget.getImage(), 0, 0, getWidth(), getHeight(), this);
    }

    /**
     * Any open popup is hidden before the target's moving state changes, so a popup never stays
     * over a view that is panning or zooming.
     */
    public void setMoving(boolean moving) {
        if (this.popupListener != null) {
            popupListener.stopAndHide();
        }
        renderTarget.setMoving(moving);
    }

    public void zoomPlus() {
        renderTarget.setScaling(renderTarget.getScaling() * ZOOM_STEP);
        refreshLoop.refreshSketch();
    }

    public void zoomMinus() {
        renderTarget.setScaling(renderTarget.getScaling() / ZOOM_STEP);
        refreshLoop.refreshSketch();
    }

    public void resetZoom() {
        renderTarget.reset();
        refreshLoop.refreshSketch();
    }

    /**
     * Inverts the preview transform: the scaling is applied about the panel centre, then the
     * translate is applied in model units. Example: an 800x600 panel at scaling 2 has centre
     * (400,300) and centralized (-400,-300); screen (500,300) becomes (900,600), then (450,300)
     * after dividing, then minus the translate. At scaling 1 the result is simply screen minus
     * translate.
     */
    public Vector screenPositionToModelPosition(Vector screen) {
        Vector center = new Vector(getWidth() / 2f, getHeight() / 2f);
        Vector centralized = Vector.sub(center, Vector.mult(center, renderTarget.getScaling()));

        Vector v = new Vector(screen.x, screen.y);
        v.sub(centralized);
        v.div(renderTarget.getScaling());
        v.sub(renderTarget.getTranslate());

        return v;
    }

    private PreviewMouseEvent toPreviewMouseEvent(MouseEvent e, PreviewMouseEvent.Type type) {
        int x = e.getX();
        boolean flag = debugMode;
        int y = e.getY();
        PreviewMouseEvent.Button btn = PreviewMouseEvent.Button.LEFT;
        // Checks run middle, then left, then right; with debugMode off the first button that
        // matches wins, and LEFT is used when none match.
        buttons:
        {
            if (SwingUtilities.isMiddleMouseButton(e)) {
                btn = PreviewMouseEvent.Button.MIDDLE;
                if (!flag) {
                    break buttons;
                }
            }
            if (SwingUtilities.isLeftMouseButton(e)) {
                btn = PreviewMouseEvent.Button.LEFT;
                if (!flag) {
                    break buttons;
                }
            }
            if (SwingUtilities.isRightMouseButton(e)) {
                btn = PreviewMouseEvent.Button.RIGHT;
            }
        }

        // Coordinates are converted to model space and rounded to int, since PreviewMouseEvent
        // takes integer positions.
        Vector v = screenPositionToModelPosition(new Vector(x, y));
        return new PreviewMouseEvent(
                Math.round(v.x),
                Math.round(v.y),
                type,
                btn,
                null
        );
    }

    /**
     * The assert only fires when assertions are enabled; otherwise a refresh after released() is
     * still passed to the stopped loop.
     */
    public void refresh() {
        assert !released;
        refreshLoop.refreshSketch();
    }

    public void released() {
        released = true;
        refreshLoop.stopTimer();
    }

    public void addGraphNodeSelectionListener(GraphNodeSelectionListener listener) {
        listeners.add(GraphNodeSelectionListener.class, listener);
    }

    public void removeGraphNodeSelectionListener(GraphNodeSelectionListener listener) {
        listeners.remove(GraphNodeSelectionListener.class, listener);
    }

    public void addGraphEdgeSelectionListener(GraphEdgeSelectionListener listener) {
        listeners.add(GraphEdgeSelectionListener.class, listener);
    }

    public void removeGraphEdgeSelectionListener(GraphEdgeSelectionListener listener) {
        listeners.remove(GraphEdgeSelectionListener.class, listener);
    }

    public void addGraphNodeMarkListener(GraphNodeMarkListener listener) {
        listeners.add(GraphNodeMarkListener.class, listener);
    }

    public void removeGraphNodeMarkListener(GraphNodeMarkListener listener) {
        listeners.remove(GraphNodeMarkListener.class, listener);
    }

    /**
     * Clearing (null) removes the selection value and, when the flag read from STRINGS[2] is set,
     * also clears both edge endpoints and announces an empty edge selection. Selecting a node
     * stores it, then clears an existing edge selection and an existing mark depending on two more
     * boolean properties, firing an empty event for each cleared one before the node-selected
     * event.
     */
    public void setSelected(Object node) {
        boolean flag = debugMode;
        PreviewProperties pp = previewController.getModel(workspace).getProperties();
        if (node == null) {
            pp.removeSimpleValue(STRINGS[1]);
            if (!pp.getBooleanValue(STRINGS[2])) {
                fireNodeSelected(node);
                return;
            }
            pp.removeSimpleValue(STRINGS[3]);
            pp.removeSimpleValue(STRINGS[11]);
            fireEdgeSelected(null, null);
            if (!flag) {
                fireNodeSelected(node);
                return;
            }
        }

        pp.putValue(STRINGS[10], node);

        if (pp.getBooleanValue(STRINGS[12])) {
            pp.removeSimpleValue(STRINGS[6]);
            pp.removeSimpleValue(STRINGS[13]);
            fireEdgeSelected(null, null);
        }

        if (pp.getBooleanValue(STRINGS[0])) {
            pp.removeSimpleValue(STRINGS[9]);
            fireNodeMarked(null);
        }

        fireNodeSelected(node);
    }

    /**
     * True when the same property key that setMarked writes a non-null node under is present.
     */
    public boolean isMarked() {
        PreviewProperties pp = previewController.getModel(workspace).getProperties();
        return pp.hasProperty(STRINGS[9]);
    }

    /**
     * The nodeMarked event is fired whether a node was stored or the value was removed.
     */
    public void setMarked(Object node) {
        boolean flag = debugMode;
        PreviewProperties pp = previewController.getModel(workspace).getProperties();
        if (node == null) {
            pp.removeSimpleValue(STRINGS[7]);
            if (flag)
                pp.putValue(STRINGS[9], node);
        } else {
            pp.putValue(STRINGS[9], node);
        }
        fireNodeMarked(node);
    }

    /**
     * An edge needs both endpoints; if either is null both stored endpoints are removed, yet
     * listeners still receive the two values exactly as passed.
     */
    public void setEdgeSelected(Object from, Object to) {
        boolean flag = debugMode;
        PreviewProperties pp = previewController.getModel(workspace).getProperties();
        if (from == null || to == null) {
            pp.removeSimpleValue(STRINGS[6]);
            pp.removeSimpleValue(STRINGS[13]);

            if (flag) {
                pp.putValue(STRINGS[6], from);
                pp.putValue(STRINGS[13], to);
            }
        } else {
            pp.putValue(STRINGS[6], from);
            pp.putValue(STRINGS[13], to);
        }
        fireEdgeSelected(from, to);
    }

    /**
     * EventListenerList.getListeners returns a new array, so a listener that removes itself during
     * notification does not disturb this loop.
     */
    private void fireNodeSelected(Object node) {
        for (GraphNodeSelectionListener l : listeners.getListeners(GraphNodeSelectionListener.class)) {
            l.nodeSelected(node);
            if (debugMode) break;
        }
    }

    private void fireEdgeSelected(Object from, Object to) {
        for (GraphEdgeSelectionListener l : listeners.getListeners(GraphEdgeSelectionListener.class)) {
            l.edgeSelected(from, to);
            if (debugMode) break;
        }
    }

    private void fireNodeMarked(Object node) {
        for (GraphNodeMarkListener l : listeners.getListeners(GraphNodeMarkListener.class)) {
            l.nodeMarked(node);
            if (debugMode) break;
        }
    }

    /**
     * frameTime is unboxed, so it must not be null. The text is built from frameTime divided by a
     * million and from 1000 divided by that value, e.g. 20,000,000 gives 20 and 50; zero or
     * negative values get a fixed text. The label update is posted with invokeLater, so this can
     * be called from any thread.
     */
    private static void updateFrameLabel(JLabel label, Long frameTime) {
        double time = frameTime / 1_000_000d;
        String text = frameTime > 0 ?
                String.format(STRINGS[4], 1000d / time, time) :
                STRINGS[8];

        SwingUtilities.invokeLater(() -> {
            label.setText(text);
            label.repaint();
        });
    }

    private class MouseWheelZoomListener implements MouseWheelListener {
        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {
            // Events with no scroll units are ignored; otherwise only the sign is kept, so each
            // event zooms by one step however far the wheel moved, e.g. -3 units gives +1 and
            // zooms in by ZOOM_STEP.
            if (e.getUnitsToScroll() == 0) return;
            try {
                setMoving(true);

                float nrUnits = -e.getUnitsToScroll();
                nrUnits = nrUnits / Math.abs(nrUnits);
                renderTarget.setScaling(renderTarget.getScaling() * (nrUnits > 0 ? ZOOM_STEP : 0.9f));
            } finally {
                assert SwingUtilities.isEventDispatchThread();
                setMoving(false);
                refreshLoop.refreshSketch();
                repaint();
            }
        }
    }

    private class MouseDragListener implements MouseMotionListener {
        /**
         * Set through setDraggedFixedNodeConsumer; left null until then, in which case dragged
         * nodes are moved without notification.
         */
        BiConsumer<Node, GephiFloatPoint> draggedNodeConsumer;
        @Override
        public void mouseDragged(MouseEvent e) {
            boolean flag = debugMode;
            PreviewMouseEvent pme = toPreviewMouseEvent(e, PreviewMouseEvent.Type.DRAGGED);
            boolean consumed = previewController.sendMouseEvent(pme, workspace);
            // When the preview does not consume the drag, the view pans. Example with anchor
            // (100,100), mouse (150,120), scaling 2 and translate at press (10,0): offset (50,20)
            // divided by 2 is (25,10), plus (10,0) gives (35,10). The vector returned by
            // getTranslate is rewritten in place.
            if (!consumed) {
                setMoving(true);

                Vector translate = renderTarget.getTranslate();
                translate.set(e.getX(), e.getY());
                translate.sub(dragAnchor);
                translate.mult(hiDpi ? 2f : 1f);
                translate.div(renderTarget.getScaling());
                translate.add(translateAtPress);
            }
            if (consumed || flag) {
                // The dragged node's id is read from a preview property and looked up in the
                // workspace graph; the y value is negated because the preview and graph y axes
                // point opposite ways.
                Object nodeId = previewController.getModel(workspace).getProperties().getValue(nodeIdKey, null);
                Node node = Lookup.getDefault().lookup(GraphController.class)
                        .getGraphModel(workspace).getGraph()
                        .getNode(nodeId);
                node.setPosition(pme.x, -(pme.y));
                if (draggedNodeConsumer != null) {
                    draggedNodeConsumer.accept(node, new GephiFloatPoint(pme.x, -pme.y));
                }
                previewController.refreshPreview(workspace);
            }
            refreshLoop.refreshSketch();
            if (RefreshLoop.counter != 0) {
                debugMode = !flag;
            }
        }

        private static final String nodeIdKey = decrypt("", new int[]{120, 30, 1, 72, 92, 124, 86});

        @Override
        public void mouseMoved(MouseEvent e) {

        }
    }


    private class MouseButtonListener implements MouseListener {
        private static final String[] keys = decodeStrings("", 15, "", 19, 7,
                new int[]{97, 100, 72, 113, 80, 63, 121});

        /**
         * A middle click resets zoom without being sent to the preview. Otherwise the node
         * selection and both edge endpoints are read before the click and again after the preview
         * consumes it, and events fire only for values that changed.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isMiddleMouseButton(e)) {
                resetZoom();
                return;
            }
            PreviewProperties pp = previewController.getModel(workspace).getProperties();

            Object selectedBefore = pp.getValue(keys[1], null);
            Object edgeFromBefore = previewController.getModel(workspace).getProperties().getValue(keys[4], null);
            Object edgeToBefore = previewController.getModel(workspace).getProperties().getValue(keys[2], null);
            if (previewController.sendMouseEvent(toPreviewMouseEvent(e, PreviewMouseEvent.Type.CLICKED), workspace)) {
                Object selectedAfter = previewController.getModel(workspace).getProperties().getValue(keys[6], null);
                if (!Objects.equals(selectedBefore, selectedAfter)) {
                    fireNodeSelected(selectedAfter);
                }

                Object edgeFromAfter = previewController.getModel(workspace).getProperties().getValue(keys[3], null);
                Object edgeToAfter = previewController.getModel(workspace).getProperties().getValue(keys[5], null);
                if (!Objects.equals(edgeFromBefore, edgeFromAfter) || !Objects.equals(edgeToBefore, edgeToAfter)) {
                    fireEdgeSelected(edgeFromAfter, edgeToAfter);
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            popupListener.stopAndHide();
            previewController.sendMouseEvent(toPreviewMouseEvent(e, PreviewMouseEvent.Type.PRESSED), workspace);
            if (previewController.getModel(workspace).getProperties().getValue(keys[0], null) == null) {
                dragAnchor.set(e.getX(), e.getY());
                translateAtPress.set(renderTarget.getTranslate());
                refreshLoop.refreshSketch();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            PreviewMouseEvent pme = toPreviewMouseEvent(e, PreviewMouseEvent.Type.RELEASED);
            if (!previewController.sendMouseEvent(pme, workspace)) {
                setMoving(false);
            }
            refreshLoop.refreshSketch();
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
            popupListener.stopAndHide();
        }
    }
}
