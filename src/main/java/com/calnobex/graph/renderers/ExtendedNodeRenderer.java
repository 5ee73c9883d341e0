/*
 * Draws each preview node as a filled circle with an optional border, separate outline rings for a
 * hovered and a selected node, and a small marker circle when the item is flagged. renderG2D reads
 * the item's coordinates, size and color. It compares the node id with the hover and selection ids
 * stored in the preview properties and computes a possibly inset circle. It then strokes the
 * outlines and border and fills the circle on the shared Graphics2D. The static
 * ExtendedNodeBuilder.branchFlag, which this class flips while RefreshLoop.branchCounter is
 * nonzero, decides which shape branch is kept. Keys come from lookupNames, built once at class
 * load.
 */
package com.calnobex.graph.renderers;

import com.calnobex.graph.listeners.MouseListenerTemplate;
import com.calnobex.graph.view.RefreshLoop;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.util.Objects;

import org.gephi.graph.api.Node;
import org.gephi.preview.api.G2DTarget;
import org.gephi.preview.api.Item;
import org.gephi.preview.api.PreviewProperties;
import org.gephi.preview.plugin.renderers.NodeRenderer;
import org.gephi.preview.spi.ItemBuilder;
import org.gephi.preview.spi.MouseResponsiveRenderer;
import org.gephi.preview.spi.PreviewMouseListener;
import org.gephi.preview.types.DependantColor;

public class ExtendedNodeRenderer extends NodeRenderer implements MouseResponsiveRenderer {
    @Override
    public void renderG2D(Item item, G2DTarget target, PreviewProperties properties) {
        Float x = (Float)item.getData("");
        Float y = (Float)item.getData("");
        // Read once at the start, so the whole call uses one value even though the flag may be
        // flipped at the end.
        boolean branchFlag = ExtendedNodeBuilder.branchFlag;
        Float radius = item.getData(lookupNames[17]);
        Color nodeColor = item.getData(lookupNames[21]);
        boolean hover = false;
        Object id = ((Node)item.getSource()).getId();
        // Hover and selection are each gated on a presence key and then decided by equality of a
        // stored id with this node's id; both can be true at once.
        if(properties.hasProperty(lookupNames[14])) {
            hover = Objects.equals(properties.getValue(lookupNames[6]),id);
        }

        boolean selected = false;
        if(properties.hasProperty(lookupNames[18])) {
            selected = Objects.equals(properties.getValue(lookupNames[9]),id);
        }

        DependantColor borderColorSource = (DependantColor)properties.getValue(lookupNames[8]);
        Color borderColor = borderColorSource.getColor(nodeColor);
        float borderSize = properties.getFloatValue(lookupNames[22]);

        // Opacity is either the node color's own alpha or a percentage property scaled to 0–255.
        // For example, 50 gives 127.5, which is truncated to 127. Results outside 0–255 are
        // clamped below.
        float alphaF = properties.getBooleanValue(lookupNames[11])?nodeColor.getAlpha():properties.getFloatValue(lookupNames[4]) / 100.0F * 255.0F;
        int alpha = (int)alphaF;
        if(alpha < 0) {
            alpha = 0;
        }

        if(alpha > 255) {
            alpha = 255;
        }

        Graphics2D g = target.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        // radius is used as the full diameter: the circle spans x - radius/2 to x + radius/2, so
        // it is centered on x, y.
        float minX = x - radius / 2.0F;
        float minY = y - radius / 2.0F;
        Ellipse2D.Float ellipse;
        // Hovered or selected nodes are drawn inset by the configured margin
        computeShape: {
            // When branchFlag is false, the first matching state (hover before selection) keeps
            // its inset shape and leaves the block. When it is true, control falls through to the
            // next branch and finally to the plain circle, which overwrites any inset.
            if(hover) {
                float mWidth = 0.0F;
                if(properties.hasProperty(lookupNames[5])) {
                    mWidth = properties.getFloatValue(lookupNames[3]);
                }

                if(mWidth == 0.0F) {
                    ellipse = new Ellipse2D.Float(minX, minY, radius, radius);
                } else {
                    // Inset example: minX 0, radius 10 and margin 2 give a circle starting at 2
                    // with diameter 6, on the same center.
                    ellipse = new Ellipse2D.Float(minX + mWidth, minY + mWidth, radius - 2.0F * mWidth, radius - 2.0F * mWidth);
                }

                if(!branchFlag) {
                    break computeShape;
                }
            }

            if(selected) {
                float mWidth = 0.0F;
                if(properties.hasProperty(lookupNames[0])) {
                    mWidth = properties.getFloatValue(lookupNames[2]);
                }

                if(mWidth == 0.0F) {
                    ellipse = new Ellipse2D.Float(minX, minY, radius, radius);
                } else {
                    ellipse = new Ellipse2D.Float(minX + mWidth, minY + mWidth, radius - 2.0F * mWidth, radius - 2.0F * mWidth);
                }

                if(!branchFlag) {
                    break computeShape;
                }
            }

            ellipse = new Ellipse2D.Float(minX, minY, radius, radius);
        }

        float mWidth;
        Ellipse2D.Float outline;
        Color mStrokeColor;
        DependantColor dependantColor;
        // Outline rings grow outward by a margin. With no margin, the ring is stroked on the shape
        // itself. They are drawn before the fill, so the fill later covers the inner half of each
        // stroke.
        if(selected) {
            mWidth = 0.0F;
            if(properties.hasProperty(lookupNames[19])) {
                mWidth = properties.getFloatValue(lookupNames[24]);
            }

            outline = ellipse;
            if(mWidth != 0.0F) {
                outline = new Ellipse2D.Float(minX - mWidth, minY - mWidth, radius + 2.0F * mWidth, radius + 2.0F * mWidth);
            }

            // mWidth is reused here as the stroke width rather than the ring margin.
            mWidth = properties.getFloatValue(lookupNames[26]);
            dependantColor = (DependantColor)properties.getValue(lookupNames[27]);
            Color selectedStrokeColor;
            // PARENT mode takes the node's own color directly; other modes let the DependantColor
            // derive one from it. In both cases the alpha is replaced by the computed opacity.
            if(dependantColor.getMode() == DependantColor.Mode.PARENT) {
                selectedStrokeColor = nodeColor;
            } else {
                selectedStrokeColor = dependantColor.getColor(nodeColor);
            }

            mStrokeColor = selectedStrokeColor;
            g.setColor(new Color(mStrokeColor.getRed(), mStrokeColor.getGreen(), mStrokeColor.getBlue(), alpha));
            g.setStroke(new BasicStroke(mWidth));
            g.draw(outline);
        }

        // The hover ring repeats the selection logic with its own keys and is drawn after it, so
        // it lies on top.
        if(hover) {
            mWidth = 0.0F;
            if(properties.hasProperty(lookupNames[25])) {
                mWidth = properties.getFloatValue(lookupNames[7]);
            }

            outline = ellipse;
            if(mWidth != 0.0F) {
                outline = new Ellipse2D.Float(minX - mWidth, minY - mWidth, radius + 2.0F * mWidth, radius + 2.0F * mWidth);
            }

            mWidth = properties.getFloatValue(lookupNames[10]);
            dependantColor = (DependantColor)properties.getValue(lookupNames[16]);
            Color mHoverStrokeColor;
            if(dependantColor.getMode() == DependantColor.Mode.PARENT) {
                mHoverStrokeColor = nodeColor;
            } else {
                mHoverStrokeColor = dependantColor.getColor(nodeColor);
            }

            mStrokeColor = mHoverStrokeColor;
            g.setColor(new Color(mStrokeColor.getRed(), mStrokeColor.getGreen(), mStrokeColor.getBlue(), alpha));
            g.setStroke(new BasicStroke(mWidth));
            g.draw(outline);
        }

        // A border size of zero or less draws nothing. The border is stroked on the shape and then
        // half covered by the fill drawn next.
        if(borderSize > 0.0F) {
            g.setColor(new Color(borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue(), alpha));
            g.setStroke(new BasicStroke(borderSize));
            g.draw(ellipse);
        }

        g.setColor(new Color(nodeColor.getRed(), nodeColor.getGreen(), nodeColor.getBlue(), alpha));
        g.fill(ellipse);
        // The marker is drawn only when its presence key exists and the item data flag is exactly
        // Boolean.TRUE; null or false skip it. It is centered on a point read from item data and
        // uses a hover-specific radius.
        if(properties.hasProperty(lookupNames[1]) && Boolean.TRUE.equals(item.getData(lookupNames[23]))) {
            float boxX = ((Float)item.getData("")).floatValue();
            float boxY = ((Float)item.getData("")).floatValue();
            float boxSize = hover?properties.getFloatValue(lookupNames[15]):properties.getFloatValue(lookupNames[20]);
            g.setColor(properties.getColorValue(lookupNames[12]));
            g.fill(new Ellipse2D.Float(boxX - boxSize, boxY - boxSize, 2.0F * boxSize, 2.0F * boxSize));
        }

        // Flipping the shared flag changes the shape choice for the next node rendered, not this
        // one.
        if(RefreshLoop.branchCounter != 0) {
            ExtendedNodeBuilder.branchFlag = !branchFlag;
        }

    }

