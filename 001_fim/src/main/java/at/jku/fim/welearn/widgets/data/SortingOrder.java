package at.jku.fim.welearn.widgets.data;

/**
 * The order of a sorted container or table: ascending, descending or unsorted.
 */
public class SortingOrder {

	public static final SortingOrder ASCENDING = new SortingOrder("asc");

	public static final SortingOrder DESCENDING = new SortingOrder("dsc");

	public static final SortingOrder NONE = new SortingOrder("none");

	/**
	 * The short name of the order.
	 */
	private final String name;

	private SortingOrder(String name) {
		this.name = name;
	}

	/**
	 * Returns the short name of the order: "asc", "dsc" or "none".
	 */
	public String toString() {
		return name;
	}

}
