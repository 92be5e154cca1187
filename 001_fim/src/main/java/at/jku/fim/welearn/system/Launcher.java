package at.jku.fim.welearn.system;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;

import javax.servlet.SessionTrackingMode;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the platform in an embedded Jetty on the exploded web application folder (the Kernel
 * resolves its files through <code>getRealPath</code>), at <code>http://localhost:PORT/welearn</code>.
 * <br>
 * Arguments: the web application folder (default <code>001_fim/src/main/webapp</code>) and the
 * port (default 8080).
 * <br>
 * The Kernel refuses to start without <code>conf/user.config</code>, which the configuration tool
 * writes. On a first run without that file, it is written from <code>conf/user.config.template</code>
 * with the object store, uploads, logs and the auditing database under the folder's
 * <code>WEB-INF/data</code>.
 */
public class Launcher {

	static final String USER_CONFIG = "conf/user.config";
	static final String USER_CONFIG_TEMPLATE = "conf/user.config.template";
	/**
	 * Stands for the web application folder in the template.
	 */
	static final String WEBAPP_PLACEHOLDER = "@WEBAPP@";

	public static void main(String[] args) throws Exception {
		File webapp = new File(args.length > 0 ? args[0] : "001_fim/src/main/webapp").getCanonicalFile();
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;

		if (writeFirstRunConfiguration(webapp)) {
			System.out.println("First run: " + new File(webapp, USER_CONFIG) + " written from " + USER_CONFIG_TEMPLATE);
		}
		Server server = createServer(webapp, port);
		server.start();
		System.out.println("WeLearn runs at http://localhost:" + port + "/welearn");
		server.join();
	}

	/**
	 * Writes <code>conf/user.config</code> from its template if it does not exist yet.
	 *
	 * @return true if the file was written
	 */
	public static boolean writeFirstRunConfiguration(File webapp) throws IOException {
		File userConfig = new File(webapp, USER_CONFIG);
		if (userConfig.exists()) {
			return false;
		}
		String template = new String(Files.readAllBytes(new File(webapp, USER_CONFIG_TEMPLATE).toPath()), StandardCharsets.UTF_8);
		String folder = webapp.getAbsolutePath().replace('\\', '/');
		Files.write(userConfig.toPath(), template.replace(WEBAPP_PLACEHOLDER, folder).getBytes(StandardCharsets.UTF_8));
		return true;
	}

	/**
	 * Creates the server for the web application folder, listening on the loopback interface; port 0
	 * takes a free port.
	 */
	public static Server createServer(File webapp, int port) {
		Server server = new Server(new InetSocketAddress("localhost", port));
		WebAppContext context = new WebAppContext(webapp.getAbsolutePath(), "/");
		// The platform's classes and libraries come from the class path, not from WEB-INF.
		context.setParentLoaderPriority(true);
		// The Kernel's links carry no session id, so the session is kept in a cookie only (a new
		// session on a data link is then redirected to the servlet, as the Kernel intends).
		context.getSessionHandler().setSessionTrackingModes(EnumSet.of(SessionTrackingMode.COOKIE));
		// A Kernel that cannot start (a failing setup script, a missing start object) stops the start.
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		// Ctrl-C stops the web application, so the Kernel shuts auditing down and its database closes.
		server.setStopAtShutdown(true);
		return server;
	}
}
