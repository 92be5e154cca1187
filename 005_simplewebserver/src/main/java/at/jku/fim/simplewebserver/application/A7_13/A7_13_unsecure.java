/*
 * Implements the same login flow under /A7_13/insecure/, with two users whose passwords are kept
 * and compared as plain strings. Session data comes from SessionManager, and the user, password
 * and logout parameters select one of three paths. Logout clears the session, issues a new session
 * cookie and expires the user and password cookies. A matching login stores the name in the
 * session and sets user and password cookies holding exactly the submitted values; otherwise the
 * session decides between the login form and the welcome screen. The closing tags are written once
 * at the end of doApplication for every path.
 */
package at.jku.fim.simplewebserver.application.A7_13;

import at.jku.fim.simplewebserver.SessionManager;
import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;
import at.jku.fim.simplewebserver.cookie.CookieManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

public class A7_13_unsecure extends ApplicationBase {
	
	private HashMap<String, User> userList = new HashMap<String, User>();
	
	public A7_13_unsecure(SimpleWebServer server) {
		super(server);
		
		userList.put("user1", new User("user1", "test"));
		userList.put("admin", new User("admin", "123456"));
	}
	
	@Override
	public boolean handlesRequest(String host, String path) {
		// Because of the trailing slash, a request for /A7_13/insecure with nothing after it is
		// not handled here.
		return path.startsWith("/A7_13/insecure/");
	}
	
	@Override
	public void doApplication(OutputStream responseStream, String host,
			String path, Cookie cookie, HashMap<String, String> params)
			throws Exception {

		HashMap<String, Object> properties = SessionManager.getSessionData(cookie);
		
		//write http header
		responseStream.write("HTTP/1.0 200 OK\n".getBytes());
		
		String parUsername = null;
		String parPassword = null;
		boolean logout = false;
		
		// Each key occurs at most once in the map, so each variable is set at most once. Logout
		// counts by presence of its key alone, whatever its value.
		for (Iterator<String> iter = params.keySet().iterator(); iter.hasNext();) {
			String name = iter.next();
			if(name.equals("user"))
				parUsername = params.get(name);
			if(name.equals("password"))
				parPassword = params.get(name);
			if(name.equals("logout"))
				logout = true;
		}
        
        if(logout) {
        	//drop the user from the old session
        	properties.clear();
        	
        	//reset session id
        	GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT+01:00"));
        	gc.setTime(new Date());
        	gc.add(GregorianCalendar.YEAR, 1);
        	
        	// The cookie argument is dereferenced here and in the login branch, so both branches
        	// expect a request cookie. The replacement session cookie expires one year from now.
        	Cookie newCookie = SessionManager.newSessionCookie(cookie.getDomain(), cookie.getPath(), gc.getTime(), cookie.isSecure());
        	responseStream.write(CookieManager.getSetCookieHeader(newCookie).getBytes());
        	
        	//expire the user cookie, its value is set to deleted
        	gc.add(GregorianCalendar.YEAR, -10);
        	// One year forward and ten back leaves the calendar nine years before now, so the user
        	// and password cookies below are sent already expired.
        	HashMap<String, String> cookieProperties = new HashMap<String, String>();
        	cookieProperties.put("user", "deleted");           	
        	Cookie c = new Cookie(cookieProperties, cookie.getDomain(), cookie.getPath(), gc.getTime(), cookie.isSecure());            	
        	responseStream.write(CookieManager.getSetCookieHeader(c).getBytes());
        	
        	//expire the password cookie, its value is set to deleted
        	cookieProperties.clear();
        	cookieProperties.put("password", "deleted");
        	c = new Cookie(cookieProperties, cookie.getDomain(), cookie.getPath(), gc.getTime(), cookie.isSecure());            	
        	responseStream.write(CookieManager.getSetCookieHeader(c).getBytes());
        	
        	writeLoginScreen(responseStream, params);
        }
        else if(parUsername == null) {
	        // An empty session map shows the login form; any entry leads to the welcome screen
	        // with the stored user value.
	        if(properties.size() == 0)
	        	writeLoginScreen(responseStream, params);
	        else
	        	writeWelcomeScreen(responseStream, params, (String)properties.get("user"));
        }
        else {     	
        	User user = null;
        	// An unknown name yields null and fails the check below. A missing password is null,
        	// and String.equals returns false for null, so both cases end in the login error.
        	user = userList.get(parUsername);
        	  
        	//check if we got a valid user
        	if(user != null && user.isPasswordCorrect(parPassword)) {
        		//save user name to verify if user has logged in for each page view
        		properties.put("user", parUsername);
        		
        		//save user name in a cookie
        		HashMap<String, String> cookieProperties = new HashMap<String, String>();
        		// The cookie value is the submitted user name, with domain, path, expiry and
        		// secure flag copied from the request cookie.
        		cookieProperties.put("user", parUsername);            	
            	Cookie c = new Cookie(cookieProperties, cookie.getDomain(), cookie.getPath(), cookie.getExpires(), cookie.isSecure());            	
            	responseStream.write(CookieManager.getSetCookieHeader(c).getBytes());
            	
            	//save password for each page view
            	cookieProperties.clear();
            	cookieProperties.put("password", parPassword);            	
            	c = new Cookie(cookieProperties, cookie.getDomain(), cookie.getPath(), cookie.getExpires(), cookie.isSecure());            	
            	responseStream.write(CookieManager.getSetCookieHeader(c).getBytes());
          	
            	//save other user properties
            	c = new Cookie(cookie.getProperties(), cookie.getDomain(), cookie.getPath(), cookie.getExpires(), cookie.isSecure());            	
            	responseStream.write(CookieManager.getSetCookieHeader(c).getBytes());
            	
        		writeWelcomeScreen(responseStream, params, user.getUserName());
        	}
        	else {
        		writeLoginScreen(responseStream, params);
        		responseStream.write("Login error, try again.".getBytes());
        	}
        }
        
        //close the html document
        responseStream.write("\n</body>\n</html>".getBytes());
	}
	
