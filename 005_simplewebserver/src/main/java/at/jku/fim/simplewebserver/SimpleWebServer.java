/*
 * A single-threaded HTTP/1.0 server run as a Thread: init opens a plain or TLS server socket, and
 * run accepts one connection at a time and passes it to processRequest. processRequest parses the
 * request line and headers, attaches or renews a session cookie and splits query parameters. It
 * then offers the request to each registered application in order and otherwise serves a file from
 * a per-host directory. init must be called before start or isServeSSL, because both use
 * serverSocket.
 */
package at.jku.fim.simplewebserver;

import at.jku.fim.simplewebserver.application.ApplicationBase;
import at.jku.fim.simplewebserver.cookie.Cookie;
import at.jku.fim.simplewebserver.cookie.CookieManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;

public class SimpleWebServer extends Thread {
    private ServerSocket serverSocket;
	private String ip = "127.0.0.1";
    private int port = 8080;
	
    /**
     * A Vector, so concurrent additions are synchronized; insertion order is the order in which
     * applications are asked to handle a request.
     */
    private List<ApplicationBase> applications = new Vector<ApplicationBase>();
    
    // bean methods
    public String getIP() {
    	return ip;
    }
    public void setIP(String ip) {
    	this.ip = ip;
    }
    
    public int getPort() {
    	return port;
    }
    public void setPort(int port) {
    	this.port = port;
    }
    
    public boolean isServeSSL() {
    	// Throws NullPointerException before a successful init, because serverSocket is still null
    	// then.
    	return SSLServerSocket.class.isAssignableFrom(serverSocket.getClass());
    }
    
    public void addApplication(ApplicationBase app) {
    	applications.add(app);
    }

    /**
     * A null keyStoreName selects a plain socket. Otherwise the key store file is loaded with
     * keyStorePassword, and its keys are unlocked with ctPassword to build a TLS socket. A backlog
     * of 0 makes the platform use its default queue length.
     */
    public void init(String keyStoreName, char[] keyStorePassword, char[] ctPassword) throws IOException {
    	if (keyStoreName == null) {
    		// create unencrypted socket
            serverSocket = new ServerSocket(port, 0,InetAddress.getByName(ip));
    	}
        else {
    		try {
    			// create encrypted socket
    			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
	            FileInputStream ksStream = new FileInputStream(keyStoreName);
	            try {
	                ks.load(ksStream, keyStorePassword);
	            } finally {
	                // Closed in finally, so the file handle is released even when the password is
	                // wrong or the store cannot be read.
	                ksStream.close();
	            }

	            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
	            kmf.init(ks, ctPassword);

	            SSLContext sc = SSLContext.getInstance("TLS");
	            // Null trust managers and random source make the context use the platform
	            // defaults.
	            sc.init(kmf.getKeyManagers(), null, null);

	            SSLServerSocketFactory ssf = sc.getServerSocketFactory();
	            serverSocket = ssf.createServerSocket(getPort(), 0, InetAddress.getByName(ip));
    		} catch (Exception e) {
    	       	System.err.println("Error initializing SSL socket");
    	        e.printStackTrace();
    	        
    	        // Every failure leaves serverSocket null and is rethrown as IOException, so
    	        // callers handle only that type.
    	        serverSocket = null;
    	        throw new IOException("Error initializing SSL socket", e);
    		}
    	}
    }

    @Override
    public void run() {
        // The interrupt flag is checked only between connections, so a thread blocked in accept
        // keeps waiting for the next client.
        while (!Thread.interrupted()) {
            try {
                Socket sock = serverSocket.accept();
                try {
                    processRequest(sock);
                } finally {
                    // Closed in finally, so each connection is released even when processRequest
                    // throws; an IOException is logged and the loop moves on to the next client.
                    sock.close();
                }
            } catch (IOException e) {
                System.err.println(e.toString());
            }
        }
    }

