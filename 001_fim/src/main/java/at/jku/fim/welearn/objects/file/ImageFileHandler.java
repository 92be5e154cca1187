package at.jku.fim.welearn.objects.file;

import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;

import java.util.Collection;
import java.util.Iterator;

/**
 * File-type handler for image files.
 * <p> The implementation of this handler can be interpreted as follows:
 * <ul>
 * <li>Capabilities: declares all available methods in the
 * doCommand(Capabilities c) method.
 * <li>Operate: defines the screen representation of a file. This
 * means, what do you see, if you open a file through the virtual filesystem.
 * <li>Execute: returns the file name followed by the passed parameters.
 * <li>GetStream: opens a stream through which the raw file data can be read.
 * <li>addObjectProperties: additional information about this file type
 * that is shown if someone requests properties for a specific file.
 * </ul>
 * 
 */
public class ImageFileHandler implements FileHandler{
	
	/**
	 * Protected so subclasses can use it directly. It stays null after the no-argument constructor
	 * until setFile is called.
	 */
	protected FileWrapper fileWrapper;

	/**
	 * Creates a new FileHandler with an associated file.
	 * @param fileWrapper The file that is handled by this handler
	 * @throws PersistenceException If an error occurs in the persistence layer
	 * @throws AccessViolationException 
	 */
	public ImageFileHandler(FileWrapper fileWrapper) throws PersistenceException, AccessViolationException{
		this.fileWrapper=fileWrapper;		
	}
	
	/**
	 * Leaves fileWrapper null. Call setFile before Execute or GetStream, because both dereference
	 * it directly.
	 */
	public ImageFileHandler(){		
	}
	
	/**
	 * This method has to be called to find out the capabilities of the
	 * virtual filesystem. That means what actions are possible in this
	 * file-type
	 * @param capabilities The capabilities of this file
	 */
	public void doCommand(Capabilities capabilities){
		// The flags are set unconditionally, so every image file reports the same four
		// capabilities.
		capabilities.setOperable(true);
		capabilities.setExecutable(true);
		capabilities.setChgProperties(true);
		capabilities.setStreamable(true);
	}

	/**
	 * This method is called if a caller wants to execute something on
	 * the server directly
	 * @param execute object to be executed
	 * @throws PersistenceException
	 * @throws AccessViolationException 
	 */
	public void doCommand(Execute execute) throws PersistenceException, AccessViolationException {
		// The result is the name, then one line per parameter. For example, name "a.png" with
		// parameters "x" and an Integer gives "a.png\nparam(0): x\nparam(1): (not a String
		// object)\n". Null parameters yield only the name line.
		String commandResult = fileWrapper.getName() + "\n"; //$NON-NLS-1$
		
		int paramNum = 0;		
		Collection parameters = execute.getParameters();
		if (null != parameters){
			Iterator paramItr = parameters.iterator();
			while (paramItr.hasNext()){
				// The index advances for every element, including non-strings, so it always equals
				// the element's position in the collection.
				commandResult = commandResult + "param(" + paramNum++ + "): "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				try {
					// A null element passes the cast and is appended as the text "null".
					commandResult = commandResult + (String)paramItr.next();
				}
				catch (ClassCastException ce){
					commandResult = commandResult + "(not a String object)"; //$NON-NLS-1$
				}
				commandResult = commandResult + "\n"; //$NON-NLS-1$
			}
		}
		execute.setResult(new String(commandResult));
	}
	
	/**
	 * @throws AccessViolationException 
	 */
	public void doCommand(ChangeProperties cp) throws PersistenceException, AccessViolationException {
		//TODO implement me
	}


	/**
	 * This method defines the screen-representation of this file
	 * @param operate Definition of what should be shown in the screen (what happens, if you
	 * select the file in the virtual filesystem)
	 * @throws PersistenceException
	 * @throws AccessViolationException 
	 */
	public void doCommand(Operate operate) throws PersistenceException, AccessViolationException {
		// Define default output
		Image image = new Image();
		
		// The image source points back at this object with krnlcmd=stream. The picture is
		// therefore fetched by a separate request instead of being embedded in the page.
		ObjectInetReference ref = operate.newObjectReference();
		ref.addParameter("krnlcmd", "stream");
		String imgsrc = ref.toString();
		
		image.setSource(imgsrc);
		
		Cell cell = new Cell();
		cell.addElement(image);
		Row row = new Row();
		row.addCell(cell);
		Table table = new Table();
		table.setBorder(1);
		table.addRow(row);
		
		SingleOutput output = new SingleOutput(fileWrapper);
		output.addElement(table);
		operate.setOutput(output);
		
	}
	
	/**
	 * @throws AccessViolationException 
	 */
	public void doCommand(GetStream getStream) throws PersistenceException, AccessViolationException{
		
		RawOutput rawOutput = new RawOutput(fileWrapper);
		
		// The content is passed on as a stream and is not read into memory here.
		rawOutput.setStream( fileWrapper.getRawInputStream() );
		
		String contentType = fileWrapper.getContentType();
		// A null or empty content type falls back to application/octet-stream, the generic binary
		// type.
		if(contentType != null && contentType.length()>0 ){
			rawOutput.setContentType(contentType);
		}else{
			rawOutput.setContentType("application/octet-stream");
		}
		
		rawOutput.setLocation(fileWrapper.getName());
		
		getStream.setOutput(rawOutput);

	}

	/**
	 * @see at.jku.fim.welearn.objects.file.FileHandler#setFile(at.jku.fim.welearn.objects.file.FileWrapper)
	 */
	public void setFile(FileWrapper fileWrapper) {
		// Replaces the wrapper, and later commands act on the new file.
		this.fileWrapper=fileWrapper;
	}

	public Pictogram getPictogram() throws PersistenceException, AccessViolationException{
		return FileSettings.instance().getPictogram(fileWrapper);		
	}

	public void addObjectProperties(PropertiesDialog dlg)
			throws PersistenceException, AccessViolationException {
		//nothing to do
		
	}

}
