package at.jku.fim.welearn.objects;

import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.objects.file.FileSettings;
import at.jku.fim.welearn.objects.file.util.FilesystemContainer;
import at.jku.fim.welearn.objects.file.util.FilesystemManagerComponent;
import at.jku.fim.welearn.objects.file.util.FilesystemManagerWindow;
import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.rendering.elements.RedirectOutput;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.Application;
import at.jku.fim.welearn.widgets.data.util.ObjectProperty;
import at.jku.fim.welearn.widgets.terminal.ExternalResource;
import at.jku.fim.welearn.widgets.terminal.FileTypeResolver;
import at.jku.fim.welearn.widgets.ui.Button;
import at.jku.fim.welearn.widgets.ui.Form;
import at.jku.fim.welearn.widgets.ui.Window;
import at.jku.fim.welearn.widgets.util.CommandManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Represents a folder that has been uploaded. It basically contains a set
 * of uploaded files and folders and provides access to them.
 */
public class UploadedFolder extends SystemObject {

	static final long serialVersionUID = 2794842267371990138L;

	private static final Logger logger = Logger.getLogger(UploadedFolder.class);

	private static final String PARAM_DIR_TO_LIST = "listDir";
	
	private static final String[] DEFAULT_INDEX_FILES = new String[] {"index.html", "index.htm", "default.htm", };

	private File directory = null;

	private Set indexFiles = new LinkedHashSet(Arrays.asList(DEFAULT_INDEX_FILES));

	private boolean listingAllowed = true;

	private transient File fileToOpen = null;

	private transient File previousDirToList = null;

	private transient FilesystemManagerComponent explorer;
		
	/**
	 * @return Returns the path to the directory containing the files.
	 */
	public String getPath() {
		return this.directory.toString();
	}

	/**
	 * Sets the path to the directory containing the files.
	 * 
	 * @param path path to the directory containing the files
	 * @throws PersistenceException Thrown on persistence layer errors or if
	 * the path does not point to a directory.
	 * @throws AccessViolationException Thrown on access violations. 
	 */
	public void setPath(String path) throws PersistenceException, AccessViolationException {
		File newFile = new File(path);

		if (!newFile.exists() || !newFile.isDirectory()) {
			throw new PersistenceException(
					"The path does not point to a directory: " + path);
		}
		
		final PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();
		boolean commit = false;

		try {
			pm.lock(this);
			this.directory = newFile;
			commit = true;
		} finally {
			pm.endTransaction(commit);
		}
	}

	/**
	 * Returns a set containing all the configured index files.
	 * The set will be in descending order of preference.
	 * Note that this method returns an unmodifiable set, so clients may not 
	 * change its contents.
	 *   
	 * @return the configured index files
	 */
	public Set getIndexFiles() {
		return Collections.unmodifiableSet(this.indexFiles);
	}
	
	/**
	 * Replaces the configured index files with a copy of the passed set.
	 * Does nothing if <code>indexFiles</code> is <code>null</code>.
	 * 
	 * @param indexFiles the new index files, in descending order of preference
	 * @throws PersistenceException Thrown on persistence layer errors.
	 * @throws AccessViolationException Thrown on access violations. 
	 */
	public void setIndexFiles(Set indexFiles) throws PersistenceException, AccessViolationException {
		if (indexFiles == null) {
			return;
		}
		
		final PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();
		boolean commit = false;

		try {
			pm.lock(this);
			this.indexFiles = new LinkedHashSet(indexFiles);
			commit = true;
		} finally {
			pm.endTransaction(commit);
		}
	}

	/**
	 * Sets the list of index files to empty.
	 * @throws PersistenceException
	 * @throws AccessViolationException
	 */
	public void clearIndexFiles() throws PersistenceException, AccessViolationException {
		final PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();
		boolean commit = false;

		try {
			pm.lock(this);
			this.indexFiles.clear();
			commit = true;
		} finally {
			pm.endTransaction(commit);
		}
	}

	/**
	 * Adds a index file to the list of configured index files.
	 * The newly added file will have lowest priority.
	 * @param indexFile The index file to add. Ignored if <code>null</code>.
	 * @throws PersistenceException
	 * @throws AccessViolationException
	 */
	public void addIndexFile(String indexFile) throws PersistenceException, AccessViolationException {
		if (indexFile == null) {
			return;
		}
		
		final PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();
		boolean commit = false;

		try {
			pm.lock(this);
			this.indexFiles.add(indexFile);
			commit = true;
		} finally {
			pm.endTransaction(commit);
		}
	}

	/**
	 * @return <code>true</code> if the uploaded folder allows the listing of 
	 * its (sub)files/folders in case no index file is found.
	 */
	public boolean isListingAllowed() {
		return this.listingAllowed;
	}

