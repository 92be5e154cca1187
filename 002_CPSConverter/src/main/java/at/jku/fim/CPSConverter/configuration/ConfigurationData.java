package at.jku.fim.CPSConverter.configuration;

import at.jku.fim.CPSConverter.util.Resources;
import at.jku.fim.ims.cps2.Metadata;
import at.jku.fim.ims.util.LanguageCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.apache.commons.discovery.ResourceNameIterator;
import org.apache.commons.discovery.resource.DiscoverResources;
import org.apache.commons.discovery.resource.names.DiscoverNamesInFile;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.SimpleLog;
import org.xml.sax.SAXException;

/**
 * Representation of the configuration file data.
 */
public class ConfigurationData
               implements ListModel, ConfigurationDataPart, Cloneable
{
   /**
    * Version ID.
    */
   private static final long serialVersionUID = 2830219712435099860L;

   /**
    * Output directory name.
    * <br><b>Initialization:</b> empty string<br>
    */
   private String outDir = "";

   /**
    * Template directory name.
    * <br><b>Initialization:</b> empty string<br>
    */
   private String templDir = "";

   /**
    * Title of the course linking to this converter run.
    * <br><b>Initialization:</b> empty string<br>
    */
   private String title = "";

   /**
    * Languages where the converted stuff should be rendered (overriding the
    * language/translation settings in the manifest).
    * <br><b>Initialization:</b> <code>null</code> (let manifest decide)<br>
    */
   private LanguageCode defaultLanguage = null;

   /**
    * Languages where the converted stuff should be rendered (using the
    * language/translation settings in the manifest).
    * <br><b>Initialization:</b> <code>null</code> (let manifest decide)<br>
    */
   private LanguageCode languageDefault = null;

   /**
    * The list of manifests to process.
    * <br><b>Initialization:</b> empty list<br>
    */
   private ArrayList manifests = new ArrayList();

   /**
    * The list of type-specific configurations to use.
    * <br><b>Initialization:</b> empty list<br>
    */
   private Vector childConfigs = new Vector();

   /**
    * Check if files to include are outside the manifest/web root directory?
    * <br><b>Initialization:</b> <code>false</code><br>
    */
   private boolean checkOutsideBasedir = false;

   /**
    * Check if files to include do exist?
    * <br><b>Initialization:</b> <code>true</code><br>
    */
   private boolean checkFilesExist = true;

   /**
    * Zip up the rendered files?
    * <br><b>Initialization:</b> <code>false</code><br>
    */
   private boolean zipFiles = false;

   /**
    * Zip up the rendered resources of ALL manifests?
    * <br><b>Initialization:</b> <code>false</code><br>
    */
   private boolean zipAll = false;

   /**
    * Automatically load the zipped file?
    * <br><b>Initialization:</b> <code>true</code><br>
    */
   private boolean autoLoad = true;

   /**
    * Registered list listeners.
    * <br><b>Initialization:</b> empty set<br>
    */
   private Set listeners = new HashSet();

   /**
    * Known metadata pages.
    */
   private transient Set metadataPages = null;
   
   /**
    * Resource where ConfigurationData sub-parts are listed.
    */
   private static final String CONFIG_SUBPART_RESOURCE_FILE = "resources/CPSConverter.ConfigurationParts";


   /**
    * Generate an empty configuration data block.
    * The configuration subparts are discovered from the resource file
    * listing their class names.
    */
   public ConfigurationData()
   {
      //First, scan resources for the configurationPart classes
      DiscoverResources   discover = new DiscoverResources();
      // The class names are read from the subpart resource file as found through the thread's
      // context class loader.
      discover.addClassLoader(Thread.currentThread().getContextClassLoader());
      DiscoverNamesInFile discoverClasses =
         new DiscoverNamesInFile(discover);

      ResourceNameIterator   iter;
      iter = discoverClasses.findResourceNames(CONFIG_SUBPART_RESOURCE_FILE);

      Class   subPartClass;
      while(iter.hasNext())
      {
         String   className = iter.nextResourceName();
         try
         {
            subPartClass = Class.forName(className);

            //Now, create instance
            if(ConfigurationDataPart.class.isAssignableFrom(subPartClass))
            {
               ConfigurationDataPart   part =
                  (ConfigurationDataPart) subPartClass.newInstance();
               // addSubPart keeps one part per class, so a class listed more than once ends up as
               // a single, later instance.
               addSubPart(part);
            }
            //else: somebody else's responsibility
         }
         catch(ClassNotFoundException ex)
         {
            LogFactory.getLog(getClass()).error(
               "Could not load configuration subpart class " + className);
         }
         catch(InstantiationException ex)
         {
            LogFactory.getLog(getClass()).error(
               "Could not create object of configuration subpart class " +
               className);
         }
         catch(IllegalAccessException ex)
         {
            LogFactory.getLog(getClass()).error(
               "Could not access configuration subpart class " + className);
         }
      }
      // metadataPages starts as null, so it must be created here before addMetadataPage can be
      // used.
      clearMetadataPages();
   }   //Constructor()


   /**
    * Clear and initialize the list of known metadata pages.
    * Stored with HashSet and equals of MetadataPage.
    */
   public void clearMetadataPages()
   {
      metadataPages = new HashSet();
      // The ID counter is reset together with the new, empty set of known pages.
      MetadataPage.resetUniqueID();
   }   //clearMetadataPages()


   /**
    * Add a metadata page and set its unique ID.
    * @param title Title to display in selection boxes.
    * @param metadata Metadata descriptions in any language.
    * @return Stored metadata (with unique ID); either the same instance or
    *    a previous, identical instance.
    */
   public MetadataPage addMetadataPage(String title, Metadata[] metadata)
   {
      // Null and empty input is rejected before a page is built, so every stored page has a title
      // and at least one Metadata entry.
      if(title == null || title.length() < 1)
         throw new IllegalArgumentException("Title required!");
      if(metadata == null || metadata.length < 1)
         throw new IllegalArgumentException("Metadata pages required!");
      MetadataPage mdPage = new MetadataPage(title, metadata);
      MetadataPage res = null;
      //Check whether an equal page is already known
      if(metadataPages.contains(mdPage))
      {
         //Page already exists: search the stored instance
         Iterator iter = metadataPages.iterator();
         MetadataPage   cur;
         while(res == null && iter.hasNext())
         {
            cur = (MetadataPage) iter.next();
            if(cur.equals(mdPage))
               res = cur;
         }
      }
      else
      {
         //New page
         metadataPages.add(mdPage);
         // Only newly stored pages receive an ID; a page equal to a known one never gets its own.
         mdPage.setUniqueID();
         res = mdPage;
      }   //if(page already exists) else
      return res;
   }   //addMetadataPage(String, Metadata[])


   /**
    * Get the known metadata pages.
    * @return Defined metadata pages.
    */
   public Set getMetadataPages()
   {
      return metadataPages;
   }   //getMetadataPages()


   /**
    * Should the zipped file be automatically loaded?
    * @param autoLoad Automatically load a zipped file?
    */
   public void setAutoLoad(boolean autoLoad)
   {
      this.autoLoad = autoLoad;
   }   //setAutoLoad()


   /**
    * Should the zipped file be automatically loaded?
    * @return Automatically load a zipped file?
    */
   public boolean autoLoad()
   {
      return autoLoad;  
   }   //autoLoad()


   /**
    * Compute the default language for this configuration.
    * First, {@link #defaultLanguage} is returned, if not null; next,
    * {@link #languageDefault}.
    * @return The default language (may be <code>null</code>).
    */
   public LanguageCode getDefaultLanguage()
   {
      // The override from setDefaultLanguage wins. The fallback from setLanguageDefault is used
      // only when there is no override, and both may be null.
      LanguageCode   res = defaultLanguage;
      if(res == null)
         res = languageDefault;
      return res;
   }   //getDefaultLanguage()


   /**
    * Set the default language for this configuration, overriding the
    * manifest definitions.
    * @see #defaultLanguage
    */
   public void setDefaultLanguage(LanguageCode language)
   {
      if(language == null)
         defaultLanguage = null;
      else
         defaultLanguage = language;
   }   //setDefaultLanguage()


   /**
    * Set the default language for this configuration, overriding the
    * manifest definitions.
    * String version, used when parsing the configuration file.
    * @see #defaultLanguage
    */
   public void setDefaultLanguage(String language)
   {
      // A null or empty value clears the override.
      if(language == null || language.length() < 1)
         defaultLanguage = null;
      else
      {
         try
         {
            defaultLanguage = new LanguageCode(language);
         }
         catch(IllegalArgumentException ex)
         {
            // An unparseable code is logged and the previous override is kept.
            LogFactory.getLog("ConfigurationData").error(ex.getMessage());
         }
      }
   }   //setDefaultLanguage()


   /**
    * Set the default language for this configuration, if not defined in the
    * manifest.
    *
    * @param language     Default language.
    * @see #languageDefault
    */
   public void setLanguageDefault(LanguageCode language)
   {
      languageDefault = language;
   }   //setLanguageDefault()


   /**
    * Find the configuration for a converter.
    *
    * @param config    Converter class.
    * @return The specific configuration (possibly newly created).
    * @throws IllegalArgumentException If the parameter is unknown or no subclass of ConfigurationDataPart.
    */
   public ConfigurationDataPart getChildConfig(Class config)
   {
      ConfigurationDataPart   res = null;

      //Try to find class
      Iterator         it = childConfigs.iterator();
      while(res == null && it.hasNext())
      {
         Object   cur = it.next();
         // The match is on the exact runtime class; an instance of a subclass does not satisfy a
         // request for its superclass, nor the other way round.
         if(cur.getClass().equals(config))
            res = (ConfigurationDataPart) cur;
      }

      //If not found, create new object - lazy initialization...
      if(res == null)
      {
         // Every failure, including a class that is not a ConfigurationDataPart, is caught below
         // and rethrown as IllegalArgumentException with the "could not be created" message. The
         // new part is registered through addSubPart, so later calls return the same instance and
         // its parent is this object.
         try
         {
            Object   o = config.newInstance();
            if(! (o instanceof ConfigurationDataPart))
               throw new IllegalArgumentException("Class " + config.getName() +
                  " is not a ConfigurationDataPart!");
            res = (ConfigurationDataPart) o;
            addSubPart(res);
         }
         catch(Throwable e)
         {
            throw new IllegalArgumentException("Class " + config.getName() +
               " could not be created: " + e);
         }
      }   //if(not found)

      return res;
   }   //getChildConfig()


   /**
    * Get an iterator over the specific configurations used for this
    * conversion.
    * @return Iterator over the ConfigurationDataPart implementations used.
    * @see #getChildConfig(Class)
    */
   public Iterator childConfigIterator()
   {
      return childConfigs.iterator();
   }   //childConfigIterator()


   /**
    * Should files outside the web directory be checked for?
    */
   public boolean checkOutsideBasedir()
   {
      return checkOutsideBasedir;
   }   //checkOutsideBasedir()


   /**
    * Set if files outside the web directory should be checked for.
    */
   public void setCheckOutsideBasedir(boolean checkOutsideBasedir)
   {
      this.checkOutsideBasedir = checkOutsideBasedir;
   }   //setCheckOutsideBasedir()


   /**
    * Should references be checked before attaching resources?
    */
   public boolean checkFilesExist()
   {
      return checkFilesExist;
   }   //checkFilesExist()


   /**
    * Set if references should be checked before attaching resources.
    */
   public void setCheckFilesExist(boolean checkFilesExist)
   {
      this.checkFilesExist = checkFilesExist;
   }   //setCheckFilesExist


   /**
    * Should rendered files be zipped?
    */
   public boolean zipFiles()
   {
      return zipFiles;
   }   //zipFiles()


   /**
    * Set if rendered files should be zipped into one package.
    */
   public void setZipFiles(boolean zipFiles)
   {
      this.zipFiles = zipFiles;
   }   //setZipFiles()


   /**
    * Should rendered files of ALL manifests be zipped?
    */
   public boolean zipAll()
   {
      return zipAll;
   }   //zipAll()


   /**
    * Set if rendered files should be zipped across all manifests into one
    * package.
    */
   public void setZipAll(boolean zipAll)
   {
      this.zipAll = zipAll;
   }   //setZipAll()


   /**
    * Set the output directory for the conversion.
    */
   public void setOutputDir(String outputDir)
   {
      // A null value throws NullPointerException. The value is trimmed and gets a trailing
      // separator unless it is empty; for example, " out " becomes "out/" where the separator is
      // "/". An empty value stays empty.
      String   dir = outputDir.trim();
      if(! (dir.endsWith(File.separator)) && dir.length() > 0)
         outDir = dir + File.separator;
      else
         outDir = dir;
   }   //setOutputDir()

   
   /**
    * Get the output directory for the conversion.
    */
   public String getOutputDir()
   {
      return outDir;
   }   //getOutputDir()

   
   /**
    * Set the global template directory for the conversion.
    */
   public void setTemplateDir(String templateDir)
   {
      // Same normalization as setOutputDir: trim, then add a separator unless empty.
      String   dir = templateDir.trim();
      if(! (dir.endsWith(File.separator)) && dir.length() > 0)
         templDir = dir + File.separator;
      else
         templDir = dir;
   }   //setTemplateDir()

   
   /**
    * Get the global template directory for the conversion.
    */
   public String getTemplateDir()
   {
      return templDir;
   }   //getTemplateDir()

   
   /**
    * Set the title of the course being converted.
    */
   public void setTitle(String newTitle)
   {
      title = newTitle;
   }   //setTitle()

   
   /**
    * Get the title of the course being converted.
    */
   public String getTitle()
   {
      return title;
   }   //getTitle()

   
   /**
    * Write contents as XML to the specified buffer.
    */
   public void toXML(StringBuffer out)
   {
      out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      out.append("<cf:CPS-Converter-Configuration configVersion=\"1.1\"");
      out.append(" checkFiles=\"" + (checkFilesExist? "true": "false") +
         "\"");
      out.append(" zipFiles=\"" + (zipFiles? "true": "false") + "\"");
      out.append(" zipAll=\"" + (zipAll? "true": "false") + "\"");
      out.append(" autoLoad=\"" + (autoLoad? "true": "false") + "\"");
      out.append(" checkOutsideBasedir=\"" +
         (checkOutsideBasedir? "true": "false") + "\"");
      out.append(
         " xmlns:cf=\"http://www.fim.uni-linz.ac.at/Emerald/Konverter/ConfigurationFile\">\n");

      out.append("<configurationparts>\n");
      // Subparts are written in list order inside configurationparts, the element their own
      // parsing rules are registered under.
      Iterator   it = childConfigs.iterator();
      while(it.hasNext())
      {
         ((ConfigurationDataPart)it.next()).toXML(out);
      }
      out.append("</configurationparts>\n");
      // Only the overriding language is written; languageDefault is never saved.
      if(defaultLanguage != null)
         out.append("<defaultLanguage>" + defaultLanguage + "</defaultLanguage>\n");
      out.append("<title>" + toXML(title) + "</title>\n");
      out.append("<templateDirectory>" + toXML(toDir(templDir)) +
         "</templateDirectory>\n");
      out.append("<outputDirectory>" + toXML(toDir(outDir)) +
         "</outputDirectory>\n");
      out.append("<manifests>\n");
      for(ListIterator iter = manifests.listIterator(); iter.hasNext(); )
      {
         ManifestData   cur = (ManifestData)iter.next();
         out.append("<manifest><path>" + toXML(cur.getPath()) + "</path>");
         // Null or empty contents page and organization values are left out of the output.
         if(cur.getContentsPage() != null && cur.getContentsPage().length() > 0)
            out.append("<contentsPage>" + toXML(cur.getContentsPage()) +
               "</contentsPage>");
         if(cur.getOrganizationToRender() != null &&
            cur.getOrganizationToRender().length() > 0)
            out.append("<organizationToRender>" +
               toXML(cur.getOrganizationToRender()) + "</organizationToRender>");
         out.append("</manifest>\n");
      }
      out.append("</manifests>\n</cf:CPS-Converter-Configuration>\n");
   }   //toXML(StringBuffer)


   /**
    * Append a trailing separator if needed.
    */
   private String toDir(String dir)
   {
      String   res = dir.trim();
      // Running this again is harmless: a value that already ends with a separator is unchanged,
      // and an empty value stays empty.
      if(! (res.endsWith(File.separator)) && res.length() > 0)
         res = res + File.separator;
      return res;
   }   //toDir()

   
   /**
    * Replace XML special characters by entities.
    */
   protected String toXML(String text)
   {
      String   res = text;
      // Ampersands must be replaced first, or the "&" inside "&lt;" and "&gt;" would be escaped a
      // second time. For example, "a<b&c" becomes "a&lt;b&amp;c". The patterns are regular
      // expressions, but these three characters have no special meaning in them.
      res = res.replaceAll("&", "&amp;");
      res = res.replaceAll("<", "&lt;");
      res = res.replaceAll(">", "&gt;");
      return res;
   }   //toXML()


   /**
    * Parse specified stream, using default rules without any customization
    * (assumes empty data structure, i.e. rules can only be defined once).
    * @param in Input in XML format.
    */
   public void parse(InputStream in) throws IOException, SAXException
   {
      Digester          digester = new Digester();
      SimpleLog log = new SimpleLog("ConfigurationData");
      log.setLevel(SimpleLog.LOG_LEVEL_ERROR);
      digester.setLogger(log);
      // Namespace awareness is needed because the rules are bound to the configuration namespace
      // URI.
      digester.setNamespaceAware(true);
      digester.setValidating(true);
      
      // The schema is looked up through this class's class loader. Only if it is missing is the
      // parser asked to validate against the schemaLocation in the document. If the parser lacks
      // that feature, validation is switched off.
      URL   url = getClass().getClassLoader().getResource("schemata/ConfigurationFile.xsd");
      if(url != null)
         digester.setSchema(url.toString());
      else
      {
         //Try generic way - might work if schemaLocation is set
         try
         {
            digester.setFeature("http://apache.org/xml/features/validation/schema",
               true);
         }
         catch(ParserConfigurationException ex)
         {
            //Don't validate...
            log.error(Resources.getMessage("guiconvert.configurationfile.schemaMissing"));   //$NON-NLS-1$
            digester.setValidating(false);
         }
      }

      //Do not resolve external entities
      try
      {
         // External general and parameter entities are switched off so the file cannot pull in
         // other resources. A parser without these features is used as it is.
         digester.setFeature("http://xml.org/sax/features/external-general-entities",
            false);
         digester.setFeature("http://xml.org/sax/features/external-parameter-entities",
            false);
      }
      catch(Exception ex)
      {
         //Parser does not support these features
      }
      // This object is the root of the Digester stack. The attribute and call-method rules
      // therefore act on it, and addManifest receives the ManifestData created for each manifest
      // element.
      digester.push(this);

      addDigesterRules("", digester);

      //Parse the configuration file.
      digester.parse(in);
      // addManifest sends no notification, so one notification follows once the whole file has
      // been read.
      notifyListeners();
   }   //parse()


   /**
    * Set if references should be checked before attaching resources.
    * String version for parsing the configuration file.
    * @param check Check value (<code>true</code> or <code>1</code> vs. anything else),
    */
   public void setCheckFiles(String check)
   {
      // Only "true" in any letter case, or "1", gives true; "yes", "0" and every other value give
      // false. A null value throws NullPointerException.
      checkFilesExist = (check.equalsIgnoreCase("true") || check.equals("1"));
   }


   /**
    * Set check if files to include are outside the manifest/web root directory.
    * String version for parsing the configuration file.
    * @param check Check value (<code>true</code> or <code>1</code> vs. anything else),
    */
   public void setCheckOutsideBasedir(String check)
   {
      // Same parsing rule as setCheckFiles.
      checkOutsideBasedir = (check.equalsIgnoreCase("true") || check.equals("1"));
   }


   /**
    * Set if automatic loading should be used.
    * String version for parsing the configuration file.
    * @param load Load value (<code>true</code> or <code>1</code> vs. anything else),
    */
   public void setAutoLoad(String load)
   {
      // Same parsing rule as setCheckFiles.
      autoLoad = (load.equalsIgnoreCase("true") || load.equals("1"));  
   }


   /**
    * Set if rendered files should be zipped.
    * String version for parsing the configuration file.
    */
   public void setZipFiles(String zip)
   {
      // Same parsing rule as setCheckFiles.
      zipFiles = (zip.equalsIgnoreCase("true") || zip.equals("1"));
   }


   /**
    * Set if rendered files of all manifests should be zipped.
    * String version for parsing the configuration file.
    */
   public void setZipAll(String zipAll)
   {
      // Same parsing rule as setCheckFiles.
      this.zipAll = (zipAll.equalsIgnoreCase("true") || zipAll.equals("1"));
   }


   /**
    * Append a manifest to the list of manifests to process.
    * @param manifestName Manifest to add.
    */
   public void addManifest(ManifestData manifestName)
   {
      manifests.add(manifestName);
   }   //addManifest()


   /**
    * Add a ListDataListener to update its contents.
    * @param l Listener to register.
    */
   public void addListDataListener(ListDataListener l)
   {
      listeners.add(l);
   }   //addListDataListener()


   /**
    * Get the element at the specified index (used in GUI lists).
    * @param index Index of object to fetch; L[0] = first element.
    * @return Requested object, but cast as Object.
    */
   public Object getElementAt(int index)
   {
      return manifests.get(index);
   }   //getElementAt()


   /**
    * Get the current list size (used in GUI lists).
    * @return Current list size.
    */
   public int getSize()
   {
      return manifests.size();
   }   //getSize()


   /**
    * Remove the specified listener.
    * @param l Listener to remove.
    */
   public void removeListDataListener(ListDataListener l)
   {
      listeners.remove(l);
   }   //removeListDataListener()

   
   /**
    * Notify all listeners of a change.
    */
   private void notifyListeners()
   {
      Iterator    iter = listeners.iterator();
      while(iter.hasNext())
      {
         ListDataListener   l = (ListDataListener) iter.next();
         // A single CONTENTS_CHANGED event covers the range 0 to the current size instead of
         // naming specific rows.
         l.contentsChanged(new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED,
            0, manifests.size()));
      }
   }   //notifyListeners()

   
   /**
    * Get the ManifestData element at the specified index.
    * @param index Index of object to fetch; L[0] = first element.
    * @return Requested manifest.
    */
   public ManifestData getManifest(int index)
   {
      ManifestData   res = null;
      // Valid indexes run from 0 to size-1, so an empty list rejects every index.
      if(index < 0 || index >= manifests.size())
         throw new IllegalArgumentException("Illegal index" + index +
            ": must be between 0 and " + (manifests.size()-1) + "!");
      res = (ManifestData) manifests.get(index);
      return res;
   }   //getManifest()


   /**
    * Replace the specified ManifestData element at the specified index.
    * @param index Index of object to replace; L[0] = first element.
    * @param data Data to replace the manifest with (must not be null).
    */
   public void setManifest(int index, ManifestData data)
   {
      if(data == null)
         throw new IllegalArgumentException("Manifest must be provided!");
      if(index < 0 || index >= manifests.size())
         throw new IllegalArgumentException("Illegal index:" + index +
            " must be between 0 and " + (manifests.size()-1) + "!");
      manifests.set(index, data);
      notifyListeners();
   }   //setManifest()


   /**
    * Insert a ManifestData element at the specified index.
    * @param index Index of object to insert at; L[0] = first element.
    * @param data Data to insert.
    */
   public void insertManifest(int index, ManifestData data)
   {
      // An index equal to the size is allowed and appends the manifest.
      if(index < 0 || index > manifests.size())
         throw new IllegalArgumentException("Illegal index " + index +
            ": must be between 0 and " + manifests.size() + "!");
      manifests.add(index, data);
      notifyListeners();
   }   //insertManifest()


   /**
    * Remove the ManifestData element at the specified index.
    * @param index Index of object to remove; L[0] = first element.
    */
   public void removeManifest(int index)
   {
      if(index < 0 || index >= manifests.size())
         throw new IllegalArgumentException("Illegal index " + index +
            ": must be between 0 and " + (manifests.size()-1) + "!");
      manifests.remove(index);
      notifyListeners();
   }   //removeManifest()


   /**
    * Get an array with all manifests.
    * @return All ManifestData objects in an array.
    */
   public ManifestData[] getManifestArray()
   {
      // The array is new, so later changes to the list do not affect it, but it holds the same
      // ManifestData objects.
      ManifestData[] res = new ManifestData[manifests.size()];
      for(int i = 0; i < manifests.size(); i++)
         res[i] = (ManifestData) manifests.get(i);
      return res;
   }   //getManifestArray()


   /**
    * Test main method.
    * <br>With one parameter: The file name to check; will parse the file and 
    * dump it to <code>System.out</code> afterwards.
    */
   public static void main(String[] args)
   {
      System.out.println(
         "Testing ConfigurationData\n" +
         "(c) 2003 by Jane Doe for\n" +
         "    FIM - Institute for Information Processing and Microprocessor Technology\n" +
         "    Johannes Kepler University Linz\n\n");
      // Exit codes: 1 for a missing argument, 2 for an I/O error, 3 for an XML error.
      if(args.length != 1 || args[0].length() < 1)
      {
         System.out.println("Configuration file parameter missing!\n" +
                            "Usage: java at.jku.fim.CPSConverter.configuration.ConfigurationData " +
                            "<configuration file>\n");
         System.exit(1);
      }

      //Load configuration file.
      ConfigurationData   data = new ConfigurationData();
      try
      {
         data.parse(new FileInputStream(args[0]));
      }
      catch(IOException e)
      {
         System.out.println("IO error during parsing: " + e.toString());
         System.exit(2);
      }
      catch(SAXException e)
      {
         System.out.println("Error parsing XML data: " + e.toString());
         System.exit(3);
      }

      //Write it out again (to System.out)
      System.out.println("Data parsed successfully. Dumping content as XML:\n\n");
      StringBuffer   out = new StringBuffer();
      data.toXML(out);
      System.out.println(out.toString());
   }   //main()


   /**
    * Add the digester rules for parsing the configuration file.
    * The rules of all configuration subparts listed in the subpart resource
    * file are added by calling their static <code>addDigesterRules</code>
    * method via reflection.
    * @param context Rule context prefix.
    * @param digester Digester to add the rules to.
    */
   public static void addDigesterRules(String   context,
                                       Digester digester)
   {
      // All rules registered after this only match elements in the configuration namespace, which
      // is also the namespace toXML writes.
      digester.setRuleNamespaceURI("http://www.fim.uni-linz.ac.at/Emerald/Konverter/ConfigurationFile");
      
      // Attributes of the root element are applied to this object through setters named after
      // them; toXML writes checkFiles, zipFiles, zipAll, autoLoad and checkOutsideBasedir there.
      digester.addSetProperties("CPS-Converter-Configuration");
      digester.addCallMethod("CPS-Converter-Configuration/aggregationLevelForRoadmap", "setAggregationLevelForRoadmap", 0);
      digester.addCallMethod("CPS-Converter-Configuration/defaultLanguage", "setDefaultLanguage", 0);
      digester.addCallMethod("CPS-Converter-Configuration/title", "setTitle", 0);
      digester.addCallMethod("CPS-Converter-Configuration/templateDirectory", "setTemplateDir", 0);
      digester.addCallMethod("CPS-Converter-Configuration/outputDirectory", "setOutputDir", 0);

      //ManifestData
      digester.addObjectCreate("CPS-Converter-Configuration/manifests/manifest",
         (ManifestData.class));
      // Each finished ManifestData is passed to addManifest on the object beneath it, which is
      // this configuration.
      digester.addSetNext("CPS-Converter-Configuration/manifests/manifest",
         "addManifest");
      digester.addCallMethod(
         "CPS-Converter-Configuration/manifests/manifest/path", "setPath", 0);
      digester.addCallMethod(
         "CPS-Converter-Configuration/manifests/manifest/contentsPage",
         "setContentsPage", 0);
      digester.addCallMethod(
         "CPS-Converter-Configuration/manifests/manifest/organizationToRender",
         "setOrganizationToRender", 0);

      DiscoverResources   discover = new DiscoverResources();
      discover.addClassLoader(Thread.currentThread().getContextClassLoader());
      DiscoverNamesInFile discoverClasses =
         new DiscoverNamesInFile(discover);

      ResourceNameIterator   iter;
      iter = discoverClasses.findResourceNames(CONFIG_SUBPART_RESOURCE_FILE);

      Class   subPartClass;
      Method   method;
      while(iter.hasNext())
      {
         String   className = iter.nextResourceName();
         try
         {
            subPartClass = Class.forName(className);

            //Now, use reflection to add rules
            if(ConfigurationDataPart.class.isAssignableFrom(subPartClass))
            {
               // getDeclaredMethod only finds a method declared on the subpart class itself, not
               // an inherited one. Because invoke gets a null target, that method must be static.
               // Each subpart gets the configurationparts prefix, so its rules only match below
               // that element.
               method = subPartClass.getDeclaredMethod("addDigesterRules",
                  new Class[] { String.class, Digester.class });
               method.invoke(null,
                  new Object[] { "CPS-Converter-Configuration/configurationparts/",
                  digester });
            }
            //else: somebody else's responsibility
         }
         catch(ClassNotFoundException ex)
         {
            LogFactory.getLog(ConfigurationData.class).error(
               "Could not load configuration subpart class " + className);
         }
         catch(NoSuchMethodException ex)
         {
            LogFactory.getLog(ConfigurationData.class).error(
               "Method 'addDigesterRules' not found in configuration subpart class " + className);
         }
         catch(IllegalAccessException ex)
         {
            LogFactory.getLog(ConfigurationData.class).error(
               "Could not access configuration subpart class " + className);
         }
         catch(InvocationTargetException ex)
         {
            LogFactory.getLog(ConfigurationData.class).error(
               "Could not call 'addDigesterRules' for configuration subpart class " +
               className + ": " + ex.getMessage());
         }
         catch(Exception e)
         {
            // Every failure is logged for its class and the scan goes on, so one broken subpart
            // does not keep the other subparts from adding their rules.
            LogFactory.getLog(ConfigurationData.class).error(
               "Error creating rules for configuration subpart class " + className +
               ": " + e.toString());
         }
      }   //Scan for configuration extensions
   }   //addDigesterRules(String, Digester)


   /**
    * Get the parent (this is the top level).
    * @return Null (top level)
    * @see at.jku.fim.CPSConverter.configuration.ConfigurationDataPart#getParentPart()
    */
   public ConfigurationDataPart getParentPart()
   {
      return null;
   }   //getParentPart()


   /**
    * Add a configuration subpart.
    * If a subpart of that class already exists, it is replaced!
    * @param part Converter specializations.
    * @exception NullPointerException Empty value given.
    * @see at.jku.fim.CPSConverter.configuration.ConfigurationDataPart#addSubPart(ConfigurationDataPart)
    */
   public void addSubPart(ConfigurationDataPart part)
   {
      //Find it -> replace, else add to "end"
      boolean found = false;
      for(int i = 0; ! found && i < childConfigs.size(); i++)
      {
         // Parts are matched by their exact class, so at most one part per class is kept. A
         // replacement takes the old part's position, which also keeps the order in which toXML
         // writes the parts.
         if(childConfigs.get(i).getClass().equals(part.getClass()))
         {
            // The old part is detached by clearing its parent before the new part takes its slot.
            found = true;
            
            //Replace --> unset parent of the old part
            ((ConfigurationDataPart)childConfigs.get(i)).setParent(null);
            childConfigs.set(i, part);
         }
      }   //Scan

      if(! found)
         childConfigs.add(part);   //Append

      //Set parent...
      part.setParent(this);
   }   //addSubPart()


   /**
    * Set the parent data object.
    * Not allowed for the top level part.
    * Use <code>addSubPart</code> to set a parent.
    * @param parent Parent for the subpart.
    * @see #addSubPart(ConfigurationDataPart)
    * @exception IllegalStateException Always (top level).
    * @see at.jku.fim.CPSConverter.configuration.ConfigurationDataPart#setParent(ConfigurationDataPart)
    */
   public void setParent(ConfigurationDataPart parent)
   {
      // The top-level part never has a parent; getParentPart returns null, and parents are only
      // set on subparts through addSubPart.
      throw new IllegalStateException("This is the top level part!");
   }   //setParent()


   /**
    * Create a copy of this object.
    * Copies manifests and subparts.
    * @return Clone of the object
    * @see at.jku.fim.CPSConverter.configuration.ConfigurationDataPart#copy()
    */
   public ConfigurationDataPart copy()
   {
      //First, copy "simple" attributes
      ConfigurationData   res = null;
      try
      {
         // Object.clone makes a shallow copy: strings, flags, languages, the listener set and the
         // metadata page set are shared with the copy. Only manifests and subparts get new
         // collections below.
         res = (ConfigurationData) super.clone();
      }
      catch(CloneNotSupportedException ex)
      {
         //Cannot happen - cloneable is implemented
      }

      //Now, copy non-simple objects (i.e. objects themselves) also
      res.manifests = new ArrayList();
      Iterator   iter = manifests.iterator();
      while(iter.hasNext())
         res.manifests.add(((ManifestData)iter.next()).copy());

      //Subparts - copy
      res.childConfigs = new Vector();
      // Each subpart is duplicated through its own copy().
      iter = childConfigs.iterator();
      while(iter.hasNext())
         res.addSubPart(((ConfigurationDataPart)iter.next()).copy());

      return res;
   }   //copy()


   /**
    * Create a configuration panel.
    * @return Panel for the configuration data.
    */
   public ConfigurationPanel getPanel()
   {
      return new ConverterConfigurationPanel();
   }   //getPanel()

}   //class ConfigurationData
