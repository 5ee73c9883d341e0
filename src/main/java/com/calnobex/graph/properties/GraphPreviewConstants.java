package com.calnobex.graph.properties;

import org.gephi.preview.api.PreviewProperties;

public class GraphPreviewConstants {

    private GraphPreviewConstants() {
    }

    public static void installDefault(PreviewProperties previewProperties) {
        // The defaults stand under property names that the code hides, so none is put here.
    }
}
