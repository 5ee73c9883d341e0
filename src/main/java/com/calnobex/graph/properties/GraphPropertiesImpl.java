/*
 * Keeps the PreviewProperties of one workspace, passed in at construction and held for the
 * object's life.
 */
package com.calnobex.graph.properties;

import org.gephi.preview.api.PreviewProperties;

public class GraphPropertiesImpl implements GraphProperties {

    private final PreviewProperties previewProperties;

    public GraphPropertiesImpl(PreviewProperties previewProperties) {
        this.previewProperties = previewProperties;
    }
}
