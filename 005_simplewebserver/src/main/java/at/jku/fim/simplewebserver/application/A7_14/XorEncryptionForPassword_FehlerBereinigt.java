/*
 * Serves a small web application under the /A7_14/secure/ path: users can register, log in and XOR
 * two strings of equal length, and a fixed path renders every stored user as an HTML table.
 * Credentials live only in the in-memory userMap, which maps each lowercase username to a Base64
 * salt and a Base64 salted, iterated SHA-512 digest. register writes entries through addNewUser,
 * while validateLogin and showPasswordFile read them. doApplication dispatches on the path first
 * and then on the "mode" parameter. Each handler writes an HTTP/1.0 status line, an empty line and
 * then an HTML page opened with getDocPlusHead.
 */
package at.jku.fim.simplewebserver.application.A7_14;

import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;

import biz.source_code.base64Coder.Base64Coder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Handles the /A7_14/secure/ requests itself and hands plain page requests back to the server's
 * file serving.
 */
public class XorEncryptionForPassword_FehlerBereinigt extends ApplicationBase {

	/**
	 * Number of extra rehash rounds after the first salted digest. addNewUser and validateLogin
	 * both pass this constant, so a stored digest matches only when it is recomputed with the same
	 * count.
	 */
	private static final int ITERATION_NUMBER = 1000;	
	/**
	 * Each value is a two-element array in which index 0 is the Base64 salt and index 1 is the
	 * Base64 digest. Keys are lowercase for registered users.
	 */
	private HashMap<String, String[]> userMap; 

	public XorEncryptionForPassword_FehlerBereinigt(SimpleWebServer server) {
		super(server);
		// The map must exist before the sample users are added, because addNewUser puts into it.
		userMap = new HashMap<String, String[]>();
		
		//Generate two sample users.
		//The XOR function is symmetric, i.e.
		// XOR(text, key) = XOR(key, text)
		try {
			// A failure here is only printed, so the object is still built with whichever users
			// were added before the exception.
			addNewUser("alice", "qwertz");
			addNewUser("bob", "geheim");
		} catch (NoSuchAlgorithmException e) {e.printStackTrace();} 
		  catch (UnsupportedEncodingException e) {e.printStackTrace();}
	}

