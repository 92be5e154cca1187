package at.jku.fim.CPSConverter.Roadmap;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A roadmap node drawn as a bullet with its title. It links to at most one straight and one split
 * child. It keeps back links to every parent, so one node can be reached along several paths.
 */
public class Node {
	/* center bullet size */
	private static final int BULLET_SIZE = 10;

	/* #pixels between center of bullet and string */
	private static final int TEXT_DISTANCE = 5;

	/* half opening angle of the arrow head */
	private static final double OPENING = Math.PI / 4.0;

	/* Draw the node title/identifier horizontally below the bullet */
	public final static int RENDER_HORIZONTAL = 0;

	/* Draw the node title/identifier vertically above the bullet */
	public final static int RENDER_VERTICAL_ABOVE = 1;

	/* Draw the node title/identifier vertically below the bullet */
	public final static int RENDER_VERTICAL_BELOW = 2;

	/* maintain for unique node naming */
	private static int nodeNumber = 0;

	/* unique local identifier */
	private String localID;

	/* Position of the node (center of the bullet) */
	private Point pos;

	/* Left border to next parent */
	private int leftWidth = -1;

	/* Right border to next parent */
	private int rightWidth = -1;

	/* true: split the path to the left of this node in the user tree
	 * false: split the path to the right of this node in the user tree */
	private boolean splitLeft=false;

	/* Node Title */
	private String title;

	/* Node Identifier */
	private String identifier;

	/* Node Identifier Reference */
	private String identifierRef;

	/* Direction for rendering the node title/identifier */
	private int renderDirection = RENDER_VERTICAL_BELOW;

	/* Straight Child - render below/near */
	private Node straightChild = null;

	/* Split Child - render above/far */
	private Node splitChild = null;

	/* Parent node list */
	private List parentNodes = new Vector();

	/* Helper for recursive navigation */
	private boolean visited = false;

	/* Font metrics for rendering */
	private FontMetrics fm = null;

	/**
	 * overwriteable to allow arbitrary color configurations */
	protected Color getNodeColor() {
		return Color.blue;
	}

	/**
	 * overwriteable in children to allow arbitrary color configurations */
	protected Color getTextColor() {
		return Color.black;
	}

