/*
 * An ordered list of MenuItem entries with no title or target, drawn through the renderer's
 * Toolbar overload. Items are added without a null check and read back through MenuItemIterator.
 */
package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A toolbar is a special kind of a menu.
 * 
 */
public class Toolbar extends AbstractOutputElement {

	private Collection menuItems = new ArrayList();

	public Toolbar() {

	}

	public void addItem(MenuItem item) {
		menuItems.add(item);
	}

	public MenuItemIterator iterator() {
		return new MenuItemIterator(menuItems.iterator());
	}

	public void accept(Renderer renderer, PrintWriter output) {
		renderer.render(this, output);
	}
}
