/*
 * Timer task that shows a popup for a node or edge near the mouse position held in the event. The
 * screen position is computed on the timer thread, while building and showing the popup is posted
 * to the Swing event thread. The listener supplies the popup content and holds the current popup,
 * which is replaced under its lock.
 */
package com.calnobex.graph.listeners;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

import org.gephi.graph.api.Edge;
import org.gephi.graph.api.Node;

class PopupShowTask extends TimerTask {

    final MouseEvent event;
    final Node node;
    final Edge edge;
    final PopupPreviewListener listener;

    PopupShowTask(PopupPreviewListener listener, MouseEvent event, Node node, Edge edge) {
        this.listener = listener;
        this.event = event;
        this.node = node;
        this.edge = edge;
    }

    @Override
    public void run() {
        //Compute screen position of mouse
        Point screenPos = new Point(event.getX() + 2, event.getY() + 2);
        // Converted from component to screen coordinates because PopupFactory positions popups in
        // screen space; the two-pixel offset sets the popup just beside the cursor.
        SwingUtilities.convertPointToScreen(screenPos, listener.previewComponent);
        //Popup
        PopupFactory popupFactory = PopupFactory.getSharedInstance();
        SwingUtilities.invokeLater(() -> {
            JComponent popupComponent = listener.createPopupComponent(node, edge);
            // A null component from the listener means nothing is shown and any popup already open
            // is kept.
            if (popupComponent != null) {
                //If multiple popups are opened, we need to close them
                synchronized (listener.popupLock) {
                    listener.hidePopup();
                    listener.popup = popupFactory.getPopup(listener.previewComponent, popupComponent, screenPos.x, screenPos.y);
                    listener.popup.show();
                }
            }
        });
    }
}
