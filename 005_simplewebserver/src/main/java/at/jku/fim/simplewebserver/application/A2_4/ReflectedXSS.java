/*
 * Handles every path under "/A2_4/xss/": without a "userName" parameter it returns a name form,
 * otherwise a greeting that echoes the name. A checked "secure" box switches the echoed name to
 * its URL-encoded form.
 */
package at.jku.fim.simplewebserver.application.A2_4;

import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;

import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;

public class ReflectedXSS extends ApplicationBase {

    public ReflectedXSS(SimpleWebServer webserver) {
        super(webserver);
    }

    @Override
    public boolean handlesRequest(String host, String path) {
        // Case-sensitive prefix match, so deeper paths such as "/A2_4/xss/x" are handled too.
        return path.startsWith("/A2_4/xss/");
    }
    
    @Override
    public void doApplication(OutputStream responseStream, String host, String path, Cookie cookie, HashMap<String, String> params) throws Exception {
        responseStream.write("HTTP/1.0 200 OK\n\n".getBytes());
        if (!params.containsKey("userName")) {
            // The form action is built from the request's host value.
            responseStream.write(new String("<html><head><title>Reflected XSS - Form</title></head><body><title>Enter username</title><body>Enter a username: <form action=\"http://"+host+"/A2_4/xss/?ReflextedXSS=/\"><input name=\"userName\"/><br /><input type=\"checkbox\" name=\"secure\"/> Sicher gegen XSS<br /><input type=\"Submit\" value=\"Senden\"/></form></body></html>").getBytes());
        } else {
            // A checked HTML checkbox submits "on"; an absent or different value takes the first
            // branch, which inserts the name as received, while "on" runs it through URLEncoder
            // with UTF-8, e.g. "<b>Ann Lee" becomes "%3Cb%3EAnn+Lee".
            if (!params.containsKey("secure") || !params.get("secure").equalsIgnoreCase("on"))
                responseStream.write(new String("<html><head><title>Reflected XSS - Response</title></head><body>Hello "+params.get("userName")+"<br><br><a href=\"http://downloads.example/software.exe\">Download software!</a></body></html>").getBytes());
            else
                responseStream.write(new String("<html><head><title>Reflected XSS - Response</title></head><body>Hello "+URLEncoder.encode(params.get("userName"), "UTF-8")+"<br><br><a href=\"http://downloads.example/software.exe\">Download software!</a></body></html>").getBytes());
        }
    }
}
