/*
 * Serves an IMS content package stored as a directory, showing it as a two-frame view with a tree
 * menu built from the package's imsmanifest.xml, and streaming the package's files by relative
 * path. An Operate request without the viewer marker returns the frameset, and its upper frame
 * calls Operate again with the marker to get the menu. The menu and its root item are kept in
 * transient fields between calls and are built lazily by buildMenu through buildItemTree,
 * buildOrganization and the recursive buildItem. GetStream decodes the requested path, checks that
 * it stays inside the package directory, and picks the content type from the file extension.
 */
package at.jku.fim.welearn.objects.file;

import at.jku.fim.ims.cps2.CPSParser;
import at.jku.fim.ims.cps2.Item;
import at.jku.fim.ims.cps2.Manifest;
import at.jku.fim.ims.cps2.Organization;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.MultiOutput;
import at.jku.fim.welearn.rendering.elements.MultiOutputPart;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.advanced.AbstractMenu;
import at.jku.fim.welearn.rendering.elements.advanced.Icon;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItem;
import at.jku.fim.welearn.rendering.elements.advanced.Toolbar;
import at.jku.fim.welearn.rendering.elements.advanced.TreeviewMenu;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Target;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * CPS viewer.
 */
public class CPSFileHandler extends DefaultFileHandler {
	private static final Logger logger = Logger.getLogger(CPSFileHandler.class);

	/** Path and name of the CPS dialog definition */
	private static final String DIALOG = "cpsdlg";
	private static final String DLGPATH = "cpsmsg";
	/** Prefix for the CPS viewer specific URL-parameters */
	private static final String PREFIX = "cv";
	/** Indicates that the toolbar/menu should be shown and that the head
	 * parameters havn't been set yet */
	private static final String CPSFileHandler = PREFIX + "cps";
	/** Parameter containing the name of the item that is currently selected */
	private static final String CURRENT = PREFIX + "cur";
	/** Indicates, that the upper frame (menu, toolbar) is selected */
	private static final String FRAME1 = PREFIX + "frame1";
	/** Indicates that the lower frame (content) is selected */
	private static final String FRAME2 = PREFIX + "frame2";
	/** Indicates that content resides in another "directory" */
	private static final String UP = PREFIX + "up";
	/** Parameter containing the URL that points to the content */
	private static final String CONTENT = PREFIX + "content";

	public CPSFileHandler() {
		super();
	}

	/**
	 * Starts from the default capability set, so Execute stays enabled, then turns property
	 * changes off.
	 */
	public void doCommand(Capabilities capabilities) {
		super.doCommand(capabilities);
		capabilities.setOperable(true);
		capabilities.setChgProperties(false);
		capabilities.setStreamable(true);
	}

