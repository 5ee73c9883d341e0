/*
 * Maps each id to one GraphWorkspaceImpl backed by a Gephi workspace in the current project,
 * created on first lookup, and tracks the one opened through the ProjectController as current. The
 * static block fills strings through decode before any instance exists, and the constructor
 * registers an iText font from two of them. getWorkspace, setCurrent and close synchronize on this
 * service because they share workspaces and current. close clears the graph, disposes the wrapper,
 * deletes the Gephi workspace and drops the map entry, in that order.
 */
package com.calnobex.graph;

import com.itextpdf.text.FontFactory;
import com.itextpdf.text.log.Logger;
import com.itextpdf.text.log.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import org.gephi.graph.api.GraphController;
import org.gephi.io.exporter.api.ExportController;
import org.gephi.project.api.ProjectController;
import org.gephi.project.api.Workspace;
import org.openide.util.Lookup;

public class GraphWorkspaceServiceImpl implements GraphWorkspaceService{
    private static final String[] strings = new String[4];

    static {
        // The index returned by the first call becomes the offset for the second, so both runs of
        // segments land one after another in the four-slot array.
        int next = decode("", 12, strings, 0);
        decode("", 24, strings, next);
    }

    private static final Logger logger = LoggerFactory.getLogger(GraphWorkspaceServiceImpl.class);

    /**
     * Weak keys mean an entry can vanish once its id is no longer referenced elsewhere, and a
     * later lookup with an equal id then builds a new workspace.
     */
    private final Map<Object, GraphWorkspaceImpl> workspaces = new WeakHashMap<>();
    /**
     * The workspace last opened through setCurrent; null before the first lookup and after the
     * current one is closed.
     */
    private GraphPanelWorkspace current;

    public GraphWorkspaceServiceImpl() {
        FontFactory.register(strings[1], strings[0]);
    }

    @Override
    public synchronized GraphPanelWorkspace getWorkspace(Object id) {
        GraphWorkspaceImpl result = workspaces.get(id);
        if(result == null)
        {
            ProjectController pc = Lookup.getDefault().lookup(ProjectController.class);

            // Ensure a current project exists - each workspace belongs to it
            if (pc.getCurrentProject() == null)
                pc.newProject();

            // With no current workspace, the new one is opened at once; setCurrent goes ahead
            // because current is still null, not the new result.
            if(current == null)
            {
                result = createWorkspace(id, pc.newWorkspace(pc.getCurrentProject()));
                setCurrent(result);
                current = result;
            }
            else
            {
                result = createWorkspace(id, pc.newWorkspace(pc.getCurrentProject()));
            }
            workspaces.put(id, result);
        }

        return result;
    }

    private GraphWorkspaceImpl createWorkspace(Object id, Workspace workspace) {
        return new GraphWorkspaceImpl(id, workspace);
    }

    @Override
    public synchronized void setCurrent(GraphPanelWorkspace workspace) {
        // A reference check, so reselecting the open workspace skips reopening and repainting.
        if(current == workspace)
            return;

        ProjectController pc = Lookup.getDefault().lookup(ProjectController.class);
        // The cast requires a workspace created by this service.
        pc.openWorkspace(((GraphWorkspaceImpl) workspace).getWorkspace());
        workspace.refreshPreviewAndRepaint();
        current = workspace;
    }

    @Override
    public synchronized void setCurrent(Object id) {
        setCurrent(getWorkspace(id));
    }

    @Override
    public void exportGraph(File fileToExport, GraphPanelWorkspace workspace) throws IOException {
        Workspace gephiWorkspace = ((GraphWorkspaceImpl) workspace).getWorkspace();
        Workspace currentWorkspace = ((GraphWorkspaceImpl) current).getWorkspace();
        // only the current workspace can be exported
        assert gephiWorkspace == currentWorkspace : strings[2];

        // The assert above runs only when assertions are enabled with -ea; otherwise any workspace
        // passed in reaches the exporter.
        ExportController ec = Lookup.getDefault().lookup(ExportController.class);
        ec.exportFile(fileToExport, gephiWorkspace);
    }

    @Override
    public synchronized void close(Object id) {
        // An id without an entry gets a workspace created here before it is torn down.
        GraphPanelWorkspace workspace = getWorkspace(id);
        Workspace gephiWorkspace = ((GraphWorkspaceImpl)workspace).getWorkspace();
        ProjectController pc = Lookup.getDefault().lookup(ProjectController.class);

        try {
            GraphController gc = Lookup.getDefault().lookup(GraphController.class);

            // clear graph data
            org.gephi.graph.api.GraphModel graphModel = gc.getGraphModel(gephiWorkspace);
            org.gephi.graph.api.Graph graph = graphModel.getGraph();
            graph.clear();
        } catch (IllegalMonitorStateException e) {
            logger.error(strings[3], e);
        }

        // Reset so that the next workspace created by getWorkspace becomes current.
        if(current == workspace)
            current = null;

        ((GraphWorkspaceImpl)workspace).dispose();
        pc.deleteWorkspace(gephiWorkspace);

        workspaces.remove(id);
    }

    // Decodes masked segments into target starting at offset; the first segment length is given,
    // every next one is prefixed by its length char. Returns the next free index.
    private static int decode(String encoded, int firstLength, String[] target, int offset) {
        int index = offset;
        int pos = 0;
        int length = firstLength;
        while (true) {
            // The mask index k restarts at 0 for each segment, so masking depends only on a char's
            // position within its own segment.
            char[] chars = encoded.substring(pos, pos + length).toCharArray();
            for (int k = 0; k < chars.length; k++)
                chars[k] = (char) (chars[k] ^ mask(k));
            target[index++] = new String(chars).intern();
            pos += length;
            if (pos >= encoded.length())
                break;
            length = encoded.charAt(pos);
            pos++;
        }
        return index;
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 36;
            case 1:
                return 42;
            case 2:
                return 64;
            case 3:
                return 108;
            case 4:
                return 119;
            case 5:
                return 76;
            default:
                return 23;
        }
    }
}
