package at.jku.fim.simplewebserver.application.A5_9;

import at.jku.fim.simplewebserver.SimpleWebServer;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;

/**
 * A5_9 - A5 cross site request forgery
 * site A with a nonce: the transfer form carries a random value kept in the
 * session, and a transfer without it (as from the image on site B) is refused
 * secure activity
 */
public class A5_9_CSRFwithImageSiteANonce extends A5_9_CSRFwithImageSiteA {
	private SecureRandom random = new SecureRandom();
	
	public A5_9_CSRFwithImageSiteANonce(SimpleWebServer server) {
		super(server);
	}
	
	@Override
	protected String getPrefix() {
		return "/A5_9/siteANonce/";
	}
	
	@Override
	protected boolean isValidRequest(HashMap<String, Object> properties, HashMap<String, String> params) {
		Object nonce = properties.get(getPrefix() + "nonce");
		return nonce != null && nonce.equals(params.get("nonce"));
	}
	
	@Override
	protected String getFormFields(HashMap<String, Object> properties) {
		String nonce = (String)properties.get(getPrefix() + "nonce");
		if (nonce == null) {
			nonce = new BigInteger(128, random).toString(16);
			properties.put(getPrefix() + "nonce", nonce);
		}
		return "<input type='hidden' name='nonce' value='" + nonce + "' />";
	}
}