	/**
	 * Unlike the parent, this does not stream the wrapped file itself; the request's data path is
	 * resolved against the package directory.
	 */
	public void doCommand(GetStream getstream) throws PersistenceException,
			AccessViolationException {
		RawOutput rawoutput = new RawOutput(fileWrapper);
		String path = getstream.getDataPath();
		File file;
		try {
			// The data path arrives URL-encoded, so "img%20a.gif" becomes "img a.gif" before it is
			// joined to the directory, and an encoded ".." only appears here, ahead of the
			// containment check.
			path = URLDecoder.decode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// the UTF-8 character encoding should be available on EVERY system
			throw new RuntimeException(e);
		}
		file = new File(fileWrapper.getFile(), path);
		try {
			// Canonical paths resolve ".." segments, so a path such as "../other/x" fails this
			// test and becomes a RuntimeException wrapping FileNotFoundException.
			if (!isInside(new File(fileWrapper.getFile(), "."), file)) {
				logger.error("(getStream) File not found: " + file);
				throw new RuntimeException(new FileNotFoundException(path));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		// Only logs; opening the stream below is what throws.
		if (!file.exists()) {
			logger.error("(getStream) File not found: " + file);
		}
		FileInputStream is;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			logger.error("(getStream) File not found: " + file);
			throw new RuntimeException(e);
		}
		rawoutput.setStream(is);
		String type = null;
		// The extension is taken after the last dot of the whole path, so "a/b.html" looks up
		// "html"; an unknown or empty type falls back to application/octet-stream.
		int dot = file.toString().lastIndexOf(".");
		if (dot > 0) {
			type = FileSettings.instance().getTypeForExtension(
					file.toString().substring(dot + 1));
		}
		if (type != null && type.length() > 0)
			rawoutput.setContentType(type);
		else
			rawoutput.setContentType("application/octet-stream");
		rawoutput.setLocation(file.toString());
		getstream.setOutput(rawoutput);
	}

	/**
	 * True when file is base itself or lies below it. The separator appended to the prefix stops
	 * "/data/pkg2" from matching base "/data/pkg"; the caller passes dir/"." so canonicalization
	 * normalizes the base.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (filePath.equals(basePath))
			return true;
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return filePath.startsWith(prefix);
	}

	/**
	 * Transient, so it is null after deserialization and Operate rebuilds it on demand.
	 */
	private transient AbstractMenu menu;

	/**
	 * Organization entry set by buildOrganization; Operate compares against it to decide whether
	 * to show the Up button.
	 */
	private transient MenuItem root;

	private String path = "";

	public void doCommand(Operate operate)
			throws AccessViolationException, PersistenceException {
		// No marker means a top-level request: the frameset is built, and frame one reloads this
		// object with the marker set, which leads into the else branch.
		if (operate.getParameter(CPSFileHandler) == null) {
			ObjectInetReference objectref = operate.newObjectReference();
			MultiOutput multioutput = new MultiOutput(fileWrapper);
			multioutput.setTitle("cps");
			multioutput.setVertical(true);
			/* Upper frame: menu and Toolbar */
			MultiOutputPart multioutputpart = new MultiOutputPart();
			multioutputpart.setSize("300");
			objectref.addParameter(CPSFileHandler, "true");
			multioutputpart.setInetReference(objectref);
			multioutputpart.setName(FRAME1);
			multioutput.addPart(multioutputpart);
			/* Lower frame: Content */
			String content = operate.getParameter(CONTENT);
			multioutputpart = new MultiOutputPart();
			multioutputpart.setSize("100%");
			multioutputpart.setName(FRAME2);
			if (content != null) {
				try {
					java.net.URI uri = new java.net.URI(content);
					if (uri.isAbsolute() || uri.getRawAuthority() != null)
						throw new URISyntaxException(content, "Relative URI expected");
					multioutputpart.setInetReference(operate
							.newExternalReference(uri));
				} catch (URISyntaxException e) {
					throw new PersistenceException(e);
				}
				// The selection is restored only if a menu was cached by an earlier request.
				String current = operate.getParameter(CURRENT);
				if (current != null && menu != null)
					menu.setCurrentItem(menu.findMenuItem(current));
			} else {
				// Without content the lower frame gets no reference, and the menu is built here so
				// it is ready for frame one's request.
				buildMenu(operate);
			}
			multioutput.addPart(multioutputpart);
			operate.setOutput(multioutput);
		} else {
			// Menu request; the menu is rebuilt only when none is cached.
			if (menu == null)
				buildMenu(operate);
			// The toolbar is cleared on each request, so Up appears only while the current item
			// differs from the root.
			menu.setToolbar(null);
			String current = operate.getParameter(CURRENT);
			if (current != null) {
				menu.setCurrentItem(menu.findMenuItem(current));
			}
			// UP is applied after CURRENT, so the selection moves to the parent of whatever item
			// is current at that point.
			if (operate.getParameter(UP) != null)
				menu.setCurrentItem(menu.findParent(menu.getCurrentItem()));
			// Items are compared by name. The Up link reloads frame one with both the marker and
			// UP set.
			if (root != null && menu.getCurrentItem() != null
					&& !menu.getCurrentItem().getName().equals(root.getName())) {
				ObjectInetReference objectref = operate.newObjectReference();
				objectref.addParameter(CPSFileHandler, "true");
				objectref.addParameter(UP, "true");
				MenuItem up = new MenuItem("Up", objectref.toString());
				up.setIcon(new Icon(new Image(operate.getResourcePath()
						+ "pictogram/up.gif")));
				up.setTarget(new Target(FRAME1));
				Toolbar toolbar = new Toolbar();
				toolbar.addItem(up);
				menu.setToolbar(toolbar);
			}
			SingleOutput single = new SingleOutput(fileWrapper);
			single.addElement(menu);
			operate.setOutput(single);
		}
	}

	/**
	 * Builds the menu entry for a manifest item and its sub items.
	 */
	private MenuItem buildItem(Item item, Manifest manifest, Operate operate) {
		MenuItem tmp, returnValue;
		Iterator subiterator = item.itemIterator();
		returnValue = new MenuItem();
		returnValue.setName(item.getIdentifier());
		returnValue.setLabel(item.getTitle(null));
		// Items with children become folder entries that link back to this object with CURRENT
		// set; leaves link straight to their resource.
		if (subiterator.hasNext()) {
			ObjectInetReference objectref = operate.newObjectReference();
			objectref.addParameter(CURRENT, returnValue.getName());
			// A folder that has its own resource reloads the whole window with a content path, so
			// "a\b.html" becomes "resources/prop/a/b.html". Otherwise only frame one is reloaded,
			// with the marker set.
			if (manifest.findResourceWithIdentifier(item.getIdentifierref()) != null) {
				String href = manifest.findResourceWithIdentifier(
						item.getIdentifierref()).getHref();
				objectref.addParameter(CONTENT, ("resources/prop/" + href)
						.replace('\\', '/'));
				returnValue.setTarget(Target.TOP);
			} else {
				objectref.addParameter(CPSFileHandler, "true");
				returnValue.setTarget(new Target(FRAME1));
			}
			returnValue.setReference(objectref.toString());
			// Recursion depth follows the nesting of items in the manifest.
			while (subiterator.hasNext()) {
				tmp = buildItem((Item) subiterator.next(), manifest, operate);
				returnValue.addItem(tmp);
			}
		} else {
			// A leaf needs a resource matching its identifierref; that resource's href becomes a
			// data reference opened in frame two.
			returnValue.setReference(operate.getReferenceFactory().newDataReference(
					manifest.findResourceWithIdentifier(item.getIdentifierref())
							.getHref()).toString());
			returnValue.setTarget(new Target(FRAME2));
		}
		return returnValue;
	}

	/**
	 * Builds the root menu entry for an organization and makes it the
	 * current item.
	 */
	private MenuItem buildOrganization(Organization organization,
			Manifest manifest, Operate operate) {
		MenuItem tmp;
		Iterator iterator = organization.itemIterator();
		MenuItem returnValue = new MenuItem();
		ObjectInetReference objectref = operate.newObjectReference();
		returnValue.setName(organization.getIdentifier());
		returnValue.setLabel(organization.getTitle(null));
		objectref.addParameter(CPSFileHandler, "true");
		objectref.addParameter(CURRENT, returnValue.getName());
		returnValue.setReference(objectref.toString());
		returnValue.setTarget(new Target(FRAME1));
		// Requires menu to exist already, which buildMenu ensures by creating it before parsing.
		menu.setCurrentItem(returnValue);
		// Kept so that Operate can hide the Up button at the top level.
		root=returnValue;
		while (iterator.hasNext()) {
			tmp = buildItem((Item) iterator.next(), manifest, operate);
			returnValue.addItem(tmp);
		}
		return returnValue;
	}

	/** Builds the menu of the item tree; a manifest without an organization leaves it empty. */
	private void buildMenu(Operate operate) throws PersistenceException {
		// Replaces any cached menu, so the previous selection and toolbar are dropped.
		menu = new TreeviewMenu("CPS-View");
		MenuItem tree = buildItemTree(operate);
		if (tree != null)
			menu.addItem(tree);
	}

	/**
	 * Parses the package manifest and builds the menu tree of its first
	 * organization.
	 */
	private MenuItem buildItemTree(Operate operate)
			throws PersistenceException {
		Manifest manifest;
		try {
			// The manifest must sit at the package root; parse exceptions and a null result both
			// surface as PersistenceException.
			File file = new File(fileWrapper.getFile(), "imsmanifest.xml");

			CPSParser parser = new CPSParser(file);
			if ((manifest = parser.parse()) == null)
				throw new Exception("Manifest error!");
		} catch (Exception e) {
			throw new PersistenceException(e);
		}
		// Only the first organization is shown; any others are ignored.
		Iterator iterator = manifest.getOrganizations().organizationIterator();
		if (iterator.hasNext())
			return buildOrganization((Organization) iterator.next(), manifest,
					operate);
		return null;
	}
}
