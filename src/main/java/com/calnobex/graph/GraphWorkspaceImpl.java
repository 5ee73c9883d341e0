/*
 * Binds one project workspace to its graph panel, graph data model and layout manager, creating
 * each lazily and giving them up in dispose. The constructor installs preview defaults and
 * switches off two built-in renderers on the workspace's preview model. Lazy getters use
 * double-checked locking on this instance over volatile fields and test the disposed flag under
 * the same lock. Layouts run either directly on the caller's thread or one step at a time on the
 * Swing event thread, paced by a rate limiter, with a preview refresh after each step unless the
 * workspace has been disposed.
 */
package com.calnobex.graph;

import com.calnobex.graph.model.GraphDataModel;
import com.calnobex.graph.model.GraphDataModelImpl;
import com.calnobex.graph.properties.GraphPreviewConstants;
import com.calnobex.graph.properties.GraphProperties;
import com.calnobex.graph.properties.GraphPropertiesImpl;
import com.calnobex.graph.util.ProgressTaskListener;
import com.calnobex.graph.view.GraphPanel;
import com.google.common.util.concurrent.RateLimiter;

import java.lang.reflect.InvocationTargetException;
import java.util.function.Function;

import javax.swing.SwingUtilities;

import org.gephi.graph.api.GraphController;
import org.gephi.graph.api.GraphModel;
import org.gephi.layout.spi.Layout;
import org.gephi.preview.api.ManagedRenderer;
import org.gephi.preview.api.PreviewController;
import org.gephi.preview.api.PreviewModel;
import org.gephi.preview.api.PreviewProperties;
import org.gephi.preview.plugin.renderers.ArrowRenderer;
import org.gephi.preview.plugin.renderers.EdgeRenderer;
import org.gephi.project.api.Workspace;
import org.openide.util.Lookup;

class GraphWorkspaceImpl implements GraphPanelWorkspace {

    /**
     * Caller-supplied key returned by getId, separate from the int id that getWorkspaceId reads
     * from the Gephi workspace.
     */
    private final Object workspaceId;
    /**
     * Not final because dispose clears it.
     */
    private Workspace workspace;

    /**
     * Volatile so the unsynchronized first null check in the getters sees a fully constructed
     * object.
     */
    private volatile GraphPanel panel;
    private volatile GraphDataModelImpl model;
    private volatile LayoutManager layoutManager;

    /**
     * Read and written only while holding this instance's lock: in the getters' synchronized
     * blocks, refreshUnlessDisposed and dispose.
     */
    private boolean disposed = false;

    /**
     * Assertion texts for the lazy getters: entry 1 for the panel and the layout manager, entry 0
     * for the model.
     */
    private static final String[] messages;

