/*
 * Holds the preview property keys for node and edge selection, dragging and marking, decoded once
 * from a packed table when the class loads. installDefault writes three boolean defaults into a
 * preview property set; GraphWorkspaceImpl calls it from its constructor.
 */
package com.calnobex.graph;

import org.gephi.preview.api.PreviewProperties;

public class SelectionConstants {

    public static final String SELECTED_NODE_ID;
    public static final String DRAGGED_NODE_ID;
    public static final String SELECTED_EDGE_FROM_ID;
    public static final String SELECTED_EDGE_TO_ID;
    public static final String MARKED_NODE_ID;

    public static final String NODE_SELECTION_DROP_EDGE_SELECTION;
    public static final String NODE_SELECTION_DROP_NODE_MARKED;
    public static final String EDGE_SELECTION_DROP_NODE_SELECTION;

    private static final String[] NAMES;

    // Decodes the packed string table: each part is prefixed by its length and masked per character.
    static {
        // Eleven entries: the public constants use eight of them, and installDefault uses entries
        // 7, 8 and 9.
        String[] decoded = new String[11];
        int count = 0;
        String[] packedParts = {"", ""};
        // Each packed string is decoded separately from the same starting length, while count
        // carries over so the entries follow one another in the table.
        for (String packed : packedParts) {
            int packedLength = packed.length();
            char partLength = '%';
            int start = 0;
            while (true) {
                char[] chars = packed.substring(start, start + partLength).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 78;
                            break;
                        case 1:
                            mask = 28;
                            break;
                        case 2:
                            mask = 22;
                            break;
                        case 3:
                            mask = 95;
                            break;
                        case 4:
                            mask = 16;
                            break;
                        case 5:
                            mask = 105;
                            break;
                        default:
                            mask = 63;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ mask);
                }
                decoded[count++] = new String(chars).intern();
                start += partLength;
                if (start >= packedLength) {
                    break;
                }
                partLength = packed.charAt(start);
                start++;
            }
        }
        NAMES = decoded;
        // Constants are bound by table index, not in declaration order; for example
        // SELECTED_NODE_ID is entry 1 and SELECTED_EDGE_TO_ID is entry 4.
        SELECTED_EDGE_TO_ID = NAMES[4];
        NODE_SELECTION_DROP_NODE_MARKED = NAMES[0];
        EDGE_SELECTION_DROP_NODE_SELECTION = NAMES[3];
        SELECTED_EDGE_FROM_ID = NAMES[10];
        MARKED_NODE_ID = NAMES[2];
        DRAGGED_NODE_ID = NAMES[5];
        NODE_SELECTION_DROP_EDGE_SELECTION = NAMES[6];
        SELECTED_NODE_ID = NAMES[1];
    }

    /**
     * No instances; the class only holds static keys and the installer.
     */
    private SelectionConstants() {
    }

    public static void installDefault(PreviewProperties previewProperties) {

        // Entries 8 and 9 are set to true and entry 7 to false.
        previewProperties.putValue(NAMES[8], true);
        previewProperties.putValue(NAMES[9], true);
        previewProperties.putValue(NAMES[7], false);
    }
}