	@Override
	public boolean handlesRequest(String host, String path) {
        // The host is ignored, so only the path prefix decides whether this application answers.
        return path.startsWith("/A7_14/secure/");
	}
	
	
	/**
	 * Combines the two strings char by char with ^. For example, 'A' (0x41) ^ 'B' (0x42) gives
	 * 0x03, so the result can hold non-printable characters. On a length mismatch it returns a
	 * fixed message instead of throwing.
	 */
	public static String xor(String value1, String value2){
		if(value1.length() != value2.length()){
			return("Fehlerhafte Berechnung!");
		}
		else{
			StringBuilder tmp = new StringBuilder();
			for(int i = 0; i < value1.length(); i++){
				tmp.append((char)(value1.charAt(i)^value2.charAt(i)));
			}
			
			return tmp.toString();
		}
	}
	
	
	//Escapes characters with a special meaning in HTML.
	private static String escapeHtml(String text) {
		// A null input comes back as null. '&' is replaced first so the entities added by the
		// later replacements are not escaped again: "<" becomes "&lt;", not "&amp;lt;".
		if (text == null) return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	
   /**
    * Feeds the salt and then the UTF-8 password bytes into one digest, and then rehashes that
    * 64-byte output iterationNb more times. With ITERATION_NUMBER that makes 1001 SHA-512
    * computations in total.
    */
   private static byte[] getHash(int iterationNb, String password, byte[] salt) 
      throws NoSuchAlgorithmException, UnsupportedEncodingException {
	   
      MessageDigest digest = MessageDigest.getInstance("SHA-512");
      digest.reset();
      digest.update(salt);
      byte[] input = digest.digest(password.getBytes("UTF-8"));
      for (int i = 0; i < iterationNb; i++) {
         digest.reset();
         input = digest.digest(input);
      }
      return input;
   }	
   
   
	private void addNewUser(String user, String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {	
		// A fresh 8-byte salt per call means the same password gives a different digest for each
		// user or registration.
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        byte bSalt[] = new byte[8];
        random.nextBytes(bSalt);  //bSalt is a byte array of 8 rnd. bytes.
        byte[] bDigest = getHash(ITERATION_NUMBER, password, bSalt);
        // Both byte arrays are stored as Base64 text so they fit the String[] value and can be
        // written into HTML.
        String sSalt = new String(Base64Coder.encode(bSalt));
        String sDigest = new String(Base64Coder.encode(bDigest));
        String[] hashValues = new String[2];
        hashValues[0] = sSalt;
        hashValues[1] = sDigest;
        
        // put replaces any existing entry under the same name, which is why register checks for
        // the name first.
        userMap.put(user, hashValues);
	}
	
	/**
	 * Returns only the doctype and the head; callers write the body and the closing tags
	 * themselves. The title is inserted as given, and every caller passes a fixed literal.
	 */
	public String getDocPlusHead(String title) {
		StringBuffer output = new StringBuffer();
		output.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\n");
		output.append("<html>\n<head>\n<title>"+title+"</title>\n</head>");
		return output.toString();
	}
	

	@Override
	public void doApplication(OutputStream responseStream, String host, String path, 
			Cookie cookie, HashMap<String, String> params) throws Exception {
		
		//Lets see if someone has taken a look at the password file ;D
		if (path.equals("/A7_14/secure/private/passwords.html")) {
			// This exact path is tested before any mode, so request parameters are not looked at
			// for it.
			showPasswordFile(responseStream, host, path, params);
		}
		
		else{
			//Lets see which function of the application is called
			String mode = params.get("mode");	
			
			// Without a mode the request is served as a static file. A mode value that matches
			// none of the branches writes no response at all.
			if (mode == null)
				getServer().serveFile(responseStream, host, path, cookie);
	
			else if (mode.equals("login"))
				validateLogin(responseStream, host, path, params);
	
			else if (mode.equals("register"))
				register(responseStream, host, path, params);
	
			else if (mode.equals("calculate"))
				calculate(responseStream, host, path, params);
		}
	}


	private void showPasswordFile(OutputStream responseStream,
			String host, String path, HashMap<String, String> params) throws IOException {
		
		// The status line followed by an empty line ends the header section, so everything after
		// it is the body.
		responseStream.write("HTTP/1.0 200 OK\n".getBytes());
		responseStream.write("\n".getBytes());
		responseStream.write(getDocPlusHead("Passwort-Datei!").getBytes());
        responseStream.write("<body>\n<center>\n<h3>Zugriff verweigert!</h3>\n".getBytes());
        responseStream.write("<h3>(Zu Testzwecken zeigen wir ihnen aber dennoch die Passwort-Datei!)</h3>\n".getBytes());
        
        responseStream.write("<table border=\"0\" cellpadding=\"5\" cellspacing=\"1\">".getBytes());
        responseStream.write("<tr><td>Benutzername</td><td>Salz</td><td>Verschlüsseltes Passwort</td></tr>\n".getBytes());
        
        // HashMap iteration order is unspecified, so the table rows can appear in any order.
        Iterator<String> it = userMap.keySet().iterator();
        while(it.hasNext()){
        	String key = it.next();
        	String[] value = userMap.get(key);
        	// The salt and digest are written without escaping. Base64 text uses only letters,
        	// digits, '+', '/' and '=', none of which are special in HTML.
        	responseStream.write(new String
        			("<tr><td align=\"center\">"+escapeHtml(key)+"</td>" +
        			 "<td align=\"center\">"+value[0]+"</td>" +
        			 "<td align=\"left\">"+value[1]+"</td></tr>\n").getBytes());
        }
            
        responseStream.write("\n</table>\n</center>\n</body>\n</html>".getBytes());
	}


	private void validateLogin(OutputStream responseStream, String host, String path, 
			HashMap<String, String> params) throws IOException, NoSuchAlgorithmException {
		
		// The name is lowercased to match the lowercase keys that register stores.
		String user = params.get("user").toLowerCase();
		String password = params.get("password");
		boolean successfullLogin = false;
		
		//if input hasn't been checked, login can easily be faked!
		if (!user.equals("") && !password.equals("")) {
			// An unknown user leaves successfullLogin false and gets the same failure page as a
			// wrong password.
			String[] values = userMap.get(user);
			
			if (values != null){
				String salt = values[0];
				String digest = values[1];
				
				byte[] bSalt = Base64Coder.decode(salt);
				byte[] bDigest = Base64Coder.decode(digest);
				// Recomputes the digest with the stored salt and the same iteration count.
				// Arrays.equals then compares the length and every byte of the two 64-byte SHA-512
				// results.
				byte[] proposedDigest = getHash(ITERATION_NUMBER, password, bSalt);
				
				if(Arrays.equals(proposedDigest, bDigest)){
					successfullLogin = true;
				}	
			}
		}
		
		if(successfullLogin){
			responseStream.write("HTTP/1.0 200 OK\n".getBytes());
			responseStream.write("\n".getBytes());
			responseStream.write(getDocPlusHead("Erfolgreicher Login!").getBytes());
			// The greeting shows the lowercased name, escaped for HTML.
			responseStream.write(new String("<body>\n<center>\n<h3>Hallo "+escapeHtml(user)+"!</h3>\n").getBytes());
	        responseStream.write("<p>Hier findest Du deine angegebenen Daten: </p>".getBytes());
	        responseStream.write("<p>Adresse: ...</p>".getBytes());
	        responseStream.write("<p>Telefonummer: ...</p>".getBytes());
	        responseStream.write("<p>Kontonummer: ...</p>".getBytes());
		    responseStream.write(("<p>Klicken Sie <a href=\"index.html\">HIER</a> um sich Auszuloggen und zur Startseite " +
		    		"zurückzukehren</p>\n").getBytes());
		    responseStream.write("\n</center>\n</body>\n</html>".getBytes());
		} 
		
		else{
			responseStream.write("HTTP/1.0 200 OK\n".getBytes());
			responseStream.write("\n".getBytes());
			responseStream.write(getDocPlusHead("Fehlerhafter Login!").getBytes());
	        responseStream.write("<body>\n<center>\n<h3>Fehlerhafter Login! Versuchen Sie es bitte erneut.</h3>\n".getBytes());
	        responseStream.write("<p>Klicken Sie <a href=\"index.html\">HIER</a> um zur Startseite zurückzukehren.</p>\n".getBytes());
	        responseStream.write("\n</center>\n</body>\n</html>".getBytes());
		}	
	}


	private void register(OutputStream responseStream, String host, String path, 
			HashMap<String, String> params) throws IOException, NoSuchAlgorithmException {
		
		// The name is kept as typed here and lowercased only for the duplicate check and for
		// storage, so "Alice" collides with "alice" while the success page still echoes "Alice".
		String user = params.get("user");
		String password = params.get("password");
		
		if (user.equals("") || password.equals("")){
			responseStream.write("HTTP/1.0 200 OK\n".getBytes());
			responseStream.write("\n".getBytes());
			responseStream.write(getDocPlusHead("Fehler bei der Registrierung!").getBytes());
	        responseStream.write("<body>\n<center>\n<h3>Fehler bei der Registrierung!</h3>\n".getBytes());
	        responseStream.write("<p>Bitte geben Sie sowohl einen Benutzernamen als auch ein Passwort an.</p>".getBytes());
	        responseStream.write(("<p>Klicken Sie <a href=\"register.html\">HIER</a> um sich erneut " +
	        		"zu registrieren.</p>\n").getBytes());
		    responseStream.write("\n</center>\n</body>\n</html>".getBytes());
		}
		else{
			// Any stored entry for the lowercased name rejects the registration, so an existing
			// user's salt and digest are never overwritten.
			if(userMap.get(user.toLowerCase()) != null){
				responseStream.write("HTTP/1.0 200 OK\n".getBytes());
				responseStream.write("\n".getBytes());
				responseStream.write(getDocPlusHead("Fehler bei der Registrierung!").getBytes());
		        responseStream.write("<body>\n<center>\n<h3>Fehler bei der Registrierung!</h3>\n".getBytes());
		        responseStream.write(("<p>Der von Ihnen gewünschte Benutzername ist bereits vergeben. " +
		        		"Bitte suchen Sie sich einen anderen aus.</p>").getBytes());
		        responseStream.write(("<p>Klicken Sie <a href=\"register.html\">HIER</a> um sich erneut " +
		        		"zu registrieren.</p>\n").getBytes());
			    responseStream.write("\n</center>\n</body>\n</html>".getBytes());
			}
			else{
				// The user is stored before the success page is written, so a later login can
				// already use the new account.
				addNewUser(user.toLowerCase(), password);
				
				responseStream.write("HTTP/1.0 200 OK\n".getBytes());
				responseStream.write("\n".getBytes());
				responseStream.write(getDocPlusHead("Erfolgreiche Registrierung!").getBytes());
		        responseStream.write("<body>\n<center>\n<h3>Herzlichen Glückwunsch! Sie haben sich erfolgreich registriert.</h3>\n".getBytes());
		        responseStream.write(new String("<p>Ihr Benutzername lautet: <b>"+escapeHtml(user)+"</b></p>").getBytes());
		        responseStream.write(new String("<p>Ihr Passwort lautet: <b>"+escapeHtml(password)+"</b></p>").getBytes());
		        responseStream.write("<p>Klicken Sie <a href=\"index.html\">HIER</a> um zur Startseite zu gelangen.</p>\n".getBytes());
			    responseStream.write("\n</center>\n</body>\n</html>".getBytes());
			}
		}	
	}


	private void calculate(OutputStream responseStream, String host, String path, 
			HashMap<String, String> params) throws IOException {
		
		String value1 = params.get("value1");
		String value2 = params.get("value2");
		
		if (value1.equals("") || value2.equals("")){
			responseStream.write("HTTP/1.0 200 OK\n".getBytes());
			responseStream.write("\n".getBytes());
			responseStream.write(getDocPlusHead("Fehler bei der Berechnung!").getBytes());
	        responseStream.write("<body>\n<center>\n<h3>Fehler bei der Berechnung!</h3>\n".getBytes());
	        responseStream.write("<p>Bitte geben Sie bei BEIDEN Feldern einen Wert ein.</p>".getBytes());
	        responseStream.write("<p>Klicken Sie <a href=\"xor.html\">HIER</a> um erneut eine Berechnung durchzuführen.</p>\n".getBytes());
		    responseStream.write("\n</center>\n</body>\n</html>".getBytes());
		}
		else{
			// Lengths are checked here before xor is called, so xor's own mismatch message is
			// never produced on this path.
			if(value1.length() != value2.length()){
				responseStream.write("HTTP/1.0 200 OK\n".getBytes());
				responseStream.write("\n".getBytes());
				responseStream.write(getDocPlusHead("Fehler bei der Berechnung!").getBytes());
		        responseStream.write("<body>\n<center>\n<h3>Fehler bei der Berechnung!</h3>\n".getBytes());
		        responseStream.write("<p>Bitte beachten Sie, dass die eingegebenen Werte die gleiche Länge aufweisen müssen.</p>".getBytes());
		        responseStream.write("<p>Klicken Sie <a href=\"xor.html\">HIER</a> um erneut eine Berechnung durchzuführen.</p>\n".getBytes());
			    responseStream.write("\n</center>\n</body>\n</html>".getBytes());
			}
			else{
				String result = xor(value1, value2);
				responseStream.write("HTTP/1.0 200 OK\n".getBytes());
				responseStream.write("\n".getBytes());
				responseStream.write(getDocPlusHead("Erfolgreiche Berechnung!").getBytes());
		        responseStream.write("<body>\n<center>\n<h3>Erfolgreiche Berechnung!</h3>\n".getBytes());
		        // The result is escaped too, because XOR of two printable characters can yield
		        // markup: 'a' (0x61) ^ ']' (0x5D) gives 0x3C, which is '<'.
		        responseStream.write(new String("<p>"+escapeHtml(value1)+" XOR "+escapeHtml(value2)+" <b>= "+escapeHtml(result)+"</b></p>").getBytes());
		        responseStream.write(new String("<p>Klicken Sie <a href=\"xor.html\">HIER</a> um erneut eine " +
		        		"Berechnung durchzuführen oder <a href=\"index.html\">HIER</a> um zur Startseite zurückzukehren.</p>\n").getBytes());
			    responseStream.write("\n</center>\n</body>\n</html>".getBytes());
			}
		}
	}

}
