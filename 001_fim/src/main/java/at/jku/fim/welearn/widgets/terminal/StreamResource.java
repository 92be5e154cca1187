package at.jku.fim.welearn.widgets.terminal;

import at.jku.fim.welearn.widgets.Application;

import java.io.InputStream;

/**
 * Contents made on demand by a stream source, served by an application under a file name.
 */
public class StreamResource implements ApplicationResource {

	private StreamSource source;

	private String filename;

	private Application application;

	public StreamResource(StreamSource source, String filename, Application application) {
		this.source = source;
		this.filename = filename;
		this.application = application;
	}

	public Application getApplication() {
		return application;
	}

	public String getFilename() {
		return filename;
	}

	public String getMIMEType() {
		return FileTypeResolver.getMIMEType(filename);
	}

	/**
	 * Returns a new stream from the source for each request.
	 */
	public InputStream getStream() {
		return source.getStream();
	}

	public boolean isAttachment() {
		return false;
	}

	/**
	 * Makes the contents of a stream resource.
	 */
	public interface StreamSource {

		/**
		 * Returns a new stream of the contents, or null if there are none.
		 */
		public InputStream getStream();

	}

}
