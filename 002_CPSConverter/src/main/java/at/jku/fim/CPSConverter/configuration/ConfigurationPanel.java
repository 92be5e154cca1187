package at.jku.fim.CPSConverter.configuration;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * A tab of the configuration dialog that edits one part of the configuration data.
 * The panel is filled from the data by <code>initialize</code> and writes the
 * edited values back with <code>storeBack</code> after <code>validateContent</code>
 * has accepted them.
 * @see ConfigurationDialog
 */
public interface ConfigurationPanel
{
   /**
    * Get the Swing panel shown as the tab.
    * @return The panel (the implementing panel itself).
    */
   public JPanel getPanel();

   /**
    * Get the title of the tab.
    * @return Localized title.
    */
   public String getTitle();

   /**
    * Get the tooltip of the tab.
    * @return Localized tooltip.
    */
   public String getTooltip();

   /**
    * Get the icon of the tab.
    * @return Icon, or <code>null</code> for none.
    */
   public Icon getIcon();

   /**
    * Copy the values of the configuration data into the panel.
    * @param configData Configuration to show.
    */
   public void initialize(ConfigurationData configData);

   /**
    * Copy the values of the panel into the configuration data.
    * @param configData Configuration to change.
    */
   public void storeBack(ConfigurationData configData);

   /**
    * Check the values entered into the panel.
    * @param showError Tell the user about an invalid value?
    * @return <code>true</code> if all values are valid.
    */
   public boolean validateContent(boolean showError);
}   //interface ConfigurationPanel
