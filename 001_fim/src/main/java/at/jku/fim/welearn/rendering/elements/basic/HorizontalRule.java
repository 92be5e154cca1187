/*
 * Leaf element for a horizontal rule with a shading flag, size, width string and alignment; accept
 * hands it to the renderer's matching overload.
 */
package at.jku.fim.welearn.rendering.elements.basic;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

public class HorizontalRule extends AbstractOutputElement {

	private boolean noshade = false;

	/**
	 * Starts at -1 until set; setSize stores any value without a range check.
	 */
	private int size = -1;

	private String width;

	/**
	 * No default, so it stays null until setAlign is called, unlike Cell, which starts at
	 * STANDARD.
	 */
	private HorizontalAlign align;

	public HorizontalRule() {
	}

	public HorizontalRule(boolean noshade, int size, String width) {
		setNoshade(noshade);
		setSize(size);
		// A null width is simply not applied, which for a new rule leaves the field null anyway.
		if (width != null) {
			setWidth(width);
		}
	}

	public boolean isNoshade() {
		return noshade;
	}

	public void setNoshade(boolean noshade) {
		this.noshade = noshade;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	/**
	 * @return the align
	 */
	public HorizontalAlign getAlign() {
		return align;
	}

	/**
	 * @param align
	 *            the align to set
	 */
	public void setAlign(HorizontalAlign align) {
		this.align = align;
	}

	@Override
	public void accept(Renderer renderer, PrintWriter writer) {
		renderer.render(this, writer);

	}
}
