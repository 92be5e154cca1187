/*
 * Serves requests under the /A7_14/insecure/ prefix and keeps an in-memory map from lower-cased
 * user names to XOR-transformed passwords. doApplication routes the fixed passwords path to a page
 * that prints the whole map as a table. For other paths, the "mode" parameter selects login,
 * registration or an XOR calculator, and a missing mode serves the requested file. Registration
 * writes into the same map that login reads, so a name registered in one request can log in on a
 * later one. Each handler writes a bare HTTP/1.0 status line, a blank line, and then an HTML page
 * opened by getDocPlusHead.
 */
package at.jku.fim.simplewebserver.application.A7_14;

import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

public class XorEncryptionForPassword extends ApplicationBase {

	/**
	 * Its length of six is the length that validateLogin requires, while register checks the
	 * literal 6, so the two limits must be changed together.
	 */
	private static final String key = "123456";
	/**
	 * Shared by every request this instance handles; register and validateLogin both lower-case
	 * the name before touching it, so keys are lower-case except those added by the constructor.
	 */
	private HashMap<String, String> userMap = new HashMap<String, String>();
	
	/**
	 * The two entries added here exist before the first request and are not checked for
	 * duplicates, unlike those added through register.
	 */
	public XorEncryptionForPassword(SimpleWebServer server) {
		super(server);
		
		// Neue Benutzer anlegen
		addNewUser("alice", "");
		addNewUser("", "geheim");
	}

	@Override
	public boolean handlesRequest(String host, String path) {
		// Matching ignores the host and uses only the prefix, e.g. "/A7_14/insecure/index.html" is
		// handled but "/A7_14/secure/index.html" is not.
		return path.startsWith("/A7_14/insecure/");
	}

	/**
	 * XORs the two strings one UTF-16 char at a time, e.g. 'A' (0x41) XOR 'B' (0x42) gives 0x03,
	 * and applying the same second string again restores the first.
	 */
	public static String xor(String value1, String value2) {
		// On a length mismatch it returns a fixed message string instead of throwing, so callers
		// compare lengths first if they need a real result.
		if (value1.length() != value2.length()) return "Fehlerhafte Berechnung!"; 
		StringBuilder tmp = new StringBuilder();
		for (int i = 0; i < value1.length(); i++) {
			// The cast is needed because ^ on two chars yields an int.
			tmp.append((char) (value1.charAt(i) ^ value2.charAt(i)));
		}
		return tmp.toString();
	}
	
