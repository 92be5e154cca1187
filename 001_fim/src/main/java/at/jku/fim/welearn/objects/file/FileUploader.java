/*
 * Shows a multipart file-upload form and, when that form is posted back with the upload action,
 * stores each submitted file as a FileWrapper child of this object's parent folder, audits the
 * upload and lists name, MIME type and size per file. doCommand(Operate) picks the path from the
 * action parameter. Both paths wrap their output in an InfoBox from getContainer, whose close item
 * tells the window manager to stop this object's instance. Any upload failure re-renders the form
 * with an error message instead of the summary.
 */
package at.jku.fim.welearn.objects.file;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.general.UploadObjectAction;
import at.jku.fim.welearn.objects.winman.WindowManager;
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
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.Util;

import at.jku.fim.welearn.util.MultipartWrapper;

import java.util.Enumeration;

import org.apache.log4j.Logger;

public class FileUploader extends SystemObject
{
	static final long serialVersionUID = -2700593184103780212L;
	static final Logger logger = Logger.getLogger(FileUploader.class);
	
	private static String LABEL_AGAIN = "Upload another file";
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
	private static String ERROR_NOT_UPLOADED = "An error was encountered "
		+ "while your file was being uploaded. Make sure that you have selected a "
		+ "file before pressing 'Upload' (in case you manually typed the file name or "
		+ "path, please check for possible errors before continuing). Also make sure "
		+ "that the file is not open from another application (this may result in the "
		+ "file being 'locked' and, therefore, inaccessible to your browser). ";
	
	private static String UPLOAD_FORM_NAME = "fuUploadForm";
	private static String ACTION_MONIKER = "fuAction";
	private static String FILE_MONIKER = "fuFile";
	/**
	 * The action values equal the button labels because the browser sends a submit button's label
	 * as its value, so renaming LABEL_UPLOAD also changes what doCommand(Operate) matches.
	 */
	private static String ACTION_UPLOAD = LABEL_UPLOAD;
	private static String ACTION_CLOSE = LABEL_CLOSE;
	private static String ACTION_AGAIN = LABEL_AGAIN;

	/**
	 * The super call runs first so these three settings override whatever the superclass set: the
	 * object can be operated but has no property editing and cannot be executed.
	 */
	public void doCommand(Capabilities capabilities)
	{
		super.doCommand(capabilities);
	    
		capabilities.setOperable(true);
	    capabilities.setChgProperties(false);
	    capabilities.setExecutable(false);
	}
	
	public void doCommand(Operate operate) throws AccessViolationException, PersistenceException
	{
		//upload on the upload action, otherwise show the upload form
		String action = operate.getParameter(ACTION_MONIKER);
		// On first open there is no fuAction parameter, so action is null and the form is shown;
		// only a post from the Upload button, whose value is "Upload", starts storing files.
		if (action != null && action.equals(ACTION_UPLOAD))
		{
			upload(operate);
		}
		else
		{
			showUploadForm(operate);
		}
	}
	
	private void showUploadForm(Operate operate) throws PersistenceException
	{
		this.showUploadForm(operate, null);
	}
	
