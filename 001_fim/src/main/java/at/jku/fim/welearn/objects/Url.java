package at.jku.fim.welearn.objects;

import at.jku.fim.utils.zip.ZipEntry;
import at.jku.fim.utils.zip.ZipOutputStream;
import at.jku.fim.welearn.objects.filemanager.util.PropertiesDialog;
import at.jku.fim.welearn.objects.user.Person;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.rendering.elements.MultiOutput;
import at.jku.fim.welearn.rendering.elements.MultiOutputPart;
import at.jku.fim.welearn.system.object.AccessViolationException;
import at.jku.fim.welearn.system.object.ExportException;
import at.jku.fim.welearn.system.object.Memento;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.ChangeProperties;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.system.object.dialog.EditLine;
import at.jku.fim.welearn.system.object.dialog.SingleDialog;
import at.jku.fim.welearn.system.object.dialog.URISyntaxConstraint;
import at.jku.fim.welearn.system.rights.RightsManager;
import at.jku.fim.welearn.util.SystemObjectHelper;
import at.jku.fim.welearn.widgets.data.validators.CompositeValidator;
import at.jku.fim.welearn.widgets.data.validators.StringValidator;
import at.jku.fim.welearn.widgets.data.validators.URLValidator;
import at.jku.fim.welearn.widgets.ui.Form;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Logger;

/**
 * An URL external reference.
 */
public class Url extends SystemObject
{
	// @ used by Serializable
	static final long		serialVersionUID	= -5041736158746339647L;

	/** <i>Logging</i>: Logger. */
	private final static Logger			logger				= Logger.getLogger(Url.class);

	/**
	 * Id under which the properties dialog is registered; exchangeProperties finds it again by
	 * this id.
	 */
	private static final String			DIALOG				= "urldlg";
	/**
	 * Id of the URL edit line inside that dialog.
	 */
	private static final String			DLGURL				= "urlpath";

	/**
	 * Starts empty rather than null, so getUrl and export have text even before setUrl is called.
	 */
	private String						url					= "";
	private boolean						openInNewWindow		= false;


	public void doCommand(Capabilities cmdCapabilities)
	{
		super.doCommand(cmdCapabilities);

		cmdCapabilities.setOperable(true);
		cmdCapabilities.setChgProperties(true);
	}


