/*
 * Counts the user accounts in the users folder, split into local and LDAP-authenticated accounts,
 * with enabled counts for each, and collects the disabled accounts of each kind. doReset zeroes
 * the counters and replaces the lists; doRefresh then makes one pass over the folder's children.
 * For each Person, numAllUsers equals numLocalUsers plus numLdapAuthenticated.
 */
package at.jku.fim.welearn.objects.statistics.calc.account;

import at.jku.fim.welearn.objects.statistics.calc.StatisticsDataCalculation;
import at.jku.fim.welearn.objects.user.LdapAuthenticatedPerson;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistic about the user accounts.
 */
public class CalcStatAccountData extends StatisticsDataCalculation {

	/**
	 * Package-private counters, filled only by doRefresh.
	 */
	int numAllUsers;
	int numUsersEnabled;
	int numLocalUsers;
	int numLocalEnabled;
	int numLdapAuthenticated;
	int numLdapAuthenticatedEnabled;
	int numLdapAuthenticatedLocalLogin;
	
	/**
	 * Lists of the disabled Person objects themselves, not their identifiers.
	 */
	List disabledLocalUserAccounts;
	List disabledLDAPUserAccounts;
	
	protected void doReset() {
		numAllUsers = 0;
		numUsersEnabled = 0;
		numLocalUsers = 0;
		numLocalEnabled = 0;
		numLdapAuthenticated = 0;
		numLdapAuthenticatedEnabled = 0;
		numLdapAuthenticatedLocalLogin = 0;
		
		disabledLocalUserAccounts = new ArrayList();
		disabledLDAPUserAccounts = new ArrayList();
	}

	protected void doRefresh() throws Exception {
		// The users folder is loaded once per refresh, and only its direct children are visited.
		SystemObjectIterator siter = PersistenceManager.instance().load(ObjectIdentifier.USERS_FOLDER, false).getChildren().iterator();
		while (siter.hasNext()) {
			SystemObject obj = siter.next();
			// Children that are not Person objects are skipped and counted nowhere.
			if (obj instanceof Person) {
				numAllUsers++;
				if (((Person)obj).isEnabled()) numUsersEnabled++;
				if (obj instanceof LdapAuthenticatedPerson) {
					LdapAuthenticatedPerson ldapAuthPerson = (LdapAuthenticatedPerson) obj;
					// An LDAP-capable account flagged for local authentication is counted as a
					// local user, not as an LDAP one.
					if (ldapAuthPerson.getLocalAuthentication()) {
						numLocalUsers++;
						if (ldapAuthPerson.isEnabled()) numLocalEnabled++;
						else disabledLocalUserAccounts.add(obj);
					} else {
						numLdapAuthenticated++;
						if (ldapAuthPerson.isEnabled()) numLdapAuthenticatedEnabled++;
						else disabledLDAPUserAccounts.add(obj);
						// This flag is checked only for accounts that authenticate over LDAP, so
						// numLdapAuthenticatedLocalLogin is a subset of numLdapAuthenticated.
						if (ldapAuthPerson.getAdditionalLocalAuthentication()) numLdapAuthenticatedLocalLogin++;
					}
				} else {
					// Plain Person accounts without LDAP support always count as local.
					numLocalUsers++;
					if (((Person)obj).isEnabled()) numLocalEnabled++;
					else disabledLocalUserAccounts.add(obj);
				}
			}
		}
	}
	
	public int getNumAllUsers() {
		return numAllUsers;
	}
	public int getNumLdapAuthenticated() {
		return numLdapAuthenticated;
	}
	public int getNumLdapAuthenticatedEnabled() {
		return numLdapAuthenticatedEnabled;
	}
	public int getNumLdapAuthenticatedLocalLogin() {
		return numLdapAuthenticatedLocalLogin;
	}
	public int getNumLocalEnabled() {
		return numLocalEnabled;
	}
	public int getNumLocalUsers() {
		return numLocalUsers;
	}
	public int getNumUsersEnabled() {
		return numUsersEnabled;
	}
	
	/**
	 * Return all the disabled LDAP user accounts.
	 * @return All the disabled user accounts (<code>Person</code>).
	 */
	public List getDisabledLDAPUserAccounts() {
		return disabledLDAPUserAccounts;
	}
	
	/**
	 * Return all the disabled local user accounts.
	 * @return All the disabled user accounts (<code>Person</code>).
	 */
	public List getDisabledLocalUserAccounts() {
		return disabledLocalUserAccounts;
	}
}