    @Override
    public boolean needsItemBuilder(ItemBuilder itemBuilder, PreviewProperties properties) {
        return itemBuilder instanceof ExtendedNodeBuilder && this.hasOutline(properties);
    }

    private boolean hasOutline(PreviewProperties properties) {
        return properties.getFloatValue(lookupNames[13]) > 0.0F;
    }

    @Override
    public boolean needsPreviewMouseListener(PreviewMouseListener previewMouseListener) {
        return previewMouseListener instanceof MouseListenerTemplate;
    }

    /**
     * Twenty-eight property and item-data keys, looked up by position and fixed after class load.
     */
    private static final String[] lookupNames;
    static {
        String[] names = new String[28];
        int count = 0;
        String s = "";
        int len = "".length();
        char partLength = '\u001f';
        int n = -1;
        boolean secondBlock = false;
        // Uses the same walk as EdgeStyleHelper: segments with a length prefix, each XORed and
        // interned, taken from two strings in turn.
        while(true) {
            n++;
            char[] s1 = s.substring(n, n + partLength).toCharArray();
            int index = 0;
            // Each character is XORed with a repeating seven-value key
            do {
                int key;
                switch(index % 7) {
                    case 0:
                        key = 73;
                        break;
                    case 1:
                        key = 69;
                        break;
                    case 2:
                        key = 108;
                        break;
                    case 3:
                        key = 7;
                        break;
                    case 4:
                        key = 88;
                        break;
                    case 5:
                        key = 39;
                        break;
                    default:
                        key = 47;
                        break;
                }
                s1[index] = (char)(s1[index] ^ key);
                index++;
            } while(index < s1.length);
            names[count++] = (new String(s1)).intern();
            if((n += partLength) < len) {
                partLength = s.charAt(n);
                continue;
            }

            if(secondBlock) {
                break;
            }

            s = "";
            len = "".length();
            partLength = '\u0018';
            n = -1;
            secondBlock = true;
        }

        lookupNames = names;
    }
}
