/*
 * Drives the conversion of parsed manifests into an HTML site by running every HTML template in
 * the template directory through a series of renderers. doConvert parses all manifests first and
 * stops at the first parse error. After that, an optional index pass, the page-rendering pass and
 * an optional reference-collecting pass each walk the same templates with a different
 * ManifestRenderer. Each rendered output path is recorded in the shared References object, which
 * later copies static files, checks referenced files and builds a ZIP archive. Template file names
 * decide the output: one page per manifest, one per metadata page, or one global page.
 */
package at.jku.fim.CPSConverter;

import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.ManifestData;
import at.jku.fim.CPSConverter.configuration.MetadataPage;
import at.jku.fim.CPSConverter.index.IndexCollector;
import at.jku.fim.CPSConverter.index.IndexData;
import at.jku.fim.CPSConverter.util.Resources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * Convert XML manifests into HTML files with a specified renderer.
 */
public class Converter {

  /** Template directory */
  protected final static String CONVERTER_TEMPLATES = "ConverterFiles";

  /** Configuration data */
  private ConfigurationData configData;

  /** Logging facility */
  private Log log;

  /** show GUI dialogs? (or only log to system out) */
  private boolean showGUI = true;

  /** References manager */
  private References references;

  /**
   * C'tor
   */
  public Converter(ConfigurationData configData, Log log, boolean showGUI) {
    // The configuration is shared with every renderer and with References; it must not be null,
    // since its manifest array is read below.
    this.configData = configData;
    this.log = log;
    // A null log is allowed and replaced by one named after this class, so later code can log
    // without checks.
    if (this.log == null)
      this.log = LogFactory.getLog(getClass());
    this.showGUI = showGUI; 

    // References is built once, so files recorded during all passes of doConvert accumulate in one
    // object.
    references = new References(configData.getManifestArray(), configData);
  }

  /**
   * Convert the input files to HTML
   */
  public void doConvert() {
    // Parse XML manifest
    // -------------------------------------------------------------------------
    for (int i = 0; i < configData.getSize(); i++) {
      ManifestData cur = configData.getManifest(i);

      log.info(Resources.getMessage("guiconvert.main.parsingManifest", cur.getPath()));
      try {
          // Parse first, because the default base is derived from the parsed manifest. Without a
          // base, the URI of the manifest's directory becomes the base, e.g.
          // "/course/imsmanifest.xml" gives "file:/course/".
          cur.doParse(log);
          // set default base
          if (cur.getManifest().getBase() == null)
            cur.getManifest()
                .setBase(new File(cur.getPath()).getAbsoluteFile().getParentFile().toURI().toString());
      } catch (IOException e) {
        log.error(Resources.getMessage("guiconvert.main.parsingIOError", cur.getPath()), e);
        // Returning here aborts the whole conversion: manifests after the failing one are not
        // parsed, and no index, pages, copies or ZIP are produced.
        return;
      } catch (SAXException e) {
        log.error(Resources.getMessage("guiconvert.main.parsingXMLError", cur.getPath()), e);
        return;
      }
      log.info(Resources.getMessage("guiconvert.main.manifestParsed", cur.getPath()));
    }

    // Index creation
    // -------------------------------------------------------------------------
    if (((IndexData) configData.getChildConfig(IndexData.class)).doCreateIndex()) {
      ((IndexData) configData.getChildConfig(IndexData.class)).startNewIndex();
      // Runs before page rendering, so whatever the collector records in the index already exists
      // when HTMLManifestRenderer renders the pages; the index is fetched after startNewIndex, so
      // the collector gets the one just started.
      ManifestRenderer renderer = new IndexCollector(configData, log, 
                                    ((IndexData) configData.getChildConfig(IndexData.class)).getIndex());
      convertTemplates(renderer, 
                       Resources.getMessage("guiconvert.main.indexerTemplateStart"));
    }
    
    // Create output pages
    // ------------------------------------------------------------------------
    configData.clearMetadataPages();

    // Render all index pages
    HTMLManifestRenderer renderer = new HTMLManifestRenderer(configData, log);
    // Ordinary templates are rendered before metadata templates, because the metadata page list
    // was cleared just above; convertMetadataTemplates therefore sees only pages recorded while
    // these templates were rendered.
    convertTemplates(renderer, Resources.getMessage("guiconvert.main.renderTemplateStart"));
    convertMetadataTemplates(renderer, Resources.getMessage("guiconvert.main.renderTemplateStart"));

    // show info message
    log.info(Resources.getMessage("guiconvert.main.mainWebpagesCreated"));

    // Now copy all references to the output directory
    // -------------------------------------------------------------------------
    references.copyStaticFiles(log, "");
    
    // show info message
    log.info(Resources.getMessage("guiconvert.main.staticFilesCopied"));

    // The templates are walked a third time with a ReferenceCollector only when references are
    // needed: to check for files outside the base directory, to check that files exist, or to zip
    // a selection of files rather than everything.
    if (configData.checkOutsideBasedir() || configData.checkFilesExist()
        || (configData.zipFiles() && ! configData.zipAll())) {
      // Find all files which could be referenced
      convertTemplates(
          new ReferenceCollector(configData, log, references),
          Resources.getMessage("guiconvert.main.referenceTemplateStart"));
      // Gathering runs only after the collector pass has recorded references, and checking runs
      // after gathering.
      references.gatherReferencedFiles(log, showGUI);
      references.checkFiles(log, showGUI);
    }

    // Create a ZIP Archive if necessary
    if (configData.zipFiles()) {
      // The archive is built last, after every output page has been written and registered.
      references.createZIPPackage(configData.getTitle(), log, showGUI);
    }

    log.info("");
    log.info(Resources.getMessage("guiconvert.main.conversionEnd"));
  }

