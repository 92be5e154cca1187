/*
 * Draws a file-upload dialog for a system object and handles the submitted multipart request,
 * storing each uploaded file in a destination folder. doCommand picks the path: when the fuAction
 * parameter equals the Upload label, upload runs, and otherwise the form is drawn. Both paths
 * build a SingleOutput inside an InfoBox whose toolbar close icon links to the return reference,
 * then pass it to Operate.setOutput. The key/value arrays given to the constructor become URL
 * parameters of the upload and return references. Any failure while uploading redraws the form
 * with an error message.
 */
package at.jku.fim.welearn.objects.menus;

import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.advanced.Icon;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.MenuItem;
import at.jku.fim.welearn.rendering.elements.advanced.Toolbar;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.InputFile;
import at.jku.fim.welearn.rendering.elements.basic.InputHidden;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Target;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.util.Util;

import at.jku.fim.welearn.util.MultipartWrapper;

import java.util.Enumeration;

import org.apache.log4j.Logger;

public class UploadSupport {

	static final Logger logger = Logger.getLogger(UploadSupport.class);


	private static String LABEL_AGAIN = "Upload another file";
	private static String LABEL_CANCEL = "Cancel";
	private static String LABEL_CLOSE = "Done";
	private static String LABEL_DESTINATION = "Upload into:";
	private static String LABEL_FILE = "File:";
	private static String LABEL_UPLOAD = "Upload";
	private static String LABEL_UPLOADER = "File uploader";
	private static String LABEL_UPLOADED = "File(s) uploaded";
			
	private static String LABEL_FILE_NAME = "File name:";
	private static String LABEL_FILE_TYPE = "Mime type:";
	private static String LABEL_FILE_SIZE = "Size:";
			
	private static String ERROR_NO_FILE = "Please select a file to upload before pressing 'Upload'";
	private static String ERROR_NOT_UPLOADED = "An error was encountered while your file was being uploaded. Make sure that you have selected a file " +
		"before pressing 'Upload' (in case you manually typed the file name or path, please check for possible errors before continuing). " +
		"Also make sure that the file is not open from another application (this may result in the file being 'locked' and, therefore, " +
		"inaccessible to your browser). ";


	/**
	 * The action values equal the button labels because a submit button sends its label as its
	 * value under the name fuAction, so doCommand compares the received value against
	 * LABEL_UPLOAD.
	 */
	private static String UPLOAD_FORM_NAME = "fuUploadForm";
	private static String ACTION_MONIKER = "fuAction";
	private static String FILE_MONIKER = "fuFile";
	private static String ACTION_UPLOAD = LABEL_UPLOAD;
	private static String ACTION_CLOSE = LABEL_CLOSE;
	private static String ACTION_AGAIN = LABEL_AGAIN;

	/**
	 * The object whose output the dialog produces; every SingleOutput built here is attached to
	 * it.
	 */
	SystemObject targetObject;
	SystemObject destinationFolder;

	/**
	 * Flat arrays of alternating keys and values, for example {"a","1","b","2"}; either may be
	 * null, and each use checks for that.
	 */
	String[] urlParamsUpload;
	String[] urlParamsReturn;


	/**
	 * Creates a new upload support. A folder has to be specified for the result of the upload (that is, the destination for
	 * the uploaded file).
	 */
	public UploadSupport(SystemObject targetObject, SystemObject destinationFolder, String[] urlParamsUpload,
		String[] urlParamsReturn) {

		// Only the two objects are required; the parameter arrays may be null because every loop
		// over them is guarded.
		if (targetObject == null || destinationFolder == null) {
			throw new NullPointerException();
		}

		this.targetObject = targetObject;
		this.destinationFolder = destinationFolder;
		this.urlParamsUpload = urlParamsUpload;
		this.urlParamsReturn = urlParamsReturn;
	}

	/**
	 * Replaces the folder used by later calls, so the next form shows the new folder name and the
	 * next upload stores into it.
	 */
	public void setDestination(SystemObject folder) {
		this.destinationFolder = folder;
	}


	/**
	 * A missing or different fuAction, as on the first request, falls through to drawing the empty
	 * form.
	 */
	public void doCommand(Operate operate) throws AccessViolationException, PersistenceException {
		String action = operate.getParameter(ACTION_MONIKER);
		if (action != null && action.equals(ACTION_UPLOAD)) {
			upload(operate);
		} else {
			showUploadForm(operate);
		}
	}

	private void showUploadForm(Operate operate) throws PersistenceException {
		showUploadForm(operate, null);
	}

