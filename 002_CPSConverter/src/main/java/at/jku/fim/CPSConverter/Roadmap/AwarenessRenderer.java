package at.jku.fim.CPSConverter.Roadmap;

import at.jku.fim.CPSConverter.LogDialog;
import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.ManifestData;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

/**
 *  Renders the course structure into a graph and can be used to query neighbours for user awareness. This is done simply
 *         by going a given distance from each user using the graph structure.
 */
public class AwarenessRenderer extends SimpleRenderer {
	/**
	 * Keys are user IDs and values are location identifiers. Values are cast to String and
	 * compared with equals against node identifiers.
	 */
	private Map userLocations = null;
	private Set lastLocations = null;
	private Set visitedLocations = null;
	private int distance = 1;
	// Remaining distance with which each node was last reached by getCount or addToNeighbourList.
	private Map reachedDistances = new IdentityHashMap();

	/**
	 *  Constructor that takes all needed data for rendering.
	 *
	 * @param  configData        The configuration data that defines rendering appearance
	 * @param  log               The logging subsystem
	 * @param  userLocations     Map with user IDs as keys and current location (identifier) string as values
	 * @param  lastLocations     Location identifiers where users previously were in the current course
	 * @param  visitedLocations  Location identifiers that have been visited by the user
	 * @param  distance          The neighbour distance to search for user locations. Negative values are treated as zero
	 */
	public AwarenessRenderer(ConfigurationData configData, Log log, Map userLocations, Set lastLocations, Set visitedLocations, int distance) {
		super(configData, log);

		this.userLocations = userLocations;
		this.lastLocations = lastLocations;
		this.visitedLocations = visitedLocations;
		// Negative distances become 0. At distance 0 only the users at the node itself are
		// counted.
		this.distance = Math.max(0, distance);
	}

	/**
	 *  On the base of the parent class this lays out the graph depending on rendering direction and size. Additionally
	 *         it determines the user neighbourhood around each node if not done yet.
	 *
	 * @param  startNodes  The nodes where to start the layouting from
	 * @param  size        The size restriction
	 */
	protected void layoutGraph(Node[] startNodes, Rectangle size) {
		// Runs before the parent layout so that user, local and last counts are already set.
		// getTitle appends the last-user count, so it depends on that count.
		calculateNeighbours();

		super.layoutGraph(startNodes, size);
	}

	/**
	 *  Creates a node of type EnhancedNode.
	 *
	 * @param  fm              Used to determine the size of the text
	 * @param  identifier      See {@link Node#Node(String,String,String)}
	 * @param  identifierRef   See {@link Node#Node(String,String,String)}
	 * @param  title           See {@link Node#Node(String,String,String)}
	 * @return                 A node of type EnhancedNode
	 */
	protected Node createNode(FontMetrics fm, String identifier, String identifierRef, String title) {
		EnhancedNode node = new EnhancedNode(identifier, identifierRef, title, this);
		//2 = vertical, 0 = horizontal render direction
		node.setRenderDirection(renderVertically() ? 2 : 0);
		// visitedLocations must not be null. It is looked up by the node identifier.
		node.setUserVisited(visitedLocations.contains(identifier));
		node.setFontMetrics(fm);
		return node;
	}

	/**
	 *  Fills the nearUsers and localUsers info by travelling the node graph from each root that has not been counted yet.
	 */
	protected void calculateNeighbours() {
		Node[] roots = getRoots();
		for (int i = 0; i < roots.length; i++) {
			// A user count below zero means the root has not been counted yet. Skipping counted
			// roots keeps setUserCount from being reached twice for the same node.
			if (((EnhancedNode) roots[i]).getUserCount() < 0) {
				calculateNeighbours((EnhancedNode) roots[i], (EnhancedNode) roots[i]);
			}
		}
	}

	/**
	 *  Does the real work for filling the user neighbourhood. The users within the configured distance of the start node
	 *  are counted and stored as its user count, then the children that have no user count yet are processed the same way.
	 *
	 * @param  start  The node to be used as start for the travel
	 * @param  root   The root node of the current graph part
	 */
	protected void calculateNeighbours(EnhancedNode start, EnhancedNode root) {
		// getCount marks nodes visited and skips visited ones, so the flags must be cleared before
		// each new start node. Without this the second start node would miss nodes the first one
		// reached.
		Node[] roots = getRoots();
		for (int j = 0; j < roots.length; j++) {
			roots[j].recursiveClearVisited();
		}

		// Example: with distance 1, and start having one straight child and one parent, this is
		// the local users of start plus those of the child and the parent.
		int count = getCount(start, distance);

		start.setUserCount(count);

		//Check next nodes afterwards
		if (start.getStraightChild() != null && ((EnhancedNode) start.getStraightChild()).getUserCount() < 0) {
			calculateNeighbours((EnhancedNode) start.getStraightChild(), root);
		}
		if (start.getSplitChild() != null && ((EnhancedNode) start.getSplitChild()).getUserCount() < 0) {
			calculateNeighbours((EnhancedNode) start.getSplitChild(), root);
		}
	}

