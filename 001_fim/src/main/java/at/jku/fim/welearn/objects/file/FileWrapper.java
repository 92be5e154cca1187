package at.jku.fim.welearn.objects.file;

import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Execute;
import at.jku.fim.welearn.system.object.command.GetStream;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * The FileWrapper wraps an abstract pathname. The specific behavior of this
 * object depends on its type attribute. As long as no type has been explicitly
 * set, the Mime type of the file supports the correct file handling.
 */

public class FileWrapper
  extends SystemObject
  implements Comparable, Serializable
{

  private static final String DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED = "Attempt to use a deleted file.";
  private static final String DEFAULT_EXCEPTION_MESSAGE_FILE_NOT_FOUND = "The file was not found on the file system.";

  static final long serialVersionUID = 4220896993646890808L;
  private static final Logger logger = Logger.getLogger(FileWrapper.class);

  protected String type;
  protected File file;
  protected transient FileHandler fileHandler;
  protected transient boolean potentialTypeChange = false;
  private transient boolean forceNewHandler = false;

  public static final char separatorChar = File.separatorChar;

  public static final String separator = File.separator;

  /**
   * The system-dependent path-separator character, represented as a single Unicode character. On UNIX systems, this
   * character is :.
   */
  public static final char pathSeparatorChar = File.pathSeparatorChar;

  /**
   * The system-dependent path separator character. represented as a string for convenience. On UNIX systems, this
   * string contains :.
   */
  public static final String pathSeparator = File.pathSeparator;

  private PersistenceManager PM()
  {
    return PersistenceManager.instance();
  }

  /**
   * Default constructor.
   */

  public FileWrapper()
  {
  }

  /**
   * Constructs a FileWrapper with the given File-Object and type.
   *
   * @param file the Fiel
   * @param type File type.
   * @throws FileNotFoundException if the File doesn't exist.
   */

  public FileWrapper(File file, String type)
    throws FileNotFoundException
  {
    this.file = file;
    this.type = type;
    validate();
  }

  /**
   * Constructs a FileWrapper with the given Path and type.
   *
   * @param path File path.
   * @param type the File type.
   * @throws FileNotFoundException if the File doesn't exist.
   */

  public FileWrapper(String path, String type)
    throws FileNotFoundException
  {
    this.file = new File(path);
    this.type = type;
    validate();
  }

  /**
   * Constructs a FileWrapper with the given parent File (directory) and file name with the given type.
   *
   * @param parent the Parent (Directory).
   * @param name   File name.
   * @param type   File type (can be null).
   * @throws FileNotFoundException if the File doesn't exist.
   */

  public FileWrapper(String parent, String name, String type)
    throws FileNotFoundException
  {
    this.file = new File(parent, name);
    this.type = type;
    validate();
  }

  /**
   * Constructs a FileWrapper with the given URI.
   *
   * @param uri
   * @throws FileNotFoundException if the File doesn't exist.
   */

  public FileWrapper(URI uri, String type)
    throws FileNotFoundException
  {
    this.file = new File(uri);
    this.type = type;
    validate();
  }

  /**
   * Wraps a new File.
   *
   * @param file The new File which shall get wrapped.
   * @throws FileNotFoundException if the File doesn't exist.
   * @throws AccessViolationException
   * @throws PersistenceException
   */

  public void setFile(File file)
    throws FileNotFoundException, PersistenceException, AccessViolationException
  {
    if (file == null) {
      throw (new FileNotFoundException());
    }
    PM().beginTransaction();
    boolean success = false;
    try {
      PM().lock(this);
      this.file = file;
      validate();
      success = true;
    } finally {
      PM().endTransaction(success);
    }
  }

  /**
   * Tests whether the file represented by the given File-Object exists.
   *
   * @throws FileNotFoundException if the file doesn't exist.
   */

  private void validate()
    throws FileNotFoundException
  {
    if (!file.exists()) {
      throw (new FileNotFoundException());
    }
    try {
      FileSettings.instance().ensureValidContentType(this);
      setName(file.getName());
    } catch (PersistenceException ex) {
      logger.error(ex);
      throw new RuntimeException(ex);
    } catch (AccessViolationException ex1) {
      logger.error(ex1);
      throw new RuntimeException(ex1);
    }
  }

  /**
   * Tests whether we have to create a new FileHandler
   *
   * @throws PersistenceException
   * @throws AccessViolationException
   */
  private void ensureValidFileHandler()
    throws PersistenceException, AccessViolationException
  {
    if ((potentialTypeChange) || (forceNewHandler) || (this.fileHandler == null)) {

      FileSettings fileSettings = null;
      try {
        fileSettings = FileSettings.instance();
      } catch (PersistenceException e) {
        throw new RuntimeException(e);
      }
      fileSettings.ensureValidContentType(this);
      FileHandler consultantCandidate = fileSettings.getFileHandler(this);
      if ((!consultantCandidate.equals(this.fileHandler)) || (forceNewHandler)) {
        this.fileHandler = consultantCandidate;
      }
      potentialTypeChange = false;
      forceNewHandler = false;
    }
  }

  /**
   * Sets the Content Type. Can be a mimetype, a fake mimetype, or another String which shall represent the type.
   * (Depending on file consultant implementations)
   *
   * @param type Represents the type of the file.
   * @throws PersistenceException
   * @throws AccessViolationException
   */

  public void setContentType(String type)
    throws PersistenceException, AccessViolationException
  {
    if (file == null) {
      throw (new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED));
    }
    PM().beginTransaction();
    boolean success = false;
    try {
      PM().lock(this);
      this.type = type;
      potentialTypeChange = true;
      success = true;
    } finally {
      PM().endTransaction(success);
    }
  }

  /**
   * Returns the type of the wrapped file.
   *
   * @return the mime type of the file.
   */

  public String getContentType()
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return type;
  }

  public Pictogram getPictogram()
    throws PersistenceException
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    Pictogram pictogram = super.getPictogram();
    if (pictogram == null) {
      try {
        ensureValidFileHandler();
        return fileHandler.getPictogram();
      } catch (AccessViolationException ex) {
        throw new PersistenceException(ex);
      }
    } else {
      return pictogram;
    }
  }

  protected InputStream getRawInputStream()
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream(file);
    } catch (java.io.FileNotFoundException ex) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_NOT_FOUND + ": " + file.toString());
    }
    return inputStream;
  }

  /**
   * Returns the wrapped File.
   *
   * @return A java.io.File object representing the file.
   */

  public File getFile()
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return file;
  }

  /**
   * Returns the name of the wrapped file.
   *
   * @return the name of the file.
   */

  public String getFilesystemName()
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return file.getName();
  }

  /**
   * Returns the parent path of the abstract pathname.
   *
   * @return Parent path.
   */

  public String getFilesystemParent()
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return file.getParent();
  }

  /**
   * Returns the canonical path name of the abstract pathname.
   * @return Canonical path name.
   * @throws IOException if accessing the path name fails.
   */

  public String getFilesystemPath()
    throws IOException
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return file.getCanonicalPath();
  }

  /**
   * Returns the extension of the wrapped file.
   *
   * @return The extension of the file as a String or <code>null</code> if no extension found.
   */

  public String getExtension()
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    String name = file.getName();

    int extensionIndex = name.lastIndexOf('.');

    // falls kein '.' vorhanden oder
    // ein '.' am Ende des Namens steht, dann
    // gibt es keine Extension
    if ((extensionIndex < 0) || (name.length() <= (extensionIndex + 1))) {
      return null;
    } else { // sonst die Extension liefern
      return name.substring(extensionIndex + 1);
    }
  }

  /**
   * Changes the extension of the wrapped file.
   *
   * @param extension the new extension.
   * @return <code>true</code> if extension was changed successfully.
   * @throws AccessViolationException
   * @throws PersistenceException
   */

  public boolean setExtension(String extension)
    throws PersistenceException, AccessViolationException
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    String name = file.getName();

    int extensionIndex = name.lastIndexOf('.');

    // vorhandene Extension entfernen
    if (extensionIndex >= 0) {
      name = name.substring(0, extensionIndex);
    }

    // Punkt anfuegen falls erstes Zeichen kein Punkt
    if (!extension.startsWith(".")) {
      name += ".";
    }

    // neue Extension anfuegen
    name += extension;

    return renameToPathname(file.getParent() + FileWrapper.separator + name);
  }

  /**
   * Converts the wrapped Filename into an URL
   *
   * @return the URL of this File
   * @throws MalformedURLException if the File URL produces a malformed URL (should never happen).
   */

  public URL toURL()
    throws MalformedURLException
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return file.toURL();
  }

  /**
   * Converts the filename into an URI
   *
   * @return the URI of this File
   */

  public URI toURI()
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return file.toURI();
  }

  /**
   * Returns true if the file is readable.
   *
   * @return true if the file is readable.
   */

  public boolean canRead()
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return file.canRead();
  }

  /**
   * Returns true if the file is writable.
   *
   * @return true if the file is writable.
   */

  public boolean canWrite()
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return file.canWrite();
  }

  /**
   * Returns true if the file is hidden.
   *
   * @return true if the file is hidden.
   */

  public boolean isHidden()
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return file.isHidden();
  }

  /**
   * Returns the time when the file was last modified.
   *
   * @return Last modified timestamp of the file
   */

  public long lastModified()
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return file.lastModified();
  }

  /**
   * Returns the length of the wrapped file in bytes.
   *
   * @return The length of the file in bytes.
   */

  public long length()
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return file.length();
  }

  /**
   * Deletes a file.
   *
   * @return boolean false on failure independent of the operating system status.
   * @throws AccessViolationException
   * @throws PersistenceException
   */

  public boolean delete()
    throws PersistenceException, AccessViolationException
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    PM().beginTransaction();
    boolean success = false;
    try {
      PM().lock(this);
      boolean deleted = file.delete();
      if (deleted) {
        file = null;
      }
      success = true;
      return deleted;
    } finally {
      PM().endTransaction(success);
    }
  }

  /**
   * Renames the wrapped file.
   *
   * @param pathname the new Pathname.
   * @return boolean false on failure (target path isn't on the same file system, because of OS fault or whatever).
   * @throws AccessViolationException
   * @throws PersistenceException
   */

  public boolean renameToPathname(String pathname)
    throws PersistenceException, AccessViolationException
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    if (pathname == null) {
      throw new NullPointerException();
    }
    PM().beginTransaction();
    boolean success = false;
    boolean renamed;
    try {
      PM().lock(this);
      File newFile = new File(pathname);
      renamed = file.renameTo(newFile);
      if (renamed) {
        file = newFile;
      }
      success = true;
    } finally {
      PM().endTransaction(success);
    }
    // a rename may change the content type
    potentialTypeChange = true;
    return renamed;
  }

  /**
   * Renames the wrapped file.
   *
   * @param uri The new URI.
   * @return boolean false on failure (target URI isn't on the same file system, because of OS fault or whatever).
   * @throws AccessViolationException
   * @throws PersistenceException
   */

  public boolean renameToURI(URI uri)
    throws PersistenceException, AccessViolationException
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    if (uri == null) {
      throw new NullPointerException();
    }
    PM().beginTransaction();
    boolean success = false;
    boolean renamed;
    try {
      PM().lock(this);
      File newFile = new File(uri);
      renamed = file.renameTo(newFile);
      if (renamed) {
        file = newFile;
      }
      success = true;
    } finally {
      PM().endTransaction(success);
    }
    // a rename may change the content type
    potentialTypeChange = true;
    return renamed;
  }

  /**
   * Sets the last-modified time of the file named by this abstract pathname.
   *
   * @param time The new last-modified time, measured in milliseconds since the epoch.
   * @return true if and only if the operation succeeded; false otherwise
   * @throws IllegalArgumentException if time is negative.
   * @throws AccessViolationException
   * @throws PersistenceException
   */

  public boolean setLastModified(long time)
    throws PersistenceException, AccessViolationException
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    PM().beginTransaction();
    boolean success = false;
    try {
      PM().lock(this);
      boolean modified = file.setLastModified(time);
      success = true;
      return modified;
    } finally {
      PM().endTransaction(success);
    }
  }

  /**
   * Sets read-only permissions on the file.
   *
   * @return true on success.
   * @throws AccessViolationException
   * @throws PersistenceException
   */

  public boolean setReadOnly()
    throws PersistenceException, AccessViolationException
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    PM().beginTransaction();
    boolean success = false;
    try {
      PM().lock(this);
      boolean readOnly = file.setReadOnly();
      success = true;
      return readOnly;
    } finally {
      PM().endTransaction(success);
    }
  }

  /**
   * Compare two abstract pathnames lexicographically.
   *
   * @return the result of comparing the wrapped files' pathnames.
   */

  public int compareTo(FileWrapper fileWrapper)
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return file.compareTo(fileWrapper.file);
  }

  public int compareTo(Object o)
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return compareTo((FileWrapper) o);
  }

  /**
   * Compares two abstract pathnames.
   *
   * @return true if both wrap the same pathname.
   */

  public boolean equals(Object fileWrapper)
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    if ((fileWrapper == null) || (!(fileWrapper instanceof FileWrapper))) {
      return false;
    } else {
      FileWrapper other = (FileWrapper) fileWrapper;
      return file.compareTo(other.file) == 0;
    }
  }

  /**
   * Returns the hashcode of the wrapped file
   *
   * @return the hashcode
   */

  public int hashCode()
  {
    if (file == null) {
      throw new InvalidFileException(DEFAULT_EXCEPTION_MESSAGE_FILE_DELETED);
    }
    return file.hashCode();
  }

  public String toString()
  {
    try {
      return getFilesystemPath();
    } catch (IOException ex) {
      throw new InvalidFileException(ex);
    }
  }

  /**
   * Holds the wrapper's type and file together with the SystemObject memento.
   */
  private static class MyMemento
    implements Memento
  {
    private String type;
    private File file;
    private Memento soMemento;

    private MyMemento(FileWrapper fw, Memento soMemento)
    {
      this.soMemento = soMemento;
      this.type = fw.type;
      this.file = fw.file;
    }

    private void restore(FileWrapper fw)
    {
      fw.type = this.type;
      fw.file = this.file;
    }
  }

  public Memento getMemento()
  {
    Memento soMemento = super.getMemento();
    MyMemento myMemento = new MyMemento(this, soMemento);
    return myMemento;
  }

  public void setMemento(Memento memento)
  {
    MyMemento myMemento = (MyMemento) memento;
    myMemento.restore(this);
    super.setMemento(myMemento.soMemento);
    forceNewHandler = true;
  }

  public void doCommand(Capabilities capabilities)
  {
    super.doCommand(capabilities);
    try {
      ensureValidFileHandler();
      fileHandler.doCommand(capabilities);
    } catch (PersistenceException e) {
    } catch (AccessViolationException e) {
    }
  }

  public void doCommand(Operate operate)
    throws AccessViolationException, PersistenceException
  {
    if (SystemObjectHelper.ensureUserCanRead(operate, this)) {
      ensureValidFileHandler();
      fileHandler.doCommand(operate);
    }
  }

  public void doCommand(GetStream getStream)
    throws AccessViolationException, PersistenceException
  {
    if (SystemObjectHelper.ensureUserCanRead(getStream, this)) {
      ensureValidFileHandler();
      fileHandler.doCommand(getStream);
    }
  }

  public void doCommand(Execute execute)
    throws PersistenceException, AccessViolationException
  {
    ensureValidFileHandler();
    fileHandler.doCommand(execute);
  }

  public void doCommand(ChangeProperties properties)
    throws PersistenceException, AccessViolationException
  {
    ensureValidFileHandler();
    super.doCommand(properties);
    fileHandler.doCommand(properties);
  }

  // working with filesystem
  public long getSize()
  {
    if (!file.exists()) return 0;

    return file.length();
  }

  public void addObjectProperties(PropertiesDialog propertiesDialog)
    throws PersistenceException, AccessViolationException
  {
    ensureValidFileHandler();
    super.addObjectProperties(propertiesDialog);
    fileHandler.addObjectProperties(propertiesDialog);
  }

  /**
   * Called when the SysObj gets copied.
   *
   * @param mutable
   * @throws AccessViolationException
   * @throws PersistenceException
   */
  public void onCopy(SystemObject mutable)
    throws PersistenceException, AccessViolationException
  {
    super.onCopy(mutable);
    FileWrapper wrapper = (FileWrapper) mutable.mutableInstance();

    File oldFile = this.getFile();

    // create physical copy
    File newFile = SystemObjectHelper.copyFile(oldFile, wrapper);
    boolean copySuccessful = false;
    if (newFile != null) {
      try {
        String oldName = wrapper.getName();
        wrapper.setFile(newFile);
        wrapper.setName(oldName);
        copySuccessful = true;
      } catch (FileNotFoundException e) {
        throw new PersistenceException("Failed to copy the wrapped file: " + oldFile.getAbsolutePath());
      }
    }
    if (!copySuccessful) {
      throw new PersistenceException("Failed to copy the wrapped file: " + oldFile.getAbsolutePath());
    }
  }

  /**
   * Called when the SystemObject gets destroyed.
   *
   * <p/>
   * Deletes the underlying File.
   *
   * @throws PersistenceException
   */
  protected void onDestroy()
    throws AccessViolationException, PersistenceException
  {
    super.onDestroy();
    File file = this.file;
    if (file != null && file.exists()) {
      SystemObjectHelper.deleteFile(file);
    }
  }

  public void export(ZipOutputStream zos, Person exporter, String relativePath)
    throws PersistenceException, AccessViolationException, ExportException
  {
    RightsManager rm = RightsManager.instance();

    // read is sufficient to export an object
    if (rm.checkRead(exporter, this)) {

      PersistenceManager.instance().refresh(this);

      try {

        String fileName = getName();
        String underlyingFileName = this.getFilesystemName();

        int lastFSDot = underlyingFileName.lastIndexOf('.');
        if (lastFSDot > 0 && lastFSDot < (underlyingFileName.length() - 1)) {

          String extension = underlyingFileName.substring(lastFSDot);
          if (!fileName.endsWith(extension)) {
            fileName = fileName + extension;
          }
        }

        SystemObjectHelper.copy(this.getFile(), zos, relativePath, fileName);
      } catch (IOException ex) {
        logger.error(ex);
        throw new ExportException(ex);
      }
    }
  }

}
