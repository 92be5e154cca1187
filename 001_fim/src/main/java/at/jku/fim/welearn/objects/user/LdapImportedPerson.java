/*
 * Keeps a person record together with the LDAP server it came from and its import date. Both
 * values are shown read-only in two properties UIs. They are saved and restored through a memento
 * that wraps the parent's memento. addObjectProperties adds a widget panel. doCommand builds a
 * SingleDialog of static lines on an initial ChangeProperties and calls exchangeProperties on an
 * applied one. Each setter changes its field only inside a persistence transaction, after locking
 * this object.
 */
package at.jku.fim.welearn.objects.user;

import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.dialog.DlgStaticLine;
import at.jku.fim.welearn.system.object.dialog.SingleDialog;
import at.jku.fim.welearn.widgets.ui.Label;
import at.jku.fim.welearn.widgets.ui.OrderedLayout;
import at.jku.fim.welearn.widgets.ui.Panel;
import at.jku.fim.welearn.widgets.ui.TextField;

public class LdapImportedPerson extends Person {

	static final long serialVersionUID = 6809259418808316061L;

	/** Dialog name. */
	private static final String DIALOG = "ldapidlg";

	/**
	 * Starts as an empty string rather than null, so the text field and dialog line always receive
	 * a string until setImportServer is called.
	 */
	private String importServer = "";

	private String importDate = "";

	public void addObjectProperties(PropertiesDialog pd)
			throws PersistenceException, AccessViolationException {
		// The parent's properties are added first, so the LDAP panel comes after them.
		super.addObjectProperties(pd);

		OrderedLayout layout = new OrderedLayout(
				OrderedLayout.ORIENTATION_VERTICAL);
		layout.setStyle("form");
		Panel panel = new Panel(layout);


		Label l = new Label("This user was imported via LDAP.");
		l.setCaption("Info");
		panel.addComponent(l);


		TextField importServer = new TextField("Source LDAP server");
		importServer.setValue(getImportServer());
		// Disabled so the imported value is shown but cannot be edited here.
		importServer.setEnabled(false);
		panel.addComponent(importServer);

        TextField importDate = new TextField("Date of import");
		importDate.setValue(getImportDate());
		importDate.setEnabled(false);
		panel.addComponent(importDate);

        pd.addProperties("LDAP Properties", panel);
	}

	public void doCommand(ChangeProperties chProp) throws PersistenceException,
			AccessViolationException {
		super.doCommand(chProp);

		// Init builds the read-only dialog, and only an applied change reaches exchangeProperties;
		// any other state does nothing beyond the parent's handling.
		if (chProp.isInit()) {
			addDialog(chProp);
		} else if (chProp.isApplied()) {
			exchangeProperties(chProp);
		}
	}

	public void addDialog(ChangeProperties chProp) {
		SingleDialog dlg = new SingleDialog(DIALOG, "LDAP properties");

		dlg.addElement(new DlgStaticLine("info", "Info:", "This user was imported via LDAP."));

		dlg.addElement(new DlgStaticLine("importServer",
				"Source LDAP server:", importServer));

		dlg.addElement(new DlgStaticLine("importDate",
        "Date of import:", importDate));

		chProp.addDialog(dlg);
	}

	public void exchangeProperties(ChangeProperties chProp)
			throws PersistenceException, AccessViolationException {
	}

	public void setImportServer(String hostname) throws PersistenceException,
			AccessViolationException {
		PersistenceManager db = PersistenceManager.instance();
		db.beginTransaction();
		// Stays false if lock throws, so endTransaction gets false; it becomes true only after the
		// assignment succeeds.
		boolean ta = false;
		try {
			db.lock(this);
			importServer = hostname;
			ta = true;

		} finally {
			db.endTransaction(ta);
		}
	}

	public String getImportServer() {
		return importServer;
	}

	public void setImportDate(String importDate)
	throws PersistenceException,
	AccessViolationException {
		PersistenceManager db = PersistenceManager.instance();
		db.beginTransaction();
		boolean ta = false;
		try {
			db.lock(this);
			this.importDate = importDate;
			ta = true;

		} finally {
			db.endTransaction(ta);
		}
	}
	public String getImportDate() {
		return importDate;
	}

	/**
	 * Restores the two LDAP fields from the wrapper, then hands the wrapped parent memento to
	 * Person; a memento not created by getMemento fails the cast.
	 */
	public void setMemento(Memento memento) {
		MyMemento mem = (MyMemento) memento;
		mem.restore(this);
		super.setMemento(mem.memento);
	}

	public Memento getMemento() {
		// The parent's state is captured first and then wrapped, so one memento restores both
		// layers.
		Memento mem = super.getMemento();
		return new MyMemento(this, mem);
	}

	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// Apart from the parent's check, only the runtime type is tested; the import server and
		// date are not compared.
		if (!(obj instanceof LdapImportedPerson))
			return false;

		return true;
	}

	/**
	 * Holds the parent memento plus copies of both LDAP fields, taken when it is constructed.
	 */
	private static class MyMemento implements Memento {
		private Memento memento;

		private String importServer;
		private String importDate;

		private MyMemento(LdapImportedPerson lp, Memento mem) {
			memento = mem;
			importServer = lp.importServer;
			importDate = lp.importDate;
		}

		private void restore(LdapImportedPerson lp) {
			lp.importServer = importServer;
			lp.importDate = importDate;
		}
	}
}
