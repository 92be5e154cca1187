/*
 * Builds a settings panel with two check boxes for the compatibility options and copies their
 * state to and from the CompatibilityData part of a configuration. The constructor ticks both
 * boxes, initialize then overwrites them with the stored flags, and storeBack writes the boxes
 * back into that same part. Both initialize and storeBack look the part up by class through
 * getChildConfig. Labels, mnemonics and tooltips all come from Resources message keys.
 */
package at.jku.fim.CPSConverter.configuration;

import at.jku.fim.CPSConverter.util.Resources;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CompatibilityConfigurationPanel extends JPanel implements ConfigurationPanel {

    private static final long serialVersionUID = 2313251439380393191L;

    private JCheckBox compressSubmanifestsBox;
    private JCheckBox inheritInvisibilityBox;

    public CompatibilityConfigurationPanel() {
        // The outer left-aligned FlowLayout keeps the inner grid panel at its preferred size in
        // the top-left corner.
        setLayout(new FlowLayout(FlowLayout.LEFT));
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        compressSubmanifestsBox = new JCheckBox();
        // The mnemonic is the first character of the message text, so an empty message makes
        // charAt(0) throw.
        compressSubmanifestsBox.setMnemonic(Resources.getMessage(
                "guiconvert.configurationdialog.compatibilityPanel.compresssubMnemonic").charAt(0));
        // Ticked by default, matching the true default in CompatibilityData, until initialize
        // loads the real value.
        compressSubmanifestsBox.setSelected(true);
        compressSubmanifestsBox.setText(Resources
                .getMessage("guiconvert.configurationdialog.compatibilityPanel.compresssubText"));
        compressSubmanifestsBox.setToolTipText(Resources
                .getMessage("guiconvert.configurationdialog.compatibilityPanel.compresssubTT"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        panel.add(compressSubmanifestsBox, gridBagConstraints);
        
        inheritInvisibilityBox = new JCheckBox();
        inheritInvisibilityBox.setMnemonic(Resources.getMessage(
                "guiconvert.configurationdialog.compatibilityPanel.inheritInvisibilityMnemonic").charAt(0));
        inheritInvisibilityBox.setSelected(true);
        inheritInvisibilityBox.setText(Resources
                .getMessage("guiconvert.configurationdialog.compatibilityPanel.inheritInvisibilityText"));
        inheritInvisibilityBox.setToolTipText(Resources
                .getMessage("guiconvert.configurationdialog.compatibilityPanel.inheritInvisibilityTT"));
        // A fresh constraints object places this box in row 1, directly below the first, with the
        // same left anchor and insets.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        panel.add(inheritInvisibilityBox, gridBagConstraints);

        add(panel);

    }

    public JPanel getPanel() {
        return this;
    }

    public void initialize(ConfigurationData config) {
       CompatibilityData compDat = (CompatibilityData)config.getChildConfig(CompatibilityData.class);
        // Overrides the constructor defaults with the flags stored in the configuration's
        // compatibility part.
        compressSubmanifestsBox.setSelected(compDat.compressSubmanifests());
        inheritInvisibilityBox.setSelected(compDat.inheritInvisibility());
    }

    public void storeBack(ConfigurationData config) {
        // Writes into the existing part object in place, so the caller's configuration sees the
        // change without any return value.
        CompatibilityData compDat = (CompatibilityData)config.getChildConfig(CompatibilityData.class);
        compDat.setCompressSubmanifests(compressSubmanifestsBox.isSelected());
        compDat.setInheritInvisibility(inheritInvisibilityBox.isSelected());
    }

    public String getTitle() {
        return Resources.getMessage("guiconvert.configurationdialog.compatibilityPanel.title");
    }

    public String getTooltip() {
        return Resources.getMessage("guiconvert.configurationdialog.compatibilityPanel.TT");
    }

    public Icon getIcon() {
        // No icon is offered for this panel.
        return null;
    }

    public boolean validateContent(boolean interactive) {
        // Check boxes cannot hold invalid input, so this always passes whether or not it is
        // interactive.
        return true;
    }

}
