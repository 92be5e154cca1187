package at.jku.fim.welearn.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * A session of its own for commands that run outside any HTTP request, such as rendering an
 * object for an export. It keeps its attributes in memory and belongs to no servlet context.
 */
public class DummyHttpSession implements HttpSession {

	private final long creationTime = System.currentTimeMillis();
	private final Map attributes = new HashMap();
	private int maxInactiveInterval = -1;

	public long getCreationTime() {
		return creationTime;
	}

	public String getId() {
		return "dummy-" + System.identityHashCode(this);
	}

	public long getLastAccessedTime() {
		return creationTime;
	}

	public ServletContext getServletContext() {
		return null;
	}

	public void setMaxInactiveInterval(int interval) {
		maxInactiveInterval = interval;
	}

	public int getMaxInactiveInterval() {
		return maxInactiveInterval;
	}

	/**
	 * @deprecated as in HttpSession.
	 */
	public HttpSessionContext getSessionContext() {
		return null;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public Object getValue(String name) {
		return getAttribute(name);
	}

	public Enumeration getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}

	public String[] getValueNames() {
		return (String[]) attributes.keySet().toArray(new String[0]);
	}

	public void setAttribute(String name, Object value) {
		if (value == null) {
			removeAttribute(name);
		}
		else {
			attributes.put(name, value);
		}
	}

	public void putValue(String name, Object value) {
		setAttribute(name, value);
	}

	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	public void removeValue(String name) {
		removeAttribute(name);
	}

	public void invalidate() {
		attributes.clear();
	}

	public boolean isNew() {
		return true;
	}
}
