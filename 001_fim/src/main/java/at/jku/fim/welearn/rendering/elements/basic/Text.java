package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * Plain text. The engines escape it and wrap it in a span when it has a CSS class or a font;
 * null or empty text renders nothing.
 */
public class Text extends AbstractOutputElement {

	private String text;
	private Font font;
	private String cssClass;

	public Text(String text) {
		this.text = text;
	}

	public Text(String text, Font font) {
		this(text);
		this.font = font;
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the Text overload of render.
		renderer.render(this, writer);
	}

	public String getText() {
		return text;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public String getCssClass() {
		return cssClass;
	}

	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}
}
