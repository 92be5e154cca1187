/*
 * Serves the same three responses as the redirect handler, but for paths under /A10_20/secure/. A
 * pg target is redirected to only if, after URL decoding, it contains no carriage return or line
 * feed. It must also begin, ignoring case, with the request's host directly followed by its path.
 * A rejected target gets a 200 page reading "Unauthorised Redirect" instead of a redirect. An
 * accepted target goes into the Location header unchanged and into the meta refresh through
 * escapeHtml.
 */
package at.jku.fim.simplewebserver.application.A10_20;

import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class ValRdrPar extends ApplicationBase {

	public ValRdrPar(SimpleWebServer server) {		
		super(server);
	}

	@Override
	public void doApplication(OutputStream responseStream, String host, String path, Cookie cookie,
			HashMap<String, String> params) throws Exception {
		if(params.containsKey("pg")) {
			String url = params.get("pg").toString();
			url = URLDecoder.decode(url, "UTF-8");

			//validate: only allow redirects below the current host and path
			if(url.indexOf('\r') >= 0 || url.indexOf('\n') >= 0 || !url.toLowerCase().startsWith((new String(host+""+path)).toLowerCase())) {
				//print error:
				responseStream.write("HTTP/1.0 200 OK\n".getBytes());
				responseStream.write("\n".getBytes());
				responseStream.write("<html>\n<head>\n<title>Failure</title>\n</head>\n<body>".getBytes());

				responseStream.write("<h1>Unauthorised Redirect</h1><br />".getBytes());
				responseStream.write("\n</body>\n</html>".getBytes());
			}

			else {
				//redirect to it
				responseStream.write("HTTP/1.0 301 MOVED PERMANENTLY\n".getBytes());
				// The header gets the raw url because header text is not HTML; the check above has
				// already excluded line breaks.
				responseStream.write((new String("Location: "+"http://"+url+"\n")).getBytes());
				responseStream.write("\n".getBytes());
				responseStream.write("<html><head>".getBytes());
				// Inside the quoted content attribute, escaping keeps a quote or angle bracket in
				// url from closing the attribute or the tag.
				responseStream.write((new String("<meta http-equiv=\"refresh\" content=\"1; url=http://"+escapeHtml(url)+"\">")).getBytes());
				responseStream.write("</head><body></body></html>".getBytes());
			}
		}

		else if(path.endsWith("/agb.html")) {
			//print agb
			responseStream.write("HTTP/1.0 200 OK\n".getBytes());
			responseStream.write("\n".getBytes());
			responseStream.write("<html>\n<head>\n<title>Our ToC</title>\n</head>\n<body>".getBytes());

			responseStream.write("<h1>Our general terms of contracts</h1><br />".getBytes());
			responseStream.write("\n</body>\n</html>".getBytes());
		}

		else {
			//create html answer

			//set header
			responseStream.write("HTTP/1.0 200 OK\n".getBytes());
			responseStream.write("\n".getBytes());
			responseStream.write("<html>\n<head>\n<title>Hello User - Go and give us your login information</title>\n</head>\n<body>".getBytes());

			responseStream.write("<h1>Hello user</h1><br />".getBytes());
			responseStream.write((new String("Go on and check out with your payPal account: "+
					"<a href=\"?pg="+URLEncoder.encode("www.google.com", "UTF-8")+"\">check out</a><br />"+
					"Please note our <a href=\"?pg="+URLEncoder.encode(host+path, "UTF-8")+"agb.html\">general terms of contract</a>!")).getBytes());

			responseStream.write("\n</body>\n</html>".getBytes());
		}
	}

	/**
	 * "&" is replaced first so the entities made by the later replacements are not escaped again:
	 * a"b becomes a&quot;b, not a&amp;quot;b.
	 */
	private static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
	}

	@Override
	public boolean handlesRequest(String host, String path) {
		// Only the path prefix decides; host is ignored.
		return path.startsWith("/A10_20/secure/");
	}
}
