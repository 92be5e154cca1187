/*
 * Guards every path under /A8_16/secure/ by requiring credentials on each request. The requested
 * file is served only when submit=submit and both user and pwd match the fields. A mismatch writes
 * a login form that submits by GET to admin.html. A missing submit or missing credentials serve
 * the secure index.html instead of the requested path. No login state is kept between requests.
 */
package at.jku.fim.simplewebserver.application.A8_16;

import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;

import java.io.OutputStream;
import java.util.HashMap;

public class A8_16_Secure extends ApplicationBase {
	
	/**
	 * Expected credentials, compared with exact, case-sensitive equals.
	 */
	private String plainPwd = "admin";
	private String plainUser = "root";
	
	public A8_16_Secure(SimpleWebServer server) {
		super(server);
	}
	
	@Override
	public void doApplication(OutputStream responseStream, String host, String path,
	        Cookie cookie, HashMap<String, String> params) throws Exception {
		
		if (params.containsKey("submit") && params.get("submit").equals("submit")) {
		
			if (params.containsKey("pwd") && params.containsKey("user")) {
				if (params.get("pwd").equals(plainPwd) && params.get("user").equals(plainUser)) {
					// Serves the requested path itself, so the credentials must come with every
					// request for any protected file.
					getServer().serveFile(responseStream, host, path, cookie);
				} else {
					responseStream.write(("HTTP/1.0 200 OK\n").getBytes());
					responseStream.write(("\n").getBytes());
					responseStream.write(("<html><title>A8_16 - Secure</title><body><h1>Login</h1>").getBytes());
					responseStream.write(
							new String("<form method=\"GET\" action=\"admin.html\">" +
									"Username: <input type=\"text\" name=\"user\"><br/>" +
									"Password: <input type=\"password\" name=\"pwd\"><br/>" +
									"<input type=\"submit\" name=\"submit\" value=\"submit\">" +
									"</form>")
									.getBytes());
					responseStream.write(("<p>Username/password is not valid</p>").getBytes());
					responseStream.write(("</body></html>").getBytes());
				}
			}
			else {
				// A submit without user or pwd falls back to the login page.
				getServer().serveFile(responseStream, host, "/A8_16/secure/index.html", cookie);
			}
		} else {
			
			// redirect to login
			getServer().serveFile(responseStream, host, "/A8_16/secure/index.html", cookie);
			
		}
		
	}

	@Override
	public boolean handlesRequest(String host, String path) {
		return path.startsWith("/A8_16/secure/");
	}
	
}
