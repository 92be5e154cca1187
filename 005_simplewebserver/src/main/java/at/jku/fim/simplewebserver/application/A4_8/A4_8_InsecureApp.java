/*
 * Serves /A4_8/insecure/ pages of an online banking demo. doApplication writes an HTTP/1.0 header,
 * plus Set-Cookie when a cookie exists. It handles logout or login against the in-memory passwords
 * and keeps the user name in the session under SESSION_USER. It then shows the login form, one
 * account chosen by the account parameter, or the list of the user's accounts. getReference and
 * findAccountNumber translate between account numbers and the references in links and requests;
 * A4_8_SecureApp overrides both along with handlesRequest.
 */
package at.jku.fim.simplewebserver.application.A4_8;

import at.jku.fim.simplewebserver.SessionManager;
import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;
import at.jku.fim.simplewebserver.cookie.CookieManager;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * A4_8 - A4 insecure direct object references
 * a logged in user views his bank accounts; the account is chosen by its
 * number in the bank's data (?account=1003), and nobody checks its owner
 * insecure activity
 */
public class A4_8_InsecureApp extends ApplicationBase {
	/**
	 * Session key of the logged-in user name; its absence means nobody is logged in.
	 */
	protected static final String SESSION_USER = "A4_8_user";
	
	/**
	 * Password per user name; a name that is not a key cannot log in.
	 */
	private HashMap<String, String> passwords = new HashMap<String, String>();
	// account number -> owner, kind of account, balance
	private TreeMap<String, String[]> accounts = new TreeMap<String, String[]>();
	
	public A4_8_InsecureApp(SimpleWebServer server) {
		super(server);
		
		passwords.put("alice", "wonderland");
		passwords.put("bob", "builder");
		accounts.put("1001", new String[] {"alice", "Girokonto", "1.250,00 EUR"});
		accounts.put("1002", new String[] {"alice", "Sparbuch", "10.000,00 EUR"});
		accounts.put("1003", new String[] {"bob", "Girokonto", "73,15 EUR"});
	}
	
	@Override
	public boolean handlesRequest(String host, String path) {
		return path.startsWith("/A4_8/insecure/");
	}
	
	/**
	 * the reference of an account in the links of the account list
	 */
	protected String getReference(String accountNumber, int index) {
		// Here the reference is the number itself, giving links such as ?account=1001.
		return accountNumber;
	}
	
	/**
	 * the account a reference from a request stands for, or null
	 */
	protected String findAccountNumber(String user, String reference) {
		// The reference is looked up directly as an account number: "1003" returns "1003", "9999"
		// returns null; user is not consulted.
		return accounts.containsKey(reference) ? reference : null;
	}
	
	/**
	 * Scans all accounts and keeps those whose owner field equals user; an unknown user gets an
	 * empty list.
	 */
	protected List<String> getAccountNumbers(String user) {
		List<String> res = new ArrayList<String>();
		for (Iterator<String> iter = accounts.keySet().iterator(); iter.hasNext();) {
			String number = iter.next();
			if (accounts.get(number)[0].equals(user))
				res.add(number);
		}
		return res;
	}
	
	@Override
	public void doApplication(OutputStream responseStream, String host, String path, Cookie cookie, HashMap<String, String> params) throws Exception {
		HashMap<String, Object> properties = SessionManager.getSessionData(cookie);
		
		responseStream.write("HTTP/1.0 200 OK\n".getBytes());
		if (cookie != null) {
			responseStream.write(CookieManager.getSetCookieHeader(cookie).getBytes());
		}
		responseStream.write("\n".getBytes());
		responseStream.write("<html>\n<head>\n<title>A4_8: Insecure direct object references</title>\n</head>\n<body>\n<h3>A4_8: Online banking</h3>\n".getBytes());
		
		// Logout wins over login, and the key alone suffices, as with ?logout= and its empty
		// value.
		if (params.containsKey("logout")) {
			properties.remove(SESSION_USER);
		}
		else if (params.get("user") != null) {
			// An unknown user yields a null password and the error message; a failed login leaves
			// any earlier session user in place.
			String password = passwords.get(params.get("user"));
			if (password != null && password.equals(params.get("password")))
				properties.put(SESSION_USER, params.get("user"));
			else
				responseStream.write("<p>Login error, try again.</p>".getBytes());
		}
		
		// Read after login handling, so a successful login shows the account list in the same
		// response.
		String user = (String)properties.get(SESSION_USER);
		if (user == null) {
			responseStream.write(("<form method=\"get\" action=\"\">"
					+ "Username: <input type='text' name='user' /> Password: <input type='password' name='password' />"
					+ "<input type='submit' value='Login' /></form>").getBytes());
		}
		else if (params.get("account") != null) {
			String number = findAccountNumber(user, params.get("account"));
			if (number == null) {
				responseStream.write("<p>Unknown account</p>".getBytes());
			}
			else {
				// Array fields: [0] owner, [1] kind, [2] balance.
				String[] account = accounts.get(number);
				responseStream.write(("<p>Account " + number + " (" + account[1] + ") of " + account[0]
						+ "<br />Balance: " + account[2] + "</p>").getBytes());
			}
			responseStream.write("<a href=\"?\">Back to your accounts</a>".getBytes());
		}
		else {
			responseStream.write(("<p>Welcome " + user + ", your accounts:</p>\n<ul>\n").getBytes());
			List<String> numbers = getAccountNumbers(user);
			for (int i = 0; i < numbers.size(); i++) {
				String number = numbers.get(i);
				// References are numbered from 1 in list order.
				responseStream.write(("<li><a href=\"?account=" + getReference(number, i + 1) + "\">"
						+ accounts.get(number)[1] + " " + number + "</a></li>\n").getBytes());
			}
			responseStream.write("</ul>\n<a href=\"?logout=\">Logout</a>".getBytes());
		}
		
		responseStream.write("\n</body>\n</html>".getBytes());
	}
}
