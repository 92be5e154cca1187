package at.jku.fim.treeview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

// ----------------------------------------------------------------------
// Node
// Class for tree nodes
class Node
{
	/**
	 * Only setParent writes this; it stays null for the root, and openItem stops walking up at
	 * that null.
	 */
	private Node parent;
	private int	id;
	private String name, link, targetFrame, metadataLink;
	private TreeView treeView;
	private int	height;
	private Point ulc = new Point();
	private boolean	expanded, selected;
	private Vector sons;
	private Dimension nameDim;
	
	int type;
	Image[]	images;
	
	// ----------------------------------------------------------------------
	// Node
	// Constructor
	public Node( int id, String name, String targetFrame, FontMetrics fontmetrics,
				 boolean selected, boolean expanded, String link, String metadataRef,
				 TreeView view )
	{
		sons = new Vector();
		images = new Image[2];
		
		// set fields
		this.id = id;
		this.name = name;
		this.targetFrame = targetFrame;
		this.selected = selected;
		this.expanded = expanded;
		this.link = link;
		this.treeView = view;
		this.metadataLink = metadataRef;
		
		// The root node will get the id -1. It should not be displayed.
		if( id < 0 )
		{
			nameDim = new Dimension(0,0);
			height = 0;
		}
		else
		{
			// compute size of name string
			nameDim = new Dimension();
			nameDim.width =	fontmetrics.stringWidth(this.name);
			nameDim.height =
				fontmetrics.getMaxAscent()+fontmetrics.getMaxDescent()+fontmetrics.getLeading();
			// Row height is the larger of the text height and the icon size, e.g. text 14 gives
			// 16, text 20 gives 20.
			height = nameDim.height >= TreeView.IMAGE_SIZE ? nameDim.height : TreeView.IMAGE_SIZE;
		}
	}

	// ----------------------------------------------------------------------
	// draw
	// draw node and sons recursively
	// returns the next free y_offset
	public int draw( Graphics g, int x_offset, int y_offset, Tree	tree )
	{
		// x_offset is the depth, with the hidden root at -1 so first-level nodes start at 0; depth
		// 2 gives 2*(16+5) = 42 px.
		int cur_x = x_offset*(TreeView.IMAGE_SIZE+TreeView.SPACE);
		int cur_y = y_offset;

		// The root node will have the id -1. It should not be displayed.
		if( x_offset != -1 )
		{
			// store position of upper left corner
			ulc.x = cur_x;
			ulc.y = cur_y;

			// draw node image
			g.drawImage( this.images[expanded ? 1 : 0], cur_x,
						 cur_y+this.height/2-
						 TreeView.IMAGE_SIZE/2, tree );
			cur_x += TreeView.IMAGE_SIZE+TreeView.SPACE;
			
			// draw node name
			if( this.selected )
				g.setColor(treeView.selcolor);
			else
			{
				if( link != null )
					g.setColor(treeView.linkedFontColor);
				else
					g.setColor(treeView.nolinkFontColor);
			}
			// The baseline sits at mid-row plus 0.3 of the text height.
			g.drawString( this.name, cur_x,
						  (int)(cur_y+this.height/2.0+nameDim.height*0.3) );
			cur_x += nameDim.width+TreeView.SPACE;

			// draw link to metadata
			if( treeView.showMetadata &&
				metadataLink != null &&
				metadataLink.length() > 0 )
			{
				g.drawImage( treeView.metadataImage, cur_x,
							 cur_y+this.height/2-
							 treeView.metadataImage.getHeight(tree)/2+2, tree );
				cur_x += treeView.metadataImage.getWidth(tree)+TreeView.SPACE;
			}

			// move to the next line
			cur_y += this.height;
		}

		// draw sons
		if( expanded )
		{
			// beginning of line at the bottom of the image
			int vert_line_end_y = cur_y;
			// Holds the top of the last son's row, so the vertical line stops at that son instead
			// of running past it.
			int num = sons.size();
			for( int i = 0; i < num; i++ )
			{
				Node cur_son = (Node)sons.elementAt(i);
				// the line should not continue if it's the last son
				if( i == num-1 )
					vert_line_end_y = cur_y;
				// Each son returns the next free y, so rows stack; a collapsed son adds only its
				// own row.
				cur_y = cur_son.draw( g, x_offset+1, cur_y, tree );
			}

			// draw line to sons
			if( x_offset >= 0 && num > 0 && treeView.dashedline )
			{
				// Drawn after the sons because the end y is known only once the last son is
				// placed. A dash of 0 with a gap of 2 gives a dotted line.
				drawDashedLine( g, ulc.x+TreeView.IMAGE_SIZE/2, y_offset+height/2+TreeView.IMAGE_SIZE/2+TreeView.SPACE-2,
								ulc.x+TreeView.IMAGE_SIZE/2, vert_line_end_y+height/2, 0.0,2.0 );
			}

		}

		// draw line to parent
		if( x_offset >= 0 && treeView.dashedline )
		{
			// The parent's line runs at its ulc.x+8, which is this ulc.x-13; the stub ends at
			// ulc.x-12, just right of that line.
			drawDashedLine( g, ulc.x-TreeView.SPACE, y_offset+height/2,
							ulc.x-TreeView.IMAGE_SIZE/2-TreeView.SPACE+1, y_offset+height/2, 0, 2 );
		}

		return cur_y;
	}

