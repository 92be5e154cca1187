package at.jku.fim.welearn.objects.user.util;

import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;

/**
 * Checks if the passed object is a person which is part of the provided group.
 */
@SuppressWarnings("serial")
public class PersonsInGroupFilter implements SystemObjectFilter
{

	private Group group = null;
	/**
	 * When true, only group members are accepted. When false, only persons outside the group are
	 * accepted.
	 */
	private boolean include;

	/** Create a filter with the group to get membres from. */
	public PersonsInGroupFilter(Group group, boolean include){
		// A null group behaves like a group with no members.
		this.group = group;
		this.include = include;
	}
	
	
	/**
	 * Check if the object is a person which is part of the group provided in the filter's constructor.
	 */
	public boolean accept(SystemObject so)
	{
		// Null and non-person objects are rejected whatever include says.
		if (so == null || !(so instanceof Person)){
			//we don't want objects which are not persons or null values
			return false;
		}else{
			//if we have a valid group, we check if the group contains the provided object ...
			if (this.group != null)
				// ... and, if inclusion is enabled, (finally )we return a positive value
				return (!include) ? !group.containsMember((Person) so) : group.containsMember((Person) so);
			else
				// if we have no group and inclusion is enabled, return false otherwise true.
				return (!include) ? true : false;
		}
		

	}
}
