package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.terminal.Resource;

/**
 * A button shown as its icon, with the caption below it.
 */
public class ImageButton extends Button {

	public ImageButton(Resource icon, String caption) {
		super(caption);
		setIcon(icon);
	}

	public ImageButton(Resource icon, String caption, Button.ClickListener listener) {
		super(caption, listener);
		setIcon(icon);
	}

	public ImageButton(Resource icon, String caption, Object target, String methodName) {
		super(caption, target, methodName);
		setIcon(icon);
	}
}
