/*
 * Serves one path like the plain echo page, but before running "cmd /C echo" with the request's
 * "param" value it truncates the command at the first shell operator. Output lines are collected,
 * joined with "<br>" and written between the fixed page head and the closing tags.
 */
package at.jku.fim.simplewebserver.application.A1_2;

import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Scanner;

public class SecureCmdEchoApp extends ApplicationBase {

    public SecureCmdEchoApp(SimpleWebServer webserver) {
        super(webserver);
    }

    @Override
    public boolean handlesRequest(String host, String path) {
        // Case-insensitive exact match; the trailing slash is required.
        return path.equalsIgnoreCase("/A1_2/SecureCmdEchoApp/");
    }

    @Override
    public void doApplication(OutputStream out, String host, String path, Cookie cookie, HashMap<String, String> params) throws Exception {

        out.write("HTTP/1.0 200 OK\n".getBytes());
        out.write("\n".getBytes());

        String page =
            "<html>\n"
            + "\t<head>\n"
            + "\t\t<title>JKU Linz | KV WebSecurity | A1_2: OS command injection</title>\n"
            + "\t\t<style type=\"text/css\">\n"
            + "\t\t\t* {\n"
            + "\t\t\t\tcolor: #0000a0;\n"
            + "\t\t\t\tfont-family: Verdana,Geneva,Arial,Helvetica,sans-serif;\n"
            + "\t\t\t}\n"
            + "\t\t</style>\n"
            + "\t</head>\n"
            + "\t<body>\n"
            + "\t\t<h2><u>A1_2: OS command injection</u></h2>\n"
            + "\t\t<h4>Ausgabe des Echo-Befehls:</h4><br>";
        out.write(page.getBytes());

        String cmd = "cmd /C echo " + params.get("param");
        
        // cut the command off at the first shell operator (&, |, <, >, ^ or line break)
        if(cmd.matches("(?s).*[&|<>^\\r\\n].*")) {
        	// "(?s)" in the check above lets "." span line breaks, so multi-line values are
        	// matched too; the split limit of 2 keeps only the text before the first operator,
        	// e.g. "cmd /C echo hi & dir" becomes "cmd /C echo hi ".
        	cmd = cmd.split("[&|<>^\\r\\n]", 2)[0];
        }
        
        // execute the command
        Process p = Runtime.getRuntime().exec(cmd);
        Scanner sc = new Scanner(p.getInputStream());

        String output = "";
        try {
            while (sc.hasNext()) {
                output += (sc.nextLine() + "<br>\n");
            }
        } finally {
            // Runs even when reading throws: the streams are closed and waitFor blocks until the
            // process has exited.
            sc.close();
            p.getOutputStream().close();
            p.getErrorStream().close();
            p.waitFor();
        }

        out.write(output.getBytes());
        out.write((
            "\n"
            + "\t</body>\n"
            + "</html>")
        .getBytes());
    }
}
