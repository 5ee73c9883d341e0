package com.calnobex.graph.properties;

/**
 * The preview properties of a workspace.
 */
public interface GraphProperties {
}
