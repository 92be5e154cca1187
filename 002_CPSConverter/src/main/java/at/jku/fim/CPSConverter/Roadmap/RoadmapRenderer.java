package at.jku.fim.CPSConverter.Roadmap;

import at.jku.fim.CPSConverter.ManifestRenderer;
import at.jku.fim.CPSConverter.configuration.CompatibilityData;
import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.ManifestData;
import at.jku.fim.CPSConverter.util.Resources;
import at.jku.fim.ims.cps2.Item;
import at.jku.fim.ims.cps2.Metadata;
import at.jku.fim.ims.cps2.Organization;
import at.jku.fim.ims.cps2.Resource;
import at.jku.fim.ims.cps2.metadata.MetadataAccessor;
import at.jku.fim.ims.cps2.metadata.MetadataAccessorFactory;
import at.jku.fim.ims.cps2.metadata.NamespaceBase;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ListIterator;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.apache.commons.logging.Log;

/**
 * Abstract base class for renderers which create roadmap graphics.
 */
public abstract class RoadmapRenderer extends ManifestRenderer
{
	private static final int TEXT_SIZE = 10;
	private static final Font TEXT_FONT = new Font("Dialog", Font.PLAIN, TEXT_SIZE);

	protected static final int PADDING = 10;
	
	/**
	 * Set on every render call, but the layout built from it is cached and reused.
	 */
	private Object renderObject;
	/**
	 * One root per manifest, same index as the manifests array; filled by constructNodeGraph.
	 */
	private Node[] roots = null;
	/**
	 * Null until the first doLayout; once set, later calls reuse the same graph and size whatever
	 * manifests they pass.
	 */
	private Rectangle requiredSize = null;
	private boolean vertically;
	
	/**
	 * Constructor.
	 * @param configData Configuration data.
	 * @param log Log to use.
	 */
	public RoadmapRenderer(final ConfigurationData configData, final Log log)
	{
		super(configData, log);

		final RoadmapData rmDat =
			(RoadmapData) configData.getChildConfig(RoadmapData.class);
		vertically = rmDat.getRenderVertically();
	}

	/**
	 * @return The object which should be rendered.
	 */
	protected Object getRenderObject()
	{
		return renderObject;
	}

	/**
	 * Layout the graph nodes.
	 * @param startNodes Root nodes for the graph forest.
	 * @param size Size the graph should have.
	 */
	protected abstract void layoutGraph(final Node[] startNodes, final Rectangle size);
		
	// ManifestRenderer
	/**
	 * Renderer for Roadmap HTML graph.
	 * @param manifests Manifests to render.
	 * @param renderObject Object which should be rendered.
	 * @param template Unused.
	 * @param manifestPos Unused.
	 * @param outFile Name of file the PNG graphic should be saved to.
	 */
	public void render(final ManifestData[] manifests,
	                   final Object renderObject,
					   final BufferedInputStream template,
	                   final int manifestPos, final String outFile)
		throws IOException
	{
		/* Open output file */
		final BufferedOutputStream output =
			new BufferedOutputStream(new FileOutputStream(
			                         getConfig().getOutputDir() + outFile));

		try
		{
			render(manifests, renderObject, output);
		}
		finally
		{
			output.close();
		}
	}
	
	/**
	 * Renderer for Roadmap HTML graph.
	 * @param manifests Manifests to render.
	 * @param renderObject Object which should be rendered.
	 * @param output Output stream to write to.
	 */
	public Vector render(final ManifestData[] manifests, final Object renderObject,
	                     final BufferedOutputStream output)
		throws IOException
	{
		Graphics2D g;
		
		this.renderObject = renderObject;
		
		doLayout(manifests);
		
		final BufferedImage img;

		if(vertically)
		{
			// The quarter turn swaps the axes, so the image takes the layout height as its width
			// and the layout width as its height.
			img = new BufferedImage(requiredSize.height + 2*PADDING,
	                                requiredSize.width + 2*PADDING,
	                                BufferedImage.TYPE_INT_RGB);
			g = (Graphics2D) img.getGraphics();
			// After the rotation, y in the layout points to the left of the image, so the
			// translate below moves the content back into the visible area.
			g.rotate(Math.PI/2);
			g.translate(0, -(requiredSize.height+2*PADDING));
		}
		else
		{
			img = new BufferedImage(requiredSize.width + 2*PADDING,
	                                requiredSize.height + 2*PADDING,
	                                BufferedImage.TYPE_INT_RGB);
			g = (Graphics2D) img.getGraphics();		
		}
	
		g.setColor(Color.white);
		g.setPaintMode();			
		// Drawn in the possibly rotated coordinates, so the layout-sized rectangle covers the
		// whole image in both directions.
		g.fillRect(0, 0, requiredSize.width+2*PADDING, requiredSize.height+2*PADDING);
		g.setFont(TEXT_FONT);
	
		// Moves the layout's top-left corner (requiredSize.x, requiredSize.y) to PADDING;
		// drawGraph adds its own PADDING on top.
		g.translate(-requiredSize.x + PADDING, -requiredSize.y + PADDING);
		drawGraph(g);
	
		ImageIO.write(img, "png", output);
		
		// The stream is closed here, so callers must not reuse it; the return value is always
		// null.
		output.close();
		
		return null;
	}