	private void writeLoginScreen(OutputStream responseStream, HashMap<String, String> params) throws IOException {
		responseStream.write("\n".getBytes());
		responseStream.write("<html>\n<head>\n<title>A7-13 Username + Password in cleartext in cookie</title>\n</head>\n<body>".getBytes());
		responseStream.write("<h3>A7-13 Username + Password in cleartext in cookie</h3>".getBytes());
		// An empty action submits the form back to the current page address.
		responseStream.write(("<form method=\"get\"  action=\"\">").getBytes());
		responseStream.write("Username: <input type='text' name='user' />".getBytes());
		responseStream.write(" Password: <input type='password' name='password' />".getBytes());
		responseStream.write("<input type='submit' value='Login' />".getBytes());
		responseStream.write(("</form>").getBytes());
	}
	
	private void writeWelcomeScreen(OutputStream responseStream, HashMap<String, String> params, String userName) throws IOException {
		responseStream.write("\n".getBytes());
		// Any parameters, as after a successful login, add an immediate refresh to "?". That
		// request has no parameters, so it reaches the session branch and shows this screen
		// without the refresh.
		if(params.size() > 0) {
			responseStream.write("<html>\n<head>\n<title>A7-13 Username + Password in cleartext in cookie</title>\n<meta http-equiv=\"refresh\" content=\"0; URL=?\">\n</head>\n<body>".getBytes());
		}
		else {
			responseStream.write("<html>\n<head>\n<title>A7-13 Username + Password in cleartext in cookie</title>\n</head>\n<body>".getBytes());
		}
		responseStream.write("<h3>A7-13 Username + Password in cleartext in cookie</h3>".getBytes());
		responseStream.write((new String("Welcome " + userName)).getBytes());
		responseStream.write("<form method=\"get\"  action=\"\">".getBytes());
		responseStream.write("<input type='hidden' name='logout' />".getBytes());
		responseStream.write("<input type='submit' value='Logout' />".getBytes());
		responseStream.write(("</form>").getBytes());
	}
	
	/**
	 * Holds a user's name and plain password. isPasswordCorrect compares by string equality, so a
	 * null argument yields false.
	 */
	public class User {
		
		private String userName;
		private String password;
		
		public User(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}
		
		public String getUserName() {
			return this.userName;
		}
		
		public boolean isPasswordCorrect(String password) {
			return this.password.equals(password);
		}
	}
}
