package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.terminal.Resource;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * A container that shows one of its components at a time, under a row of tabs that carry the captions and icons of
 * all. A click on a tab sends <code>select:&lt;key&gt;</code> in <code>wWdg_&lt;id&gt;_action</code>; the tab
 * becomes the selected one and the listeners are told.
 */
public class TabSheet extends AbstractComponentContainer {

	private static final Method SELECTED_TAB_CHANGE_METHOD;

	static {
		try {
			SELECTED_TAB_CHANGE_METHOD = SelectedTabChangeListener.class.getDeclaredMethod("selectedTabChange",
					new Class[] { SelectedTabChangeEvent.class });
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The tabs in their order.
	 */
	private LinkedList tabs = new LinkedList();

	/**
	 * Tab to caption, icon and key.
	 */
	private Map captions = new HashMap();
	private Map icons = new HashMap();
	private Map keys = new HashMap();
	private int keyCount = 0;

	private Component selected;

	public TabSheet() {
	}

	public String getComponentType() {
		return "tabsheet";
	}

	/**
	 * Adds a tab with the component's own caption and icon; the first tab is selected.
	 */
	public void addComponent(Component c) {
		addTab(c, c.getCaption(), c.getIcon());
	}

	/**
	 * Adds a tab showing the component; the first tab is selected.
	 */
	public void addTab(Component c, String caption, Resource icon) {
		if (c == null) {
			return;
		}
		if (!tabs.contains(c)) {
			tabs.add(c);
			keys.put(c, String.valueOf(++keyCount));
		}
		captions.put(c, caption);
		icons.put(c, icon);
		super.addComponent(c);
		if (selected == null) {
			selected = c;
		}
	}

	/**
	 * Removes the tab; when it was selected, the first remaining one is.
	 */
	public void removeComponent(Component c) {
		if (!tabs.remove(c)) {
			return;
		}
		captions.remove(c);
		icons.remove(c);
		keys.remove(c);
		super.removeComponent(c);
		if (c == selected) {
			setSelectedTab(tabs.isEmpty() ? null : (Component) tabs.getFirst());
		}
	}

	public Iterator getComponentIterator() {
		return Collections.unmodifiableList(tabs).iterator();
	}

	public Component getSelectedTab() {
		return selected;
	}

	/**
	 * Selects the tab of the component and tells the listeners if it changed.
	 */
	public void setSelectedTab(Component c) {
		if (c == selected || (c != null && !tabs.contains(c))) {
			return;
		}
		selected = c;
		requestRepaint();
		fireEvent(new SelectedTabChangeEvent(this));
	}

	public String getTabCaption(Component c) {
		return (String) captions.get(c);
	}

	public Resource getTabIcon(Component c) {
		return (Resource) icons.get(c);
	}

	/**
	 * Returns the key that stands for the tab in the rendered page.
	 */
	public String getTabKey(Component c) {
		return (String) keys.get(c);
	}

	/**
	 * The tabs are always shown.
	 */
	public boolean areTabsHidden() {
		return false;
	}

	public void addListener(SelectedTabChangeListener listener) {
		addListener(SelectedTabChangeEvent.class, listener, SELECTED_TAB_CHANGE_METHOD);
	}

	/**
	 * Selects the tab whose key was sent.
	 */
	public void handleParameters(Map parameters) {
		String action = getParameter(parameters, "wWdg_" + getID().toStringForm() + ComponentConstants.MONIKER_ACTION);
		if (action == null || !action.startsWith("select:")) {
			return;
		}
		String key = action.substring("select:".length());
		for (Iterator i = tabs.iterator(); i.hasNext();) {
			Component c = (Component) i.next();
			if (key.equals(keys.get(c))) {
				setSelectedTab(c);
			}
		}
	}

	/**
	 * The event sent when another tab has been selected.
	 */
	public static class SelectedTabChangeEvent extends Component.Event {

		public SelectedTabChangeEvent(Component source) {
			super(source);
		}
	}

	/**
	 * Told when another tab has been selected.
	 */
	public interface SelectedTabChangeListener {

		public void selectedTabChange(SelectedTabChangeEvent event);
	}

}
