/*
 * Runs Gephi layout passes on one workspace's graph in fixed sequences, handing each factory
 * method to the workspace, which builds a fresh layout from the GraphModel it supplies.
 * doStartIterations runs two short ForceAtlas2 passes. doForceAtlas and doReposition each run a
 * strong ForceAtlas2 pass, a size-aware ForceAtlas2 pass and a LabelAdjust pass, with iteration
 * counts scaled by node count. Both report progress to one listener as a single running count
 * across the three phases.
 */
package com.calnobex.graph;

import com.calnobex.graph.util.ProgressTaskListener;

import org.gephi.graph.api.GraphModel;
import org.gephi.graph.api.Node;
import org.gephi.layout.plugin.forceAtlas2.ForceAtlas2;
import org.gephi.layout.plugin.labelAdjust.LabelAdjust;
import org.gephi.layout.spi.Layout;

public class LayoutManager {

    private final GraphWorkspaceImpl workspace;

    public LayoutManager(GraphWorkspaceImpl workspace) {
        this.workspace = workspace;
    }

    public void doStartIterations() {

        // A 10-step pass with outbound attraction distribution comes before the 25-step dense pass
        // at twice the scaling ratio.
        workspace.runLayoutSteps(10, LayoutManager::createForceAtlasOutbound);

        workspace.runLayoutSteps(25, LayoutManager::createForceAtlasDense);
    }
    
    public void doForceAtlas(ProgressTaskListener taskListener, int numberOfNodes) {
        final int strongIterations = scaleIterations(6.5, numberOfNodes);
        final int adjustSizesIterations = scaleIterations(1.5, numberOfNodes);
        final int labelAdjustIterations = scaleIterations(1.0, numberOfNodes);
        // The label phase counts at half weight here, matching the i / 2 in its progress callback;
        // with 100 nodes this gives 95 + 45 + 40 / 2 = 160.
        final int totalProgress = (strongIterations + adjustSizesIterations + labelAdjustIterations / 2);

        // Each callback offsets its step i by the iterations of the earlier phases, so the three
        // phases report one continuous count; the second callback argument is ignored.
        workspace.runLayoutWithProgress(strongIterations, 90, LayoutManager::createForceAtlasStrong,
                (i, m) -> taskListener.progress(i, totalProgress));
        workspace.runLayoutWithProgress(adjustSizesIterations, 90 , LayoutManager::createForceAtlasAdjustSizes,
                (i, m) -> taskListener.progress(strongIterations + i, totalProgress));
        workspace.runLayoutWithProgress(labelAdjustIterations, 180, LayoutManager::createLabelAdjustLayout,
                (i, m) -> taskListener.progress(strongIterations + adjustSizesIterations + i / 2, totalProgress));
    }

    /**
     * Up to 2500 nodes the count is 30 + k·√nodes, so 100 nodes with k = 6.5 gives 30 + 65 = 95.
     * Above 2500, k is ignored, and 10000 nodes gives 80 + 7500^0.3 ≈ 94. The int cast truncates.
     */
    private static int scaleIterations(double k, int nodes) {
        if(nodes > 2500)
            return (int) (80 + Math.pow(nodes - 2500, 0.3));
        else
            return (int) (30 + k * Math.sqrt(nodes));
    }

    /**
     * Differs from the dense pass by a scaling ratio of 30, a coarser Barnes-Hut theta of 1.4 and
     * outbound attraction distribution turned on.
     */
    private static Layout createForceAtlasOutbound(GraphModel graphModel) {
        // scale 30

        ForceAtlas2 layout = new ForceAtlas2(null);
        layout.setGraphModel(graphModel);
        layout.setJitterTolerance(1.0);
        layout.setBarnesHutOptimize(true);
        layout.setBarnesHutTheta(1.4);
        layout.setScalingRatio(30.0);
        layout.setStrongGravityMode(true);
        layout.setGravity(0.05);
        layout.setOutboundAttractionDistribution(true);
        layout.setLinLogMode(false);
        layout.setAdjustSizes(false);
        layout.setEdgeWeightInfluence(0.5);

        return layout;
    }

