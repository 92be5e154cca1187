/*
 * Renders a wrapper component by copying each element its iterator yields straight into the target
 * container, with no surrounding markup and no use of the skip flag.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.OutputElementIterator;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.OutputElementWrapper;

public class OutputElementWrapperUI implements ComponentUI {
	@Override
	public void render(OutputElementContainer container, Component component, boolean skipCssClassAndStyle) {
		if (component == null || !component.isVisible()) {
			return;
		}
		if (!(component instanceof OutputElementWrapper)) {
			return;
		}

		OutputElementWrapper oelWrapper = (OutputElementWrapper) component;
		OutputElementIterator iterator = oelWrapper.iterator();
		// A null, invisible or non-wrapper component, or a null iterator, adds nothing to the
		// container.
		if (iterator == null) {
			return;
		}
		while (iterator.hasNext()) {
			container.addElement(iterator.next());
		}
	}
}
