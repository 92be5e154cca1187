package at.jku.fim.welearn.widgets.terminal;

/**
 * A resource found under a URL of its own.
 */
public class ExternalResource implements Resource {

	private String url;

	public ExternalResource(String url) {
		this.url = url;
	}

	/**
	 * Returns the URL of the resource.
	 */
	public String getURL() {
		return url;
	}

	public String toString() {
		return url;
	}

}
