/*
 * Checks that the NetBeans default Lookup lists ExtendedNodeBuilder ahead of Gephi's NodeBuilder
 * among item builders.
 */
package com.calnobex.graph.renderers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.gephi.preview.plugin.builders.NodeBuilder;
import org.gephi.preview.spi.ItemBuilder;
import org.junit.jupiter.api.Test;
import org.openide.util.Lookup;

class ExtendedNodeBuilderTest {

    @Test
    void lookupOffersTheExtendedBuilderBeforeGephisNodeBuilder() {
        // Both classes pass the instanceof NodeBuilder filter, since ExtendedNodeBuilder extends
        // NodeBuilder, and the stream keeps the order of lookupAll.
        Object[] builders = Lookup.getDefault().lookupAll(ItemBuilder.class).stream()
                .filter(builder -> builder instanceof NodeBuilder)
                .map(Object::getClass).toArray();

        assertEquals(ExtendedNodeBuilder.class, builders[0]);
        assertEquals(NodeBuilder.class, builders[1]);
    }
}
