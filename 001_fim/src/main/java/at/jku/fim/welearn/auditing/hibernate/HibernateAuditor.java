package at.jku.fim.welearn.auditing.hibernate;

import at.jku.fim.welearn.auditing.Auditable;
import at.jku.fim.welearn.auditing.AuditingException;
import at.jku.fim.welearn.auditing.Auditor;
import at.jku.fim.welearn.auditing.AuditorCategoryFilter;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.log4j.Logger;

/**
 * The <code>HibernateAuditor</code> stores the <code>Auditable</code> objects
 * in the auditing database through the session of <code>HibernateUtil</code>,
 * all objects of one call in one transaction. On a failure the transaction is
 * rolled back; a strict policy then throws an <code>AuditingException</code>,
 * a lenient one logs the failure.
 */
public class HibernateAuditor implements Auditor {

	private static final Logger logger = Logger.getLogger(HibernateAuditor.class);

	private Policy policy = Policy.LENIENT;

	public void configure(Policy policy) {
		this.policy = policy;
	}

	public void audit(Auditable a) throws AuditingException {
		audit(Collections.singletonList(a));
	}

	public void audit(Auditable[] a) throws AuditingException {
		audit(Arrays.asList(a));
	}

	public void audit(Collection c) throws AuditingException {
		Transaction transaction = null;
		try {
			Session session = HibernateUtil.getSession();
			transaction = session.beginTransaction();
			for (Iterator it = c.iterator(); it.hasNext();) {
				Auditable a = (Auditable) it.next();
				// only classes the filter lets through are stored
				if (AuditorCategoryFilter.getInstance().auditingEnabledForClass(a.getClass())) {
					session.save(a);
				}
			}
			transaction.commit();
		} catch (Exception e) {
			if (transaction != null) {
				try {
					transaction.rollback();
				} catch (HibernateException he) {
					logger.error(he);
				}
			}
			if (policy.isStrict()) {
				throw new AuditingException("Auditing to the database failed", e);
			}
			logger.error("Auditing to the database failed", e);
		} finally {
			try {
				HibernateUtil.closeSession();
			} catch (HibernateException he) {
				logger.error(he);
			}
		}
	}
}
