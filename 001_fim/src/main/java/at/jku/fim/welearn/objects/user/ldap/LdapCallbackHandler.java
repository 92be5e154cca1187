/*
 * Answers JAAS login callbacks with a user name and password fixed at construction. handle walks
 * the callback array in order and fills each name and password callback it finds.
 */
package at.jku.fim.welearn.objects.user.ldap;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers the name and password callbacks of the LdapLoginModule with a given user name and
 * password.
 */
public class LdapCallbackHandler implements CallbackHandler {

	private String username;
	private String password;

	/**
	 * Either value may be null. A null password reaches the password callback as null rather than
	 * as an empty array.
	 */
	public LdapCallbackHandler(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				((NameCallback) callbacks[i]).setName(username);
			}
			else if (callbacks[i] instanceof PasswordCallback) {
				((PasswordCallback) callbacks[i]).setPassword(password == null ? null : password.toCharArray());
			}
			else {
				// Any other callback type fails the whole call, but callbacks earlier in the array
				// keep the values already set.
				throw new UnsupportedCallbackException(callbacks[i]);
			}
		}
	}
}