	/**
	 *  Counts the users located at the node and at all not yet visited nodes (children and parents) within the given distance.
	 *  Also fills the local and last user counts of each node reached.
	 *
	 *  @param  node  The node to start counting at
	 *  @param  dist  The remaining distance to travel
	 *  @return       The amount of users found
	 */
	protected int getCount(EnhancedNode node, int dist) {
		int res = 0;

		// The visited check stops a node from being counted twice when several paths lead to it.
		// It also stops the walk from looping back through parents. A visited node reached again
		// with more remaining distance is walked again, but not counted again.
		boolean seen = node.isVisited();
		Integer reached = (Integer) reachedDistances.get(node);
		if (dist >= 0 && (!seen || (reached != null && reached.intValue() < dist))) {
			String id = node.getIdentifier();

			//Determine the users that were last at this node
			int lasts = node.getLastUsersCount();
			// -1 means not computed yet, so the value is cached on the node after the first pass.
			// lastLocations is a Set, so each identifier is in it at most once and this count is 0
			// or 1.
			if (lasts < 0) {
				lasts = 0;
				for (Iterator it = lastLocations.iterator(); it.hasNext(); ) {
					String lastLoc = (String) it.next();
					if (id.equals(lastLoc)) {
						lasts++;
					}
				}
				node.setLastUsersCount(lasts);
			}

			int localUsers = node.getLocalCount();
			// Several users can share a location. Two users at the same item give a local count of
			// 2.
			if (localUsers < 0) {
				localUsers = 0;
				for (Iterator it = userLocations.values().iterator(); it.hasNext(); ) {
					String userLoc = (String) it.next();
					if (id.equals(userLoc)) {
						localUsers++;
					}
				}
				node.setLocalCount(localUsers);
			}
			if (!seen) {
				res += localUsers;
			}

			// Marked only after counting and before recursing, so the walk back from a child or
			// parent does not count this node again.
			node.setVisited();
			reachedDistances.put(node, new Integer(dist));

			// At dist 0 the node itself counts, but its neighbours are not reached.
			if (dist > 0) {
				//Check next nodes afterwards
				if (node.getStraightChild() != null) {
					res += getCount((EnhancedNode) node.getStraightChild(), dist - 1);
				}
				if (node.getSplitChild() != null) {
					res += getCount((EnhancedNode) node.getSplitChild(), dist - 1);
				}
				// Parents are walked as well as children, so the neighbourhood spreads in both
				// directions along the edges.
				for (Iterator it = node.getParents(); it.hasNext(); ) {
					EnhancedNode nextNode = (EnhancedNode) it.next();
					res += getCount(nextNode, dist - 1);
				}
			}
		}
		return res;
	}

	/**
	 *  Adds the IDs of all users located at the node or at not yet visited nodes within the given distance to the set.
	 *
	 * @param  set   The set to add the user IDs to
	 * @param  node  The node to start at
	 * @param  dist  The remaining distance to travel
	 */
	protected void addToNeighbourList(Set set, EnhancedNode node, int dist) {
		// Uses the same walk as getCount, so the list holds the same users the count was made
		// from. The set drops duplicate user IDs.
		Integer reached = (Integer) reachedDistances.get(node);
		if (dist >= 0 && (!node.isVisited() || (reached != null && reached.intValue() < dist))) {
			String id = node.getIdentifier();
			for (Iterator it = userLocations.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				if (id.equals((String) entry.getValue())) {
					set.add(entry.getKey());
				}
			}

			node.setVisited();
			reachedDistances.put(node, new Integer(dist));

			if (dist > 0) {
				//Check next nodes afterwards
				if (node.getStraightChild() != null) {
					addToNeighbourList(set, (EnhancedNode) node.getStraightChild(), dist - 1);
				}
				if (node.getSplitChild() != null) {
					addToNeighbourList(set, (EnhancedNode) node.getSplitChild(), dist - 1);
				}
				for (Iterator it = node.getParents(); it.hasNext(); ) {
					EnhancedNode nextNode = (EnhancedNode) it.next();
					addToNeighbourList(set, nextNode, dist - 1);
				}
			}
		}
	}

