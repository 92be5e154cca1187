package at.jku.fim.welearn.widgets.terminal;

import at.jku.fim.welearn.widgets.Application;

import java.io.InputStream;

/**
 * A resource served by an application itself.
 * <p>
 * Its reference is a data reference to {@code Application.getRelativeLocation(resource)}; a request for that
 * reference is answered with the stream, MIME type and disposition of the resource.
 */
public interface ApplicationResource extends Resource {

	/**
	 * Returns the application that serves this resource.
	 */
	public Application getApplication();

	/**
	 * Returns the file name under which the resource is served.
	 */
	public String getFilename();

	/**
	 * Returns the MIME type of the resource.
	 */
	public String getMIMEType();

	/**
	 * Opens the contents of the resource, or returns null if they are not available.
	 */
	public InputStream getStream();

	/**
	 * Whether the browser should save the resource instead of showing it.
	 */
	public boolean isAttachment();

}
