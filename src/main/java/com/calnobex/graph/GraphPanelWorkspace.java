/*
 * Declares one workspace's UI pieces (panel, data model, layout manager and preview properties),
 * two preview refreshes with and without repaint, and two identifiers, one Object and one int.
 */
package com.calnobex.graph;

import com.calnobex.graph.model.GraphDataModel;
import com.calnobex.graph.properties.GraphProperties;
import com.calnobex.graph.view.GraphPanel;

/**
 * Encapsulates all ui instances of a workspace.
 */
public interface GraphPanelWorkspace {

	Object getId();

	GraphPanel getPanel();

	GraphDataModel getModel();

	LayoutManager getLayoutManager();

	void refreshPreviewAndRepaint();

	void refreshPreview();

	GraphProperties getPreviewProperties();

	int getWorkspaceId();
}
