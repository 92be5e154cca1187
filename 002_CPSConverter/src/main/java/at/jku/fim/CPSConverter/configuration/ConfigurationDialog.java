/*
 * Shows a modal settings dialog with one tab for each configuration panel, taken from a
 * ConfigurationData object and from each of its child parts. Every time the dialog is made
 * visible, each panel is loaded from that data object. OK validates the panels in tab order and,
 * only if all of them pass, has each one write its values back before the dialog is disposed.
 * Cancel or the window close button disposes the dialog without storing anything.
 */
package at.jku.fim.CPSConverter.configuration;

import at.jku.fim.CPSConverter.util.Resources;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ConfigurationDialog extends JDialog implements ActionListener {

  private static final long serialVersionUID = 3714812501653052617L;
  /**
   * Settings object shared with every panel: panels read from it on each show and write into it
   * through its setters on OK, so the caller's instance is changed in place.
   */
  private ConfigurationData configData = null;
  private JButton okButton,
                  cancelButton;
  private JTabbedPane tabPane;

  public ConfigurationDialog(Frame frame, ConfigurationData cd) {
    super(frame, true);
    configData = cd;
    initComponents();
  }

  private void initComponents() {
    // create and initialize Panels
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints;

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle(Resources.getMessage("guiconvert.configurationdialog.dialogTitle"));
    setModal(true);
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog();
      }
    });

    // Content
    tabPane = new JTabbedPane();
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.weighty = 1;
    gridBagConstraints.insets = new Insets(10,10,10,10);
    getContentPane().add(tabPane, gridBagConstraints);

    // Add ConfigurationPanels of this ConfigurationData
    ConfigurationPanel p = configData.getPanel();
    // A part may have no panel, and a null panel gets no tab. The tab component is whatever
    // getPanel returns, and it is later cast back to ConfigurationPanel, so it must itself
    // implement that interface.
    if(p != null) {
      tabPane.addTab(p.getTitle(), p.getIcon(), p.getPanel(), p.getTooltip());
    }
    ConfigurationDataPart cdp;
    Iterator iter = configData.childConfigIterator();
    while(iter.hasNext()) {
      cdp = (ConfigurationDataPart) iter.next();
      p = cdp.getPanel();
      if(p != null) {
        tabPane.addTab(p.getTitle(), p.getIcon(), p.getPanel(), p.getTooltip());
      }
    }
    
    // Action Panel
    JPanel actionPanel = new JPanel();
    cancelButton = new JButton();
    okButton = new JButton();

    actionPanel.setLayout(new GridBagLayout());

    // charAt(0) needs a non-empty mnemonic message, or it throws StringIndexOutOfBoundsException.
    okButton.setMnemonic(Resources.getMessage("common.button.ok.mnemonic").charAt(0));
    okButton.setText(Resources.getMessage("common.button.ok"));
    okButton.setToolTipText(Resources.getMessage("common.message.saveDialog"));
    okButton.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new Insets(0,0,0,10);
    actionPanel.add(okButton, gridBagConstraints);

    cancelButton.setMnemonic(Resources.getMessage("common.button.cancel.mnemonic").charAt(0));
    cancelButton.setText(Resources.getMessage("common.button.cancel"));
    cancelButton.setToolTipText(Resources.getMessage("common.message.abortDialog"));
    cancelButton.addActionListener(this);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.insets = new Insets(0,10,0,0);
    actionPanel.add(cancelButton, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = gridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(0,10,10,10);
    getContentPane().add(actionPanel, gridBagConstraints);

    // pack() must run before getSize() so the centering below uses the laid-out size and not zero.
    pack();

    // Center dialog on screen
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension s = getSize();
    // Example: a 1920x1080 screen and a 600x400 dialog give location (660, 340).
    setLocation(((d.width-s.width)/2), ((d.height-s.height)/2));
  }

  /**
   * Used by Cancel, by OK after storing, and by the window close button. It passes false through
   * the setVisible override below, so the panels are not reloaded.
   */
  final void closeDialog() {
    setVisible(false);
    dispose();
  }

  /**
   * Reloading every panel on each show throws away edits from an earlier cancelled session.
   */
  public void setVisible(boolean visible) {
    if(visible) {
      // Initialize ConfigurationPanels with data
      ConfigurationPanel p;
      for(int i = 0; i < tabPane.getTabCount(); ++i) {
        p = (ConfigurationPanel) tabPane.getComponentAt(i);
        p.initialize(configData);
      }
    }
    super.setVisible(visible);
  }

  public void actionPerformed(ActionEvent e) {
    if(cancelButton.equals(e.getSource())) {
      // Cancel-Button was pressed
      closeDialog();
    } else if(okButton.equals(e.getSource())) {
      // OK-Button was pressed
      // Check validity
      ConfigurationPanel p;
      boolean ok = true;
      // The loop stops at the first invalid tab. That tab is selected and validated again with
      // showError true so its panel can report the problem; later tabs are not checked.
      for(int i = 0; ok && i < tabPane.getTabCount(); ++i) {
        p = (ConfigurationPanel) tabPane.getComponentAt(i);
        ok = p.validateContent(false);
        if(!ok) {
          tabPane.setSelectedIndex(i);
          p.validateContent(true);
        }
      }
      // Get data from ConfigurationPanels
      if(ok) {
        for(int i = 0; i < tabPane.getTabCount(); ++i) {
          p = (ConfigurationPanel) tabPane.getComponentAt(i);
          p.storeBack(configData);
        }
        closeDialog();
      }
    }
  }
}
