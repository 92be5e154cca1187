/*
 * Base for request handlers. The server first calls handlesRequest with the host and the
 * query-free path, then calls doApplication, which must write the whole HTTP response, status line
 * and headers included.
 */
package at.jku.fim.simplewebserver.application;

import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.cookie.Cookie;

import java.io.OutputStream;
import java.util.HashMap;

public abstract class ApplicationBase {
	private SimpleWebServer server = null;
	
	public ApplicationBase(SimpleWebServer server) {
		this.server = server;
	}
	
	public abstract boolean handlesRequest(String host, String path);
	public abstract void doApplication(OutputStream responseStream, String host, String path, Cookie cookie, HashMap<String, String> params) throws Exception;
	
	protected SimpleWebServer getServer() {
		return server;
	}
}
