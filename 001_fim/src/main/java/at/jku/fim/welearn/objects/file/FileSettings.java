package at.jku.fim.welearn.objects.file;

import at.jku.fim.welearn.objects.file.xml.ClsMajorType;
import at.jku.fim.welearn.objects.file.xml.ClsMimeType;
import at.jku.fim.welearn.objects.file.xml.ClsMimeTypes;
import at.jku.fim.welearn.objects.file.xml.ClsMimeTypesHandler;
import at.jku.fim.welearn.objects.file.xml.ClsSubType;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.SystemObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * WeLearn System Object - File Settings
 * <br/><br/>
 * The special object /system/FileSettings knows the file types: it maps file extensions to
 * MIME types, and each type to its friendly name, pictogram and the FileHandler class that
 * shows such files. The types are read from the MIME types XML file of the web application
 * each time the system starts. A type "major/sub" that is not listed takes the settings of
 * its major type, and any other type those of application/octet-stream.
 */
public class FileSettings extends SystemObject {

	static final long serialVersionUID = 3017592436215404172L;

	private static final Logger logger = Logger.getLogger(FileSettings.class);

	/**
	 * The MIME types XML file, relative to the web application.
	 */
	public static final String MIME_TYPES_FILE = "/system/mimetypes.xml";

	/**
	 * The type of files whose type is not known.
	 */
	public static final String DEFAULT_TYPE = "application/octet-stream";

	/** The type name ("image" or "image/gif") to its TypeParameters. */
	private Map types = new HashMap();

	/** A lower case file extension to its type name. */
	private Map extensions = new HashMap();

	/**
	 * @return the stored file settings.
	 */
	public static FileSettings instance() throws PersistenceException {
		return (FileSettings) PersistenceManager.instance().load(ObjectIdentifier.FILE_SETTINGS);
	}

	/**
	 * Reads the types from the MIME types XML file of the web application and stores them.
	 *
	 * @param context the servlet context of the web application.
	 */
	public void initialize(ServletContext context) throws IOException, SAXException,
			ParserConfigurationException, PersistenceException, AccessViolationException {
		ClsMimeTypesHandler handler = new ClsMimeTypesHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new File(context.getRealPath(MIME_TYPES_FILE)), handler);
		ClsMimeTypes mimeTypes = (ClsMimeTypes) handler.getResultNode();
		mimeTypes.validate("");

		Map newTypes = new HashMap();
		Map newExtensions = new HashMap();
		List mimeTypeList = mimeTypes.eMimeType;
		for (int i = 0; mimeTypeList != null && i < mimeTypeList.size(); i++) {
			ClsMimeType mimeType = (ClsMimeType) mimeTypeList.get(i);
			ClsMajorType major = mimeType.eMajorType;
			TypeParameters majorParameters = createParameters(null, major.eFriendlyName, major.eDescription,
					major.eIcon, major.eHandlerClass, major.eFileExtension);
			addType(newTypes, newExtensions, major.eName, majorParameters);
			for (int j = 0; mimeType.eSubType != null && j < mimeType.eSubType.size(); j++) {
				ClsSubType sub = (ClsSubType) mimeType.eSubType.get(j);
				addType(newTypes, newExtensions, major.eName + "/" + sub.eName, createParameters(majorParameters,
						sub.eFriendlyName, sub.eDescription, sub.eIcon, sub.eHandlerClass, sub.eFileExtension));
			}
		}

