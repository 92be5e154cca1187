package at.jku.fim.welearn.widgets.terminal;

import java.io.InputStream;

/**
 * A file sent with a request, as handed to the component that receives it.
 */
public interface UploadStream {

	/**
	 * Returns the name of the request parameter that carried the file.
	 */
	public String getStreamName();

	/**
	 * Returns the contents of the file.
	 */
	public InputStream getStream();

	/**
	 * Returns the MIME type the browser sent for the file.
	 */
	public String getContentType();

	/**
	 * Returns the name of the file on the sender's side.
	 */
	public String getContentName();

}
