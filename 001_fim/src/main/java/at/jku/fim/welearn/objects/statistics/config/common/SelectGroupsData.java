package at.jku.fim.welearn.objects.statistics.config.common;

import at.jku.fim.welearn.objects.statistics.config.StatisticsConfigData;
import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.InvalidOidException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Settings of a user which groups he wants to include / exclude in
 * for calculation of the statistics to which this data is passed
 * to.
 * <br>
 * If the selection mode is not set, every user is included.
 * 
 */
public class SelectGroupsData extends StatisticsConfigData {
	
	private static final Logger logger = Logger.getLogger(SelectGroupsData.class);

    /**
     * Enum built on commons-lang. forName returns null for an unknown name, and restoreState
     * relies on this to detect a bad SELECTOR entry.
     */
    public static final class GroupSelectionMode extends org.apache.commons.lang.enums.Enum {
    
        private GroupSelectionMode(String name) {
            super(name);
        }
        
        public static GroupSelectionMode forName(String name) {
            return (GroupSelectionMode) getEnum(at.jku.fim.welearn.objects.statistics.config.common.SelectGroupsData.GroupSelectionMode.class, name);
        }

        public static final GroupSelectionMode NOTSET  = new GroupSelectionMode("NOTSET");
        public static final GroupSelectionMode INCLUDE = new GroupSelectionMode("INCLUDE");
        public static final GroupSelectionMode EXCLUDE = new GroupSelectionMode("EXCLUDE");
    
    }
    
    /**
     * Determine if a user is included, depending on the selection
     * made through this configuration.
     * 
     * @param userToFind user that should be included in the statistics or not?
     * @return whether to use this user for the ongoing calculation (or not)
     */
    public boolean isUserIncluded(Person userToFind) {
        // The first listed group containing the user decides: INCLUDE keeps the user and EXCLUDE
        // drops them. A user in no listed group gets the opposite result. Example: with groups A
        // and B, a member of B is kept under INCLUDE and dropped under EXCLUDE, while a member of
        // neither is dropped under INCLUDE and kept under EXCLUDE.
        if (isSelectionModeNotSet()) {
            return true;
        }
        for (Iterator it = groups.iterator(); it.hasNext();) {
            final Group curGroup = (Group) it.next();
            if (curGroup.containsMember(userToFind)) {
                return isSelectionModeInclude();
            }
        }
        return isSelectionModeExclude();
    }
    
    /**
     * Determine if a user is included, depending on the selection
     * made through this configuration.
     * 
     * @param userToFindOid user that should be included in the statistics or not?
     * @return whether to use this user for the ongoing calculation (or not);
     *         false if the user cannot be loaded
     */
    public boolean isUserIncluded(ObjectIdentifier userToFindOid) {
        // This check comes before the load, so the unfiltered case needs no persistence access.
        if (isSelectionModeNotSet()) {
            return true;
        }
        try {
            return isUserIncluded((Person) PersistenceManager.instance().load(userToFindOid));
        } catch (PersistenceException e) {
            logger.error(e);
            return false;
        }
    }
    
    private GroupSelectionMode selectionMode = GroupSelectionMode.NOTSET;
    
    /**
     * Entries are expected to be Group instances, because isUserIncluded and saveState cast each
     * entry to Group.
     */
    private ArrayList groups = new ArrayList();
    
    public SelectGroupsData() {
        ;
    }
    
    public GroupSelectionMode getSelectionMode() {
        return selectionMode;
    }
    
    public void setSelectionMode(GroupSelectionMode value) {
        selectionMode = value;
    }
    
    /**
     * Returns the live list, so changes made by the caller alter this configuration.
     */
    public List getGroups() {
        return groups;
    }
    
    public void addGroup(SystemObject group) {
        // Nulls and entries already present (by equals) are ignored, so each group appears at most
        // once.
        if (group != null && !groups.contains(group)) {
            groups.add(group);
        }
    }
    
    public boolean isSelectionModeNotSet() {
        return GroupSelectionMode.NOTSET.equals(selectionMode);
    }
    
    public boolean isSelectionModeInclude() {
        return GroupSelectionMode.INCLUDE.equals(selectionMode);
    }
    
    public boolean isSelectionModeExclude() {
        return GroupSelectionMode.EXCLUDE.equals(selectionMode);
    }
    
    public void saveState(Map configuration) {

        // The mode is stored by name. The groups are stored as OID strings in an ArrayList, the
        // exact type that restoreState accepts.
        configuration.put(getKeyName("SELECTOR"), selectionMode.getName());
        
        // create an arraylist with all the OID's to be stored
        final ArrayList storedGroups = new ArrayList();
        for (Iterator it = groups.iterator(); it.hasNext();) {
            final Group curGroup = (Group) it.next();
            storedGroups.add(curGroup.getOid().toString());
        }
        configuration.put(getKeyName("GROUPS"), storedGroups);

    }

    public void restoreState(Map configuration) {
        
        {
            // A missing or unknown selector stops the restore before anything is changed.
            final Object payload = configuration.get(getKeyName("SELECTOR"));
            if (payload != null && payload instanceof String) {
                final String selectorString = (String) payload;
                final GroupSelectionMode mode = GroupSelectionMode.forName(selectorString);
                if (mode != null) {
                    setSelectionMode(mode);
                } else {
                    logger.log(Priority.ERROR, "Error while restoring data; data <SELECTOR> invalid");
                    return;
                }
            } else {
                logger.log(Priority.ERROR, "Error while restoring data; Data <SELECTOR> not found or invalid");
                return;
            }
        }
        
        // In NOTSET mode the stored groups are not read, and the current list is kept as it is.
        if (this.isSelectionModeNotSet()) {
            // there is no data to be loaded
            return;
        }
        
        {
            final Object payload = configuration.get(getKeyName("GROUPS"));
            final PersistenceManager persistenceManager = PersistenceManager.instance();
            if (payload != null && payload instanceof ArrayList) {
                // load groups one by one
                groups = new ArrayList();
                
                for (Iterator it = ((ArrayList) payload).iterator(); it.hasNext();) {
                    final String curOidStr = (String) it.next();
                    try {
                        final SystemObject curObject = persistenceManager.load(new ObjectIdentifier(curOidStr));
                        groups.add((Group) curObject);
                    } catch (PersistenceException e) {
                        // Groups that can no longer be loaded are skipped, so the restored list
                        // can be shorter than the saved one.
                        logger.warn("Tried to load no-more existing group");
                    } catch (InvalidOidException e) {
                        logger.error(e);
                    }
                }
            } else {
                logger.log(Priority.ERROR, "Error while restoring data; Data <GROUPS> not found or invalid");
                return;
            }
        }
        

    }

    protected String getPersistenceKeyPrefix() {
        return "SELECTGROUPS_";
    }

    public String getTextualDescription() {
        // Empty when no filtering applies.
        if (this.isSelectionModeNotSet()) {
            return "";
        } else if (this.isSelectionModeInclude()) {
            return groups.size() == 1 ? "Only memnbers of one specified group are included." : "Only members of " + groups.size() + " specified groups are included.";
        } else {
            return groups.size() == 1 ? "Members of one specified group are excluded." : "Members of " + groups.size() + " specified groups are excluded.";
        }
    }
  
}
