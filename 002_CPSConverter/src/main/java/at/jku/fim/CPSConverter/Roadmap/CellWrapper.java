package at.jku.fim.CPSConverter.Roadmap;

/**
 *  A cell wrapper used for store some metadata that is needed for edge crossing and grid positioning. Is also capable of
 *         putting them in an order that describes a cross minimisation.
 */
public class CellWrapper
		implements Comparable {
	private double edgeCrossesIndicator = 0;
	private int additions = 0;
	private int level = 0;
	private int gridPosition = 0;
	private int priority = 0;
	private Node node = null;

	private final static int EDGECROSS_MULTIPLICATOR = 1000;

	/**
	 *  Constructor so initialize manually.
	 *
	 * @param  level                  The level the cell is at (parallel to the original cell array)
	 * @param  edgeCrossesIndicator   An initial edge cross indicator (see {@link #getEdgeCrossesIndicator()}) - normally
	 *                                retrieved from parent or child
	 * @param  node                   The node that is contained by the cell. May be null but is normally this
	 */
	CellWrapper(int level, double edgeCrossesIndicator, Node node) {
		this.level = level;
		this.edgeCrossesIndicator = edgeCrossesIndicator;
		this.node = node;
		// additions starts at 1, so the initial indicator counts as one value in the average.
		// Example: initial 2.0 plus an added 4.0 gives (2.0 + 4.0) / 2 = 3.0.
		additions++;
	}

	/**
	 *  The node that is contained by the cell
	 *
	 * @return    The node object contained or null
	 */
	Node getNode() {
		return node;
	}

	/**
	 *  Sets the reference to the node.
	 *
	 * @param  newNode  The node that is contained by the cell
	 */
	void setNode(Node newNode) {
		node = newNode;
	}

	/**
	 *  The level the cell is at (parallel to the original cell array)
	 *
	 * @return    The level ID
	 */
	public int getLevel() {
		return level;
	}

	/**
	 *  Resets the edge cross indicator to prepare for next view.
	 */
	void resetEdgeCrossesIndicator() {
		edgeCrossesIndicator = 0;
		// After a reset additions is 0, so getEdgeCrossesIndicator returns 0 until a value is
		// added, without dividing by zero.
		additions = 0;
	}

	/**
	 *  Gets the edge cross indicator - so the sum of all added cross indicators divided by the count of additions
	 *
	 * @return    The edge cross indicator
	 */
	double getEdgeCrossesIndicator() {
		if (additions == 0) {
			return 0.0d;
		}
		return edgeCrossesIndicator / additions;
	}

	/**
	 *  Adds an edge cross indicator value to the current one
	 *
	 * @param  addValue  The edge cross indicator to be added
	 */
	void addToEdgeCrossesIndicator(double addValue) {
		edgeCrossesIndicator += addValue;
		additions++;
	}

	/**
	 *  Gets the grid position for this cell
	 *
	 * @return    The grid position
	 */
	int getGridPosition() {
		return gridPosition;
	}

	/**
	 *  Sets the grid position the cell has on the screen
	 *
	 * @param  pos  The grid position
	 */
	void setGridPosition(int pos) {
		gridPosition = pos;
	}

	/**
	 *  Increases the priority or actually collects a sum of indicators describing how much the cell prefers a grid position.
	 */
	void incrementPriority() {
		priority++;
	}

	/**
	 *  The current cell priorty for determinating its grid position.
	 *
	 * @return    The current priority value or zero
	 */
	int getPriority() {
		return priority;
	}

	public int compareTo(Object compare) {
		if (((CellWrapper) compare).getEdgeCrossesIndicator() == this.getEdgeCrossesIndicator()) {
			return 0;
		}
		else {
			double compareValue = (((CellWrapper) compare)).getEdgeCrossesIndicator() - this.getEdgeCrossesIndicator();
			// The result is positive when the other cell has the larger indicator, so a sort with
			// this ordering puts higher indicators first. Only the sign of the difference is used,
			// so any two different indicators are ordered.
			return (int) Math.signum(compareValue);
		}
	}

}