  // *************************************************************************
  // ************************************************* BUSINESS LOGIC ********
  // *************************************************************************

  private void convertTemplates(ManifestRenderer renderer, String messageTemplate) {
    // Handles only .htm/.html files (extension matched case-insensitively) and chooses the output
    // by name suffix; files with no matching suffix are skipped. -manifest-template and
    // -metadata-template must be tested before the plain -template, since both also end in
    // -template. Directory strings are joined directly with file names, so the template and output
    // directories must end with a path separator.
    ManifestData[] manifests = configData.getManifestArray();

    // Scan templates and render them
    String[] htmlFiles;
    htmlFiles = (new File(configData.getTemplateDir())).list();
    for (int i = 0; i < htmlFiles.length; i++) {
      if (htmlFiles[i].toLowerCase().endsWith(".htm")
          || htmlFiles[i].toLowerCase().endsWith(".html")) {
        String templateStr, curFileStr, templateExt;

        // Find template
        templateStr = htmlFiles[i].substring(0, htmlFiles[i].lastIndexOf("."));
        templateExt = htmlFiles[i].substring(htmlFiles[i].lastIndexOf("."));
        if (templateStr.toLowerCase().endsWith("-manifest-template")) {
          // Render all index pages
          for (int j = 0; j < manifests.length; j++) {
            // Produces one output per manifest, numbered by array position:
            // toc-manifest-template.html with two manifests gives toc_0.html and toc_1.html. The
            // suffix is matched case-insensitively but cut by length, so the prefix keeps its
            // original case.
            curFileStr =
                templateStr.substring(0, templateStr.length() - "-manifest-template".length())
                    + "_" + j + templateExt;
            renderTemplate(
                renderer,
                manifests,
                manifests[j].getManifest(),
                j,
                configData.getTemplateDir() + htmlFiles[i],
                curFileStr,
                messageTemplate);
            // Each generated page is registered as a referenced file, with its template named as
            // the origin, so References tracks it as well.
            references.addReferencedFile(
                configData.getOutputDir() + curFileStr,
                "template " + htmlFiles[i]);
          }
        } else if (templateStr.toLowerCase().endsWith("-metadata-template")) {
          // Don't do anything here, metadata-templates are handled by
          // convertMetadataTemplates

        } else if (templateStr.toLowerCase().endsWith("-template")) {
          // Render one global page
          curFileStr = templateStr.substring(0, templateStr.length() - "-template".length());
          // A global page gets no render object and position -1; index-template.htm becomes
          // index.htm.
          renderTemplate(
              renderer,
              manifests,
              null,
              -1,
              configData.getTemplateDir() + htmlFiles[i],
              curFileStr + templateExt,
              messageTemplate);
          references.addReferencedFile(
              configData.getOutputDir() + curFileStr + templateExt,
              "template " + htmlFiles[i]);
        }
      }
    }
  }

