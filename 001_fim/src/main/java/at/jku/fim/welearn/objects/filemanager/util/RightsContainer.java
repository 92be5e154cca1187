/*
 * Lists, as table items, each holder named by an access-control entry of one system object. For
 * each holder it shows a pictogram, the holder's name, its short class name and one granted or
 * denied icon per permission. refresh loads each entry's holder through the persistence manager,
 * keeps the holders the optional filter accepts, drops duplicates, sorts them and notifies
 * listeners. The columns depend on the object's kind, and property values are built anew on every
 * request, so each permission cell asks the rights manager again. Only the name and type columns
 * can be sorted.
 */
package at.jku.fim.welearn.objects.filemanager.util;

import at.jku.fim.welearn.objects.MessageBoard;
import at.jku.fim.welearn.objects.calendar.EventCalendar;
import at.jku.fim.welearn.objects.forum.DiscussionForum;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.rights.Ace;
import at.jku.fim.welearn.system.rights.Permission;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.Util;
import at.jku.fim.welearn.widgets.data.Item;
import at.jku.fim.welearn.widgets.data.Property;
import at.jku.fim.welearn.widgets.data.SortingOrder;
import at.jku.fim.welearn.widgets.data.util.ObjectProperty;
import at.jku.fim.welearn.widgets.data.util.UnmodifiableSortableContainer;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;
import at.jku.fim.welearn.widgets.terminal.ThemeResource;
import at.jku.fim.welearn.widgets.ui.Component;
import at.jku.fim.welearn.widgets.ui.Icon;
import at.jku.fim.welearn.widgets.ui.Label;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A custom Container to present the rights of a SystemObject.
 */
public class RightsContainer extends UnmodifiableSortableContainer {

    private static final Logger LOGGER = Logger.getLogger(RightsContainer.class);
    private static final String PROPERTY_ICON = " ";
    private static final String PROPERTY_NAME = "Name";
    private static final String PROPERTY_TYPE = "Type";
    private static final String PROPERTY_VISIBLE = "Visible";
    private static final String PROPERTY_READ = "Read";
    private static final String PROPERTY_WRITE = "Write";
    private static final String PROPERTY_EXECUTE = "Execute";
    private static final String PROPERTY_CHANGE_RIGHTS = "Change rights";
    private static final String PROPERTY_EDIT = "Edit";
    private static final String PROPERTY_ATTACH = "Attach";

    /**
     * Column sets in display order; each extended list starts with the eight basic columns, and
     * PROPERTIES_ALL appends edit and then attach.
     */
    private static final List PROPERTIES_BASIC = new ArrayList();
    private static final List PROPERTIES_BASIC_AND_EDIT = new ArrayList();
    private static final List PROPERTIES_BASIC_AND_ATTACH = new ArrayList();
    private static final List PROPERTIES_ALL = new ArrayList();

    /**
     * PROPERTY_TYPES maps column ids to value classes for getType, and PERMISSIONS maps each
     * permission column to the permission it checks; the icon, name and type columns have no
     * permission entry.
     */
    private static final Map PROPERTY_TYPES = new HashMap();
    private static final Map PERMISSIONS = new HashMap();

    static {
        PROPERTIES_BASIC.add(PROPERTY_ICON);
        PROPERTIES_BASIC.add(PROPERTY_NAME);
        PROPERTIES_BASIC.add(PROPERTY_TYPE);
        PROPERTIES_BASIC.add(PROPERTY_VISIBLE);
        PROPERTIES_BASIC.add(PROPERTY_READ);
        PROPERTIES_BASIC.add(PROPERTY_WRITE);
        PROPERTIES_BASIC.add(PROPERTY_EXECUTE);
        PROPERTIES_BASIC.add(PROPERTY_CHANGE_RIGHTS);

        PROPERTIES_BASIC_AND_EDIT.addAll(PROPERTIES_BASIC);
        PROPERTIES_BASIC_AND_EDIT.add(PROPERTY_EDIT);

        PROPERTIES_BASIC_AND_ATTACH.addAll(PROPERTIES_BASIC);
        PROPERTIES_BASIC_AND_ATTACH.add(PROPERTY_ATTACH);

        PROPERTIES_ALL.addAll(PROPERTIES_BASIC);
        PROPERTIES_ALL.add(PROPERTY_EDIT);
        PROPERTIES_ALL.add(PROPERTY_ATTACH);

        PROPERTY_TYPES.put(PROPERTY_ICON, Component.class);
        PROPERTY_TYPES.put(PROPERTY_NAME, String.class);
        PROPERTY_TYPES.put(PROPERTY_TYPE, String.class);
        PROPERTY_TYPES.put(PROPERTY_VISIBLE, Component.class);
        PROPERTY_TYPES.put(PROPERTY_READ, Component.class);
        PROPERTY_TYPES.put(PROPERTY_WRITE, Component.class);
        PROPERTY_TYPES.put(PROPERTY_EXECUTE, Component.class);
        PROPERTY_TYPES.put(PROPERTY_CHANGE_RIGHTS, Component.class);
        PROPERTY_TYPES.put(PROPERTY_EDIT, Component.class);
        PROPERTY_TYPES.put(PROPERTY_ATTACH, Component.class);

        PERMISSIONS.put(PROPERTY_VISIBLE, Permission.VISIBLE);
        PERMISSIONS.put(PROPERTY_READ, Permission.READ);
        PERMISSIONS.put(PROPERTY_WRITE, Permission.WRITE);
        PERMISSIONS.put(PROPERTY_EXECUTE, Permission.EXECUTE);
        PERMISSIONS.put(PROPERTY_CHANGE_RIGHTS, Permission.CHANGE_RIGHTS);
        PERMISSIONS.put(PROPERTY_EDIT, Permission.EDIT);
        PERMISSIONS.put(PROPERTY_ATTACH, Permission.ATTACH);
    }

