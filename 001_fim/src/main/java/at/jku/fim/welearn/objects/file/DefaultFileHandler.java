/*
 * Provides the base behaviour for file objects that specific handlers extend. Operate and
 * GetStream both stream the wrapped file raw, falling back to application/octet-stream when no
 * content type is known. Execute echoes the file name and its parameters, while the properties
 * hooks do nothing. fileWrapper is set by the constructor or by setFile, and must be set before
 * any command other than Capabilities runs.
 */
package at.jku.fim.welearn.objects.file;

import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Default implementation of File handler methods.
 */
public class DefaultFileHandler implements FileHandler {
	private static final Logger logger = Logger.getLogger(DefaultFileHandler.class);

	/**
	 * Protected so that subclasses can read the bound file directly.
	 */
	protected FileWrapper fileWrapper;

	/**
	 * Leaves fileWrapper null until setFile is called.
	 */
	public DefaultFileHandler() {
		
	}

	public DefaultFileHandler(FileWrapper file)
			throws PersistenceException, AccessViolationException {
		this.fileWrapper = file;
	}

	public void doCommand(Capabilities capabilities) {
		capabilities.setOperable(true);
		capabilities.setExecutable(true);
		capabilities.setChgProperties(true);
		capabilities.setStreamable(true);
	}

	public void doCommand(Execute execute)
			throws PersistenceException, AccessViolationException {
		// For example, name "a.txt" with parameters "x" and 5 gives "a.txt\nparam(0): x\nparam(1):
		// (not a String object)\n"; a null collection yields the name line alone.
		String res = fileWrapper.getName()+"\n";
		Collection c = execute.getParameters();
		if (c != null)
		{
			Iterator i = c.iterator();
			int idx = 0;
			while (i.hasNext())
			{
				res+="param(" + idx + "): ";
				try {
					res+=((String)(i.next()));
				} catch (ClassCastException ignored)
				{
					res+="(not a String object)";
				}
				res+="\n";
				idx++;
			}
		}
		execute.setResult(new String(res));
	}

	/**
	 * @see at.jku.fim.welearn.system.object.command.ChangeProperties
	 */
	public void doCommand(ChangeProperties operate) throws PersistenceException, AccessViolationException {
	}

	/**
	 * Streams the file the same way GetStream does, except that it never asks for a forced
	 * download.
	 */
	public void doCommand(Operate operate)
			throws PersistenceException, AccessViolationException {
		RawOutput rawoutput = new RawOutput(fileWrapper);
		rawoutput.setStream(fileWrapper.getRawInputStream());
		String type = fileWrapper.getContentType();
		if (type != null && type.length() > 0)
			rawoutput.setContentType(type);
		else
			rawoutput.setContentType("application/octet-stream");
		rawoutput.setLocation(fileWrapper.getName());
		operate.setOutput(rawoutput);
	}

	public void doCommand(GetStream getstream)
			throws PersistenceException, AccessViolationException {
		RawOutput rawoutput = new RawOutput(fileWrapper);
		rawoutput.setStream(fileWrapper.getRawInputStream());
		// Only the value "true", in any letter case, forces a download; a missing or different
		// value delivers the file inline.
		if ("true".equalsIgnoreCase(getstream.getParameter(FORCE_DOWNLOAD)))
		{
			rawoutput.setForcedDownload(true);
		} else {
			rawoutput.setForcedDownload(false);
		}
		String type = fileWrapper.getContentType();
		if (type != null && type.length() > 0)
			rawoutput.setContentType(type);
		else
			rawoutput.setContentType("application/octet-stream");
		rawoutput.setLocation(fileWrapper.getName());
		getstream.setOutput(rawoutput);
	}

	public void setFile(FileWrapper content)
			throws PersistenceException, AccessViolationException {
		this.fileWrapper = content;
	}

	/**
	 * The pictogram is chosen by FileSettings from the bound file.
	 */
	public Pictogram getPictogram() throws PersistenceException, AccessViolationException {
		return FileSettings.instance().getPictogram(fileWrapper);
	}

	public void addObjectProperties(PropertiesDialog d) throws PersistenceException, AccessViolationException {
	}
}
