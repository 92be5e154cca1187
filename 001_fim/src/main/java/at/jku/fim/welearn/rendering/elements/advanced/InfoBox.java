package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElementContainer;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * A InfoBox contains other user interface elements. It can contain a Title and
 * a Toolbar which will be automatically displayed over the other elements. A
 * InfoBox can be used where another UI element, which provides more information
 * on the context of the selected UI element, is needed. The content of the box
 * depends on the selected UI element.
 * 
 */
public class InfoBox extends AbstractOutputElementContainer {

	private String Title;

	private Container container = new Container();

	private Toolbar toolbar;

	public InfoBox() {

	}

	public InfoBox(String title) {
		setTitle(title);
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public OutputElementIterator iterator() {
		return container.iterator();
	}

	public void addElement(OutputElement element) {
		container.addElement(element);
	}

	/**
	 * @return Returns the toolbar.
	 */
	public Toolbar getToolbar() {
		return toolbar;
	}

	/**
	 * @param toolbar
	 *                    The toolbar to set.
	 */
	public void setToolbar(Toolbar toolbar) {
		this.toolbar = toolbar;
	}

	public void accept(Renderer renderer, PrintWriter output) {
		renderer.render(this, output);
	}
}
