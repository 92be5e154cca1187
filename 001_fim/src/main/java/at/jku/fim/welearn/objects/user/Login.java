/*
 * Renders a login page, checks submitted credentials and handles logout for one system object.
 * doCommand(Operate) chooses a path: a notice when the installation is inactive, logout when lgcmd
 * is "logout", evaluateForm when an Action parameter arrives, and buildForm otherwise.
 * evaluateForm passes the credentials to checkLogin, which returns a LoginResult. On success it
 * switches the kernel user, records session attributes and returns a start page that redirects by
 * JavaScript. On failure it rebuilds the form and puts the error messages into messagesCell, which
 * buildForm must have set first. Announcements appear below the form, most recently modified
 * first.
 */
package at.jku.fim.welearn.objects.user;

import at.jku.fim.welearn.auditing.AuditorFactory;
import at.jku.fim.welearn.auditing.actions.general.FailedLoginAction;
import at.jku.fim.welearn.auditing.actions.general.LoginAction;
import at.jku.fim.welearn.objects.ExecuteOnce;
import at.jku.fim.welearn.objects.ExecuteOnceManager;
import at.jku.fim.welearn.objects.Folder;
import at.jku.fim.welearn.objects.InfoText;
import at.jku.fim.welearn.objects.filemanager.FileManager;
import at.jku.fim.welearn.objects.wizards.ldap.LdapHelper;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectCollection;
import at.jku.fim.welearn.reference.collections.SystemObjectIterator;
import at.jku.fim.welearn.rendering.elements.Container;
import at.jku.fim.welearn.rendering.elements.OutputElement;
import at.jku.fim.welearn.rendering.elements.SingleOutput;
import at.jku.fim.welearn.rendering.elements.SystemObjectOutput;
import at.jku.fim.welearn.rendering.elements.advanced.InfoBox;
import at.jku.fim.welearn.rendering.elements.advanced.Refresher;
import at.jku.fim.welearn.rendering.elements.basic.Break;
import at.jku.fim.welearn.rendering.elements.basic.Cell;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontFamily;
import at.jku.fim.welearn.rendering.elements.basic.FontSize;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.Form;
import at.jku.fim.welearn.rendering.elements.basic.HorizontalAlign;
import at.jku.fim.welearn.rendering.elements.basic.HtmlText;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.InputText;
import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.rendering.elements.basic.Paragraph;
import at.jku.fim.welearn.rendering.elements.basic.Row;
import at.jku.fim.welearn.rendering.elements.basic.Span;
import at.jku.fim.welearn.rendering.elements.basic.SpecialCharacter;
import at.jku.fim.welearn.rendering.elements.basic.Submit;
import at.jku.fim.welearn.rendering.elements.basic.Table;
import at.jku.fim.welearn.rendering.elements.basic.Text;
import at.jku.fim.welearn.rendering.elements.basic.VerticalAlign;
import at.jku.fim.welearn.system.Kernel;
import at.jku.fim.welearn.system.ObjectInetReference;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.util.JCrypt;
import at.jku.fim.welearn.util.SystemObjectHelper;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

public class Login extends SystemObject {

	static final long serialVersionUID = -5513628143933906704L;

	/**
	 * Folder whose InfoText children are shown as note boxes under the login form.
	 */
	public static final String ANNOUNCEMENT_PATH = "/system/announcements";

	private static final Logger logger = Logger.getLogger(Login.class);

	/**
	 * Used as the background of outer tables whose padding or spacing is 1, so it shows as a thin
	 * frame around the inner table.
	 */
	private static final Color BORDER_COLOR = new Color(204, 204, 204);

	/**
	 * Created lazily by addErrorMessage and set back to null once a failed-login page has shown
	 * its messages, so the next failure on this object starts with an empty list.
	 */
	private transient Vector errors;

	/**
	 * Replaced each time buildForm runs; evaluateForm adds its error table here after calling
	 * buildForm, so it always refers to the cell in the form that was just built.
	 */
	private transient Cell messagesCell;

	private void addErrorMessage(String s) {
		if (this.errors == null) {
			this.errors = new Vector();
		}
		this.errors.addElement(s);
	}

	public void doCommand(Capabilities capabilities) {
	}

