/*
 * Presents the roadmap settings as a small Swing form and copies them to and from the RoadmapData
 * part of a ConfigurationData. The constructor builds the widgets once. initialize pushes the
 * stored aggregation level, vertical rendering flag and matching-level flag into the widgets.
 * storeBack reads the widgets and writes the same three values back. Both methods look up the
 * RoadmapData child through getChildConfig and cast it, so the configuration must hold such a
 * child.
 */
package at.jku.fim.CPSConverter.Roadmap;

import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.ConfigurationPanel;
import at.jku.fim.CPSConverter.util.Resources;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Roadmap configuration panel
 *
 */
public class RoadmapConfigurationPanel extends JPanel implements ConfigurationPanel {

	private static final long serialVersionUID = -4781878399488088763L;

	/**
	 * The selected index is the aggregation level itself. Index 0 is the localized "all" entry,
	 * and indices 1 to 4 are the levels "1" to "4".
	 */
	private JComboBox aggregationLevel;

	private JCheckBox renderVertically;

	private JCheckBox matchingFinal;

	/**
	 * Create a new roadmap configuration panel
	 */
	public RoadmapConfigurationPanel() {

		/* Create configuration panel */
		setLayout(new FlowLayout(FlowLayout.LEFT));

		// The inner GridBag panel holds three rows: the label and combo box in row 0, and one
		// checkbox each in rows 1 and 2. The outer left-aligned FlowLayout keeps that grid at its
		// preferred size at the left edge.
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		JLabel jLabel;
		GridBagConstraints gridBagConstraints;

		jLabel = new JLabel();
		jLabel.setText(Resources.getMessage("guiconvert.configurationdialog.roadmapPanel.aggregationLevel.Text"));

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(10, 10, 0, 5);
		panel.add(jLabel, gridBagConstraints);

		// allowed values
		String[] aggLevels = {Resources.getMessage("guiconvert.configurationdialog.roadmapPanel.aggregationLevel.levelAll"), "1","2","3","4"};
		// The localized "all" label is placed first so that index 0 lines up with RoadmapData's
		// value 0, which means all levels and is written as "all" in XML.
		aggregationLevel = new JComboBox(aggLevels);

		aggregationLevel.setEnabled(true);
		aggregationLevel.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.roadmapPanel.aggregationLevel.TT"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 0, 0, 10);
		panel.add(aggregationLevel, gridBagConstraints);

		// mark matching levels as final
		String helper = Resources.getMessage("guiconvert.configurationdialog.roadmapPanel.matchingLevelIsFinalMnemonic");
		matchingFinal = new JCheckBox();
		// The mnemonic is the first character of a localized message, so the shortcut key can
		// follow the translation.
		matchingFinal.setMnemonic(helper.charAt(0));
		// Starts selected to match RoadmapData's default of true; initialize later overwrites it
		// with the stored value.
		matchingFinal.setSelected(true);
		matchingFinal.setText(Resources.getMessage("guiconvert.configurationdialog.roadmapPanel.matchingLevelIsFinalText"));
		matchingFinal.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.roadmapPanel.matchingLevelIsFinalTT"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 10, 0, 10);
		panel.add(matchingFinal, gridBagConstraints);

		// render roadmap vertically
		helper = Resources.getMessage("guiconvert.configurationdialog.roadmapPanel.verticalRenderingMnemonic");
		renderVertically = new JCheckBox();
		renderVertically.setMnemonic(helper.charAt(0));
		renderVertically.setSelected(true);
		renderVertically.setText(Resources.getMessage("guiconvert.configurationdialog.roadmapPanel.verticalRenderingText"));
		renderVertically.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.roadmapPanel.verticalRenderingTT"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		panel.add(renderVertically, gridBagConstraints);

		add(panel);
	}


	/* (non-Javadoc)
	 * @see at.jku.fim.CPSConverter.configuration.ConfigurationPanel#getPanel()
	 */
	public JPanel getPanel() {
		// The class is itself the JPanel, so it hands out itself.
		return this;
	}

	/**
	 * reflect the roadmap data in the configuration panel
	 *
	 * @see at.jku.fim.CPSConverter.configuration.ConfigurationPanel#initialize(at.jku.fim.CPSConverter.configuration.ConfigurationData)
	 */
	public void initialize(ConfigurationData config) {

		RoadmapData rmDat = (RoadmapData) config.getChildConfig(RoadmapData.class);
		// The stored level is used directly as the index, so a level of 2 selects "2" and 0
		// selects "all". setAggregationLevelForRoadmap accepts any parsed integer, and a level
		// above 4 has no entry, so JComboBox rejects it with IllegalArgumentException.
		aggregationLevel.setSelectedIndex(rmDat.getAggregationLevelToRender());
		renderVertically.setSelected(rmDat.getRenderVertically());
		matchingFinal.setSelected(rmDat.isMatchingLevelFinal());
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.CPSConverter.configuration.ConfigurationPanel#storeBack(at.jku.fim.CPSConverter.configuration.ConfigurationData)
	 */
	public void storeBack(ConfigurationData config) {

		RoadmapData rmDat = (RoadmapData) config.getChildConfig(RoadmapData.class);
		// This is the reverse of the mapping in initialize: choosing "all" stores 0 and choosing
		// "3" stores 3.
		rmDat.setAggregationLevelToRender(aggregationLevel.getSelectedIndex());
		rmDat.setRenderVertically(renderVertically.isSelected());
		rmDat.setMatchingLevelIsFinal(matchingFinal.isSelected());
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.CPSConverter.configuration.ConfigurationPanel#getTitle()
	 */
	public String getTitle() {
		return Resources.getMessage("guiconvert.configurationdialog.roadmapPanel.title");
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.CPSConverter.configuration.ConfigurationPanel#getTooltip()
	 */
	public String getTooltip() {
		return Resources.getMessage("guiconvert.configurationdialog.roadmapPanel.TT");
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.CPSConverter.configuration.ConfigurationPanel#getIcon()
	 */
	public Icon getIcon() {
		return null;
	}

	/* (non-Javadoc)
	 * @see at.jku.fim.CPSConverter.configuration.ConfigurationPanel#validateContent(boolean)
	 */
	public boolean validateContent(boolean showError) {
		// Every widget offers only fixed choices, so there is nothing to reject and showError is
		// not consulted.
		return true;
	}

}
