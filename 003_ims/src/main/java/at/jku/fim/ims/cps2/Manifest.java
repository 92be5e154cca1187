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
import java.util.NoSuchElementException;

import org.apache.commons.digester.Digester;

/**
 * Represents a manifest of a CPS, aggregating educational material
 *
 */
@SuppressWarnings( { "unused", "unchecked" })
public class Manifest
  implements Serializable, HasMetadata, HasTitle
{
  /**
   * For serialization
   */
  private static final long serialVersionUID = -4637826094159077396L;
  /**
   * Every manifest must have a unique ID
   */
  private String identifier;

  /**
   * Optional version
   */
  private String version;

  /**
   * Optional metadata
   */
  private Metadata metadata;

  /**
   * Can have any number of organizations
   */
  private Organizations organizations;

  /**
   * Can have any number of resources
   */
  private Resources resources;

  /**
   * Wraps child manifests
   */
  private List manifests = new ArrayList();

  /**
   * Can define a base URI to the files
   */
  private String baseURL = null;

  /**
   * The parent manifest, if any
   */
  private Manifest parent = null;


  /**
   * Sets the parent manifest
   * @param parent the parent manifest
   */
  public void setParentManifest(Manifest parent)
  {
    // A null parent is rejected, so getParentManifest returns null only for a manifest that was
    // never attached.
    if (parent == null)
    {
      throw new IllegalArgumentException("Parent manifest must be provided");
    } //if
    // The parent is write-once: a second call throws even when it passes the same manifest again.
    if (this.parent != null)
    {
      throw new IllegalArgumentException("Parent manifest already set");
    } //if
    this.parent = parent;
  } //setParentManifest


  /**
   * Returns the parent manifest, if any (top-level-manifest
   * or top-level-manifest within a package has null)
   * @return the parent manifest or null
   */
  public Manifest getParentManifest()
  {
    return parent;
  } //getParentManifest

  public String getIdentifier()
  {
    return identifier;
  }

  public void setIdentifier(String identifier)
  {
    this.identifier = identifier;
  }

  public String getVersion()
  {
    return version;
  }

  public void setVersion(String version)
  {
    this.version = version;
  }

  public Metadata getMetadata()
  {
    return metadata;
  } //getMetadata

  public void setMetadata(Metadata metadata)
  {
    this.metadata = metadata;
  } //setMetadata

  public Organizations getOrganizations()
  {
    return organizations;
  }

  public void setOrganizations(Organizations organizations)
  {
    this.organizations = organizations;
  }

  public Resources getResources()
  {
    return resources;
  }

  public void setResources(Resources r)
  {
    resources = r;
    // r must not be null. The Resources gets a back reference to this manifest so it can reach its
    // owner.
    resources.setParentManifest(this);
  }

  public Manifest getManifest(int index)
  {
    return (Manifest)manifests.get(index);
  }

  public void addManifest(Manifest newManifest)
  {
    manifests.add(newManifest);
    // setParentManifest rejects a manifest that already has a parent. A manifest can therefore be
    // attached under one parent only, and it is put into this list before that check runs.
    newManifest.setParentManifest(this);
  }

  /**
   * Returns an iterator of nested manifests.
   *
   * @return an iterator of nested manifests.
   */
  public ListIterator manifestIterator()
  {
    return manifests.listIterator();
  } //manifestIterator

  public String getBase()
  {
    return baseURL;
  } //getBase

  public void setBase(String base)
  {
    // set to always use / as file separator,
    // even on windows for consistency
    if (base != null)
    {
      // Backslashes become slashes, so "docs\\img\\" is stored as "docs/img/". Null is stored
      // unchanged.
      baseURL = base.replace('\\', '/');
    } //if replace
    else
    {
      baseURL = base;
    } //else no replace
  } //setBase

  /**
   * Returns the number of submanifests directly grouped by the current manifest.
   *
   * @return the number of submanifests directly grouped by the current manifest.
   */
  public int submanifestCount()
  {
    return manifests.size();
  }

  public String toXmlString(Indentation indent)
  {
    StringBuffer result = new StringBuffer();
    StringBuffer tmp = new StringBuffer();
    tmp.append("<manifest");
    if (identifier != null)
    {
      tmp.append(" identifier=\"").append(identifier).append('"');
    } //if
    if (version != null)
    {
      tmp.append(" version=\"").append(version).append('"');
    } //if
    tmp.append(">");
    // The opening tag is written at the current level and the children one level deeper. The
    // decrease() further down must stay before the closing tag so that the tag lines up with its
    // opening tag.
    indent.line(result, tmp);
    indent.increase();
    tmp.setLength(0);
    // Children are written in a fixed order: metadata, organizations, resources, then nested
    // manifests in list order.
    if (metadata != null)
    {
      result.append(metadata.toXmlString(indent));
    } //if
    if (organizations != null)
    {
      result.append(organizations.toXmlString(indent));
    }
    if (resources != null)
    {
      result.append(resources.toXmlString(indent));
    }
    ListIterator iter = manifests.listIterator();
    Manifest subman;
    while (iter.hasNext())
    {
      subman = (Manifest)iter.next();
      result.append(subman.toXmlString(indent));
    } //while
    indent.decrease();
    indent.line(result, "</manifest>");
    return result.toString();
  }

  public Organization findDefaultOrganization()
  {
    Organization result = null;
    Organizations orgs = getOrganizations();
    if (orgs != null)
    {
      // first look for the organization named as default
      java.util.Iterator orgIter;
      // The organizations' default attribute is matched against the organization identifiers with
      // equals().
      String theOrgID = orgs.getDefault();
      if (theOrgID != null)
      {
        // find default organization
        Organization current;
        orgIter = orgs.organizationIterator();
        while (orgIter.hasNext())
        {
          current = (Organization)orgIter.next();
          if (theOrgID.equals(current.getIdentifier()))
          {
            result = current;
            break;
          } //if
        } //while
      } //if
      // This covers three cases: there is no default, the default names no organization, or it
      // names one that is not listed. In each the first organization is used, and the result is
      // null only if there are none.
      if (result == null)
      {
        // take the first organization,
        // if no organizations are in here just return null ...
        orgIter = orgs.organizationIterator();
        if (orgIter.hasNext())
        {
          result = (Organization)orgIter.next();
        }
      } //if
    } //if
    return result;
  }

  /**
   * Returns the first resource in the cp with the given identifier.
   *
   * @param target the identifier of the resource to find.
   * @return the resource found or <code>null</code> if none was found.
   */
  public Resource findResourceWithIdentifier(String target)
  {
    java.util.ListIterator manIter;
    Resource result = null;
    // Null or empty targets are never searched and return null.
    if ((target != null) && (target.length() != 0))
    {
      // first search in this manifest
      Resources res = getResources();
      if (res != null)
      {
        // search resources for identifier
        result = res.getResource(target);
      } //if

      // not in this manifest - so look at children, if we have any ...
      manIter = manifestIterator();
      // The search is depth-first. This manifest's resources come before any child, and each
      // child's whole subtree comes before the next child. The first match wins.
      while ((result == null) && manIter.hasNext())
      {
        result = ((Manifest)manIter.next()).findResourceWithIdentifier(target);
      } //while
    } //if
    return result;
  }

  /**
   * Returns the item with the given identifier.
   *
   * @param target the identifier of the item.
   * @return the item with the given id or <code>null</code> if not matched.
   */
  public Item findItemWithIdentifier(String target)
  {
    Item result = null;
    // This assumes organizations is set; a manifest without organizations is not handled here.
    if ((target != null) && (target.length() != 0))
    {
      // first search in organizations
      java.util.Iterator orgIter = organizations.organizationIterator();
      while (orgIter.hasNext() && (result == null))
      {
        result = ((Organization)orgIter.next()).getItem(target);
      } // while

      // not in this manifest - so look at children, if we have any ...
      java.util.ListIterator manIter = manifestIterator();
      while ((result == null) && manIter.hasNext())
      {
        result = ((Manifest)manIter.next()).findItemWithIdentifier(target);
      } //while
    } //if
    return result;
  }

  /**
   * Returns the submanifest with the given identifier. If no such manifest
   * was found, <code>null</code> is returned. This method does not return the
   * manifest which is searched on.
   *
   * @param target the identifier of the submanifest.
   * @return the submanifest found or <code>null</code> if none was found.
   */
  public Manifest findSubmanifestWithIdentifier(String target)
  {
    Manifest result = null;
    if ((target != null) && (target.length() != 0))
    {
      Manifest current;
      java.util.ListIterator manIter = manifestIterator();
      // The search is preorder. Each child is compared before its own subtree is searched, and the
      // subtree is searched before the next sibling. This manifest itself is never compared.
      while ((result == null) && manIter.hasNext())
      {
        current = (Manifest)manIter.next();
        // Every submanifest visited must have a non-null identifier.
        if (current.getIdentifier().equals(target))
        {
          result = current;
        } //if
        else
        {
          result = current.findSubmanifestWithIdentifier(target);
        } //else
      } //while
    } //if
    return result;
  }

  /**
   * Returns the first resource in the cp with the given href.
   *
   * @param target the href of the resource.
   * @return the first resource found or <code>null</code> if none was found.
   */
  public Resource findResourceWithHref(String target)
  {
    Resource result = null;
    if ((target != null) && (target.length() != 0))
    {
      // search in this manifest
      java.util.ListIterator resIter;
      Resource current;
      Resources resources = getResources();
      if (resources != null)
      {
        resIter = resources.resourceIterator();
        while (resIter.hasNext())
        {
          current = (Resource)resIter.next();
          // Comparison is by equals() against the exact href string; no path normalising is done.
          if (target.equals(current.getHref()))
          {
            result = current;
            break;
          } //if
        } //while
      } //if resources

      // not in this manifest - search in all submanifests
      if (result == null)
      {
        java.util.ListIterator manIter = manifestIterator();
        while ((result == null) && manIter.hasNext())
        {
          result = ((Manifest)manIter.next()).findResourceWithHref(target);
        } //while
      } //if
    } //if target
    return result;
  }

  /**
   * Returns the manifest that declares the given organization, which is
   * either this manifest or one of its submanifests. If no such
   * manifest was found, <code>null</code> is returned.
   *
   * @param target the organization to find.
   * @return the manifest found or <code>null</code> if none was found.
   */
  public Manifest findSubmanifestOfOrg(Organization target)
  {
    Manifest result = null;
    Organization current;
    java.util.ListIterator orgIter;

    // check organizations declared in this manifest
    orgIter = getOrganizations().organizationIterator();
    while ((result == null) && orgIter.hasNext())
    {
      current = (Organization)orgIter.next();
      // This matches by identity, not equals(). Only the very Organization instance held by a
      // manifest matches.
      if (current == target)
      {
        result = this;
        break;
      } //if
    } //while

    // not in this manifest - go through submanifests
    if (result == null)
    {
      java.util.ListIterator manIter = manifestIterator();
      while ((result == null) && manIter.hasNext())
      {
        result = ((Manifest)manIter.next()).findSubmanifestOfOrg(target);
      } //while
    } //if
    return result;
  }

  /**
   * Returns the organization with the given identifier.
   *
   * @param id the ID of the organization to find.
   * @return the organization found or <code>null</code> if none was found.
   */
  public Organization findOrganization(String id)
  {
    Organization result;
    Organizations organizations = this.organizations;

    // see if we have an organization with the ID
    result = organizations.getOrganization(id);
    // if needed, try with sub-manifests
    if (result == null)
    {
      java.util.ListIterator manIter = manifestIterator();
      while ((result == null) && manIter.hasNext())
      {
        result = ((Manifest)manIter.next()).findOrganization(id);
      } // while
    } // if

    return result;
  } //findOrganization

  /**
   * Returns the 'aggregation level' of this manifest. A return value of
   * 1 means that it is a store of the smallest manageable autonomous units of
   * digital learning content.
   * <p>
   * Values from 2 to 4 ascend recursively, i.e., a level-2 aggregation is
   * composed of level-1, -2 or other aggregations, and a level-3 aggregation
   * is composed of level-1 to level-3 aggregations. That implies that there
   * is no restriction on how deep the nesting of the aggregations can be.
   * Values outside 1 to 4 are not allowed and will result in using a value
   * of 2 (which will also be used if no metadata was found).
   * </p>
   *
   * @return the aggregation level for this manifest.
   */
  public int getAggregationLevel()
  {
    // -1 marks the level as not yet found and is replaced by the default 2 below.
    int result = -1;
    MetadataAccessor mda;
    Metadata md = metadata;

    if ((md != null) && (md.getMetadataNode() != null) &&
        (md.getMetadataNamespaceURI() != null))
    {
      mda = (MetadataAccessorFactory.getInstance()).getAccessor
        (NamespaceBase.findNamespace(md.getMetadataNamespaceURI()));
      // values outside 1 to 4 are treated as not found
      if (mda != null)
      {
        result = mda.getAggregationLevel(md.getMetadataNode());
      } //if mda found
      // Only 1 to 4 are accepted. For example, an accessor result of 5 or 0 becomes -1 and then 2.
      // A missing accessor also leaves -1, so it gives 2 as well.
      if ((result < 1) || (result > 4))
      {
        result = -1; // indicate not found
      } //if
    } //if
    if (result < 0)
    {
      result = 2; // assume aggregation of other aggregations ...
    }
    return result;
  } //getAggregationLevel

  /**
   * Returns an iterator over all contained items recursively.
   * <P> The iterator returns the items in the order top-down (like
   * in an XML tree).</P>
   *
   * @return the iterator.
   */
  public Iterator getRecursiveItemIterator()
  {
    return new ItemOrganizationsIterator(organizations);
  } // getRecursiveItemIterator

  /**
   * Returns an iterator over all recursively contained resources.
   *
   * @return the iterator.
   */
  public Iterator getRecursiveResourceIterator()
  {
    // The order is this manifest's resources first, then each submanifest's resources recursively.
    // getResources() must not be null here.
    return new ResourceManifestIterator(manifestIterator(),
      getResources().resourceIterator());
  }

  /**
    * Returns a title of the CP. This title contains the content of the 'title'
    * element in the metadata, for the designated language, if found or, else,
    * the title of the organization returned by <code>findOrganization(null)</code>.
    * <code>null</code> is returned if no title was found.
    *
    * @param language the language desired for the result or <code>null</code>
    *   if any language matches or if the default language of the implementation
    *   should be used.
    *
    * @return the title.
    */
  public String getTitle(LanguageCode language)
  {
    String result = null;
    Metadata md = metadata;
    Organization defaultOrg;

    if (md != null)
    {
      result = md.getTitle(language);
    } //if

    // nothing found ... take title from organizations, find default:
    if (result == null)
    {
      defaultOrg = findOrganization(null);
      if (defaultOrg != null)
      {
        result = defaultOrg.getTitle(language);
      } //if
    } //if
    return result;
  } //getTitle

  /**
   * The ResourceManifestIterator is an iterator which marches through the
   * given resources and then through all resources in the submanifests
   * recursively.
   */
  private class ResourceManifestIterator implements Iterator
  {
    private Iterator resIter = null;
    private Iterator submanifests = null;

    public ResourceManifestIterator(ListIterator submans, ListIterator resources)
    {
      submanifests = submans;
      resIter = resources;
    }

    public boolean hasNext()
    {
      // hasNext() may advance to the next submanifest. Once the current iterator has an element,
      // repeated calls do not move on further.
      boolean result = (resIter != null) && resIter.hasNext();

      if (!result)
      {
        goNext();
        result = (resIter != null) && resIter.hasNext();
      } //if
      return result;
    } //hasNext

    public Object next()
    {
      Object result;
      if ((resIter == null) || !resIter.hasNext())
      {
        // next() advances on its own, so it works without a preceding hasNext() call.
        goNext();
      } //if
      if ((resIter == null) || !resIter.hasNext())
      {
        throw new NoSuchElementException();
      }
      else
      {
        result = resIter.next();
      } //else
      return result;
    } //next

    public void remove()
    {
      throw new UnsupportedOperationException();
    } //remove

    /**
     * Submanifests with no resources are skipped by recursion, one stack frame per consecutive
     * empty one. resIter becomes null only when all submanifests are used up, and from then on the
     * iterator stays exhausted.
     */
    private void goNext()
    {
      if (submanifests.hasNext())
      {
        resIter = ((Manifest)submanifests.next()).getRecursiveResourceIterator();
        if (!resIter.hasNext())
        {
          goNext();
        } //if
      } //if
      else
      {
        resIter = null;
      } //else
    } //goNext
  } //ResourceManifestIterator

  /**
   * The ItemOrganizationsIterator iterates over all items of all organizations.
   */
  private class ItemOrganizationsIterator implements Iterator
  {
    private Iterator curIter = null;
    private Iterator sub = null;

    public ItemOrganizationsIterator(Organizations orgs)
    {
      // orgs must not be null. The first organization's iterator is primed here, so goNext() is
      // needed only once it runs dry.
      sub = orgs.organizationIterator();
      if (sub.hasNext())
      {
        curIter = ((Organization)sub.next()).recursiveItemIterator();
      } //if
    } //constructor


    public boolean hasNext()
    {
      boolean result = (curIter != null) && curIter.hasNext();
      if (!result)
      {
        goNext();
        result = (curIter != null) && curIter.hasNext();
      } //if
      return result;
    } // hasNext

    public Object next() {
      Object result;
      if ((curIter == null) || !curIter.hasNext())
      {
        goNext();
      } // if curIter
      if ((curIter == null) || !curIter.hasNext()) {
        throw new NoSuchElementException();
      }
      else
      {
        result = curIter.next();
      } // else
      return result;
    } // next

    public void remove() {
      throw new UnsupportedOperationException();
    } // remove

    /**
     * Organizations with no items are skipped by recursion. curIter is null only when every
     * organization has been used.
     */
    private void goNext()
    {
      if (sub.hasNext())
      {
        curIter = ((Organization)sub.next()).recursiveItemIterator();
        if (!curIter.hasNext())
        {
          goNext();
        } // if
      } // if sub
      else
      {
        curIter = null;
      } // else
    } // goNext
  } // ItemOrganizationsIterator

  // prefix must end with "/". Each addObjectCreate pushes a new object, and the matching
  // addSetNext hands it to the object beneath, which is expected to be this Manifest. That
  // Manifest must therefore already be on the Digester stack.
  public static void addDigesterRules(String prefix, Digester d)
  {
    // Create metadata
    d.addObjectCreate(prefix + "metadata", Metadata.class);
    Metadata.addDigesterRules(prefix + "metadata/", d);
    d.addSetNext(prefix + "metadata", "setMetadata");

    // Create organizations
    d.addObjectCreate(prefix + "organizations", Organizations.class);
    // set all props of organizations component
    d.addSetProperties(prefix + "organizations");
    Organizations.addDigesterRules(prefix + "organizations/", d);
    d.addSetNext(prefix + "organizations", "setOrganizations");

    // Create resources
    d.addObjectCreate(prefix + "resources", Resources.class);
    // set all props of resources component
    d.addSetProperties(prefix + "resources");
    Resources.addDigesterRules(prefix + "resources/", d);
    // setResources also sets the back reference from the Resources to this manifest.
    d.addSetNext(prefix + "resources", "setResources");
  } //addDigesterRules
}
