/*
 * Recognises an HTTP "Host: " header line and returns its trimmed value, or null for any other
 * line.
 */
package at.jku.fim.simplewebserver;

public class HostManager {
	
	public static boolean isHostHeader(String header) {
		return header.startsWith("Host: ");
	}
	
	public static String parseHostHeader(String header) {
		if (!isHostHeader(header)) {
			return null;
		}
		
		return header.substring(6).trim();
	}
}
