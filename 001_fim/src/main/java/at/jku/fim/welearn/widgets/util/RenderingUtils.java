package at.jku.fim.welearn.widgets.util;

import at.jku.fim.welearn.rendering.elements.OutputElementContainer;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Div;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.InputHidden;
import at.jku.fim.welearn.rendering.elements.basic.InputImage;
import at.jku.fim.welearn.rendering.elements.basic.Preformated;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.rendering.engine.html.StandardDesign;
import at.jku.fim.welearn.system.InetReferenceFactory;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.constraints.Anchor;
import at.jku.fim.welearn.widgets.constraints.HorizontalAlignment;
import at.jku.fim.welearn.widgets.constraints.VerticalAlignment;
import at.jku.fim.welearn.widgets.data.Buffered;
import at.jku.fim.welearn.widgets.data.Validator;
import at.jku.fim.welearn.widgets.terminal.ApplicationResource;
import at.jku.fim.welearn.widgets.terminal.CompositeErrorMessage;
import at.jku.fim.welearn.widgets.terminal.ErrorMessage;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.terminal.Resource;
import at.jku.fim.welearn.widgets.terminal.SystemError;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.terminal.UserError;
import at.jku.fim.welearn.widgets.ui.AbstractComponent;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Link;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.ui.rendering.RenderKit;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.Iterator;

/**
 * Render target calculation functions for widgets.
 * <p>
 * 
 */

public class RenderingUtils {

	private RenderingUtils() {
	}

	/**
	 * Gets the default unique name of the browser window associated to provided
	 * Application window instance.
	 * <p>
	 * The name is in format "<applicationHash>_<windowName>".
	 * <p>
	 * 
	 * @param window
	 *            the window.
	 * @return the name of the browser window.
	 * @throws java.lang.IllegalStateException
	 *             if the application is not available.
	 */
	public static String getWindowTargetName(Window window) {
		// A null application from CommandManager.application(), or a null window, throws
		// NullPointerException here, which is rethrown as an IllegalStateException with no
		// message.
		try {
			return CommandManager.application().hashCode() + "_"
					+ window.getName();
		} catch (NullPointerException e) {
			throw new IllegalStateException();
		}
	}

	/**
	 * Gets the default unique name of the browser window with provided name.
	 * <p>
	 * The name is in format "<applicationHash>_<windowName>".
	 * <p>
	 * 
	 * @param windowName
	 *            the window name
	 * @return the name of the browser window
	 * @throws java.lang.IllegalStateException
	 *             if the application is not available.
	 */
	public static String getWindowTargetName(String windowName) {
		// A null application throws NullPointerException here, which is rethrown as an
		// IllegalStateException. A null windowName is appended as the text "null".
		try {
			return CommandManager.application().hashCode() + "_" + windowName;
		} catch (NullPointerException e) {
			throw new IllegalStateException();
		}
	}

	/**
	 * Returns an image from a resource
	 * <p>
	 * 
	 * @param resource
	 *            the resource, may be null
	 * @return The resulting image element, or null if the resource is null
	 */
	public static Image getImageFromResource(Resource resource) {
		if (resource == null) {
			return null;
		}
		return new Image(getReferenceForResource(resource));
	}

	/**
	 * Adds a token to a form, indicating that the specified component is
	 * present in the form.
	 * 
	 * @param parent
	 * @param component
	 */
	public static void addComponentPresenceToken(OutputElementContainer parent,
			Component component) {
		InputHidden prstoken = new InputHidden();
		// The field name is "wWdg_" followed by the component id's string form, with the fixed
		// value "true".
		prstoken.setName("wWdg_" + component.getID().toStringForm());
		prstoken.setValue("true");
		parent.addElement(prstoken);
	}

