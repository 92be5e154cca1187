package at.jku.fim.simplewebserver.application.A5_9;

import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;

import java.io.OutputStream;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * A5_9 - A5 cross site request forgery
 * site B, the attacker's site on the second server: a harmless looking page
 * whose image is a transfer request to site A (?target=the URL of site A)
 */
public class A5_9_CSRFwithImageSiteB extends ApplicationBase {
	
	public A5_9_CSRFwithImageSiteB(SimpleWebServer server) {
		super(server);
	}
	
	@Override
	public boolean handlesRequest(String host, String path) {
		return path.startsWith("/A5_9/siteB/");
	}
	
	@Override
	public void doApplication(OutputStream responseStream, String host, String path, Cookie cookie, HashMap<String, String> params) throws Exception {
		String target = params.get("target");
		if (target == null) {
			target = "http://127.0.0.1:8080/A5_9/siteA/";
		}
		
		responseStream.write("HTTP/1.0 200 OK\n\n".getBytes());
		responseStream.write("<html>\n<head>\n<title>A5_9: CSRF - Site B</title>\n</head>\n<body>\n<h3>Site B - Nice pictures</h3>\n".getBytes());
		responseStream.write("<p>Sorry, our pictures are not loaded yet.</p>\n".getBytes());
		responseStream.write(("<img src=\"" + StringEscapeUtils.escapeHtml(target + "?action=transfer&to=mallory&amount=100")
				+ "\" width=\"1\" height=\"1\" alt=\"\" />").getBytes());
		responseStream.write("\n</body>\n</html>".getBytes());
	}
}
