package at.jku.fim.welearn.widgets.filters;

import at.jku.fim.welearn.system.object.SystemObject;

/**
 * Decides which system objects a container or dialog lists.
 */
public interface SystemObjectFilter {

	/**
	 * Whether the object passes the filter.
	 */
	public boolean accept(SystemObject object);

}
