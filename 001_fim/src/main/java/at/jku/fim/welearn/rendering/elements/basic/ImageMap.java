package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

public class ImageMap extends AbstractOutputElement {

	private String name = null;
	private String source = null;

	/**
	 * @param name
	 */
	public ImageMap(String name) {
		// A null or empty map name is rejected with IllegalArgumentException, so getName never
		// returns null.
		if (name == null || name.length() < 1) {
			throw new IllegalArgumentException("Map name required");
		}
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the name of the image
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @param source
	 *            the name of the image
	 */
	public void setSource(String source) {
		this.source = source;
	}

	@Override
	public void accept(Renderer renderer, PrintWriter writer) {
		renderer.render(this, writer);
	}
}