	// ----------------------------------------------------------------------
	// doShowURL
	// show the URL associated with the node in a frame
	public void doShowURL( String showurl_link )
	{
		String currentlink = showurl_link;
		if ( currentlink == null )
			currentlink = link;
		
		try
		{
		    // A relative link is resolved against the applet's document base.
		    URL url = new URL( treeView.getDocumentBase(), currentlink );
		    treeView.getAppletContext().showDocument( url, targetFrame );
			// The selection moves only if showDocument returned; a malformed URL leaves it
			// unchanged. selNode is set to the root in init, so it is not null here.
			treeView.selNode.selected = false;
			selected = true;
			treeView.selNode = this;
		}
		catch( MalformedURLException e )
		{
		}
	}
	
	// ----------------------------------------------------------------------
	// doMouseEvent
	// traverse the tree to find the node
	// in case of a click, set link of this node
	// return true if a mouse_event occured
	public boolean doMouseEvent( Graphics g, int pos_x, int pos_y )
	{
		// does the click occur in the subtree of this node?
		if( pos_y >= ulc.y && pos_x >= ulc.x )
		{
			// check whether the click occured on the current node
			// The root node will have the id -1. Clicks on it will not be recognized.
			if( id >= 0 && pos_y <= ulc.y+height )
			{
				// node and metadata link?
				if( pos_x > ulc.x+TreeView.IMAGE_SIZE+TreeView.SPACE+nameDim.width )
				{
					// Hit testing uses ulc from the last draw. A click right of the name that is
					// not on the metadata icon ends the search and returns false.
					if( treeView.showMetadata )
					{
						int mdstart = ulc.x+TreeView.IMAGE_SIZE+TreeView.SPACE+nameDim.width;
						// With no metadata link, mdend equals mdstart and the range below is
						// empty.
						int mdend = mdstart;
						
						// is there a metadata link?
						if( metadataLink != null &&
							metadataLink.length() > 0 )
						{
							mdstart += TreeView.SPACE;
							mdend += TreeView.SPACE+treeView.metadataImage.getWidth(null);
						}

						// is the click on the link?
						if( pos_x >= mdstart && pos_x < mdend )
						{
							// expand the node if needed
							if( type == TreeView.ICON_FOLDER || type == TreeView.ICON_BOOK )
								expanded = !expanded;
							
							// show the metadata info
							doShowURL( metadataLink );
							return true;
						}
					}
				}
				else
				{
					// expand the node if needed
					if( type == TreeView.ICON_FOLDER || type == TreeView.ICON_BOOK )
						expanded = !expanded;
					// Folders and books (types 0 and 1) toggle before the link is shown. An empty
					// link toggles only.
					if( link != null && !"".equals(link) )
						doShowURL(link);

					return true;
				}
			}
			else
			{
				// traverse all sons
				if( expanded )
					for( int i = 0, num = sons.size(); i < num; i++ )
					{
						Node cur_son = (Node)sons.elementAt(i);
						if( cur_son.doMouseEvent( g, pos_x, pos_y ) )
							return true;
					}
			}
		}
		return false;
	}

	// ----------------------------------------------------------------------
	// searchFirstSonWithLink
	// traverse the tree to find the first son with link
	// pre-order traversal
	protected Node searchFirstSonWithLink()
	{
		// Pre-order: a son with a link wins over its own sons. An empty link counts because only
		// null is skipped. Returns null when no son has a link.
		Node res = null;
		int pos = 0;

		while( pos < sons.size() && res == null )
		{
			Node cur = (Node)sons.elementAt(pos);
			
			 if( cur.link != null )
				 res = cur;
			 else
				 res = cur.searchFirstSonWithLink();
			 
			 pos++;
		}
		
		return res;
	}
	
