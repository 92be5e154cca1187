package at.jku.fim.CPSConverter.Roadmap;

import at.jku.fim.CPSConverter.LogDialog;
import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.ManifestData;

import java.awt.Point;
import java.awt.Rectangle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

/**
 * This class renders a graph using the Sugiyama algorithm
 */
public class SugiyamaRenderer extends RoadmapRenderer {

    public SugiyamaRenderer (ConfigurationData c, Log l) {
        super(c,l);
    }


    /**
     * Performs a layout algorithm on the nodes in the graph.
     * @param nodes the nodes that have to be layed out.
     */
    protected void layoutGraph(Node[] nodes, Rectangle rec) {
        Point gap;
        Point offset;
        SugiyamaLayoutAlgorithm algo = null;
        // Each root gets its own algorithm instance so gridAreaSize starts fresh for every tree.
        for (int i = 0; i < nodes.length; i++) {
            nodes[i].recursiveResetPos();
            // fillLevels skips nodes that are still marked visited from an earlier pass.
            nodes[i].recursiveClearVisited();
            gap = new Point(100,100);
            // perform ignores this offset, so every tree is placed from (0,0).
            offset = new Point(500,0);
            algo = new SugiyamaLayoutAlgorithm();
            algo.perform(nodes[i],gap,offset);
            
        }
    }

    /**
     * The main method can be used to render one certain manifest-file
     * @param args command line arguments
     */
    public static void main(String[] args) throws Exception {
        ManifestData[] mans = new ManifestData[1];
        mans[0] = new ManifestData("c:\\temp\\imsmanifest1.xml", null);
        mans[0].doParse(new SimpleLog("SugiyamaRenderer"));
        ConfigurationData config = new ConfigurationData();
        ((RoadmapData)config.getChildConfig(RoadmapData.class)).setAggregationLevelToRender(0);
        config.setOutputDir("c:\\temp\\");
        new SugiyamaRenderer(config, new LogDialog(null, true, null, null)).render(mans, null, null, -1, "sugiyama.png");
        // Ends the JVM explicitly, even while window threads are still running.
        System.exit(0);
    }
    
    
}
