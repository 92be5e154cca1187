package at.jku.fim.treeview;

import java.applet.Applet;
import java.awt.Adjustable;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

// ----------------------------------------------------------------------
// Tree
// representation of the tree structure
class Tree extends Canvas implements	MouseListener, AdjustmentListener
{
    private static final long serialVersionUID = 3506245636923016738L;
    
	private Node root;
	private Font font;
	private Point offset;
	private TreeView treeview;
	private Image buffer; // off screen buffer
	/**
	 * max_dim is computed once and sizes the buffer; cur_dim is recomputed on every expand or
	 * collapse.
	 */
	private Dimension max_dim = new Dimension(0,0), cur_dim = new Dimension(0,0);
	
	// ----------------------------------------------------------------------
	// Tree
	// Constructor
	public Tree( Node rootnode, Font font, TreeView applet )
	{
		super();
		
		this.root = rootnode;
		this.treeview = applet;
		this.font = font;

		offset = new Point(0,0);
	
		addMouseListener(this);
		
		// The scroll bars must already exist; TreeView creates them before this Tree.
		treeview.hScroll.addAdjustmentListener(this);
		treeview.vScroll.addAdjustmentListener(this);
	}

	// ----------------------------------------------------------------------
	// init
	// Initialize Tree with size of parent (Panel)
	public void init( Dimension size, Applet applet )
	{
		// Maximal dimension of whole Tree
		root.getMaxDimension(-1, 0, max_dim );
		// Starting at -1 keeps the hidden root from adding a row.
		root.getCurDimension(-1, 0, cur_dim );

		// Only the size of the cur_dim is of interest to the drawing functions
		// Everything that cannot be drawn because of lack of space must be
		// accessed by the scroll bars
		buffer = applet.createImage(max_dim.width,max_dim.height);
		
		// The setVisible(), doLayout(), setVisible(), doLayout() sequence is a compromise
		// between not changing the layout and incorrect sizing inside a frame
		// First the scroll bars are made visible. Doing the layout should leave the
		// the displayable part of the Tree with the correct size.
		// If the scroll bars are still too big because of the space taken by them, they
		// can safely be made invisible. Layout for the Tree will be redone without
		// them taking away space.
		treeview.hScroll.setVisible(cur_dim.width>this.getSize().width);
		treeview.vScroll.setVisible(cur_dim.height>this.getSize().height);
		treeview.doLayout();
		treeview.hScroll.setVisible(cur_dim.width>this.getSize().width);
		treeview.vScroll.setVisible(cur_dim.height>this.getSize().height);
		treeview.doLayout();
		
		// If there are no bars, make sure there is no offset.
		if ( !treeview.hScroll.isVisible() )
			offset.x = 0;
		if ( !treeview.vScroll.isVisible() )
			offset.y = 0;
		
		// Initialize Scrollbars
		treeview.hScroll.setValues(offset.x,this.getSize().width,0,cur_dim.width);
		treeview.vScroll.setValues(offset.y,this.getSize().height,0,cur_dim.height);
		
		treeview.repaint();
	}

	// ----------------------------------------------------------------------
	// paint
	// Repaint buffer and repaint screen
	public void paint( Graphics g )
	{
		// Draw the whole Tree into a buffer - at least as big as cur_dim
		Graphics g1 = buffer.getGraphics();
		g1.setColor(treeview.bgcolor);
		// Clears the whole buffer so rows left over from a collapsed subtree disappear.
		g1.fillRect(0,0,max_dim.width,max_dim.height);
		g1.setFont(this.font);
		root.draw( g1, -1, 0, this );
		g1.dispose();
		
		// Draw the buffer in the visible part of the Tree object
		g.drawImage( buffer, -offset.x, -offset.y, this );
	}

	// ----------------------------------------------------------------------
	// update
	// repaint without clearing the background first
	public void update(Graphics g) 
	{
		// Skipping the background clear avoids flicker; paint covers the area from the buffer.
		paint(g);
	}

	// ----------------------------------------------------------------------
	// MouseListener interface
	public void mouseClicked(MouseEvent e)
	{
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e)
	{
	}
	
	public void mousePressed(MouseEvent e)
	{
		// Adds the scroll offset to turn window coordinates into tree coordinates, which is what
		// ulc holds.
		Graphics g = this.getGraphics();
		boolean changed = root.doMouseEvent( g, e.getX()+offset.x, e.getY()+offset.y );
		g.dispose();
		if( changed )
			reLayout();
	}
	
	public void mouseReleased(MouseEvent e)
	{
	}

	// ----------------------------------------------------------------------
	// reLayout
	// Update cur_dim and the scrollbars when the tree gets deeper or shallower
	// due to expanding and collapsing the nodes
	public void reLayout()
	{
		// Must be reset because getCurDimension only ever grows dim.
		cur_dim.width = cur_dim.height = 0;
		root.getCurDimension( -1, 0, cur_dim );
		
		// See Tree.init(Dimension,Applet) for explanation
		treeview.hScroll.setVisible(cur_dim.width>this.getSize().width);
		treeview.vScroll.setVisible(cur_dim.height>this.getSize().height);
		treeview.doLayout();
		treeview.hScroll.setVisible(cur_dim.width>this.getSize().width);
		treeview.vScroll.setVisible(cur_dim.height>this.getSize().height);
		treeview.doLayout();
		
		if ( !treeview.hScroll.isVisible() )
			offset.x = 0;
		if ( !treeview.vScroll.isVisible() )
			offset.y = 0;
		
		Dimension d = this.getSize();
		
		treeview.hScroll.setValues(offset.x,d.width,0,cur_dim.width);
		treeview.vScroll.setValues(offset.y,d.height,0,cur_dim.height);
		offset.x = treeview.hScroll.getValue();
		offset.y = treeview.vScroll.getValue();
		
		repaint();
	}

	// ----------------------------------------------------------------------
	// AdjustmentListener interface
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		Adjustable src = e.getAdjustable();
		// One listener serves both bars; any source other than vScroll is treated as horizontal.
		if( src == treeview.vScroll )
			offset.y = e.getValue();
		else
			offset.x = e.getValue();
		repaint();
	}

	protected Node getRootNode()
	{
		return root;
	}
}
