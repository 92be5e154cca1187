package at.jku.fim.welearn.widgets.terminal;

import java.net.FileNameMap;
import java.net.URLConnection;

/**
 * Finds the MIME type of a file from its name, and holds the icons shown for files and folders that have none of
 * their own.
 */
public class FileTypeResolver {

	/**
	 * The type of files whose type is not known.
	 */
	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	/**
	 * The icon of a file without one of its own.
	 */
	public static final Resource DEFAULT_ICON = new ThemeResource("widgets/common/file.gif");

	/**
	 * The icon of a folder without one of its own.
	 */
	public static final Resource DEFAULT_FOLDER_ICON = new ThemeResource("widgets/common/folder.gif");

	private FileTypeResolver() {
	}

	/**
	 * Returns the MIME type for a file name or a bare extension (such as "pdf"), or {@link #DEFAULT_MIME_TYPE} if
	 * it is not known.
	 */
	public static String getMIMEType(String fileName) {
		if (fileName == null) {
			return DEFAULT_MIME_TYPE;
		}
		String extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		FileNameMap types = URLConnection.getFileNameMap();
		String type = types.getContentTypeFor("file." + extension);
		return type == null ? DEFAULT_MIME_TYPE : type;
	}

}