		PersistenceManager manager = PersistenceManager.instance();
		manager.beginTransaction();
		boolean complete = false;
		try {
			manager.lock(this);
			types = newTypes;
			extensions = newExtensions;
			complete = true;
		} finally {
			manager.endTransaction(complete);
		}
		logger.info(types.size() + " file types read from " + MIME_TYPES_FILE);
	}

	/**
	 * Values that are not given are taken from the parent, if there is one.
	 */
	private static TypeParameters createParameters(TypeParameters parent, String friendlyName, String description,
			String pictogram, String handlerClass, List fileExtensions) {
		TypeParameters parameters = new TypeParameters();
		parameters.setFriendlyName(friendlyName != null || parent == null ? friendlyName : parent.getFriendlyName());
		parameters.setDescription(description != null || parent == null ? description : parent.getDescription());
		parameters.setPictogram(pictogram != null || parent == null ? pictogram : parent.getPictogram());
		parameters.setHandlerClass(handlerClass != null || parent == null ? handlerClass : parent.getHandlerClass());
		parameters.setFileExtensions(fileExtensions);
		return parameters;
	}

	private static void addType(Map types, Map extensions, String type, TypeParameters parameters) {
		types.put(type.toLowerCase(), parameters);
		if (parameters.getFileExtensions() != null) {
			for (Iterator i = parameters.getFileExtensions().iterator(); i.hasNext();) {
				extensions.put(((String) i.next()).toLowerCase(), type);
			}
		}
	}

	/**
	 * @return the settings of a type: of the type itself, else of its major type, else of
	 *         DEFAULT_TYPE; null if none of these is known.
	 */
	private TypeParameters getParameters(String type) {
		TypeParameters parameters = null;
		if (type != null) {
			type = type.toLowerCase();
			parameters = (TypeParameters) types.get(type);
			if (parameters == null && type.indexOf('/') > 0) {
				parameters = (TypeParameters) types.get(type.substring(0, type.indexOf('/')));
			}
		}
		return parameters != null ? parameters : (TypeParameters) types.get(DEFAULT_TYPE);
	}

	/**
	 * @return the type of files with the given extension, or null if the extension is unknown.
	 */
	public String getTypeForExtension(String extension) {
		return extension == null ? null : (String) extensions.get(extension.toLowerCase());
	}

	/**
	 * @return the friendly name of the type of files with the given extension.
	 */
	public String getFriendlyNameForExtension(String extension) {
		return getFriendlyName(getTypeForExtension(extension));
	}

	/**
	 * @return the friendly name of a file's type, or of another object's class.
	 */
	public String getFriendlyType(SystemObject object) {
		if (object instanceof FileWrapper) {
			return getFriendlyName(((FileWrapper) object).getContentType());
		}
		String name = object.getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	private String getFriendlyName(String type) {
		TypeParameters parameters = getParameters(type);
		if (parameters != null && parameters.getFriendlyName() != null) {
			return parameters.getFriendlyName();
		}
		return type == null ? DEFAULT_TYPE : type;
	}

	/**
	 * @return the path of the pictogram for a file's type; null for other objects.
	 */
	public String getPictogram(SystemObject object) {
		if (object instanceof FileWrapper) {
			TypeParameters parameters = getParameters(((FileWrapper) object).getContentType());
			return parameters == null ? null : parameters.getPictogram();
		}
		return null;
	}

	/**
	 * @return the pictogram for the type of a file, or null if there is none.
	 */
	public Pictogram getPictogram(FileWrapper file) {
		return getPictogramForType(file.getContentType());
	}

	/**
	 * @return the pictogram for a type, or null if there is none or it cannot be loaded.
	 */
	public Pictogram getPictogramForType(String type) {
		TypeParameters parameters = getParameters(type);
		if (parameters == null || parameters.getPictogram() == null) {
			return null;
		}
		try {
			SystemObject pictogram = new SystemPath(ObjectIdentifier.ROOT_FOLDER).findObject(parameters.getPictogram());
			return pictogram instanceof Pictogram ? (Pictogram) pictogram : null;
		} catch (InvalidPathException e) {
			logger.error("pictogram not found: " + parameters.getPictogram());
		} catch (PersistenceException e) {
			logger.error("pictogram not loaded: " + parameters.getPictogram(), e);
		}
		return null;
	}

	/**
	 * Gives a file the type that its extension stands for. A file whose extension is not known
	 * keeps its type if that is known, else it gets DEFAULT_TYPE.
	 */
	public void ensureValidContentType(FileWrapper file) throws PersistenceException, AccessViolationException {
		String type = getTypeForExtension(file.getExtension());
		if (type == null) {
			type = file.getContentType();
			if (type == null || !types.containsKey(type.toLowerCase())) {
				type = DEFAULT_TYPE;
			}
		}
		if (!type.equals(file.getContentType())) {
			file.setContentType(type);
		}
	}

	/**
	 * @return a new handler for a file, of the class its type names.
	 */
	public FileHandler getFileHandler(FileWrapper file) throws PersistenceException, AccessViolationException {
		TypeParameters parameters = getParameters(file.getContentType());
		FileHandler handler = null;
		if (parameters != null && parameters.getHandlerClass() != null) {
			try {
				handler = (FileHandler) Class.forName(parameters.getHandlerClass()).newInstance();
			} catch (Exception e) {
				logger.error("cannot create the file handler " + parameters.getHandlerClass(), e);
			}
		}
		if (handler == null) {
			handler = new DefaultFileHandler();
		}
		handler.setFile(file);
		return handler;
	}

	public Memento getMemento() {
		return new MyMemento(this, super.getMemento());
	}

	public void setMemento(Memento memento) {
		MyMemento myMemento = (MyMemento) memento;
		types = myMemento.types;
		extensions = myMemento.extensions;
		super.setMemento(myMemento.memento);
	}

	private static class MyMemento implements Memento {
		private Map types;
		private Map extensions;
		private Memento memento;

		private MyMemento(FileSettings settings, Memento memento) {
			this.types = settings.types;
			this.extensions = settings.extensions;
			this.memento = memento;
		}
	}
}