	/**
	 * A null or empty errorMsg adds no error row, so the form starts directly with the file row.
	 */
	private void showUploadForm(Operate operate, String errorMsg) throws PersistenceException
	{
		SingleOutput singleOutput = new SingleOutput(this);
		
		//create new form
		Form form = new Form();
		// The form posts back to this object's own reference, so the submission arrives again in
		// doCommand(Operate).
		form.setAction(operate.getReferenceFactory().newObjectReference(this.getOid()).toString());
		form.setName(UPLOAD_FORM_NAME);
		// Without this encoding the request would not arrive as a MultipartWrapper and upload()
		// would answer with ERROR_NO_FILE plus " 2".
		form.setEnctype("multipart/form-data"); //set encoding type for file upload forms
		Table table = new Table();
		table.setCellpadding(5);
		table.setBorder(0);
		form.addElement(table);
		
		//possibly show error message
		if (errorMsg != null && errorMsg.length() > 0) 
		{
			Row row = new Row();
			table.addRow(row);
			Cell cell = new Cell();
			cell.setColspan(2);
			cell.addElement(new Text(errorMsg, new Font(Color.RED)));
			row.addCell(cell);
		}
		
		//add file label
		Row row = new Row();
		table.addRow(row);
		Cell cell = new Cell();
		cell.addElement(new Text(LABEL_FILE));
		row.addCell(cell);
		cell = new Cell();
		
		//add file input
		InputFile fileInput = new InputFile();
		fileInput.setName(FILE_MONIKER);
		fileInput.setSize(80);
		fileInput.setMaxlength(512);
		cell.addElement(fileInput);
		// The object id also travels as a hidden field inside the multipart body, next to the
		// chosen file.
		cell.addElement(new InputHidden("oid", this.getOid().toString()));
		row.addCell(cell);
		
		//add destination folder
		row = new Row();
		table.addRow(row);
		cell = new Cell();
		cell.setColspan(2);
		cell.addElement(new Text(LABEL_DESTINATION));
		// The parent is the folder that upload() adds the files to, so it must not be null when
		// the form is rendered.
		cell.addElement(new Text(this.getParent().getName(), new Font(FontWeight.BOLD)));
		row.addCell(cell);
		
		//add submit
		row = new Row();
		table.addRow(row);
		cell = new Cell();
		cell.setColspan(2);
		cell.setHorizontalAlign(HorizontalAlign.CENTER);
		row.addCell(cell);
		Submit submit = new Submit(LABEL_UPLOAD);
		// Naming the submit fuAction is what makes its label reach doCommand(Operate) as the
		// action value.
		submit.setName(ACTION_MONIKER);
		cell.addElement(submit);
		
		InfoBox box = this.getContainer(operate, LABEL_UPLOADER);
		box.addElement(form);
		
		singleOutput.addElement(box);
		operate.setOutput(singleOutput);
	}
	