	/**
	 * The page holds two spacer rows, the framed login box and, only when announcements exist, a
	 * spacer and an announcement row. The form posts to this object with Action=true, which
	 * doCommand sends to evaluateForm. The finished output is set on comm.
	 */
	private void buildForm(Operate comm) {

		SingleOutput out = new SingleOutput(this);
		Table tMain = new Table();
		tMain.setWidth("100%");
		tMain.setBorder(0);
		tMain.addRow(new Row(new Cell(SpecialCharacter.NBSP)));
		tMain.addRow(new Row(new Cell(SpecialCharacter.NBSP)));
		Form f = new Form();

		Table tMain3 = new Table();

		// tMain2 has grey cellpadding 1 around the single cell that holds tMain3, and this draws
		// the border of the login box.
		Table tMain2 = new Table();
		tMain2.setCellspacing(0);
		tMain2.setCellpadding(1);
		tMain2.setBorder(0);
		tMain2.setBackgroundColor(BORDER_COLOR);
		tMain2.setWidth("384");
		tMain2.setHorizontalAlign(HorizontalAlign.CENTER);
		Cell cMain3 = new Cell(tMain3);
		tMain2.addRow(new Row(cMain3));

		tMain3.setBackgroundImageUrl("resources/standard/login_back.jpg");
		tMain3.setWidth("100%");
		tMain3.setBorder(0);
		tMain3.setCellspacing(10);

		// Empty 50-pixel row across all three columns that pushes the fields down over the
		// background image.
		Row msgRow = new Row();
		Cell msgCell = new Cell(SpecialCharacter.NBSP);
		msgCell.setColspan(3);
		msgCell.setHeight("50");
		msgRow.addCell(msgCell);
		tMain3.addRow(msgRow);

		// Stays empty on a first visit; evaluateForm fills it with the error table after a failed
		// attempt.
		Row messagesRow = new Row();
		messagesCell = new Cell();
		messagesCell.setColspan(3);
		messagesCell.setHorizontalAlign(HorizontalAlign.CENTER);
		messagesRow.addCell(messagesCell);
		tMain3.addRow(messagesRow);

		// The Action parameter is what makes doCommand evaluate the post instead of showing the
		// form again.
		ObjectInetReference lr = comm.newObjectReference();
		lr.addParameter("Action", "true");
		lr.addParameter("wlwm_target", "wlwm_target_all");
		f.setName("Login");
		f.setAction(lr.toString());
		f.addElement(tMain2);

		Row row = new Row();
		Cell c = new Cell();
		row.addCell(c);

		tMain3.addRow(row);
		c.addElement(new Span(new Text("Login "), "caption"));
		c.setHorizontalAlign(HorizontalAlign.RIGHT);
		c.setWidth("80");
		c = new Cell();
		row.addCell(c);
		InputText iuser = new InputText("User", 15, 50);
		// Relies on the login form being the first form on the page, because it addresses
		// document.forms[0].
		iuser.setOnChange("document.forms[0].elements['Password'].focus()");
		c.addElement(iuser);
		c.setHorizontalAlign(HorizontalAlign.LEFT);
		c = new Cell(SpecialCharacter.NBSP);
		row.addCell(c);

		row = new Row();
		tMain3.addRow(row);
		c = new Cell();
		row.addCell(c);
		c.addElement(new Span(new Text("Password "), "caption"));
		c.setHorizontalAlign(HorizontalAlign.RIGHT);
		c = new Cell();
		row.addCell(c);
		InputText ipwd = new InputText("Password", 15, 50);
		ipwd.setPassword(true);
		c.addElement(ipwd);
		c.setHorizontalAlign(HorizontalAlign.LEFT);

		c = new Cell();
		row.addCell(c);
		c.addElement(new Submit("Login"));
		c.setHorizontalAlign(HorizontalAlign.RIGHT);
		c.setWidth("60");

		Cell cLoginBox = new Cell(f);
		cLoginBox.setHorizontalAlign(HorizontalAlign.CENTER);
		tMain.addRow(new Row(cLoginBox));

		// Null when there are no announcements or the lookup threw, and then no announcement rows
		// are added.
		OutputElement announce = this.getAnnouncementOutput();
		if (announce != null) {
			tMain.addRow(new Row(new Cell(SpecialCharacter.NBSP)));
			Cell cAnnounces = new Cell(announce);
			cAnnounces.setHorizontalAlign(HorizontalAlign.CENTER);
			tMain.addRow(new Row(cAnnounces));
		}

		out.addElement(tMain);

		JavaScript js = new JavaScript();
		// Puts the cursor in the User field when the page loads, with the same document.forms[0]
		// assumption.
		js.addSourceCode("document.forms[0].elements['User'].focus()");
		out.addElement(js);

		comm.setOutput(out);

	}

