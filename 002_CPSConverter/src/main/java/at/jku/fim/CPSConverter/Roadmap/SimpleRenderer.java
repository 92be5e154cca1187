/*
 * Lays out the roadmap node forest as rows: a node's straight child goes one column right on the
 * same line, and its split child one column right but shifted sideways by subtree widths. Before
 * placing anything, layoutGraph resets positions and visit marks, picks split sides with
 * setSplitDir and caches each subtree's extent toward greater y (left width) and smaller y (right
 * width) with calculateTreeWidth; layoutNode then places nodes recursively. Roots are stacked from
 * last to first, each band starting after the previous one plus PADDING.
 */
package at.jku.fim.CPSConverter.Roadmap;

import at.jku.fim.CPSConverter.LogDialog;
import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.ManifestData;

import java.awt.Point;
import java.awt.Rectangle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

/**
 * Renderer which creates roadmap graphics.
 */
public class SimpleRenderer extends RoadmapRenderer
{
	/**
	 * Minimum horizontal step from a node to its children; the real step is max(DELTA_X, extent
	 * width + PADDING), so a 70-pixel-wide node puts its children 80 pixels to the right.
	 */
	private static final int DELTA_X = 50;

	public SimpleRenderer(final ConfigurationData configData, final Log log)
	{
		super(configData, log);
	}

	// RoadmapRenderer
	/**
	 * Layout the graph nodes.
	 * @param startNodes Root nodes for the graph forest.
	 * @param size Size the graph should have.
	 */
	protected void layoutGraph(final Node[] startNodes, final Rectangle size)
	{
		int y = 0;

		for(int pos=startNodes.length-1; pos>=0; pos--)
		{
			startNodes[pos].recursiveResetPos();
			startNodes[pos].recursiveClearVisited();
			setSplitDir(startNodes[pos], false);
			calculateTreeWidth(startNodes[pos]);
			// Advancing by the right width first leaves room on the smaller-y side for everything
			// above the root's line before the root is placed.
			y+= startNodes[pos].getRightWidth();
			startNodes[pos].setPos(new Point(size.x,y));
			
			final Rectangle b = startNodes[pos].getExtent();

			if(startNodes[pos].getStraightChild() != null)
			{
				layoutNode(size.x + Math.max(DELTA_X, b.width + PADDING), y,
		       	           startNodes[pos].getStraightChild());
			}
	
			if(startNodes[pos].getSplitChild() != null)
			{
				final Node straight = startNodes[pos].getStraightChild();
				// The split child sits on the smaller-y side, clear of both the root's own extent
				// and its straight child's right width, plus PADDING.
				final int right = (straight != null) ? Math.max(b.y, straight.getRightWidth()) : b.y;
				layoutNode(size.x + Math.max(DELTA_X, b.width + PADDING),
				           y - (right + startNodes[pos].getSplitChild().getLeftWidth() + PADDING),
		       	           startNodes[pos].getSplitChild());
			}
			y += startNodes[pos].getLeftWidth() + PADDING;
		}
	}

	protected void layoutNode(final int x, final int y, final Node currentNode)
	{
		final Rectangle b = currentNode.getExtent();
		int left  = b.height-b.y;
		int right = b.y;

		currentNode.setPos(new Point(x,y));

		final Node straightChild = currentNode.getStraightChild();
		if(straightChild != null)
		{
			// Only unplaced nodes are laid out, so a node reached along two paths keeps its first
			// position.
			if(straightChild.getPos() == null)
			{
				layoutNode(x + Math.max(DELTA_X, b.width + PADDING), y, straightChild);
		
				// Widths are taken after the straight branch is placed so that left and right
				// cover it before the split child's offset is computed.
				calculateTreeWidth(straightChild);
				left  = Math.max(left,  straightChild.getLeftWidth());
				right = Math.max(right, straightChild.getRightWidth());
			}
		}

		final Node splitChild = currentNode.getSplitChild();
		if(splitChild != null)
		{
			if(splitChild.getPos() == null)
			{
				calculateTreeWidth(splitChild);

				int newY = y;
				// Example: left 12, split child right width 7 gives newY = y + 12 + 7 + 10 = y +
				// 29.
				if(currentNode.splitLeft())
				{	
					newY += left + splitChild.getRightWidth()+PADDING;
				}
				else
				{
					newY -= right + splitChild.getLeftWidth()+PADDING;
				}

				layoutNode(x + Math.max(DELTA_X, b.width + PADDING), newY, splitChild);
			}
		}
	}

	protected void calculateTreeWidth(final Node node)
	{
		// Cached result; both widths non-negative means this subtree was already measured.
		if(node.getLeftWidth()>=0 && node.getRightWidth()>=0)
		{
			return;
		}
		
		final Rectangle b = node.getExtent();
		int left  = b.height - b.y;
		int right = b.y;

		if(node.getStraightChild() != null)
		{
			calculateTreeWidth(node.getStraightChild());
			left  = Math.max(left,  node.getStraightChild().getLeftWidth());
			right = Math.max(right, node.getStraightChild().getRightWidth());
		}

		if(node.getSplitChild() != null)
		{
			calculateTreeWidth(node.getSplitChild());

			if(node.splitLeft())
			{
				// The split child's whole width plus PADDING is added on its side; a node with
				// extent height 20 and y 8 (left 12) and a split child of widths 5 and 7 gets left
				// 12 + 12 + 10 = 34.
				left += node.getSplitChild().getLeftWidth()+ node.getSplitChild().getRightWidth() +PADDING;
			}
			else
			{
				right += node.getSplitChild().getRightWidth()+ node.getSplitChild().getLeftWidth() +PADDING;
			}
		}
		node.setLeftWidth(left);
		node.setRightWidth(right);
	}
	
	protected void setSplitDir(final Node node, final boolean splitLeft)
	{
		node.setSplitDir(splitLeft);
		if(node.getStraightChild() != null)
		{
			// The straight child flips side only when this node also has a split child, so
			// successive branches along a chain alternate sides; each split child restarts with
			// splitLeft false.
			setSplitDir(node.getStraightChild(), splitLeft ^ (node.getSplitChild() != null));
		}	
		if(node.getSplitChild() != null)
		{
			setSplitDir(node.getSplitChild(), false);
		}	
	}

	public static void main(String args[])
		throws Exception
	{
		// Renders three manifests parsed from fixed local paths into simple.png in the output
		// directory; aggregation level 0 makes every item eligible for rendering.
		ManifestData mans[] = new ManifestData[3];

		mans[0] = new ManifestData("c:\\temp\\imsmanifest1.xml", null);
		mans[0].doParse(new SimpleLog("SimpleRenderer"));
		mans[1] = new ManifestData("c:\\temp\\imsmanifest2.xml", null);
		mans[1].doParse(new SimpleLog("SimpleRenderer"));
		mans[2] = new ManifestData("c:\\temp\\imsmanifest3.xml", null);
		mans[2].doParse(new SimpleLog("SimpleRenderer"));

		final ConfigurationData config = new ConfigurationData();
		((RoadmapData) config.getChildConfig(RoadmapData.class)).setAggregationLevelToRender(0);
		config.setOutputDir("c:\\temp\\");
		
		new SimpleRenderer(config, new LogDialog(null, true, null, null)).render(mans, null, null, -1, "simple.png");

		System.exit(0);
	}
}