	/**
	 * Configures this uploaded folder to allow the listing of its (sub)files/
	 * folders in case no index file is found.
	 * @throws PersistenceException
	 * @throws AccessViolationException
	 */
	public void setListingAllowed(boolean listingOn) throws PersistenceException, AccessViolationException {
		final PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();
		boolean commit = false;

		try {
			pm.lock(this);
			this.listingAllowed = listingOn;
			commit = true;
		} finally {
			pm.endTransaction(commit);
		}
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.system.object.SystemObject#addObjectProperties(at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog)
	 */
	public void addObjectProperties(final PropertiesDialog propDlg) throws PersistenceException, AccessViolationException {
		super.addObjectProperties(propDlg);

		final Form propSet = 
			propDlg.createBeanPropertySet(
					new String[] {"listingAllowed"});
		
		propSet.getField("listingAllowed").setCaption("File listing allowed");

		StringBuffer indexFiles = new StringBuffer();
		if (getIndexFiles() != null && !getIndexFiles().isEmpty()) {
			Iterator i = getIndexFiles().iterator();
			indexFiles.append(i.next());
			while (i.hasNext()) {
				indexFiles.append("; ").append(i.next());
			}
		}
		propSet.addItemProperty("Index files", new ObjectProperty(indexFiles.toString(), String.class));
		
		final Button listFilesButton = new Button("Manage files", new Button.ClickListener() {
			public void buttonClick(Button.ClickEvent event) {
				final FilesystemManagerWindow win = new FilesystemManagerWindow(
						"Manage files for uploaded folder: " + getName(), directory, UploadedFolder.this);
				win.open();
			}
		});
		propSet.addField("Files", listFilesButton);
		
		propDlg.addProperties("Mini Site Properties", propSet);
		
		propSet.getField("Index files").setWriteThrough(true);
		propSet.getField("Index files").setReadThrough(true);
		
		propDlg.addListener(new PropertiesDialog.ApplyPropertiesListener() {
			public void applyProperties(PropertiesDialog.ApplyPropertiesEvent event) 
			{
				String indexFiles = (String)propDlg.getField("Index files").getValue();
				
				try {
					Set newIndexFiles = new LinkedHashSet();
					if (indexFiles !=  null && indexFiles.trim().length() != 0) {
						StringTokenizer st = new StringTokenizer(indexFiles, ";");
						while (st.hasMoreElements()) {
							String token = st.nextToken();
							if (token != null && token.trim().length() > 0) {
								newIndexFiles.add(token.trim());
							}							
						}
					}
					setIndexFiles(newIndexFiles);
				} catch (Exception ex) {
					logger.error(ex);
				}
			}
		});
			
		
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.system.object.SystemObject#doCommand(at.jku.fim.welearn.system.object.command.Capabilities)
	 */
	public void doCommand(Capabilities command) {
		super.doCommand(command);
		
		command.setBrowsable(false);
		command.setChgProperties(true);
		command.setExecutable(false);
		command.setOperable(true);
	}

	/**
	 * Processes a <code>GetStream</code> command by delivering the resource.
	 * 
	 * @param gs The GetStream command
	 * @throws PersistenceException on persistence exceptions
	 * @throws AccessViolationException on access violations
	 */
	public void doCommand(GetStream gs) throws PersistenceException, AccessViolationException {
		if (!SystemObjectHelper.ensureUserCanRead(gs, this)) {
			return;
		}
		
		String path = gs.getDataPath();
		try {
			path = URLDecoder.decode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			path = null;
		}

		File fileToDeliver = new File(this.directory, path);
		if (!isWithinDirectory(fileToDeliver) || !fileToDeliver.exists()) {
			logger.error("(getStream) File not found: " + fileToDeliver);
			gs.setOutput(createFileNotFoundOutput(fileToDeliver));
			return;
		}
		
		if (fileToDeliver.isDirectory()) {
			File indexFile = lookForIndexFilesIn(fileToDeliver);
			if (indexFile != null) {
				fileToDeliver = indexFile;
			} else { // listing the requested folder!
				if (isListingAllowed()) {
					RedirectOutput listOutput = new RedirectOutput(this);
					ObjectInetReference listOutRef = gs.getReferenceFactory().newObjectReference();
					listOutRef.addParameter(PARAM_DIR_TO_LIST, path);
					listOutput.setLocation(listOutRef.toString());
					gs.setOutput(listOutput);
					return;
				} else {
					return;
				}
			}
		}

		FileInputStream stream = null;
		try {
			stream = new FileInputStream(fileToDeliver);
		} catch (FileNotFoundException e) {
			logger.error("(getStream) File not found: " + fileToDeliver);
			gs.setOutput(createFileNotFoundOutput(fileToDeliver));
			return;
		}
		
		RawOutput output = new RawOutput(this);
		output.setStream(stream);

		FileSettings fSets = FileSettings.instance();
		String extension = Util.getFileExtension(fileToDeliver.getName());
		String type = fSets.getTypeForExtension(extension);

		if (type == null || "application/octet-stream".equals(type)) {
			type = FileTypeResolver.getMIMEType(extension);
		}

		output.setContentType(type);
		output.setLocation(fileToDeliver.getName());

		gs.setOutput(output);
	}

	/**
	 * Processes a <code>operate</code> command by displaying a file manager UI or 
	 * delivering the associated resource.
	 * 
	 * @param command The operate command
	 */
	public void doCommand(Operate command) throws AccessViolationException, PersistenceException {
		PersistenceManager.instance().refresh(this);
		
		if (!SystemObjectHelper.ensureUserCanRead(command, this)) {
			return;
		}
		
		String path = command.getParameter(PARAM_DIR_TO_LIST);
		if (path != null) {
			File fileToDeliver = new File(this.directory, path);
			if (!isWithinDirectory(fileToDeliver) || !fileToDeliver.exists() || !fileToDeliver.isDirectory()) { // not found !!!
				command.setOutput(createFileNotFoundOutput(fileToDeliver));
			} else {
				if (isListingAllowed()) {
					listFiles(command, fileToDeliver);
				} else {
					// display 'Listing not allowed.'
					command.setOutput(createListingNotAllowed(getName() + path));
				}
			}
		} else {
			File indexFile = lookForIndexFilesIn(this.directory);
			if (indexFile != null) {
				// if we have an index file in root => forward to index file
				RedirectOutput output = new RedirectOutput(this);
				output.setLocation(command.getReferenceFactory().newDataReference("").toString());
				command.setOutput(output);
			} else if (isListingAllowed()) {
				// display a file list
				listFiles(command, this.directory);
			} else {
				// display 'Listing not allowed.'
				command.setOutput(createListingNotAllowed(getName()));
			}
		}

		
		
	}
	
	/**
	 * Displays the folder's contents.
	 * @param command
	 * @param folder
	 */
	private void listFiles(Operate command, File folder) {
		final CommandManager manager = CommandManager.fromSession(command.getSession());
		Application app = manager.getApplication(command, this);
		
		if (app.getMainWindow() == null) {
			Window win = new Window("Mini Site: " + getName());
			try {
				win.setIcon(new ExternalResource(Util.fetchImage("resources/", this).getSource()));
			}
			catch(PersistenceException e) { }
			
			app.setMainWindow(win);
			
			explorer = new FilesystemManagerComponent(this.directory, this);
			win.addComponent(explorer);
			explorer.setCaption("Files");
			
			explorer.addListener(new FilesystemContainer.FileOpenListener() {
				public void openFile(FilesystemContainer.FileOpenEvent event) {
					fileToOpen = event.getFile();
				}
			});
		}
		
		if (explorer != null && 
				!folder.equals(this.previousDirToList)) {
			this.previousDirToList = folder;
			explorer.setCurrentDirectory(folder);
		}
		
		manager.handle(command, this);
	
		if (fileToOpen != null) {
			RedirectOutput output = new RedirectOutput(this);
			output.setLocation(command.getReferenceFactory().newDataReference(getRelativePath(fileToOpen)).toString());
			command.setOutput(output);
			this.fileToOpen = null;
		}
	}

	/**
	 * Checks whether the passed file lies within this uploaded folder's directory
	 * (or is the directory itself).
	 * 
	 * @param file
	 * @return <code>true</code> if the file is located inside the directory
	 */
	private boolean isWithinDirectory(File file) {
		try {
			final String base = this.directory.getCanonicalPath();
			final String target = file.getCanonicalPath();
			final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Converts an absolute path to a file within this uploaded folder into a relative path 
	 * (the root path is considered to be "/" - this folder object).
	 *  
	 * @param file
	 * @return the relative path, or an empty string if the file is not within this folder
	 */
	private String getRelativePath(File file) {
		try {
			final String rootPath = directory.toURL().toExternalForm();
			final String fsPath = file.toURL().toExternalForm();
			
			if (!fsPath.startsWith(rootPath)) {
				return "";
			}
			
			return fsPath.substring(rootPath.length() - 1);
		}
		catch(MalformedURLException e) {
			return "";
		}
	}
	
	/**
	 * Creates an HTML page containing an error message telling the client 
	 * that folder listing is not allowed.
	 * @param url The URL that caused the request. Will be connected to the
	 * resulting data.
	 * @return
	 */
	private RawOutput createListingNotAllowed(String url) {
		String errMsg = "Note: Listing of files is disabled for this folder.";
		String buffer = "<html><head><title>" + errMsg + "</title></head>" +
		"<body><strong>" + errMsg + "</strong></body>" +
		"</html>";

		ByteArrayInputStream bais = new ByteArrayInputStream(buffer.getBytes());
		RawOutput out = new RawOutput(this);
		out.setStream(bais);
		out.setLocation(url);
		out.setContentType("text/html");
 
		return out;
	}

	/**
	 * Creates an HTML page containing an error message telling the client 
	 * that the file could not be found.
	 * @param fileToDeliver The file that could not be found. Its name will be
	 * connected to the resulting data.
	 * @return
	 */
	private RawOutput createFileNotFoundOutput(File fileToDeliver) {
		String errMsg = "Error: File '" + escapeHtml(fileToDeliver.getName())
				+ "' not found.";
			
		String buffer = "<html><head><title>"
				+ errMsg
				+ "</title></head>" + "<body><strong>"
				+ errMsg
				+ "</strong></body>" + "</html>";
		
		
		ByteArrayInputStream bais = new ByteArrayInputStream(buffer.getBytes());
		RawOutput out = new RawOutput(this);
		out.setStream(bais);
		out.setLocation(fileToDeliver.getName());
		out.setContentType("text/html");

		return out;
	}

	private static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Looks for an index file in <code>folder</code>, e.g. <code>index.html</code>, 
	 * <code>index.htm</code>. 
	 * @param folder
	 * @return Returns <code>null</code> if none was found.
	 */
	private File lookForIndexFilesIn(File folder) {
		if (folder == null || !folder.exists() || !folder.isDirectory()) {
			return null;
		}
		
		File indexOut1 = null, indexOut = null;
		
		for (String indexF : (Set<String>)this.indexFiles) {
			File index = new File(folder, indexF);
			if (index.exists() && !index.isDirectory()) {
				return index;
			}
		}
		
		return null;		
	}
	
	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.system.object.SystemObject#setMemento(at.jku.fim.welearn.system.object.Memento)
	 */
	public void setMemento(Memento memento) {
		MyMemento m = (MyMemento)memento;
		m.restore(this);
		
		super.setMemento(m.memento);
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.system.object.SystemObject#getMemento()
	 */
	public Memento getMemento() {
		Memento superMe = super.getMemento();
		Memento me = new MyMemento(this, superMe);
		
		return me;
	}
	
	/**
	 * Memento holding the uploaded folder's state together with the
	 * memento of the superclass.
	 */
	private static class MyMemento implements Memento {
		
		private File directory;
		private Set indexFiles;
		private boolean listingAllowed;
				
		private Memento memento;

		/**
		 * Constructs a memento from the passed uploaded folder.
		 * @param folder
		 * @param superMem
		 */
		private MyMemento(UploadedFolder folder, Memento superMem) {
			this.memento = superMem;
	
			this.directory = folder.directory;
			this.indexFiles = new LinkedHashSet(folder.indexFiles);
			this.listingAllowed = folder.listingAllowed;
		}
		
		/**
		 * Restores this memento's data into the passed uploaded folder.
		 * @param folder
		 */
		private void restore(UploadedFolder folder) {
			folder.directory = this.directory;
			folder.indexFiles = new LinkedHashSet(this.indexFiles);
			folder.listingAllowed = this.listingAllowed;
		}
	}

	public void onCopy(SystemObject copy) throws PersistenceException, AccessViolationException {
		super.onCopy(copy);
		
		UploadedFolder newUF = (UploadedFolder)copy.mutableInstance();
		
		File oldFile = this.directory;
		File newFile = SystemObjectHelper.copyFile(oldFile, newUF);
		if (newFile != null) {
			newUF.setPath(newFile.getAbsolutePath());
		}
		else {
			throw new PersistenceException("Failed to copy the uploaded folder's file: " 
					+ oldFile.getAbsolutePath());
		}
	}

	protected void onDestroy() throws AccessViolationException, PersistenceException {
		super.onDestroy();
		
		// delete the file of this object
		if (this.directory != null) {
			if (this.directory.exists()) {
				SystemObjectHelper.deleteFile(this.directory);
			}
		}
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.system.object.SystemObject#export(at.jku.fim.utils.zip.ZipOutputStream, at.jku.fim.welearn.objects.user.Person, java.lang.String)
	 */
	public void export(ZipOutputStream out2, Person request, String pathPrefix) throws PersistenceException,
			AccessViolationException, ExportException {
		
		RightsManager rm = RightsManager.instance();
		if (rm.checkRead(request,this)) {
			PersistenceManager.instance().refresh(this);
			try {
				SystemObjectHelper.copy(this.directory, out2, pathPrefix, getName());
			} catch (IOException e) {
				logger.error(e);
				throw new ExportException(e);
			}
		}
		
	}

}
