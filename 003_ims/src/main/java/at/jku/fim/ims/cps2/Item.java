package at.jku.fim.ims.cps2;

import at.jku.fim.ims.cps2.metadata.HasMetadata;
import at.jku.fim.ims.cps2.metadata.HasTitle;
import at.jku.fim.ims.cps2.metadata.MetadataAccessor;
import at.jku.fim.ims.cps2.metadata.MetadataAccessorFactory;
import at.jku.fim.ims.cps2.metadata.NamespaceBase;
import at.jku.fim.ims.util.Indentation;
import at.jku.fim.ims.util.LanguageCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.digester.Digester;

/**
 * Represents an item of an organization, a node in the structure of the
 * content package. Items can contain subitems to any depth.
 */
public class Item
    implements Serializable, HasMetadata, HasTitle
{
  /**
   * For serialization
   */
  private static final long serialVersionUID = -2769320491374022536L;

  /**
   * Required unique identifier.
   */
  private String identifier;

  /**
   * Optional reference to a resource, an organization or another item
   */
  private String identifierref;

  /**
   * Optional visibility, true if not given
   */
  private boolean isvisible = true;

  /**
   * Optional parameters to pass to the referenced resource
   */
  private String parameters;

  /**
   * The titles
   */
  private List titles = new ArrayList();

  /**
   * Wraps the child items
   */
  private List items = new ArrayList();

  /**
   * The metadata
   */
  private Metadata metadata;

  public String getIdentifier()
  {
    return identifier;
  }

  public void setIdentifier(String identifier)
  {
    this.identifier = identifier;
  }

  public String getIdentifierref()
  {
    return identifierref;
  }

  public void setIdentifierref(String identifierref)
  {
    this.identifierref = identifierref;
  }

  public boolean isVisible()
  {
    return isvisible;
  }

  /**
   * Used by Digester for the 'isvisible' attribute.
   *
   * @param isvisible false if the item is not to be shown.
   */
  public void setIsvisible(boolean isvisible)
  {
    this.isvisible = isvisible;
  }

  public String getParameters()
  {
    return parameters;
  }

  public void setParameters(String parameters)
  {
    this.parameters = parameters;
  }

  public void addTitle(String newTitle)
  {
    if (newTitle == null)
    {
      titles.add("");
    }
    else
    {
      titles.add(newTitle.trim());
    } //else
  } //addTitle

  /**
    * Returns the title of this item. This is the text of the first
    * <i>title</i> element, if any, or else the title found in the
    * 'metadata' element.
    *
    * @param language Language desired for the metadata title. Can be
    *   <code>null</code> to return any language or to get the default language.
    *
    * @return the title or <code>null</code>.
    */
  public String getTitle(LanguageCode language)
  {
    String result = null;

    if (titles.size() > 0)
    {
      result = (String)titles.get(0);
    } //if
    else if (metadata != null)
    {
      result = metadata.getTitle(language);
    } //else if md

    return result;
  } //getTitle

  public void addItem(Item anItem)
  {
    items.add(anItem);
  } //addItem

  /**
    * Returns an iterator over the direct subitems of this item.
    *
    * @return the iterator.
    */
  public ListIterator itemIterator()
  {
    return items.listIterator();
  } //itemIterator

  /**
   * Returns the item with the given identifier among the subitems of this
   * item, recursively.
   *
   * @param target the identifier of the item.
   * @return the item with the given id or <code>null</code> if not matched.
   */
  public Item getItem(String target)
  {
    Item curr;
    // top-down, like Organization.getItem: each item before its subitems
    Iterator itemIter = new ItemIterator(items);
    while (itemIter.hasNext())
    {
      curr = (Item)itemIter.next();
      if (curr.getIdentifier().equals(target))
      {
        return curr;
      } //if
    } //while
    return null;
  } //getItem

  public Metadata getMetadata()
  {
    return metadata;
  } //getMetadata

  public void setMetadata(Metadata md)
  {
    metadata = md;
  } //setMetadata

  /**
   * Returns the taxon paths of this item's metadata that come from the given
   * source.
   *
   * @param source the name/URI of the taxonomy source.
   * @return the taxon paths or <code>null</code> if there is no metadata
   *   for this item.
   */
  public String[] getTaxonPath(String source)
  {
    String[] result = null;
    MetadataAccessor mda;
    Metadata md = metadata;

    if ((md != null) && (md.getMetadataNode() != null) &&
        (md.getMetadataNamespaceURI() != null))
    {
      mda = (MetadataAccessorFactory.getInstance()).getAccessor
        (NamespaceBase.findNamespace(md.getMetadataNamespaceURI()));
      if (mda != null)
      {
        result = mda.getTaxonPath(md.getMetadataNode(), source);
      } //if mda found
    } //if
    return result;
  } //getTaxonPath

  public String toXmlString(Indentation indent)
  {
    StringBuffer result = new StringBuffer();
    StringBuffer tmp = new StringBuffer();
    tmp.append("<item");

    if (identifier != null)
    {
      tmp.append(" identifier=\"").append(identifier).append('"');
    } //if
    if (identifierref != null)
    {
      tmp.append(" identifierref=\"").append(identifierref).append('"');
    } //if
    if (!isvisible)
    {
      tmp.append(" isvisible=\"false\"");
    } //if
    if (parameters != null)
    {
      tmp.append(" parameters=\"").append(escapeXml(parameters)).append('"');
    } //if
    tmp.append(">");
    indent.line(result, tmp);
    indent.increase();
    tmp.setLength(0);
    for (int i = 0; i < titles.size(); i++)
    {
      tmp.append("<title>").append(escapeXml((String)titles.get(i))).append("</title>");
      indent.line(result, tmp);
      tmp.setLength(0);
    } //for
    ListIterator iter = items.listIterator();
    while (iter.hasNext())
    {
      result.append(((Item)iter.next()).toXmlString(indent));
    } //while
    if (metadata != null)
    {
      result.append(metadata.toXmlString(indent));
    } //if
    indent.decrease();
    indent.line(result, "</item>");
    return result.toString();
  }

  /**
   * Escapes the XML special characters of a title or attribute value; also used by Organization,
   * Resource and File.
   */
  static String escapeXml(String s)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        default: b.append(c);
      } //switch
    } //for
    return b.toString();
  } //escapeXml

  /**
   * Adds the rules for subitems. The items of an organization are created by
   * its own rules; subitems can be nested to any depth, so their patterns
   * match an item within an item anywhere, whatever the prefix.
   */
  public static void addDigesterRules(String prefix, Digester d)
  {
    d.addObjectCreate("*/item/item", Item.class);
    // set all props of item component
    d.addSetProperties("*/item/item");
    d.addCallMethod("*/item/item/title", "addTitle", 0);
    d.addSetNext("*/item/item", "addItem");

    // metadata of subitems
    d.addObjectCreate("*/item/item/metadata", Metadata.class);
    Metadata.addDigesterRules("*/item/item/metadata/", d);
    d.addSetNext("*/item/item/metadata", "setMetadata");
  } //addDigesterRules
}
