package at.jku.fim.welearn.system.subsystem;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A part of the system that the kernel starts with the servlet and that may answer requests
 * while it runs, before they reach the system objects.
 */
public interface ServiceSubsystem {

	/**
	 * Starts the subsystem.
	 *
	 * @param config the configuration of the kernel servlet.
	 */
	public void startup(ServletConfig config);

	/**
	 * Asks the subsystem to stop.
	 */
	public void shutdown();

	/**
	 * @return true while the subsystem still wants to see the requests.
	 */
	public boolean isRunning();

	/**
	 * Offers a request to the subsystem.
	 *
	 * @return true if the subsystem has answered the request, false if the kernel handles it.
	 */
	public boolean service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;
}
