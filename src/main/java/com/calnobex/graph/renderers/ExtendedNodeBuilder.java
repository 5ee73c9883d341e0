package com.calnobex.graph.renderers;

import org.gephi.preview.plugin.builders.NodeBuilder;

/**
 * Builds the node items that {@link ExtendedNodeRenderer} draws; registered before Gephi's NodeBuilder.
 */
public class ExtendedNodeBuilder extends NodeBuilder {

    public static boolean branchFlag;
}
