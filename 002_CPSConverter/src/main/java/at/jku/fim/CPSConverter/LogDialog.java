/*
 * Shows logging output in a Swing dialog. It implements the commons-logging Log interface: each
 * message whose level passes a threshold is appended to a read-only text pane as a coloured,
 * prefixed line, and every call is counted per level. Callers log through the Log methods and then
 * call setFinished. That shows the end label and enables Save, Print and Close; until then the
 * window cannot be closed. Save writes the pane's text to a chosen file. Print passes the dialog
 * itself as the Printable, whose print method wraps the text into lines once per job and pages
 * through them.
 */
package at.jku.fim.CPSConverter;

import at.jku.fim.CPSConverter.util.ExampleFileFilter;
import at.jku.fim.CPSConverter.util.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.commons.logging.Log;

public class LogDialog extends JDialog implements Log, Printable, ActionListener {
	private static final long serialVersionUID = -2342320425108828807L;
	/**
	 * Index into the service array of the last print dialog, shared by all instances; -1 means
	 * none yet. Because a position is stored rather than the service, a later lookup that returns
	 * a different list preselects whatever service sits at that position.
	 */
	private static int idxPrintService = -1;
	
	// GUI components
	private JButton closeButton;
	private JButton printButton;
	private JButton saveButton;
	private JTextPane logList;
	private JLabel messageLabel;

	// Flag showing if current date/time should be prepended
	private boolean showDateTime = true;
	
	/**
	 * Threshold: a message is dropped when its level number is greater than this. With the default
	 * WARN, info, debug and trace output is dropped until setLogLevel raises it.
	 */
	private int logLevel = LOGLEVEL_WARN;

	/**
	 * Gate checked by closeDialog; only setFinished sets it, so neither the window's close control
	 * nor the Close button works while logging runs.
	 */
	private boolean closeAllowed = false;

	/**
	 * Counters are bumped by the logging methods before the level filter runs, so they include
	 * messages that were never shown.
	 */
	private int fatalCount = 0;
	private int errorCount = 0;
	private int warnCount = 0;
	private int infoCount = 0;
	private int debugCount = 0;
	private int traceCount = 0;
	
	/**
	 * Smaller number means more severe. The values also index the attributes and levelPrefix
	 * arrays, so they must stay contiguous from 0 to 5.
	 */
	public static final int LOGLEVEL_FATAL = 0;
	public static final int LOGLEVEL_ERROR = 1;
	public static final int LOGLEVEL_WARN = 2;
	public static final int LOGLEVEL_INFO = 3;
	public static final int LOGLEVEL_DEBUG = 4;
	public static final int LOGLEVEL_TRACE = 5;

	/**
	 * Six entries, one per level; the constructor fills and styles them.
	 */
	private MutableAttributeSet[] attributes = new SimpleAttributeSet[LOGLEVEL_TRACE + 1];
	/**
	 * An empty prefix is written without the ": " separator in addToDocumentEnd.
	 */
	private String[] levelPrefix = new String[] {
			Resources.getMessage("guiconvert.logdialog.loglevelprefix.fatal"),
			Resources.getMessage("guiconvert.logdialog.loglevelprefix.error"),
			Resources.getMessage("guiconvert.logdialog.loglevelprefix.warning"),
			Resources.getMessage("guiconvert.logdialog.loglevelprefix.info"),
			Resources.getMessage("guiconvert.logdialog.loglevelprefix.debug"),
			Resources.getMessage("guiconvert.logdialog.loglevelprefix.trace") };

	// Variables for printing
	private Vector lines; // Lines to print
	/**
	 * rowsPerPage and lines are computed on the first print callback of a job and reused for its
	 * later pages; doPrint clears lines afterwards so the next job rewraps the current text.
	 */
	private int rowsPerPage;
	private String endLabel;

	/**
	 * Dialog size in pixels; initComponents centres a window of this size on the screen.
	 */
	private static final int DLG_WIDTH = 630;
	private static final int DLG_HEIGHT = 350;

