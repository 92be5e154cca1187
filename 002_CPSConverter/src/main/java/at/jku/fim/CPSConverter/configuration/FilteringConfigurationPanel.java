/*
 * Builds a Swing settings page for taxonomy filtering: a check box switches filtering on, and a
 * titled group below it holds text fields for the source and the taxon value. initialize loads a
 * FilteringData child of the given ConfigurationData into these controls and storeBack writes them
 * back, so a caller loads, lets the user edit and then saves. The panel listens to the check box
 * and keeps both text fields enabled only while it is selected. Disabled fields keep their text.
 */
package at.jku.fim.CPSConverter.configuration;

import at.jku.fim.CPSConverter.util.Resources;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FilteringConfigurationPanel extends JPanel implements ConfigurationPanel, ChangeListener{

    private static final long serialVersionUID = 5078775341964679199L;
	
    /** check box to enable taxonomy filtering */
    private JCheckBox taxonomyFilteringBox;

    /** input field for the source string */
    private JTextField sourceField;

    /** input field for the taxon value string */
    private JTextField taxonField;
    
    /**
     * Constructs and initializes a new <code>FilteringConfigurationPanel</code>.
     * Creates all UI-elements used for the configuration and adds them to the panel
     */
    public FilteringConfigurationPanel(){
    	// A left-aligned FlowLayout keeps the grid panel at its preferred size in the top-left
    	// corner instead of stretching it.
    	setLayout(new FlowLayout(FlowLayout.LEFT));
    	JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints myConstraints;
        
        taxonomyFilteringBox = new JCheckBox();
        JPanel taxonomyPanel = new JPanel();
        JLabel sourceLabel = new JLabel();
        sourceField = new JTextField();
        JLabel valueLabel = new JLabel();
        taxonField = new JTextField();
        
        // The mnemonic is the first character of the resource message, so that message must not be
        // empty, or charAt(0) throws StringIndexOutOfBoundsException.
        taxonomyFilteringBox.setMnemonic(Resources.getMessage("guiconvert.configurationdialog.taxonPanel.taxonFilteringMnemonic").charAt(0));
        taxonomyFilteringBox.setText(Resources.getMessage("guiconvert.configurationdialog.taxonPanel.taxonFilteringText"));
        taxonomyFilteringBox.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.taxonPanel.taxonFilteringTT"));
        // A ChangeListener fires on every model change of the box, such as rollover or press, not
        // only on selection. stateChanged just reapplies the enabled state from isSelected, so the
        // extra events do no harm.
        taxonomyFilteringBox.addChangeListener(this);
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 0;
        myConstraints.gridy = 0;
        myConstraints.anchor = GridBagConstraints.WEST;
        myConstraints.insets = new Insets(10, 20, 0, 10);
        panel.add(taxonomyFilteringBox, myConstraints);
        
        taxonomyPanel.setLayout(new GridBagLayout());

        taxonomyPanel.setBorder(new TitledBorder(Resources.getMessage("guiconvert.configurationdialog.taxonPanel.taxonFiltering.title")));

        sourceLabel.setText(Resources.getMessage("guiconvert.configurationdialog.taxonPanel.taxonFiltering.source"));
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 0;
        myConstraints.gridy = 0;
        myConstraints.anchor = GridBagConstraints.EAST;
        myConstraints.insets = new Insets(10, 10, 0, 5);
        taxonomyPanel.add(sourceLabel, myConstraints);

        // The text fields start enabled; initialize sets their real enabled state from the loaded
        // data.
        sourceField.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.taxonPanel.taxonFiltering.sourceTT"));
        sourceField.setColumns(25);
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 1;
        myConstraints.gridy = 0;
        myConstraints.fill = GridBagConstraints.HORIZONTAL;
        myConstraints.weightx = 1.0;
        myConstraints.insets = new Insets(10, 0, 0, 10);
        taxonomyPanel.add(sourceField, myConstraints);

        valueLabel.setText(Resources.getMessage("guiconvert.configurationdialog.taxonPanel.taxonFiltering.value"));
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 0;
        myConstraints.gridy = 1;
        myConstraints.anchor = GridBagConstraints.EAST;
        myConstraints.insets = new Insets(10, 10, 10, 5);
        taxonomyPanel.add(valueLabel, myConstraints);

        taxonField.setToolTipText(Resources.getMessage("guiconvert.configurationdialog.taxonPanel.taxonFiltering.valueTT"));
        taxonField.setColumns(25);
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 1;
        myConstraints.gridy = 1;
        myConstraints.fill = GridBagConstraints.HORIZONTAL;
        myConstraints.weightx = 1.0;
        myConstraints.insets = new Insets(10, 0, 10, 10);
        taxonomyPanel.add(taxonField, myConstraints);
        
        // The group goes in row 1 of the outer grid, under the check box in row 0, and fills the
        // width of that row.
        myConstraints = new GridBagConstraints();
        myConstraints.gridx = 0;
        myConstraints.gridy = 1;
        myConstraints.fill = GridBagConstraints.HORIZONTAL;
        myConstraints.insets = new Insets(0, 10, 10, 10);        
        panel.add(taxonomyPanel, myConstraints);
        
        add(panel);
    }

    /**
     * Returns the panel containing all UI elements
     */
	public JPanel getPanel() {
		// The panel is itself the editing component, so callers add the returned object directly.
		return this;
	}

	/**
     * Initializes all UI-elements with the values contained in the given ConfigurationData object.
     *
     * @param config the ConfigurationData to base initialization on
     */
	public void initialize(ConfigurationData config) {
		// Casts the child stored for FilteringData.class; a value of another type would throw
		// ClassCastException here.
		FilteringData filDat = (FilteringData) config
			.getChildConfig (FilteringData.class);
		
		// The enabled state is set here directly because setSelected fires no change event when
		// the box already has that value. Without this, the fields could stay out of step with the
		// box.
		taxonomyFilteringBox.setSelected(filDat.doFilter());
		sourceField.setEnabled(filDat.doFilter());
		taxonField.setEnabled(filDat.doFilter());
		
		sourceField.setText(filDat.getSource());
		taxonField.setText(filDat.getValue());
	}

	  /**
     * Writes back the values of the UI-elements to the given ConfigurationData object.
     *
     * @param config the ConfigurationData to write values back to
     */
	public void storeBack(ConfigurationData config) {
		FilteringData filDat = (FilteringData) config
		.getChildConfig (FilteringData.class);
		// Source and value text are stored even when filtering is off, so they survive turning
		// filtering off and on again.
		filDat.setFilter(taxonomyFilteringBox.isSelected());
		filDat.setSource(sourceField.getText());
		filDat.setValue(taxonField.getText());
	}

	
    /**
     * Returns the title of this panel
     */
    public String getTitle() {
        return Resources.getMessage("guiconvert.configurationdialog.taxonPanel.title");
    }

    /**
     * Returns the tooltip for this panel
     */
    public String getTooltip() {
        return Resources.getMessage("guiconvert.configurationdialog.taxonPanel.TT");
    }

    /**
     * Returns the icon to represent this panel. Currently <code>null</code>.
     */
    public Icon getIcon() {
        return null;
    }

    /**
     * Enables the source and value fields only while filtering is selected.
     */
    public void stateChanged(ChangeEvent e) {
        // The source check ties the handler to the check box alone, even if the panel is
        // registered on other components.
        if (taxonomyFilteringBox.equals(e.getSource())) {
        	sourceField.setEnabled(taxonomyFilteringBox.isSelected());
	    	taxonField.setEnabled(taxonomyFilteringBox.isSelected());
	    }
	}

    /**
     * Nothing is checked: every input is accepted and showError has no effect.
     */
    public boolean validateContent(boolean showError){
        return true;
    }
}
