package at.jku.fim.welearn.widgets.terminal;

/**
 * A file of the theme, such as an icon, found under the resource path of the platform by its id (e.g.
 * {@code "filemanager/cut_32x32.gif"}).
 */
public class ThemeResource implements Resource {

	/**
	 * The path of the file below the resource path.
	 */
	private String resourceId;

	public ThemeResource(String resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Returns the path of the file below the resource path.
	 */
	public String getResourceId() {
		return resourceId;
	}

	public String toString() {
		return resourceId;
	}

}
