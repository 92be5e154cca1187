/*
 * Builds an applet that turns "node_..." page parameters into a clickable tree, with scroll bars
 * and a button panel around it. init reads the colour and font parameters first. It then builds an
 * invisible, expanded root Node and fills it through getSons. The scroll bars are created before
 * the Tree canvas, which registers on them. Nodes get ids in depth-first parameter order, and
 * openItem uses those ids through findNode to open a node from outside. selNode is shared with
 * Node.doShowURL, which clears the old node's selected flag before marking the new one.
 */
package at.jku.fim.treeview;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

// ----------------------------------------------------------------------
// TreeView
// a simple TreeView applet
public class TreeView extends Applet
{
    private static final long serialVersionUID = -796298318909142097L;

    /**
     * Type codes are stored in Node.type, and Node toggles expansion on a click only for
     * ICON_FOLDER and ICON_BOOK. The same constants also serve as slot indices into images, from
     * which getSons picks each node's pair of pictures.
     */
    public static final int ICON_FOLDER = 0;
    public static final int ICON_BOOK = 1;
    public static final int ICON_DOCUMENT = 2;
    public static final int ICON_PAGE = 3;
    public static final int ICON_UNKNOWN = 4;
    public static final int ICON_DOC = 5;
    public static final int ICON_PPT = 6;
    public static final int ICON_PDF = 7;
    public static final int ICON_IMG = 8;

    /**
     * Node indents each depth level by IMAGE_SIZE+SPACE, so a node at depth 2 starts at x = 2*21 =
     * 42.
     */
    protected static final int IMAGE_SIZE=16;
    protected static final int SPACE=5;
    private FontMetrics  fm;
    protected boolean dashedline = false;
    private Image[]	images;
    protected Scrollbar	hScroll, vScroll;
    /**
     * Starts as the invisible root so doShowURL always has a node whose flag it can clear. getSons
     * replaces it with the last node marked selected, and doShowURL with each node it shows.
     */
    protected Node selNode = null;
    protected Color bgcolor = Color.white,
    	linkedFontColor = Color.black,
    	nolinkFontColor = Color.lightGray,
    	selcolor = new Color(139,191,216);
	private String targetframe = "", indexpage = "";
	protected Image metadataImage;
	protected boolean showMetadata = false;
	private Button toggleButton;
	private Tree tree;
	private ResourceBundle resources;

