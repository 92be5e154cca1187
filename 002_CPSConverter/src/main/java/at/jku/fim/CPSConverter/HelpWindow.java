/*
 * Shows an HTML help page in a non-modal frame with a close button beneath it. The constructor
 * builds the components and then loads the given URL into a read-only JEditorPane. Activated links
 * that point back to the same help file stay in the pane, and all other links go to
 * BrowserControl. The close button and the window's close box both hide and dispose the frame
 * through exitForm. A main method opens readme.htm on its own and ends the program when the window
 * closes.
 */
package at.jku.fim.CPSConverter;

import at.jku.fim.CPSConverter.util.BrowserControl;
import at.jku.fim.CPSConverter.util.Resources;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Show an HTML URL in a non-modal window.
 */
public class HelpWindow extends JFrame {
  private static final long serialVersionUID = -8387155795053837626L;

  // *************************************************************************
  // *************************************************** APPLICATION ATTRIBUTES
  // *************************************************************************

  // Help-Bundle URL
  private URL helpURL = null;

  // *************************************************************************
  // ***************************************************** GUI ATTRIBUTES
  // *************************************************************************

  /** Close-Button */
  private JButton closeButton;

  /** Pane showing the help page */
  private JEditorPane textPane;

  // *************************************************************************
  // ************************************************** GUI CONSTANTS
  // *************************************************************************

  private static final int DLG_WIDTH = 750;

  private static final int DLG_HEIGHT = 500;

  /** Creates new form HelpWindow */
  public HelpWindow(URL helpURL) {
    // Set window icon
    URL imageURL = getClass().getResource("/resources/icon.gif");
    // The icon is optional: if the resource is not on the classpath, the default icon stays.
    if (imageURL != null) {
      super.setIconImage(Toolkit.getDefaultToolkit().getImage(imageURL));
    }

    // Components are created before the URL check, so textPane exists when the page is loaded
    // below; a null URL is still rejected with an IllegalArgumentException.
    initComponents();

    // set URL
    if (helpURL == null)
      throw new IllegalArgumentException("Helpfile URL must be provided!");
    // Kept for textPaneHyperlinkUpdate, which compares each clicked link against this file.
    this.helpURL = helpURL;
    // show it...
    try {
      this.textPane.setPage(helpURL);
    } catch (IOException e) {
      // A page that cannot be loaded becomes an IllegalArgumentException carrying the IOException
      // text, so the caller gets no window for it.
      throw new IllegalArgumentException("Cannot show URL: " + e.toString());
    }
  }

  // *************************************************************************
  // ****************************************************** GUI SECTION ********
  // *************************************************************************

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents()
  {
    closeButton = new JButton();
    JScrollPane jScrollPane1 = new JScrollPane();
    textPane = new JEditorPane();

    getContentPane().setLayout(new GridBagLayout());

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(Resources.getMessage("guiconvert.helpdialog.dialogTitle"));
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent evt)
      {
        // The frame also disposes itself on close; this listener routes the close through
        // exitForm, which hides the window first.
        exitForm();

      }

    });

    // The mnemonic is the first character of a resource string, so that string must not be empty,
    // or charAt throws.
    closeButton.setMnemonic(Resources.getMessage("common.button.close.mnemonic").charAt(0));
    closeButton.setText(Resources.getMessage("common.button.close"));
    closeButton.setToolTipText(Resources.getMessage("common.message.closeDialog"));
    closeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        exitForm();

      }

    });

    GridBagConstraints gridBagConstraints;
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(10, 10, 10, 10);
    // Row 1 holds the close button; weightx without fill keeps the button at its natural size and
    // centers it horizontally.
    getContentPane().add(closeButton, gridBagConstraints);

    textPane.setEditable(false);
    textPane.setToolTipText("");
    textPane.addHyperlinkListener(new HyperlinkListener()
    {
      public void hyperlinkUpdate(HyperlinkEvent evt)
      {
        textPaneHyperlinkUpdate(evt);

      }

    });

    jScrollPane1.setViewportView(textPane);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    // Row 0 holds the scroll pane; fill BOTH with both weights at 1.0 gives it all extra space on
    // resize, and the zero bottom inset leaves the gap above the button to the button's top inset.
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(10, 10, 0, 10);
    getContentPane().add(jScrollPane1, gridBagConstraints);

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Centers the window: on a 1920x1080 screen it is placed at (585, 290) with size 750x500.
    setBounds((screenSize.width - DLG_WIDTH) / 2, (screenSize.height - DLG_HEIGHT) / 2, DLG_WIDTH,
        DLG_HEIGHT);
  }

  private void textPaneHyperlinkUpdate(HyperlinkEvent evt)
  {
    // Only clicks are handled; entered and exited events from hovering are ignored.
    if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      // A link stays in the pane only if it uses file or jar, has no host, and its path equals the
      // help file's path ignoring case. URL.getFile excludes the #fragment, so
      // file:/doc/readme.htm#setup stays here when the help file is file:/doc/readme.htm, while an
      // http link goes to the browser.
      if (("file".equalsIgnoreCase(evt.getURL().getProtocol())
           || "jar".equalsIgnoreCase(evt.getURL().getProtocol()))
          && helpURL.getFile().equalsIgnoreCase(evt.getURL().getFile())
          && evt.getURL().getHost().length() == 0) {
        // Only if the URL references the help file itself, show it here;
        // everything else goes to the external browser
        try {
          this.textPane.setPage(evt.getURL());
        } catch (Throwable t) {
          // Load failures are only printed to standard error.
          t.printStackTrace();
        }
      } else
        BrowserControl.displayURL(evt.getURL());
    }
  }

  /** Close the window */
  final void exitForm()
  {
    // Hides the window and then disposes it; dispose also fires windowClosed listeners, such as
    // the one main adds.
    setVisible(false);
    dispose();
  }

  // *************************************************************************
  // **************************************************** CMD-LINE SECTION *****
  // *************************************************************************

  /**
   * Main program used for starting this dialog (used only for cases where we don't start it from
   * the main-window)
   * 
   * @param args the command line arguments
   */
  public static void main(String args[]) throws Exception {
    URL url = null;
    url = new URL("file:readme.htm");
    // The constructor throws if readme.htm cannot be loaded, so main then ends with an exception
    // and no window.
    HelpWindow window = new HelpWindow(url);
    window.addWindowListener(new WindowAdapter()
    {
      public void windowClosed(WindowEvent evt)
      {
        // windowClosed fires after dispose, so closing the window either way ends the program.
        System.exit(0);
      }
    });
    window.setVisible(true);
  }
}
