/*
 * A catch-all application that answers every request with an HTML page. The page shows the escaped
 * host, path and query parameters, plus a visit counter stored in the session's property map. main
 * runs it alone on a plain server, and the address and port may be given as arguments.
 */
package at.jku.fim.simplewebserver.application;

import at.jku.fim.simplewebserver.SessionManager;
import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.cookie.Cookie;
import at.jku.fim.simplewebserver.cookie.CookieManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

public class TestApp extends ApplicationBase {
	public TestApp(SimpleWebServer server) {
		super(server);
	}
	
	
	/**
	 * Accepts every request, so no application registered after it and no file serving is ever
	 * reached.
	 */
	@Override
	public boolean handlesRequest(String host, String path) {
		return true;
	}
	
	// escapes HTML special characters before echoing request data
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// again: "<" becomes "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	@Override
	public void doApplication(OutputStream responseStream, String host, String path, Cookie cookie, HashMap<String, String> params) throws Exception {
		// processRequest always passes a registered session cookie, so this map is non-null and
		// persists across the same visitor's requests.
		HashMap<String, Object> properties = SessionManager.getSessionData(cookie);
		
		responseStream.write("HTTP/1.0 200 OK\n".getBytes());

        if (cookie != null) {
        	responseStream.write(CookieManager.getSetCookieHeader(cookie).getBytes());
        }
        responseStream.write("\n".getBytes());
        
        responseStream.write("<html>\n<head>\n<title>Simple test application</title>\n</head>\n<body>".getBytes());
        responseStream.write(new String("Host: " + escapeHtml(host)  + "<br />"
        							  + "Path: " + escapeHtml(path) + "<br />").getBytes());
        
        Integer count = (Integer)properties.get("count");
        // The first visit stores 1; later visits unbox, increment and store a new Integer, giving
        // 1, 2, 3 and so on.
        if (count == null) {
        	count = new Integer(1);
        } else {
        	count++;
        }
        
        properties.put("count", count);
        
        responseStream.write(new String("Visit count: " + count + "<br />").getBytes());
        
        responseStream.write("Parameters:<br />".getBytes());
        
        if (params != null) {
	        Iterator<String> iter = params.keySet().iterator();
	        while (iter.hasNext()) {
	        	String name = iter.next();
	        	
	        	// Names and values arrive URL-decoded from processRequest, so they are escaped
	        	// before being echoed; they appear in HashMap iteration order, not query order.
	        	responseStream.write(new String("&nbsp;&nbsp;&nbsp;" + escapeHtml(name) + " = " + escapeHtml(params.get(name)) + "<br />").getBytes());
	        }
        }
        
        responseStream.write("\n</body>\n</html>".getBytes());
	}
	
    public static void main(String[] args) {
    	SimpleWebServer server = null;
    	
		server = new SimpleWebServer();
		server.addApplication(new TestApp(server));
		
		// args[0] sets the bind address and args[1] the port, which must parse as an int or main
		// throws NumberFormatException.
		if (args.length > 0) {
			server.setIP(args[0]);
		}
		if (args.length > 1) {
			server.setPort(Integer.parseInt(args[1]));
		}
		
		System.out.println("Starting webserver on http://" + server.getIP() + ":" + server.getPort() + "/");
		try {
			// Passing no key store makes the server listen unencrypted.
			server.init(null, null, null);
			server.start();
			server.join();
		} catch (IOException e) {
			e.printStackTrace();
			
			System.exit(1);
		} catch (InterruptedException e) {
		}
    }
}
