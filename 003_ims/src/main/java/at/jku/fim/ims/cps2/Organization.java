package at.jku.fim.ims.cps2;

import at.jku.fim.ims.cps2.metadata.HasMetadata;
import at.jku.fim.ims.cps2.metadata.HasTitle;
import at.jku.fim.ims.util.Indentation;
import at.jku.fim.ims.util.LanguageCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.digester.Digester;

public class Organization
    implements Serializable, HasMetadata, HasTitle
{
  /**
   * For serialization
   */
  private static final long serialVersionUID = 7241020289981351723L;

  /**
   * Required unique identifier.
   */
  private String identifier;

  /**
   * Optional structure
   */
  private String structure;

  /**
   * Required title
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

  /**
   * Maximum title length.
   */
  private final static int MAX_TITLE_LENGTH = 200;

  public String getIdentifier()
  {
    return identifier;
  }

  public void setIdentifier(String identifier)
  {
    this.identifier = identifier;
  }

  public String getStructure()
  {
    return structure;
  }

  public void setStructure(String structure)
  {
    this.structure = structure;
  }

  /**
   * Used by Digester. Equivalent to addTitle.
   *
   * @param newTitle the title to add.
   */
  public void setTitle(String newTitle)
  {
    addTitle(newTitle);
  } //setTitle

  public void addTitle(String newTitle)
  {
    // The length is checked before trimming, so surrounding spaces count. A 199-character title
    // with two spaces around it is 201 characters long and is rejected.
    if (newTitle != null && newTitle.length() > MAX_TITLE_LENGTH)
    {
      throw new IllegalArgumentException(
        "Title too long (max. 200 characters)!");
    } // if too long

    if (newTitle == null)
    {
      // A null title is stored as an empty entry, so each call adds exactly one title.
      titles.add("");
    }
    else
    {
      titles.add(newTitle.trim());
    } //else
  } //addTitle

  /**
    * Returns the title of this organization. This is the text of the first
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
    java.util.ListIterator iter;
    Metadata md = metadata;

    if (md != null)
    {
      result = md.getTitle(language);
    } // if md

    // When title elements exist, the first one takes precedence over any metadata title found
    // above.
    if (titles.size() > 0)
    {
      iter = titles.listIterator();
      result = (String)iter.next();
    } //if

    return result;
  } //getTitle

  /**
   * Returns the item at the given location. The first item has index 0.
   *
   * @param index the index of the item in this organization.
   * @return the item at the given index.
   */
  public Item getItem(int index)
  {
    return (Item)items.get(index);
  } // getItem

  /**
    * Sets an item with a particular index.
    *
    * @param index index to be set; a number from 0 to n-1.
    * @param newItem the item to set.
    */
  public void setItem(int index, Item newItem)
  {
    // index must be from 0 to getItemCount() - 1; List.set() throws otherwise.
    items.set(index, newItem);
  }

  public void addItem(Item anItem)
  {
    items.add(anItem);
  } //addItem

  /**
    * Returns an iterator that contains the top-level items
    * in this organization.
    *
    * @return the iterator.
    */
  public ListIterator itemIterator()
  {
    return items.listIterator();
  } // items iterator

  /**
   * Returns an iterator over all items recursively, using the ItemIterator
   * class.
   *
   * @return the iterator over all items.
   */
  public Iterator recursiveItemIterator()
  {
    return new ItemIterator(items); // iterator of contained items ...
  } // recursiveItemIterator

  /**
    * Returns the number of items that are a top-level item in this organization.
    *
    * @return the number of items.
    */
  public int getItemCount()
  {
    return items.size();
  } //getItemCount

  /**
   * Returns the metadata.
   *
   * @return the metadata instance or <code>null</code> if no metadata
   *   has been found.
   */
  public Metadata getMetadata()
  {
    return metadata;
  } // getMetadata

  /**
    * Sets the metadata value
    *
    * @param md the metadata.
    */
  public void setMetadata(Metadata md)
  {
    metadata = md;
  } //setMetadata

  /**
   * Returns the item with the given identifier.
   *
   * @param target the identifier of the item.
   * @return the item with the given id or <code>null</code> if not matched.
   */
  public Item getItem(String target)
  {
    Item result = null;
    java.util.ListIterator itemIter;
    Item curr;

    itemIter = items.listIterator();
    while (itemIter.hasNext())
    {
      curr = (Item)itemIter.next();
      // Every top-level item must have a non-null identifier. Each item is compared before its
      // getItem(target) is consulted, and both happen before the next top-level item.
      if (curr.getIdentifier().equals(target))
      {
        result = curr;
        break;
      } //if
      // check in children ...
      result = curr.getItem(target);
      if (result != null)
      {
        break;
      } //if
    } //while
    return result;
  }

  public String toXmlString(Indentation indent)
  {
    StringBuffer result = new StringBuffer();
    StringBuffer tmp = new StringBuffer();
    tmp.append("<organization");

    if (identifier != null)
    {
      tmp.append(" identifier=\"").append(Item.escapeXml(identifier)).append('"');
    } //if
    if (structure != null)
    {
      tmp.append(" structure=\"").append(Item.escapeXml(structure)).append('"');
    } //if
    tmp.append(">");
    indent.line(result, tmp);
    indent.increase();
    tmp.setLength(0);
    // Titles are written in insertion order and before the items; the metadata element is written
    // last.
    for (int i = 0; i < titles.size(); i++)
    {
      tmp.append("<title>").append(Item.escapeXml((String)titles.get(i))).append("</title>");
      indent.line(result, tmp);
      tmp.setLength(0);
    } //for
    ListIterator iter = items.listIterator();
    Item curItem;
    while (iter.hasNext())
    {
      curItem = (Item)iter.next();
      result.append(curItem.toXmlString(indent));
    } //while
    if (metadata != null)
    {
      result.append(metadata.toXmlString(indent));
    } //if
    indent.decrease();
    indent.line(result, "</organization>");
    return result.toString();
  }

  public static void addDigesterRules(String prefix, Digester d)
  {

    // Create title
    d.addCallMethod(prefix + "title", "addTitle", 0);
    // add title

    d.addObjectCreate("*/organization/item",
                      Item.class);
    // set all props of item component
    d.addSetProperties("*/organization/item");
    d.addCallMethod("*/organization/item/title", "addTitle", 0);
    // add title
    Item.addDigesterRules(prefix + "item/", d);
    // addItem is called on the object beneath the item on the stack, which here is the
    // Organization.
    d.addSetNext("*/organization/item", "addItem");

    // metadata of top-level items
    d.addObjectCreate("*/organization/item/metadata",
                      Metadata.class);
    // set metadata
    Metadata.addDigesterRules("*/organization/item/metadata/", d);
    d.addSetNext("*/organization/item/metadata",
                 "setMetadata");

    // Create metadata
    d.addObjectCreate(prefix + "metadata",
                      Metadata.class);
    // set metadata
    Metadata.addDigesterRules(prefix + "metadata/", d);
    d.addSetNext(prefix + "metadata",
                 "setMetadata");
  } //addDigesterRules
}
