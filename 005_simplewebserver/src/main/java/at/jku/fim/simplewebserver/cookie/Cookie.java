/*
 * Holds a cookie's name/value pairs together with the domain, path, expiry and secure flag.
 * CookieManager fills one when it parses a request's Cookie line and reads one back to write
 * Set-Cookie lines, where every pair gets the same attributes.
 */
package at.jku.fim.simplewebserver.cookie;

import java.util.Date;
import java.util.HashMap;

/**
 * A cookie: its name/value pairs and the attributes it is set with.
 */
public class Cookie {
	/**
	 * The constructor keeps the caller's map itself, so later changes to that map show here; each
	 * entry becomes its own Set-Cookie line.
	 */
	private HashMap<String, String> properties;
	private String domain;
	private String path;
	/**
	 * Null leaves the Expires attribute out; a date in the past makes the test browser drop the
	 * cookie.
	 */
	private Date expires;
	private boolean secure;
	
	public Cookie(HashMap<String, String> properties, String domain, String path, Date expires, boolean secure) {
		this.properties = properties;
		this.domain = domain;
		this.path = path;
		this.expires = expires;
		this.secure = secure;
	}
	
	public HashMap<String, String> getProperties() {
		return properties;
	}
	
	public String getDomain() {
		return domain;
	}
	
	public String getPath() {
		return path;
	}
	
	public Date getExpires() {
		return expires;
	}
	
	public void setExpires(Date expires) {
		this.expires = expires;
	}
	
	public boolean isSecure() {
		return secure;
	}
}
