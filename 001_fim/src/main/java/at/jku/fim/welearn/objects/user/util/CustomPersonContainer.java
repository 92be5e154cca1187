/*
 * Keeps a caller-supplied set of persons; each add or remove re-sorts the contents and notifies
 * listeners, and null arguments are ignored without a refresh.
 */
package at.jku.fim.welearn.objects.user.util;

import at.jku.fim.welearn.objects.user.Person;
import java.util.Collections;

import java.util.Collection;

public class CustomPersonContainer extends PersonContainer {

    public CustomPersonContainer() {
        refresh();
    }

    public CustomPersonContainer(Collection persons) {
        if (persons != null) {
            contents.addAll(persons);
        }
        refresh();
    }

    protected void refresh() {
        doSort();
        fireContentsChange();
    }

    public void addPerson(Person person) {
        if (person != null) {
            contents.add(person);
            refresh();
        }
    }

    public void removePerson(Person person) {
        if (person != null) {
            contents.remove(person);
            refresh();
        }
    }

    /**
     * Callers get a read-only view, so changes must go through addPerson and removePerson to
     * trigger the re-sort and notification.
     */
    public Collection getPersons() {
        return Collections.unmodifiableCollection(contents);
    }
}
