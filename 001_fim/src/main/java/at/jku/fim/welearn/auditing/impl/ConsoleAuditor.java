package at.jku.fim.welearn.auditing.impl;

import at.jku.fim.welearn.auditing.Auditable;
import at.jku.fim.welearn.auditing.AuditingException;
import at.jku.fim.welearn.auditing.Auditor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * The <code>ConsoleAuditor</code> prints every <code>Auditable</code> on its
 * own line to the standard output, as its <code>toString()</code> gives it.
 * A failure (e.g. an action that cannot describe itself) is left to the
 * enclosing <code>AuditorGroup</code>, whose policy decides about it.
 */
public class ConsoleAuditor implements Auditor {

	/**
	 * Printing needs no settings, so the policy is not kept.
	 */
	public void configure(Policy policy) {
	}

	public void audit(Auditable a) throws AuditingException {
		System.out.println(a);
	}

	public void audit(Auditable[] a) throws AuditingException {
		audit(Arrays.asList(a));
	}

	public void audit(Collection c) throws AuditingException {
		for (Iterator it = c.iterator(); it.hasNext();) {
			audit((Auditable) it.next());
		}
	}
}
