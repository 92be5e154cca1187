package at.jku.fim.welearn.widgets.util;

import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;

import java.util.Date;

/**
 * Passes the objects whose date property (a <code>Date</code>, or a <code>Number</code> of milliseconds such as
 * "created" and "modified") lies in a range; either end may be left open with null.
 */
public class MatchDatePropertyFilter implements SystemObjectFilter {

	private String propertyName;

	private Date from;

	private Date to;

	public MatchDatePropertyFilter(String propertyName, Date from, Date to) {
		this.propertyName = propertyName;
		this.from = from;
		this.to = to;
	}

	public boolean accept(SystemObject object) {
		Object value = MatchStringPropertyFilter.getProperty(object, propertyName);
		long time;
		if (value instanceof Date) {
			time = ((Date) value).getTime();
		} else if (value instanceof Number) {
			time = ((Number) value).longValue();
		} else {
			return false;
		}
		return (from == null || time >= from.getTime()) && (to == null || time <= to.getTime());
	}

}
