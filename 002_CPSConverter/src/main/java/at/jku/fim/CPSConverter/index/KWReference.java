package at.jku.fim.CPSConverter.index;

import at.jku.fim.ims.cps2.Item;
import at.jku.fim.ims.cps2.Resource;

/**
 * Class describing a reference to an item and a resource containing a specific keyword
 * 
 *
 */
public class KWReference implements Comparable {
	private Item item;
	private Resource res;
	private int number;
	private String uri;
	private String title;

	/**
	 * Create a reference object
	 * @param item the item related to the found keyword
	 * @param res the resource related to the found keyword
	 * @param number the order number of the item in its manifest relative to other items referencing the same keyword
	 * @param uri the full uri of the resource
	 * @param title the title shown for the reference
	 */
	public KWReference(Item item, Resource res, int number, String uri, String title) {
		this.item = item;
		this.res = res;
		// The renderer passes this number as the first argument of gotoLink.
		this.number = number;
		this.uri = uri;
		this.title = title;
	}

	/**
	 * @return Returns the item.
	 */
	public Item getItem() {
		return item;
	}

	/**
	 * @return Returns the res.
	 */
	public Resource getRes() {
		return res;
	}

	/**
	 * @return Returns the number.
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * @return Returns the uri.
	 */
	public String getURI() {
		return uri;
	}

	/**
	 * @return Returns the title.
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * Get hashCode based on uri
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Hashes only the URI, which stays consistent with equals because equal references share a
		// URI. A null URI would throw here.
		return uri.hashCode();
	}
	
	/**
	 * Equal when uri, item and res are the same
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof KWReference))
			return false;
		KWReference o = (KWReference)obj;
		// Resources are equal when both are null or equal by equals(). A null item here would
		// throw.
		return o.getURI().equals(uri) &&
				o.getItem().equals(item) &&
				((o.getRes() == null && res == null) || (o.getRes() != null && o.getRes().equals(res)));
	}

    /**
     * Items with the same title are equal
     * @see java.lang.Comparable#compareTo(Object)
     */
	public int compareTo(Object o) throws ClassCastException {
		// Ascending by title, ignoring case. References with the same title compare as 0 yet stay
		// distinct in a set, and a null title throws.
		return -1 * ((KWReference)o).getTitle().toLowerCase().compareTo(title.toLowerCase());
	}

}
