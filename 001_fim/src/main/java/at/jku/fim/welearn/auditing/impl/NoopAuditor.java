package at.jku.fim.welearn.auditing.impl;

import at.jku.fim.welearn.auditing.Auditable;
import at.jku.fim.welearn.auditing.AuditingException;
import at.jku.fim.welearn.auditing.Auditor;

import java.util.Collection;

/**
 * The <code>NoopAuditor</code> records nothing. It is used when auditing is
 * switched off (<code>auditing.type</code> is neither <code>console</code>
 * nor <code>database</code>).
 */
public class NoopAuditor implements Auditor {

	public void configure(Policy policy) {
	}

	public void audit(Auditable a) throws AuditingException {
	}

	public void audit(Auditable[] a) throws AuditingException {
	}

	public void audit(Collection c) throws AuditingException {
	}
}
