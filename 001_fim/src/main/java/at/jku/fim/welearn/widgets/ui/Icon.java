package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.terminal.Resource;

/**
 * A component that shows an image, with its description as alternative text.
 */
public class Icon extends AbstractComponent {

	public Icon() {
	}

	public Icon(Resource icon) {
		setIcon(icon);
	}

	public String getComponentType() {
		return "icon";
	}
}
