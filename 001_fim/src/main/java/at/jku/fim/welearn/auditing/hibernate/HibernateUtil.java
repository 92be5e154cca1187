package at.jku.fim.welearn.auditing.hibernate;

import at.jku.fim.welearn.auditing.actions.SystemAction;
import at.jku.fim.welearn.auditing.actions.UserAction;
import at.jku.fim.welearn.system.ConfigurationProperties;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.commons.configuration.Configuration;
import org.apache.log4j.Logger;

/**
 * Holds the Hibernate <code>SessionFactory</code> of the auditing database
 * and hands out one <code>Session</code> per thread. The factory is built by
 * <code>initialize</code> from the auditing settings (dialect, JDBC driver,
 * URL, user and password) and the mappings of the <code>UserAction</code>
 * and <code>SystemAction</code> trees; missing tables and columns are
 * created in the database.
 *
 * @see at.jku.fim.welearn.auditing.AuditorFactory
 */
public class HibernateUtil {

	private static final Logger logger = Logger.getLogger(HibernateUtil.class);

	private static SessionFactory sessionFactory = null;

	/**
	 * The session of the current thread, opened by <code>getSession</code>
	 * and closed by <code>closeSession</code>.
	 */
	private static final ThreadLocal session = new ThreadLocal();

	private HibernateUtil() {
	}

	/**
	 * Builds the session factory from the auditing settings of the given
	 * configuration, replacing one built before. A failure is logged and
	 * leaves no factory, so that every later audit fails and the auditing
	 * policy decides about it.
	 * @param config the global configuration
	 */
	public static synchronized void initialize(Configuration config) {
		shutdown();
		try {
			net.sf.hibernate.cfg.Configuration cfg = new net.sf.hibernate.cfg.Configuration();
			setProperty(cfg, "hibernate.dialect", config, ConfigurationProperties.AUDITING_DATABASE_HIBERNATE_DIALECT);
			setProperty(cfg, "hibernate.connection.driver_class", config, ConfigurationProperties.AUDITING_DATABASE_JDBC_DRIVER);
			setProperty(cfg, "hibernate.connection.url", config, ConfigurationProperties.AUDITING_DATABASE_JDBC_URL);
			setProperty(cfg, "hibernate.connection.username", config, ConfigurationProperties.AUDITING_DATABASE_USER);
			setProperty(cfg, "hibernate.connection.password", config, ConfigurationProperties.AUDITING_DATABASE_PASSWORD);
			cfg.setProperty("hibernate.hbm2ddl.auto", "update");
			if (config.getBoolean(ConfigurationProperties.AUDITING_USE_INTERNAL_DATABASE, false)) {
				// the internal HSQLDB keeps the growing audit trail on disk rather than in memory, and
				// closes its files (for the configuration tool) once shutdown has closed the connections
				cfg.setProperty("hibernate.connection.hsqldb.default_table_type", "cached");
				cfg.setProperty("hibernate.connection.shutdown", "true");
			}
			cfg.addClass(UserAction.class).addClass(SystemAction.class);
			sessionFactory = cfg.buildSessionFactory();
		} catch (HibernateException e) {
			logger.error("The auditing database could not be set up", e);
		} catch (LinkageError e) {
			// Hibernate's cglib needs the JVM option --add-opens java.base/java.lang=ALL-UNNAMED
			logger.error("Hibernate could not be loaded", e);
		}
	}

	private static void setProperty(net.sf.hibernate.cfg.Configuration cfg, String name, Configuration config, String key) {
		String value = config.getString(key);
		if (value != null) {
			cfg.setProperty(name, value);
		}
	}

	/**
	 * Returns the session of the current thread, opening one if there is
	 * none.
	 * @return the session of the current thread
	 * @throws HibernateException if no session factory is set up or the
	 * session cannot be opened
	 */
	public static Session getSession() throws HibernateException {
		Session s = (Session) session.get();
		if (s == null) {
			SessionFactory factory = sessionFactory;
			if (factory == null) {
				throw new HibernateException("The auditing database is not set up");
			}
			s = factory.openSession();
			session.set(s);
		}
		return s;
	}

	/**
	 * Closes the session of the current thread, if it has one.
	 * @throws HibernateException if closing fails
	 */
	public static void closeSession() throws HibernateException {
		Session s = (Session) session.get();
		session.set(null);
		if (s != null) {
			s.close();
		}
	}

	/**
	 * Closes the session factory and its connections.
	 */
	public static synchronized void shutdown() {
		if (sessionFactory != null) {
			try {
				sessionFactory.close();
			} catch (HibernateException e) {
				logger.error(e);
			}
			sessionFactory = null;
		}
	}
}