	// ----------------------------------------------------------------------
	// getMaxDimension
	// compute maximal dimension of tree view
	// returns the next free y_offset
	public int getMaxDimension(int x_offset, int y_offset, Dimension dim)
	{
		int cur_x = x_offset*(TreeView.IMAGE_SIZE+TreeView.SPACE);
		int cur_y = y_offset;

		// does the root node have to be used in computation?
		if( x_offset != -1 )
		{
			cur_y += this.height;
			// Width is indent + icon + two spaces + name, e.g. depth 1 with a 40 px name gives
			// 21+16+10+40 = 87. The metadata icon is not counted.
			if( cur_x+TreeView.IMAGE_SIZE+2*TreeView.SPACE+nameDim.width > dim.width )
				dim.width =  cur_x+TreeView.IMAGE_SIZE+2*TreeView.SPACE+nameDim.width;
			if( cur_y > dim.height )
				dim.height = cur_y;
		}

		// traverse all sons, expanded or not
		for( int i = 0, num = sons.size(); i < num; i++ )
		{
			// Visits all sons whatever their expansion state, so dim covers the fully expanded
			// tree.
			cur_y = ((Node)sons.elementAt(i)).getMaxDimension(x_offset+1, cur_y, dim);
		}
		
		return cur_y;
	}

	// ----------------------------------------------------------------------
	// getCurDimension
	// compute current dimension of tree view
	// only expanded nodes are traversed
	// returns the next free y_offset
	public int getCurDimension(int x_offset, int y_offset, Dimension dim)
	{
		int cur_x = x_offset*(TreeView.IMAGE_SIZE+TreeView.SPACE);
		int cur_y = y_offset;
		
		// does the root node have to be used in computation?
		if( x_offset != -1 )
		{
			cur_y += this.height;
			if( cur_x+TreeView.IMAGE_SIZE+2*TreeView.SPACE+nameDim.width > dim.width )
				dim.width =  cur_x+TreeView.IMAGE_SIZE+2*TreeView.SPACE+nameDim.width;
			if( cur_y > dim.height )
				dim.height = cur_y;
		}
		
		// traverse the sons only if this node is expanded
		if( expanded )
		{
			for( int i = 0, num = sons.size(); i < num; i++ )
			{
				// Collapsed subtrees are skipped, so this gives the size currently on screen.
				cur_y = ((Node)sons.elementAt(i)).getCurDimension(x_offset+1, cur_y, dim);
			}
		}
		
		return cur_y;
	}

	// ----------------------------------------------------------------------
	// drawDashedLine
	// draw ine from start to end
	// line is painted in parts ranging from 0 to dash+gap
	private void drawDashedLine( Graphics g, int start_x, int start_y,
								 int end_x, int end_y, double dash, double gap )
	{
		// set color
		g.setColor(Color.black);
		
		// check for simple line
		if( start_x == end_x && start_y == end_y )
		{
			// A zero-length line is drawn directly, which avoids dividing by a zero distance
			// below.
			g.drawLine( start_x, start_y, end_x, end_y );
			return;
		}
		
		// compute distance between start and end
		double dist = Math.sqrt( (end_x-start_x)*(end_x-start_x)+
								 (end_y-start_y)*(end_y-start_y) );
		// Offset of each dash+gap step along each axis. For a 10 px horizontal line with dash 0
		// and gap 2, the step is 2 px and the dash length is 0.
		double dist_part_x = (end_x-start_x)/(dist/(dash+gap));
		double dist_part_y = (end_y-start_y)/(dist/(dash+gap));
		double hori_dash_len = (end_x-start_x)/(dist/(dash));
		double vert_dash_len = (end_y-start_y)/(dist/(dash));

		int cur = 0;
		for( double gone = 0.0; gone < dist-dash; gone += dash+gap )
		{
			g.drawLine( (int)(start_x+dist_part_x*cur),
						(int)(start_y+dist_part_y*cur),
						(int)(start_x+dist_part_x*cur+hori_dash_len),
						(int)(start_y+dist_part_y*cur+vert_dash_len) );
			cur++;
		}
		// Draws one last piece from the final step to the end point when that step still lies on
		// the line.
		if( (dash+gap)*cur <= dist )
			g.drawLine( (int)(start_x+dist_part_x*cur),
						(int)(start_y+dist_part_y*cur),
						end_x, end_y );
	}

	// ----------------------------------------------------------------------
	// addSon
	// append node as the last son
	public void addSon( Node newson )
	{
		sons.addElement(newson);
		// Links back to the parent so that getParent works for openItem.
		newson.setParent(this);
	}

	// ----------------------------------------------------------------------
	// getID
	// return node id
	public int getID()
	{
		return id;
	}
	
	// ----------------------------------------------------------------------
	// sons
	// return iterator over all sons 
	public Iterator sons()
	{
		return sons.iterator();
	}
	
	// ----------------------------------------------------------------------
	// getParent
	// return parent node
	public Node getParent()
	{
		return parent;
	}
	
	// ----------------------------------------------------------------------
	// setParent
	// set parent of node
	// should be used only by addSon
	public void setParent( Node newparent )
	{
		parent = newparent;
	}

	// ----------------------------------------------------------------------
	// setExpanded
	// set expansion state of node
	// used to restore the tree state
	public void setExpanded( boolean newState )
	{
		expanded = newState;
	}
}// end of class Node