	private static final Font PRINT_FONT = new Font("Serif", Font.PLAIN, 10);

	/**
	 * Margins and area in millimetres for MediaPrintableArea. On A4 (210 x 297 mm), 30 + 160
	 * leaves 20 mm on the right, and 20 + 257 leaves 20 mm at the bottom.
	 */
	private static final int PAGE_BORDER_LEFT = 30;
	private static final int PAGE_BORDER_TOP = 20;

	private static final int PRINTABLE_PAGE_WIDTH = 160;
	private static final int PRINTABLE_PAGE_HEIGHT = 257;

	/** Creates a new instance of LogDialog */
	public LogDialog(java.awt.Frame parent, boolean modal, String initLabel, String finalLabel) {
		// initComponents has to run first because it creates messageLabel, which is set just
		// below.
		super(parent, modal);
		initComponents();
		
		String initialLabel = initLabel;
		
		// A null start label falls back to the resource text.
		if (initialLabel == null) {
			initialLabel = Resources.getMessage("guiconvert.logdialog.logging.starts");
		}
		this.messageLabel.setText(initialLabel);
		
		
		// The end label is only stored here; setFinished displays it.
		if (finalLabel == null) {
			endLabel = Resources.getMessage("guiconvert.logdialog.logging.ends");
		} else {
			this.endLabel = finalLabel;
		}
		
		// Set the attributes 
		for (int i = LOGLEVEL_FATAL; i <= LOGLEVEL_TRACE; i++) {
			// Each level gets its own set so that styling one level does not affect another.
			attributes[i] = new SimpleAttributeSet();
		}
		// Fatal and error share red, and only fatal is also bold.
		StyleConstants.setForeground(attributes[LOGLEVEL_FATAL], Color.red);
		StyleConstants.setBold(attributes[LOGLEVEL_FATAL], true);
		StyleConstants.setForeground(attributes[LOGLEVEL_ERROR], Color.red);
		StyleConstants.setForeground(attributes[LOGLEVEL_WARN], Color.blue);
		StyleConstants.setForeground(attributes[LOGLEVEL_INFO], Color.black);
		StyleConstants.setForeground(attributes[LOGLEVEL_DEBUG], Color.orange);
		StyleConstants.setForeground(attributes[LOGLEVEL_TRACE], Color.green);
	}

