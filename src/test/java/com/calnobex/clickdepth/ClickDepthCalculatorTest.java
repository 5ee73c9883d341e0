/*
 * Checks ClickDepthCalculator on small in-memory link graphs: Links implements the data service
 * and builds graphs through chained link calls, and run adds start pages, executes the calculator
 * with UNREACHABLE as the depth of unreachable pages, and returns the depths recorded by
 * setClickDepth. The cases cover breadth-first levels from several starts, null-value nodes
 * passing their own depth to their children, cycles and pages reached at two depths, and
 * unreachable pages.
 */
package com.calnobex.clickdepth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ClickDepthCalculatorTest {

    private static final int UNREACHABLE = -1;

    /** Links between named pages; records every setClickDepth call. */
    private static class Links implements ClickDepthDataService<String> {
        final Set<String> starts = new HashSet<>();
        final Set<String> nullValueNodes = new HashSet<>();
        /**
         * Each page mentioned by link becomes a key, in insertion order, and getNodes iterates
         * these keys.
         */
        final Map<String, List<String>> out = new LinkedHashMap<>();
        final Map<String, Integer> depths = new HashMap<>();
        /**
         * Counts calls per node, so a test can check that each node is set exactly once.
         */
        final Map<String, Integer> setCalls = new HashMap<>();

        Links link(String from, String... to) {
            // Out-links are appended, so linking the same page twice adds to its list.
            out.computeIfAbsent(from, page -> new ArrayList<>()).addAll(List.of(to));
            for (String page : to) {
                // Targets become nodes with empty lists, so getOutNodes returns a list for every
                // page a link names.
                out.computeIfAbsent(page, p -> new ArrayList<>());
            }
            return this;
        }

        /**
         * Start pages must be added before execute; calling run again on the same Links would add
         * more starts and reuse the same depths map.
         */
        Map<String, Integer> run(String... startPages) {
            starts.addAll(List.of(startPages));
            new ClickDepthCalculator<String>(UNREACHABLE, HashMap::new).execute(this);
            return depths;
        }

        @Override
        public Set<String> getStartNodes() {
            return starts;
        }

        @Override
        public int getNodesCount() {
            return out.size();
        }

        @Override
        public Iterable<String> getNodes() {
            return out.keySet();
        }

        @Override
        public void setClickDepth(String node, int depth) {
            depths.put(node, depth);
            setCalls.merge(node, 1, Integer::sum);
        }

        @Override
        public boolean isNullValueNode(String node) {
            return nullValueNodes.contains(node);
        }

        @Override
        public Iterable<String> getOutNodes(String node) {
            return out.get(node);
        }
    }

    @Test
    void depthsFollowBreadthFirstLevelsFromEveryStartNode() {
        Map<String, Integer> depths = new Links()
                .link("home", "a", "b")
                .link("a", "c")
                .link("c", "d")
                .link("other", "e")
                .run("home", "other");

        assertEquals(Map.of("home", 0, "a", 1, "b", 1, "c", 2, "d", 3, "other", 0, "e", 1), depths);
    }

    @Test
    void childrenOfNullValueNodesTakeTheirDepthAlongAChain() {
        Links links = new Links()
                .link("home", "null1")
                .link("null1", "null2", "x")
                .link("null2", "y")
                .link("y", "z");
        links.nullValueNodes.addAll(Set.of("null1", "null2"));

        assertEquals(Map.of("home", 0, "null1", 1, "null2", 1, "x", 1, "y", 1, "z", 2), links.run("home"));
    }

    @Test
    void pageLinkedFromTwoLevelsKeepsTheSmallerDepthAndCyclesEnd() {
        // c is reached from home at level 1 and again from b at level 3 and keeps 1; the links
        // back to home and a do not start new levels, so the run ends.
        Map<String, Integer> depths = new Links()
                .link("home", "a", "c")
                .link("a", "b")
                .link("b", "c", "home")
                .link("c", "a")
                .run("home");

        assertEquals(Map.of("home", 0, "a", 1, "c", 1, "b", 2), depths);
    }

    @Test
    void unreachablePagesGetTheUnreachableDepthAndEveryNodeIsSetOnce() {
        // island links to home but nothing links to island, and lonely has no links at all, so
        // neither can be reached from home.
        Links links = new Links()
                .link("home", "a")
                .link("island", "home")
                .link("lonely");

        assertEquals(Map.of("home", 0, "a", 1, "island", UNREACHABLE, "lonely", UNREACHABLE), links.run("home"));
        // Every node, reachable or not, gets exactly one setClickDepth call.
        assertEquals(Map.of("home", 1, "a", 1, "island", 1, "lonely", 1), links.setCalls);
    }
}
