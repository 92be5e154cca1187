/*
 * Renders an embedded component either as an image or as a generic object element. Type 1 becomes
 * an Image built from the source resource, sized by attributes or by an inline CSS style depending
 * on the units. Any other type becomes an EmbeddedObject whose data reference, size, MIME type and
 * object attributes are copied from the component when set, followed by all of its named
 * parameters.
 */
package at.jku.fim.welearn.widgets.ui.rendering;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.EmbeddedObject;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.terminal.Sizeable;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Embedded;
import at.jku.fim.welearn.widgets.util.RenderingUtils;

import java.util.Iterator;

/**
 * 	User Interface for Embedded.
 *
 */
public class EmbeddedUI extends AbstractComponentUI {
	public EmbeddedUI() {
		super();
	}

	/**
	 * Renders the contents into the container. 
	 */

	public void renderContents(OutputElementContainer parent, Component c, boolean relative) {
		if (c == null || !c.isVisible() || !(c instanceof Embedded))
			return;
		Embedded embedded = (Embedded)c;
		// type 1: image
		if (embedded.getType() == 1) {
			Image image = RenderingUtils.getImageFromResource(embedded.getSource());
			int w = embedded.getWidth();
			int h = embedded.getHeight();
			int wu = embedded.getWidthUnits();
			int hu = embedded.getHeightUnits();
			// When both unit indexes are 0, plain width and height attributes are used. Otherwise
			// a CSS style is built, e.g. width 50 with unit index wu gives "width:50" plus
			// UNIT_SYMBOLS[wu] and ";".
			if(wu==0 && hu==0) {
				// CSS not needed
				if(w > 0) image.setWidth(w);
				if(h > 0) image.setHeight(h);
			} else {
				StringBuffer sb = new StringBuffer();
				if(w > 0)
					sb.append("width:").append(w).append(Sizeable.UNIT_SYMBOLS[wu]).append(';');
				if(h > 0)
					sb.append("height:").append(h).append(Sizeable.UNIT_SYMBOLS[hu]).append(';');
				if(sb.length() > 0)
					image.setStyle(sb.toString());
			}
			parent.addElement(image);
		} else {
			// Embedded
			EmbeddedObject obj = new EmbeddedObject();
			Resource  source = embedded.getSource();
			int w = embedded.getWidth();
			int h = embedded.getHeight();
			String type = embedded.getMimeType();
			String classid = embedded.getClassId();
			String codebase = embedded.getCodebase();
			String codetype = embedded.getCodetype();
			String standby = embedded.getStandby();

			if (source != null)
				obj.setData(RenderingUtils.getReferenceForResource(source));
			if (w > 0)
				obj.setWidth(w+Sizeable.UNIT_SYMBOLS[embedded.getWidthUnits()]);
			if (h > 0)
				obj.setHeight(h+Sizeable.UNIT_SYMBOLS[embedded.getHeightUnits()]);
			// Null or empty strings are skipped, so the matching object attribute is not emitted
			// at all.
			if (type != null && !"".equals(type))
				obj.setType(type);
			if (classid != null && !"".equals(classid))
				obj.setClassid(classid);
			if (codebase != null && !"".equals(codebase))
				obj.setCodebase(codebase);
			if (codetype != null && !"".equals(codetype))
				obj.setCodetype(codetype);
			if (standby != null && !"".equals(standby))
				obj.setStandby(standby);
			// parameters
			Iterator paramNames = embedded.getParameterNames();
			while (paramNames.hasNext()) {
				String key = (String)paramNames.next();
				String value = embedded.getParameter(key);
				obj.addParameter(key, value);
			}
			
			parent.addElement(obj);
		};
	}
}
