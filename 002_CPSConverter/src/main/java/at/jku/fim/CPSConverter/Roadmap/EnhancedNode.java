package at.jku.fim.CPSConverter.Roadmap;

import at.jku.fim.ims.cps2.Item;
import at.jku.fim.ims.cps2.Manifest;
import at.jku.fim.ims.cps2.Organization;

import java.awt.Color;
import java.awt.Rectangle;

import org.apache.commons.lang.StringEscapeUtils;

/**
 *  A node that additionally stores user location information for later selection and coloring
 */
public class EnhancedNode extends Node {
	private AwarenessRenderer renderer;
	/**
	 * -1 means not yet set. Each count can be set once, and setting it again to the same value is
	 * allowed.
	 */
	private int locals = -1;
	private int lasts = -1;
	private int users = -1;
	private boolean isUserVisited = false;

	/**
	 *  Constructor that accepts a normal node information and additionally the renderer that contains the user location
	 *         information.
	 *
	 * @param  identifier     See {@link Node#Node(String,String,String)}
	 * @param  identifierRef  See {@link Node#Node(String,String,String)}
	 * @param  title          See {@link Node#Node(String,String,String)}
	 * @param  renderer       The renderer where to get data like user locations from - may never be null
	 */
	public EnhancedNode(String identifier, String identifierRef, String title, AwarenessRenderer renderer) {
		super(identifier, identifierRef, title);

		// getNodeColor reads the render object from the renderer, so it is required here.
		if (renderer == null) {
			throw new IllegalArgumentException("Renderer must be provided!");
		}

		this.renderer = renderer;
	}

	/**
	 *  Returns if the user has visited the node.
	 *
	 * @return    True if the user visited the node, false otherwise.
	 */
	public boolean hasUserVisited() {
		return isUserVisited;
	}

	/**
	 *  Sets the user visited flag. By default not set.
	 *
	 * @param  isUserVisited  True if user has visited this location
	 */
	public void setUserVisited(boolean isUserVisited) {
		this.isUserVisited = isUserVisited;
	}

	/**
	 *  Gets the node color which is blue by default and red if the node is the rendering target. The saturation rises
	 *         with the amount of surrounding users.
	 *
	 * @return    The color calculated for user neighbourhood
	 */
	protected Color getNodeColor() {
		Color res = Color.blue;

		if (renderer.getRenderObject() != null) {
			// Only String, Manifest, Item and Organization give a target. For any other type
			// target stays null, equals returns false, and the node stays blue.
			String target = null;
			if (renderer.getRenderObject() instanceof String) {
				target = (String) renderer.getRenderObject();
			}
			else if (renderer.getRenderObject() instanceof Manifest) {
				target = ((Manifest) renderer.getRenderObject()).getIdentifier();
			}
			else if (renderer.getRenderObject() instanceof Item) {
				target = ((Item) renderer.getRenderObject()).getIdentifier();
			}
			else if (renderer.getRenderObject() instanceof Organization) {
				target = ((Organization) renderer.getRenderObject()).getIdentifier();
			}
			if (getIdentifier().equals(target)) {
				res = Color.red;
			}
		}

		//Saturate if possible
		int others = Math.min(3, getUserCount());
		float[] hsb = java.awt.Color.RGBtoHSB(res.getRed(), res.getGreen(), res.getBlue(), null);
		res = java.awt.Color.getHSBColor(hsb[0], hsb[1] * (1 + others) / 4, hsb[2]);

		return res;
	}

	/**
	 *  Gets the text color for nodes. Its usually black but if a user has visited the node it gets a shaded color.
	 *
	 * @return    The color to be used for rendering the texts
	 */
	protected Color getTextColor() {
		if (isUserVisited) {
			return Color.lightGray;
		}
		return Color.black;
	}

	/**
	 *  Overwrites the title inherited from node where for nodes that users have been on before a number is appended.
	 *
	 * @return    The title for using in user interfaces
	 */
	public String getTitle() {
		int locCount = getLastUsersCount();
		String res = super.getTitle();
		// Only positive counts are appended, so -1 and 0 leave the title unchanged. Example:
		// "Intro" with one last user becomes "Intro (1)".
		if (locCount > 0) {
			res += " (" + locCount + ")";
		}
		return res;
	}

	/**
	 *  Gets the title that is used by the parent class
	 *
	 * @return    The title used for output
	 */
	public String getPureTitle() {
		// The XML output uses this title so the appended user count is not part of it.
		return super.getTitle();
	}

	/**
	 *  The amount of users in the local and surrounding area so the amount of users in the local area plus all leading
	 *         or sourced nodes.
	 *
	 * @return                          The amount of surrounding users or -1 if not yet set
	 * @see                             #getLocalCount()
	 */
	public int getUserCount() {
		return users;
	}

	/**
	 *  The amount of all users that are on the local (this) position.
	 *
	 * @return                          The amount of all users at local position or -1 if not yet set
	 * @see                             #getUserCount()
	 */
	public int getLocalCount() {
		return locals;
	}

