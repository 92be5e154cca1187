/*
 * Serves a login and registration endpoint like the fixed-salt app, but each registration gets its
 * own salt. register draws 48 bytes from the shared SecureRandom and writes them Base64-encoded as
 * a third field beside the name and hash. login reads that field back to recompute the hash for
 * the candidate password. doApplication writes the HTTP header and HTML page and picks register or
 * login from the register parameter. One prng instance per app object serves all requests.
 */
package at.jku.fim.simplewebserver.application.A7_15;

import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;
import at.jku.fim.simplewebserver.cookie.CookieManager;

import biz.source_code.base64Coder.Base64Coder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;

public class RandomSaltApp extends ApplicationBase {
	
	/**
	 * Credential file under the host's base directory plus /A7_15/. Each line is name::hash::salt.
	 */
	private static final String DATABASE_PATH = "users_randomSalt";
	private static final String USER_TEXTBOX_NAME = "username";
	private static final String PASS_TEXTBOX_NAME = "password";
	private static final String REGISTER_CHECKBOX_NAME = "register";
	
	/**
	 * Seeded once in the constructor, then read by generateRandomSalt on every registration.
	 */
	private SecureRandom prng;
	
	public RandomSaltApp(SimpleWebServer server) {
		super(server);
		this.prng = new SecureRandom();
		// Takes 16 bytes of seed material and mixes it into the generator with setSeed. For
		// SecureRandom, setSeed adds to the existing seeding rather than replacing it.
		byte[] seed = prng.generateSeed(16);
		prng.setSeed(seed);
	}
	
	@Override
	public boolean handlesRequest(String host, String path) {
		// Exact string match. Other paths under /A7_15/ are not claimed.
		return path.equals("/A7_15/random");
	}
	
	@Override
	public void doApplication(OutputStream responseStream, String host, String path,
	        Cookie cookie, HashMap<String, String> params) throws IOException {
		
		// Header order matters: status line, optional Set-Cookie, then the blank line before any
		// HTML.
		responseStream.write(("HTTP/1.0 200 OK\n").getBytes());
		if (cookie != null) {
			responseStream.write(CookieManager.getSetCookieHeader(cookie).getBytes());
		}
		responseStream.write(("\n").getBytes());
		
		responseStream.write(("<html>\n" + 
				"<head>\n" + 
				"<title>Login</title>\n" + 
				"</head>\n" + 
				"<body>").getBytes());
		
		// Missing form fields arrive as null and are printed as "null" in the echo below.
		String username = params.get(USER_TEXTBOX_NAME);
		String password = params.get(PASS_TEXTBOX_NAME);
		
		responseStream.write(new String("Username: " + escapeHtml(username) + "<br />"
				+ "Password: " + escapeHtml(password) + "<br />").getBytes());
		
		// Only the exact, case-sensitive value "true" selects registration. Anything else falls
		// through to login.
		if (params.get(REGISTER_CHECKBOX_NAME) != null && 
				params.get(REGISTER_CHECKBOX_NAME).equals("true")) {
			// register
			boolean success = register(username, password, host);
			if (success) {
				responseStream.write(new String("Successfully added new user!").getBytes());
			} else {
				responseStream.write(new String("Could not add new user!").getBytes());
			}
			responseStream.write(new String("<p>" + 
					"<a href=\"http://" + host + "/A7_15/randomSalt.html\">Back</a>" 
					+ "</p>").getBytes());
		} else {
			// login
			boolean success = login(username, password, host);
			if (success) {
				responseStream.write(new String("Welcome <b>" + escapeHtml(username) + "</b> to the secure area!").getBytes());
			} else {
				responseStream.write(new String("<b>LOGIN FAILED</b>").getBytes());
			}
			responseStream.write(new String("<p>" + 
					"<a href=\"http://" + host + "/A7_15/randomSalt.html\">Back</a>" 
					+ "</p>").getBytes());
		}
		
		responseStream.write(("\n" + 
				"</body>\n" + 
				"</html>").getBytes());
		
	}
	
	/**
	 * Draws a fresh salt before hashing so the hash and salt written on one line belong together.
	 * Names are not checked for duplicates, so a repeat appends another line that login never
	 * reaches. A null password or an I/O failure returns false.
	 */
	private boolean register(String username, String password, String host) {
		String salt = generateRandomSalt();
		String pwd = getPasswordHash(password, salt);
		if (pwd == null) {
			return false;
		}
		try {
			PrintStream ps = new PrintStream(
					new FileOutputStream(getServer().getBaseDir(host) + "/A7_15/" + DATABASE_PATH, true));
			// The salt's Base64 text contains no colon, so it cannot disturb the :: split in
			// login.
			ps.println(username + "::" + pwd + "::" + salt);
			ps.flush();
			ps.close();
			return true;
		} catch (IOException e) {
			System.err.println("Error writing to database.");
			return false;
		}
	}
	
	/**
	 * Hashing waits until the matching line is found, because the salt comes from that line's
	 * third field. The first case-insensitive name match decides the result. A null username or
	 * password ends in no match, and a missing file or no matching line returns false.
	 */
	private boolean login(String username, String password, String host) {
		
		try (InputStreamReader isr = new InputStreamReader(new FileInputStream(getServer().getBaseDir(host) + "/A7_15/" + DATABASE_PATH));
			BufferedReader r = new BufferedReader(isr)) {

			String line;
			while((line = r.readLine()) != null){
				String[] cred = line.split("::");
				if (cred[0].equalsIgnoreCase(username)) {
					return cred[1].equalsIgnoreCase(getPasswordHash(password, cred[2]));
				}
			}

		} catch (IOException e) {
			System.err.println("Error reading database.");
		}

		return false;
		
	}
	
	private String generateRandomSalt() {
		// 384 bits is 48 bytes. Base64 of 48 bytes is exactly 64 characters with no padding.
		byte[] randomBytes = new byte[384 / 8];
		prng.nextBytes(randomBytes);
		return new String(Base64Coder.encode(randomBytes));
	}
	
	/**
	 * Computes getHash(getHash(password) + getHash(salt)) with the per-user salt. The 64-character
	 * salt text is first reduced to a 24-character digest, then appended to the 24-character
	 * password digest before the final hash.
	 */
	private String getPasswordHash(String password, String salt) {
		String passwordHash = getHash(password);
		if (passwordHash == null) {
			return null;
		}
		return getHash(passwordHash.concat(getHash(salt)));
	}
	

	/**
	 * MD5 of the default-charset bytes, returned as Base64. Null input, or any exception, returns
	 * null.
	 */
	private String getHash(String value) {
		if (value == null) {
			return null;
		}
		
		try {
			byte[] bytes = value.getBytes();
		
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(bytes);
			return new String(Base64Coder.encode(digest));
		} catch (Exception e) {
			System.err.println("Hashing failed!");
			return null;
		}

	}
	
	/**
	 * Entity-escapes &, <, >, double quote and single quote. For example, a<b becomes a&lt;b. Null
	 * passes through as null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	
}