	/**
	 * Gets the reference for resource.
	 * <p>
	 * 
	 * @param resource
	 *            the resource for which the reference will be returned
	 * 
	 * @return the string reference for this resource, or null if it cannot be
	 *         created
	 */
	public static String getReferenceForResource(Resource resource) {
		InetReferenceFactory referenceFactory = CommandManager
				.referenceFactory();

		String ref = null;
		// Every failure inside this block yields null instead of an exception. This includes the
		// two deliberate RuntimeExceptions, a malformed URL or resource path, and a null resource,
		// which reaches the else branch and fails on getClass().
		try {
			if (resource instanceof ExternalResource) {
				ExternalResource external = (ExternalResource) resource;
				ref = referenceFactory.newExternalReference(
						new URI(external.getURL())).toString();
			} else if (resource instanceof ApplicationResource) {
				ApplicationResource appres = (ApplicationResource) resource;
				Application app = appres.getApplication();
				if (app == null) {
					throw new RuntimeException("Application not specified for resource "+resource.getClass().getName());
				}
				ref = referenceFactory.newDataReference(app
						.getRelativeLocation(appres)).toString();
			} else if (resource instanceof ThemeResource) {
				// The theme path is a plain concatenation. For example, a resource path ending in
				// "/" plus the id "a/b.gif" gives "<path>/a/b.gif", so the resource path must
				// carry its own trailing separator.
				ref = referenceFactory.newExternalReference(
						new URI(RenderKit.getResourcePath()
								+ ((ThemeResource) resource).getResourceId()))
						.toString();
			} else {
				throw new RuntimeException(
						"No support for resources of type: "
								+ resource.getClass().getName());
			}
		} catch (Exception e) {
			ref = null;
		}
		return ref;
	}

	/**
	 * Returns the text-align and vertical-align CSS values for the specified
	 * anchor.
	 * <p>
	 * 
	 * @param anchor
	 *            the anchor whose CSS align is reqeuested
	 * 
	 * @return the resulting CSS string
	 */
	public static String getStyleForAnchor(Anchor anchor) {
		// A null anchor gives an empty style. Unlisted values give center/middle.
		if (anchor == null) {
			return "";
		} else {
			switch (anchor.getValue()) {
			case 100:
				return "text-align:center;vertical-align:top;";
			case 200:
				return "text-align:center;vertical-align:bottom;";
			case 300:
				return "text-align:right;vertical-align:middle;";
			case 400:
				return "text-align:left;vertical-align:middle;";
			case 600:
				return "text-align:left;vertical-align:top;";
			case 700:
				return "text-align:right;vertical-align:top;";
			case 800:
				return "text-align:left;vertical-align:bottom;";
			case 900:
				return "text-align:right;vertical-align:bottom;";
			default:
				return "text-align:center;vertical-align:middle;";
			}
		}
	}

	/**
	 * Sets the specified table cell's align and vertical align for specified
	 * anchor.
	 * <p>
	 * 
	 * @param cell
	 *            the table cell
	 * @param anchor
	 *            the anchor defining the position
	 */
	public static void setCellAnchor(Cell cell, Anchor anchor) {

		// A null cell or anchor leaves the cell untouched. Anchor values not listed fall back to
		// center/middle, matching getStyleForAnchor, and both switches must stay in sync.
		if (cell == null || anchor == null) {
			return;
		} else {
			switch (anchor.getValue()) {
			case 100:
				cell.setHorizontalAlign(HorizontalAlign.CENTER); // align="center"
				cell.setVerticalAlign(VerticalAlign.TOP); // valign="top"
				break;
			case 200:
				cell.setHorizontalAlign(HorizontalAlign.CENTER); // align="center"
				cell.setVerticalAlign(VerticalAlign.BOTTOM); // valign="bottom"
				break;
			case 300:
				cell.setHorizontalAlign(HorizontalAlign.RIGHT); // align="right"
				cell.setVerticalAlign(VerticalAlign.MIDDLE); // valign="middle"
				break;
			case 400:
				cell.setHorizontalAlign(HorizontalAlign.LEFT); // align="left"
				cell.setVerticalAlign(VerticalAlign.MIDDLE); // valign="middle"
				break;
			case 600:
				cell.setHorizontalAlign(HorizontalAlign.LEFT); // align="left"
				cell.setVerticalAlign(VerticalAlign.TOP); // valign="top"
				break;
			case 700:
				cell.setHorizontalAlign(HorizontalAlign.RIGHT); // align="right"
				cell.setVerticalAlign(VerticalAlign.TOP); // valign="top"
				break;
			case 800:
				cell.setHorizontalAlign(HorizontalAlign.LEFT); // align="left"
				cell.setVerticalAlign(VerticalAlign.BOTTOM); // valign="bottom"
				break;
			case 900:
				cell.setHorizontalAlign(HorizontalAlign.RIGHT); // align="right"
				cell.setVerticalAlign(VerticalAlign.BOTTOM); // valign="bottom"
				break;
			default: // center
				cell.setHorizontalAlign(HorizontalAlign.CENTER); // align="center"
				cell.setVerticalAlign(VerticalAlign.MIDDLE); // valign="middle"
			}
		}
	}

