package at.jku.fim.simplewebserver.application.A6_12;

import at.jku.fim.simplewebserver.SimpleWebServer;
import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;
import at.jku.fim.simplewebserver.cookie.CookieManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * A6_12 - A6 security misconfiguration
 * too extensive error messages
 * secure activity
 */
public class A6_12_secure extends ApplicationBase {
	
	public A6_12_secure(SimpleWebServer server) {
		super(server);
	}
	
	/**
	 * all requests to urls beginning with /A6_12/secure
	 * are handled by this class
	 */
	@Override
	public boolean handlesRequest(String host, String path) {
		return path.startsWith("/A6_12/secure");
	}
	
	@Override
	public void doApplication(final OutputStream responseStream, final String host, final String path, Cookie cookie, HashMap<String, String> params) throws Exception {
		
		responseStream.write("HTTP/1.0 200 OK\n".getBytes());
		if(cookie != null)
			responseStream.write(CookieManager.getSetCookieHeader(cookie).getBytes());
		
		String action = params.get("action");
		
		if(action != null) {			
			if(action.equalsIgnoreCase("download")) {	
				serveFile(responseStream, host, params.get("file"));
			}
		}
		else {
			StringBuilder sb = new StringBuilder();
    		sb.append("\n");
    		sb.append("<a href='?action=download&file=file_1.txt'>Download document</a>");
    		
    		writeHtml(responseStream, "Index page", sb.toString());
		}
	}
	
	private void writeHtml(OutputStream responseStream, String title, String content) throws IOException {
		
		StringBuilder sb = new StringBuilder();
		sb.append("\n<html>\n<head>\n");
		sb.append("<title>");
		sb.append(title);
		sb.append("</title>\n");
		sb.append("</head>\n<body style='margin: 10px;'>");
		sb.append("<h1 style='background-color: #002eb8; color: #fff; padding: 10px;'>LVA Web security - Aufgabe A6-12: Too extensive error messages</h1>");
		sb.append("<div style='margin: 5px;'>");
		sb.append(content);
		sb.append("</div>");
		sb.append("<p style='background-color: #002eb8; color: #fff; padding: 5px 10px;'>Max Mustermann - 0000000</p>");
		sb.append("\n</body>\n</html>\n");
		
		responseStream.write(sb.toString().getBytes());
	}
	
	private boolean checkFilename(String filename) {
		
		if(filename == null)
			return false;
		
		return filename.startsWith("file_");
	}
	
	private boolean isInsideRoot(String fileRoot, File file) throws IOException {
		String root = new File(fileRoot).getCanonicalPath();
		return file.getCanonicalPath().startsWith(root + File.separator);
	}
	
	private void printError(OutputStream responseStream) {
				
		StringBuilder sb = new StringBuilder();
		sb.append("<h2>Es ist ein Problem aufgetreten</h2>");
		sb.append("<p>Unser Team wurde darüber informiert und wird sich bemühen das Problem so schnell wie möglich zu beheben.</p>");
		sb.append("<p>Für weitere Fragen erreichen Sie unseren Support unter support@example.com</p>");
		
		try {
			writeHtml(responseStream, "An error occured", sb.toString());
		} catch (Exception e) {
			//writing the error page failed, nothing more can be done
		}
	}
	
	private void serveFile(final OutputStream responseStream, final String host, String filename) throws IOException {
		
		try {
			//check filename if valid
			if(!checkFilename(filename)) {
				//illegal filename, maybe it is an attack
				printError(responseStream);
				return;
			}
			
			String fileRoot = getServer().getBaseDir(host) + File.separator 
					+ "A6_12" + File.separator + "files";
			
			//construct the absolute path of the file
			File file = new File(fileRoot + File.separator + filename);
			
			//the file has to stay inside the files directory
			if(!isInsideRoot(fileRoot, file)) {
				printError(responseStream);
				return;
			}
			
			//test if file exists
			if(!file.exists()) {
				printError(responseStream);
				return;
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("Content-Type: application/octet-stream");
			sb.append('\n');
			sb.append("Content-Length: " + file.length());
			sb.append('\n');
			sb.append("Content-Disposition: attachment; filename=" + filename);
			sb.append("\n\n");
			
			//open the file specified by filename
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
			
			//send a http header
			responseStream.write(sb.toString().getBytes());
			
			//read the requested file byte for byte
			int b;
			while((in != null) && ((b = in.read()) != -1)) {	
				responseStream.write(b);
			}	
			
			} finally {
				in.close();
			}
			responseStream.flush();
		}
		//log the details of a null pointer exception, show only a generic message
		catch (NullPointerException e) {
			
			StringBuilder sb = new StringBuilder();
			sb.append("<h2>");
			sb.append(e.getClass().toString());
			sb.append("</h2>");
			
			for (StackTraceElement elem : e.getStackTrace()) {
				sb.append(elem.toString());
				sb.append("<br />");
			}
			
			//log the error stack
			Logger.getLogger("some_logger").fine(sb.toString());
			//write default error message
			printError(responseStream);
		}
	}
}