    // Decodes the packed message table: each part is prefixed by its length and masked per character.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first part's length comes from this constant; each later length is read from
        // the char just before its part.
        char partLength = '#';
        int start = 0;
        while (true) {
            char[] chars = packed.substring(start, start + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // The mask repeats every seven characters and restarts at the first mask for each
                // part, because index counts within the part.
                switch (index % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 61;
                        break;
                }
                chars[index] = (char) (chars[index] ^ mask);
            }
            decoded[count++] = new String(chars).intern();
            start += partLength;
            if (start >= packedLength) {
                break;
            }
            partLength = packed.charAt(start);
            start++;
        }
        messages = decoded;
    }

    public GraphWorkspaceImpl(Object workspaceId, Workspace workspace) {
        this.workspaceId = workspaceId;
        this.workspace = workspace;

        // Both the defaults and the renderer changes apply to this workspace's preview model,
        // fetched from the global PreviewController.
        PreviewProperties previewProperties = getPreviewModel().getProperties();

        GraphPreviewConstants.installDefault(previewProperties);
        SelectionConstants.installDefault(previewProperties);
        disableRenderers(getPreviewModel());
    }

    // Turns off the default edge and arrow renderers.
    private void disableRenderers(PreviewModel previewModel) {
        for (ManagedRenderer managedRenderer : previewModel.getManagedRenderers()) {
            // Exact class comparison, so subclasses of EdgeRenderer or ArrowRenderer stay enabled.
            Class renderer = managedRenderer.getRenderer().getClass();
            if (renderer == EdgeRenderer.class || renderer == ArrowRenderer.class) {
                managedRenderer.setEnabled(false);
            }
        }
    }

    @Override
    public Object getId() {
        return workspaceId;
    }

    @Override
    public GraphPanel getPanel() {
        // The outer check avoids locking once the panel exists; the inner check stops two threads
        // from each building one.
        if (panel == null) {
            synchronized (this) {
                // After dispose, with assertions disabled, this returns null instead of building a
                // new panel.
                if (disposed) {
                    assert false : messages[1];
                } else if (panel == null) {
                    panel = new GraphPanel(workspace, getPreviewController());
                }
            }
        }

        return panel;
    }

    @Override
    public GraphDataModel getModel() {
        if (model == null) {
            synchronized (this) {
                if (disposed) {
                    assert false : messages[0];
                } else if (model == null) {
                    // Wraps the Gephi GraphModel that the GraphController holds for this
                    // workspace.
                    model = new GraphDataModelImpl(
                            Lookup.getDefault()
                                    .lookup(GraphController.class)
                                    .getGraphModel(workspace)
                    );
                }
            }
        }

        return model;
    }

    @Override
    public LayoutManager getLayoutManager() {
        if(layoutManager == null) {
            synchronized (this) {
                if (disposed) {
                    assert false : messages[1];
                } else if (layoutManager == null) {
                    // Receives this workspace, so the manager can call back into it.
                    layoutManager = new LayoutManager(this);
                }
            }
        }

        return layoutManager;
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    @Override
    public void refreshPreviewAndRepaint() {
        // The preview is rebuilt first so the panel repaints the new content.
        getPreviewController().refreshPreview(workspace);
        getPanel().refresh();
    }

    @Override
    public void refreshPreview() {
        getPreviewController().refreshPreview(workspace);
    }

    @Override
    public GraphProperties getPreviewProperties() {
        // Builds a new GraphPropertiesImpl around the model's properties on every call.
        return new GraphPropertiesImpl(getPreviewModel().getProperties());
    }

    @Override
    public int getWorkspaceId() {
        return workspace.getId();
    }

    private PreviewModel getPreviewModel() {
        return getPreviewController().getModel(workspace);
    }

    private PreviewController getPreviewController() {
        // Looked up on each call; no controller is cached.
        return Lookup.getDefault().lookup(PreviewController.class);
    }

    // Runs the layout step by step on the event thread, rate-limited, reporting progress.
    void runLayoutWithProgress(int steps, int printSteps, Function<GraphModel, Layout> layoutCreator, ProgressTaskListener task) {
        // Must not be called on the event thread, because SwingUtilities.invokeAndWait throws an
        // Error there.
        GraphController graphController = Lookup.getDefault().lookup(GraphController.class);
        GraphModel graphModel = graphController.getGraphModel(workspace);

        Layout layout = layoutCreator.apply(graphModel);

        layout.initAlgo();
        // printSteps is a rate in permits per second: with 10, at most ten steps run per second,
        // so 100 steps take about ten seconds; Guava rejects a rate of zero or less with
        // IllegalArgumentException.
        RateLimiter rateLimiter = RateLimiter.create(printSteps);

        try {
            // Stops after steps iterations or as soon as the layout reports it cannot continue.
            for (int i = 0; i < steps && layout.canAlgo(); i++) {
                rateLimiter.acquire();
                final int fi = i;
                // Blocks until the step, the progress report and the refresh finish on the event
                // thread, so steps never overlap and the graph is changed only there.
                SwingUtilities.invokeAndWait(() -> {
                    layout.goAlgo();
                    // Reports a zero-based index: with steps 50 it passes 0 to 49, never 50.
                    task.progress(fi, steps);
                    refreshUnlessDisposed();
                });
            }

        } catch (InterruptedException e) {
            // the layout stops early; the final refresh below still runs
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            // Rethrows the step's own exception; the finally block still ends the algorithm.
            throw new IllegalStateException(e.getCause());
        } finally {
            // Runs on the calling thread whether the loop ended normally, by interrupt or by
            // failure.
            layout.endAlgo();
        }

        // Reached only without an exception; queued without waiting, and skipped if the workspace
        // is disposed by the time it runs.
        SwingUtilities.invokeLater(this::refreshUnlessDisposed);
    }

    // A layout may still refresh after close(); by then the workspace and the panel are gone.
    private synchronized void refreshUnlessDisposed() {
        if (!disposed) {
            refreshPreview();
            getPanel().resetZoom();
        }
    }

    /**
     * Runs every step on the caller's thread with no pacing, progress or refresh; endAlgo is
     * outside any finally block, so it runs only when no step throws.
     */
    void runLayoutSteps(int steps, Function<GraphModel, Layout> layoutCreator) {
        GraphController graphController = Lookup.getDefault().lookup(GraphController.class);
        GraphModel graphModel = graphController.getGraphModel(workspace);

        Layout layout = layoutCreator.apply(graphModel);

        layout.initAlgo();
        for (int i = 0; i < steps && layout.canAlgo(); i++) {
            layout.goAlgo();
        }

        layout.endAlgo();
    }

    /**
     * A second call does nothing more, since the panel is already null; afterwards the getters
     * take their disposed branch.
     */
    synchronized void dispose() {
        disposed = true;

        if (panel != null) {
            panel.released();
            panel = null;
        }

        model = null;
        layoutManager = null;
        workspace = null;
    }
}
