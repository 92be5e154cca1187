/*
 * Holds one SystemObject to be monitored and persists it into a configuration map as a path string
 * rather than as the object itself. saveState writes the object's folder path joined with its name
 * under the PATH key, and restoreState resolves that string again starting from the root folder
 * through SystemPath. refreshSystemObject swaps the held instance for a fresh load by its oid.
 * getTextualDescription shows the same path form that saveState stores.
 */
package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.util.SystemObjectHelper;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Information injected to a component complying with
 * MonitorSingleObjectInjectable.
 * 
 * Holds the object whose changes a user desired to have monitored.
 *
 */
public class MonitorSingleObjectData extends StatisticsConfigData {
	
	private static final Logger logger = Logger.getLogger(MonitorSingleObjectData.class);

    /**
     * Stays null when built with the no-argument constructor; each method here that dereferences
     * it checks for null first.
     */
    private SystemObject monitoredObject;
    
    public MonitorSingleObjectData(SystemObject object) {
        this.monitoredObject = object;
    }
    
    public MonitorSingleObjectData() {
        ;
    }
    
    
    /**
     * Get the SystemObject backed by this monitor
     * 
     * @return SystemObject
     */
    public SystemObject getMonitoredObject() {
        return this.monitoredObject;
    }
    
    /**
     * Set the SystemObject backed by this monitor  
     * 
     * @param object
     */
    public void setMonitoredObject(SystemObject object) {
        this.monitoredObject = object;
    }
    
    /**
     * Refresh the backed  systemobject
     */
    public void refreshSystemObject() {
        try {
            if (this.monitoredObject != null) {
                // On a PersistenceException the error is only logged and the previously held
                // instance is kept.
                this.monitoredObject = 
                    PersistenceManager.instance().load(
                                            this.monitoredObject.getOid(), true);
             }
        } catch (PersistenceException e) {
            logger.error(e);
        }
    }

    
    public void saveState(Map configuration) {

        String path;
        if (monitoredObject == null) {
            path = "";
        } else {
            // Path and name are concatenated with no separator added here, so the stored format
            // depends on what getPathOfSystemObject returns; getTextualDescription uses the same
            // expression.
            path = SystemObjectHelper.getPathOfSystemObject(monitoredObject) + monitoredObject.getName();
        }
        configuration.put(getKeyName("PATH"), path);
    }

    public void restoreState(Map configuration) {
        final Object path = configuration.get(getKeyName("PATH"));
        // A missing or non-string entry leaves monitoredObject untouched; if the lookup throws,
        // the error is logged and the assignment never happens, so the old value also stays.
        if (path != null && path instanceof String) {
            try {
                monitoredObject = new SystemPath(ObjectIdentifier.ROOT_FOLDER).findObject((String) path);
            } catch (PersistenceException e) {
                logger.error(e);
            } catch (InvalidPathException e) {
                logger.error(e);
            } 
        }
    }

    protected String getPersistenceKeyPrefix() {
        return "MONITOROBJECT_";
    }

    public String getTextualDescription() {
        if (monitoredObject == null) {
            return "No object is currently monitored.";
        } else {
            return "The monitored object is ["
            + SystemObjectHelper.getPathOfSystemObject(monitoredObject) + monitoredObject.getName()
            + "].";
            
        }
    }
}
