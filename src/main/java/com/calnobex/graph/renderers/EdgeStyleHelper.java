/*
 * Supplies width, scale and color overrides for one selected edge during preview rendering. Each
 * getter checks that its property is present and that isSelectedEdge matches the item's edge to a
 * stored node pair; otherwise it returns a default. Property keys come from lookupNames, which the
 * static initializer fills once when the class loads.
 */
package com.calnobex.graph.renderers;

import java.awt.Color;
import java.util.Objects;

import org.gephi.graph.api.Edge;
import org.gephi.preview.api.Item;
import org.gephi.preview.api.PreviewProperties;
import org.gephi.preview.types.DependantColor;

class EdgeStyleHelper {
    /**
     * Returns null rather than a default color when the property is absent or the edge is not
     * selected, so callers must treat null as "no override".
     */
    static Color getEdgeColor(PreviewProperties properties, Item item) {
        return properties.hasProperty(lookupNames[4]) && isSelectedEdge(properties,item)?((DependantColor)properties.getValue(lookupNames[5])).getCustomColor():null;
    }

    /**
     * Falls back to 1.0F when the edge is not selected; the value for a selected edge is read from
     * a different key than the one tested.
     */
    static float getEdgeWidth(PreviewProperties properties, Item item) {
        return properties.hasProperty(lookupNames[1]) && isSelectedEdge(properties,item)?properties.getFloatValue(lookupNames[3]):1.0F;
    }

    static float getEdgeScale(PreviewProperties properties, Item item) {
        return properties.hasProperty(lookupNames[0]) && isSelectedEdge(properties,item)?properties.getFloatValue(lookupNames[8]):1.0F;
    }

    /**
     * Matches in either direction: with stored ids (a, b), an edge a→b or b→a returns true.
     * Objects.equals lets a stored id be null without throwing. The item source is cast to Edge,
     * so only edge items may be passed.
     */
    private static boolean isSelectedEdge(PreviewProperties properties, Item item) {
        if(properties.hasProperty(lookupNames[7])) {
            Edge edge = (Edge)item.getSource();
            Object firstNodeId = properties.getValue(lookupNames[2]);
            Object secondNodeId = properties.getValue(lookupNames[6]);
            Object candidateFirstNodeId = edge.getSource().getId();
            Object candidateSecondNodeId = edge.getTarget().getId();
            return Objects.equals(candidateFirstNodeId,firstNodeId) && Objects.equals(candidateSecondNodeId,secondNodeId) || Objects.equals(candidateFirstNodeId,secondNodeId) && Objects.equals(candidateSecondNodeId,firstNodeId);
        } else {
            return false;
        }
    }

    /**
     * Nine keys used above, looked up by position and fixed after class initialization.
     */
    private static final String[] lookupNames;
    static {
        String[] names = new String[9];
        int count = 0;
        String s = "";
        int len = "".length();
        char partLength = '\u001c';
        int n = -1;
        boolean secondBlock = false;
        // Walks length-prefixed segments. n starts at -1 so the first n++ lands on index 0, and
        // each later n++ steps over the length character just read into partLength. After the
        // first string ends, the loop resets for a second string and then stops.
        while(true) {
            n++;
            char[] s1 = s.substring(n, n + partLength).toCharArray();
            int index = 0;
            // Each character is XORed with a repeating seven-value key
            do {
                int key;
                switch(index % 7) {
                    case 0:
                        key = 74;
                        break;
                    case 1:
                        key = 24;
                        break;
                    case 2:
                        key = 45;
                        break;
                    case 3:
                        key = 115;
                        break;
                    case 4:
                        key = 122;
                        break;
                    case 5:
                        key = 64;
                        break;
                    default:
                        key = 115;
                        break;
                }
                s1[index] = (char)(s1[index] ^ key);
                index++;
            } while(index < s1.length);
            names[count++] = (new String(s1)).intern();
            // n now points at the next segment's length character, if one remains.
            if((n += partLength) < len) {
                partLength = s.charAt(n);
                continue;
            }

            if(secondBlock) {
                break;
            }

            s = "";
            len = "".length();
            partLength = '\u0015';
            n = -1;
            secondBlock = true;
        }

        lookupNames = names;
    }
}
