package at.jku.fim.welearn.rendering.elements.advanced;

import at.jku.fim.welearn.rendering.elements.AbstractOutputElement;
import at.jku.fim.welearn.rendering.elements.Renderer;
import at.jku.fim.welearn.rendering.elements.basic.Text;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A bar holding a toolbar, menu items, a status text and the number of online
 * users.
 * 
 */
public class TopBar extends AbstractOutputElement {

	private Toolbar toolbar;

	private Collection menuItems = new ArrayList();

	private Text statusText;

	private String resourcePath;

	private int numOnlineUsers = 0;

	public TopBar() {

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

	public void addMenuItem(MenuItem item) {
		menuItems.add(item);
	}

	public MenuItemIterator menuItemIterator() {
		return new MenuItemIterator(menuItems.iterator());
	}

	public void accept(Renderer renderer, PrintWriter output) {
		renderer.render(this, output);
	}

	/**
	 * @return Returns the statusText.
	 */
	public Text getStatusText() {
		return statusText;
	}

	/**
	 * @param statusText
	 *                    The statusText to set.
	 */
	public void setStatusText(Text statusText) {
		this.statusText = statusText;
	}

	/**
	 * @return Returns the resourcePath.
	 */
	public String getResourcePath() {
		return resourcePath;
	}

	/**
	 * @param resourcePath
	 *                    The resourcePath to set.
	 */
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	/**
	 * @return Returns the numOnlineUsers.
	 */
	public int getNumOnlineUsers() {
		return numOnlineUsers;
	}

	/**
	 * @param numOnlineUsers
	 *                    The numOnlineUsers to set.
	 */
	public void setNumOnlineUsers(int numOnlineUsers) {
		this.numOnlineUsers = numOnlineUsers;
	}
}
