package at.jku.fim.welearn.auditing;

import java.util.Collection;

/**
 * This common interface should be implemented by all auditors, as they
 * are used with the system.
 *  
 * @see at.jku.fim.welearn.auditing.impl.NoopAuditor
 * @see at.jku.fim.welearn.auditing.impl.ConsoleAuditor
 * @see at.jku.fim.welearn.auditing.hibernate.HibernateAuditor
 */
public interface Auditor {
	
	/**
	 * Configures the configuration for this <code>Auditor</code>, so that
	 * it may flush its internal configuration information needed to record an audit
	 * trail. This method may be called as many times as necessary, but only during 
	 * when the <code>Auditor</code> is not doing anything else.
	 * @param policy the policy that describes how the <code>Auditor</code> should
	 * react on situations of failed auditing
	 */
	public void configure(Policy policy);
	
	/**
	 * Performs the auditing procedure for the assembled auditing information
	 * on the passed <code>Auditable</code>. An implementation of the SPI 
	 * communicates with the auditing repository to provide information for
	 * the data source, which stores any data that came its way. It might be
	 * that it would optimize the auditing process by only storing one record
	 * for a change on multiple <code>Auditable</code> beans. The information
	 * supplied by the <code>Auditor</code>'s that it has been handed the 
	 * <code>Auditable</code> implementors must be storable in an auditing
	 * repository. If the <code>Auditable</code> record should not be handled
	 * by the current <code>AuditorFactory</code> configuration (e.g. a system 
	 * action performed periodically by a timer), the <code>Auditable</code>
	 * will NOT be documented in the trail.
	 * @param a the instance to migrate to persistent information
	 * @throws AuditingException if auditing on that object fails for 
	 * whatever reason
	 */
	public void audit(Auditable a) throws AuditingException;

	/**
	 * Performs the auditing procedure for the assembled auditing information
	 * on the passed <code>Auditables</code>. An implementation of the SPI 
	 * communicates with the auditing repository to provide information for
	 * the data source, which stores any data that came its way. It might be
	 * that it would optimize the auditing process by only storing one record
	 * for a change on multiple <code>Auditable</code> beans. The information
	 * supplied by the <code>Auditor</code>'s that it has been handed the 
	 * <code>Auditable</code> implementors must be storable in an auditing
	 * repository. If any of the <code>Auditable</code> records should not be 
	 * handled by the current <code>AuditorFactory</code> configuration (e.g. a 
	 * system action performed periodically by a timer), the <code>Auditable</code>
	 * will NOT be documented in the trail.
	 * @param a the array of instances to migrate to persistent information
	 * @throws AuditingException if auditing on that object fails for 
	 * whatever reason
	 */
	public void audit(Auditable[] a) throws AuditingException;

	/**
	 * Performs the auditing procedure for the assembled auditing information
	 * on the passed collection. An implementation of the SPI communicates with 
	 * the auditing repository to provide information for the data source, which 
	 * stores any data that came its way. It might be that it would optimize the 
	 * auditing process by only storing one record for a change on multiple 
	 * <code>Auditable</code> beans. The information supplied by the 
	 * <code>Auditor</code>'s that it has been handed the <code>Auditable</code> 
	 * implementors must be storable in an auditing repository. If the 
	 * <code>Auditable</code> records should not be handled by the current 
	 * <code>AuditorFactory</code> configuration (e.g. a system action performed 
	 * periodically by a timer), the <code>Auditable</code> will NOT be 
	 * documented in the trail.
	 * @param c the collection of the instances to migrate to persistent 
	 * information
	 * @throws AuditingException if auditing on that object fails for 
	 * whatever reason
	 */	
	public void audit(Collection c) throws AuditingException;
	
	/**
	 * This is a typesafe enumeration of possible policies for an auditor.
	 */
	public final static class Policy {
		/**
		 * Set only by the constructor; no member changes them afterwards.
		 */
		private String name;
		private boolean throwExceptions;
		
		/**
		 * Private, so STRICT and LENIENT are the only instances and policies can be compared with
		 * ==.
		 */
		private Policy(String n, boolean b) {
			name = n;
			throwExceptions = b;
		}
		
		/**
		 * Returns the name for this policy.
		 * @return the name for this policy
		 */
		public String getName() {
			// Returns the upper-case constant name. AuditorFactory matches the configuration value
			// "strict" on its own and does not parse this name.
			return name;
		}
		
		/**
		 * Returns <code>true</code> if this policy needs
		 * exceptions to be thrown (strict) rather than
		 * failures being tolerated (lenient).
		 * @return <code>true</code> for strict, <code>false</code>
		 * for lenient
		 */
		public boolean isStrict() {
			// true only for STRICT; LENIENT returns false.
			return throwExceptions;
		}
		
		/**
		 * Both constants are created when the class is initialized, before any caller can read
		 * them.
		 */
		public static final Policy STRICT = new Policy("STRICT", true);
		public static final Policy LENIENT = new Policy("LENIENT", false);
	}
}