	/**
	 * Node constructor
	 * @param identifier   Node identifier
	 * @param identiRef    Node identifier reference
	 * @param text         Node String
	 */
	public Node(String identifier, String identiRef, String text) {

		// check mandatory parameter
		if(identifier==null || identifier.length()<1) {
			// The identifier is mandatory because findNode and hasAncestor compare on it.
			throw new IllegalArgumentException("Identifier must be provided");
		}
		this.identifier = identifier;

		// A missing reference becomes the empty string. findNodeByReference("") then matches such
		// nodes, and getXML leaves out the identifierRef attribute.
		if(identiRef==null) {
			identifierRef = "";

		}else{
			identifierRef = identiRef;

		}

		if(text!=null && text.length()>=1) {
			title = text;

		}else{
			title = "<No title>";
		}

		// The localID is "Node_" plus a counter shared by all nodes, e.g. the third node created
		// gets "Node_3". getXML uses it to link children.
		synchronized(Node.this) {
			localID = new StringBuffer("Node_").append(++Node.nodeNumber).toString();

		}
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getIdentifierRef() {
		return identifierRef;
	}

	public String getTitle() {
		return title;
	}

	public int getParentCount() {
		return parentNodes.size();
	}

	public boolean isVisited() {
		return visited;
	}

	public void setVisited() {
		visited = true;
	}

	public void clearVisited() {
		visited = false;
	}

	public void setFontMetrics(FontMetrics fm) {
		this.fm = fm;
	}

	/**
	 * Depth first: this node, then the straight subtree, then the split subtree, and the first
	 * match wins. Returns null if nothing matches. A node shared by several parents may be
	 * searched more than once.
	 */
	public Node findNodeByReference(String ref) {

		Node res = null;

		// check if this node is the searched node
		if (identifierRef.equals(ref)) {
			res = this;
		}

		// check children
		if(res==null && straightChild!=null) {
			res = straightChild.findNodeByReference(ref);
		}

		if (res==null && splitChild!=null) {
			res = splitChild.findNodeByReference(ref);
		}
		return res;
	}

	/**
	 * Same search order as findNodeByReference, but matching on the identifier.
	 */
	public Node findNode(String identifier) {

		Node res = null;

		// check if this node is the searched node
		if (this.identifier.equals(identifier)) {
			res = this;
		}

		// check children
		if(res==null && straightChild!=null) {
			res = straightChild.findNode(identifier);
		}

		if (res==null && splitChild!=null) {
			res = splitChild.findNode(identifier);
		}
		return res;
	}

	/**
	 * Prints one line per node, indented two more spaces per level, with "*" marking visited
	 * nodes. A shared node is printed once for each path to it.
	 */
	public void printRecursive(String indent) {
		System.out.println(indent + identifierRef + (visited?"*":""));

		if(straightChild!=null) {
			straightChild.printRecursive(indent + "  ");
		}

		if(splitChild!=null) {
			splitChild.printRecursive(indent + "  ");
		}
	}

	/**
	 * Also records this node as a parent of the new child.
	 */
	public void setSplitChild(Node node) {

		if (node==null) {
			throw new IllegalArgumentException("node must be provided!");

		}
		this.splitChild = node;
		node.addParent(this);
	}

	/**
	 * @param node  Straight child
	 */
	public void setStraightChild(Node node) {
		if (node==null) {
			throw new IllegalArgumentException("node must be provided!");

		}
		this.straightChild = node;
		node.addParent(this);
	}

	public Node getStraightChild() {
		return straightChild;
	}

	public Node getSplitChild() {
		return splitChild;
	}

	public Point getPos() {
		return pos;
	}

	public void setPos(Point p) {
		this.pos = p;
	}

	protected String getLocalID() {
		return localID;
	}

	/**
	 * draw a node
	 * @param g  Graphics object to draw in
	 */
	public void drawNode(Graphics g) {

		// no position set?
		if(pos==null) {
			return;
		}

		// Caches the metrics here. getExtent and getBounds need them, so they work only after
		// setFontMetrics or drawNode.
		setFontMetrics(g.getFontMetrics());

		// draw bullet
		g.setColor(getNodeColor());
		g.fillOval(pos.x - BULLET_SIZE / 2, pos.y - BULLET_SIZE / 2,
				BULLET_SIZE, BULLET_SIZE);
		g.setColor(getTextColor());

		// Horizontal text starts at the bullet's left edge, with its top TEXT_DISTANCE below the
		// bullet. A render direction other than the three constants draws the bullet only.
		if (getRenderDirection() == RENDER_HORIZONTAL) {
			g.drawString(getTitle(), pos.x - BULLET_SIZE / 2,
					pos.y + BULLET_SIZE / 2 + TEXT_DISTANCE
							+ g.getFontMetrics().getAscent());
		} else if (getRenderDirection() == RENDER_VERTICAL_ABOVE) {
			int fDescent = fm.getDescent();
			int fWidth = fm.getAscent() + fm.getDescent();

			// Vertical text: move the origin, turn a quarter counterclockwise so the text reads
			// upward, then undo rotation and translation in reverse order so later drawing on g is
			// unaffected. Shifting x by half of ascent+descent and putting the baseline at
			// -descent centers the text column on the bullet. The cast requires g to be a
			// Graphics2D.
			g.translate(pos.x+fWidth/2, pos.y-BULLET_SIZE / 2);

			((Graphics2D)g).rotate( -Math.PI/2.0);
			g.drawString(getTitle(),TEXT_DISTANCE,-fDescent );
			((Graphics2D)g).rotate( Math.PI/2.0);
			g.translate(-(pos.x+fWidth/2), -(pos.y-BULLET_SIZE / 2));

		} else if (getRenderDirection() == RENDER_VERTICAL_BELOW) {
			int fDescent = fm.getDescent();
			int fWidth = fm.getAscent() + fm.getDescent();
			int fHeight = fm.stringWidth(getTitle())+BULLET_SIZE;

			// The origin lies stringWidth+BULLET_SIZE+BULLET_SIZE/2 below the center, and the text
			// starts TEXT_DISTANCE above it. E.g. a 60-pixel title starts at pos.y+70 and its last
			// character reaches pos.y+10.
			g.translate(pos.x+fWidth/2, pos.y+fHeight+BULLET_SIZE / 2);

			((Graphics2D)g).rotate( -Math.PI/2.0);
			g.drawString(getTitle(),TEXT_DISTANCE,-fDescent );
			((Graphics2D)g).rotate( Math.PI/2.0);
			g.translate(-(pos.x+fWidth/2), -(pos.y+fHeight+BULLET_SIZE / 2));

		}
	}

	/**
	 * @returns Rectangle containing the complete node shape
	 */
	public Rectangle getBounds() {

		// Side effect: a node without a position is placed at (0,0), and drawNode draws it there
		// from then on.
		if(pos==null) {
			pos = new Point();

		}
		Rectangle res = getExtent();
		res.translate(pos.x,pos.y);
		return res;
	}

	/**
	 * @returns Rectangle containing the complete node shape going from (0,0)
	 */
	public Rectangle getExtent() {
		// Offsets are relative to the node center; getBounds adds pos. Font metrics must be set.
		// Any other render direction yields an empty rectangle at (0,0). E.g. vertical with ascent
		// 12, descent 3 and a 60-pixel title gives width 15 and height 75.
		Rectangle res = new Rectangle(new Point());

		if (getRenderDirection() == RENDER_HORIZONTAL) {

			int width = Math.max(BULLET_SIZE,fm.stringWidth(getTitle()));
			res.setSize(width, BULLET_SIZE + fm.getAscent() +
					fm.getDescent());
			res.translate(-BULLET_SIZE/2, -BULLET_SIZE/2);

		} else if (getRenderDirection() == RENDER_VERTICAL_ABOVE) {

			int width = Math.max(BULLET_SIZE,fm.getAscent() +fm.getDescent());
			res.setSize(width, BULLET_SIZE+fm.stringWidth(getTitle())+TEXT_DISTANCE);
			res.translate(-width/2, -fm.stringWidth(getTitle())-TEXT_DISTANCE-BULLET_SIZE/2);
		} else if (getRenderDirection() == RENDER_VERTICAL_BELOW) {

			int width = Math.max(BULLET_SIZE,fm.getAscent() +fm.getDescent());
			res.setSize(width, BULLET_SIZE+fm.stringWidth(getTitle())+TEXT_DISTANCE);
			res.translate(-width/2, -BULLET_SIZE/2);

		}
		return res;
	}

	/**
	 * @returns iterator over all parents
	 * */
	public ListIterator getParents() {
		return parentNodes.listIterator();
	}


	private CellWrapper wrapper;

	public void setWrapper(CellWrapper wrapper) {
		this.wrapper = wrapper;
	}

	public CellWrapper getWrapper() {
		return wrapper;
	}

	/**
	 * add a parent to this node */
	public void addParent(Node node) {
		// A parent is listed once even when it holds this node as both straight and split child.
		// contains uses equals, which Node does not override.
		if (!parentNodes.contains(node)) {
			parentNodes.add(node);

		}
	}

	/**
	 * draw an arrow from this node to the specified node */
	public void drawArrowTo(Graphics g, Node dest) {

		// The angle is measured with y pointing up, hence pos.y - endy, so a target straight below
		// gives -PI/2. atan only covers -PI/2..PI/2, so PI is added when the target lies to the
		// left. Both nodes need a position.
		double angle = 0;
		int startx, starty, endx, endy;

		endx = dest.getPos().x;
		endy = dest.getPos().y;

		if (endx == this.pos.x) {
			angle = endy>this.pos.y?-Math.PI/2:Math.PI/2;
		} else {
			// there are 4 possible quadrants:
			angle = Math.atan(((double) pos.y - endy) / ((double) endx - pos.x))
					+ ((pos.x > endx) ? Math.PI : 0);
		}

		// cos(angle-PI) is -cos(angle), so the start moves one bullet radius toward the target and
		// the end one radius back. The line thus runs between the bullet edges, e.g. for a target
		// to the right (angle 0) from pos.x+5 to endx-5.
		startx = getPos().x- (int) (BULLET_SIZE/2
				* Math.cos(angle-Math.PI));
		starty = getPos().y+ (int) (BULLET_SIZE/2
				* Math.sin(angle-Math.PI));
		endx = endx+ (int) (BULLET_SIZE/2
				* Math.cos(angle-Math.PI));
		endy = endy- (int) (BULLET_SIZE/2
				* Math.sin(angle-Math.PI));

		// draw main line
		g.setColor(Color.black);
		g.drawLine(startx, starty, endx, endy);

		// Arrow head: two 10-pixel strokes from the tip, pointing back toward the source at
		// OPENING (45 degrees) on either side.
		g.drawLine(endx, endy, endx + (int) (2.0*BULLET_SIZE/2.0
				* Math.cos(angle - Math.PI + OPENING)), endy
				- (int) (2.0*BULLET_SIZE/2.0
						* Math.sin(angle - Math.PI + OPENING)));
		g.drawLine(endx, endy, endx + (int) (2.0*BULLET_SIZE/2.0
				* Math.cos(angle - Math.PI - OPENING)), endy
				- (int) (2.0*BULLET_SIZE/2.0
						* Math.sin(angle - Math.PI - OPENING)));
	}

	/**
	 * A shared node is reset once per path to it, which does no harm since the reset repeats the
	 * same result.
	 */
	public void recursiveResetPos() {

		pos=null;
		if(straightChild!=null) {
			straightChild.recursiveResetPos();
		}
		if(splitChild!=null) {
			splitChild.recursiveResetPos();
		}
	}

	public void recursiveClearVisited() {
		visited = false;
		if(straightChild!=null) {
			straightChild.recursiveClearVisited();
		}
		if(splitChild!=null) {
			splitChild.recursiveClearVisited();
		}
	}

	public String toString() {

		// E.g. "Start: No Pos  referencing R1", with two spaces before "referencing".
		String res = new StringBuffer(title).append(": ").toString();

		if(pos!=null) {
			res = new StringBuffer(res).append("Pos: (").append(pos.x).append(",").append(pos.y).append(") ").toString();

		}else{
			res = new StringBuffer(res).append("No Pos ").toString();

		}

		if(visited) {
			res = new StringBuffer(res).append("Visited ").toString();
		}

		res = new StringBuffer(res).append(" referencing ").append(identifierRef).toString();

		return res;
	}

	/**
	 * return XML presentation of this data.
	 * @param rotate if true, exchange x/y and width/height
	 * @param width  when rotate==true: used to exchange x/y coordinates
	 * @returns XML code
	 * */
	public String getXML(boolean rotate, int width) {
		StringBuffer res = new StringBuffer();

		// The title is escaped with escapeXml. Children appear only as their localID, not nested.
		res.append(new StringBuffer("<Node identifier=\"").append(getIdentifier()).append("\"").toString());

		if (getIdentifierRef() != null && getIdentifierRef().length()>0) {
			res.append(new StringBuffer(" identifierRef=\"").append(getIdentifierRef()).append("\"").toString());

		}

		res.append(" localID=\"");
		res.append(getLocalID());
		res.append("\">");

		res.append("<Title>");
		res.append(StringEscapeUtils.escapeXml(getTitle()));

		res.append("</Title>\n");

		if (getStraightChild()!=null) {
			res.append("  <straightChild>");
			res.append(getStraightChild().getLocalID());
			res.append("</straightChild>\n");

		}

		if (getSplitChild()!=null) {
			res.append("  <splitChild>");
			res.append(getSplitChild().getLocalID());
			res.append("</splitChild>\n");

		}

		res.append("<Position>");
		// getBounds needs font metrics and places an unpositioned node at (0,0).
		Rectangle r = getBounds();
		// rotate turns the bounds a quarter: x = width - bottom, y = left, and width and height
		// swap. E.g. width 500 and bounds (20,30,10,80) give x=390, y=20, width=80, height=10.
		if(rotate) {
			res.append(new StringBuffer("<x>").append(width-r.y-r.height).append("</x>").toString());
			res.append(new StringBuffer("<y>").append(r.x).append("</y>").toString());
			res.append(new StringBuffer("<width>").append(r.height).append("</width>").toString());
			res.append(new StringBuffer("<height>").append(r.width).append("</height>").toString());
		}else{
			res.append(new StringBuffer("<x>").append(r.x).append("</x>").toString());
			res.append(new StringBuffer("<y>").append(r.y).append("</y>").toString());
			res.append(new StringBuffer("<width>").append(r.width).append("</width>").toString());
			res.append(new StringBuffer("<height>").append(r.height).append("</height>").toString());
		}
		res.append("</Position>");
		res.append("</Node>");
		return res.toString();

	}

	/**
	 * @returns width left/above of node
	 */
	public int getLeftWidth() {
		return leftWidth;
	}

	/**
	 * @returns width right/below of node
	 */
	public int getRightWidth() {
		return rightWidth;
	}

	/**
	 * set width left/above of node
	 */
	public void setLeftWidth(int width) {
		leftWidth = width;
	}

	/**
	 * set width right/below of node
	 */
	public void setRightWidth(int width) {
		rightWidth = width;
	}

	/**
	 * true if split left, false if split right
	 */
	public boolean splitLeft() {
		return splitLeft;
	}

	public void setSplitDir(boolean splitLeft) {
		this.splitLeft = splitLeft;
	}

	/**
	 * @param node
	 * @return true if "node" is an ancestor of this node
	 */
	public boolean hasAncestor(Node node) {

		// A node counts as its own ancestor. Matching is by identifier, not identity, and every
		// parent path is walked until one matches.
		boolean ancestor = false;

		// check if this node is the node in question
		ancestor = identifier.equals(node.identifier);

		// if not, ask the parents
		ListIterator iter = parentNodes.listIterator();
		while (iter.hasNext() && !ancestor) {

			Node n = (Node) iter.next();
			ancestor = n.hasAncestor(node);
		}
		return ancestor;
	}

	public int getRenderDirection() {
		return renderDirection;
	}

	public void setRenderDirection(int renderDirection) {
		this.renderDirection = renderDirection;
	}
}
