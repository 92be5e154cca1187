/*
 * Holds the settings of one pop-up window as plain properties. Nothing is checked or computed
 * here; accept passes the element to the renderer's PopUp overload, which reads every property.
 */
package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;

import java.io.PrintWriter;

/**
 * Opens a new browser window when the page loads. Sizes and positions of -1 are left to the
 * browser; a null target opens an empty window.
 */
public class PopUp extends AbstractOutputElement {

	private String target;
	private String name;
	/**
	 * The four position and size fields start at -1, meaning unset. A dimension is handed back to
	 * the browser only while it holds exactly -1.
	 */
	private int width = -1;
	private int height = -1;
	private int left = -1;
	private int top = -1;
	/**
	 * The six feature flags start false, so each window feature stays off until its setter turns
	 * it on.
	 */
	private boolean locationEnabled;
	private boolean menubarEnabled;
	private boolean resizeableEnabled;
	private boolean scrollbarsEnabled;
	private boolean statusEnabled;
	private boolean toolbarEnabled;

	public PopUp() {
		super();
	}

	public void accept(Renderer renderer, PrintWriter writer) {
		// Passing this with its static type picks the PopUp overload of render.
		renderer.render(this, writer);
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Like the other setters, this stores the value as given with no range check. Pass -1 to make
	 * a dimension unset again.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public boolean isLocationEnabled() {
		return locationEnabled;
	}

	public void setLocationEnabled(boolean locationEnabled) {
		this.locationEnabled = locationEnabled;
	}

	public boolean isMenubarEnabled() {
		return menubarEnabled;
	}

	public void setMenubarEnabled(boolean menubarEnabled) {
		this.menubarEnabled = menubarEnabled;
	}

	/**
	 * Spelled "resizeable" here, unlike Frame's isResizable, so renderer code must use this exact
	 * getter name.
	 */
	public boolean isResizeableEnabled() {
		return resizeableEnabled;
	}

	public void setResizeableEnabled(boolean resizeableEnabled) {
		this.resizeableEnabled = resizeableEnabled;
	}

	public boolean isScrollbarsEnabled() {
		return scrollbarsEnabled;
	}

	public void setScrollbarsEnabled(boolean scrollbarsEnabled) {
		this.scrollbarsEnabled = scrollbarsEnabled;
	}

	public boolean isStatusEnabled() {
		return statusEnabled;
	}

	public void setStatusEnabled(boolean statusEnabled) {
		this.statusEnabled = statusEnabled;
	}

	public boolean isToolbarEnabled() {
		return toolbarEnabled;
	}

	public void setToolbarEnabled(boolean toolbarEnabled) {
		this.toolbarEnabled = toolbarEnabled;
	}
}
