/*
 * Checks CookieManager on its own: parsing splits each pair at its first '=' without decoding and
 * keeps a bare name with an empty value, and writing gives one Set-Cookie line per property, each
 * with the same attributes.
 */
package at.jku.fim.simplewebserver.cookie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

public class CookieManagerTest {

	@Test public void cookieLineIsSplitAtTheFirstEqualsSignWithoutDecoding() {
		// The prefix check ignores case; a line with another header gives null instead of a
		// cookie.
		assertTrue(CookieManager.isCookieHeader("cookie: a=b"));
		assertFalse(CookieManager.isCookieHeader("Host: 127.0.0.1:8080"));
		assertNull(CookieManager.parseCookieHeader("Host: 127.0.0.1:8080"));
		// "a+b/c%2B==" keeps everything after the first '=', including "%2B" and the trailing '=',
		// and "flag" without '=' maps to "".
		HashMap<String, String> properties = CookieManager.parseCookieHeader("Cookie: SessionID=a+b/c%2B==; user=admin;flag").getProperties();
		assertEquals("a+b/c%2B==", properties.get("SessionID"));
		assertEquals("admin", properties.get("user"));
		assertEquals("", properties.get("flag"));
		assertEquals(3, properties.size());
	}

	@Test public void oneSetCookieLinePerProperty() {
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("user", "admin");
		properties.put("password", "123456");
		// new Date(0) is the epoch, written in GMT as Thu, 01 Jan 1970 00:00:00 GMT; HashMap order
		// is not fixed, so each line is checked with contains.
		String header = CookieManager.getSetCookieHeader(new Cookie(properties, "127.0.0.1", "/A7_13/", new Date(0), true));
		String attributes = "; Expires=Thu, 01 Jan 1970 00:00:00 GMT; Path=/A7_13/; Domain=127.0.0.1; Secure\n";
		assertTrue(header.contains("Set-Cookie: user=admin" + attributes));
		assertTrue(header.contains("Set-Cookie: password=123456" + attributes));
		// Two properties give exactly two lines; split drops the empty piece after the last
		// newline.
		assertEquals(2, header.split("\n").length);
		// A parsed cookie has no attributes, so its line is just name=value.
		assertEquals("Set-Cookie: a=b\n", CookieManager.getSetCookieHeader(CookieManager.parseCookieHeader("Cookie: a=b")));
	}
}
