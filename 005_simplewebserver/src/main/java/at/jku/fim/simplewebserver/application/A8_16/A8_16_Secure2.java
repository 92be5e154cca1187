/*
 * Protects files under /A8_16/secure2/ with a LOGGED_IN flag kept in the session map that
 * SessionManager returns for the request cookie. For index.html with submit=submit, a credential
 * match sets the flag to TRUE and serves admin.html; a mismatch sets it to FALSE and shows the
 * form again. index.html without submit just serves the login page. Any other path is served only
 * while the flag reads true; otherwise the reply is a page that refreshes to index.html after one
 * second.
 */
package at.jku.fim.simplewebserver.application.A8_16;

import at.jku.fim.simplewebserver.SessionManager;
import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;
import at.jku.fim.simplewebserver.cookie.CookieManager;

import java.io.OutputStream;
import java.util.HashMap;

public class A8_16_Secure2 extends ApplicationBase {
	
	private String plainPwd = "admin";
	private String plainUser = "root";
	
	public A8_16_Secure2(SimpleWebServer server) {
		super(server);
	}
	
	@Override
	public void doApplication(OutputStream responseStream, String host, String path,
	        Cookie cookie, HashMap<String, String> params) throws Exception {
		
		// Fetched before branching because the login branch writes to this map and the gate branch
		// reads it. It must be non-null for the given cookie.
		HashMap<String, Object> properties = SessionManager.getSessionData(cookie);
		
		// Uses startsWith, so any path beginning with index.html also takes the login branch.
		if (path.startsWith("/A8_16/secure2/index.html")) {
			if (params.containsKey("submit") && params.get("submit").equals("submit")) {
				// When user or pwd is missing, this branch writes no response bytes at all.
				if (params.containsKey("pwd") && params.containsKey("user")) {
					if (params.get("pwd").equals(plainPwd) && params.get("user").equals(plainUser)) {
						
						// Stored as "TRUE". The gate check below ignores case, so it still matches
						// "true".
						properties.put("LOGGED_IN", "TRUE");
						getServer().serveFile(responseStream, host, "/A8_16/secure2/admin.html", cookie);
						
					} else {
						
						// A failed attempt clears an earlier successful login in the same session.
						properties.put("LOGGED_IN", "FALSE");

						responseStream.write(("HTTP/1.0 200 OK\n").getBytes());
						// Sends Set-Cookie when a cookie exists, so the browser keeps the session
						// that holds the flag. It must come before the blank line.
						if (cookie != null) {
							responseStream.write(CookieManager.getSetCookieHeader(cookie).getBytes());
						}
						
						responseStream.write(("\n").getBytes());
						
						responseStream.write(("<html><title>A8_16 - Secure 2</title><body><h1>Login</h1>").getBytes());
						responseStream.write(
								new String("<form method=\"GET\" action=\"index.html\">" +
										"Username: <input type=\"text\" name=\"user\"><br/>" +
										"Password: <input type=\"password\" name=\"pwd\"><br/>" +
										"<input type=\"submit\" name=\"submit\" value=\"submit\">" +
										"</form>")
										.getBytes());
						responseStream.write(("<p>username/password is not valid</p>").getBytes());
						responseStream.write(("</body></html>").getBytes());
						
					}
				}
			}
			else {
				
				getServer().serveFile(responseStream, host, "/A8_16/secure2/index.html", cookie);
				
			}
		} else {
		
			Object o = properties.get("LOGGED_IN");
			// The cast relies on only strings being stored under LOGGED_IN, which holds for both
			// values this class writes.
			if (o != null && ((String)o).equalsIgnoreCase("true")) {
				
				getServer().serveFile(responseStream, host, path, cookie);
				
			} else {
				// redirect
				responseStream.write(("HTTP/1.0 200 OK\n").getBytes());
				if (cookie != null) {
					responseStream.write(CookieManager.getSetCookieHeader(cookie).getBytes());
				}
				responseStream.write(("\n").getBytes());
				
				// The relative URL resolves to /A8_16/secure2/index.html, which returns the user
				// to the login branch.
				responseStream.write(("<html><head><meta HTTP-EQUIV=\"REFRESH\" content=\"1; " +
						"url=index.html\"></head></html>").getBytes());
			}

		}
		
	}

	@Override
	public boolean handlesRequest(String host, String path) {
		return path.startsWith("/A8_16/secure2/");
	}
	
}