	/**
	 * Sets the horizontal alignment value of a cell.
	 * <p>
	 * 
	 * @param cell
	 *            the table cell
	 * @param align
	 *            the alignment value
	 */
	public static void setCellHorizontalAlignment(Cell cell,
			HorizontalAlignment align) {
		// Unlisted values leave the cell's alignment unchanged, unlike setCellAnchor, which
		// defaults to center.
		if (cell == null || align == null) {
			return;
		} else {
			switch (align.getValue()) {
			case 100:
				cell.setHorizontalAlign(HorizontalAlign.LEFT);
				break;
			case 200:
				cell.setHorizontalAlign(HorizontalAlign.CENTER);
				break;
			case 300:
				cell.setHorizontalAlign(HorizontalAlign.RIGHT);
				break;
			default: // NOTHING
			}
		}
	}

	/**
	 * Sets the vertical alignment value of a cell.
	 * <p>
	 * 
	 * @param cell
	 *            the table cell
	 * @param align
	 *            the alignment value
	 */
	public static void setCellVerticalAlignment(Cell cell,
			VerticalAlignment align) {
		if (cell == null || align == null) {
			return;
		} else {
			switch (align.getValue()) {
			case 100:
				cell.setVerticalAlign(VerticalAlign.TOP);
				break;
			case 200:
				cell.setVerticalAlign(VerticalAlign.MIDDLE);
				break;
			case 300:
				cell.setVerticalAlign(VerticalAlign.BOTTOM);
				break;
			default: // NOTHING
			}
		}
	}

	/**
	 * Creates a table with a caption.
	 * <p>
	 * 
	 * @param caption
	 *            the caption of the table
	 * 
	 * @return the resulting table
	 */
	public static Table createCaptionTable(String caption) {
		Table table = new Table();
		table.setBorder(0);
		table.setCellspacing(0);
		table.setCellpadding(1);
		table.setBackgroundColor(StandardDesign.STANDARD_MAINCOLOR);
		Text title = new Text(caption);
		title.setCssClass("boxtitle");
		Cell cell = new Cell();
		// Non-breaking spaces pad the caption on both sides, and nowrap keeps it on one line.
		cell.addElement(SpecialCharacter.NBSP);
		cell.addElement(title);
		cell.addElement(SpecialCharacter.NBSP);
		cell.setNowrap(true);
		Row row = new Row(cell);
		table.addRow(row);
		return table;
	}

	/**
	 * Prepares the an escaped title (HTML) attribute value for use as a tooltip
	 * string in JavaScript.
	 * <p>
	 * 
	 * @param text
	 *            the title string
	 * 
	 * @return the resulting string
	 */
	public static String prepareForTooltip(String text) {
		// Null and empty input are returned unchanged.
		if (text == null || text.length() == 0)
			return text;

		// Backslashes must not escape the closing quote of the JS string
		text = text.replaceAll("\\\\", "\\\\\\\\");

		// Multiline
		text = text.replaceAll("(\\r\\n|\\n)", "\\\\\n");

		// Escaping
		text = text.replaceAll("['\"]", "\\\\'");
		// Entity text gets a space after the ampersand. For example, "&lt;" becomes "& lt;".
		text = text.replaceAll("&amp;", "& amp;");
		text = text.replaceAll("&gt;", "& gt;");
		text = text.replaceAll("&lt;", "& lt;");

		return text;
	}

