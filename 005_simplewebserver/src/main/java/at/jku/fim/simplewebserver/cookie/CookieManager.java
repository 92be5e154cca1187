package at.jku.fim.simplewebserver.cookie;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Reads the <code>Cookie:</code> line of a request and writes <code>Set-Cookie:</code> lines.
 */
public class CookieManager {
	private static final String COOKIE_HEADER = "Cookie:";
	
	public static boolean isCookieHeader(String header) {
		return header.regionMatches(true, 0, COOKIE_HEADER, 0, COOKIE_HEADER.length());
	}
	
	/**
	 * Parses <code>Cookie: a=b; c=d</code>. Each pair is split at its first '=' and
	 * taken as it is (session ids contain '+', '/' and '=').
	 */
	public static Cookie parseCookieHeader(String header) {
		if (!isCookieHeader(header)) {
			return null;
		}
		
		HashMap<String, String> properties = new HashMap<String, String>();
		StringTokenizer tokenizer = new StringTokenizer(header.substring(COOKIE_HEADER.length()), ";");
		while (tokenizer.hasMoreTokens()) {
			String pair = tokenizer.nextToken().trim();
			int pos = pair.indexOf('=');
			if (pos > 0) {
				properties.put(pair.substring(0, pos).trim(), pair.substring(pos + 1).trim());
			}
			else if (pair.length() > 0) {
				properties.put(pair, "");
			}
		}
		
		return new Cookie(properties, null, null, null, false);
	}
	
	/**
	 * One <code>Set-Cookie:</code> line for each property of the cookie, each ending in a newline.
	 */
	public static String getSetCookieHeader(Cookie cookie) {
		StringBuffer attributes = new StringBuffer();
		if (cookie.getExpires() != null) {
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			attributes.append("; Expires=").append(format.format(cookie.getExpires()));
		}
		if (cookie.getPath() != null) {
			attributes.append("; Path=").append(cookie.getPath());
		}
		if (cookie.getDomain() != null) {
			attributes.append("; Domain=").append(cookie.getDomain());
		}
		if (cookie.isSecure()) {
			attributes.append("; Secure");
		}
		
		StringBuffer res = new StringBuffer();
		Iterator<Map.Entry<String, String>> iter = cookie.getProperties().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> property = iter.next();
			res.append("Set-Cookie: ").append(property.getKey()).append('=').append(property.getValue())
				.append(attributes).append('\n');
		}
		
		return res.toString();
	}
}
