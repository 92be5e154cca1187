/*
 * Holds the attributes of one image tag in plain fields. A Renderer reads them through the getters
 * once accept hands it this object, so the element writes no markup itself.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * Image reference. Width and height are kept as strings, so they may be pixels or percentages;
 * unset (null or empty) attributes are left out of the tag.
 */
public class Image extends AbstractOutputElement {

	private String source;
	private String alternativeText;
	private String onMouseOver;
	private String style;
	private String cssClass;
	private String mapName;
	private String width;
	private String height;

	/**
	 * Every field starts null, so each attribute counts as unset until a constructor or setter
	 * fills it.
	 */
	public Image() {
		super();
	}

	public Image(String source) {
		this.source = source;
	}

	public Image(String source, String alternativeText) {
		this(source);
		this.alternativeText = alternativeText;
	}

	/**
	 * Width and height go through the int setters, so new Image("a.png", 100, 50) stores the
	 * strings "100" and "50".
	 */
	public Image(String source, int width, int height) {
		this(source);
		setWidth(width);
		setHeight(height);
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the Image overload of render.
		renderer.render(this, writer);
	}

	/**
	 * String.valueOf gives the decimal text of the number, e.g. 100 becomes "100". The String
	 * overload below stores any text as it is, such as "50%".
	 */
	public void setWidth(int width) {
		this.width = String.valueOf(width);
	}

	public void setHeight(int height) {
		this.height = String.valueOf(height);
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getAlternativeText() {
		return alternativeText;
	}

	public void setAlternativeText(String alternativeText) {
		this.alternativeText = alternativeText;
	}

	public String getOnMouseOver() {
		return onMouseOver;
	}

	public void setOnMouseOver(String onMouseOver) {
		this.onMouseOver = onMouseOver;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getCssClass() {
		return cssClass;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public String getWidth() {
		return width;
	}

	/**
	 * This overload and setWidth(int) write the same field, so the later call wins.
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
}
