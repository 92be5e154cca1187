/*
 * A system object that names up to three image files, for 16, 32 and 48 pixel squares, and shows
 * them from resourcePath + "pictogram/". createIcon turns them into an Icon, and the Operate
 * handler turns them into output elements. Each setter locks the object in its own
 * PersistenceManager transaction. setImage fills all three names from one template, and the
 * ChangeProperties handler edits them in a dialog on init and writes them back on apply.
 * getMemento and setMemento save and restore the three names together with the superclass state.
 */
package at.jku.fim.welearn.system.object;

import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.advanced.Icon;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.object.dialog.EditLine;
import at.jku.fim.welearn.system.object.dialog.SingleDialog;

import org.apache.log4j.Logger;

public class Pictogram extends SystemObject {

	static final long serialVersionUID = 1759823148082342774L;
	private static final Logger logger = Logger.getLogger(Pictogram.class);

	public static final int SMALL_SIZE = 16;
	public static final int MEDIUM_SIZE = 32;
	public static final int LARGE_SIZE = 48;

	private String smallImage;
	private String mediumImage;
	private String largeImage;

	public Pictogram() {
	}

	/**
	 * The Icon is created by the first image name that is not null and is returned as null when
	 * all three are null. Example: with only mediumImage "a.png" and resourcePath "res/", the
	 * result holds one 32x32 image with source "res/pictogram/a.png".
	 */
	public Icon createIcon(String resourcePath) {
		Icon icon = null;
		if (smallImage != null) {
			Image image = new Image();
			image.setSource(resourcePath + "pictogram/" + smallImage);
			image.setWidth(Pictogram.SMALL_SIZE);
			image.setHeight(Pictogram.SMALL_SIZE);
			icon = new Icon();
			icon.setSmall(image);
		}
		if (mediumImage != null) {
			Image image = new Image();
			image.setSource(resourcePath + "pictogram/" + mediumImage);
			image.setWidth(Pictogram.MEDIUM_SIZE);
			image.setHeight(Pictogram.MEDIUM_SIZE);
			if (icon == null) {
				icon = new Icon();
			}
			icon.setMedium(image);
		}
		if (largeImage != null) {
			Image image = new Image();
			image.setSource(resourcePath + "pictogram/" + largeImage);
			image.setWidth(Pictogram.LARGE_SIZE);
			image.setHeight(Pictogram.LARGE_SIZE);
			if (icon == null) {
				icon = new Icon();
			}
			icon.setLarge(image);
		}
		return icon;
	}

	public String getSmallImage() {
		return smallImage;
	}

	/**
	 * complete stays false if lock throws, and that is the value endTransaction receives; the
	 * field is set only after the lock succeeds.
	 */
	public void setSmallImage(String smallImage) throws PersistenceException, AccessViolationException {
		PersistenceManager manager = PersistenceManager.instance();
		manager.beginTransaction();
		boolean complete = false;
		try {
			manager.lock(this);
			this.smallImage = smallImage;
			complete = true;
		} finally {
			manager.endTransaction(complete);
		}
	}

	public String getMediumImage() {
		return mediumImage;
	}

	public void setMediumImage(String mediumImage) throws PersistenceException, AccessViolationException {
		PersistenceManager manager = PersistenceManager.instance();
		manager.beginTransaction();
		boolean complete = false;
		try {
			manager.lock(this);
			this.mediumImage = mediumImage;
			complete = true;
		} finally {
			manager.endTransaction(complete);
		}
	}

	public String getLargeImage() {
		return largeImage;
	}

	public void setLargeImage(String largeImage) throws PersistenceException, AccessViolationException {
		PersistenceManager manager = PersistenceManager.instance();
		manager.beginTransaction();
		boolean complete = false;
		try {
			manager.lock(this);
			this.largeImage = largeImage;
			complete = true;
		} finally {
			manager.endTransaction(complete);
		}
	}

	/**
	 * Scans from the start on each pass and replaces every occurrence. Callers here pass "?" with
	 * replacements that contain no "?", so each pass removes one and the loop ends.
	 */
	private static String replace(String string, String substring, String replacement) {
		String update = new String(string);
		while (update.indexOf(substring) >= 0) {
			update = update.substring(0, update.indexOf(substring)) + replacement + update.substring(update.indexOf(substring) + substring.length(), update.length());
		}
		return update;
	}

