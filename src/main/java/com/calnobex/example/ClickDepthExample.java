/*
 * Reads a link file into the nested LinkDataService, then hands that service to
 * ClickDepthCalculator, which asks it for start nodes, nodes, out-links and null-value marks and
 * reports each result through setClickDepth, where it is printed as "page depth". All lines must
 * be read before execute is called, because getNodes and getOutNodes hand out views of the live
 * maps rather than snapshots.
 */
package com.calnobex.example;

import com.calnobex.clickdepth.ClickDepthCalculator;
import com.calnobex.clickdepth.ClickDepthDataService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Prints the click depth of every page of a link file: each line {@code from to} links two pages,
 * a line {@code null X} marks page X as a null-value node.
 */
public class ClickDepthExample {

    public static void main(String[] args) throws IOException {
        // Exactly two arguments are needed, the link file and the start page; anything else exits
        // with status 1.
        if (args.length != 2) {
            System.err.println("usage: ClickDepthExample <link-file> <start-page>");
            System.exit(1);
        }

        LinkDataService links = new LinkDataService(args[1]);
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            // Trimming first stops leading spaces from giving an empty first word; blank lines and
            // lines without exactly two words are skipped.
            String[] words = line.trim().split("\\s+");
            if (words.length == 2) {
                links.add(words[0], words[1]);
            }
        }

        // The first argument is the depth given to pages the start page cannot reach.
        new ClickDepthCalculator<String>(-1, HashMap::new).execute(links);
    }

    private static class LinkDataService implements ClickDepthDataService<String> {
        private final String startPage;
        /**
         * Every known page is a key mapped to its out-links, and the LinkedHashMap keeps pages in
         * the order they were first seen.
         */
        private final Map<String, List<String>> outLinks = new LinkedHashMap<>();
        private final Set<String> nullValuePages = new HashSet<>();

        LinkDataService(String startPage) {
            this.startPage = startPage;
            // Seeding the start page makes it a node even when no line names it.
            outLinks.put(startPage, new ArrayList<>());
        }

        void add(String first, String second) {
            // A first word of "null" marks the second page rather than linking from it, so a page
            // literally named null never gets out-links.
            if (first.equals("null")) {
                nullValuePages.add(second);
            } else {
                outLinks.computeIfAbsent(first, page -> new ArrayList<>()).add(second);
            }
            // Each target, including null-value pages, becomes a node with an empty list, so
            // getOutNodes returns a list for every page named in the file.
            outLinks.computeIfAbsent(second, page -> new ArrayList<>());
        }

        @Override
        public Set<String> getStartNodes() {
            return Set.of(startPage);
        }

        @Override
        public int getNodesCount() {
            return outLinks.size();
        }

        @Override
        public Iterable<String> getNodes() {
            return outLinks.keySet();
        }

        @Override
        public void setClickDepth(String page, int depth) {
            System.out.println(page + " " + depth);
        }

        @Override
        public boolean isNullValueNode(String page) {
            return nullValuePages.contains(page);
        }

        @Override
        public Iterable<String> getOutNodes(String page) {
            return outLinks.get(page);
        }
    }
}