	/**
	 * Renderer for Roadmap XML file.
	 * Automatically assigned coordinates to items and stores these data in a XML file.
	 * @param manifests Manifests to render.
	 * @param manifestPos Which manifest to render for dependedt part of manifest.
	 * @param out PrintWriter to write the output to.
	 */
	public void renderFile(final ManifestData[] manifests,
	                       final int manifestPos, final PrintWriter out)
	{
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		out.println("<RoadmapNodefile>");

		final BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = (Graphics2D) img.getGraphics();
		g.setFont(TEXT_FONT);
		
		doLayout(manifests);
		// The size pass in doLayout leaves all visited flags set; without clearing them no node
		// would be printed.
		for(int i=0; i<roots.length; i++)
		{
			roots[i].recursiveClearVisited();
		}

		for(int i=0; i<roots.length; i++)
		{
			out.println("<root>");
			// Passes the layout height plus both paddings, which is the image width when rendering
			// vertically.
			rekPrintNode(roots[i], requiredSize.height+2*PADDING, out);
			out.println("</root>");
		}	
		out.println("</RoadmapNodefile>");
	}

	/**
	 * Depth-first, straight child before split child; the visited flag prints a node reachable
	 * from several parents only once, and is never cleared between roots here.
	 */
	private void rekPrintNode(final Node node, final int width, final PrintWriter out)
	{
		node.setVisited();

		out.println(node.getXML(vertically, width));
		
		if((node.getStraightChild() != null) && !node.getStraightChild().isVisited())
		{
			rekPrintNode(node.getStraightChild(), width, out);
		}
	
		if((node.getSplitChild() != null) && !node.getSplitChild().isVisited())
		{
			rekPrintNode(node.getSplitChild(), width, out);
		}
	}

	/**
	 * Render the graph as a HTML client-side imagemap specification.
	 * @param manifests Manifests to render.
	 * @param manifestPos Which manifest to render for dependedt part of manifest.
	 * @param mapName Name of the imagemap.
	 */
	public String renderMap(final ManifestData[] manifests,
	                        final int manifestPos, final String mapName)
	{
		StringBuffer res = new StringBuffer();

		doLayout(manifests);

		res.append("<map name=\"" + mapName + "\">");

		for(int i=0; i<roots.length; i++)
		{
			roots[i].recursiveClearVisited();
			final Point offset;
			if(vertically)
			{
				// Pairs with the mapping in printAreas. With requiredSize (0,0,200,100) and node
				// bounds (50,10,30,20), the horizontal area is 60,20,90,40 and the vertical one is
				// 80,60,100,90.
				offset = new Point(requiredSize.y, -requiredSize.x);
			}
			else
			{
				offset = new Point(-requiredSize.x, -requiredSize.y);
			}
			offset.translate(PADDING, PADDING);
			printAreas(manifests, res, roots[i], offset, (vertically?requiredSize.height:0));
		}

		res.append("</map>");

		return res.toString();
	}
		
