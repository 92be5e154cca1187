package at.jku.fim.welearn.util;

import org.apache.commons.codec.digest.UnixCrypt;

/**
 * Password hashes in the traditional crypt(3) format: a two-character salt followed by the
 * hash. A password is checked by hashing it again with the first two characters of the stored
 * hash and comparing the results. The work is done by commons-codec's UnixCrypt.
 */
public class JCrypt {

	/**
	 * Hashes a password with a random salt.
	 *
	 * @param password the password in plain text.
	 * @return the salt and the hash.
	 */
	public static String encrypt(String password) {
		return UnixCrypt.crypt(password);
	}

	/**
	 * Hashes a password with the given salt.
	 *
	 * @param salt two characters out of [a-zA-Z0-9./].
	 * @param password the password in plain text.
	 * @return the salt and the hash.
	 */
	public static String crypt(String salt, String password) {
		return UnixCrypt.crypt(password, salt);
	}
}