	/**
	 * The form posts as multipart/form-data to the upload reference, which is what lets upload
	 * later find a MultipartWrapper request; a non-empty errorMessage adds a red row spanning both
	 * columns above the file field.
	 */
	private void showUploadForm(Operate operate, String errorMessage) throws PersistenceException {
		SingleOutput output = new SingleOutput(this.targetObject);

		Form form = new Form();
		ObjectInetReference baseUploadReference = getBaseUploadReference(operate);
		form.setAction(baseUploadReference.toString());
		form.setName(UPLOAD_FORM_NAME);
		form.setEnctype("multipart/form-data");

		Table table = new Table();
		table.setCellpadding(5);
		table.setBorder(0);
		form.addElement(table);

		if (errorMessage != null && errorMessage.length() > 0) {
			Row row = new Row();
			table.addRow(row);
			Cell cell = new Cell();
			cell.setColspan(2);
			row.addCell(cell);
			cell.addElement(new Text(errorMessage, new Font(Color.RED)));
		}

		Row row = new Row();
		table.addRow(row);
		Cell cell = new Cell();
		row.addCell(cell);

		cell.addElement(new Text(LABEL_FILE));
		cell = new Cell();
		row.addCell(cell);
		InputFile element = new InputFile();
		element.setName(FILE_MONIKER);
		element.setSize(80);
		element.setMaxlength(512);
		cell.addElement(element);
		//send along the oid and inst params
		cell.addElement(new InputHidden("oid", extractParameter("oid", baseUploadReference)));
		cell.addElement(new InputHidden("inst", extractParameter("inst", baseUploadReference)));
		//send along any additional parameters
		if (this.urlParamsUpload != null && this.urlParamsUpload.length > 0) {
			// Pairs are read two at a time and a trailing odd element is skipped: with five
			// entries i takes 0 and 2 only, since 4 is not less than 4.
			for (int i = 0; i < urlParamsUpload.length - 1; i += 2) {
				String key = urlParamsUpload[i];
				String value = urlParamsUpload[i + 1];
				cell.addElement(new InputHidden(key, value));
			}
		}

		row = new Row();
		table.addRow(row);
		cell = new Cell();
		cell.setColspan(2);
		row.addCell(cell);

		cell.addElement(new Text(LABEL_DESTINATION));
		cell.addElement(new Text(this.destinationFolder.getName(), new Font(FontWeight.BOLD)));

		row = new Row();
		table.addRow(row);
		cell = new Cell();
		cell.setColspan(2);
		cell.setHorizontalAlign(HorizontalAlign.CENTER);
		row.addCell(cell);

		// Naming the button ACTION_MONIKER is what makes the pressed label arrive as the action
		// parameter checked in doCommand.
		Submit submit = new Submit(LABEL_UPLOAD);
		submit.setName(ACTION_MONIKER);
		cell.addElement(submit);
		InfoBox container = getContainer(operate, LABEL_UPLOADER);
		container.addElement(form);
		output.addElement(container);
		operate.setOutput(output);
	}

	/**
	 * The form is shown again with ERROR_NO_FILE when the request is not multipart; the trailing "
	 * 1" or " 2" tells which check failed.
	 */
	private void upload(Operate operate) throws PersistenceException {
		if (operate.getRequest() instanceof MultipartWrapper) {
			// if the form had been submitted properly
			MultipartWrapper multipart = (MultipartWrapper) operate.getRequest();

			Enumeration enuFiles = multipart.getFileNames();

			// An empty file-name enumeration means the request held no file part at all.
			if (!enuFiles.hasMoreElements()) {
				// if no file was submitted
				showUploadForm(operate, ERROR_NO_FILE + " 1");
				return;
			}

			SingleOutput output = new SingleOutput(this.targetObject);

			InfoBox container = getContainer(operate, LABEL_UPLOADED);
			output.addElement(container);

			Table table = new Table();
			container.addElement(table);
			// Each file is stored before its rows are added; if a later file fails, the whole
			// result table is dropped and only the error form is output, while files stored in
			// earlier rounds stay in the folder.
			while (enuFiles.hasMoreElements()) {
				String fuElementName = (String) enuFiles.nextElement();
				// A null file for a listed name is treated as a failed transfer and ends
				// processing with the longer explanatory message.
				if (multipart.getFile(fuElementName) == null) {
					showUploadForm(operate, ERROR_NOT_UPLOADED);
					return;
				}
				try {
					FileWrapper newAssignment = new FileWrapper(multipart.getFile(fuElementName),
						multipart.getContentType(fuElementName));

					// The owner is the current user loaded by id, and the access list is taken
					// from the destination folder.
					newAssignment.setOwner(PersistenceManager.instance().load(operate.getUserId()));
					newAssignment.setAcl(this.destinationFolder);

					// The file is added to a mutable instance of the destination folder, with the
					// browser's original file name passed as the name to use.
					SystemObjectHelper.addWithUniqueName(this.destinationFolder.mutableInstance(), newAssignment,
						multipart.getOriginalFileName(fuElementName));
				} catch (Exception e) {
					// Any exception from wrapping, loading the owner or adding to the folder is
					// logged with its cause, and the user sees only a general message naming the
					// form field.
					logger.error("Could not wrap the file: " + multipart.getFile(fuElementName), e);
					showUploadForm(operate, "An unknown error occured while storing locally the file: " + fuElementName);
					return;
				}
				Row row = new Row();
				Cell cell = new Cell();
				cell.addElement(new Text(LABEL_FILE_NAME, new Font(FontWeight.BOLD)));
				row.addCell(cell);
				cell = new Cell();
				cell.addElement(new Text(multipart.getOriginalFileName(fuElementName)));
				row.addCell(cell);
				table.addRow(row);

				row = new Row();
				cell = new Cell();
				cell.addElement(new Text(LABEL_FILE_TYPE, new Font(FontWeight.BOLD)));
				row.addCell(cell);
				cell = new Cell();
				cell.addElement(new Text(multipart.getContentType(fuElementName)));
				row.addCell(cell);
				table.addRow(row);

				row = new Row();
				cell = new Cell();
				cell.addElement(new Text(LABEL_FILE_SIZE, new Font(FontWeight.BOLD)));
				row.addCell(cell);
				cell = new Cell();
				// The size comes from the stored file's length in bytes, formatted for display by
				// Util.
				cell.addElement(new Text(Util.getFileSizeString(multipart.getFile(fuElementName).length())));
				row.addCell(cell);
				table.addRow(row);

				// An empty row holding a non-breaking space separates this file's details from its
				// Done button.
				row = new Row();
				table.addRow(row);
				cell = new Cell();
				cell.setColspan(2);
				cell.setHorizontalAlign(HorizontalAlign.CENTER);
				row.addCell(cell);
				cell.addElement(SpecialCharacter.NBSP);

				row = new Row();
				table.addRow(row);
				cell = new Cell();
				cell.setColspan(2);
				cell.setHorizontalAlign(HorizontalAlign.CENTER);
				row.addCell(cell);

				// Every uploaded file gets its own Done form that submits to the return reference
				// in the wlwm_target_inner frame.
				Form form = new Form();
				ObjectInetReference baseReturnReference = getBaseReturnReference(operate);
				form.setAction(baseReturnReference.toString());
				form.setTarget(new Target("wlwm_target_inner"));
				form.setName(UPLOAD_FORM_NAME);
				form.addElement(new Submit(LABEL_CLOSE));

				cell.addElement(form);
			}
			operate.setOutput(output);
		} else {
			// the request did not arrive as a multipart request
			showUploadForm(operate, ERROR_NO_FILE + " 2");
		}
	}

