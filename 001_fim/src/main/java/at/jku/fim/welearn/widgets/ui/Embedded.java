package at.jku.fim.welearn.widgets.ui;

import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.terminal.Sizeable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An embedded object or, of type 1, an image. Subclasses set what it shows.
 */
public class Embedded extends AbstractComponent implements Sizeable {

	/**
	 * 1 for an image, anything else for an object.
	 */
	protected int type = 0;
	protected Resource source;
	protected int width = -1;
	protected int height = -1;
	protected int widthUnits = UNITS_PIXELS;
	protected int heightUnits = UNITS_PIXELS;
	protected String mimeType;
	protected String classId;
	protected String codebase;
	protected String codetype;
	protected String standby;

	/**
	 * The parameters of the object by name, in their order.
	 */
	protected Map parameters = new LinkedHashMap();

	public Embedded() {
	}

	public String getComponentType() {
		return "embedded";
	}

	public int getType() {
		return type;
	}

	public Resource getSource() {
		return source;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getWidthUnits() {
		return widthUnits;
	}

	public int getHeightUnits() {
		return heightUnits;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getClassId() {
		return classId;
	}

	public String getCodebase() {
		return codebase;
	}

	public String getCodetype() {
		return codetype;
	}

	public String getStandby() {
		return standby;
	}

	public Iterator getParameterNames() {
		return parameters.keySet().iterator();
	}

	public String getParameter(String name) {
		return (String) parameters.get(name);
	}
}