	public void doCommand(Operate cmdOperate) throws AccessViolationException,
			PersistenceException
	{
		// Reload the persisted state before checking the read right, so the link shown is the one
		// stored.
		PersistenceManager.instance().refresh(this);
		if (!SystemObjectHelper.ensureUserCanRead(cmdOperate, this))
		{
			return;
		}
		
		// sets the output
		final MultiOutput mop = new MultiOutput(this);
		mop.setTitle("TopMenu");
		mop.setVertical(false);

		final MultiOutputPart mop_part1 = new MultiOutputPart();
		mop_part1.setSize("100%");
		// If the stored text is not a valid URI, the part gets no reference, but the output is
		// still set with the empty part.
		try
		{
			final URI uri = new URI(url);
			mop_part1.setInetReference(cmdOperate.newExternalReference(uri));
		}
		catch (final URISyntaxException e)
		{
			// do nothing
		}
		mop.addPart(mop_part1);

		cmdOperate.setOutput(mop);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addObjectProperties(PropertiesDialog dialog) throws PersistenceException,
			AccessViolationException
	{
		super.addObjectProperties(dialog);
		// The names must match the bean accessors getUrl/setUrl and
		// getOpenInNewWindow/setOpenInNewWindow.
		final Form form = dialog.createBeanPropertySet(new String[]
																	{ ("url"), ("openInNewWindow")});
		dialog.addProperties("URL Properties", form);
		
		// The url field must pass both the string check and the URL check.
		final CompositeValidator validator = new CompositeValidator();
		validator.addValidator(new StringValidator(1, -1, false, null));
		validator.addValidator(new URLValidator());
		form.getField("url").addValidator(validator);
		form.getField("openInNewWindow").setCaption("Open in new window");
	}

	
	/**
	 * {@inheritDoc}
	 */
	public void doCommand(ChangeProperties propChanges) throws PersistenceException,
	AccessViolationException
	{
		super.doCommand(propChanges);
		
		// On init the dialog is built from the current url; on apply the edited text is read back
		// and stored.
		if (propChanges.isInit())
		{
			addDialog(propChanges);
		}
		else if (propChanges.isApplied())
		{
			exchangeProperties(propChanges);
		}
	}


	private void addDialog(ChangeProperties propChanges)
	{
		final SingleDialog dialog = new SingleDialog(DIALOG, "Properties of URL");
		final EditLine dlgchar = new EditLine(DLGURL, "URL:", url);
		dlgchar.addConstraint(new URISyntaxConstraint());
		dialog.addElement(dlgchar);
		propChanges.addDialog(dialog);
	}


	private void exchangeProperties(ChangeProperties propChanges) throws PersistenceException,
			AccessViolationException
	{
		// A missing edit line or null text leaves urlstr empty, so setUrl("") is stored.
		final EditLine tblfld = (EditLine) propChanges.findDialog(DIALOG).findDialogElement(DLGURL);
		String urlstr = "";
		if (tblfld != null)
		{
			urlstr = tblfld.getText();
			if (urlstr != null) {
				urlstr = urlstr.trim();
			}
		}
		try {
			final URI uri = new URI(urlstr);
			if (uri.getScheme() == null || uri.getScheme().length() == 0) {
				final String withScheme = "http://" + urlstr;
				new URI(withScheme);
				urlstr = withScheme;
			}
		} catch (URISyntaxException e) {
			// keep the text as entered even if it is not a valid URI
		}
		
		setUrl(urlstr);
	}

	
	/**
	 * <b>Abstraction</b>: Setzt den internen Zustand des Objektes.
	 * 
	 * @param memento Memento
	 */
	public void setMemento(final at.jku.fim.welearn.system.object.Memento memento)
	{
		// Only mementos from getMemento can be restored; any other Memento type throws
		// ClassCastException. Own fields are restored first, then the wrapped superclass memento
		// is handed back.
		final MyMemento mem = (MyMemento) memento;
		mem.restore(this);
		super.setMemento(mem.memento);
	}


	/**
	 * <b>Abstraction</b>: Abstrahiert den internen Zustand des Objektes.
	 * 
	 * @return Memento
	 */
	public Memento getMemento()
	{
		// Wraps the superclass state so setMemento can restore both layers.
		final Memento mem = super.getMemento();
		return new MyMemento(this, mem);
	}


	// ---------- <Methods> ----------
	/**
	 * Returns the web address
	 * 
	 * @return the web address
	 */
	public String getUrl()
	{
		return this.url;
	}
	
	
	/**
	 * Set the web address
	 * 
	 * @param url
	 * @throws PersistenceException
	 * @throws AccessViolationException
	 */
	public void setUrl(String url) throws PersistenceException, AccessViolationException
	{
		final PersistenceManager pManager = PersistenceManager.instance();
		// A null argument throws NullPointerException here.
		url = url.trim();
		// add default scheme if necessary
		try {
			final URI uri = new URI(url);
			if (uri.getScheme() == null || uri.getScheme().length() == 0) {
				final String withScheme = "http://" + url;
				new URI(withScheme);
				url = withScheme;
			}
		} catch (URISyntaxException e) {
			// keep the text as given even if it is not a valid URI
		}
		// The field is assigned only after the lock succeeds; if lock throws, ok stays false and
		// the transaction ends unsuccessfully.
		pManager.beginTransaction();
		boolean ok = false;
		try
		{
			pManager.lock(this);
			this.url = url;
			ok = true;
		}
		finally
		{
			pManager.endTransaction(ok);
		}
	}
	
	
	/**
	 * Returns whether the link should be opened in a new window or not
	 * 
	 * @return whether the link should be opened in a new window or not
	 */
	public boolean getOpenInNewWindow()
	{
		return openInNewWindow;
	}
	
	
	/**
	 * Set whether the link should be opened in a new window
	 * 
	 * @param openInNewWindow
	 * @throws PersistenceException
	 * @throws AccessViolationException
	 */
	public void setOpenInNewWindow(boolean openInNewWindow) throws PersistenceException, AccessViolationException
	{
		final PersistenceManager pManager = PersistenceManager.instance();
		pManager.beginTransaction();
		boolean ok = false;
		try
		{
			pManager.lock(this);
			this.openInNewWindow = openInNewWindow;
			ok = true;
		}
		finally
		{
			pManager.endTransaction(ok);
		}
	}
	
	
	@Override
	public void export(ZipOutputStream zos, Person exporter, String basePath)
			throws PersistenceException, AccessViolationException, ExportException
	{
		final RightsManager rm = RightsManager.instance();
		
		// Without read rights the export writes no entry and reports no error.
		if (!rm.checkRead(exporter, this))
		{
			return;
		}
		
		PersistenceManager.instance().refresh(this);
		
		String redirectURL = getUrl();
		// For an empty or blank url the placeholder text becomes the redirect target.
		if (redirectURL == null || redirectURL.trim().length() == 0) {
			redirectURL = "No URL specified";
		}
		// String.valueOf turns a null name into the text "null" instead of throwing.
		final String htmlName = escapeHtml(String.valueOf(getName()));
		final String htmlURL = escapeHtml(redirectURL);
		final StringBuffer content = new StringBuffer();
		final char eol = '\n';
		// The Refresh meta tag redirects after 2 seconds; the body link covers clients that ignore
		// it.
		content.append("<html>").append("<head>").append("<title>").append(htmlName).append("</title>").append(
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />").append(
				"<meta http-equiv=\"Refresh\" content=\"2;URL=").append(htmlURL).append("\" />").append("</head>").append(eol);
		content.append("<body>").append("You are being redirected to: <a href=\"").append(htmlURL).append("\">").append(htmlURL).append("</a>. ").append(
				"Click the preceding link if the page is not loaded automatically.").append("</body>").append("</html>");
		try {
			zos.putNextEntry(new ZipEntry(basePath + getName() + ".html"));
			// An unknown charset name would raise UnsupportedEncodingException, an IOException, so
			// it is handled below.
			final byte[] bytes = content.toString().getBytes("UTF8");
			
			zos.write(bytes);
			zos.closeEntry();
		} catch (IOException e) {
			// Write failures are logged and then rethrown, so the caller can abort the export.
			logger.error(e);
			throw new ExportException(e);
		}
	}


	/**
	 * Escapes the five HTML-special characters so the text is usable in element content and in
	 * quoted attributes. For example, a"b becomes a&quot;b. A null text throws
	 * NullPointerException.
	 */
	private static String escapeHtml(String text)
	{
		final StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			final char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


	// ---------- </Methods> ----------

	/**
	 * <b>Abstraction</b>: Klasse zur Abstraktion des Objektes.
	 */
	private static class MyMemento implements Memento
	{
		/**
		 * Copies of the Url fields taken when the memento is created; memento holds the superclass
		 * state.
		 */
		private String		url;
		private boolean		openInNewWindow;
		private Memento		memento;


		/**
		 * <b>Abstraction</b>: Konstruktor zur Abstraktion des Objektes.
		 * 
		 * @param lnk zu abstrahierendes Objekt
		 * @param mem Memento des SystemObjects
		 */
		private MyMemento(final Url lnk, final Memento mem)
		{
			this.memento = mem;
			this.url = lnk.url;
			this.openInNewWindow = lnk.openInNewWindow;
		}


		/**
		 * <b>Abstraction</b>: Methode zur Wiederherstellung des internen Zustandes des Objektes.
		 * 
		 * @param lnk zu wiederherstellendes Objekt
		 */
		private void restore(final Url lnk)
		{
			lnk.url = this.url;
			lnk.openInNewWindow = this.openInNewWindow;
		}
	}

}