	/**
	 *  Gets a neighbour list for the specified location id. It only collects neighbouring user locations by assuming that the same distance should be kept for each location (so
	 *         uses the same behaviour as for the calculation of user locations).
	 *
	 * @param  location  The ID of the location to search the neighbourhood for
	 * @return           An empty or filled list with user IDs (keys of the user location map given in the constructor) of neighbouring user locations
	 */
	public Set getNeighbourList(String location) {
		Set set = new HashSet();

		//Search for start node (might be a problem for large graphs since it needs more time :-()
		Node[] roots = getRoots();
		EnhancedNode startNode = null;
		// Stops at the first root that contains the location. If no root contains it, the empty
		// set is returned.
		for (int i = 0; startNode == null && i < roots.length; i++) {
			startNode = (EnhancedNode) roots[i].findNode(location);
		}

		if (startNode != null) {
			// Flags are cleared in all roots because the walk through parents can lead into any
			// part of the graph.
			for (int j = 0; j < roots.length; j++) {
				roots[j].recursiveClearVisited();
			}

			addToNeighbourList(set, startNode, distance);
		}

		return set;
	}

	/**
	 *  @param  args             Not used
	 *  @exception  Exception    Every exception is simply thrown - if your test initialisation runs into any exception you fail!
	 */
	public static void main(String[] args)
			throws Exception {
		ManifestData[] mans = new ManifestData[1];
		mans[0] = new ManifestData("test\\cases\\Roadmap Example (FULL)\\imsmanifest.xml", null);
		mans[0].doParse(new SimpleLog("AwarenessRenderer"));

		Map map = new HashMap();
		map.put("USER_4711", "METAMANIFEST_ITEM2");
		map.put("USER_0815", "MANIFEST02_ITEM3");

		Set set = new HashSet();
		set.add("MANIFEST04_ITEM1");
		set.add("MANIFEST02_ITEM3");
		set.add("METAMANIFEST_ITEM4");

		ConfigurationData config = new ConfigurationData();
		config.setOutputDir("c:\\temp\\");
		RoadmapData data = (RoadmapData) config.getChildConfig(RoadmapData.class);
		data.setAggregationLevelToRender(0);
		AwarenessRenderer renderer = new AwarenessRenderer(config, new LogDialog(null, true, null, null), map, set, new HashSet(), 10);

		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		renderer.constructNodeGraph(img.getGraphics().getFontMetrics(), mans);

		Set s = renderer.getNeighbourList("METAMANIFEST_ITEM2");

		System.out.println("Neighbours of METAMANIFEST_ITEM2: " + s.size());
		for (Iterator iter = s.iterator(); iter.hasNext(); ) {
			System.out.println("Near user: " + iter.next());
		}

		System.out.println();

		map.put("User1", "METAMANIFEST_ITEM3");
		map.put("User2", "METAMANIFEST_ITEM1");
		map.put("User3", "METAMANIFEST_ITEM1");
		config = new ConfigurationData();
		config.setOutputDir("c:\\temp\\");
		data = (RoadmapData) config.getChildConfig(RoadmapData.class);
		data.setAggregationLevelToRender(0);
		// Second renderer with distance 1, so its neighbour lists can be compared with the
		// distance 10 results above.
		renderer = new AwarenessRenderer(config, new LogDialog(null, true, null, null), map, set, new HashSet(), 1);
		renderer.render(mans, "METAMANIFEST_ITEM3", null, -1, "simple.png");

		s = renderer.getNeighbourList("METAMANIFEST_ITEM3");

		System.out.println("Neighbours of METAMANIFEST_ITEM3: " + s.size());
		for (Iterator iter = s.iterator(); iter.hasNext(); ) {
			System.out.println("Near user: " + iter.next());
		}

		s = renderer.getNeighbourList("METAMANIFEST_ITEM2");

		System.out.println("Neighbours of METAMANIFEST_ITEM2: " + s.size());
		for (Iterator iter = s.iterator(); iter.hasNext(); ) {
			System.out.println("Near user: " + iter.next());
		}

		System.out.println();

		StringWriter out = new StringWriter();
		renderer.renderFile(mans, -1, new PrintWriter(out));
		System.out.println(out);
	}

}
