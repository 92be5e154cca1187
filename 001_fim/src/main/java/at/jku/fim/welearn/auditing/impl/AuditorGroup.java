package at.jku.fim.welearn.auditing.impl;

import at.jku.fim.welearn.auditing.Auditable;
import at.jku.fim.welearn.auditing.AuditingException;
import at.jku.fim.welearn.auditing.Auditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * An <code>AuditorGroup</code> hands every audit on to all of its member
 * auditors. Its own policy decides what happens when a member fails: a
 * strict group rethrows the failure, a lenient group logs it and goes on
 * with the next member.
 *
 * @see at.jku.fim.welearn.auditing.AuditorFactory
 */
public class AuditorGroup implements Auditor {

	private static final Logger logger = Logger.getLogger(AuditorGroup.class);

	/**
	 * The member auditors, in the order they were added.
	 */
	private List auditors = new ArrayList();

	private Policy policy = Policy.LENIENT;

	/**
	 * Adds an auditor to this group.
	 * @param auditor the auditor to add
	 */
	public void addAuditor(Auditor auditor) {
		auditors.add(auditor);
	}

	/**
	 * Returns an iterator over the member auditors.
	 * @return an iterator of <code>Auditor</code> objects
	 */
	public Iterator iterateAuditors() {
		return auditors.iterator();
	}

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
		for (Iterator it = auditors.iterator(); it.hasNext();) {
			Auditor auditor = (Auditor) it.next();
			try {
				auditor.audit(c);
			} catch (RuntimeException e) {
				if (policy.isStrict()) {
					throw (e instanceof AuditingException) ? (AuditingException) e : new AuditingException(e);
				}
				logger.error("Auditing failed in " + auditor.getClass().getName(), e);
			}
		}
	}
}
