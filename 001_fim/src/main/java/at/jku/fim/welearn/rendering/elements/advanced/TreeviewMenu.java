/*
 * An AbstractMenu with one extra integer, minYValue, for the renderer to read. It stays 0 unless
 * the two-argument constructor or the setter assigns it.
 */
package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * A menu shown as a tree view.
 * 
 */
public class TreeviewMenu extends AbstractMenu {

	private int minYValue;

	public TreeviewMenu() {

	}

	public TreeviewMenu(String title) {
		super(title);
	}

	/**
	 * Chains to the title constructor first, then stores minYValue.
	 */
	public TreeviewMenu(String title, int minYValue) {
		this(title);
		this.minYValue = minYValue;
	}

	public void accept(Renderer renderer, PrintWriter output) {
		renderer.render(this, output);
	}

	public int getMinYValue() {
		return minYValue;
	}

	public void setMinYValue(int minYValue) {
		this.minYValue = minYValue;
	}
}
