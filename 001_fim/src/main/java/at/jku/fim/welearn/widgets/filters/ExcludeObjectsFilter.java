package at.jku.fim.welearn.widgets.filters;

import at.jku.fim.welearn.system.object.SystemObject;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A filter that rejects the given objects and passes all others. Objects are compared by their object id, so another
 * loaded copy of an excluded object is rejected too.
 */
public class ExcludeObjectsFilter implements SystemObjectFilter {

	/**
	 * The object ids of the excluded objects.
	 */
	private Set excludedOids = new HashSet();

	/**
	 * Excludes the system objects of the collection, as they are now.
	 */
	public ExcludeObjectsFilter(Collection objects) {
		if (objects != null) {
			for (Iterator i = objects.iterator(); i.hasNext();) {
				Object o = i.next();
				if (o instanceof SystemObject) {
					excludedOids.add(((SystemObject) o).getOid());
				}
			}
		}
	}

	/**
	 * Excludes a single object.
	 */
	public ExcludeObjectsFilter(SystemObject object) {
		if (object != null) {
			excludedOids.add(object.getOid());
		}
	}

	public boolean accept(SystemObject object) {
		return object != null && !excludedOids.contains(object.getOid());
	}

}
