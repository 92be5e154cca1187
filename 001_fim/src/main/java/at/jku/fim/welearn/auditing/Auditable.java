package at.jku.fim.welearn.auditing;

import java.io.Serializable;
import java.util.Date;

/**
 * The <code>Auditable</code> interface is meant as a marker interface.
 * It declares those methods which are instrumental for auditing 
 * purposes. If an <code>Auditor</code> is to do anything with a class
 * which should be persistent as well, then this class has
 * to implement this interface.
 * 
 */
public interface Auditable extends Serializable {
	
	/**
	 * This method is called by the <code>Auditor</code> to check how old 
	 * this instance and the persistent object are. The <code>Auditor</code> 
	 * might then decide to skip auditing for this class, because it might 
	 * be of no impact (for example configuration related, where there
	 * are some subjects that rule the system and some that have no impact 
	 * at all on the processing of the system itself). 
	 * @return the timestamp of this instance
	 */
	public Date getTimestamp();
	
	/**
	 * This method queries the unique identifier for the instance of this
	 * auditable object. The type of the object identifier is not specified,
	 * but it must suffice the following constraints:
	 * <ol>
	 * 	<li>must be comparable to another object of the same type for 
	 *      equality, <code>Object#equal(Object)</code> and 
	 *      <code>Object#hashCode</code></li>
	 * 	<li>must be serializable in order to track unique events of
	 *      modifying actions done in this particular context</li>
	 * </ol>
	 * Good examples are primitive instances of objects of the class
	 * <code>long</code> and the like, or Strings.
	 * @return the unique ID through which this object can be tracked
	 * within the audit log
	 */
	public Serializable getId();
}
