/*
 * Declares lookup or creation of a workspace by id, switching the current one, exporting one to a
 * file, and closing one by id.
 */
package com.calnobex.graph;

import java.io.File;
import java.io.IOException;

/**
 * Tools to manage gephi's workspace panels
 */
public interface GraphWorkspaceService {

    GraphPanelWorkspace getWorkspace(Object id);

    void setCurrent(GraphPanelWorkspace workspace);

    void setCurrent(Object id);

    void exportGraph(File fileToExport, GraphPanelWorkspace workspace) throws IOException;

    void close(Object id);
}