	@SuppressWarnings("unchecked")
	private void upload(Operate operate) throws PersistenceException
	{
		// Only a multipart request carries files; anything else shows the form again with the " 2"
		// suffix.
		if (operate.getRequest() instanceof MultipartWrapper)
		{
			MultipartWrapper multi = (MultipartWrapper) operate.getRequest();
			
			//iterate over all files
			Enumeration files = multi.getFileNames();
			// The " 1" suffix separates "multipart but no file fields" from the non-multipart " 2"
			// case.
			if (!files.hasMoreElements())
			{
				this.showUploadForm(operate, ERROR_NO_FILE + " 1");
				return;
			}
			
			SingleOutput singleOutput = new SingleOutput(this);
			
			InfoBox box = this.getContainer(operate, LABEL_UPLOADED);
			singleOutput.addElement(box);
			Table table = new Table();
			box.addElement(table);
			
			// Each file field adds its own block of rows and its own Done button to the one table.
			// An early return drops the summary, but files already added to the parent in earlier
			// passes stay stored.
			while (files.hasMoreElements())
			{
				String file = (String) files.nextElement();
				//abort with an error if the file cannot be found
				if (multi.getFile(file) == null)
				{
					this.showUploadForm(operate, ERROR_NOT_UPLOADED);
					return;
				}
				
				//attempt to store the file
				try
				{
					//create the file wrapper
					FileWrapper fw = new FileWrapper(multi.getFile(file), multi.getContentType(file));
					fw.setName(multi.getOriginalFileName(file));
					// The owner is the user loaded by the request's user id, and the ACL is copied
					// from the destination folder, so the new file inherits the folder's access
					// rules.
					fw.setOwner(PersistenceManager.instance().load(operate.getUserId()));
					fw.setAcl(this.getParent());
					
					//write the file wrapper in the directory
					this.getParent().mutableInstance().addChild(fw);
					
					//audit the event
					try
					{
						// Auditing has its own try so that even a Throwable from the auditor is
						// only logged and the stored file is still reported as uploaded.
						AuditorFactory.getAuditor().audit(
							new UploadObjectAction(operate.getUserId(), this.getParent(), fw));
					}
					catch(Throwable e)
					{
						//auditing failures are only logged
						logger.error("Could not audit object upload: " + e);
					}
				}
				catch (Exception e)
				{
					logger.error("Could not wrap the file: " + multi.getFile(file), e);
					this.showUploadForm(operate, "An unknown error occured while storing locally the file: " + file);
					return;
				}
				
				//display file information
				Row row = new Row();
				Cell cell = new Cell();
				cell.addElement(new Text(LABEL_FILE_NAME, new Font(FontWeight.BOLD)));
				row.addCell(cell);
				cell = new Cell();
				cell.addElement(new Text(multi.getOriginalFileName(file)));
				row.addCell(cell);
				table.addRow(row);
				//mime type
				row = new Row();
				cell = new Cell();
				cell.addElement(new Text(LABEL_FILE_TYPE, new Font(FontWeight.BOLD)));
				row.addCell(cell);
				cell = new Cell();
				cell.addElement(new Text(multi.getContentType(file)));
				row.addCell(cell);
				table.addRow(row);
				//file size
				row = new Row();
				cell = new Cell();
				cell.addElement(new Text(LABEL_FILE_SIZE, new Font(FontWeight.BOLD)));
				row.addCell(cell);
				cell = new Cell();
				// The size shown comes from the stored file's length, formatted by
				// Util.getFileSizeString.
				cell.addElement(new Text(Util.getFileSizeString(multi.getFile(file).length())));
				row.addCell(cell);
				table.addRow(row);
				
				//spacer row
				Row spacer = new Row();
				table.addRow(spacer);
				cell = new Cell();
				cell.setColspan(2);
				cell.setHorizontalAlign(HorizontalAlign.CENTER);
				spacer.addCell(cell);
				cell.addElement(SpecialCharacter.NBSP);
				
				//add close button
				row = new Row();
				table.addRow(row);
				cell = new Cell();
				cell.setColspan(2);
				cell.setHorizontalAlign(HorizontalAlign.CENTER);
				row.addCell(cell);
				
				//the close button stops this object in the window manager
				Form form = new Form();
				WindowManager wm = operate.getEnvironment().getWindowManager();
				// The reference points at the window manager's own instance in the active list;
				// the parameters then ask it to stop this uploader's instance, the same request
				// the InfoBox close item in getContainer sends.
				ObjectInetReference ainr = operate.getReferenceFactory()
					.newObjectReference(wm.getOid(), operate.getEnvironment().getActiveList()
						.instance(wm.getSystemObject()));
				ainr.addParameter("wlwm_command", "wlwm_stop");
				ainr.addParameter("wlwm_oid", this.getOid().toString());
				ainr.addParameter("wlwm_inst", String.valueOf(operate.getEnvironment().getActiveList().instance(this)));
				form.setAction(ainr.toString());
				// Both this form and the toolbar close item target the wlwm_target_inner frame.
				form.setTarget(new Target("wlwm_target_inner"));
				form.setName(UPLOAD_FORM_NAME);
				Submit submit = new Submit(LABEL_CLOSE);
				submit.setName(ACTION_MONIKER);

				form.addElement(submit);
				cell.addElement(form);
			}
			
			// Output is only set once every file has been stored; each early return has already
			// set the form as output instead.
			operate.setOutput(singleOutput);
		}
		else
		{
			this.showUploadForm(operate, ERROR_NO_FILE + " 2");
		}
	}
 	
	/**
	 * Builds an InfoBox titled with the given text, with a toolbar holding one close item shown as
	 * an icon with "[X]" as alternative text. Clicking it asks the window manager to stop this
	 * instance, so both the form and the summary can be dismissed without uploading.
	 */
	private InfoBox getContainer(Operate operate, String title) 
	{
		InfoBox box = new InfoBox(title);
		Toolbar toolbar = new Toolbar();
		box.setToolbar(toolbar);
		MenuItem close = new MenuItem();
		//show that it is possible to close the box
		Image image = new Image(operate.getResourcePath() + "standard/close_xp_blue_19x19.gif");
		image.setAlternativeText("[X]");
		close.setIcon(new Icon(image));
		
		//closing stops this object in the window manager
		WindowManager wm = operate.getEnvironment().getWindowManager();
		ObjectInetReference ainr = operate.getReferenceFactory()
			.newObjectReference(wm.getOid(), operate.getEnvironment().getActiveList()
				.instance(wm.getSystemObject()));
		ainr.addParameter("wlwm_command", "wlwm_stop");
		ainr.addParameter("wlwm_oid", this.getOid().toString());
		ainr.addParameter("wlwm_inst", String.valueOf(operate.getEnvironment().getActiveList().instance(this)));
		close.setReference(ainr.toString());
		
		close.setTarget(new Target("wlwm_target_inner"));
		toolbar.addItem(close);
		return box;
	}
}
