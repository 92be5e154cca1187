package at.jku.fim.welearn.widgets.terminal;

import at.jku.fim.welearn.widgets.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * A file of the server, served by an application.
 */
public class FileResource implements ApplicationResource {

	private static final Logger LOGGER = Logger.getLogger(FileResource.class);

	private File file;

	private Application application;

	private boolean asAttachment;

	/**
	 * @param asAttachment
	 *            whether the browser should save the file instead of showing it
	 */
	public FileResource(File file, Application application, boolean asAttachment) {
		this.file = file;
		this.application = application;
		this.asAttachment = asAttachment;
	}

	public Application getApplication() {
		return application;
	}

	public String getFilename() {
		return file.getName();
	}

	public String getMIMEType() {
		return FileTypeResolver.getMIMEType(file.getName());
	}

	/**
	 * Opens the file, or returns null if it cannot be read.
	 */
	public InputStream getStream() {
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			LOGGER.error("Cannot read " + file, e);
			return null;
		}
	}

	public boolean isAttachment() {
		return asAttachment;
	}

}
