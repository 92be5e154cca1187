/*
 * Carries the object to duplicate, an optional name and, once filled in, the identifier of the
 * copy; all three are package-visible fields with public accessors.
 */
package at.jku.fim.welearn.system.object.command;

import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

/**
 * The duplication of a system object.
 */
public class Duplicate extends Command
{
	String            name         = null;
	SystemObject      target;
	/**
	 * Null until setDuplicateOid is called, so a null value means no copy identifier has been
	 * recorded yet.
	 */
	ObjectIdentifier  duplicateOid = null;

	public Duplicate()
	{
	}

	public Duplicate(SystemObject target)
	{
		this.target = target;
	}

	public SystemObject getTarget()
	{
		return target;
	}

	public void setTarget(SystemObject target)
	{
		this.target = target;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public ObjectIdentifier getDuplicateOid()
	{
		return duplicateOid;
	}

	public void setDuplicateOid(ObjectIdentifier duplicateOid)
	{
		this.duplicateOid = duplicateOid;
	}
}