  private void convertMetadataTemplates(ManifestRenderer renderer, String messageTemplate) {
    ManifestData[] manifests = configData.getManifestArray();

    // Get list of metadata-pages and sort them by "UniqueID"
    Vector mdPages = new Vector(configData.getMetadataPages());
    // Pages are rendered in ascending UniqueID order, sorted on a copy so the configuration's own
    // list keeps its order.
    Collections.sort(mdPages, new Comparator() {

      public int compare(Object o1, Object o2) {
        return ((MetadataPage) o1).getUniqueID() - ((MetadataPage) o2).getUniqueID();
      }
    });

    // Scan templates and render them
    String[] htmlFiles;
    htmlFiles = (new File(configData.getTemplateDir())).list();
    for (int i = 0; i < htmlFiles.length; i++) {
      if (htmlFiles[i].toLowerCase().endsWith(".htm")
          || htmlFiles[i].toLowerCase().endsWith(".html")) {
        String templateStr, curFileStr, templateExt;

        // Find template
        templateStr = htmlFiles[i].substring(0, htmlFiles[i].lastIndexOf("."));
        templateExt = htmlFiles[i].substring(htmlFiles[i].lastIndexOf("."));
        if (templateStr.toLowerCase().endsWith("-metadata-template")) {
          for (Iterator iter = mdPages.iterator(); iter.hasNext();) {
            MetadataPage mdPage = (MetadataPage) iter.next();
            // Produces one output per metadata page, named by its UniqueID rather than its list
            // position: md-metadata-template.html with a page of ID 7 gives md_7.html. The page
            // itself is the render object, and position 0 is passed for every page.
            curFileStr =
                templateStr.substring(0, templateStr.length() - "-metadata-template".length())
                    + "_" + mdPage.getUniqueID() + templateExt;
            renderTemplate(
                renderer,
                manifests,
                mdPage,
                0,
                configData.getTemplateDir()
                    + htmlFiles[i],
                curFileStr,
                messageTemplate);
            references.addReferencedFile(
                configData.getOutputDir() + curFileStr,
                "template " + htmlFiles[i]);
          }
        }
      }
    }
  }

  /**
   * Renders one template file into outFile. messageTemplate is a MessageFormat pattern whose {0}
   * receives the output name. Any exception from opening or rendering is logged and swallowed, so
   * one failing template does not stop the rest, and the caller still registers that output file.
   */
  private void renderTemplate(
      ManifestRenderer renderer,
      ManifestData[] manifests,
      Object renderObject,
      int pos,
      String src,
      String outFile,
      String messageTemplate) {

    log.info(MessageFormat.format(messageTemplate, outFile));

    // Create a new stream reader
    BufferedInputStream template = null;
    BufferedOutputStream output = null;

    // Create template reader
    try {
      template = new BufferedInputStream(new FileInputStream(src));

      // Render the current template
      renderer.render(manifests, renderObject, template, pos, outFile);

    } catch (Exception e) {
      // Show appropriate error message:
      log.error(Resources.getMessage("guiconvert.main.errorConvertingTemplate", src), e);
    } finally {
      // close the template reader
      try {
        // The template stream is closed whether rendering succeeded or failed; a failure to close
        // is only logged.
        if (template != null)
          template.close();
      } catch (IOException e) {
        log
            .error(Resources.getMessage(
                "guiconvert.main.errorClosingTemplate",
                src,
                e.toString()));
      }
      // close the output file
      try {
        if (output != null)
          output.close();
      } catch (IOException e) {
        log.error(Resources.getMessage(
            "guiconvert.main.errorClosingOutput",
            src,
            e.toString()));
      }
    }
  }

}