	/**
	 * 
	 * The function adds an immediate button into the container
	 * <p>
	 *
	 */
	public static void addImmediateButton(OutputElementContainer container) {
		InputImage inputimage = new InputImage();
		inputimage.setSource(RenderKit.getResourcePath()
				+ "widgets/common/immediate.gif");
		inputimage.setName("immediate");
		container.addElement(inputimage);
	}

	public static void addDescriptionAndErrors(
			OutputElementContainer container, Component component) {
		String description = null;
		if (component instanceof AbstractComponent) {
			description = ((AbstractComponent) component).getDescription();
		}
		if (description != null && description.length() > 0) {
			// With DHTML, the description is rendered to an HTML string and shown only as a
			// mouse-over tooltip on the info icon. Without DHTML, it is written inline.
			if (RenderKit.getUseDHTML()) {
				Div descElement = new Div();
				descElement.addElement(new Text(description));
				StandardDesign stdDesign = new StandardDesign();
				StringWriter out = new StringWriter();
				stdDesign.render(descElement, new PrintWriter(out));
				Image icon = new Image(RenderKit.getResourcePath()
						+ "widgets/icon/error/info.gif");
				icon.setOnMouseOver("return escape('"
						+ prepareForTooltip(out.toString()) + "')");
				container.addElement(icon);
			} else {
				Div descElement = new Div();
				descElement.setCssClass("popup-inline");
				container.addElement(descElement);
				descElement.addElement(new Image(RenderKit.getResourcePath()
						+ "widgets/icon/error/info.gif", "Description"));
				descElement.addElement(new Text(description));
			}
		}
		// Errors are always appended after the description, even when there is no description.
		addErrors(container, component);
	}

	public static void addErrors(OutputElementContainer container,
			Component component) {
		ErrorMessage errorMessage = null;

		if (component instanceof AbstractComponent) {
			errorMessage = ((AbstractComponent) component).getErrorMessage();
		}
		if (errorMessage != null) {
			// The error element is built before the branch because the DHTML path needs it
			// rendered to a string and never adds the element itself.
			Div errorElement = new Div();
			errorElement.setCssClass("popup-inline");
			addErrorMessage(errorElement, errorMessage);
			if (RenderKit.getUseDHTML()) {
				StandardDesign stdDesign = new StandardDesign();
				StringWriter out = new StringWriter();
				stdDesign.render(errorElement, new PrintWriter(out));
				Image icon = getIcon(errorMessage);
				icon.setOnMouseOver("return escape('"
						+ prepareForTooltip(out.toString()) + "')");
				container.addElement(icon);
			} else {
				container.addElement(errorElement);
			}
		}
	}

	private static void addErrorMessage(OutputElementContainer container,
			ErrorMessage message) {
		Table table = new Table();
		container.addElement(table);
		Row row = new Row();
		table.addRow(row);

		Cell cell = new Cell();
		cell.setCssClass("popup-inline");
		row.addCell(cell);

		if (message instanceof SystemError) {
			cell.addElement(getIcon(message));
			SystemError error = (SystemError) message;
			// A null message is skipped, but the cause is still rendered.
			if (error.getMessage() != null)
				cell.addElement(new Text(error.getMessage()));

			addCause(cell, error.getCause());
		} else if (message instanceof UserError) {
			cell.addElement(getIcon(message));
			UserError error = (UserError) message;

			// Content mode 1 renders the message preformatted. Any other mode renders it as plain
			// text.
			if (error.getContentMode() == UserError.CONTENT_PREFORMATTED) {
				cell.addElement(new Preformated(new Text(error.getMessage())));
			} else {
				cell.addElement(new Text(error.getMessage()));
			}
		} else if (message instanceof Buffered.SourceException) {
			// Source exceptions get no icon of their own, only their causes. An empty or null
			// cause array leaves the cell empty.
			Throwable[] causes = ((Buffered.SourceException) message)
					.getCauses();
			if (causes != null && causes.length > 0) {
				for (int i = 0; i < causes.length; i++) {
					addCause(cell, causes[i]);
				}
			}
		} else if (message instanceof CompositeErrorMessage) {
			// Each nested message becomes its own table inside this cell, so a composite nests
			// tables recursively.
			for (Iterator it = ((CompositeErrorMessage) message).iterator(); it
					.hasNext();) {
				ErrorMessage errorMessage = (ErrorMessage) it.next();
				addErrorMessage(cell, errorMessage);
			}
		} else if (message instanceof Validator.InvalidValueException) {
			cell.addElement(getIcon(message));
			cell.addElement(new Text(
					((Validator.InvalidValueException) message).getMessage()));
		} else {
			cell.addElement(getIcon(message));
			cell.addElement(new Text(message.toString()));
		}
	}

