package at.jku.fim.welearn.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Password hashes as Login and ChangePassword check them: hashed again with the stored salt.
 */
public class JCryptTest {

	private static boolean verifies(String stored, String password) {
		return JCrypt.crypt(stored.substring(0, 2), password).equals(stored);
	}

	@Test
	public void aHashVerifiesTheRightPasswordOnly() {
		String stored = JCrypt.encrypt("secret");
		assertEquals(13, stored.length());
		assertTrue(verifies(stored, "secret"));
		assertFalse(verifies(stored, "Secret"));
		// crypt(3) of a known salt and password, so hashes stored by other systems keep working
		assertEquals("abgOeLfPimXQo", JCrypt.crypt("ab", "test"));
	}
}
