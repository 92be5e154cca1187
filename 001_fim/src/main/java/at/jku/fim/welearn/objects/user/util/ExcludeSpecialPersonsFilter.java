/*
 * Rejects the built-in system, everybody, owner and admin persons when filtering system objects,
 * loading them once when the class loads and comparing them by equals. Non-person objects pass,
 * null fails, and subclasses can narrow persons further through the protected accept(Person).
 */
package at.jku.fim.welearn.objects.user.util;

import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;

/**
 * Filters out the special system persons (system, everybody, owner, admin).
 */
public class ExcludeSpecialPersonsFilter implements SystemObjectFilter {

    private static Person PERSON_EVERYBODY;
    private static Person PERSON_OWNER;
    private static Person PERSON_SYSTEM;
    private static Person PERSON_ADMIN;

    static {
        // If loading fails, the exception is printed and the fields not yet assigned stay null;
        // accept skips each null field, so that person is not filtered.
        try {
            PERSON_EVERYBODY = (Person) PersistenceManager.instance().load(
                ObjectIdentifier.USER_EVERYBODY);
            PERSON_OWNER = (Person) PersistenceManager.instance().load(
                ObjectIdentifier.USER_OWNER);
            PERSON_SYSTEM = (Person) PersistenceManager.instance().load(
                ObjectIdentifier.USER_SYSTEM);
            // The admin person is looked up by the child name admin in the users folder rather
            // than by a fixed identifier.
            PERSON_ADMIN = (Person) PersistenceManager.instance().load(
                ObjectIdentifier.USERS_FOLDER, false).findChild("admin");
        } catch (PersistenceException pe) {
            pe.printStackTrace();
        }
    }

    private boolean systemOnly = false;

    public ExcludeSpecialPersonsFilter() {
        this(false);
    }

    public ExcludeSpecialPersonsFilter(boolean systemOnly) {
        this.systemOnly = systemOnly;
    }

    public final boolean accept(SystemObject object) {
        if (object == null) {
            return false;
        }
        else if (object instanceof Person) {
            Person person = (Person) object;
            if (PERSON_SYSTEM != null && PERSON_SYSTEM.equals(person)) {
                return false;
            }
            // With systemOnly set, only the system person is excluded; otherwise everybody, owner
            // and admin are rejected too.
            if (!systemOnly
                && ((PERSON_EVERYBODY != null && PERSON_EVERYBODY.equals(person)) || (PERSON_OWNER != null && PERSON_OWNER.equals(person)) || (PERSON_ADMIN != null && PERSON_ADMIN
                    .equals(person)))) {
                return false;
            }

            return accept(person);
        }
        return true;
    }

    protected boolean accept(Person person) {
        return true;
    }

}
