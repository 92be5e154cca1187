package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.util.Shape;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An image with clickable areas. A click on an area sends its key in <code>wWdg_&lt;id&gt;_area</code>; the image
 * then sends an {@link AreaClickEvent} to the listeners registered for it.
 */
public class ActiveImage extends AbstractComponent {

	/**
	 * Suffix of the parameter that carries the key of the clicked area.
	 */
	public static final String MONIKER_AREA = "_area";

	private Resource image;

	/**
	 * Area id to area, in the order they were added; area id to key.
	 */
	private Map areas = new LinkedHashMap();
	private Map keys = new HashMap();

	public ActiveImage(String caption, Resource image) {
		setCaption(caption);
		this.image = image;
	}

	public String getComponentType() {
		return "activeimage";
	}

	public Resource getImage() {
		return image;
	}

	/**
	 * Adds a clickable area under the id.
	 */
	public void addArea(Object id, Area area) {
		areas.put(id, area);
		keys.put(id, String.valueOf(keys.size() + 1));
		requestRepaint();
	}

	public Collection getAreaIds() {
		return Collections.unmodifiableSet(areas.keySet());
	}

	public Area getArea(Object id) {
		return (Area) areas.get(id);
	}

	public String getKeyForId(Object id) {
		return (String) keys.get(id);
	}

	/**
	 * Sends the click on the area whose key was sent.
	 */
	public void handleParameters(Map parameters) {
		String key = getParameter(parameters, "wWdg_" + getID().toStringForm() + MONIKER_AREA);
		for (Iterator i = keys.entrySet().iterator(); key != null && i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			if (key.equals(entry.getValue()) && getArea(entry.getKey()).isEnabled()) {
				fireEvent(new AreaClickEvent(this, entry.getKey()));
			}
		}
	}

	/**
	 * A clickable area of the image.
	 */
	public static class Area {

		private String caption;

		private Shape shape;

		private boolean enabled = true;

		public Area(String caption, Shape shape) {
			this.caption = caption;
			this.shape = shape;
		}

		public String getCaption() {
			return caption;
		}

		public Shape getShape() {
			return shape;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	/**
	 * The event sent when an area has been clicked.
	 */
	public static class AreaClickEvent extends Component.Event {

		private Object areaId;

		public AreaClickEvent(ActiveImage source, Object areaId) {
			super(source);
			this.areaId = areaId;
		}

		public Object getAreaId() {
			return areaId;
		}
	}

}
