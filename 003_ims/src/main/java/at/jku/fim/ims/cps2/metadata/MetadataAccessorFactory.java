package at.jku.fim.ims.cps2.metadata;

import java.util.Hashtable;

import org.apache.commons.discovery.ResourceNameIterator;
import org.apache.commons.discovery.resource.DiscoverResources;
import org.apache.commons.discovery.resource.names.DiscoverNamesInFile;
import org.apache.commons.logging.LogFactory;

/**
 * Provides access to different accessors depending on the used Metadata format.
 *
 */

public final class MetadataAccessorFactory {
  
  private static MetadataAccessorFactory instance = null;

  private Hashtable accessorsByNamespace = 
    new Hashtable();

  
  private MetadataAccessorFactory() {
    // discover MetadataAccessors
    DiscoverResources resources = new DiscoverResources();
    resources.addClassLoader(getClass().getClassLoader());
    DiscoverNamesInFile namesFinder = new DiscoverNamesInFile(resources);
    // Every class name listed in a "resources/MetadataAccessors" file visible to this class loader
    // is tried. Names that do not implement MetadataAccessor are skipped without logging.
    ResourceNameIterator iter = namesFinder.findResourceNames("resources/MetadataAccessors");
    while (iter.hasNext()) {
      String name = iter.nextResourceName();
      try {
        Class clazz = getClass().getClassLoader().loadClass(name);
        if (MetadataAccessor.class.isAssignableFrom(clazz)) {
          MetadataAccessor a = (MetadataAccessor) clazz.newInstance();
          Namespace ns = a.getNamespace();
          // Accessors are keyed by namespace URI, so a later accessor for the same URI replaces an
          // earlier one.
          accessorsByNamespace.put(ns.getURI(), a);
        }
      } catch (Exception e) {
        // A name that fails to load or instantiate is only logged, and discovery goes on with the
        // next name.
        LogFactory.getLog("LinkExtractorFactory").error(e.toString());
      }
    }
    
  }
  
  /**
   * @return the singleton instance of MetadataAccessorFactory
   */
  public static synchronized MetadataAccessorFactory getInstance() {
    // Synchronized so that concurrent first calls build and return a single instance.
    if (instance == null) {
      instance = new MetadataAccessorFactory();
    }
    return instance;
  }

  /**
   * @param namespace - the namespace of the element 
   * for which the accessor is to be found.
   * @return an instance of MetadataAccessor which can 
   * be used to retrieve metadata elements and attributes.
   */
  public MetadataAccessor getAccessor(Namespace namespace) {
    if (namespace == null) {
      LogFactory.getLog(this.getClass()).
        warn("Retrieving Metadata accessor for null namespace! Using LOM as default");
      // A null namespace falls back to the LOM accessor. Either branch returns null when no
      // accessor is registered for the URI.
      return (MetadataAccessor) 
              accessorsByNamespace.get(MetadataNS.LOM_FINAL_DRAFT.getURI());
    }
    return (MetadataAccessor) accessorsByNamespace.get(namespace.getURI());
  }
  
}
