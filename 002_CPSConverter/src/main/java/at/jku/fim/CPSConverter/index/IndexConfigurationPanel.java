/*
 * Settings page with a single checkbox that decides whether an index is built. initialize copies
 * the IndexData flag into the box and storeBack writes the box state back, so a change reaches the
 * configuration only when storeBack is called; validateContent accepts every state.
 */
package at.jku.fim.CPSConverter.index;

import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.ConfigurationPanel;
import at.jku.fim.CPSConverter.util.Resources;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class IndexConfigurationPanel extends JPanel implements ConfigurationPanel {
	private static final long serialVersionUID = 3579666176702580644L;

	private JCheckBox createIndexBox;

	public IndexConfigurationPanel() {
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		createIndexBox = new JCheckBox();
		// The mnemonic is the first character of the localized message.
		createIndexBox.setMnemonic(
				Resources.getMessage("guiconvert.configurationdialog.indexingPanel.createIndexMnemonic").charAt(0));
		// Starts checked, matching the IndexData default, until initialize loads the stored value.
		createIndexBox.setSelected(true);
		createIndexBox.setText(Resources.getMessage("guiconvert.configurationdialog.indexingPanel.createIndexText"));
		createIndexBox.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.indexingPanel.createIndexTT"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		panel.add(createIndexBox, gridBagConstraints);
		add(panel);
	}

	public JPanel getPanel() {
		return this;
	}

	public String getTitle() {
		return Resources.getMessage("guiconvert.configurationdialog.indexingPanel.title");
	}

	public String getTooltip() {
		return Resources.getMessage("guiconvert.configurationdialog.indexingPanel.TT");
	}

	public boolean validateContent(boolean showError) {
		return true;
	}

	public void initialize(ConfigurationData config) {
		createIndexBox.setSelected(((IndexData)config.getChildConfig(IndexData.class)).doCreateIndex());
	}

	public void storeBack(ConfigurationData config) {
		((IndexData)config.getChildConfig(IndexData.class)).setCreateIndex(createIndexBox.isSelected());
	}

	public Icon getIcon() {
		return null;
	}

}