	// ----------------------------------------------------------------------
	// init
	// initialize TreeView by getting the parameters from the html file
	public void init()
	{
		String value;

		// load resources for internationalization
		try
		{
			// Every button label and info string comes from this bundle, so a missing bundle
			// prints the error and exits the process.
			resources = ResourceBundle.getBundle("resources.treeviewMessages");
		}
		catch (MissingResourceException mre)
		{
			System.err.println(
				"Could not open resource bundle: " + mre.toString());
			System.exit(1);
		}
		
		// load images from JAR
		images = new Image[11];
		images[ICON_FOLDER] = getImageFromJAR( "folder_closed.gif" );
	    images[ICON_BOOK] = getImageFromJAR( "folder_opened.gif" );
	    images[ICON_DOCUMENT] = getImageFromJAR( "book_closed.gif" );
	    images[ICON_PAGE] = getImageFromJAR( "book_opened.gif" );
	    images[ICON_UNKNOWN] = getImageFromJAR( "document.gif" );
	    images[ICON_DOC] = getImageFromJAR( "page.gif" );
	    images[ICON_PPT] = getImageFromJAR( "unknown.gif" );
	    images[ICON_PDF] = getImageFromJAR( "doc.gif" );
	    images[ICON_IMG] = getImageFromJAR( "ppt.gif" );
	    images[ICON_IMG+1] = getImageFromJAR( "pdf.gif" );
	    images[ICON_IMG+2] = getImageFromJAR( "image.gif" );

	    metadataImage = getImageFromJAR( "metadata_black.gif" );

	    // set default values
	    int fontsize = 12;
	    String fontstyle = "SansSerif";
	    // The Graphics object is used only to get FontMetrics for the chosen font. Node sizes are
	    // measured with fm, so the font must be set before getSons runs.
	    Graphics g = getGraphics();
	    
	    // read parameters from html page
	    if( (value=getParameter("bgcolor")) != null )
	    	this.bgcolor = makeColor( value );
	    this.setBackground( bgcolor );
		
		if( (value=getParameter("selcolor")) != null )
	    	this.selcolor = makeColor( value );
		
	    if( (value=getParameter("fontcolor")) != null )
	    	this.linkedFontColor = makeColor( value );
	    
	    if( (value=getParameter("nolinkfontcolor")) != null )
	    	this.nolinkFontColor = makeColor( value );

	    // Only the first '|' field is read, and a non-numeric value makes Integer.parseInt throw
	    // NumberFormatException.
	    if( (value=getParameter("fontsize")) != null )
	        fontsize = this.getIntElem( value, 0 );

	    if( (value=getParameter("fontstyle")) != null )
	        fontstyle = this.getStringElem( value, 0 );

	    if( (value=getParameter("targetframe")) != null )
	        this.targetframe = this.getStringElem( value, 0 );

	    if( (value=getParameter("indexpage")) != null )
	        this.indexpage = this.getStringElem( value, 0 );
	    
	    // setup font
	    Font font = new Font( fontstyle, Font.PLAIN, fontsize );
	    g.setFont(font);
	    fm = g.getFontMetrics();

	    if( (value=getParameter("dashedline")) != null )
	        this.dashedline = 1==this.getIntElem( value, 0 );

	    // read nodes from html file
	    Node cur_node = new Node( -1, "", "", fm, false, true, null, null, this );
	    this.selNode = cur_node;
	    // Ids start at 1, so no parsed node ever shares the root's -1.
	    getSons( cur_node, "node", 1 );
	    
		GridBagLayout gridbaglayout = new GridBagLayout();
		setLayout(gridbaglayout);
		
		GridBagConstraints gridbagconstraints = new GridBagConstraints();

		// create Scrollbars
		hScroll = new Scrollbar(Scrollbar.HORIZONTAL);
		hScroll.setUnitIncrement(IMAGE_SIZE/2);
		hScroll.setBlockIncrement(IMAGE_SIZE*2);
		gridbagconstraints.gridx = 0;
		gridbagconstraints.gridy = 1;
		gridbagconstraints.weightx = 1.0;
		gridbagconstraints.weighty = 0.0;
		gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
		add( hScroll, gridbagconstraints );
		
		vScroll = new Scrollbar(Scrollbar.VERTICAL);
		vScroll.setUnitIncrement(IMAGE_SIZE/2);
		vScroll.setBlockIncrement(IMAGE_SIZE*2);
		gridbagconstraints.gridx = 1;
		gridbagconstraints.gridy = 0;
		gridbagconstraints.weightx = 0.0;
		gridbagconstraints.weighty = 1.0;
		gridbagconstraints.fill = GridBagConstraints.VERTICAL;
		add( vScroll, gridbagconstraints );

		// create Tree (has to be created after Scrollbars!)
		tree = new Tree( cur_node, font, this );
		gridbagconstraints.gridx = 0;
		gridbagconstraints.gridy = 0;
		gridbagconstraints.weightx = 1.0;
		gridbagconstraints.weighty = 1.0;
		gridbagconstraints.fill = GridBagConstraints.BOTH;
		add( tree, gridbagconstraints );
		// init tree with applet size
		tree.init(getSize(), this);

		gridbagconstraints.gridx = 0;
		gridbagconstraints.gridy = 2;
		gridbagconstraints.weightx = 1.0;
		gridbagconstraints.weighty = 0.0;
		gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
		
		Panel btnPanel = new Panel();
		btnPanel.setLayout(new GridLayout(2,1,5,5));
		toggleButton = new Button(resources.getString("treeview.showMetaLinks"));
		toggleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// This flag controls whether Node draws and hit-tests the metadata icon. A repaint
				// is enough because the extents from getCurDimension never include the icon.
				showMetadata = !showMetadata;
				toggleButton.setLabel( showMetadata ?
									   resources.getString("treeview.hideMetaLinks") :
									   resources.getString("treeview.showMetaLinks") );
				tree.repaint();
			}
		});
		btnPanel.add(toggleButton);
		
		// indexpage is null when the parameter's value is empty, because getStringElem("",0)
		// returns null.
		if( indexpage != null && indexpage.length() > 0 )
		{
			Button indexButton = new Button(resources.getString("treeview.showIndex"));
			indexButton.addActionListener(new ActionListener() {
	    		public void actionPerformed(ActionEvent e)
		    	{
	 				try
					{
			      		// Relative paths resolve against the page's document base, and a malformed
			      		// URL is silently ignored.
			      		URL url = new URL( getDocumentBase(), indexpage );
	        			getAppletContext().showDocument( url, targetframe );
	    			}
	   				catch (MalformedURLException ex)
					{
	    			}
				}
			});
			btnPanel.add(indexButton);
		}

		add( btnPanel, gridbagconstraints );		
	}

	// ----------------------------------------------------------------------
	// getParameterInfo
	// return parameter description
	public String[][] getParameterInfo()
	{
		// Each row holds a parameter name, its '|' field format and a localized description. A
		// node's seven fields match the indices that getSons reads.
		String[][] para =
		{
		    {"bgcolor","int|int|int",resources.getString("treeview.parameterInfo.bgcolor")},
		    {"selcolor","int|int|int",resources.getString("treeview.parameterInfo.selColor")},
		    {"fontcolor","int|int|int",resources.getString("treeview.parameterInfo.linkColor")},
		    {"nolinkfontcolor","int|int|int",resources.getString("treeview.parameterInfo.nolinkColor")},
		    {"fontsize","int",resources.getString("treeview.parameterInfo.fontSize")},
		    {"fontstyle","String",resources.getString("treeview.parameterInfo.fontStyle")},
		    {"targetframe","String",resources.getString("treeview.parameterInfo.targetFrame")},
		    {"indexpage","String",resources.getString("treeview.parameterInfo.indexPage")},
		    {"dashedline","int",resources.getString("treeview.parameterInfo.dashedLine")},
			{"node_x_y_...", "name|selected|type|expanded|link|targetframe|metadatareference",
			 resources.getString("treeview.parameterInfo.nodeDefinition")}
		};
		return para;
	}

	// ----------------------------------------------------------------------
	// getAppletInfo
	// return description
	public String getAppletInfo()
	{
		return resources.getString("treeview.appletInfo");
	}

	// ----------------------------------------------------------------------
	// getStringElem
	// get position elem in a '|' separated string
	private String getStringElem( String strlist, int elem )
	{
		// Example: for "a|b|c" with elem 1, the first loop stops at i=2 and the second collects
		// "b". An empty field, as in "a||c", yields "". A position past the last field yields
		// null, as for "a|" with elem 1 or for "" with elem 0.
		String res = null;
		
		if( strlist == null )
			return res;
		int i = 0, last = strlist.length();
		char[] c = strlist.toCharArray();
		int cur_elem = 0;
		while( cur_elem != elem && i < last )
		{
			if( c[i] == '|' )
				++cur_elem;
			++i;
		}
		// is the elem in the list?
		if( i < last )
		{
			int start = i;
			while( i < last && c[i] != '|' )
				++i;
			// i is now at the beginning of the next '|' or at the end of the string
			res = strlist.substring( start, i );
		}
		return res;
	}

	// ----------------------------------------------------------------------
	// getIntElem
	// get position elem in a '|' separated string and parse it as integer
	private int getIntElem( String strlist, int elem )
	{
		// A missing field gives 0, but an empty field reaches Integer.parseInt and throws.
		int res = 0;
		String tmp = getStringElem( strlist, elem );
		if( tmp != null ) 
			res = Integer.parseInt(tmp);
		return res;
	}

	// ----------------------------------------------------------------------
	// makeColor
	// create a color from a '|' separated string of RGB values
	private Color makeColor( String strlist )
	{
		int	r, g, b;
		
		// Missing components default to 0, so "255|0" gives red (255,0,0). new Color throws
		// IllegalArgumentException for values outside 0..255.
		r = getIntElem( strlist, 0 );
		g = getIntElem( strlist, 1 );
		b = getIntElem( strlist, 2 );

		return new Color( r, g, b );
	}

	// ----------------------------------------------------------------------
	// getSons
	// build tree from parameter list
	private int getSons( Node cur_node, String prefix, int cur_id )
	{	
		String tmp;
		Node cmp_node;
		// The method returns the next unused id after this whole subtree, so the caller can keep
		// numbering from there.
		int	cmp_id = cur_id;
		int i = 1;
		// Parameter names encode the path: node_2_1 is the first son of the second top-level node.
		// Scanning stops at the first missing index, so node_1 and node_3 without node_2 reads
		// only node_1.
		String cur_para = prefix+"_"+i;

		tmp = getParameter(cur_para);

		while( tmp != null )
		{	
		    // Fields are name(0), selected(1), type(2), expanded(3), link(4), target frame(5) and
		    // metadata reference(6). A missing flag parses as 0, which means false.
		    cmp_node = new Node( cmp_id++, this.getStringElem(tmp,0),
		    					 this.getStringElem(tmp,5), fm,
		    					 1==this.getIntElem(tmp,1), 1==this.getIntElem(tmp,3),
		    					 this.getStringElem(tmp,4), this.getStringElem(tmp,6), this );
			// When several nodes are marked selected, the last one in pre-order wins.
			if( 1==this.getIntElem(tmp,1) )
				selNode = cmp_node;
		    // Each code sets the type and two pictures; Node.draw uses slot 0 when collapsed and
		    // slot 1 when expanded. Only codes 0 and 1 get different pictures for the two states,
		    // and unknown codes fall back to ICON_UNKNOWN.
		    switch(this.getIntElem(tmp,2))
		    {
			case 0:
			    cmp_node.type = ICON_FOLDER;
			    cmp_node.images[0] = images[ICON_FOLDER];
			    cmp_node.images[1] = images[ICON_BOOK];
			    break;

			case 1:
			    cmp_node.type = ICON_BOOK;
			    cmp_node.images[0] = images[ICON_DOCUMENT];
			    cmp_node.images[1] = images[ICON_PAGE];
			    break;

			case 2:
			    cmp_node.type = ICON_DOCUMENT;
			    cmp_node.images[0] = images[ICON_UNKNOWN];
			    cmp_node.images[1] = images[ICON_UNKNOWN];
			    break;

			case 3:
			    cmp_node.type = ICON_PAGE;
			    cmp_node.images[0] = images[ICON_DOC];
			    cmp_node.images[1] = images[ICON_DOC];
			    break;

			case 4:
			    cmp_node.type = ICON_UNKNOWN;
			    cmp_node.images[0] = images[ICON_PPT];
			    cmp_node.images[1] = images[ICON_PPT];
			    break;

			case 5:
			    cmp_node.type = ICON_DOC;
			    cmp_node.images[0] = images[ICON_PDF];
			    cmp_node.images[1] = images[ICON_PDF];
			    break;

			case 6:
			    cmp_node.type = ICON_PPT;
			    cmp_node.images[0] = images[ICON_IMG];
			    cmp_node.images[1] = images[ICON_IMG];
			    break;

			case 7:
			    cmp_node.type = ICON_PDF;
			    cmp_node.images[0] = images[ICON_IMG+1];
			    cmp_node.images[1] = images[ICON_IMG+1];
			    break;

			case 8:
			    cmp_node.type = ICON_IMG;
			    cmp_node.images[0] = images[ICON_IMG+2];
			    cmp_node.images[1] = images[ICON_IMG+2];
			    break;

			default:
			    cmp_node.type = ICON_UNKNOWN;
			    cmp_node.images[0] = images[ICON_PPT];
			    cmp_node.images[1] = images[ICON_PPT];
			    break;
		    }

		    cur_node.addSon( cmp_node );
		    // Recursing before moving to the next sibling numbers nodes depth-first: node_1 gets
		    // 1, node_1_1 gets 2 and node_2 gets 3.
		    cmp_id = getSons( cmp_node, cur_para, cmp_id );
			cur_para = prefix+"_"+(++i);
		    tmp = getParameter(cur_para);
		}

		return cmp_id;
	}

	// ----------------------------------------------------------------------
	// getImageFromJAR
	// retrieve image from JAR
	private Image getImageFromJAR( String filename )
	{
		if( filename != null && filename.length() > 0 )
		{
			try
			{
				// The leading slash looks the file up from the classpath root. Any Throwable is
				// printed and the method returns null.
				return Toolkit.getDefaultToolkit().createImage( this.getClass().getResource("/"+filename) );
			} catch( Throwable e )
			{
				System.err.println(e);
				e.printStackTrace();
			}
		}
		return null;
	}

	// ----------------------------------------------------------------------
	// openItem
	// Handle communication from links in other frames
	public void openItem( int id )
	{
		// An id that matches no node leaves the tree unchanged.
		Node node = this.findNode( id, this.tree.getRootNode() );
		if( node != null )
		{
			// Passing null makes doShowURL use the node's own link and mark it selected. Expanding
			// every ancestor makes the node visible, and reLayout then recomputes the extents and
			// the scroll bars.
			node.doShowURL(null);
			Node parent = node.getParent();
			while( parent != null )
			{
				parent.setExpanded(true);
				parent = parent.getParent();
			}
			tree.reLayout();
		}
	}

	// ----------------------------------------------------------------------
	// findNode
	// Search tree for a node
	private Node findNode( int id, Node curNode )
	{
		Node res = null;
		
		// is the current node the one searched for?
		if( curNode.getID() == id )
			res = curNode;
		else
		{
			// All sons have to be searched
			// Only break out if a son is found
			Iterator iter = curNode.sons();
			// The search is pre-order and stops at the first match; getSons gives each parsed node
			// a unique id.
			while( res == null && iter.hasNext() )
				res = findNode( id, (Node)iter.next() );
		}
		return res;
	}
} // end of class TreeView