	/**
	 * Builds a three-column grid: the label in row 0, the scroll pane in row 1 spanning all
	 * columns and taking all extra space, and Save, Print, Close in row 2 at columns 0, 1, 2. All
	 * buttons start disabled and report to actionPerformed.
	 */
	private void initComponents() {
		messageLabel = new JLabel();
		JScrollPane contentScrollPane = new JScrollPane();
		logList = new JTextPane();
		closeButton = new JButton();
		saveButton = new JButton();
		printButton = new JButton();

		getContentPane().setLayout(new GridBagLayout());

		// Closing the window is routed through closeDialog so that the closeAllowed gate applies
		// there too.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setTitle(Resources.getMessage("guiconvert.logdialog.dialogTitle"));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeDialog();
			}
		});

		messageLabel.setText(Resources.getMessage("guiconvert.logdialog.titleText"));
		messageLabel.setToolTipText("");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		this.getContentPane().add(messageLabel, gridBagConstraints);

		contentScrollPane.setToolTipText("");
		logList.setEditable(false);
		logList.setToolTipText(Resources.getMessage("guiconvert.logdialog.listTT"));
		contentScrollPane.setViewportView(logList);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		this.getContentPane().add(contentScrollPane, gridBagConstraints);

		closeButton.setMnemonic(Resources.getMessage("common.button.close.mnemonic").charAt(0));
		closeButton.setText(Resources.getMessage("common.button.close"));
		closeButton.setToolTipText(Resources.getMessage("common.message.closeDialog"));
		closeButton.setEnabled(false);
		closeButton.addActionListener(this);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		this.getContentPane().add(closeButton, gridBagConstraints);

		saveButton.setMnemonic(Resources.getMessage("common.button.save.mnemonic").charAt(0));
		saveButton.setText(Resources.getMessage("common.button.save"));
		saveButton.setToolTipText(Resources.getMessage("guiconvert.logdialog.saveTT"));
		saveButton.setEnabled(false);
		saveButton.addActionListener(this);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		this.getContentPane().add(saveButton, gridBagConstraints);

		printButton.setMnemonic(Resources.getMessage("common.button.print.mnemonic").charAt(0));
		printButton.setText(Resources.getMessage("common.button.print"));
		printButton.setToolTipText(Resources.getMessage("guiconvert.logdialog.printTT"));
		printButton.setEnabled(false);
		printButton.addActionListener(this);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 0, 10, 10);
		this.getContentPane().add(printButton, gridBagConstraints);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog; on a 1920 x 1080 screen it is placed at (645, 365).
		setBounds((screenSize.width - DLG_WIDTH) / 2, (screenSize.height - DLG_HEIGHT) / 2, DLG_WIDTH, DLG_HEIGHT);

	}

	/**
	 * Print the log contents
	 *
	 */
	private void doPrint() {

		/** Die unterstuetzten Attribute muessen fuer die PrinterJob.lookupPrintServices Methode definiert werden. */
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		// Job name, A4 and portrait are set before the lookup, so only services that support them
		// are offered.
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(new JobName(Resources.getMessage("guiconvert.logdialog.printJobname"), null));
		aset.add(MediaSizeName.ISO_A4); // Standardpapier A4
		aset.add(OrientationRequested.PORTRAIT);  // (Portrait - Hochformat)
		
		try {
			PrintService prservDflt = PrintServiceLookup.lookupDefaultPrintService();

			/** Ermitteln der zur Verfuegung stehenden Druckservices, eingeschraenkt durch das Flavor und die PrintAttributeSet. */
			PrintService[] prservices = PrintServiceLookup.lookupPrintServices(flavor,aset);
			
			// If no service matches, a default printer is still offered after a message; with no
			// default either, printing is abandoned.
			if ((prservices == null) || (prservices.length <= 0)) {
				if (prservDflt == null) {
					JOptionPane.showMessageDialog(this, 
							Resources.getMessage("guiconvert.logdialog.noPrintService"),  
							Resources.getMessage("guiconvert.logdialog.printError"), 
							JOptionPane.ERROR_MESSAGE);
					return;
				} else {
					JOptionPane.showMessageDialog(this, 
							Resources.getMessage("guiconvert.logdialog.defaultPrinterOnly"),  
							Resources.getMessage("guiconvert.logdialog.printError"), 
							 JOptionPane.ERROR_MESSAGE);						
					prservices = new PrintService[]{prservDflt};
				}
			}			

			PrintService prserv = null;

			// The default printer is preselected only if it is among the offered services.
			if (!Arrays.asList(prservices).contains(prservDflt)) {
				/** Der Default-Drucker kann zur Zeit nicht gefunden werden. Es wird null uebergeben. */
				prservDflt = null; 
			}
			
			// A remembered index from an earlier print overrides the default when it is within the
			// current array's bounds.
			PrintService selectedService = prservDflt;
			if (idxPrintService >= 0 && idxPrintService < prservices.length) {
				selectedService = prservices[idxPrintService];
			}
			// The printable area is added after the lookup, so it does not narrow the services
			// found above.
			aset.add(new MediaPrintableArea(PAGE_BORDER_LEFT, PAGE_BORDER_TOP,
					PRINTABLE_PAGE_WIDTH, PRINTABLE_PAGE_HEIGHT,
					MediaPrintableArea.MM));
			// Shows the print dialog at screen position (60, 60) with no owner; it returns null
			// when the user cancels, and nothing is printed then.
			prserv = ServiceUI.printDialog(null, 60, 60, prservices, selectedService, null, aset);

			if (prserv != null) {
				// Remember the chosen position for the next print from any LogDialog.
				idxPrintService = Arrays.asList(prservices).indexOf(prserv);
				/** Einen PrintJob des gefundenen Druckers erzeugen */
				DocPrintJob pj = prserv.createPrintJob();
				/** Dieses Printable als Dokument an den Druckjob uebergeben */
				Doc doc = new SimpleDoc(this,flavor, null);
				// The job calls back into print(Graphics, PageFormat, int) once or more per page
				// until NO_SUCH_PAGE.
				pj.print(doc,aset);	
				// Reset the lines in case we print several times
				lines = null;
			}

		} catch (PrintException pe) {
			// Print failures are shown with the exception message appended.
			JOptionPane.showMessageDialog(this, 
					Resources.getMessage("guiconvert.logdialog.printError") + ": " + pe.getMessage(), 
					Resources.getMessage("guiconvert.logdialog.printError"), 
					JOptionPane.ERROR_MESSAGE);				
		}
	}

	/**
	 * Lets the user pick a file and writes the pane's plain text to it, including prefixes and
	 * timestamps but not colours.
	 */
	private void doSave() {
		String filename;
		String currentDir = System.getProperty("user.home");

		JFileChooser chooser = new JFileChooser(currentDir);
		chooser.setApproveButtonText(Resources.getMessage("common.button.save"));
		chooser.setApproveButtonMnemonic(Resources.getMessage("common.button.save.mnemonic").charAt(0));
		chooser.setApproveButtonToolTipText(Resources.getMessage("guiconvert.logdialog.saveToFile"));
		chooser.setDialogTitle(Resources.getMessage("guiconvert.logdialog.saveLogTitle"));
		// Suggested name in the user's home directory.
		chooser.setSelectedFile(new File("Converter Logfile.txt"));
		/* Filter the file types shown in the open dialog */

	    ExampleFileFilter filter = new ExampleFileFilter("txt", Resources.getMessage("common.extension.txt.description"));
	    chooser.addChoosableFileFilter(filter);

		// An open-style dialog is used, relabelled as Save by the approve-button settings above.
		int returnVal = chooser.showOpenDialog(this);
		currentDir = chooser.getCurrentDirectory().getAbsolutePath();

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			FileWriter fw = null;
			
			try {
				filename = chooser.getSelectedFile().getAbsolutePath().toString();
				// FileWriter replaces an existing file without asking and uses the platform
				// default encoding.
				fw = new FileWriter(filename);
				fw.write(logList.getText());
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(this, 
						Resources.getMessage("guiconvert.logdialog.saveErrorMessage") + ": " + ex.getMessage(), 
						Resources.getMessage("guiconvert.logdialog.saveErrorTitle"), 
						JOptionPane.ERROR_MESSAGE);
			} finally {
				// The writer is closed on both the success and the error path.
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException ex2) {
					}
				}
			}

		}
		// Nothing to do if user pressed Cancel

	}

	/**
	 * Does nothing until setFinished has set closeAllowed.
	 */
	final void closeDialog() {
		if (!closeAllowed) return;
		
		setVisible(false);
		dispose();
	}

	/** 
	 * Adds a message to the log document, prepending the current date and time if enabled
	 * @param obj the object to log
	 * @param thrownObj the Throwable to log
	 * @param level the log <CODE>level</CODE> of the message
	 */
	protected void addToDocumentEnd(Object obj, Throwable thrownObj, int level) {
		// obj must be non-null, since toString is called on it.
		Throwable throwable = thrownObj;
		
		// The level check comes first, so filtered messages are not formatted; the caller has
		// already counted them.
		if (level > logLevel) {
			return;
		}
		
		String text = obj.toString();
		
		if (throwable != null) {
			// Unwraps causes only while they are runtime exceptions. For a RuntimeException
			// wrapping an IllegalStateException that wraps an IOException, the
			// IllegalStateException is reported.
			while (throwable.getCause() != null 
					&& throwable.getCause() instanceof RuntimeException) {
				throwable = throwable.getCause();
			}
			text += ": " + throwable.toString();
		}
		
		if (showDateTime) {
			// The timestamp uses the default locale's date-time format.
			text = DateFormat.getDateTimeInstance().format(new Date()) + " " + text;
		}
			
		try {
			// Appends at the end of the document in the level's style. With a non-empty prefix P
			// the line reads "P: <date> <message>: <throwable>".
			logList.getStyledDocument().insertString(logList.getDocument().getLength(), 
				levelPrefix[level] + ((levelPrefix[level].length() > 0) ? ": " : "") + text + "\n", 
				attributes[level]);
		} catch (BadLocationException ble) {
			// This should really never happen
		}
		
	    // Deferred with invokeLater, so the pane height read in run() is taken after the current
	    // event has finished. The 1x1 rectangle near the bottom then scrolls the new line into
	    // view.
	    SwingUtilities.invokeLater(new Runnable() {
	        public void run() {
	        	// Scroll to end of paragraph
	        	logList.scrollRectToVisible(new Rectangle(0, logList.getHeight() - 2, 1, 1));
	        }
	    });		
		
	}

	/**
	 * For testing purposes only.
	 * @param args String[]
	 */
	public static void main(String[] args) {
		// setFinished is called before showing so Close is enabled; setVisible blocks because the
		// dialog is modal, and exit follows once it closes.
		LogDialog dlg = new LogDialog(new javax.swing.JFrame(), true, "Test start", "Test end");
		dlg.setFinished();
		dlg.setVisible(true);
		System.exit(0);
	}

	/**
	 * Each single-argument method delegates to its two-argument form with no throwable; each
	 * two-argument form counts the call and then appends.
	 */
	public void debug(Object e) {
		debug(e, null);
	}

	public void debug(Object e, Throwable arg1) {
		debugCount++;
		addToDocumentEnd(e, arg1, LOGLEVEL_DEBUG);
	}

	public void error(Object e) {
		error(e, null);
	}

	public void error(Object e, Throwable arg1) {
		errorCount++;
		addToDocumentEnd(e, arg1, LOGLEVEL_ERROR);
	}

	public void fatal(Object e) {
		fatal(e, null);
	}

	public void fatal(Object e, Throwable arg1) {
		fatalCount++;
		addToDocumentEnd(e, arg1, LOGLEVEL_FATAL);
	}

	public void info(Object e) {
		info(e, null);
	}

	public void info(Object e, Throwable arg1) {
		infoCount++;
		addToDocumentEnd(e, arg1, LOGLEVEL_INFO);
	}

	/**
	 * Each isXEnabled check is a comparison against the threshold, using the same rule as
	 * addToDocumentEnd.
	 */
	public boolean isDebugEnabled() {
		if (logLevel >= LOGLEVEL_DEBUG) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isErrorEnabled() {
		if (logLevel >= LOGLEVEL_ERROR) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True for any threshold of 0 or more; only a negative level turns it off.
	 */
	public boolean isFatalEnabled() {
		if (logLevel >= LOGLEVEL_FATAL) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isInfoEnabled() {
		if (logLevel >= LOGLEVEL_INFO) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isTraceEnabled() {
		if (logLevel >= LOGLEVEL_TRACE) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isWarnEnabled() {
		if (logLevel >= LOGLEVEL_WARN) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * These counts include calls dropped by the level filter.
	 */
	public int getDebugCount() {
		return debugCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public int getFatalCount() {
		return fatalCount;
	}

	public int getInfoCount() {
		return infoCount;
	}

	public int getTraceount() {
		return traceCount;
	}

	public int getWarnCount() {
		return warnCount;
	}

	public void trace(Object e) {
		trace(e, null);
	}

	public void trace(Object e, Throwable arg1) {
		traceCount++;
		addToDocumentEnd(e, arg1, LOGLEVEL_TRACE);
	}

	public void warn(Object e) {
		warn(e, null);
	}

	public void warn(Object e, Throwable arg1) {
		warnCount++;
		addToDocumentEnd(e, arg1, LOGLEVEL_WARN);
	}

	public int getLogLevel() {
		return this.logLevel;
	}
	
	/**
	 * The value is not range-checked: anything above 5 shows every level, and a negative value
	 * shows none. Only later messages are affected.
	 */
	public void setLogLevel(int level) {
		this.logLevel = level;
	}
	
	public boolean getShowDateTime() {
		return this.showDateTime;
	}
	
	public void setShowDateTime(boolean show) {
		this.showDateTime = show;
	}
	
	/**
	 * Printable callback. The first call of a job wraps the text and fixes rowsPerPage; each call
	 * then draws the slice of lines for pageIndex.
	 */
	public int print(Graphics g, PageFormat pf, int pageIndex) {

	    g.setFont(PRINT_FONT);
	    g.setColor(Color.black);
	    // Translate the printer image area by margins (border is not printed)
	    g.translate((int) Math.ceil(pf.getImageableX()), (int) Math.ceil(pf.getImageableY()));
	    
	    // The font's full line height is used both for the baseline offset and for the row step.
	    int textHeight = g.getFontMetrics().getHeight();
	    int rowHeight = textHeight; // Text is not rotated
	    int posX, posY;

	    // Lines are wrapped to the imageable width of the first page's format and reused for all
	    // later pages of the job.
	    if (lines == null) {
	    	lines = new Vector();
	    	// Wrap lines down
	    	calculateRows(g.getFontMetrics(), pf.getImageableWidth());
	    	// Integer division; for example, an imageable height of 728 points with 13-point rows
	    	// gives 56 rows per page.
	    	rowsPerPage = (int) pf.getImageableHeight() / rowHeight;
	    }
	    
	    int curLineIdx = rowsPerPage * pageIndex;

		// Returning NO_SUCH_PAGE is what ends the job.
		if (curLineIdx >= lines.size()) {
			return NO_SUCH_PAGE;
		} else {
			posX = 0;
			posY = 0;

			while (curLineIdx < lines.size() && curLineIdx < rowsPerPage * (pageIndex + 1)){
				// drawString positions text by its baseline, hence the textHeight offset from the
				// row top.
				g.drawString((String) lines.elementAt(curLineIdx), posX, posY + textHeight);
				curLineIdx++;
				posY += rowHeight;
			}
			
			return Printable.PAGE_EXISTS;
		}
	}

	/**
	 * Greedy word wrap. Each paragraph, split on the system line separator, is cut at spaces into
	 * lines no wider than lineWidth. A single word wider than the line is kept whole on its own
	 * line.
	 */
	private void calculateRows(FontMetrics fm, double lineWidth) {
		String data = logList.getText();
		String [] paragraphs = data.split(System.getProperty("line.separator"));

		for (int i = 0; i < paragraphs.length; i++) {
			String [] words = paragraphs[i].split(" ");
			// Splitting an empty paragraph yields one empty word, so every paragraph produces at
			// least one line.
			String temp = words[0];

			for (int j = 1;j < words.length; j++) {
				// Example: if "a b" fits and "a b c" does not, then "a b" is emitted and "c"
				// starts the next line.
				if (fm.stringWidth(temp + " " + words[j]) > lineWidth) {
					lines.addElement(temp);
					temp = words[j];
				} else {
					temp = temp + " " + words[j];
				}
			}

			// Flush the last partial line of the paragraph.
			lines.addElement(temp);
		}
	}

	/**
	 * To be called when logging has finished
	 */
	public void setFinished() {
		// Enables saving, printing and closing, and shows the end label.
		this.saveButton.setEnabled(true);
		this.printButton.setEnabled(true);
		closeAllowed = true;
		this.closeButton.setEnabled(true);
		this.messageLabel.setText(endLabel);
		
	}

	/**
	 * Invoked when an action occurs.
	 * @param event ActionEvent
	 */
	public void actionPerformed(ActionEvent event) {

		// The source button decides the action; the dialog is the only listener registered on all
		// three buttons.
		if (closeButton.equals(event.getSource())) {
			closeDialog();
		} else if (saveButton.equals(event.getSource())) {
			doSave();
		} else if (printButton.equals(event.getSource())) {
			doPrint();
		}
	}

}