    private static Layout createForceAtlasDense(GraphModel graphModel) {
        // scale 60

        ForceAtlas2 layout = new ForceAtlas2(null);
        layout.setGraphModel(graphModel);
        layout.setJitterTolerance(1.0);
        layout.setBarnesHutOptimize(true);
        layout.setBarnesHutTheta(1.2);
        layout.setScalingRatio(60.0);
        layout.setStrongGravityMode(true);
        layout.setGravity(0.05);
        layout.setOutboundAttractionDistribution(false);
        layout.setLinLogMode(false);
        layout.setAdjustSizes(false);
        layout.setEdgeWeightInfluence(0.5);

        return layout;
    }

    /**
     * Same settings as the dense pass except a scaling ratio of 80 and edge weight influence of
     * 0.8.
     */
    private static Layout createForceAtlasStrong(GraphModel graphModel) {
        // scale 80

        ForceAtlas2 layout = new ForceAtlas2(null);
        layout.setGraphModel(graphModel);
        layout.setJitterTolerance(1.0);
        layout.setBarnesHutOptimize(true);
        layout.setBarnesHutTheta(1.2);
        layout.setScalingRatio(80.0);
        layout.setStrongGravityMode(true);
        layout.setGravity(0.05);
        layout.setOutboundAttractionDistribution(false);
        layout.setLinLogMode(false);
        layout.setAdjustSizes(false);
        layout.setEdgeWeightInfluence(0.8);

        return layout;
    }

    /**
     * The only factory with adjustSizes on, which makes ForceAtlas2 take node sizes into account
     * to keep nodes from overlapping; it also distributes outbound attraction and gives edge
     * weights full influence.
     */
    private static Layout createForceAtlasAdjustSizes(GraphModel graphModel) {
        // scale 60

        ForceAtlas2 layout = new ForceAtlas2(null);
        layout.setGraphModel(graphModel);
        layout.setJitterTolerance(1.0);
        layout.setBarnesHutOptimize(true);
        layout.setBarnesHutTheta(1.1);
        layout.setScalingRatio(60.0);
        layout.setStrongGravityMode(true);
        layout.setGravity(0.05);
        layout.setOutboundAttractionDistribution(true);
        layout.setLinLogMode(false);
        layout.setAdjustSizes(true);
        layout.setEdgeWeightInfluence(1.0);

        return layout;
    }

    private static Layout createLabelAdjustLayout(GraphModel graphModel) {

        LabelAdjust layout = new LabelAdjust(null);

        layout.setGraphModel(graphModel);

        // Gives each visible node with a non-empty label a text box of size × label length by size
        // × 1.3, so size 10 with label "Home" gives 40 × 13; other nodes keep their current
        // dimensions.
        for (Node n : graphModel.getGraphVisible().getNodes().toArray()) {
            String label = n.getLabel();
            if (label != null && !label.isEmpty())
                n.getTextProperties().setDimensions(n.size() * label.length(), n.size() * 1.3f);
        }

        layout.setSpeed(1.0d);
        layout.setAdjustBySize(false);

        return layout;
    }

    public void doReposition(ProgressTaskListener taskListener, int numberOfNodes) {
        final int strongIterations = scaleIterations(1.5, numberOfNodes);
        final int adjustSizesIterations = scaleIterations(1.5, numberOfNodes);
        final int labelAdjustIterations = scaleIterations(1.0, numberOfNodes);
        // Unlike doForceAtlas, the label phase counts at full weight here and the strong phase
        // uses k = 1.5, so 100 nodes gives 45 + 45 + 40 = 130.
        final int totalProgress = (strongIterations + adjustSizesIterations + labelAdjustIterations);

        workspace.runLayoutWithProgress(strongIterations, 90, LayoutManager::createForceAtlasStrong,
                (i, m) -> taskListener.progress(i, totalProgress));
        workspace.runLayoutWithProgress(adjustSizesIterations, 90 , LayoutManager::createForceAtlasAdjustSizes,
                (i, m) -> taskListener.progress(strongIterations + i, totalProgress));
        workspace.runLayoutWithProgress(labelAdjustIterations, 180, LayoutManager::createLabelAdjustLayout,
                (i, m) -> taskListener.progress(strongIterations + adjustSizesIterations + i, totalProgress));
    }
}
