package com.calnobex.clickdepth;

import java.util.Set;

/**
 * Maps metrics data to calculation manager - maps data structures used by application with internal data structures used
 * in {@link ClickDepthCalculator}
 */
public interface ClickDepthDataService<Node> {

    /**
     * Starting nodes
     *
     * @return set of starting nodes
     */
    Set<Node> getStartNodes();

    /**
     * @return number of all nodes
     */
    int getNodesCount();

    /**
     * @return iterable for all nodes
     */
    Iterable<Node> getNodes();

    /**
     * Sets click depth value for a given node
     */
    void setClickDepth(Node node, int depth);

    /**
     * Indicates whether a node is a null value node
     * @return true if it has null value, false otherwise
     */
    boolean isNullValueNode(Node node);

    /**
     * Iterable for all outgoing nodes (children) of given node
     * @return iterable for out nodes
     */
    Iterable<Node> getOutNodes(Node node);
}
