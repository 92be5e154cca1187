package at.jku.fim.CPSConverter.configuration;

/**
 * Base class of the configuration subparts (customization, filtering,
 * compatibility, roadmap, index). A subpart holds no subparts itself; it is
 * attached to the {@link ConfigurationData} through <code>addSubPart</code>.
 */
public abstract class ConfigurationPartModel implements ConfigurationDataPart, Cloneable
{
   /**
    * The part this part belongs to.
    */
   private ConfigurationDataPart parent = null;

   /**
    * Write contents as XML to the specified buffer.
    * @see ConfigurationDataPart#toXML(StringBuffer)
    */
   public abstract void toXML(StringBuffer out);

   /**
    * Create a panel to edit this part.
    * @see ConfigurationDataPart#getPanel()
    */
   public abstract ConfigurationPanel getPanel();

   /**
    * Get the part this part belongs to.
    * @see ConfigurationDataPart#getParentPart()
    */
   public ConfigurationDataPart getParentPart()
   {
      return parent;
   }   //getParentPart()

   /**
    * Set the part this part belongs to.
    * @see ConfigurationDataPart#setParent(ConfigurationDataPart)
    */
   public void setParent(ConfigurationDataPart parent)
   {
      this.parent = parent;
   }   //setParent()

   /**
    * A subpart holds no subparts.
    * @exception IllegalStateException Always.
    * @see ConfigurationDataPart#addSubPart(ConfigurationDataPart)
    */
   public void addSubPart(ConfigurationDataPart part)
   {
      throw new IllegalStateException("A configuration subpart holds no subparts!");
   }   //addSubPart()

   /**
    * Create a copy of this part (same parent).
    * @see ConfigurationDataPart#copy()
    */
   public ConfigurationDataPart copy()
   {
      try
      {
         return (ConfigurationDataPart) super.clone();
      }
      catch(CloneNotSupportedException ex)
      {
         //Cannot happen - cloneable is implemented
         throw new IllegalStateException(ex.toString());
      }
   }   //copy()

   /**
    * Replace XML special characters by entities.
    * @param text Text to escape.
    * @return Escaped text.
    */
   protected String toXML(String text)
   {
      String   res = text;
      res = res.replaceAll("&", "&amp;");
      res = res.replaceAll("<", "&lt;");
      res = res.replaceAll(">", "&gt;");
      return res;
   }   //toXML()
}   //class ConfigurationPartModel