	private static void addCause(OutputElementContainer container, Throwable t) {
		if (t == null)
			return;

		// A throwable that is also an ErrorMessage is rendered through addErrorMessage, with its
		// icon, instead of being walked as a plain cause chain.
		if (ErrorMessage.class.isAssignableFrom(t.getClass())) {
			addErrorMessage(container, (ErrorMessage) t);
		} else {
			if (t.getMessage() != null) {
				container.addElement(new Text(t.getMessage()));
			}

			// The message of every throwable in the chain is added, but only the innermost cause
			// gets a stack trace.
			Throwable cause = t.getCause();
			if (cause != null) {
				addCause(container, cause);
			} else {
				addStackTrace(container, t);
			}
		}
	}

	/**
	 * Adds stack trace to terminal error layout.
	 * <p>
	 * 
	 * @param t
	 *            the exception that stack trace should be added.
	 */
	private static void addStackTrace(OutputElementContainer container,
			Throwable t) {
		String trace = null;
		try {
			StringWriter w = new StringWriter();
			t.printStackTrace(new PrintWriter(w));
			trace = w.toString();
			// Only CR characters are replaced with <br/>, and LF is kept. Output containing only
			// LF line ends passes through without change.
			trace = trace.replaceAll("\\r", "<br/>");
		} catch (Throwable t2) {
		}
		if (trace != null) {
			container.addElement(new Preformated(new Text(trace)));
		}
	}

	private static Image getIcon(ErrorMessage error) {
		String prefix = "";
		String icon = null;
		switch (error.getErrorLevel()) {
		case 1000:
			icon = "info.gif";
			break;
		case 2000:
			icon = "warning.gif";
			break;
		case 3000:
			icon = "error.gif";
			break;
		case 4000:
			icon = "critical.gif";
			break;
		case 5000:
			icon = "system.gif";
			break;
		// Unlisted error levels use the same icon as level 3000.
		default:
			icon = "error.gif";
		}
		return new Image(RenderKit.getResourcePath()
				+ "widgets/icon/error/" + icon);
	}

	/**
	 * Gets the object reference for a component window.
	 * <p>
	 * 
	 * @param component
	 *            the component for which the window reference is requested
	 */
	public static final ObjectInetReference getWindowReference(
			Component component) {
		ObjectInetReference windowReference = CommandManager
				.referenceFactory().newObjectReference();

		// The window name travels in the "wWin" parameter. A component without a window throws
		// NullPointerException here.
		windowReference.addParameter("wWin", component.getWindow().getName());
		return windowReference;
	}

	public static final void renderNestedComponent(
			OutputElementContainer container, Component component) {
		String caption = component.getCaption();
		// The icon is checked for null first, so getImageFromResource never returns null here.
		if (component.getIcon() != null) {
			Image iconElement = RenderingUtils.getImageFromResource(component
					.getIcon());
			iconElement.setAlternativeText(caption);
			container.addElement(iconElement);
		}

		// We don't render caption to buttons and links
		if (caption != null && caption.length() > 0
				&& !(component instanceof Button)
				&& !(component instanceof Link)) {
			container.addElement(new Text(caption));
			container.addElement(new Break());
		}

		// Adds description & error
		RenderingUtils.addDescriptionAndErrors(container, component);

		// The component itself
		RenderKit.getRendererFor(component).render(container, component, true);

		// The caption is added after the rendered component, and it is added even when it is null
		// or empty.
		if (component instanceof Button && ((Button) component).isSwitchMode()) {
			// switch-mode buttons show their caption after the component
			container.addElement(new Text(caption));
		}
	}

}