	/**
	 *  The amount of users that have been on the node before.
	 *
	 * @return    The amount of users or -1 if not yet set
	 */
	public int getLastUsersCount() {
		return lasts;
	}

	/**
	 *  Sets the user count - regarding the surrounding area were the neighbour hood size is meant.
	 *
	 * @param  count                       The user count
	 * @throws  IllegalStateException      If user count has already been set to a different value
	 * @throws  IllegalArgumentException   If count is smaller than zero
	 */
	public void setUserCount(int count) {
		// The state check runs first. Passing -1 after a value was set throws
		// IllegalStateException, and passing -1 while unset throws IllegalArgumentException.
		if (users != -1 && users != count) {
			throw new IllegalStateException("User count already set: " + users);
		}
		if (count < 0) {
			throw new IllegalArgumentException("User count must be >= 0");
		}
		users = count;
	}

	/**
	 *  Sets the local user count so the amount of users that are at local (this) position
	 *
	 * @param  count  The amount of users to be set
	 * @throws  IllegalStateException      If local user count has already been set to a different value
	 * @throws  IllegalArgumentException   If count is smaller than zero
	 */
	public void setLocalCount(int count) {
		if (locals != -1 && locals != count) {
			throw new IllegalStateException("Local user count already set: " + locals);
		}
		if (count < 0) {
			throw new IllegalArgumentException("Local user count must be >= 0");
		}
		locals = count;
	}

	/**
	 *  Sets the amount of users that have been on this locale before (but are now at another one)
	 *
	 * @param  count                       The amount of user to be set
	 * @throws  IllegalStateException      If last user count has already been set to a different value
	 * @throws  IllegalArgumentException   If count is smaller than zero
	 */
	public void setLastUsersCount(int count) {
		if (lasts != -1 && lasts != count) {
			throw new IllegalStateException("Last user count already set: " + lasts);
		}
		if (count < 0) {
			throw new IllegalArgumentException("Last user count must be >= 0");
		}
		lasts = count;
	}

	/**
	 *  Stores information about this node in a xml way with some user location infos (local and surrounding ones) and
	 *         whether or not the user has visited the node location. That means it stores the following information:
	 *         <pre>
	 *	&lt;EnhancedNode identifier="ITEM01" identifierRef="" visited="false" localUsers="2" nearUsers="4" localID="1"&gt;&lt;Title&gt;The Course&lt;/Title&gt;
	 *		&lt;straightChild&gt;2&lt;/straightChild&gt;
	 *		&lt;splitChild&gt;3&lt;/splitChild&gt;
	 *	&lt;Position&gt;&lt;x&gt;..&lt;/x&gt;&lt;y&gt;..&lt;/y&gt;&lt;width&gt;..&lt;/width&gt;&lt;height&gt;..&lt;/height&gt;&lt;/Position&gt;&lt;/EnhancedNode&gt;
	 *         </pre>
	 *         <br>
	 *         Normally you should use {@link #getLocalID()} as globally available ID and the pure {@link #getTitle()}
	 *         which have to be escape so that the xml is valid.
	 *
	 * @param  rotate           {@inheritDoc}
	 * @param  width            {@inheritDoc}
	 * @return                  {@inheritDoc}
	 * @see                     #getPureTitle()
	 */
	public String getXML(boolean rotate, int width) {
		StringBuffer res = new StringBuffer();

		res.append("<EnhancedNode identifier=\"" + getIdentifier() + "\"");
		if (getIdentifierRef() != null && getIdentifierRef().length() > 0) {
			res.append(" identifierRef=\"" + getIdentifierRef() + "\"");
		}
		res.append(" visited=\"" + hasUserVisited() + "\"");
		// Counts are written as they are, so -1 appears if they were never set.
		res.append(" localUsers=\"" + getLocalCount() + "\"");
		res.append(" nearUsers=\"" + getUserCount() + "\"");
		res.append(" localID=\"");
		res.append(getLocalID());
		res.append("\"><Title>");
		res.append(StringEscapeUtils.escapeXml(getPureTitle()));
		res.append("</Title>\n");

		if (getStraightChild() != null) {
			res.append("  <straightChild>");
			res.append(getStraightChild().getLocalID());
			res.append("</straightChild>\n");
		}

		if (getSplitChild() != null) {
			res.append("  <splitChild>");
			res.append(getSplitChild().getLocalID());
			res.append("</splitChild>\n");
		}

		res.append("<Position>");

		Rectangle r = getBounds();
		if (rotate) {
			// Rotation swaps the axes. Example: width 500, y 100, height 20 gives x = 500 - 100 -
			// 20 = 380.
			res.append("<x>" + (width - r.y - r.height) + "</x>");
			res.append("<y>" + r.x + "</y>");
			res.append("<width>" + r.height + "</width>");
			res.append("<height>" + r.width + "</height>");
		}
		else {
			res.append("<x>" + r.x + "</x>");
			res.append("<y>" + r.y + "</y>");
			res.append("<width>" + r.width + "</width>");
			res.append("<height>" + r.height + "</height>");
		}
		res.append("</Position>");
		res.append("</EnhancedNode>");

		return res.toString();
	}
}
