package at.jku.fim.CPSConverter.configuration;

import java.io.Serializable;

/**
 * A part of the converter configuration: the top level
 * {@link ConfigurationData} or one of its subparts, which are listed in the
 * resource file <code>resources/CPSConverter.ConfigurationParts</code>.
 * Each subpart class also declares a static
 * <code>addDigesterRules(String, Digester)</code> method that reads the XML
 * written by {@link #toXML(StringBuffer)}.
 */
public interface ConfigurationDataPart extends Serializable
{
   /**
    * Write contents as XML to the specified buffer.
    * @param out Buffer to append the XML to.
    */
   public void toXML(StringBuffer out);

   /**
    * Get the part this part belongs to.
    * @return The parent, or <code>null</code> at the top level.
    */
   public ConfigurationDataPart getParentPart();

   /**
    * Add a subpart to this part.
    * @param part Subpart to add.
    */
   public void addSubPart(ConfigurationDataPart part);

   /**
    * Set the part this part belongs to.
    * @param parent Parent part, or <code>null</code> to detach the part.
    */
   public void setParent(ConfigurationDataPart parent);

   /**
    * Create a copy of this part.
    * @return The copy.
    */
   public ConfigurationDataPart copy();

   /**
    * Create a panel to edit this part.
    * @return Panel for the configuration dialog, or <code>null</code> for none.
    */
   public ConfigurationPanel getPanel();
}   //interface ConfigurationDataPart
