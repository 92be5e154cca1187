/*
 * Process-wide registry mapping each logged-in person to the Date of login. The single instance is
 * created lazily, and the synchronized map is returned to callers directly.
 */
package at.jku.fim.welearn.objects.user;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoggedInUsers {

	private static LoggedInUsers instance = null;
	private Map loggedInUsers = new HashMap();
	
	public static synchronized LoggedInUsers getInstance() {
		if (instance == null) {
			instance = new LoggedInUsers();
		}
		return instance;
	}
	
	private LoggedInUsers() {
		loggedInUsers = Collections.synchronizedMap(loggedInUsers);
	}
	
	public Map getLoggedInUsers() {
		return loggedInUsers;
	}

	public void login(Person userLoggedIn) {
		// Null users are ignored; logging in again replaces the earlier timestamp.
		if (userLoggedIn != null)
			loggedInUsers.put(userLoggedIn, new Date());
	}

	public void logout(Person user) {
		loggedInUsers.remove(user);
	}
	
}