    /**
     * A null filter means every holder is listed.
     */
    private SystemObjectFilter filter = null;
    private SystemObject systemObject = null;

    public RightsContainer(SystemObject systemObject) {

        if (systemObject == null) {
            throw new NullPointerException("SystemObject cannot be null");
        }

        this.systemObject = systemObject;

        refresh();
    }

    /**
     * Initializes this RightsContainer
     */
    public RightsContainer(SystemObject systemObject, SystemObjectFilter filter) {

        if (systemObject == null) {
            throw new NullPointerException("SystemObject cannot be null");
        }

        this.systemObject = systemObject;

        // Because filter starts out null, setFilter always refreshes here, even when it is given a
        // null filter.
        setFilter(filter);
    }

    /**
     * Defines the filter for this RightsContainer. Resets the contents according
     * to the filter.
     */
    public void setFilter(SystemObjectFilter filter) {
        // Refreshes when no filter was set before or when the new one differs; setting null again
        // still refreshes, because the null check comes first.
        if (this.filter == null || !this.filter.equals(filter)) {
            this.filter = filter;
            refresh();
        }
    }

    public void refresh() {

        // clear contents
        contents.clear();

        // add all SystemObjects from ACL entries
        try {
            PersistenceManager persistenceManager = PersistenceManager.instance();
            // Several entries for the same holder produce a single row, because of the contains
            // check below.
            List aceHolders = this.systemObject.getAcl().getAces();
            if (aceHolders != null && !aceHolders.isEmpty()) {
                Iterator aces = aceHolders.iterator();
                while (aces.hasNext()) {
                    Ace ace = (Ace) aces.next();
                    // A load failure ends the loop; the catch logs it, and the holders collected
                    // so far are still sorted and announced.
                    SystemObject target = persistenceManager.load(ace.getHolder(), false);
                    if (filter == null || filter.accept(target)) {
                        if (!this.contents.contains(target)) {
                            this.contents.add(target);
                        }
                    }
                }
            }
        } catch (PersistenceException e) {
            LOGGER.error(e);
        }

        // sort
        doSort();

        // notify listeners
        fireContentsChange();
    }

    /**
     * True only for the name and type columns, the two that the comparator can read.
     */
    public boolean canSortByProperty(final Object propertyId) {
        return (!PROPERTY_NAME.equals(propertyId) && !PROPERTY_TYPE.equals(propertyId)) ? false : true;
    }

    /**
     * Without a sort property the list keeps the order of the ACL entries.
     */
    public void doSort() {
        if (getSortProperty() != null) {
            Collections.sort(contents, new AceHolderComparator(getSortProperty(), getSortOrder()));
        }
    }

    /**
     * Returns null for ids that are not system objects or are not currently listed.
     */
    public Item getItem(Object itemId) {
        if (itemId instanceof SystemObject && this.contents.contains(itemId)) {
            return new UnmodifiableSortableContainer.ObjectItem(itemId);
        }
        return null;
    }

    /**
     * Discussion forums get both the edit and attach columns, message boards and event calendars
     * get edit only, and every other object gets the basic columns.
     */
    public Collection getContainerPropertyIds() {
        if (systemObject instanceof DiscussionForum) {
            return PROPERTIES_ALL;
        } else if (systemObject instanceof MessageBoard || systemObject instanceof EventCalendar) {
            return PROPERTIES_BASIC_AND_EDIT;
        } else {
            return PROPERTIES_BASIC;
        }
    }

