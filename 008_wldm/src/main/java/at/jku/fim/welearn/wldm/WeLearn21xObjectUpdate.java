package at.jku.fim.welearn.wldm;

import at.jku.fim.welearn.objects.CpsView2;
import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.objects.forum.DiscussionMessage;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.persistence.disk.DiskManager;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class offers migration functionality to update the paths of uploaded files.
 * 
 */
public class WeLearn21xObjectUpdate {
    /**
     * Class logger.
     */
    private static final Logger LOGGER = Logger.getLogger(WeLearn21xObjectUpdate.class);
    
    
    private final static boolean additionalDebugInfo = true;

    
    /**
     * Reference to the system files' directory.
     */
    private File persistenceDir = null;
    /**
     * Reference to the uploads directory.
     */
    private File uploadsDir = null;
    
    
    /**
     * Counts the processed objects.
     */
    private int objectsProcessed = 0;
    /**
     * Counts the updated objects.
     */
    private int objectsUpdated = 0;
    /**
     * Counts the objects whose update failed.
     */
    private int failedUpdates = 0;
    
    
    /**
     * Stores all object classes and their occurrences.
     */
    private Map classes = new HashMap();
    
    
    
    /**
     * Executes the migration of the uploaded files' paths.
     * @param persistenceDir The file system directory directory.
     * @param uploadsDir The uploads directory upon which the migration is based.
     * @throws MigrationException if the persistence manager or the root folder cannot be accessed.
     */
    public void update(File persistenceDir, File uploadsDir) 
        throws MigrationException {
        // Initialize the Persistence Manager based on the specified file system directory.
        LOGGER.info("Initializing Persistence Manager.");
        // Must run before PersistenceManager.instance() below, because it registers the disk
        // manager that the instance reads from. It throws if the persistence directory does not
        // exist, so the fields are never set for a missing directory.
        this.initPersistenceManager(persistenceDir);
        this.persistenceDir = persistenceDir;
        this.uploadsDir = uploadsDir;
        
        
        // Load the root folder, all other objects are children of root
        // or children of children...
        LOGGER.info("Loading root folder.");
        SystemObject rootFolder = null;
        PersistenceManager pm = PersistenceManager.instance();
        try {            
            rootFolder = pm.load(ObjectIdentifier.ROOT_FOLDER, true);
        }
        catch(Exception e) {
            e.printStackTrace();
            throw new MigrationException("Unable to access the root folder of the WeLearn virtual file system.");
        }
        
        // Start to process the objects.
        LOGGER.info("Starting to process objects.");
        // Only the root's children are walked; the root folder itself is not counted, recorded or
        // updated.
        this.updatePathOfUploadedFiles(rootFolder.getChildren(), 0);
        
        // Display a report for the processed objects.
        LOGGER.info("Finished updating objects. " + objectsProcessed + " objects processed, " + 
            objectsUpdated + " updated.");
        // The counters and the class map are instance fields and are never reset. Calling update
        // twice on the same instance adds the second run's totals to the first.
        LOGGER.info("Update failed for " + this.failedUpdates + " objects.");
        this.outputObjectRecords();
    }
    
    
    /**
     * Walks through the whole path of children folders and files and saves them
     * if necessary.
     * @param collection A {@link at.jku.fim.welearn.reference.collections.SystemObjectCollection SystemObjectCollection} of children of the current object.
     * @param indent The current number of loops, used to create identation strings.
     * @throws MigrationException if an object cannot be retrieved from the file system.
     */
    public void updatePathOfUploadedFiles(SystemObjectCollection collection, int indent) 
        throws MigrationException {
        // First iterate through all children...
        SystemObjectIterator iterator = collection.iterator();
        SystemObject object = null;
        while(iterator.hasNext()) {
            try {
                // A failure to read a child aborts the whole migration. A failure to update a
                // single object is only logged and counted, and the walk goes on.
                object = iterator.next();
            }
            catch(PersistenceException pe) {
                LOGGER.error("While iterating collection", pe);
                throw new MigrationException("Internal error: Unable to retrieve object from file system.");
            }
            this.objectsProcessed++;
            
            // Create the identation for the logging.
            StringBuffer space = new StringBuffer();
            // Four spaces per nesting level, so indent 2 gives 8 spaces before the name.
            for(int count = 0; count < indent; ++count)
                space.append("    ");
            // Log information about the retrieved object.
            LOGGER.info(String.valueOf(objectsProcessed) + " " +  
                        space + "/" + object.getName() + " \t\t" + 
                        object.getClass());
            
            // Process the object if updated is necessary
            this.recordObject(object);
            if( (object instanceof at.jku.fim.welearn.objects.file.FileWrapper) ) {
                try {
                    // The changes are made on the mutable instance. The loaded object is used only
                    // for logging, the error message and the descent into its children.
                    FileWrapper fw = (FileWrapper)object.mutableInstance();
                    LOGGER.info("Updating object (FileWrapper): " + fw.getOid().toString());
                    // Keeps only the file name and drops the old directory. For example,
                    // /old/store/a.pdf becomes uploadsDir/a.pdf.
                    fw.setFile(new File(uploadsDir, fw.getFile().getName()));
                    this.objectsUpdated++;
                }
                catch(Exception e) {
                    String message = "Error while updating uploaded file object (" + 
                                     ((FileWrapper)object).getOid() + ") - path: " +
                                     ((FileWrapper)object).getFile();
                    LOGGER.error(message, e);
                    this.failedUpdates++;
                }
            }
            else if( (object instanceof at.jku.fim.welearn.objects.CpsView2) ) {
                String newPath = null;
                try {
                    CpsView2 cps = (CpsView2)object.mutableInstance();
                    LOGGER.info("Updating object (CpsView2): " + cps.getOid().toString());
                    String oldPath = cps.getPath();
                    // Only the platform separator is searched. A stored path that uses another
                    // separator gives -1, which leads to the MigrationException below. That
                    // exception is caught by this method's own catch and counted as a failed
                    // update, so the walk continues.
                    int lastIndex = oldPath.lastIndexOf(java.io.File.separator);
                    if(lastIndex >= 0) {
                        // Keeps only the last path segment and re-bases it on uploadsDir. For
                        // example, "/old/uploads/pkg.zip" becomes "pkg.zip" and then
                        // uploadsDir/pkg.zip.
                        oldPath = oldPath.substring(lastIndex + 1, oldPath.length());
                        newPath = new File(uploadsDir, oldPath).toString();
                        cps.setPath(newPath);
                        this.objectsUpdated++;
                    }
                    else
                        throw new MigrationException("Error while updating path of CPS package (" + 
                                                 ((CpsView2)object).getOid() + ") - path: " +
                                                 oldPath);
                }
                catch(Exception e) {
                    String message = "Error while updating path of CPS package (" + 
                                     ((CpsView2)object).getOid() + ")."; 
                    LOGGER.error(message, e);
                    this.failedUpdates++;
                }
            }
            else if( (object instanceof at.jku.fim.welearn.objects.forum.DiscussionMessage) ) {
                try {
                    DiscussionMessage dm = (DiscussionMessage)object.mutableInstance();
                    LOGGER.info("Updating object (DiscussionMessage): " + dm.getOid().toString());
                    // A message without an attachment is left unchanged but is still counted as
                    // updated below.
                    if(dm.getAttachment() != null) {
                        dm.setAttachment(new File(uploadsDir, dm.getAttachment().getName()), 
                                         dm.getAttachmentName(), 
                                         dm.getAttachmentType());
                    }
                    this.objectsUpdated++;
                }
                catch(Exception e) {
                    String message = "Error while updating discussion message object (" + 
                                     ((DiscussionMessage)object).getOid() + ") - path: " +
                                     ((DiscussionMessage)object).getAttachment();
                    LOGGER.error(message, e);
                    this.failedUpdates++;
                }
            }
            
            // If this object contains further children...
            if( (object.getChildren() != null) && !object.getChildren().isEmpty())
                updatePathOfUploadedFiles(object.getChildren(), indent + 1);
        }
    }
    
    
    /**
     * Initializes the Persistence Manager based on the specified persistence directory.
     * @param persistenceDir The persistence directory directory.
     * @throws MigrationException if the directory is missing or the persistence manager cannot be initialized.
     */
    private void initPersistenceManager(File persistenceDir) 
        throws MigrationException {
        // The only check on the directory is that it exists. A regular file at this path passes
        // and is handed to DiskManager.
        File rootDir = persistenceDir;
        if(! rootDir.exists())
            throw new MigrationException("Unable to access the system files' directory.");
        
        
        DiskManager dm = null;
        try {            
            dm = new at.jku.fim.welearn.persistence.disk.DiskManager(rootDir);
            dm.setCachingEnabled(false); // do *not* use reference caching during migration.
        }
        catch(PersistenceException e) {
            e.printStackTrace();
            throw new MigrationException("Unable to initialize the WeLearn Persistence Manager.");
        }
        
        
        // These are static settings on PersistenceManager, so they apply to every later user of
        // PersistenceManager.instance() in the process.
        PersistenceManager.setBasicIo(dm);
        PersistenceManager.setLockingTimeout(5000);
    }
    
    
    /**
     * Provides the Log4J logging with a mechanism to record all classes found
     * when loading objects and to make sure each class is recorded once.
     *  
     * @param obj An object perfectly implementing the interface {@link at.jku.fim.welearn.system.object.SystemObject SystemObject}.
     */
    private void recordObject(SystemObject obj) {
        String name = obj.getClass().getName();
        // Objects are counted per fully qualified runtime class name, so subclasses are counted
        // under their own names.
        if(classes.containsKey(name)) {
            // If it was already processed (it's already in the Map)
            // increment the number of occurences.
            Integer occurences = (Integer)classes.get(name);
            Integer increased = new Integer(occurences.intValue() + 1);
            classes.put(name, increased);
        }
        else {
            // It's the first occurrence of the object.
            classes.put(name, new Integer(1));
        }
    }
    
    
    /**
     * Creates and outputs a final report after the files have been processed.
     * The report shows the number of objects processed for each different class.
     */
    private void outputObjectRecords() {
        // Sorting the names makes the report order alphabetical by class name, independent of
        // HashMap order.
        String[] classNames = (String[])classes.keySet().toArray(new String[0]);
        java.util.Arrays.sort(classNames);
        Integer occurences = null;
        for(int i = 0; i < classNames.length; ++i) {
            occurences = (Integer)classes.get(classNames[i]);
            if(occurences != null)
                LOGGER.info( "Processed "+ this.padded(occurences, 9) + 
                             " objects of type \'" + classNames[i] + "\'.");
        }
    }
    
    
    /**
     * simple padding function for presentation 
     * @param i the value to pad
     * @param len the minimum length of the result
     * @return a string with at least len chars.
     */
    private String padded(Integer i, int len) {
        StringBuffer sb = new StringBuffer();
        sb.append(i);
        // Pads on the left. For example, 42 with len 9 becomes seven spaces followed by "42".
        // Values longer than len are returned as they are, without truncation.
        while(sb.length() < len)
            sb.insert(0, ' ');
        return sb.toString();
    }
}