	private void evaluateForm(Operate comm) throws PersistenceException, AccessViolationException {
		SystemObjectOutput out;
		Person person = null;
		Text user = new Text(comm.getParameter("User"));
		Text pwd = new Text(comm.getParameter("Password"));
		// encrypted=false means the typed password is hashed with JCrypt or sent to LDAP, not
		// compared as it stands.
		LoginResult loginResult = checkLogin(user.getText(), pwd.getText(), false, comm);
		person = loginResult.getPerson();
		Iterator it = loginResult.getErrors().iterator();
		while (it.hasNext()) {
			String messageText = (String) it.next();
			this.addErrorMessage(messageText);
		}
		// Falls back to the IP address when the host name is blank; the value is used only in the
		// failed-login audit entry.
		String remoteHost = comm.getRequest().getRemoteHost();
		if( remoteHost == null || remoteHost.trim().length() == 0 ) {
			remoteHost = comm.getRequest().getRemoteAddr();
		}

		// Steps on success: switch the kernel user, audit, store the login time, register in
		// LoggedInUsers, store a logout listener, build the start page, then stop the window
		// manager for this object.
		if (loginResult.isLoginOk()) {
			Kernel.changeUser(person.getOid(), comm.getEnvironment());
			AuditorFactory.getAuditor().audit(new LoginAction(person.getOid()));
			Date loginTime = new Date();
			comm.getSession().setAttribute("login_time", loginTime );

			LoggedInUsers.getInstance().login( person );

			// logout() reads this attribute to mark the logout as explicit; the listener also gets
			// the session timeout in seconds.
			comm.getSession().setAttribute("logout_listener", new SessionLogoutListener( person, loginTime, comm.getSession().getMaxInactiveInterval() ) );

			out = displayStartPage(comm, person);

			comm.getEnvironment().getWindowManager().stop(comm, this);

		} else {

			// persOid stays null for an unknown user name, so the audit entry then identifies the
			// attempt only by the typed name.
			ObjectIdentifier persOid = null;
			if (person != null) {
				persOid = person.getOid();
			}

			// the attempted password is not written to the audit log
			AuditorFactory.getAuditor().audit(new FailedLoginAction(persOid, user.getText(), "********", remoteHost, loginResult.getLogErrorMessage() ));

			// buildForm sets comm's output and a new messagesCell that belongs to that output, so
			// the table added to the cell below still appears in what comm.getOutput returns.
			this.buildForm(comm);

			Table t = new Table();
			t.setBorder(0);
			t.setCellspacing(10);
			t.setCellpadding(0);
			Row r = new Row();
			r.setCssClass("errorMessage");
			t.addRow(r);
			Cell liCell = new Cell();
			r.addCell(liCell);
			liCell.addElement(new Image("resources/widgets/dialog/error-small.gif", "Error!"));

			Cell lmCell = new Cell();
			r.addCell(lmCell);
			lmCell.addElement(new Paragraph(new Text("Login failed. Please try again.")));
			// Each message follows the fixed headline with a "> " prefix, for example "> LDAP user
			// authentication was not successful!".
			if (this.errors != null && this.errors.size() > 0) {
				for (int i = 0; i < this.errors.size(); i++) {
					String m = (String) this.errors.elementAt(i);
					lmCell.addElement(new Text("> " + m));
				}
			}
			this.errors = null;

			this.messagesCell.addElement(t);
			out = comm.getOutput();

		}
		comm.setOutput(out);
	}

	/**
	 * Marks the listener before invalidate(), because the Servlet API forbids reading attributes
	 * from an invalidated session. The Refresher reloads the _top window at context path plus
	 * servlet path, so the whole frameset starts over.
	 */
	public static void logout(Operate comm, SystemObject resource) {

		Object lstnr = comm.getSession().getAttribute("logout_listener");
		if( lstnr != null  && lstnr instanceof SessionLogoutListener ) {
			((SessionLogoutListener) lstnr).setExplicitLogout(true);
		}

		SingleOutput out = new SingleOutput(resource);
		comm.getSession().invalidate();

		out.addElement(new Text("User logged out successfully."));

		Refresher refresher = new Refresher("_top", comm.getRequest().getContextPath() + comm.getRequest().getServletPath());
		out.addElement(refresher);
		comm.setOutput(out);
	}