	// Sonderzeichen für die Ausgabe in HTML maskieren
	private static String escapeHtml(String text) {
		StringBuilder escaped = new StringBuilder();
		// Each of the five listed characters becomes an entity and all other characters are copied
		// as they are, e.g. "a<b" becomes "a&lt;b".
		for (char c : text.toCharArray()) {
			switch (c) {
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '&': escaped.append("&amp;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	private void addNewUser(String user, String password) {
		// put replaces any existing value for the same name; register checks for the name before
		// it gets here, the constructor does not.
		userMap.put(user, xor(password, ""));
	}
	
	/**
	 * Returns only the doctype and the head, so callers append the body themselves; the title is
	 * inserted without escaping, and every caller in this class passes a fixed literal.
	 */
	public String getDocPlusHead(String title)
	   {
		  StringBuffer output = new StringBuffer();
		  output.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\n");
	      output.append("<html>\n<head>\n<title>" + title +"</title>\n</head>");
	      return output.toString();
	   }
	
	@Override
	public void doApplication(OutputStream responseStream, String host, String path, Cookie cookie, 
				HashMap<String, String> params) throws Exception {
		
		// This exact-path check runs before the mode is read, so this page is shown whatever
		// parameters come with it.
		if(path.equals("/A7_14/insecure/private/passwords.html")) {
			showPasswordFile(responseStream, host, path, params);
		} else {
			String mode = params.get("mode");
			// No mode means an ordinary page request; only this branch passes the cookie on.
			if (mode == null) {
				getServer().serveFile(responseStream, host, path, cookie);
			
			} else if (mode.equals("login")) {
				validateLogin(responseStream, host, path, params);
				
			
			} else if (mode.equals("register")) {
				register(responseStream, host, path, params);
				
			} else if (mode.equals("calculate")) {
				// A mode not matched here falls through, and nothing is written to the response.
				calculate(responseStream, host, path, params);
			}
			
		}
		
	}	

	private void showPasswordFile(OutputStream responseStream, String host, String path, 
			HashMap<String, String> params) throws IOException {
		// Überschrift schreiben
		responseStream.write("HTTP/1.0 200 OK\n".getBytes());
		// The empty line ends the header block, which holds only the status line.
		responseStream.write("\n".getBytes());
	
		responseStream.write(getDocPlusHead("Passwort-Datei!").getBytes());
		responseStream.write("<body>\n<center>\n<h3>Zugriff verweigert!</h3>\n".getBytes());
		responseStream.write("<h3>(Zu Testzwecken zeigen wir ihnen aber dennoch die Passwort-Datei!)</h3>\n".getBytes());
		responseStream.write("<table border=\"0\" cellpadding=\"5\" cellspacing=\"1\">".getBytes());
		responseStream.write("<tr><td>Benutzername</td><td>Verschlüsseltes Passwort</td></tr>\n".getBytes());
		// Benutzer ausgeben
		Iterator<String> it = userMap.keySet().iterator();
		// HashMap iteration order is unspecified, so the rows can appear in any order.
		while (it.hasNext()) {
			String key = it.next();
			String value = userMap.get(key);
			// Both name and value are escaped because XOR output can contain characters such as
			// '<' or '&'.
			responseStream.write(new String("<tr><td align=\"center\">" + escapeHtml(key) + "</td>" 
									+ "<td align=\"center\">" + escapeHtml(value) + "").getBytes());
		}
		// Ende der Tabelle etc.
		responseStream.write("\n</table>\n</center>\n</body>\n</html>".getBytes());
	}
	
	
	private void validateLogin(OutputStream responseStream, String host, String path, 
								HashMap<String, String> params) throws IOException {
		// Both parameters must be present; if either is missing, get returns null and the call on
		// it throws a NullPointerException out of doApplication.
		String user = params.get("user").toLowerCase();
		String password = params.get("password");
		
		boolean successfullLogin = false;
		
		// Empty fields and passwords whose length is not six are rejected without a lookup, and
		// they fall through to the failure page.
		if (! user.equals("") && ! password.equals("")) {
			if (password.length() == key.length()) {
				// password auf Korrektheit überprüfen
				String encryptedPassword = xor(password, "");
				// For an unknown name get returns null, and equals(null) is false, so the login
				// fails.
				if(encryptedPassword.equals(userMap.get(user))) {
					successfullLogin = true;
				} 	
			}
		}
		
		if (successfullLogin) {
			// Antwort: Erfolgreicher Login
			// Überschrift schreiben
			responseStream.write("HTTP/1.0 200 OK\n".getBytes());
			responseStream.write("\n".getBytes());
		
			responseStream.write(getDocPlusHead("Erfolgreicher Login!").getBytes());
			// The name is shown lower-cased, as it was looked up, and escaped because it comes
			// from the request.
			responseStream.write(new String("<body>\n<center>\n<h3>Hallo " + escapeHtml(user) + "").getBytes());
			
			// Inhalt schreiben
			responseStream.write("<p>Hier findest Du deine angegebenen Daten: </p>".getBytes());
			responseStream.write("<p>Adresse: ...</p>".getBytes());
			responseStream.write("<p>Telefonummer: ...</p>".getBytes());
			responseStream.write("<p>Kontonummer: ...</p>".getBytes());
			responseStream.write(new String("<p>Klicken Sie <a href=\"index.html\">HIER</a> um sich Auszuloggen und zur " 
					+ "Startseite zurückzukehren</p>\n").getBytes());
			// Ende der Seite
			responseStream.write("\n</center>\n</body>\n</html>".getBytes());
		
		} else {
			// Antwort: Fehler Passwort oder Benutzername
			// Überschrift schreiben
			responseStream.write("HTTP/1.0 200 OK\n".getBytes());
			responseStream.write("\n".getBytes());
		
			responseStream.write(getDocPlusHead("Fehlerhafter Login!").getBytes());
			responseStream.write("<body>\n<center>\n<h3>Fehlerhafter Login! Versuchen Sie es bitte erneut.</h3>\n".getBytes());
			
			// Inhalt schreiben
			responseStream.write("<p>Klicken Sie <a href=\"index.html\">HIER</a> um zur Startseite zurückzukehren.</p>\n".getBytes());
			
			// Ende der Seite
			responseStream.write("\n</center>\n</body>\n</html>".getBytes());		
		}
	}
	
	private void register(OutputStream responseStream, String host, String path, 
						HashMap<String, String> params) throws IOException {
		// Unlike login, the name is not lower-cased here; the lookup and the stored key use the
		// lower-cased form, but the page shows it as typed.
		String user = params.get("user");
		String password = params.get("password");
		
		// Both fields must be non-empty; the same null precondition as in validateLogin applies to
		// both parameters.
		if (! user.equals("") && ! password.equals("")) {
			// Überprüfen ob Passwort Länge passt
			if (! (password.length() == 6)) {
				// Mit Fehlermeldung antworten
				// Überschrift schreiben
				responseStream.write("HTTP/1.0 200 OK\n".getBytes());
				responseStream.write("\n".getBytes());
			
				responseStream.write(getDocPlusHead("Fehler bei der Registrierung!").getBytes());
				responseStream.write("<body>\n<center>\n<h3>Fehler bei der Registrierung!</h3>\n".getBytes());
				
				// Inhalt schreiben
				responseStream.write("<p>Bitte beachten Sie, dass das Passwort genau 6 Zeichen lang sein muss!</p>".getBytes());
				responseStream.write("<p>Klicken Sie <a href=\"register.html\">HIER</a> um sich erneut zu registrieren.</p>\n".getBytes());
				
				// Ende der Seite
				responseStream.write("\n</center>\n</body>\n</html>".getBytes());
			} else {
				// Überprüfen ob Benutzername schon vergeben
				if ((userMap.get(user.toLowerCase()) != null)) {
					responseStream.write("HTTP/1.0 200 OK\n".getBytes());
					responseStream.write("\n".getBytes());
				
					responseStream.write(getDocPlusHead("Fehler bei der Registrierung!").getBytes());
					responseStream.write("<body>\n<center>\n<h3>Fehler bei der Registrierung!</h3>\n".getBytes());
					
					// Inhalt schreiben
					responseStream.write(new String("<p>Der von Ihnen gewünschte Benutzername ist bereits vergeben. Bitte suchen Sie sich einen anderen aus.</p>").getBytes());
					responseStream.write("<p>Klicken Sie <a href=\"register.html\">HIER</a> um sich erneut zu registrieren.</p>\n".getBytes());
					
					// Ende der Seite
					responseStream.write("\n</center>\n</body>\n</html>".getBytes());
				} else {
					// Benutzer speichern
					// Überschrift schreiben
					addNewUser(user.toLowerCase(), password);
					responseStream.write("HTTP/1.0 200 OK\n".getBytes());
					responseStream.write("\n".getBytes());
				
					responseStream.write(getDocPlusHead("Erfolgreiche Registrierung!").getBytes());
					responseStream.write("<body>\n<center>\n<h3>Herzlichen Glückwunsch! Sie haben sich erfolgreich registriert.</h3>\n".getBytes());
					
					// Inhalt schreiben
					responseStream.write(new String("<p>Ihr Benutzername lautet: <b>" + escapeHtml(user) + "").getBytes());
					// The plain password is echoed back, escaped, only on this success page.
					responseStream.write(new String("<p>Ihr Passwort lautet: <b>" + escapeHtml(password) + "").getBytes());
					responseStream.write("<p>Klicken Sie <a href=\"index.html\">HIER</a> um zur Startseite zu gelangen.</p>\n".getBytes());
					
					// Ende der Seite
					responseStream.write("\n</center>\n</body>\n</html>".getBytes());
				}
			}
			
		} else {
			// Wenn nichts angegeben ist: Fehlermeldung
			// Überschrift schreiben
			responseStream.write("HTTP/1.0 200 OK\n".getBytes());
			responseStream.write("\n".getBytes());
		
			responseStream.write(getDocPlusHead("Fehler bei der Registrierung!").getBytes());
			responseStream.write("<body>\n<center>\n<h3>Fehler bei der Registrierung!</h3>\n".getBytes());
			
			// Inhalt schreiben
			responseStream.write("<p>Bitte geben Sie sowohl einen Benutzernamen als auch ein Passwort an.</p>".getBytes());
			responseStream.write("<p>Klicken Sie <a href=\"register.html\">HIER</a> um sich erneut zu registrieren.</p>\n".getBytes());
			
			// Ende der Seite
			responseStream.write("\n</center>\n</body>\n</html>".getBytes());
		}
		
	}
	
	private void calculate(OutputStream responseStream, String host, String path, 
							HashMap<String, String> params) throws IOException {
		// Both values must be present, or the equals calls below throw a NullPointerException.
		String value1 = params.get("value1");
		String value2 = params.get("value2");
		
		// Schauen ob Werte eingegeben wurden
		
		if (! value1.equals("") && ! value2.equals("")) {
			// Checking the lengths here shows an error page instead of the fixed message xor
			// returns on a mismatch.
			if (value1.length() != value2.length()) {
				// Wenn die Länge der Strings unterschiedlich ist, kann XOR nicht richtig ausgeführt werden
				responseStream.write("HTTP/1.0 200 OK\n".getBytes());
				responseStream.write("\n".getBytes());
			
				responseStream.write(getDocPlusHead("Fehler bei der Berechnung!").getBytes());
				responseStream.write("<body>\n<center>\n<h3>Fehler bei der Berechnung!</h3>\n".getBytes());
				
				// Inhalt schreiben
				responseStream.write("<p>Bitte beachten Sie, dass die eingegebenen Werte die gleiche Länge aufweisen müssen.</p>".getBytes());
				responseStream.write("<p>Klicken Sie <a href=\"xor.html\">HIER</a> um erneut eine Berechnung durchzuführen.</p>\n".getBytes());
				
				// Ende der Seite
				responseStream.write("\n</center>\n</body>\n</html>".getBytes());
			} else {
				// Berechnung ausführen
				String result = xor(value1, value2);
				// Also prints the result to standard output, on the server side only.
				System.out.println(result);
				// Überschrift schreiben
				responseStream.write("HTTP/1.0 200 OK\n".getBytes());
				responseStream.write("\n".getBytes());
			
				responseStream.write(getDocPlusHead("Erfolgreiche Berechnung!").getBytes());
				responseStream.write("<body>\n<center>\n<h3>Erfolgreiche Berechnung!</h3>\n".getBytes());
				
				// Inhalt schreiben
				responseStream.write(new String(escapeHtml(value1) + " XOR " + escapeHtml(value2) + "" + escapeHtml(result) + "").getBytes());
				responseStream.write(new String("<p>Klicken Sie <a href=\"xor.html\">" +
						"HIER</a> um erneut eine Berechnung durchzuführen oder <a href=\"index.html\">" +
						"HIER</a> um zur Startseite zurückzukehren.</p>\n").getBytes());
				
				// Ende der Seite
				responseStream.write("\n</center>\n</body>\n</html>".getBytes());
			}
		} else {
			// Meldung wenn Werte nicht eingegeben wurden
			// Überschrift schreiben
			responseStream.write("HTTP/1.0 200 OK\n".getBytes());
			responseStream.write("\n".getBytes());
		
			responseStream.write(getDocPlusHead("Fehler bei der Berechnung!").getBytes());
			responseStream.write("<body>\n<center>\n<h3>Fehler bei der Berechnung!</h3>\n".getBytes());
			
			// Inhalt schreiben
			responseStream.write("<p>Bitte geben Sie bei BEIDEN Feldern einen Wert ein.</p>".getBytes());
			responseStream.write("<p>Klicken Sie <a href=\"xor.html\">HIER</a> um erneut eine Berechnung durchzuführen.</p>\n".getBytes());
			
			// Ende der Seite
			responseStream.write("\n</center>\n</body>\n</html>".getBytes());
		}
	}
}
