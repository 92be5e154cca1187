/*
 * Issues session cookies and keeps a process-wide map from each session id to its cookie and a
 * per-session property map. newSessionCookie registers an id. findSessionCookie and getSessionData
 * look up a cookie by its SessionID property and return null when the cookie, the property or the
 * entry is missing.
 */
package at.jku.fim.simplewebserver;

import at.jku.fim.simplewebserver.cookie.Cookie;

import biz.source_code.base64Coder.Base64Coder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;

public class SessionManager {
	public static final String SESSION_ID = "SessionID";
	
	/**
	 * Keyed by the encoded id stored under SESSION_ID; no code here removes entries.
	 */
	private static HashMap<String, Holder> sessionData = new HashMap<String, Holder>();
	private static long sessionID = 0;
	private static final SecureRandom random = new SecureRandom();
	
	/**
	 * Synchronized on the class so concurrent callers get distinct counter values, as decimal
	 * text: "0", then "1", and so on.
	 */
	private static final synchronized String getSessionID() {
		return ""+(sessionID++);
	}
	
	public static Cookie newSessionCookie(String domain, String path, Date expires, boolean secure) {
        String id = getSessionID();

		try {
			// hash the counter together with random bytes to make it unpredictable
			MessageDigest digester = MessageDigest.getInstance("SHA-1");
			byte[] salt = new byte[16];
			random.nextBytes(salt);
			digester.update(salt);
			// The digest covers a fresh 16-byte salt and then the counter bytes before Base64
			// encoding. If SHA-1 is unavailable, getInstance throws and the plain counter string
			// stays the id.
			id = Base64Coder.encodeString(new String(digester.digest(id.getBytes())));
		} catch (NoSuchAlgorithmException e) { }
        
        HashMap<String, String> cookieContent = new HashMap<String, String>();
        cookieContent.put(SESSION_ID, id);

        Cookie cookie = new Cookie(cookieContent, domain, path, expires, secure);
        sessionData.put(id, new Holder(cookie));

        return cookie;
	}
	
	/**
	 * Returns the stored cookie, not the argument, so later changes such as setExpires act on the
	 * registered instance.
	 */
	public static Cookie findSessionCookie(Cookie cookie) {
		Cookie res = null;
		
		if (cookie != null) {
			String sessionID = cookie.getProperties().get(SESSION_ID);
			if (sessionID != null) {
				Holder h = sessionData.get(sessionID);

				if (h != null) {
					res = h.cookie;
				}
			}
		}
		
		return res;
	}
	
	public static HashMap<String, Object> getSessionData(Cookie cookie) { 
		HashMap<String, Object> res = null;
		
		if (cookie != null) {
			String sessionID = cookie.getProperties().get(SESSION_ID);
			if (sessionID != null) {
				Holder h = sessionData.get(sessionID);

				if (h != null) {
					res = h.properties;
				}
			}
		}
		
		return res;
	}
	
	private static final class Holder {
		public Cookie cookie;
		public HashMap<String, Object> properties;
		
		public Holder(Cookie cookie) {
			this.cookie = cookie;
			
			properties = new HashMap<String, Object>();
		}
	}
}
