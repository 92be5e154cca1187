package at.jku.fim.welearn.widgets.util;

import at.jku.fim.welearn.widgets.terminal.UploadStream;

import java.io.InputStream;

/**
 * A very simple implementation of an UploadStream.
 * 
 */
public class BasicUploadStream implements UploadStream {

	/**
	 * All four fields are assigned only in the constructor. There is no setter, so the values
	 * never change after creation.
	 */
	private String streamName = null;
	private String contentName = null;
	private InputStream inputStream = null;
	private String contentType = null;
	
	/** Creates a new BasicUploadStream. 
	 * 
	 * @param streamName The field name of the stream
	 * @param contentName The file name of the stream.
	 * @param contentType The content type (MIME) of the upload stream
	 * @param is The input stream with the corresponding data/file.
	 */
	public BasicUploadStream(String streamName, 
			String contentName, 
			String contentType, 
			InputStream is) {
		this.streamName = streamName;
		this.contentName = contentName;
		this.contentType = contentType;
		// The caller's stream is stored as is. Every getStream call returns this same instance, so
		// bytes read by one caller are gone for the next.
		this.inputStream = is;
	}
	
	/**
	 * Get the field name of the stream.
	 */
	@Override
	public String getStreamName() {
		return this.streamName;
	}

	/**
	 * Get the stream which contains the uploaded data.
	 */
	@Override
	public InputStream getStream() {
		return this.inputStream;
	}

	/** Returns the MIME type of the current upload stream. */
	@Override
	public String getContentType() {
		return this.contentType;
	}

	/** Returns the name of the file that was uploaded. */
	@Override
	public String getContentName() {
		return this.contentName;
	}

}
