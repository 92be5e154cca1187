package at.jku.fim.CPSConverter.configuration;

import java.io.File;

import org.apache.commons.digester.Digester;

/**
 * <p>
 * The customization info part of the configuration.
 * </p>
 * <p>
 * This object associates to the XML-element
 * 
 * <pre>
 *  &lt;webUI&gt;
 *    &lt;title&gt;...&lt;/title&gt;
 *    &lt;subtitle&gt;...&lt;/subtitle&gt;
 *    &lt;text&gt;...&lt;/text&gt;
 *    &lt;image&gt;...&lt;/image&gt;
 *    &lt;headerimage&gt;...&lt;/headerimage&gt;
 *  &lt;/webUI&gt;
 * </pre>
 * 
 * </p>
 * 
 */

public class CustomizationData extends ConfigurationPartModel {

	private static final long serialVersionUID = 2019056543618372251L;

	/**
	 * Fields start as "" and every setter maps null to "". The getters therefore never return
	 * null.
	 */
	private String title = "";

	private String subtitle = "";

	private String text = "";

	private String image = "";

	private String headerimage = "";

	/**
	 * Constructor
	 * 
	 * Constructs a new <code>CustomizationData</code> object referring to default
	 * values.
	 */
	public CustomizationData() {
	}

	/**
	 * Sets the value of the <i>title</i> configuration parameter.
	 * 
	 * @param title
	 *            the new title to set
	 */
	public void setTitle(String title) {
		if (title == null) {
			this.title = "";
		} else {
			this.title = title;
		}
	}

	/**
	 * Returns the value of the <i>title</i> configuration parameter.
	 * 
	 * @return the <i>title</i> configuration parameter
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the value of the <i>subtitle</i> configuration parameter.
	 * 
	 * @param subtitle
	 *            the new subtitle to set
	 */
	public void setSubtitle(String subtitle) {
		if (subtitle == null) {
			this.subtitle = "";
		} else {
			this.subtitle = subtitle;
		}
	}

	/**
	 * Returns the value of the <i>subtitle</i> configuration parameter.
	 * 
	 * @return the <i>subtitle</i> configuration parameter
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Sets the value of the <i>text</i> configuration parameter.
	 * 
	 * @param text
	 *            the new value to set
	 */
	public void setText(String text) {
		if (text == null) {
			this.text = "";
		} else {
			this.text = text;
		}
	}

	/**
	 * Returns the value of the <i>text</i> configuration parameter.
	 * 
	 * @return the <i>text</i> configuration parameter
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the value of the <i>image</i> configuration parameter.
	 * 
	 * Any slashes in the given path are replaced by the system path separator.
	 * 
	 * @param image
	 *            the new image name to set
	 */
	public void setImage(String image) {
		if (image == null) {
			this.image = "";
		} else {
			// Example: on a system whose separator is '\', "img/logo.png" becomes "img\logo.png".
			// On '/' systems the value is unchanged.
			this.image = image.replace('/', File.separatorChar);
		}
	}

	/**
	 * Returns the value of the <i>image</i> configuration parameter.
	 * 
	 * @return the <i>image</i> configuration parameter without path
	 */
	public String getImage() {
		// An empty image yields "" rather than a path fragment.
		if (image == null || image.length() < 1) {
			return "";
		} else {
			String res;
			// The substring starts at the last separator, so it keeps it. With separator '/',
			// "/home/u/logo.png" gives "/logo.png", and a bare "logo.png" is returned as is.
			if (image.indexOf(File.separator) >= 0) {
				res = image
						.substring(image.lastIndexOf(File.separator));
			} else {
				res = image;
			}

			return res;
		}
	}

	/**
	 * Returns the value of the <i>image</i> configuration parameter.
	 * 
	 * @return the <i>image</i> configuration parameter with path
	 */
	public String getImageFile() {
		return image;
	}

	/**
	 * Sets the value of the <i>headerimage</i> configuration parameter.
	 * 
	 * Any slashes in the given path are replaced by the system path separator.
	 * 
	 * @param image
	 *            the new image name to set
	 */
	public void setHeaderimage(String image) {
		if (image == null) {
			this.headerimage = "";
		} else {
			this.headerimage = image.replace('/', File.separatorChar);
		}
	}

	/**
	 * Returns the value of the <i>headerimage</i> configuration parameter.
	 * 
	 * @return the <i>headerimage</i> configuration parameter without path
	 */
	public String getHeaderimage() {
		if (headerimage == null || headerimage.length() < 1) {
			return "";
		} else {
			String res;

			// Same rule as getImage: a path yields its last separator plus the file name.
			if (headerimage.indexOf(File.separator) >= 0) {
				res = headerimage.substring(headerimage.lastIndexOf(File.separator));
			} else {
				res = headerimage;
			}

			return res;
		}
	}

	/**
	 * Returns the value of the <i>headerimage</i> configuration parameter.
	 * 
	 * @return the <i>headerimage</i> configuration parameter with path
	 */
	public String getHeaderimageFile() {
		return headerimage;
	}

	/**
	 * Adds digester rules for this object type to the given digester, using
	 * given context.
	 * 
	 * @param context
	 *            the context used to add the digester rules
	 * @param digester
	 *            the digester to use
	 */
	public static void addDigesterRules(String context, Digester digester) {
		// The context is joined directly, so a nonempty context must already end with '/'. For
		// example, "config/" gives "config/webUI".
		String webUI = context + "webUI";
		digester.addObjectCreate(webUI, CustomizationData.class);
		// Attributes on the webUI element are copied onto matching bean properties of the new
		// object.
		digester.addSetProperties(context + "webUI");
		// A parameter count of 0 passes the element's body text to the one-String setter. Absent
		// elements leave the field at its "" default.
		digester.addCallMethod(context + "webUI/title", "setTitle", 0);
		digester.addCallMethod(context + "webUI/subtitle", "setSubtitle", 0);
		digester.addCallMethod(context + "webUI/text", "setText", 0);
		digester.addCallMethod(context + "webUI/image", "setImage", 0);
		digester.addCallMethod(context + "webUI/headerimage", "setHeaderimage", 0);
		// When webUI ends, the finished object is handed to the parent object's addSubPart.
		digester.addSetNext(context + "webUI", "addSubPart");
	}

	/**
	 * Returns <code>CustomizationData</code> in XML representation to be added into
	 * another object. This is not a complete and valid XML file!
	 * 
	 * @param out
	 *            StringBuffer to append XML to
	 */
	public void toXML(StringBuffer out) {
		// Empty fields are omitted. On reload their setters are not called and the fields keep "",
		// so the round trip is stable.
		out.append("  <webUI>\n");

		if (title != null && title.length() > 0) {
			out.append("    <title>" + toXML(title) + "</title>\n");
		}

		if (subtitle != null && subtitle.length() > 0) {
			out.append("    <subtitle>" + toXML(subtitle) + "</subtitle>\n");
		}

		if (text != null && text.length() > 0) {
			out.append("    <text>" + toXML(text) + "</text>\n");
		}

		if (image != null && image.length() > 0) {
			out.append("    <image>" + toXML(image) + "</image>\n");
		}

		if (headerimage != null && headerimage.length() > 0) {
			out.append("    <headerimage>" + toXML(headerimage) + "</headerimage>\n");
		}

		out.append("  </webUI>\n");
	}

	/**
	 * Returns the panel to edit a part of the configuration.
	 */
	public ConfigurationPanel getPanel() {
		// A new panel is built on every call, so no UI state is shared between dialogs.
		return new CustomizationConfigurationPanel();
	}
}
