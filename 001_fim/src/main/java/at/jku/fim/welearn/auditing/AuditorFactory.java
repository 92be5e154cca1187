package at.jku.fim.welearn.auditing;

import at.jku.fim.welearn.auditing.hibernate.HibernateAuditor;
import at.jku.fim.welearn.auditing.hibernate.HibernateUtil;
import at.jku.fim.welearn.auditing.impl.AuditorGroup;
import at.jku.fim.welearn.auditing.impl.ConsoleAuditor;
import at.jku.fim.welearn.auditing.impl.NoopAuditor;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.commons.configuration.Configuration;

/**
 * The <code>AuditorFactory</code> is a factory to be used to initialize
 * a specific <code>Auditor</code>. The factory itself can be configured
 * without any further preference into a specific context. Also, the 
 * factory provides a method to check whether auditing to a database
 * is in place. 
 * 
 * @see at.jku.fim.welearn.auditing.Auditor
 * @see at.jku.fim.welearn.auditing.hibernate.HibernateUtil
 */
public class AuditorFactory {

	private AuditorFactory() {
	}

	/**
	 * Depth-first search through nested groups that stops at the first HibernateAuditor found.
	 * null yields false.
	 */
	private static boolean hibernateSearchRecursion(Auditor a) {
		if (a == null)
			return false;
		else if (a instanceof HibernateAuditor)
			return true;
		else if (a instanceof AuditorGroup) {
			AuditorGroup group = (AuditorGroup) a;
			Iterator it = group.iterateAuditors();
			while (it.hasNext()) {
				Auditor auditor = (Auditor) it.next();
				if (hibernateSearchRecursion(auditor)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the current setup does support auditing to 
	 * a database. This method makes sure that auditing settings are also resolved
	 * within an <code>AuditorGroup</code>.
	 * 
	 * @return <code>true</code> if the current setup does support auditing to 
	 * a database
	 */
	public static boolean isHibernateAuditingEnabled() {
		// Before configure has run, AUDITOR is null and this returns false rather than throwing
		// like getAuditor.
		return hibernateSearchRecursion(AUDITOR);
	}

	/**
	 * This method initializes the audit by parsing the passed <code>Configuration</code>
	 * for a desired setup regarding the audit configuration. The configuration
	 * contains the information regarding the <code>Auditor</code> implementation and
	 * regarding the <code>Policy</code> an audit should be carried out. The audit
	 * is created regarding the configuration specified, and if unknown, as default
	 * gets configured with a <code>NoopAuditor</code> and a <code>lenient</code>
	 * policy.
	 * 
	 * @param config the global configuration for the environment in which this
	 * audit is being carried out
	 */
	public static void configure(Configuration config) {
		// the configured auditor is wrapped in a group, which becomes
		// the auditor handed out by this factory.
		AuditorGroup group = new AuditorGroup();

		Auditor auditor = null;

		// Any type other than exactly "database" or "console" gets a NoopAuditor. The comparison
		// is case-sensitive.
		String type = config.getString("auditing.type", "none");
		if ("database".equals(type)) {
			auditor = new HibernateAuditor();
			// The Hibernate environment is initialized only for database auditing, which is also
			// the condition shutdown tests before tearing it down.
			HibernateUtil.initialize(config);
		} else if ("console".equals(type)) {
			auditor = new ConsoleAuditor();
		} else {
			auditor = new NoopAuditor();
		}

		// Only exactly "strict" selects STRICT; anything else, e.g. "Strict", is lenient. The
		// group and its member always get the same policy.
		String policy = config.getString("auditing.policy", "lenient");
		if ("strict".equals(policy)) {
			group.configure(Auditor.Policy.STRICT);
			auditor.configure(Auditor.Policy.STRICT);
		} else {
			group.configure(Auditor.Policy.LENIENT);
			auditor.configure(Auditor.Policy.LENIENT);
		}

		group.addAuditor(auditor);

		// Assigned last, replacing any group from an earlier configure call.
		AUDITOR = group;
	}

	/**
	 * This method shuts down the hibernate environment and deregisters the
	 * database drivers loaded by this class's class loader, if database
	 * auditing is enabled.
	 */
	public static void shutdown() {

		// only tear down the hibernate environment if the active
		// <code>AuditorGroup</code> includes a <code>HibernateAuditor</code>.
		if (isHibernateAuditingEnabled()) {
			HibernateUtil.shutdown();

			// deregister the JDBC drivers loaded by this class loader.
			for (Enumeration drivers = DriverManager.getDrivers(); drivers.hasMoreElements();) {
				Driver driver = (Driver) drivers.nextElement();
				// Only drivers loaded by this class's class loader are deregistered; drivers from
				// other loaders remain registered.
				if (driver.getClass().getClassLoader() == AuditorFactory.class.getClassLoader()) {
					try {
						DriverManager.deregisterDriver(driver);
					} catch (SQLException ex) {
						throw new RuntimeException(ex);
					}
				}
			}
		}
	}

	/**
	 * This variable stores the singleton of an internally used <code>Auditor</code>
	 * object. It gets initialized by means of the <code>configure</code> method.
	 */
	private static Auditor AUDITOR = null;

	/**
	 * This method returns the internally used <code>Auditor</code> object which
	 * has previously been initialized by means of the <code>configure</code> method.
	 *
	 * @return the internally used <code>Auditor</code> object which
	 * has previously been initialized by means of the <code>configure</code> method
	 */
	public static Auditor getAuditor() {
		// configure must have run first; there is no lazily created default.
		if (AUDITOR == null) {
			throw new IllegalStateException("Auditing functionality is not enabled. "
					+ "The auditor factory has not been successfully configured.");
		} else {
			return AUDITOR;
		}
	}
}