	/**
	 * Create area entries for the graph.
	 * @param manifests Manifests to render.
	 */
	public void printAreas(final ManifestData[] manifests, 
	                       final StringBuffer out, final Node node,
						   final Point offset, final int height)
	{
		if(!node.isVisited())
		{
			Rectangle b = node.getBounds();
			if(vertically)
			{
				// Maps layout bounds into the quarter-turned image: x is measured from the bottom
				// edge of the layout, and width and height swap.
				b = new Rectangle(height - b.y - b.height, b.x, b.height, b.width);
			}
			
			b.translate(offset.x, offset.y);
			final String coords = b.x + "," + b.y + "," +
			                      (b.x+b.width) + "," + (b.y+b.height);
			final String idRef = node.getIdentifierRef();
			if(idRef != null)
			{
				Resource res = null;
				String params="";

				// The first manifest that holds the resource wins, and the item parameters are
				// read from that same manifest when it holds the item, else from the first one that does.
				for(int i=0; (i<manifests.length) && (res==null); i++)
				{
					res = manifests[i].getManifest().findResourceWithIdentifier(idRef);
					if(res != null)
					{
						Item item = manifests[i].getManifest().findItemWithIdentifier(node.getIdentifier());
						for(int j=0; (j<manifests.length) && (item==null); j++)
						{
							item = manifests[j].getManifest().findItemWithIdentifier(node.getIdentifier());
						}
						if(item != null)
						{
							params = item.getParameters();
						}
					}
				}
			
				// A node whose reference resolves in no manifest gets no area, but its children
				// are still visited.
				if(res != null)
				{
					out.append("<area shape=\"rect\" href=\"" +
							   res.getURI(params) +
							   "\" coords=\"" + coords + "\">");
				}
			}
			node.setVisited();

			if((node.getStraightChild() != null) && !node.getStraightChild().isVisited())
			{
				printAreas(manifests, out,node.getStraightChild(), offset, height);
			}

			if((node.getSplitChild() != null) && !node.getSplitChild().isVisited())
			{
				printAreas(manifests, out, node.getSplitChild(), offset, height);
			}
		}
	}

	/**
	 * Construct the node graph.
	 * @param fm FontMetrics to use.
	 * @param manifests Manifests the graph should be constructed for.
	 */
	public void constructNodeGraph(final FontMetrics fm, final ManifestData[] manifests)
	{
		roots = new Node[manifests.length];

		for(int i=0; i<manifests.length; i++)
		{
			/* Add a root node for the manifest. */
			String title = manifests[i].getManifest().getTitle(getConfig().getDefaultLanguage());
			// Title fallback order: title in the default language, then the manifest identifier,
			// then the literal "Manifest".
			if(title == null)
			{
				title = manifests[i].getManifest().getIdentifier();
			}
			if(title == null)
			{
				title = "Manifest";
			}

			Node current = createNode(fm, manifests[i].getManifest().getIdentifier(),
									  null, title);
			roots[i] = current;
			

			/* Determine the orgnaization whose items should be rendered. */
			Organization organization = null;

			// An Organization passed as render object overrides the per-manifest choice for every
			// manifest.
			if(renderObject instanceof Organization)
			{
				organization = (Organization) renderObject;
			}
			else
			{
				/* Get organization to render from data; maybe override */
				if(manifests[i].getOrganizationToRender() != null)
				{
					organization = manifests[i].getManifest().
					                            findOrganization(manifests[i].getOrganizationToRender());
				}
				
				/* Fallback: Default organization. */
				if(organization == null)
				{
					organization = manifests[i].getManifest().findDefaultOrganization();
				}
			}

			// With no organization or no items the root stays a single node.
			final ListIterator iter = organization != null ? organization.itemIterator() : null;
			if((iter != null) && iter.hasNext())
			{
				constructItem(fm, iter, current, manifests[i], current, false);
			}
		}
	}

	/**
	 * Appends the rendered items of itemIter to curNode_. The first one becomes its split child if
	 * isSplit_ is set; each later one is the straight child of the one before. Returns the last
	 * node of that chain, so a caller can continue after spliced-in items.
	 */
	protected Node constructItem(final FontMetrics fm, final ListIterator itemIter,
	                             final Node root, final ManifestData man, final Node curNode_, final boolean isSplit_)
	{
		boolean split = isSplit_;
		Node currentNode = curNode_;
		
		while(itemIter.hasNext())
		{
			final Item it = (Item) itemIter.next();

			ItemData data;
			try
			{
				data = calculateItemData(man, it);
			}
			catch(ResourceMissingException e)
			{
				getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.resourceMissing",
				               e.getItemData().getTitle() + " (ItemID: " +
				               e.getItemData().getItem().getIdentifier() + "; ResourceID: " +
		                       e.getResourceIdentifier() + ")"));

				data = e.getItemData();
			}

