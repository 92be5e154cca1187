package at.jku.fim.CPSConverter.index;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Class representing a single keyword entry in the index
 * 
 *
 */
public class KWEntry implements Serializable, Comparable {
	private static final long serialVersionUID = -1975756070215394649L;
	private String keyword;
	/**
	 * Duplicates are decided by KWReference.equals and hashCode.
	 */
	private Set references = new HashSet();
	
	/**
	 * Construct entry for a single keyword
	 * @param keyword the keyword represented by this entry
	 */
	public KWEntry(String keyword) {
		// Null and empty keywords are rejected, so getKeyword() never returns null.
		if (keyword == null || keyword.length() < 1)
			throw new IllegalArgumentException("Keyword must be provided");
		this.keyword = keyword;
	}
	
	/**
	 * Add a reference to a resource containing this keyword
	 * @param reference an object describing the reference
	 */
	public void addReference(KWReference reference) {
		if (reference == null)
			throw new IllegalArgumentException("Reference must be provided");
		if (!references.contains(reference))
			references.add(reference);
	}

	/**
	 * Iterate over all the references in any order
	 * @return an iterator over {@link KWReference} objects
	 */
	public Iterator iterateReferences() {
		return references.iterator();
	}

	/**
	 * Iterate over all references in alphabetical order
	 * @return an iterator over {@link KWReference} objects
	 */
	public Iterator sortedReferences() {
		List list = new Vector(references);
		Collections.sort(list);
		return list.iterator();
	}

	/**
	 * Retrieve the keyword represented by this object
	 * @return the keyword
	 */
	public String getKeyword() {
		return keyword;
	}
	
	/**
	 * Get hashCode based on keyword
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Equality and hashing are case-sensitive while compareTo ignores case. "Java" and "java"
		// are therefore unequal but compare as 0.
		return keyword.hashCode();
	}
	
	/**
	 * Name equality is equivalent to object equality
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof KWEntry))
			return false;
		return ((KWEntry)obj).getKeyword().equals(keyword);
	}
    
    /**
     * Compare keywords (ignoring case).
     * @see java.lang.Comparable#compareTo(Object)
     */
	public int compareTo(Object o) throws ClassCastException {
		// Negating other-vs-this yields ascending order. Example: this "apple" and other "Banana"
		// give "banana".compareTo("apple") > 0, so the result is negative and apple sorts first.
		return -1 * ((KWEntry)o).getKeyword().toLowerCase().compareTo(keyword.toLowerCase());
	}

}
