/*
 * Provides the converter settings tab: three check boxes and a default content language field,
 * plus a button that opens a chooser of language codes read once from a classpath text file. The
 * dialog calls initialize to copy values from ConfigurationData into the controls, validateContent
 * to check the language text, and storeBack to write the controls back into the data. The panel
 * returns itself from getPanel, so the dialog can cast its tab back to the ConfigurationPanel
 * interface.
 */
package at.jku.fim.CPSConverter.configuration;

import at.jku.fim.CPSConverter.util.Resources;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.logging.LogFactory;

public class ConverterConfigurationPanel extends JPanel implements ConfigurationPanel {
  private static final long serialVersionUID = 2305743786587375132L;
  private JCheckBox autoLoadBox,
                    checkOutsideBasedirBox,
                    zipAllFilesBox;
  private JTextField languageTF;
  /**
   * Holds one entry per line of the codes resource, in file order, and is empty when the resource
   * is missing. Each entry is expected to hold its code in square brackets, which the chooser both
   * matches and extracts.
   */
  private String[] codes;
  
  public ConverterConfigurationPanel() {
    Vector codesV = new Vector();
     
    // The path is resolved by the class loader, so it is relative to the classpath root. A null
    // stream leaves the list empty.
    InputStream in = getClass().getClassLoader().getResourceAsStream("resources/language_codes.txt");
    if(in != null) {
      try {
        // The reader decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = reader.readLine();
        while(line != null) {
          codesV.add(line);
          line = reader.readLine();
        }
      } catch(IOException e) {
        LogFactory.getLog(this.getClass()).error(new StringBuffer("Error reading language codes: ").append(e.toString()).toString());
      } finally {
        // Closing in finally releases the stream both after a normal end and after a read error.
        try {
          in.close();
        } catch(IOException e) {
          LogFactory.getLog(this.getClass()).error(new StringBuffer("Error closing language codes: ").append(e.toString()).toString());
        }
      }
    }
    codes = new String[codesV.size()];
    codesV.copyInto(codes);
    
    GridBagConstraints gridBagConstraints;

    setLayout(new FlowLayout(FlowLayout.LEFT));
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    // 1st line: Autoload
    autoLoadBox = new JCheckBox();
    autoLoadBox.setMnemonic(Resources.getMessage("guiconvert.configurationdialog.converterPanel.autoloadMnemonic").charAt(0));
    // These defaults are only visible until initialize overwrites them from the data, which the
    // dialog does before showing.
    autoLoadBox.setSelected(true);
    autoLoadBox.setText(Resources.getMessage("guiconvert.configurationdialog.converterPanel.autoloadText"));
    autoLoadBox.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.converterPanel.autoloadTT"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(10,10,0,10);
    panel.add(autoLoadBox, gridBagConstraints);

    // 2nd line: Check outside base directory
    checkOutsideBasedirBox = new JCheckBox();
    checkOutsideBasedirBox.setMnemonic(Resources.getMessage("guiconvert.configurationdialog.converterPanel.outsideBasedirMnemonic").charAt(0));
    checkOutsideBasedirBox.setSelected(true);
    checkOutsideBasedirBox.setText(Resources.getMessage("guiconvert.configurationdialog.converterPanel.outsideBasedirText"));
    checkOutsideBasedirBox.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.converterPanel.outsideBasedirTT"));
    checkOutsideBasedirBox.setActionCommand("checkOutsideBasedir");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(10,10,0,10);
    panel.add(checkOutsideBasedirBox, gridBagConstraints);

    // 3rd line: Zip all files to archive
    zipAllFilesBox = new JCheckBox();
    zipAllFilesBox.setMnemonic(Resources.getMessage("guiconvert.configurationdialog.converterPanel.zipAllMnemonic").charAt(0));
    zipAllFilesBox.setSelected(true);
    zipAllFilesBox.setText(Resources.getMessage("guiconvert.configurationdialog.converterPanel.zipAllText"));
    zipAllFilesBox.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.converterPanel.zipAllTT"));
    zipAllFilesBox.setActionCommand("zipAllFiles");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(10,10,0,10);
    panel.add(zipAllFilesBox, gridBagConstraints);
    
    // 4th line: Default content language
    JLabel tmpLabel = new JLabel();
    tmpLabel.setText(Resources.getMessage("guiconvert.configurationdialog.converterPanel.selectLanguageText"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints.insets = new Insets(10,10,10,5);
    panel.add(tmpLabel, gridBagConstraints);
    
    languageTF = new JTextField();
    languageTF.setColumns(10);
    languageTF.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.converterPanel.selectLanguageTT"));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(10,0,10,0);
    panel.add(languageTF, gridBagConstraints);
    
    JButton tmpButton = new JButton();
    tmpButton.setText(Resources.getMessage("guiconvert.configurationdialog.converterPanel.selectLanguageButtonText"));
    tmpButton.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.converterPanel.selectLanguageButtonTT"));
    tmpButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JComboBox selector = new JComboBox();
        selector.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.converterPanel.selectLanguageDialogTT"));
        // The field text is wrapped in brackets to find a matching entry, e.g. text de gives [de].
        // An empty field gives [], which usually matches nothing, so the combo box keeps the first
        // item it was given as selected.
        String current = new StringBuffer("[")
          .append(languageTF.getText())
          .append("]")
          .toString();
        for(int i = 0; i < codes.length; ++i) {
          selector.addItem(codes[i]);
          // This is a substring test: if several entries contain the bracketed text, the last one
          // stays selected.
          if(codes[i].indexOf(current) >= 0) {
            selector.setSelectedIndex(i);
          }
        }
        int ret = JOptionPane.showConfirmDialog(
          null, selector, Resources.getMessage("guiconvert.configurationdialog.converterPanel.selectLanguageDialogTitle"),
          JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
        // Only OK with a selection changes the field; Cancel or closing the chooser leaves the
        // text as it was.
        if(ret == JOptionPane.OK_OPTION && selector.getSelectedIndex() >= 0) {
          String code = codes[selector.getSelectedIndex()];
          // Copies the text between the first [ and the last ], e.g. an entry X [fr-CA] yields
          // fr-CA. An entry without brackets makes substring throw.
          languageTF.setText(code.substring(code.indexOf('[') + 1, code.lastIndexOf(']')));
        }
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.insets = new Insets(10,5,10,10);
    panel.add(tmpButton, gridBagConstraints);
    add(panel);
  }

  /**
   * Returns this, which the dialog relies on when it casts the tab component back to
   * ConfigurationPanel.
   */
  public JPanel getPanel() {
    return(this);
  }

  public void initialize(ConfigurationData configData) {
    autoLoadBox.setSelected(configData.autoLoad());
    checkOutsideBasedirBox.setSelected(configData.checkOutsideBasedir());
    zipAllFilesBox.setSelected(configData.zipAll());
    // A null default language leaves whatever text the field already holds.
    if(configData.getDefaultLanguage() != null) {
      languageTF.setText(configData.getDefaultLanguage().toString());
    }
  }

  public void storeBack(ConfigurationData configData) {
    configData.setAutoLoad(autoLoadBox.isSelected());
    configData.setCheckOutsideBasedir(checkOutsideBasedirBox.isSelected());
    configData.setZipAll(zipAllFilesBox.isSelected());
    // Stores the raw text, including an empty string. The dialog calls this only after
    // validateContent has passed for every panel.
    configData.setDefaultLanguage(languageTF.getText());
  }

  public String getTitle() {
    return(Resources.getMessage("guiconvert.configurationdialog.converterPanel.title"));
  }

  public String getTooltip() {
    return(Resources.getMessage("guiconvert.configurationdialog.converterPanel.TT"));
  }

  /**
   * Returning null means the tab shows only its title.
   */
  public Icon getIcon() {
    return(null);
  }

  public boolean validateContent(boolean showError) {
    // Accepts an empty field, or letters followed by hyphen-separated alphanumeric parts of 1 to 8
    // characters each. For example, en and en-GB pass, while en_GB and a first part of 9 letters
    // fail.
    boolean ret = languageTF.getText().matches("([A-Za-z]{1,8}(-[A-Za-z0-9]{1,8})*)?");
    
    if(!ret && showError) {
      // Each string of the array appears on its own line in one error box. Focus then moves to the
      // field so the user can correct it.
      JOptionPane.showMessageDialog(null, new String[] {
        Resources.getMessage("guiconvert.configurationdialog.converterPanel.invalidLC.line1"),
        Resources.getMessage("guiconvert.configurationdialog.converterPanel.invalidLC.line2"),
        Resources.getMessage("guiconvert.configurationdialog.converterPanel.invalidLC.line3")
      }, Resources.getMessage("guiconvert.configurationdialog.converterPanel.invalidLCTitle"),
      JOptionPane.ERROR_MESSAGE);
      languageTF.requestFocus();
    }    
    return(ret);
  }
}
