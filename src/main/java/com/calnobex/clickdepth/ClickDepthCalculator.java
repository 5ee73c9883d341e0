package com.calnobex.clickdepth;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;

/**
 * Service for calculation ClickDepth.
 */
public class ClickDepthCalculator<Node> {
    private final int unreachableDepth;
    private final Function<Integer, Map<Node, Integer>> mapFactory;

    /**
     * Constructor
     * @param unreachableDepth depth used for unreachable nodes
     * @param mapFactory creates the node -> click depth map for the given number of nodes
     */
    public ClickDepthCalculator(int unreachableDepth, Function<Integer, Map<Node, Integer>> mapFactory) {
        this.unreachableDepth = unreachableDepth;
        this.mapFactory = mapFactory;
    }

    /**
     * Computes and applies click depth
     * @param dataService for accessing data and applying results
     */
    public void execute(ClickDepthDataService<Node> dataService) {
        Map<Node, Integer> levelMap = computeDepths(dataService);
        applyDepths(dataService, levelMap);
    }

    /**
     * Performs basic BFS algorithm to find click depth of every node
     * In addition it considers null value nodes
     * @param dataService for accessing data
     * @return map of node -> click depth
     */
    private Map<Node, Integer> computeDepths(ClickDepthDataService<Node> dataService) {
        int nodesCount = dataService.getNodesCount();
        Set<Node> expandedNodes = new HashSet<>(nodesCount);
        Map<Node, Integer> levelMap = mapFactory.apply(nodesCount);

        // Initialisation
        Queue<Node> queue = new LinkedList<>();
        int level = 0;

        // Start
        enqueueNodes(expandedNodes, dataService, queue, dataService.getStartNodes());
        while (!queue.isEmpty()) {
            queue = expandLevel(expandedNodes, level++, queue, dataService, levelMap);
        }

        return levelMap;
    }

    private Queue<Node> expandLevel(Set<Node> expandedNodes, int level, Queue<Node> queue, ClickDepthDataService<Node> dataService, Map<Node, Integer> levelMap) {
        LinkedList<Node> nextQueue = new LinkedList<>();
        while (!queue.isEmpty()) {
            Node node = queue.poll();
            levelMap.put(node, level);
            enqueueNodes(expandedNodes, dataService, nextQueue, dataService.getOutNodes(node));
        }
        return nextQueue;
    }

    private void enqueueNodes(Set<Node> expandedNodes, ClickDepthDataService<Node> dataService, Queue<Node> queue, Iterable<Node> nodes) {
        for (Node next: nodes) {
            if (expandedNodes.add(next)) {
                queue.add(next);

                // null value node: its children belong to the same level
                if (dataService.isNullValueNode(next)) {
                    enqueueNodes(expandedNodes, dataService, queue, dataService.getOutNodes(next));
                }
            }
        }
    }

    private void applyDepths(ClickDepthDataService<Node> dataService, Map<Node, Integer> levelMap) {
        // Apply to all nodes
        for (Node node: dataService.getNodes()) {
            Integer level = levelMap.get(node);
            dataService.setClickDepth(node, level == null ? unreachableDepth : level);
        }
    }
}