	public void doCommand(Operate comm) throws AccessViolationException, PersistenceException {

		// A missing key counts as true and leaves logins enabled. The check runs before the logout
		// check, so an inactive installation answers logout requests with the notice as well.
		if (!comm.getConfiguration().getBoolean("main.installation.active", true)) {
			this.showInactiveMessage(comm);
			return;
		}

		String logoutStr = comm.getParameter("lgcmd");
		// A logout request takes priority over an Action parameter in the same request.
		if (logoutStr != null && logoutStr.equals("logout")) {
			Login.logout(comm, this);
		} else if (comm.getParameter("Action") != null) {
			this.evaluateForm(comm);

		} else {
			this.buildForm(comm);

		}
	}

	/**
	 * Centres a half-width note box inside a table that fills the page.
	 */
	private void showInactiveMessage(Operate comm) {
		SingleOutput out = new SingleOutput(this);

		OutputElement elem = this.createNoteBox("Installation inactive", "Logins disabled. This installation of WeLearn is not active. Please contact your system administrator for further assistance.");

		Table t = new Table();
		t.setWidth("100%");
		t.setHeight("100%");
		Row r = new Row(new Cell(elem, HorizontalAlign.CENTER));
		t.addRow(r);
		out.addElement(t);
		comm.setOutput(out);
	}

	/**
	 * Puts the welcome box in a 50% cell between two empty 25% cells. If the execute-once folder
	 * holds ExecuteOnce items the person has not seen and whose proxied object exists, it
	 * redirects to the execute-once manager. Otherwise showInitialPage adds a redirect to a file
	 * manager.
	 */
	private SystemObjectOutput displayStartPage(Operate comm, Person person) {
		InfoBox info = new InfoBox("Welcome to WeLearn");
		Paragraph p = new Paragraph();
		p.addElement(new Text("You are logged in as user:"));
		Text whois = new Text(person.getLogin() + " (" + person.getLastName() + " " + person.getFirstName() + ")");
		whois.setFont(new Font(FontWeight.BOLD));
		p.addElement(whois);
		info.addElement(p);
		Paragraph p2 = new Paragraph(new Text("To start using the system, select any of the links at the top."));
		info.addElement(p2);

		Table tab = new Table();
		tab.setWidth("100%");
		tab.setCellspacing(50);
		Row row = new Row();
		tab.addRow(row);
		Cell c = new Cell();
		c.setWidth("25%");
		c.setHeight("200");
		row.addCell(c);
		c = new Cell();
		c.setWidth("50%");
		c.addElement(info);
		row.addCell(c);
		c = new Cell();
		c.setWidth("25%");
		c.setHeight("200");
		row.addCell(c);

		SingleOutput out = new SingleOutput(this);
		out.addElement(tab);

		// redirect to executeonce objects if user has unseen execute once elements
		try {

			SystemObject eoFolder = new SystemPath(ObjectIdentifier.ROOT_FOLDER).findObject(EXECUTE_ONCE_FOLDER);
			if (eoFolder != null && eoFolder instanceof Folder) {

				SystemPath path = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
				ExecuteOnceManager eoMgr = null;
				// A non-null object at this path that is not an ExecuteOnceManager throws
				// ClassCastException. The catch below logs it, and the user still gets the normal
				// start page.
				Object tmp = path.findObject("/system/RunOnceManager");
				if( tmp != null  ) {
					eoMgr = (ExecuteOnceManager) tmp;
				}
				if (eoMgr != null) {
					ObjectInetReference tosee = comm.getReferenceFactory().newObjectReference(eoMgr.getOid());
					int cnt = 0;
					SystemObjectCollection objects = eoFolder.getChildren();
					if (objects != null) {
						SystemObjectIterator soit = objects.iterator();
						while (soit.hasNext()) {
							SystemObject so = soit.next();
							if (so instanceof ExecuteOnce) {
								ExecuteOnce eo = (ExecuteOnce) so;
								if (!eo.hasSeen(person.getOid()) && SystemObjectHelper.objectExists(eo.getProxiedObject())) {
									// Items are numbered from zero in order of discovery: two
									// unseen items give execOnceObjToShow_0 and
									// execOnceObjToShow_1.
									tosee.addParameter("execOnceObjToShow_" + (cnt++), eo.getOid().toString());
								}
							}
						}
					}

					// Returns early with the session flag set, so showInitialPage adds no second
					// redirect.
					if (cnt > 0) {
						JavaScript js = new JavaScript();
						js.addSourceCode("setTimeout('document.location.href=\"" + tosee.toString() + "\"', 500);");
						out.addElement(js);
						comm.getSession().setAttribute("hide_topbar_elements", "Y");
						return out;
					}

				}

			}

		} catch (Exception e) {
			// Any failure in the execute-once check is only logged, and control falls through to
			// the normal redirect.
			logger.error("Error checking for execute once objects", e);
		}

		// showInitialPage returns the SingleOutput it was given, so this cast holds.
		out = (SingleOutput) showInitialPage(comm, out, false);

		return out;
	}

