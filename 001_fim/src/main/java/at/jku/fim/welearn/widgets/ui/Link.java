package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.terminal.Resource;

/**
 * A link to a resource, opened in the browser window of the target name (the same window if there
 * is none) with the target size and border code.
 */
public class Link extends AbstractComponent {

	private Resource resource;
	private String targetName;
	private int targetWidth = -1;
	private int targetHeight = -1;
	private int targetBorder = Window.BORDER_DEFAULT;

	public Link() {
	}

	public Link(String caption, Resource resource) {
		setCaption(caption);
		this.resource = resource;
	}

	public String getComponentType() {
		return "link";
	}

	/**
	 * The renderer reads the window of a link as the window it leads to, which is never the window
	 * that contains it: a link leads to its resource.
	 */
	public Window getWindow() {
		return null;
	}

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
		requestRepaint();
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
		requestRepaint();
	}

	public int getTargetWidth() {
		return targetWidth;
	}

	public void setTargetWidth(int targetWidth) {
		this.targetWidth = targetWidth;
		requestRepaint();
	}

	public int getTargetHeight() {
		return targetHeight;
	}

	public void setTargetHeight(int targetHeight) {
		this.targetHeight = targetHeight;
		requestRepaint();
	}

	public int getTargetBorder() {
		return targetBorder;
	}
}
