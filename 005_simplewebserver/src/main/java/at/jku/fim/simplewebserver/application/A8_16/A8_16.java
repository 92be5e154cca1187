/*
 * Handles every path under /A8_16/insecure/. A request for index.html that carries submit=submit
 * is checked against the user and pwd fields. A match gets a page that refreshes to admin.html
 * after two seconds; a mismatch gets the login form again with an error. Every other request,
 * including index.html without submit and admin.html itself, goes to the server's serveFile
 * unchanged.
 */
package at.jku.fim.simplewebserver.application.A8_16;

import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;

import java.io.OutputStream;
import java.util.HashMap;

public class A8_16 extends ApplicationBase {
	
	/**
	 * Expected credentials, compared with exact, case-sensitive equals.
	 */
	private String plainUser = "root";
	private String plainPwd = "admin";
	
	public A8_16(SimpleWebServer server) {
		super(server);
	}
	
	@Override
	public void doApplication(OutputStream responseStream, String host, String path,
	        Cookie cookie, HashMap<String, String> params) throws Exception {
		
		if (path.equals("/A8_16/insecure/index.html")) {
			
			// containsKey is checked first so equals is not called on a missing entry.
			if (params.containsKey("submit") && params.get("submit").equals("submit")) {
				
				responseStream.write(("HTTP/1.0 200 OK\n").getBytes());
				responseStream.write(("\n").getBytes());
				
				// If submit is present but user or pwd is missing, only the status line and blank
				// line are written and the body stays empty.
				if (params.containsKey("pwd") && params.containsKey("user")) {
					if (params.get("pwd").equals(plainPwd) && params.get("user").equals(plainUser)) {
						responseStream.write(("<html><head><title>A8_16 - Insecure</title>").getBytes());
						// The relative URL resolves to /A8_16/insecure/admin.html, which
						// handlesRequest also claims.
						responseStream.write(("<meta HTTP-EQUIV=\"REFRESH\" content=\"2; url=admin.html\">").getBytes());
						responseStream.write(("</head><body>").getBytes());
						responseStream.write(("You are in").getBytes());
						responseStream.write(("</body></html>").getBytes());
					} else {
						responseStream.write(("<html><title>A8_16 - Insecure</title><body><h1>Login</h1>").getBytes());
						responseStream.write(
								new String("<form method=\"GET\" action=\"index.html\">" +
										"Username: <input type=\"text\" name=\"user\"><br/>" +
										"Password: <input type=\"password\" name=\"pwd\"><br/>" +
										"<input type=\"submit\" name=\"submit\" value=\"submit\">" +
										"</form>")
										.getBytes());
						responseStream.write(("<p>Username/password is not valid</p>").getBytes());
						responseStream.write(("</body></html>").getBytes());
					}
				}
				
			} else {
				getServer().serveFile(responseStream, host, path, cookie);
			}
			
		} else {
			getServer().serveFile(responseStream, host, path, cookie);
		}
		
	}

	@Override
	public boolean handlesRequest(String host, String path) {
		return path.startsWith("/A8_16/insecure/");
	}
	
}
