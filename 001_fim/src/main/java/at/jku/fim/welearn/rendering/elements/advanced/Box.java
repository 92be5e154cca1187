/*
 * Groups output elements under an optional title. Elements go into an inner Container, iterator
 * returns them in that container's order, and accept hands the box itself to the renderer's Box
 * overload.
 */
package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElementContainer;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * A Box contains other user interface elements and may have a title.
 * 
 */
public class Box extends AbstractOutputElementContainer {
	private Container container = new Container();

	private String title;

	public Box() {

	}

	public Box(String title) {
		super();
		setTitle(title);
	}

	/**
	 * These convenience constructors add the given element as the first child.
	 */
	public Box(String title, OutputElement element) {
		super();
		setTitle(title);
		container.addElement(element);
	}

	public Box(OutputElement element) {
		super();
		container.addElement(element);
	}

	public OutputElementIterator iterator() {
		return container.iterator();
	}

	public void addElement(OutputElement element) {
		container.addElement(element);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Passing this selects the renderer overload for Box.
	 */
	public void accept(Renderer renderer, PrintWriter output) {
		renderer.render(this, output);
	}
}