	/**
	 * Both the form view and the result view use this box; its close icon leads to the same return
	 * reference as the Done button.
	 */
	private InfoBox getContainer(Operate operate, String title) {
		InfoBox container = new InfoBox(title);
		Toolbar toolbar = new Toolbar();
		container.setToolbar(toolbar);
		MenuItem item = new MenuItem();
		// The icon path is built from the request's resource path.
		Image image = new Image(operate.getResourcePath() + "standard/close_xp_blue_19x19.gif");
		image.setAlternativeText("[X]");
		item.setIcon(new Icon(image));
		item.setReference(getBaseReturnReference(operate).toString());
		item.setTarget(new Target("wlwm_target_inner"));
		toolbar.addItem(item);

		return container;
	}


	/**
	 * A fresh object reference from the factory receives the upload parameter pairs, with a
	 * trailing odd element ignored as in the form loop.
	 */
	ObjectInetReference getBaseUploadReference(Operate operate) {
		ObjectInetReference baseReference = operate.getReferenceFactory().newObjectReference();
		if (this.urlParamsUpload != null && this.urlParamsUpload.length > 0) {
			for (int i = 0; i < this.urlParamsUpload.length - 1; i += 2) {
				baseReference.addParameter(this.urlParamsUpload[i], this.urlParamsUpload[i + 1]);
			}
		}
		return baseReference;
	}


	/**
	 * Same construction as the upload reference, but from urlParamsReturn; close and Done links
	 * point here.
	 */
	ObjectInetReference getBaseReturnReference(Operate operate) {
		ObjectInetReference baseReference = operate.getReferenceFactory().newObjectReference();
		if (this.urlParamsReturn != null && this.urlParamsReturn.length > 0) {
			for (int i = 0; i < this.urlParamsReturn.length - 1; i += 2) {
				baseReference.addParameter(this.urlParamsReturn[i], this.urlParamsReturn[i + 1]);
			}
		}
		return baseReference;
	}


	/**
	 * Reads a parameter value by searching the reference's string form; returns null when the key
	 * is absent and an empty string when the value is empty.
	 */
	String extractParameter(String key, ObjectInetReference baseReference) {
		String baseReferenceStr = baseReference.toString();
		String firstParamString = "?" + key + "=";
		String additionalParamString = "&" + key + "=";
		// Both search strings have a one-character prefix, so one offset serves either match.
		int offset = firstParamString.length();
		// The "?" form is tried first, so a key that is first in the query wins over a later "&"
		// occurrence.
		int absPos = baseReferenceStr.indexOf(firstParamString);
		if (absPos < 0) {
			absPos = baseReferenceStr.indexOf(additionalParamString);
		}
		if (absPos < 0) {
			return null;
		}
		// The value ends at the next "&" or at the string's end: for "x?oid=12&inst=3" and key
		// oid, absPos is 1, offset 5, and "12" is returned.
		int tmpPos = baseReferenceStr.indexOf("&", absPos + offset);
		if (tmpPos >= 0) {
			return baseReferenceStr.substring(absPos + offset, tmpPos);
		} else {
			return baseReferenceStr.substring(absPos + offset);
		}
	}

}