			if(shouldRender(data.getItem()))
			{
				final String idRef = data.getItem().getIdentifierref();
				boolean doRecurse = true;

				Node referencedNode = null;
				final RoadmapData rmDat = (RoadmapData) getConfig().getChildConfig(RoadmapData.class);

				boolean checkChildren = true;
				
				// Level 0 means every item is rendered, without looking at metadata.
				boolean doRender =
					(rmDat.getAggregationLevelToRender() == 0);

				if(!doRender)
				{
					final Metadata[] mdElems = data.getMetadataElements();
	
					// Stops at the first metadata element that qualifies; checkChildren keeps the
					// value from the last element examined.
					for(int pos=0; !doRender && (pos<mdElems.length); pos++)
					{
						int curLevel = -1;
						
						if((mdElems[pos].getMetadataNode() != null) &&
						   (mdElems[pos].getMetadataNamespaceURI() != null))
						{
							MetadataAccessor acc =
							   MetadataAccessorFactory.getInstance().getAccessor(
							   NamespaceBase.findNamespace(mdElems[pos].getMetadataNamespaceURI()));
							if(acc != null)
							{
								curLevel = acc.getAggregationLevel(mdElems[pos].getMetadataNode());
							}
							
							/* Only aggregation levels 1 to 4 are valid. */
							if((curLevel < 1) || (curLevel > 4))
							{
								curLevel = -1;
							}
						}
						// Example with configured level 2: level 3 or 4 renders and level 1 does
						// not. A missing or out-of-range level never renders.
						doRender = (curLevel >= 0) && (curLevel >= rmDat.getAggregationLevelToRender());
	
						// Children are searched only when the level is unknown or above the
						// configured one, and never when the matching level is final.
						checkChildren = !rmDat.isMatchingLevelFinal() &&
										 ((curLevel < 0) || (curLevel > rmDat.getAggregationLevelToRender()));
					}
				}
				if(doRender)
				{
					/* If there is an identifierRef, check if the item was already visited. */
					if(idRef != null)
					{
						// Items that refer to the same resource share one node, so the result is a
						// graph; hence the visited flags in every traversal.
						referencedNode = root.findNodeByReference(data.getItem().getIdentifierref());
					}
	
					/* If necessary, insert new node into the graph. */
					if(referencedNode == null)
					{
						referencedNode = createNode(fm, data.getItem().getIdentifier(),
						                            idRef, data.getTitle());
					}
					else
					{
						/* Referenced node - no recursion. */
						doRecurse = false;
					}
					
					/* Check, whether the item is the original item for a referenced item. 
					   => Unroll, no recursion. */
					if(currentNode.hasAncestor(referencedNode))
					{
						doRecurse = false;
						referencedNode = createNode(fm, data.getItem().getIdentifier() + "1",
						                            idRef + "2", data.getTitle());
					}

					if(split)
					{
						currentNode.setSplitChild(referencedNode);
					}
					else
					{
						currentNode.setStraightChild(referencedNode);
					}
					currentNode = referencedNode;
				}

				/* Handle nested items. */
				if(checkChildren && (referencedNode != null) && doRecurse &&
				   data.getItem().itemIterator().hasNext())
				{
					constructItem(fm, data.getItem().itemIterator(), root, man, currentNode, true);
				}

				/* Handle nested organizations. */
				if(checkChildren && (referencedNode != null) && doRecurse &&
				   (data.getOrganizationIter() != null) && (data.getOrganizationIter().hasNext()))
				{
					constructItem(fm, data.getOrganizationIter(), root, man, currentNode, true);
				}
				// Only the first rendered item of a level hangs off the split link.
				if(doRender)
				{
					split = false;
				}
			}
			else
			{
				final CompatibilityData compData =
					(CompatibilityData) getConfig().getChildConfig(CompatibilityData.class);

				// When invisibility is not inherited, a hidden item's children are spliced into
				// the chain in its place.
				if(!compData.inheritInvisibility())
				{
					if(data.getItem().itemIterator().hasNext())
					{
						currentNode = constructItem(fm, data.getItem().itemIterator(),
						                            root, man, currentNode, true);
					}
					if((data.getOrganizationIter() != null) && (data.getOrganizationIter().hasNext()))
					{
						currentNode = constructItem(fm, data.getOrganizationIter(),
						                            root, man, currentNode, true);
					}
				}
			}
		}
		return currentNode;
	}

	/**
	 * Draw graph into graphics context
	 * @param g Graphics context to draw to.
	 */
	protected void drawGraph(final Graphics g)
	{
		g.translate(PADDING, PADDING);
		for(int i=0; i<roots.length; i++)
		{
			roots[i].recursiveClearVisited();
			roots[i].drawNode(g);
			if(roots[i].getStraightChild() != null)
			{
				drawNode(g, roots[i].getStraightChild(), roots[i]);
			}
			if(roots[i].getSplitChild() != null)
			{
				drawNode(g, roots[i].getSplitChild(), roots[i]);
			}
		}
	}
		
	/** 
	 * Draw nodes starting from node current.
	 * @param g Graphics context to draw to.
	 * @param current_ First node to render.
	 * @param previousNode_ Node the arrow to the first node starts from.
	 */
	protected void drawNode(final Graphics g, final Node current_, final Node previousNode_)
	{
		Node previous = previousNode_;
		Node current = current_;

		if(current != null)
		{	
			// The arrow is drawn even to already visited nodes, so every edge appears while each
			// node is drawn once.
			previous.drawArrowTo(g, current);
			if(!current.isVisited())
			{
				current.drawNode(g);
				current.setVisited();
				if(current.getStraightChild() != null)
				{
					drawNode(g, current.getStraightChild(), current);
				}
				if(current.getSplitChild() != null)
				{
					drawNode(g, current.getSplitChild(), current);
				}
			}
		}
	}

	/**
	 * Calculate the size of the image required.
	 * @param minSize Accumulated size of the image. Initially contains minimum size of image.
	 */
	protected void getRequiredSize(final Node node, final Rectangle minSize)
	{
		// Grows minSize to the union of all bounds. For minSize (0,0,100,50) and bounds
		// (-20,10,30,60) the result is (-20,0,120,70).
		if(!node.isVisited())
		{
			final Rectangle b = node.getBounds();
			if(b.x<minSize.x)
			{
				minSize.width += minSize.x - b.x;
				minSize.x = b.x;
			}
			if(b.x + b.width> minSize.x + minSize.width)
			{
				minSize.width = b.x+b.width - minSize.x;
			}
			if(b.y <minSize.y)
			{
				minSize.height += minSize.y - b.y;
				minSize.y = b.y;
			}
			if(b.y + b.height> minSize.y + minSize.height)
			{
				minSize.height = b.y+b.height - minSize.y;
			}
			node.setVisited();
			if(node.getStraightChild() != null)
			{
				getRequiredSize(node.getStraightChild(), minSize);
			}
			if(node.getSplitChild() != null)
			{
				getRequiredSize(node.getSplitChild(), minSize);
			}
		}
			
	}
			
	protected void doLayout(final ManifestData[] manifests)
	{
		// Runs only once per renderer instance.
		if(requiredSize == null)
		{	
			final BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
			final Graphics2D g = (Graphics2D) img.getGraphics();
			g.setFont(TEXT_FONT);
			Rectangle curSize = new Rectangle(0, 0, img.getWidth(null), img.getHeight(null));
			constructNodeGraph(g.getFontMetrics(), manifests);
			layoutGraph(roots, curSize);

			// Determine required size 
			requiredSize = roots[0].getBounds();
			for(int i=0; i<roots.length; i++)
			{
				roots[i].recursiveClearVisited();
				getRequiredSize(roots[i], requiredSize);
			}
		}
	}

	/**
	 * Factory for Node objects.
	 * @param fm FontMetrics to use.
	 * @param identifier Identifer the node has in the manifest.
	 * @param identifierRef String for imsdesign extension element.
	 * @param title Title of the node
	 */
	protected Node createNode(final FontMetrics fm, final String identifier,
	                          final String identifierRef,
	                          final String title)
	{
		final Node res = new Node(identifier, identifierRef, title);
		/* 2 = vertical, 0 = horizontal render direction */
		res.setRenderDirection(renderVertically()?2
		                                         :0);

		res.setFontMetrics(fm);
		return res;
	}

	/**
	 * @return <code>true</code> if graph should be rendered vertically.
	 */
	protected boolean renderVertically()
	{
		return vertically;
	}
	
	public Node[] getRoots()
	{
		return roots;
	}
}
