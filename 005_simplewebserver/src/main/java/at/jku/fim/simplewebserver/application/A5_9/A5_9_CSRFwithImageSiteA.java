/*
 * Serves site A of the cross-site request forgery demo under getPrefix(). Each session keeps a
 * balance, starting at 1000, and an HTML transfer history under keys that begin with the prefix,
 * so the nonce subclass keeps separate state in the same session. A GET with action=transfer
 * passes the isValidRequest hook, parses the amount, escapes the recipient, then subtracts and
 * records. The page then shows balance, history, a form extended by getFormFields, and a link to
 * site B carrying this page's URL as target.
 */
package at.jku.fim.simplewebserver.application.A5_9;

import at.jku.fim.simplewebserver.SessionManager;
import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;
import at.jku.fim.simplewebserver.cookie.CookieManager;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A5_9 - A5 cross site request forgery
 * site A: online banking, each visitor's session holds an account; a transfer
 * is a plain GET request (?action=transfer&to=..&amount=..), so an image on
 * site B (the attacker's site, on the second server) makes it for a visitor
 * insecure activity
 */
public class A5_9_CSRFwithImageSiteA extends ApplicationBase {
	/**
	 * host:port of site B, set by init and used only to build the link.
	 */
	private String siteB = null;
	
	public A5_9_CSRFwithImageSiteA(SimpleWebServer server) {
		super(server);
	}
	
	/**
	 * host and port of site B, which this site links to
	 */
	public void init(String host, int port) {
		siteB = host + ":" + port;
	}
	
	protected String getPrefix() {
		return "/A5_9/siteA/";
	}
	
	@Override
	public boolean handlesRequest(String host, String path) {
		return path.startsWith(getPrefix());
	}
	
	/**
	 * whether a transfer request may be carried out
	 */
	protected boolean isValidRequest(HashMap<String, Object> properties, HashMap<String, String> params) {
		// By default every transfer request is accepted.
		return true;
	}
	
	/**
	 * further fields of the transfer form
	 */
	protected String getFormFields(HashMap<String, Object> properties) {
		// By default the form gets no extra fields.
		return "";
	}
	
	@Override
	public void doApplication(OutputStream responseStream, String host, String path, Cookie cookie, HashMap<String, String> params) throws Exception {
		HashMap<String, Object> properties = SessionManager.getSessionData(cookie);
		
		responseStream.write("HTTP/1.0 200 OK\n".getBytes());
		if (cookie != null) {
			responseStream.write(CookieManager.getSetCookieHeader(cookie).getBytes());
		}
		responseStream.write("\n".getBytes());
		responseStream.write("<html>\n<head>\n<title>A5_9: CSRF - Site A</title>\n</head>\n<body>\n<h3>A5_9: Site A - Online banking</h3>\n".getBytes());
		
		Integer balance = (Integer)properties.get(getPrefix() + "balance");
		String history = (String)properties.get(getPrefix() + "history");
		// No stored balance means a new session, so both values start fresh.
		if (balance == null) {
			balance = new Integer(1000);
			history = "";
		}
		
		if ("transfer".equals(params.get("action"))) {
			if (isValidRequest(properties, params)) {
				try {
					// A missing or non-numeric amount throws NumberFormatException, so nothing is
					// changed and a message is shown instead.
					int amount = Integer.parseInt(params.get("amount"));
					// Escaped because the recipient is written into the page and kept in the
					// stored history.
					String to = StringEscapeUtils.escapeHtml(params.get("to"));
					balance = new Integer(balance.intValue() - amount);
					history += "<li>" + amount + " EUR to " + to + "</li>\n";
					responseStream.write(("<p>Transferred " + amount + " EUR to " + to + "</p>").getBytes());
				} catch (NumberFormatException e) {
					responseStream.write("<p>Please enter an amount.</p>".getBytes());
				}
			}
			else {
				responseStream.write("<p>Transfer refused: the request does not come from our form.</p>".getBytes());
			}
		}
		// Stored on every request, which also sets up the initial values on a first visit.
		properties.put(getPrefix() + "balance", balance);
		properties.put(getPrefix() + "history", history);
		
		responseStream.write(("<p>Your balance: " + balance + " EUR</p>\n<p>Your transfers:</p>\n<ul>\n" + history + "</ul>\n").getBytes());
		// A GET form with an empty action submits to the same URL.
		responseStream.write(("<form method=\"get\" action=\"\"><input type='hidden' name='action' value='transfer' />" + getFormFields(properties)
				+ "To: <input type='text' name='to' /> Amount: <input type='text' name='amount' />"
				+ "<input type='submit' value='Transfer' /></form>\n").getBytes());
		// The target is this page's full URL, with the scheme taken from the server's SSL flag,
		// encoded as one query value: host localhost:8080 and path /A5_9/siteA/ give
		// target=http%3A%2F%2Flocalhost%3A8080%2FA5_9%2FsiteA%2F.
		responseStream.write(("<p>While logged in, visit <a href=\"http://" + siteB + "/A5_9/siteB/?target="
				+ URLEncoder.encode((getServer().isServeSSL() ? "https://" : "http://") + host + path, "UTF-8") + "\">site B</a>, then come back here.</p>").getBytes());
		responseStream.write("\n</body>\n</html>".getBytes());
	}
}
