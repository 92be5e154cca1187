package at.jku.fim.simplewebserver.application.A4_8;

import at.jku.fim.simplewebserver.SimpleWebServer;

import java.util.List;

/**
 * A4_8 - A4 insecure direct object references
 * the links name an account by its place in the list of the logged in
 * user's own accounts (?account=2), so no other account can be reached
 * secure activity
 */
public class A4_8_SecureApp extends A4_8_InsecureApp {
	
	public A4_8_SecureApp(SimpleWebServer server) {
		super(server);
	}
	
	@Override
	public boolean handlesRequest(String host, String path) {
		return path.startsWith("/A4_8/secure/");
	}
	
	@Override
	protected String getReference(String accountNumber, int index) {
		return "" + index;
	}
	
	@Override
	protected String findAccountNumber(String user, String reference) {
		List<String> numbers = getAccountNumbers(user);
		try {
			int index = Integer.parseInt(reference);
			if (index >= 1 && index <= numbers.size())
				return numbers.get(index - 1);
		} catch (NumberFormatException e) {
			//not a reference of this user
		}
		return null;
	}
}