	private static final String EXECUTE_ONCE_FOLDER = "/system/runOnce";

	/**
	 * Scans the children of /system/topmenu and keeps a reference to the last FileManager found.
	 * If none is found, it falls back to /system/topmenu/Explorer when that entry is a
	 * FileManager. With forced, it reloads frames[0] three parents up and redirects the
	 * grandparent document. Without it, it redirects this document. Both redirects wait 500 ms.
	 * Exceptions are ignored, and if nothing matches, out comes back unchanged.
	 */
	public static SystemObjectOutput showInitialPage(Operate comm, SingleOutput out, boolean forced) {
		boolean lastOK = false;
		try {

			// redirect to the last file manager found in the top menu
			SystemPath path = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
			path.changeDirectory("/system/topmenu");
			SystemObjectIterator soit = path.currentDirectory().getChildren().iterator();
			ObjectInetReference ref = null;
			while (soit.hasNext()) {
				SystemObject so = soit.next();
				// A later FileManager overwrites an earlier one: for children FileManager A,
				// Folder B, FileManager C, the redirect goes to C.
				if (so instanceof FileManager) {
					ref = comm.getReferenceFactory().newObjectReference(so.getOid());
					// Once this is set, the fallback is skipped even if an exception occurs later
					// in the loop.
					lastOK = true;
				}
			}

			if (ref != null) {
				JavaScript js = new JavaScript();
				if (forced) {
					js.addSourceCode("window.parent.parent.parent.frames[0].location.reload(); ");
					js.addSourceCode("setTimeout('window.parent.parent.document.location.href=\"" + ref.toString() + "\"', 500);");
				} else {
					js.addSourceCode("setTimeout('document.location.href=\"" + ref.toString() + "\"', 500);");
				}
				out.addElement(js);
			}
		} catch (Exception e) {
		}

		if (!lastOK) {
			// fall back to the Explorer entry of the top menu
			try {
				SystemPath path = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
				SystemObject firstMenu = path.findObject("/system/topmenu/Explorer");
				if (firstMenu != null && firstMenu instanceof FileManager) {
					ObjectInetReference ref = comm.getReferenceFactory().newObjectReference(firstMenu.getOid());
					JavaScript js = new JavaScript();
					if (forced) {
						js.addSourceCode("window.parent.parent.parent.frames[0].location.reload(); ");
						js.addSourceCode("setTimeout('window.parent.parent.document.location.href=\"" + ref.toString() + "\"', 500);");
					} else {
						js.addSourceCode("setTimeout('document.location.href=\"" + ref.toString() + "\"', 500);");
					}
					out.addElement(js);
				}
			} catch (Exception e) {
			}
		}
		return out;
	}