	/**
	 * Example: "book_?.png" becomes "book_16x16.png", "book_32x32.png" and "book_48x48.png". The
	 * three setter calls each begin and end their own transaction.
	 */
	public void setImage(String image) throws PersistenceException, AccessViolationException {
		String small = replace(image, "?", "16x16");
		String medium = replace(image, "?", "32x32");
		String large = replace(image, "?", "48x48");
		setSmallImage(small);
		setMediumImage(medium);
		setLargeImage(large);
	}

	/**
	 * A name that is not set shows as the text "null".
	 */
	public String getImage() {
		return getSmallImage() + ", " + getMediumImage() + ", " + getLargeImage();
	}

	public void setMemento(Memento memento) {
		MyMemento myMemento = (MyMemento) memento;
		myMemento.restore(this);
		super.setMemento(myMemento.memento);
	}

	public Memento getMemento() {
		Memento memento = super.getMemento();
		return new MyMemento(this, memento);
	}

	private static class MyMemento implements Memento {
		private String smallImage;
		private String mediumImage;
		private String largeImage;

		private Memento memento;

		/**
		 * Copies the three String references; Strings are immutable, so later setter calls do not
		 * change the memento.
		 */
		private MyMemento(Pictogram object, Memento memento) {
			this.memento = memento;
			this.smallImage = object.smallImage;
			this.mediumImage = object.mediumImage;
			this.largeImage = object.largeImage;
		}

		private void restore(Pictogram object) {
			object.smallImage = this.smallImage;
			object.mediumImage = this.mediumImage;
			object.largeImage = this.largeImage;
		}
	}

	// command handling
	// -----------------------------------------------------------------------------------------------------------
	public void addObjectProperties(PropertiesDialog dialog) throws PersistenceException, AccessViolationException {
		super.addObjectProperties(dialog);
		dialog.addProperties("Pictogram Properties", dialog.createBeanPropertySet(new String[] { "smallImage", "mediumImage", "largeImage" }));
	}

	/**
	 * The superclass handles the command first. The init phase adds the dialog and the apply phase
	 * reads it back.
	 */
	public void doCommand(ChangeProperties command) throws PersistenceException, AccessViolationException {
		super.doCommand(command);
		if (command.isInit()) {
			addDialog(command);
		} else if (command.isApplied()) {
			exchangeProperties(command);
		}
	}

	/**
	 * The ids "ico", "small", "medium" and "large" must match the lookups in exchangeProperties.
	 */
	private void addDialog(ChangeProperties command) {
		SingleDialog ico = new SingleDialog("ico", "Advanced Properties");
		ico.addElement(new EditLine("small", "Small", getSmallImage()));
		ico.addElement(new EditLine("medium", "Medium", getMediumImage()));
		ico.addElement(new EditLine("large", "Large", getLargeImage()));
		command.addDialog(ico);
	}

	private void exchangeProperties(ChangeProperties command) throws PersistenceException, AccessViolationException {
		// Casting to EditLine depends on addDialog having created these elements.
		SingleDialog ico = command.findDialog("ico");
		setSmallImage(((EditLine) ico.findDialogElement("small")).getText());
		setMediumImage(((EditLine) ico.findDialogElement("medium")).getText());
		setLargeImage(((EditLine) ico.findDialogElement("large")).getText());
	}

	/**
	 * Adds images in the order small, medium, large, skipping names that are not set; the output
	 * is set even when it holds no image.
	 */
	public void doCommand(Operate command) throws AccessViolationException, PersistenceException {
		// set output
		SingleOutput output = new SingleOutput(this);
		if (smallImage != null) {
			Image image = new Image();
			image.setSource(command.getResourcePath() + "pictogram/" + smallImage);
			image.setWidth(Pictogram.SMALL_SIZE);
			image.setHeight(Pictogram.SMALL_SIZE);
			output.addElement(image);
		}
		if (mediumImage != null) {
			Image image = new Image();
			image.setSource(command.getResourcePath() + "pictogram/" + mediumImage);
			image.setWidth(Pictogram.MEDIUM_SIZE);
			image.setHeight(Pictogram.MEDIUM_SIZE);
			output.addElement(image);
		}
		if (largeImage != null) {
			Image image = new Image();
			image.setSource(command.getResourcePath() + "pictogram/" + largeImage);
			image.setWidth(Pictogram.LARGE_SIZE);
			image.setHeight(Pictogram.LARGE_SIZE);
			output.addElement(image);
		}
		command.setOutput(output);
	}

	/**
	 * The superclass fills the capabilities first, then this object is marked operable.
	 */
	public void doCommand(Capabilities command) {
		super.doCommand(command);
		command.setOperable(true);
	}

}
