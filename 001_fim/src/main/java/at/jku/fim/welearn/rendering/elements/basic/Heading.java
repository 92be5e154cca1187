package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * Heading of the given level (rendered as h1, h2, ...), escaped like Text.
 */
public class Heading extends AbstractOutputElement {

	private int level;
	private String text;
	private Font font;
	private String cssClass;

	public Heading(int level, String text) {
		this.level = level;
		this.text = text;
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the Heading overload of render.
		renderer.render(this, writer);
	}

	public int getLevel() {
		return level;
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
}