	/**
	 * A null title or message becomes an empty string. Layout: an icon and bold title row, a
	 * message row indented by a 4-wide cell, then an empty row, all inside a half-width grey table
	 * whose cellspacing of 1 forms the border.
	 */
	protected OutputElement createNoteBox(String title, String message) {

		if (title == null) {
			title = "";
		}
		if (message == null) {
			message = "";
		}
		Table noteTable = new Table();
		noteTable.setCellspacing(2);
		noteTable.setBorder(0);
		noteTable.setWidth("100%");
		noteTable.setBackgroundImageUrl("resources/infotext/announce_note1.jpg");
		Cell cimg = new Cell();
		cimg.addElement(new Image("resources/infotext/announce_icon.gif"));
		cimg.setColspan(2);

		Row row = new Row();
		row.addCell(cimg);
		Cell cpt = new Cell();
		cpt.setWidth("99%");
		cpt.setVerticalAlign(VerticalAlign.MIDDLE);
		Text txtTitle = new Text(title);
		Font f = new Font();
		f.setSize(FontSize.MEDIUM);
		f.setWeight(FontWeight.BOLD);
		f.addFamily(FontFamily.TAHOMA);
		f.addFamily(FontFamily.ARIAL);
		f.addFamily(FontFamily.SERIF);
		txtTitle.setFont(f);
		cpt.addElement(txtTitle);
		row.addCell(cpt);
		noteTable.addRow(row);

		Row txtRow = new Row();
		Cell txtcell = new Cell();
		txtcell.setWidth("4");
		txtcell.addElement(SpecialCharacter.NBSP);
		txtRow.addCell(txtcell);
		txtcell = new Cell();
		txtcell.setColspan(2);
		HtmlText txt = new HtmlText(message);
		txtcell.addElement(txt);
		txtRow.addCell(txtcell);
		noteTable.addRow(txtRow);

		noteTable.addRow(new Row(new Cell()));

		Table noteBorder = new Table();
		noteBorder.setWidth("50%");
		noteBorder.setCellpadding(0);
		noteBorder.setCellspacing(1);
		noteBorder.setBorder(0);
		noteBorder.setBackgroundColor(BORDER_COLOR);

		noteBorder.addRow(new Row(new Cell(noteTable)));

		return noteBorder;

	}

	/**
	 * Returns null both when there are no announcements and when getSortedAnnouncements failed
	 * with null, and buildForm then leaves out the announcement rows. Otherwise it returns a
	 * leading Break and one note box per InfoText, in sorted order.
	 */
	protected OutputElement getAnnouncementOutput() {

		Container c = new Container();

		Vector announce = this.getSortedAnnouncements();
		if (announce == null || announce.size() == 0) {
			return null;
		} else {

			Iterator it = announce.iterator();

			c.addElement(new Break());
			while (it.hasNext()) {
				InfoText it2 = (InfoText) it.next();
				OutputElement elem = this.createNoteBox(it2.getTitle(), it2.getMessage());
				c.addElement(elem);
			}
		}

		return c;

	}

	/**
	 * Insertion step of a descending sort by getModified: the new item goes in front of the first
	 * element that is strictly older. For modified times [30,20,10], inserting 20 stops at index 2
	 * and gives [30,20,20(new),10], so equal times keep arrival order. A null vector or item is
	 * ignored.
	 */
	protected void insertModifiedDateSorted(Vector v, SystemObject it) {

		if (v == null || it == null) {
			return;
		}

		for (int i = 0; i < v.size(); i++) {
			SystemObject cmp = (SystemObject) v.elementAt(i);
			if (cmp.getModified() < it.getModified()) {
				v.insertElementAt(it, i);
				return;
			}
		}

		v.addElement(it);

	}

	/**
	 * Returns an empty vector when the announcement folder is missing, and null when any lookup
	 * throws.
	 */
	protected Vector getSortedAnnouncements() {
		Vector ret = new Vector();
		SystemPath path = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
		try {
			SystemObject fo = path.findObject(ANNOUNCEMENT_PATH);
			if (fo != null) {
				SystemObjectCollection announce = fo.getChildren();
				SystemObjectIterator it = announce.iterator();
				while (it.hasNext()) {
					SystemObject aobj = it.next();
					if (aobj instanceof InfoText) {
						this.insertModifiedDateSorted(ret, aobj);
					}
				}
			}
		} catch (Exception e) {
			return null;
		}

		return ret;

	}

	/**
	 * Result of checkLogin. loginOk starts false, errors holds messages shown to the user, and
	 * logErrorMessage holds the reason written to the audit log.
	 */
	public static final class LoginResult {

		private Person person = null;

		private boolean loginOk = false;

		private Vector errors = new Vector();

		private String logErrorMessage = null;

		public LoginResult( final Person person ) {
			this.person = person;
		}

		public boolean isLoginOk() {
			return loginOk;
		}

		public void setLoginOk(boolean loginOk) {
			this.loginOk = loginOk;
		}

