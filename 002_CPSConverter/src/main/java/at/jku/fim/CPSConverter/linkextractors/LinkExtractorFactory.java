/*
 * Loads every link extractor class named in the resources/LinkExtractors resource and runs them
 * over a set of files to gather all files reachable through references. getInstance lazily builds
 * one shared factory, whose constructor discovers and instantiates the extractors. The public
 * extractLinks applies each extractor in turn to the growing map. The private extractLinks runs a
 * worklist crawl in which every newly found file is itself scanned by the same extractor,
 * optionally under a progress dialog.
 */
package at.jku.fim.CPSConverter.linkextractors;

import at.jku.fim.CPSConverter.ReferenceWrapper;
import at.jku.fim.CPSConverter.util.ProgressDialog;
import at.jku.fim.CPSConverter.util.Resources;

import java.awt.Dialog;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.discovery.ResourceNameIterator;
import org.apache.commons.discovery.resource.DiscoverResources;
import org.apache.commons.discovery.resource.names.DiscoverNamesInFile;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LinkExtractorFactory
{
    private static LinkExtractorFactory instance = null;
    
    private static final String LINK_EXTRACTOR_RESOURCE_FILE =
        "resources/LinkExtractors";
    
    /**
     * Extractor instances in discovery order; each is reused on every run, so its base directory
     * is set again per run.
     */
    private Vector extractors = new Vector();

    /**
     * Class names come from the resource found through this class's loader. A name that is not a
     * LinkExtractor is skipped silently, and one that fails to load or instantiate (newInstance
     * needs an accessible no-argument constructor) is logged and skipped.
     */
    protected LinkExtractorFactory()
    {
        DiscoverResources discover = new DiscoverResources();
        
        discover.addClassLoader(this.getClass().getClassLoader());
        
        DiscoverNamesInFile discoverClasses =
            new DiscoverNamesInFile(discover);
        
        ResourceNameIterator iter =
            discoverClasses.findResourceNames(LINK_EXTRACTOR_RESOURCE_FILE);
        
        while (iter.hasNext())
        {
            String res = iter.nextResourceName();
            
            try
            {
                Class clazz = this.getClass().getClassLoader().loadClass(res);
                
                if (LinkExtractor.class.isAssignableFrom(clazz))
                {
                    extractors.add(clazz.newInstance());
                }
            }
            catch (Exception e)
            {
                LogFactory.getLog("LinkExtractorFactory").error(e.toString());
            }
        }
    }
    
    /**
     * log must not be null, since log.info is called on it directly. The caller's map is cloned
     * shallowly, so no entries are added to or removed from it, but wrappers it holds can gain
     * referrers. Each extractor starts from the map left by the previous one, so files found by
     * one extractor are scanned by the later ones.
     */
    public HashMap extractLinks(Log log, String baseDir, HashMap referencedFiles,
        boolean showProgressDialog)
    {
        HashMap references = (HashMap) referencedFiles.clone();
        
        log.info(Resources.getMessage(
            "guiconvert.references.gathering.within"));
        
        Iterator it = extractors.iterator();
        
        while (it.hasNext())
        {
            LinkExtractor extractor = (LinkExtractor) it.next();
            
            extractor.setBaseDirectory(baseDir);
            
            extractLinks(log, extractor, references, showProgressDialog);
        }
        
        return references;
    }
    
    private void extractLinks(Log log, LinkExtractor extractor, HashMap referencedFiles,
        boolean showProgressDialog)
    {
        ProgressDialog dlg = null;
        
        if (showProgressDialog)
        {
            // The dialog's owner is the log itself when the log is a Dialog.
            dlg = new ProgressDialog((log instanceof Dialog ? (Dialog) log : null),
                Resources.getMessage(
                    "guiconvert.references.gathering.extractingWith",
                    extractor.getName()),
                Resources.getMessage(
                    "guiconvert.references.gathering.extractingFromFile"));
        
            dlg.setUpperBound(referencedFiles.size());
            
            dlg.setVisible(true);
        }
        
        // tmp holds the files still to scan and referencedFiles those already scanned; the loop
        // moves one entry at a time from the first to the second.
        HashMap tmp = (HashMap) referencedFiles.clone();
        
        referencedFiles.clear();
        
        HashMap found = null;
        
        while (tmp.size() > 0)
        {
            ReferenceWrapper cur =
                (ReferenceWrapper) tmp.remove(tmp.keySet().iterator().next());
            
            // Registering cur before scanning means a page that links to itself only gains a
            // referrer instead of being queued again, so each filename is scanned at most once.
            referencedFiles.put(cur.getFilename(), cur);
            
            if (dlg != null)
            {
                dlg.setInfoText(cur.getFilename());
            }
            
            found = extractor.extractLinks(log, cur.getFilename());
            
            if (dlg != null)
            {
                dlg.setCurrentValue(referencedFiles.size());
            }
            
            Iterator foundIter = found.values().iterator();
            
            while (foundIter.hasNext())
            {
                ReferenceWrapper curFound = (ReferenceWrapper) foundIter.next();

                ReferenceWrapper curref =
                    (ReferenceWrapper) referencedFiles.get(
                        curFound.getFilename());

                // Unscanned targets are queued, merging with any queued entry of the same name;
                // already scanned ones just gain the new referrers.
                if (curref == null)
                {
                    addReferenceWrapper(tmp, curFound);
                }
                else
                {
                    curref.addReferences(curFound.getReferencesVector());
                }
            }
            
            if (dlg != null)
            {
                // The bound grows as the crawl discovers files: 3 starting files where the first
                // yields 2 new ones give value 1 and bound 5.
                dlg.setUpperBound(tmp.size() + referencedFiles.size());
            }
        }
        
        if (dlg != null)
        {
            dlg.setVisible(false);
            
            dlg.dispose();
        }
    }
    
    private void addReferenceWrapper(HashMap collection, ReferenceWrapper ref)
    {
        ReferenceWrapper tmp =
            (ReferenceWrapper) collection.get(ref.getFilename());
                    
        if (tmp == null)
        {
            collection.put(ref.getFilename(), ref);
        }
        else
        {
            tmp.addReferences(ref.getReferencesVector());
        }
    }
    
    /**
     * Synchronized so that concurrent first calls build only one factory, which runs discovery
     * once.
     */
    public synchronized static LinkExtractorFactory getInstance()
    {
        if (instance == null)
        {
            instance = new LinkExtractorFactory();
        }
        
        return instance;
    }
}
