/*
 * Defines the contract for per-file handlers: one doCommand overload for each command type, plus
 * binding a file, supplying a pictogram and adding to a properties dialog. The overload that runs
 * follows the static type of the command object passed in. DefaultFileHandler implements every
 * method, and subclasses override only the commands they change.
 */
package at.jku.fim.welearn.objects.file;

import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;

/**
 * Default interface for file handlers.
 */
public interface FileHandler {
	/** Force file download, i.e. not inline with browser */
	public static final String FORCE_DOWNLOAD = "forceDownload";

	void addObjectProperties(PropertiesDialog dialog) throws PersistenceException, AccessViolationException;
	/**
	 * Binds the file the other methods work on; implementations expect it to be set before they
	 * stream or render.
	 */
	void setFile(FileWrapper file) throws PersistenceException, AccessViolationException;
	/**
	 * Unlike the other commands, this one declares no checked exceptions, because it only sets
	 * flags on the capabilities object.
	 */
	void doCommand(Capabilities capabilities);
	void doCommand(GetStream getstream)
			throws PersistenceException, AccessViolationException;
	void doCommand(Execute execute)
			throws PersistenceException, AccessViolationException;
	void doCommand(Operate operate)
			throws PersistenceException, AccessViolationException;
	void doCommand(ChangeProperties operate)
			throws PersistenceException, AccessViolationException;
	Pictogram getPictogram() throws PersistenceException, AccessViolationException;
}