		/**
		 * Returns the internal vector itself, so callers that change it change the result.
		 */
		public Vector getErrors() {
			return errors;
		}

		public void addErrorMessage( final String errorMessage ) {
			this.errors.add(errorMessage);
		}

		public Person getPerson() {
			return person;
		}

		public String getLogErrorMessage() {
			return logErrorMessage;
		}

		public void setLogErrorMessage(String logErrorMessage) {
			this.logErrorMessage = logErrorMessage;
		}
	} // LoginResult

	/**
	 * Looks up the user in the users folder and chooses between LDAP and local checks. With
	 * encrypted=true, password is compared as it stands to the stored hash, without hashing.
	 * password must not be null because its length is read. The result carries the person even on
	 * failure, so the caller can audit the OID.
	 */
	public static LoginResult checkLogin( final String userName, final String password, final boolean encrypted, final Operate comm ) throws PersistenceException {

		final UsersFolder uf = (UsersFolder)PersistenceManager.instance().load(ObjectIdentifier.USERS_FOLDER);
		final Person person = uf.findUser(userName);
		LoginResult loginResult = new LoginResult(person);
		String logErrorMessage = "";
		boolean loginOk = false;

		// An empty password rejects the login before any LDAP or hash check.
		if( person != null && person.isEnabled() && password.length() > 0 ) {

			if( LdapHelper.isLdapAuthenticatedPerson(person)) {

				// An encrypted login by an LDAP user is only possible when additional local
				// authentication is on. Otherwise loginOk stays false and the log reason stays
				// empty.
				if( encrypted ) {

					if( (person instanceof LdapAuthenticatedPerson) && ((LdapAuthenticatedPerson)person).getAdditionalLocalAuthentication() ) {
						if( ( person.getPassword() != null ) && ( password.equals(person.getPassword()) ) ) {
							loginOk = true;
						} else {
							logErrorMessage = "LOCAL authentication with encrypted password failed - wrong password";
						}
					}
				} else {

					try	{
						loginOk = LdapHelper.doLdapAuthentication( password, comm, person );
					} catch( LoginException loginException )	{
						// FailedLoginException means LDAP rejected the credentials. Any other
						// LoginException means LDAP itself failed, and then the local password may
						// be tried.
						if( !(loginException instanceof FailedLoginException ) ) {
							// error occurred while logging in, login error corresponds to LDAP failure

							// pass original error message to the user
							if (loginException.getMessage() != null ) {
								loginResult.addErrorMessage(loginException.getMessage() );
							}

							// check for LDAP with additional local authentication
							if( (person instanceof LdapAuthenticatedPerson) && (((LdapAuthenticatedPerson)person).getAdditionalLocalAuthentication()) ) {
								// check if the password given matches the local password
								if( ( person.getPassword() != null ) && ( JCrypt.crypt( person.getPassword().substring(0, 2), password ).equals(person.getPassword() ) ) ) {
									loginOk = true;
								} else {
									logErrorMessage = "LDAP unavailable and LOCAL authentication failed - wrong password";
								}
							}
						} else	{
							// login exception -> LDAP user authentication failed
							loginResult.addErrorMessage( "LDAP user authentication was not successful!" );
							logErrorMessage = "LDAP authentication failed";
						}
					}
				}
			} else {

				// For local users, a plain password is hashed with the stored salt, while an
				// encrypted one must equal the stored hash.
				if( (encrypted == false) && ( person.getPassword() != null ) && ( JCrypt.crypt( person.getPassword().substring(0, 2), password ).equals(person.getPassword() ) ) ) {
					loginOk = true;
				} else if( (encrypted == true) && ( person.getPassword() != null ) && ( password.equals(person.getPassword() ) ) ) {
					loginOk = true;
				} else {
					logErrorMessage = "Local user authentication failed - wrong password";
				}
			}
		} else {
			// Tested in order: unknown name, disabled account, and otherwise the empty password,
			// which is reported as "Local authentication failed".
			if( person == null ) {
				logErrorMessage = "Username unknown";
			}
			else if( !person.isEnabled() ) {
				logErrorMessage = "Useraccount is disabled";
			}
			else {
				logErrorMessage = "Local authentication failed";
			}
		}

		loginResult.setLoginOk( loginOk );
		loginResult.setLogErrorMessage( logErrorMessage );

		return loginResult;

	}

}
