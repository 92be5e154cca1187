package at.jku.fim.welearn.widgets.filters;

import at.jku.fim.welearn.system.object.SystemObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A filter that passes an object only if every one of its filters passes it. With no filters it passes every object.
 */
public class CompositeSystemObjectFilter implements SystemObjectFilter {

	/**
	 * The filters, in the order they were added.
	 */
	private List filters = new ArrayList();

	public CompositeSystemObjectFilter() {
	}

	/**
	 * Adds a filter that an object must also pass; null is ignored.
	 */
	public void addFilter(SystemObjectFilter filter) {
		if (filter != null) {
			filters.add(filter);
		}
	}

	public boolean accept(SystemObject object) {
		for (Iterator i = filters.iterator(); i.hasNext();) {
			if (!((SystemObjectFilter) i.next()).accept(object)) {
				return false;
			}
		}
		return true;
	}

}
