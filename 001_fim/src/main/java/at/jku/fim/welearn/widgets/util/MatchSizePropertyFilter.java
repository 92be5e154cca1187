package at.jku.fim.welearn.widgets.util;

import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;

/**
 * Passes the objects whose size in bytes lies between a least and a greatest size (-1 leaves that end open).
 * "Native" objects, which have no size (0) because they are no uploaded files, pass when they are included.
 */
public class MatchSizePropertyFilter implements SystemObjectFilter {

	private long minSize;

	private long maxSize;

	private boolean includeNative;

	public MatchSizePropertyFilter(long minSize, long maxSize, Boolean includeNative) {
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.includeNative = Boolean.TRUE.equals(includeNative);
	}

	public boolean accept(SystemObject object) {
		long size = object.getSize();
		if (size <= 0) {
			return includeNative;
		}
		return (minSize < 0 || size >= minSize) && (maxSize < 0 || size <= maxSize);
	}

}
