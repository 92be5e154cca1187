/*
 * Extends an LDAP-imported person with three login settings: an associated LDAP user name, a flag
 * for local authentication instead of LDAP, and a flag for local fallback when LDAP fails. These
 * settings can be edited through a bean property form or through a dialog whose values
 * exchangeProperties writes back. Each setter changes its field inside its own locked transaction.
 * The memento copies all three fields next to the superclass state.
 */
package at.jku.fim.welearn.objects.user;

import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.dialog.DlgCheckBox;
import at.jku.fim.welearn.system.object.dialog.EditLine;
import at.jku.fim.welearn.system.object.dialog.SingleDialog;
import at.jku.fim.welearn.widgets.ui.Form;

/**
 * LdapAuthenticatedPerson is a person with settings for authentication against
 * an LDAP server or locally.
 */

public class LdapAuthenticatedPerson extends LdapImportedPerson {

	static final long serialVersionUID = -8089635463800126950L;

	/**
	 * These names link the elements built in addDialog to the lookups in exchangeProperties, so
	 * both sides must use the same strings.
	 */
	private static final String DIALOG = "ldapadlg";
	private static final String ITEM_NAME_LDAP_AUTH_NAME = "ldapaAuthName";
	private static final String ITEM_NAME_LOCAL_AUTH= "ldapaAuthLocally";
	private static final String ITEM_NAME_ADDITIONAL_LOCAL_AUTH= "ldapaAuthAddLocally";

	private String ldapAuthenticationName;
	
	private boolean localAuthentication;
	
	private boolean additionalLocalAuthentication;

	{
		ldapAuthenticationName = "";
		localAuthentication = false;
		additionalLocalAuthentication = false;
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.system.object.SystemObject#addObjectProperties(at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog)
	 */
	public void addObjectProperties(PropertiesDialog propertiesDialog) 
			throws PersistenceException, AccessViolationException {
		super.addObjectProperties(propertiesDialog);

		// These strings are bean property names; they must match the getter/setter pairs below for
		// the form to bind.
		Form form = propertiesDialog.createBeanPropertySet(
				new String[] {"ldapAuthenticationName", "localAuthentication", "additionalLocalAuthentication" });
		form.getField("ldapAuthenticationName").setCaption("Associated LDAP user");
		form.getField("localAuthentication").setCaption("Use local authentication");
		form.getField("localAuthentication").setDescription("If enabled, the user is authenticated locally instead of through LDAP.");
		form.getField("additionalLocalAuthentication").setCaption("Authenticate locally if LDAP unavailable");
		form.getField("additionalLocalAuthentication").setDescription("If enabled, the user is authenticated locally when the LDAP server is unavailable (e.g., due to network problems).");
		propertiesDialog.addProperties("LDAP Authentication", form);
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.objects.user.Person#addDialog(at.jku.fim.welearn.system.object.command.ChangeProperties)
	 */
	public void addDialog(ChangeProperties op) {
		super.addDialog(op);

		SingleDialog dlg = new SingleDialog(DIALOG,"LDAP authentication");
		dlg.addElement(new EditLine(ITEM_NAME_LDAP_AUTH_NAME,"Associated LDAP user:", ldapAuthenticationName));
		// "1" is the value the checkbox submits; its checked state comes from the current field.
		dlg.addElement(new DlgCheckBox(ITEM_NAME_LOCAL_AUTH,"Use local authentication instead of LDAP:", "1", localAuthentication));
		dlg.addElement(new DlgCheckBox(ITEM_NAME_ADDITIONAL_LOCAL_AUTH,"Allow local authentication if LDAP authentication fails", "1", additionalLocalAuthentication));
		op.addDialog(dlg);
	}
	
	/* (non-Javadoc)
	 * @see at.jku.fim.welearn.objects.user.Person#exchangeProperties(at.jku.fim.welearn.system.object.command.ChangeProperties)
	 */
	public void exchangeProperties(ChangeProperties op) throws PersistenceException, AccessViolationException {
		super.exchangeProperties(op);

		// Expects the dialog that addDialog attached to this same ChangeProperties command.
		SingleDialog dlg = op.findDialog(DIALOG);
		setLdapAuthenticationName(((EditLine)dlg.findDialogElement(ITEM_NAME_LDAP_AUTH_NAME)).getText());
		setLocalAuthentication(((DlgCheckBox)dlg.findDialogElement(ITEM_NAME_LOCAL_AUTH)).isChecked());
		boolean checked = ((DlgCheckBox)dlg.findDialogElement(ITEM_NAME_ADDITIONAL_LOCAL_AUTH)).isChecked();
		// Fallback is kept only when local authentication is off. For example, local=true and
		// checked=true stores false, while local=false and checked=true stores true. This works
		// only because setLocalAuthentication runs first.
		setAdditionalLocalAuthentication(checked && (getLocalAuthentication() == false));
	}

	public void setLdapAuthenticationName(String name) throws PersistenceException, AccessViolationException {

		PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();

		boolean success = false;
		try {
			// The object is locked before the write; endTransaction gets false if the assignment
			// never completes.
			pm.lock(this);
			ldapAuthenticationName = name;
			success = true;
		} finally {

			pm.endTransaction(success);
		}
	}

	public String getLdapAuthenticationName() {

		return ldapAuthenticationName;
	}

	public void setLocalAuthentication(boolean localAuthentication)
	    throws PersistenceException, AccessViolationException {

		PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();

		boolean success = false;
		try {
			pm.lock(this);
			this.localAuthentication = localAuthentication;
			success = true;
		} finally {

			pm.endTransaction(success);
		}
	}

	public boolean getLocalAuthentication() {

		return localAuthentication;
	}

	public void setAdditionalLocalAuthentication(boolean localAuthentication)
	    throws PersistenceException, AccessViolationException {

		PersistenceManager pm = PersistenceManager.instance();
		pm.beginTransaction();

		boolean success = false;
		try {
			pm.lock(this);
			this.additionalLocalAuthentication = localAuthentication;
			success = true;
		} finally {

			pm.endTransaction(success);
		}
	}

	public boolean getAdditionalLocalAuthentication() {

		return additionalLocalAuthentication;
	}

	public void setMemento(Memento m) {

		MyMemento memento = (MyMemento)m;
		// This class's fields are restored first, then the superclass state. m must come from this
		// class's getMemento.
		memento.restore(this);
		super.setMemento(memento.memento);
	}

	public Memento getMemento() {

		Memento memento = super.getMemento();
		return new MyMemento(this, memento);
	}

	public boolean equals(Object object) {

		if (!super.equals(object)) return false;

		// Also requires the other object to be this type, on top of the superclass checks.
		if (!(object instanceof LdapAuthenticatedPerson)) return false;

		return true;
	}

	/**
	 * A snapshot of the three authentication fields plus the wrapped superclass memento.
	 */
	private static class MyMemento implements Memento {

		private Memento memento;
		private String ldapAuthenticationName;
		private boolean localAuthentication;
		private boolean additionalLocalAuthentication;

		private MyMemento(LdapAuthenticatedPerson person, Memento memento) {

			this.memento = memento;
			ldapAuthenticationName = person.ldapAuthenticationName;
			localAuthentication = person.localAuthentication;
			additionalLocalAuthentication = person.additionalLocalAuthentication;
		}

		private void restore(LdapAuthenticatedPerson person) {

			person.ldapAuthenticationName = ldapAuthenticationName;
			person.localAuthentication = localAuthentication;
			person.additionalLocalAuthentication = additionalLocalAuthentication;
		}
	}
}