    public void processRequest(Socket sock) throws IOException {
        BufferedReader requestStream = new BufferedReader(new InputStreamReader(sock.getInputStream()));
        OutputStream responseStream = sock.getOutputStream();
        // Expects a line such as "GET /dir/page?a=1 HTTP/1.0". A null line at end of stream, or a
        // line with one token, makes the tokenizer throw, which gives the 400 reply.
        String request = requestStream.readLine();
        String method = null;
        String path = null;
        String host = null;
        
        try {
            StringTokenizer tokenizer = new StringTokenizer(request, " ");
            method = tokenizer.nextToken();
            path = tokenizer.nextToken();
        } catch (Exception e) {
        	responseStream.write("HTTP/1.0 400 Bad Request\n\n".getBytes());
        	responseStream.close();
        	return;
        }

        // only handle GET requests
        if (method.equals("GET")) {
	        // read the rest of the request header
	    
		    Cookie cookie = null;
		    
		    String line = requestStream.readLine();
		    // Headers end at the first empty line or at end of stream; if several Cookie or Host
		    // lines appear, the last one wins.
		    while (line != null && line.length() > 0) {
		    	if (CookieManager.isCookieHeader(line)) {
		    		cookie = CookieManager.parseCookieHeader(line);
		    	}
		    	else if (HostManager.isHostHeader(line)) {
		    		host = HostManager.parseHostHeader(line);
		    	}
		    	
		    	line = requestStream.readLine();
		    }
		    
		    
		    // check for cookie
		    cookie = SessionManager.findSessionCookie(cookie);
		    // findSessionCookie has already turned an unknown cookie into null. Such a client gets
		    // a new cookie for the server IP that is valid for one year and scoped to the
		    // directory of the path, e.g. "/app/page?x=1" gives "/app/".
		    if (cookie == null) {
		    	// add new cookie
		    	GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT+01:00"));
			    gc.setTime(new Date());
			    gc.add(Calendar.YEAR, 1);
			    cookie = SessionManager.newSessionCookie(ip, path.substring(0, path.lastIndexOf('/') + 1), gc.getTime(), false);
		    }
		    else if (cookie.getExpires() != null) {
		    	// update expire date
		    	GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT+01:00"));
			    gc.setTime(new Date());
			    gc.add(Calendar.YEAR, 1);
		    	// A known session that has an expiry gets it moved to one year from now on every
		    	// request.
		    	cookie.setExpires(gc.getTime());
		    }

		    try {
		    	// parse params
				HashMap<String, String> params = new HashMap<String, String>();
				String requestPath = path;

				// Without a '?' the params map stays empty, not null, and requestPath is the whole
				// path.
				int start = path.indexOf('?');
				if (start >= 0) {
					params = new HashMap<String, String>();
					requestPath = path.substring(0, start);
					
					String requestParams = path.substring(start + 1);
					
					StringTokenizer tokenizer = new StringTokenizer(requestParams, "&");
					while (tokenizer.hasMoreTokens()) {
						String name = tokenizer.nextToken();
						String value = "";
						int pos = name.indexOf('=');
						// A token without '=', or one starting with '=', keeps the whole token as
						// its name with an empty value: "flag" gives flag="". A repeated name
						// keeps its last value.
						if (pos > 0) {
							value = name.substring(pos + 1);
							name = name.substring(0, pos);
						}
						
						params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));							
					}					
				}
		    
				// try if applications can handle it
				Iterator<ApplicationBase> app = applications.listIterator();
				boolean handled = false;
				// The first application whose handlesRequest returns true gets the request, and
				// later ones are not asked.
				while (app.hasNext() && !handled) {
					ApplicationBase cur = app.next();
					if (cur.handlesRequest(host, requestPath)) {
						handled = true;
						cur.doApplication(responseStream, host, requestPath, cookie, params);
					}
				}

				if (!handled) {
					// otherwise serve via file
	            	serveFile(responseStream, host, requestPath, cookie);
				}
		    } catch (Exception e) {
		    	// An exception from decoding, an application or serveFile gives 500, with the
		    	// exception text as the body.
		    	responseStream.write("HTTP/1.0 500 Internal Server Error\n\n".getBytes());
		    	responseStream.write(e.toString().getBytes());
		    }
        } else {
            // Any method other than GET gets 501 before its headers are read.
            responseStream.write("HTTP/1.0 501 Not Implemented\n\n".getBytes());
        }

        responseStream.close();
    }
    
    public String getBaseDir(String host) {
    	String res = System.getProperty("user.dir") + File.separator;
    	if (host != null) {
    		// for each different host header we use a different folder
    		// with the host header as name
    		res += host.replace('.', '_').replace(':', '-');
    	}
    	
    	return res;
    }

    public void serveFile(OutputStream responseStream, String host, String path, Cookie cookie) throws Exception {
    	BufferedInputStream file = null;
        BufferedOutputStream out = new BufferedOutputStream(responseStream);
        int curByte = -1;

        // try to read the file from the local webserver directory
        try {
            String filename = getBaseDir(host) + path;
            // A path ending in "/" serves that directory's index.html.
            if (filename.endsWith("/")) {
                filename += "index.html";
            }
            
            String baseDir = new File(getBaseDir(host)).getCanonicalPath();
            String basePrefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
            File requested = new File(filename).getCanonicalFile();
            // Both paths are canonicalised, so ".." segments are resolved before the prefix check;
            // a target outside the host's base directory gets the same 404 as a missing file.
            if (!requested.getPath().equals(baseDir) && !requested.getPath().startsWith(basePrefix)) {
                throw new FileNotFoundException(filename);
            }
            
            file = new BufferedInputStream(new FileInputStream(requested));
            // The file is opened and its first byte read before any header is written, so a file
            // that cannot be opened still produces a clean 404.
            curByte = file.read();
        } catch (FileNotFoundException e) {
        	out.write("HTTP/1.0 404 Not Found\n\n".getBytes());
        	out.flush();
            return;
        }

        try {
        out.write("HTTP/1.0 200 OK\n".getBytes());

        if (cookie != null) {
        	out.write(CookieManager.getSetCookieHeader(cookie).getBytes());
        }
        out.write("\n".getBytes());

        // curByte already holds the first byte, so an empty file yields only the headers.
        while (curByte != -1) {
            out.write(curByte);
            curByte = file.read();
        }
        out.flush();
        } finally {
        // file is non-null here, because every path where opening failed has already returned or
        // thrown.
        file.close();
        }
    }
}
