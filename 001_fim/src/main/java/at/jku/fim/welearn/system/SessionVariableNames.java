/*
 * Constant key strings, each distinct, for session values such as login time and environment.
 */
package at.jku.fim.welearn.system;

public class SessionVariableNames {
	
	public static final String LOGIN_TIME = "login_time";
	
	public static final String ENVIRONMENT = "environment";
	
	public static final String LOGOUT_LISTENER = "logout_listener";
	
	public static final String HIDE_TOPBAR_ELEMENTS= "hide_topbar_elements";

}