    /**
     * Returns null for item ids that are not system objects and for unknown columns; propertyId
     * must be non-null, because equals is called on it.
     */
    public Property getContainerProperty(Object itemId, Object propertyId) {

        if (!(itemId instanceof SystemObject)) {
            return null;
        }
        SystemObject holder = (SystemObject) itemId;

        if (propertyId.equals(PROPERTY_ICON)) {

            Label label = new Label();

            try {
                // If no pictogram is found or loading fails, the label is returned without an
                // icon.
                Pictogram pictogram = Util.fetchPictogram(holder);
                if (pictogram != null) {
                    label.setIcon(new ThemeResource("pictogram/" + pictogram.getSmallImage()));
                }
            } catch (PersistenceException e) {
                LOGGER.error(e);
            }
            return new ObjectProperty(label);

        } else if (propertyId.equals(PROPERTY_NAME)) {

            return new ObjectProperty(holder.getName(), String.class, true);

        } else if (propertyId.equals(PROPERTY_TYPE)) {

            return new ObjectProperty(getFriendlyType(holder), String.class, true);

        } else if (propertyId.equals(PROPERTY_VISIBLE) || propertyId.equals(PROPERTY_READ)
                || propertyId.equals(PROPERTY_WRITE) || propertyId.equals(PROPERTY_EXECUTE)
                || propertyId.equals(PROPERTY_CHANGE_RIGHTS) || propertyId.equals(PROPERTY_EDIT)
                || propertyId.equals(PROPERTY_ATTACH)) {

            // The icon stays empty for an undefined state or a failed check, so the cell shows no
            // image.
            Icon icon = new Icon();

            try {
                // Checks the holder's right on the displayed object, using the permission looked
                // up by column id.
                int permissionState = RightsManager.instance().checkPermissionFull(holder, systemObject, (Permission) PERMISSIONS.get(propertyId));
                // -1 means denied, 1 granted, anything else undefined
                switch (permissionState) {
                    case -1:
                        icon.setIcon(new ThemeResource("widgets/common/false.gif"));
                        icon.setDescription("Denied");
                        break;
                    case 1:
                        icon.setIcon(new ThemeResource("widgets/common/true.gif"));
                        icon.setDescription("Granted");
                        break;
                    default:
                        break;
                }
            } catch (PersistenceException e) {
                LOGGER.error(e);
            }
            return new ObjectProperty(icon);
        }

        return null;
    }

    // helper method
    private String getFriendlyType(SystemObject systemObject) {
        // For a class named a.b.Foo the last dot is at index 3, so substring(4) gives Foo; with no
        // dot, lastIndexOf returns -1 and the whole name is kept.
        String type = systemObject.getClass().getName();
        return type.substring(type.lastIndexOf('.') + 1);
    }

    /**
     * Columns missing from PROPERTY_TYPES report Object.
     */
    public Class getType(Object propertyId) {
        if (PROPERTY_TYPES.containsKey(propertyId)) {
            return (Class) PROPERTY_TYPES.get(propertyId);
        }
        return Object.class;
    }

    public boolean containsId(Object itemId) {
        return this.contents.contains(itemId);
    }

    /**
     * Orders holders by name or short type name, with sign applied to the natural String order: +1
     * for ascending, -1 for descending, and 0 makes every pair equal, so the stable
     * Collections.sort keeps the ACL order.
     */
    private class AceHolderComparator implements Comparator {

        Object propertyId = null;
        int sign = 0;

        AceHolderComparator(Object propertyId, SortingOrder sortingOrder) {
            this.propertyId = propertyId;

            if (SortingOrder.ASCENDING.equals(sortingOrder)) {
                this.sign = 1;
            } else if (SortingOrder.DESCENDING.equals(sortingOrder)) {
                this.sign = -1;
            } else {
                this.sign = 0;
            }
        }

        /**
         * Null holders come first when ascending and last when descending; any exception, such as
         * a failed cast, counts as equal.
         */
        public int compare(Object a, Object b) {
            try {
                SystemObject left = (SystemObject) a;
                SystemObject right = (SystemObject) b;
                if (left == null) {
                    return (right == null) ? 0 : -1 * sign;
                } else if (right == null) {
                    return 1 * sign;
                }
                return compare(left, right);
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * For any other sort property both strings stay null, so the pair counts as equal.
         */
        private int compare(SystemObject a, SystemObject b) {

            String left = null;
            String right = null;

            if (PROPERTY_NAME.equals(this.propertyId)) {
                left = a.getName();
                right = b.getName();
            } else if (PROPERTY_TYPE.equals(this.propertyId)) {
                left = getFriendlyType(a);
                right = getFriendlyType(b);
            }

            // A null name sorts the same way as a null holder: before non-null names when
            // ascending.
            if (left == null) {
                return (right == null) ? 0 : -1 * sign;
            } else if (right == null) {
                return 1 * sign;
            }

            // The comparison is case-sensitive: "Zeta" comes before "alpha", because upper-case
            // letters have lower character codes.
            return sign * left.compareTo(right);
        }
    }
}
