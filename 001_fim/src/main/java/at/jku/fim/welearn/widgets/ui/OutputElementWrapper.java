package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;

/**
 * A component that shows output elements built directly, such as those of the pages of other
 * objects.
 */
public class OutputElementWrapper extends AbstractComponent {

	private OutputElementContainer elements;

	/**
	 * Wraps the elements of the container.
	 */
	public OutputElementWrapper(OutputElementContainer elements) {
		this.elements = elements;
	}

	public String getComponentType() {
		return "outputelementwrapper";
	}

	public OutputElementIterator iterator() {
		return elements.iterator();
	}
}
