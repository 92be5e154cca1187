package at.jku.fim.welearn.objects.user.util;

import at.jku.fim.welearn.objects.user.Group;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.widgets.filters.SystemObjectFilter;

import org.apache.log4j.Logger;

/**
 * Container of all members in the provided group. The container may be filtered using a filter, as usual.
 *
 */
@SuppressWarnings("serial")
public class GroupMembersContainer extends PersonContainer
{

	/**
	 * A failed reload of the group is logged here, and members are then read from the group as it
	 * already was.
	 */
	private static final Logger LOGGER = Logger.getLogger(GroupMembersContainer.class);

	private Group group;

	public GroupMembersContainer(Group group)
	{
		this(group, null);
	}

	/** Create a container containing elements of group which are accepted by the provided filter. */
	public GroupMembersContainer(Group group, SystemObjectFilter filter)
	{
		// super(filter) runs refresh() through setFilter before the group is assigned, so the
		// guard in refresh() makes that first call do nothing.
		super(filter);
		if (group == null)
		{
			throw new NullPointerException("Group cannot be null");
		}
		this.group = group;
		// This is the first refresh that actually reads members, because the group is now set.
		refresh();
	}

	protected void refresh()
	{
		if (group == null)
		{
			// not yet initialized.
			return;
		}
		try
		{
			// refresh group from persistence to get new members.
			PersistenceManager.instance().refresh(group);
		}
		catch (Exception e)
		{
			LOGGER.error(e);
		}
		// Contents are cleared first, so a null or empty member list leaves the container empty.
		contents.clear();
		SystemObjectCollection members = group.getMembers();
		if (members == null)
		{
			fireContentsChange();
			return;
		}
		if (members.size() == 0)
		{
			fireContentsChange();
			return;
		}
		SystemObjectFilter filter = getFilter();
		SystemObjectIterator iterator = members.iterator();
		while (iterator.hasNext())
		{
			// A member that fails to load is logged and skipped, and the rest are still added.
			try
			{
				SystemObject so = iterator.next();
				if (filter == null)
				{
					contents.add(so);
					continue;
				}
				else if (filter.accept(so))
				{
					contents.add(so);
					continue;
				}
			}
			catch (PersistenceException e)
			{
				LOGGER.error(e);
			}
		}
		doSort();
		fireContentsChange();
	}
}
