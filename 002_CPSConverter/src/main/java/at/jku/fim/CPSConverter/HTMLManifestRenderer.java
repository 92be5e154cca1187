/*
 * Fills an HTML template line by line and writes the result to a file in the output directory. A
 * line whose text ends in an HTML comment is split into a tag name and a parameter string. Known
 * tag names are replaced by generated output: titles, images, XSLT-transformed metadata, a keyword
 * index, a roadmap image with its map and XML, or a navigation tree. Other comments are echoed
 * back unchanged. The navigation tree is written as applet parameters, DHTML menu script or plain
 * HTML by recursive writers. These walk each manifest's organization items and use look-ahead
 * helpers to choose connector images and branch types. The NAVIGATION tag stores its parameters in
 * fields, and those writers and contentLink read them afterwards.
 */
package at.jku.fim.CPSConverter;

import at.jku.fim.CPSConverter.Roadmap.RoadmapRenderer;
import at.jku.fim.CPSConverter.Roadmap.SimpleRenderer;
import at.jku.fim.CPSConverter.Roadmap.SugiyamaRenderer;
import at.jku.fim.CPSConverter.configuration.CompatibilityData;
import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.CustomizationData;
import at.jku.fim.CPSConverter.configuration.ManifestData;
import at.jku.fim.CPSConverter.configuration.MetadataPage;
import at.jku.fim.CPSConverter.index.DefinitionListRenderer;
import at.jku.fim.CPSConverter.index.IndexData;
import at.jku.fim.CPSConverter.index.IndexRenderer;
import at.jku.fim.CPSConverter.util.Resources;
import at.jku.fim.ims.cps2.Item;
import at.jku.fim.ims.cps2.Metadata;
import at.jku.fim.ims.cps2.Organization;
import at.jku.fim.ims.cps2.Resource;
import at.jku.fim.ims.cps2.metadata.HasMetadata;
import at.jku.fim.ims.cps2.metadata.HasTitle;
import at.jku.fim.ims.util.LanguageCode;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.ListIterator;
import java.util.StringTokenizer;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Relies on the inherited configuration, log, parameter parsing, item data and visibility helpers.
 * The instance fields are never reset, so values taken from one tag stay in effect for later lines
 * and for later render calls on the same instance.
 */
public class HTMLManifestRenderer extends ManifestRenderer {

   /**
    * Taken from the target parameter of a NAVIGATION or KEYWORD_INDEX tag and printed as the link
    * target by every navigation writer.
    */
   private String targetFrame = null;
   /**
    * Base name of the content parameter, cut at its first dot. For example, "Contents.htm" is
    * stored as "Contents"; contentLink appends a number and the extension to it.
    */
   private String contentFile = null;
   /**
    * Everything from the first dot of the content parameter onward, for example ".htm"; it falls
    * back to ".htm" when the name has no dot after its first character.
    */
   private String contentExtension = null;
   /**
    * Null means no metadata links are written. Otherwise it holds the metadatapage parameter up to
    * its first dot, for example "meta" from "meta.html".
    */
   private String metadataPagePrefix = null;
   /**
    * Extension for metadata page links, for example ".html" from "meta.html", defaulting to
    * ".htm".
    */
   private String metadataSuffix = null;

   /**
    * Set between INDEX_LINK_START and INDEX_LINK_END only while index creation is switched off.
    * While it is set, the text in front of a tag comment on the same line is not printed.
    */
   private boolean withinIndexLink = false;

   /**
    * Compiled XSLT transformers keyed by the full stylesheet path string. The table is static, so
    * every instance and call reuses the same compiled transformer for a given path.
    */
   private static Hashtable transformerCache = new Hashtable();


   /**
    * Creates a new HTMLManifestRenderer object.
    */
   public HTMLManifestRenderer(ConfigurationData configData, Log log) {
      super(configData, log);
   }

   /**
    * Renders the template to outFile, replacing the tag comments with generated content.
    */
   public void render(ManifestData[] manifestArr,
                      Object renderObject,
                      BufferedInputStream templates,
                      int manifestPos,
                      String outFile) throws IOException {
      CustomizationData renderData;
      PrintWriter out;
      TagReader template;
      String curLine, completeTag, tag, tagName, imagefile;
      StringTokenizer token;
      int tagStart, i, nextNumber;
      ConfigurationData configData;

      configData = getConfig();
      renderData = (CustomizationData) configData.getChildConfig(CustomizationData.class);

      // The output directory is joined to outFile by plain concatenation, so it must already end
      // with a separator. Opening the writer creates or truncates the file before any argument
      // check runs.
      out = new PrintWriter(new FileWriter(getConfig().getOutputDir() + outFile));
      template = new TagReader(new InputStreamReader(templates));
      // The try block starts here so that both the writer and the template reader are closed on
      // every exit, including the exception thrown by the check below.
      try {

      if ((manifestArr == null) || (manifestArr.length < 1)) {
         throw new IllegalArgumentException("At least one manifest must be provided!");
      }

      // Collects the metadata that METADATA tags render. An object with its own metadata gives one
      // entry, and a metadata page gives all of its entries. Any other object leaves the array
      // null, and a METADATA tag is then echoed back as a plain comment by the final branch.
      Metadata[] metadata = null;
      if ((renderObject != null) && (renderObject instanceof HasMetadata)) {
         metadata = new Metadata[1];
         metadata[0] = ((HasMetadata) renderObject).getMetadata();
      } else if ((renderObject != null) && (renderObject instanceof MetadataPage)) {
         metadata = ((MetadataPage) renderObject).getMetadatas();
      }
      // Process the template line by line
      while ((curLine = template.readLine()) != null) {
         tag = "";
         tagName = "";

         completeTag = "";
         // A tag is recognised only when a comment starts somewhere on the line and the line ends
         // with "-->". A comment spread over several lines, or one followed by further text, is
         // printed verbatim.
         tagStart = curLine.indexOf("<!--");

         if ((tagStart >= 0) && (curLine.endsWith("-->"))) {
            if (!withinIndexLink) {
               out.print(curLine.substring(0, tagStart));
            }

            // Drops the four characters of "<!--" and the three of "-->". For "  <!-- TITLE
            // default=x -->", the text "  " is printed, the tag name becomes "TITLE" and the
            // parameter string becomes "default=x".
            completeTag = curLine.substring(tagStart + 4, curLine.length() - 3);
            token = new StringTokenizer(completeTag.trim());

            if (token.hasMoreTokens()) {
               tagName = token.nextToken().trim();
            }

            // The parameter string is whatever follows the tag name. An empty comment such as
            // "<!---->" yields an empty name and empty parameters, and it is later echoed only if
            // completeTag is non-empty.
            tag = completeTag.trim().substring(tagName.length()).trim();
         } else {
            out.print(curLine);
         }
         // Any tag may carry a defaultlanguage parameter that switches the configured default
         // language for this line only. The language is reset to null at the end of each pass, so
         // it never carries over to the next line.
         String lang=null;
         try {
            lang = getParameter(tag, "defaultlanguage", true);
         } catch (ParameterException e) {
            getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.parameterMissing", e.getParamName()));
         }
         if ((lang != null)&&(lang.length() > 0)) {
            try {
               // An unrecognised language code is logged as a warning, and the previous default
               // stays in place.
               getConfig().setLanguageDefault(new LanguageCode(lang));
            } catch (IllegalArgumentException e) {
               getLog().warn(e.getMessage());
            }
         }
         // The title comes from the render object in the default language, then from a metadata
         // page title, and finally from the configured title whenever the earlier result is null
         // or empty.
         if (tagName.equals("TITLE")) {
            String title = null;
            if ((renderObject != null) && (renderObject instanceof HasTitle)) {
               title = ((HasTitle) renderObject).getTitle(getConfig().getDefaultLanguage());
            } else if ((renderObject != null) && (renderObject instanceof MetadataPage)) {
               title = ((MetadataPage) renderObject).getTitle();
            }
            if ((title == null) || (title.length() < 1)) {
               title = getConfig().getTitle();
            }
            out.print(getReplacement(tag, title));
         } else if (tagName.equals("WEBUITITLE")) {
            out.print(getReplacement(tag, renderData.getTitle()));
         } else if (tagName.equals("WEBUISUBTITLE")) {
            out.print(getReplacement(tag, renderData.getSubtitle()));
         } else if (tagName.equals("WEBUITEXT")) {
            out.print(getReplacement(tag, renderData.getText()));
         } else if (tagName.equals("WEBUIIMAGE")) {
            // Image names are prefixed with "ConverterFiles/" only when they are non-empty. A null
            // or empty name is passed on unchanged, so the replacement logic decides what to print
            // for it.
            imagefile = renderData.getImage();

            if ((imagefile != null) && (imagefile.length() > 0)) {
               imagefile = "ConverterFiles/" + imagefile;
            }
            out.print(getReplacement(tag, imagefile));
         } else if (tagName.equals("HEADER_IMAGE")) {
            imagefile = renderData.getHeaderimage();

            if ((imagefile != null) && (imagefile.length() > 0)) {
               imagefile = "ConverterFiles/" + imagefile;
            }
            out.print(getReplacement(tag, imagefile));
         } else if (tagName.equals("MULTITEMPLATE_SUFFIX")) {
            // For example, manifestPos 2 prints "_2", which lets one template produce distinct
            // names per manifest.
            out.print("_" + manifestPos);
         } else if ((metadata != null) && (tagName.equals("METADATA"))) {
            String select = null;
            String namespaces = null;
            String stylesheet = null;
            // If a parameter is reported missing, the error is logged and that value stays null.
            // The metadata entry is still requested with whatever was read.
            try {
               select = getParameter(tag, "select", false);
               namespaces = getParameter(tag, "namespaces", false);
               stylesheet = getParameter(tag, "stylesheet", false);
            } catch (ParameterException e) {
               getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.parameterMissing", e.getParamName()));
            }
            getMetaEntry(out, metadata, select, namespaces, stylesheet, getConfig().getDefaultLanguage());
         } else if (tagName.equals("INDEX_LINK_START")) {
            // The link region is suppressed only when no keyword index is being created, so the
            // page never links to an index that does not exist.
            configData = getConfig();
            IndexData indexData = (IndexData) configData.getChildConfig(IndexData.class);
            this.withinIndexLink = !indexData.doCreateIndex();
         } else if (tagName.equals("INDEX_LINK_END")) {
            this.withinIndexLink = false;
         } else {
            IndexRenderer renderer;
            ConfigurationData tempData;

            // When index creation is off, this block is skipped. No later branch matches either,
            // so the KEYWORD_INDEX comment is echoed back unchanged.
            if (tagName.equals("KEYWORD_INDEX")) {
               // Write the keyword index
               configData = getConfig();
               if (((IndexData) configData.getChildConfig(IndexData.class)).doCreateIndex()) {
                  String navType = null;
                  try {
                     targetFrame = getParameter(tag, "target", false);
                     navType = getParameter(tag, "type", false);
                  } catch (ParameterException e) {
                     getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.parameterMissing", e.getParamName()));
                  }
                  tempData = getConfig();
                  IndexData indexData = (IndexData) tempData.getChildConfig(IndexData.class);
                  renderer =
                          new DefinitionListRenderer(indexData, getLog(),
                                                     ((IndexData) getConfig().getChildConfig(IndexData.class)).getIndex(),
                                                     navType);
                  renderer.render(out);
                  // The continue below skips the per-line language reset at the loop's end, so the
                  // reset is done here instead.
                  getConfig().setLanguageDefault(null);
                  continue;
               }
            }

            if (tagName.equals("ROADMAP")) {
               String mapType = null;
               try {
                  mapType = getParameter(tag, "type", false);
               } catch (ParameterException e) {
                  getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.parameterMissing", e.getParamName()));
               }
               String mapName="";
               RoadmapRenderer render=null;
               // The roadmap renderer gets a copy of the configuration whose output directory
               // points at the ConverterFiles subfolder, so its image lands there. The shared
               // configuration keeps its own output directory.
               tempData = (ConfigurationData) getConfig().copy();
               tempData.setOutputDir(getConfig().getOutputDir()+"ConverterFiles"+File.separator);
                 if ("simple".equalsIgnoreCase(mapType)) {
                    render=new SimpleRenderer(tempData, getLog());
                    mapName="simple";
                 } else if ("sugiyama".equalsIgnoreCase(mapType)) {
                    render=new SugiyamaRenderer(tempData, getLog());
                    mapName="sugiyama";
                 } else {
                    // An unknown or missing type only logs a warning; nothing is written in place
                    // of the tag.
                    getLog().warn(Resources.getMessage("guiconvert.HTMLRenderer.unknownLayoutAlgo",mapType));
                 }

               if (render !=null) {
                  File destDir =new File(getConfig().getOutputDir()+"ConverterFiles");
                  if (!destDir.exists()) {
                     // Failing to create the folder aborts the whole render with an IOException;
                     // the finally block still closes both streams.
                     if (!destDir.mkdirs()) {
                        throw new IOException(Resources.getMessage("guiconvert.HTMLRenderer.roadmapDirCreateError",destDir.toString()));
                     }
                  }
                  // The image is rendered first, then an img element refers to it through a
                  // client-side map. For type "sugiyama" this produces
                  // ConverterFiles/roadmap_sugiyama.png with usemap "#roadmap_sugiyama_map".
                  render.render(manifestArr,renderObject,null,manifestPos,"roadmap_"+mapName+".png");
                  out.print("<img src=\"ConverterFiles/roadmap_"+mapName+".png\" usemap=\"#roadmap_"+mapName+"_map\">");
                  out.print(render.renderMap(manifestArr,manifestPos,"roadmap_"+mapName+"_map"));

                  // The roadmap's XML description is written as UTF-8 beside the image. The inner
                  // finally closes that file even if renderFile throws.
                  PrintWriter xmlFile=new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getConfig().getOutputDir()+"ConverterFiles"+File.separator+"roadmap_"+mapName+".xml"),"UTF8")));
                  try {
                     render.renderFile(manifestArr,manifestPos,xmlFile);
                  } finally {
                     xmlFile.close();
                  }
               }
            } else if (tagName.equals("NAVIGATION")) {
               // Write the navigation
               String navType = null;
               // These values are stored in fields, because the recursive writers and contentLink
               // read them instead of receiving them as arguments.
               try {
                  targetFrame = getParameter(tag, "target", false);
                  navType = getParameter(tag, "type", false);
                  metadataPagePrefix = getParameter(tag, "metadatapage", true);

               } catch (ParameterException e) {
                  getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.parameterMissing", e.getParamName()));
               }

               // The test "> 0" means a name that starts with its only dot, such as ".htm", is
               // kept whole. When no prefix is given, the suffix is still set but is never used,
               // since every metadata link checks the prefix first.
               if ((metadataPagePrefix != null) && (metadataPagePrefix.indexOf(".") > 0)) {
                  metadataSuffix = metadataPagePrefix.substring(metadataPagePrefix.indexOf("."));
                  metadataPagePrefix = metadataPagePrefix.substring(0, metadataPagePrefix.indexOf("."));
               } else {
                  metadataSuffix = ".htm";
               }

               try {
                  contentFile = getParameter(tag, "content", true);
               } catch (ParameterException e) {
                  getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.parameterMissing", e.getParamName()));
               }

               // A missing content parameter is warned about and replaced by "Contents.htm", which
               // the split below turns into "Contents" and ".htm".
               if (contentFile == null) {
                  getLog().warn(Resources.getMessage("guiconvert.HTMLRenderer.contentParamMissing"));
                  contentFile = "Contents.htm";
               }

               // The split uses the first dot, so "a.b.htm" becomes "a" and ".b.htm".
               if (contentFile.indexOf(".") > 0) {
                  contentExtension = contentFile.substring(contentFile.indexOf("."));
                  contentFile = contentFile.substring(0, contentFile.indexOf("."));
               } else {
                  contentExtension = ".htm";
               }

               // A NAVIGATION tag without a type parameter falls back to plain HTML output.
               if ("dhtml".equalsIgnoreCase(navType)) {
                  out.print("var menu=null;\n");
                  out.print("menu=new MTMenu();\n");
               }
               // Counts every menu item emitted in DHTML form. The recursive writer threads it
               // through and prints it as a trailing script comment.
               nextNumber = 0;

               // Each manifest becomes one top-level node, and its items are nested beneath it.
               for (i = 0; i < manifestArr.length; i++) {
                  ManifestData manifest = manifestArr[i];
                  Organization organization = null;
                  // The organization named for rendering is used if it can be found; otherwise the
                  // manifest's default organization is used. If neither exists, the iterator stays
                  // null and only the top-level node is written.
                  if (manifest.getOrganizationToRender() != null) {
                     organization = manifest.getManifest().findOrganization(manifest.getOrganizationToRender());
                  }
                  if (organization == null) {
                     organization = manifest.getManifest().findDefaultOrganization();
                  }
                  ListIterator iter = (organization != null) ? organization.itemIterator() : null;

                  // The organization title is tried only when a specific organization was named.
                  // After that come the manifest title and then the configured title. With several
                  // manifests the configured title gets the index appended, for example "Course -
                  // 1".
                  String manifestTitle = null;
                  if ((organization != null) && (manifest.getOrganizationToRender() != null)) {
                     manifestTitle = organization.getTitle(getConfig().getDefaultLanguage());
                  }
                  if ((manifestTitle == null) || (manifestTitle.length() < 1)) {
                     manifestTitle = manifest.getManifest().getTitle(getConfig().getDefaultLanguage());
                  }
                  if ((manifestTitle == null) || (manifestTitle.length() < 1)) {
                     manifestTitle = getConfig().getTitle();
                     if (manifestArr.length > 1) {
                        manifestTitle += " - " + i ;
                     }
                  }
                  // Writes a param element named node_<i+1>. Its value has '|'-separated fields:
                  // the escaped title, 0, 1, a field that is 0 when several manifests are rendered
                  // and 1 for a single one, the content link, the target frame and the metadata
                  // link. A trailing '|' closes the value.
                  if ("applet".equalsIgnoreCase(navType)) {
                     String metadataStr = "";
                     if (metadataPagePrefix != null && organization != null && organization.getMetadata() != null) {
                        MetadataPage metadataPage =
                                getConfig().addMetadataPage(organization.getTitle(getConfig().getDefaultLanguage()),
                                        new Metadata[]{organization.getMetadata()});
                        metadataStr += metadataPagePrefix + "_" + metadataPage.getUniqueID() + metadataSuffix;
                     }
                     metadataStr += '|';
                     out.print("<param name=\"node_" + (i + 1) + "\" value=\"" +
                          StringEscapeUtils.escapeHtml(manifestTitle) + "|0|" + 1 + "|" +
                          ((manifestArr.length > 1) ? "0" : "1") + "|" + contentLink(manifest, "" + i) + "|" +
                               targetFrame +"|"+metadataStr+ "\">");
                     if (iter != null) {
                        // Children are numbered from 1 under the prefix "node_<i+1>_", for example
                        // node_1_1 and node_1_2.
                        printRekApplet(out, manifest, i,iter , "node_" + (i + 1) + "_", 1);
                     }
                  } else if ("dhtml".equalsIgnoreCase(navType)) {
                     // The metadata argument is built as a quoted script string, which is an empty
                     // "" when no metadata page applies.
                     String metadataStr = "\"";
                     if (metadataPagePrefix != null && organization != null && organization.getMetadata() != null) {
                        MetadataPage metadataPage =
                                getConfig().addMetadataPage(organization.getTitle(getConfig().getDefaultLanguage()),
                                        new Metadata[]{organization.getMetadata()});
                        metadataStr += metadataPagePrefix + "_" + metadataPage.getUniqueID() + metadataSuffix;
                     }
                     metadataStr += '\"';
                     out.print("menu.addItem(\"" + StringEscapeUtils.escapeHtml(manifestTitle) + "\", \"" +
                               contentLink(manifest, "" + i) + "\", \"" + targetFrame+ "\"," + metadataStr+");\n");
                     // Each manifest gets its own submenu variable, menu_<i>. The recursion fills
                     // it, and makeLastSubmenu then attaches it to the root. The boolean passed
                     // there is "true" only when a single manifest is rendered.
                     out.print("var menu_" + i + " = null;\n");
                     out.print("menu_" + i + " = new MTMenu();\n");
                     nextNumber++;

                     if (iter != null) {
                        nextNumber =
                                printRekDHTML(out, manifest, i, iter, "menu_" + i, nextNumber);
                     }
                     out.print("menu.makeLastSubmenu(menu_" + i + ", " +
                               ((manifestArr.length > 1) ? "false" : "true") +
                               ", \"book-closed.gif\", \"book-open.gif\");\n");
                  } else {
                     // In plain HTML form the manifest line is an open-book icon, a link and an
                     // optional metadata icon. The tree below starts with an empty image prefix.
                     out.print(
                             "<img src=\"ConverterFiles/menu-images/book-open.gif\" align=\"absmiddle\" border=\"0\" vspace=\"0\" hspace=\"0\">");
                     out.print("<a href=\"" + contentLink(manifest, "" + i) + "\" target=\"" + targetFrame + "\">" +
                               StringEscapeUtils.escapeHtml(manifestTitle) + "</a>");
                     if ((metadataPagePrefix != null) && (organization != null) && (organization.getMetadata() != null)) {
                        MetadataPage metadataPage =
                                getConfig().addMetadataPage(organization.getTitle(getConfig().getDefaultLanguage()),
                                        new Metadata[]{organization.getMetadata()});
                        out.print("&nbsp;<font size=\"-3\"><a href=\"");
                        out.print(metadataPagePrefix);
                        out.print("_" + metadataPage.getUniqueID());
                        out.print(metadataSuffix);
                        out.print("\" target=\"" + targetFrame + "\"><img src=\"" + "ConverterFiles" +
                                  "/menu-images/metadata_black.gif\" border=\"0\"></a></font>");
                     }
                     out.print("<br>\n");
                     if (iter != null) {
                        printRekHTML(out, manifest, i,iter, "", "" + i, false);
                     }
                  }
               }
            } else if (completeTag.length() > 0) {
               // Print the comment for other occurrances of HTML comments
               out.print("<!--" + completeTag + "-->");
            }
         } // end for other tags

         // Clears any per-line defaultlanguage set above, so each template line starts from the
         // configured default.
         getConfig().setLanguageDefault(null);
      } // for each line in template manifest

      } finally {
         out.close();
         template.close();
      }
   }

   /**
    * Resolves the stylesheet against the template directory and passes the language as the
    * stylesheet parameter "langToRender" (an empty string when null). For each metadata entry with
    * a node, it writes the transformed XPath selection to out. Configuration and transformation
    * errors are logged, not thrown, and the template rendering then simply continues.
    */
   public void getMetaEntry(PrintWriter out, Metadata[] actMetadata,
           String expression, String namespaces, String stylesheet, LanguageCode lang) {
      if ((actMetadata != null)&&(actMetadata.length > 0)) {
         try {
            Transformer transformer = getTransformer(getConfig().getTemplateDir() + stylesheet);
               if (transformer != null) {
                  transformer.setParameter("langToRender",(lang == null) ? "" : lang.toString());
                  for (int i=0; i<actMetadata.length; i++) {
                     if ((actMetadata[i] != null)&&(actMetadata[i].getMetadataNode() != null)) {
                        NodeList nl = getMetadataNodes(actMetadata[i].getMetadataNode(), expression, namespaces);
                        Node resultsetNode=null;
                        // Several matches are wrapped in a synthetic "____resultSet____" element
                        // so the stylesheet sees a single root. Clones are appended, because
                        // appending the originals would move them out of the metadata document.
                        if ((nl != null) && (nl.getLength()>1)) {
                           resultsetNode = actMetadata[i].getMetadataNode().getOwnerDocument().createElement("____resultSet____");
                           for (int j=0; j<nl.getLength(); j++) {
                              resultsetNode.appendChild(nl.item(j).cloneNode(true));
                           }
                        } else if ((nl != null) && (nl.getLength() == 1)) {
                           // A single match is transformed directly, with no wrapper. When nothing
                           // matches, or the query failed and returned null, nothing is printed
                           // for that entry.
                           resultsetNode=nl.item(0);
                        }
                        if (resultsetNode!=null) {
                           StringWriter buffer = new StringWriter();
                           transformer.transform(new DOMSource(resultsetNode), new StreamResult(buffer));
                           out.print(buffer);
                        }
                     }
                  }
               }
         } catch (TransformerConfigurationException e) {
            getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.transformerFactoryError",e.toString()));
         } catch (TransformerException e) {
            getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.transformerError",e.toString()));
         }
      }
   }

   /**
    * Runs an XPath query against the metadata node, with namespace prefixes taken from a string
    * such as "a:urn:x;b:urn:y". Each entry is split at its first colon, so "a:urn:x" maps prefix
    * "a" to "urn:x". Entries without a colon are ignored. On an XPath error the error is logged
    * and null is returned.
    */
   protected NodeList getMetadataNodes(Node metadataNode, String expression, String namespaces) {
      NodeList res=null;
      try {

         // The helper element only carries xmlns attributes for prefix resolution. It is created
         // in the metadata node's document but never attached to it.
         Element nsHelper = metadataNode.getOwnerDocument().createElement("NamespaceHelper");
         if (namespaces != null) {
            StringTokenizer token = new StringTokenizer(namespaces, ";", false);
            while (token.hasMoreTokens()) {
               String prefixAndNS = token.nextToken();
               int colPos = prefixAndNS.indexOf(":");
               if (colPos >= 0) {
                  String prefix = prefixAndNS.substring(0,colPos);
                  String ns = prefixAndNS.substring(colPos + 1);
                  nsHelper.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:"+prefix,ns);
               }
            }
         }
         res = XPathAPI.selectNodeList(metadataNode, expression, nsHelper );
      } catch (javax.xml.transform.TransformerException e) {
         getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.xpathError",e.toString()));
      }
      return res;
   }

   /**
    * Writes one line per rendered item. Each line is the inherited prefix of bar or blank images,
    * a tee or corner connector, an icon, the title (linked when there is a resource) and an
    * optional metadata link. A tee is drawn when a visible sibling follows, or when forceTeeAtEnd
    * says that more visible items will be drawn at this level after this iterator ends.
    */
   private void printRekHTML(PrintWriter out, ManifestData manifest, int manifestPos,
                             ListIterator iter, String prefix, String number, boolean forceTeeAtEnd) {
      int pos = 0;
      Item it;
      ItemData data;
      ListIterator sub;
      boolean hasVisibleNextSibling;

      while ((iter != null) && iter.hasNext()) {
         it = (Item) iter.next();
         hasVisibleNextSibling = hasVisibleNextItem(manifest, iter);
         data = null;
         try {
            // A missing resource is logged, and rendering continues with the partial item data
            // carried by the exception.
            data = calculateItemData(manifest, it);
         } catch (ResourceMissingException e) {
            getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.resourceMissing",e.getItemData().getTitle()+" (ItemID: "+e.getItemData().getItem().getIdentifier()+"; ResourceID: "+e.getResourceIdentifier()+")"));
            data=e.getItemData();
         }

         if (shouldRender(data.getItem())) {
            out.print(prefix);
            out.print("<img src=\"ConverterFiles/menu-images/" +
                      ((hasVisibleNextSibling || forceTeeAtEnd) ? "menu_tee.gif" : "menu_corner.gif") +
                      "\" align=\"absmiddle\" border=\"0\" vspace=\"0\" hspace=\"0\">");

            if (data.getRes() != null) {
               out.print("<a href=\"" + data.getRes().getURI(data.getItem().getParameters()) +
                         "\" target=\"" + targetFrame + "\">");
               out.print("<img border=\"0\" src=\"ConverterFiles/menu-images/");
               // Only resources of type "webcontent" get an icon chosen by file extension; every
               // other type gets the default link icon.
               if ("webcontent".equals(data.getRes().getType())) {
                 out.print(getIcon(data.getRes()));
               } else {
                 out.print("menu_link_default.gif");
               }
               out.print("\" align=\"absmiddle\" border=\"0\" vspace=\"0\" hspace=\"0\">");
               out.print(StringEscapeUtils.escapeHtml(data.getTitle()));
               out.print("</a>");
            } else if (data.getOrganizationIter() != null) {
               out.print(
                       "<img src=\"ConverterFiles/menu-images/book-open.gif\" align=\"absmiddle\" border=\"0\" vspace=\"0\" hspace=\"0\">");
               out.print(StringEscapeUtils.escapeHtml(data.getTitle()));
            } else {
               out.print(
                       "<img border=\"0\" src=\"ConverterFiles/menu-images/menu_folder_closed.gif\" align=\"absmiddle\" border=\"0\" vspace=\"0\" hspace=\"0\">");
               out.print(StringEscapeUtils.escapeHtml(data.getTitle()));
            }

            if ((metadataPagePrefix != null) && (data.getMetadataElements().length > 0)) {
               // A new metadata page is registered on every call, and the link uses its unique ID.
               MetadataPage metadataPage = getConfig().addMetadataPage(data.getTitle(), data.getMetadataElements());
               out.print("&nbsp;<font size=\"-3\"><a href=\"");
               out.print(metadataPagePrefix);
               out.print("_" + metadataPage.getUniqueID());
               out.print(metadataSuffix);
               out.print("\" target=\"" + targetFrame + "\"><img src=\"" + "ConverterFiles" +
                         "/menu-images/metadata_black.gif\" border=\"0\"></a></font>");
            }
            
            out.print("<br>\n");

            // Children extend the prefix with a bar when more visible items follow at this level,
            // and with a blank otherwise, so the vertical lines stop at the last branch.
            sub = data.getItem().itemIterator();

            if (sub.hasNext()) {
               // The item's own sub-items are drawn first, and the organization's items are drawn
               // after them at the same depth. The sub-items therefore use a tee at their end
               // whenever the organization still has visible items to draw.
               printRekHTML(out, manifest, manifestPos, sub,
                            prefix + "<img src=\"" + "ConverterFiles" +
                            "/menu-images/" + ((hasVisibleNextSibling || forceTeeAtEnd) ? "menu_bar.gif" : "menu_empty.gif") +
                            "\" align=\"absmiddle\" " + "border=\"0\" vspace=\"0\" hspace=\"0\">",
                            number + "_" + pos,
                            ((data.getOrganizationIter() !=null)&&hasVisibleNextItem(manifest, data.getOrganizationIter())));
            }

            if ((data.getOrganizationIter() != null) && data.getOrganizationIter().hasNext()) {
               printRekHTML(out, manifest, manifestPos,
                            data.getOrganizationIter(),
                            prefix + "<img src=\"" + "ConverterFiles" +
                            "/menu-images/" + ( (hasVisibleNextSibling || forceTeeAtEnd) ? "menu_bar.gif" : "menu_empty.gif") +
                            "\" align=\"absmiddle\" border=\"0\" " + "vspace=\"0\" hspace=\"0\">",
                            number + "_" + pos,
                            false);
            }
         } else {
            // A hidden item's children are promoted to the current level with the same prefix,
            // unless invisibility is inherited, in which case the whole subtree is hidden. The
            // force flag tells the promoted children whether visible items still follow.
            if (!((CompatibilityData) getConfig().getChildConfig(CompatibilityData.class)).inheritInvisibility()) {
                sub = data.getItem().itemIterator();
                if (sub.hasNext()) {
                  printRekHTML(out, manifest, manifestPos, sub,
                               prefix, number + "_" + pos,
                               (data.getOrganizationIter() != null) && hasVisibleNextItem(manifest, data.getOrganizationIter()) || hasVisibleNextSibling);
                }

                if ((data.getOrganizationIter() != null) && data.getOrganizationIter().hasNext()) {
                  printRekHTML(out, manifest, manifestPos,
                               data.getOrganizationIter(),
                               prefix, number + "_" + pos,
                               hasVisibleNextSibling);
                }
            }
         }
         pos++;
      }
   }


   /**
    * Looks ahead without consuming anything: it returns whether any remaining sibling would
    * produce output. A sibling counts if it is itself rendered, or (when invisibility is not
    * inherited) has a visible sub-item, or has visible items in its organization iterator. Each
    * scanned sibling recomputes its item data, so a missing resource may be logged more than once.
    */
   private boolean hasVisibleNextItem(ManifestData manifest, ListIterator iter) {
      int nextIndex = iter.nextIndex();
      boolean res=false;
      Item it;
      ItemData data;
      ListIterator sub;

      while ((iter != null) && iter.hasNext() && (!res)) {
         it=(Item)iter.next();
         res=shouldRender(it);
         if (!res) {
            if (!((CompatibilityData) getConfig().getChildConfig(CompatibilityData.class)).inheritInvisibility()) {
                sub = it.itemIterator();
                res = sub.hasNext() && hasVisibleNextItem(manifest, sub);
            }
         }
         if (!res) {
            data = null;
            try {
               data = calculateItemData(manifest, it);
            } catch (ResourceMissingException e) {
               getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.resourceMissing",e.getItemData().getTitle()+" (ItemID: "+e.getItemData().getItem().getIdentifier()+"; ResourceID: "+e.getResourceIdentifier()+")"));
               data=e.getItemData();
            }
            res = (data.getOrganizationIter() != null) && hasVisibleNextItem(manifest, data.getOrganizationIter());
         }
      }

      // Steps the iterator back to where it started, so the caller's loop continues as if no
      // look-ahead had happened. This matters for organization iterators, which are reused later
      // by the writers.
      while (iter.nextIndex() != nextIndex) {
         iter.previous();
      }
      
      return res;
   }

   /**
    * Follows the same rules and rewinding as hasVisibleNextItem. Callers pass a list from its
    * start, so the answer is whether any item in that list, or anything promoted from it, would be
    * rendered.
    */
   private boolean hasVisibleChild(ManifestData manifest, ListIterator iter) {
      int nextIndex = iter.nextIndex();
      boolean res=false;
      Item it;
      ItemData data;
      ListIterator sub;

      while ((iter != null) && iter.hasNext() && (!res)) {
         it=(Item)iter.next();
         res=shouldRender(it);
         if (!res) {
            if (!((CompatibilityData) getConfig().getChildConfig(CompatibilityData.class)).inheritInvisibility()) {
                sub = it.itemIterator();
                res = sub.hasNext() && hasVisibleChild(manifest, sub);
            }
         }
         if (!res) {
            data = null;
            try {
               data = calculateItemData(manifest, it);
            } catch (ResourceMissingException e) {
               getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.resourceMissing",e.getItemData().getTitle()+" (ItemID: "+e.getItemData().getItem().getIdentifier()+"; ResourceID: "+e.getResourceIdentifier()+")"));
               data=e.getItemData();
            }
            res = (data.getOrganizationIter() != null) && hasVisibleChild(manifest, data.getOrganizationIter());
         }
      }

      while (iter.nextIndex() != nextIndex) {
         iter.previous();
      }

      return res;
   }


   /**
    * Emits one param element per rendered item, named node + pos, and returns the next free
    * position at this level. For example, under node "node_1_" with start 1, the items become
    * node_1_1 and node_1_2, and the children of node_1_2 become node_1_2_1 and so on. The value
    * fields are title|0|type|0|uri|target|metadata|.
    */
   private int printRekApplet(PrintWriter out, ManifestData manifest, int manifestPos,
                              ListIterator iter, String node, int start) {
      int pos = start, end;
      Item it;
      ItemData data;
      ListIterator sub;
      String metadata;
      MetadataPage metadataPage;
      boolean hasVisibleChild;

      while ((iter != null) && iter.hasNext()) {
         it = (Item) iter.next();
         data = null;
         try {
            data = calculateItemData(manifest,it);
         } catch (ResourceMissingException e) {
            getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.resourceMissing",e.getItemData().getTitle()+" (ItemID: "+e.getItemData().getItem().getIdentifier()+"; ResourceID: "+e.getResourceIdentifier()+")"));
            data=e.getItemData();
         }

         metadata="";
         if ((metadataPagePrefix != null)&&(data.getMetadataElements().length > 0)) {
            metadataPage=getConfig().addMetadataPage(data.getTitle(),data.getMetadataElements());
            metadata+=metadataPagePrefix+"_"+metadataPage.getUniqueID()+metadataSuffix;
         }
         metadata+="|";
         sub = data.getItem().itemIterator();
         end = 1;
         // Visibility of children is checked before the item's own visibility. It decides both the
         // type field (1 when there are visible children) and whether a hidden item's children are
         // promoted.
         hasVisibleChild = hasVisibleChild(manifest, data.getItem().itemIterator());
         if (!hasVisibleChild && (data.getOrganizationIter() != null)) {
            hasVisibleChild = hasVisibleChild(manifest, data.getOrganizationIter());
         }
         if (shouldRender(data.getItem())) {
            out.print(
                "<param name=\"" + node + pos + "\" value=\"" + StringEscapeUtils.escapeHtml(data.getTitle()) + "|0|");
            if (data.getRes() != null) {
               // A resource item with visible children gets type 1; otherwise the type comes from
               // the file extension, for example 7 for a pdf.
               out.print((hasVisibleChild?1:getIconType(data.getRes()))+"|0|" + data.getRes().getURI(data.getItem().getParameters()) +
                         "|" + targetFrame);
            } else if (data.getOrganizationIter() != null) {
               out.print("1|0||");
            } else {
               // An item with neither resource nor organization gets type 1 when it has visible
               // children and 4 when it is a leaf.
               out.print((hasVisibleChild?1:4)+"|0||");
            }
            out.print("|" + metadata + "\">");
            if (sub.hasNext()) {
               end = printRekApplet(out, manifest, manifestPos, sub, node + pos + "_", 1);
            }
            if ((data.getOrganizationIter() != null) && data.getOrganizationIter().hasNext()) {
               // The organization's items continue the child numbering after the item's own
               // sub-items by starting at end. For example, two sub-items at 1 and 2 are followed
               // by organization items at 3 onward.
               end = printRekApplet(out, manifest, manifestPos, data.getOrganizationIter(), node + pos + "_",
                                    end);
            }
            pos++;
         } else {
            // The children of a hidden item are numbered in the parent's sequence from pos, so no
            // gap appears. For example, a hidden item at pos 2 with two visible children produces
            // node_1_2 and node_1_3 and leaves pos at 4. A hidden item without visible children
            // leaves pos unchanged.
            if (hasVisibleChild) {
                if (!((CompatibilityData) getConfig().getChildConfig(CompatibilityData.class)).inheritInvisibility()) {
                  end=pos;
                  if (sub.hasNext()) {
                     end = printRekApplet(out, manifest, manifestPos, sub, node, end);
                  }
                  if ((data.getOrganizationIter() != null) && data.getOrganizationIter().hasNext()) {
                      end = printRekApplet(out, manifest, manifestPos, data.getOrganizationIter(), node,
                                           end);
            
                  }
                  pos=end;
                }
            }
         }
      }
      return pos;
   }


   /**
    * Writes JavaScript addItem calls on the menu variable named by parent. It returns the running
    * item counter so numbering continues across the whole tree. A submenu variable parent_pos, for
    * example menu_0_2, is created only for a rendered item with visible children. It is filled
    * recursively and then attached with makeLastSubmenu after those children.
    */
   private int printRekDHTML(PrintWriter out, ManifestData manifest, int manifestPos, ListIterator iter,
                             String parent, int nextNum) {
      int pos = 0;
      int nextNumber;
      boolean hasVisibleChild;
      ItemData data;
      Item it;
      ListIterator sub;
      MetadataPage metadataPage;
      String metadata;

      nextNumber = nextNum;

      while ((iter != null) && iter.hasNext()) {
         it = (Item) iter.next();
         data = null;
         try {
            data = calculateItemData(manifest, it);
         } catch (ResourceMissingException e) {
            getLog().error(Resources.getMessage("guiconvert.HTMLRenderer.resourceMissing",e.getItemData().getTitle()+" (ItemID: "+e.getItemData().getItem().getIdentifier()+"; ResourceID: "+e.getResourceIdentifier()+")"));
            data=e.getItemData();
         }
         metadata="\"";
         if ((metadataPagePrefix != null)&&(data.getMetadataElements().length > 0)) {
            metadataPage=getConfig().addMetadataPage(data.getTitle(),data.getMetadataElements());
            metadata+=metadataPagePrefix+"_"+metadataPage.getUniqueID()+metadataSuffix;
         }
         metadata+="\"";
         sub = data.getItem().itemIterator();


         if (shouldRender(data.getItem())) {
            // The counter advances only for rendered items, and its value is appended to each
            // addItem line as a script comment.
            nextNumber++;
            out.print(
                parent + ".addItem(\"" + StringEscapeUtils.escapeHtml(data.getTitle()) + "\", \"");

            if (data.getRes() != null) {
               out.print(data.getRes().getURI(data.getItem().getParameters()) + "\", \"" + targetFrame);
            } else {
               out.print("\", \"" + targetFrame);
            }
            out.print("\", " + metadata + "); //" + nextNumber + "\n");
            hasVisibleChild = hasVisibleChild(manifest, data.getItem().itemIterator());
            if (!hasVisibleChild && (data.getOrganizationIter() != null)) {
               hasVisibleChild = hasVisibleChild(manifest, data.getOrganizationIter());
            }
            if (hasVisibleChild) {
                out.print("var " + parent + "_" + pos + " = null;\n");
                out.print(parent + "_" + pos + " = new MTMenu();\n");

                if (sub.hasNext()) {
                  nextNumber =
                          printRekDHTML(out, manifest, manifestPos, sub, parent + "_" + pos, nextNumber);
                }
                if ((data.getOrganizationIter() != null) && data.getOrganizationIter().hasNext()) {
                  nextNumber =
                          printRekDHTML(out, manifest, manifestPos, data.getOrganizationIter(), parent + "_" + pos,
                                  nextNumber);
                }
                out.print(parent + ".makeLastSubmenu(" + parent + "_" + pos +
                            ", false, \"book-closed.gif\", \"book-open.gif\", "+metadata+");\n");
             }
         } else {
            // The children of a hidden item are added straight to the parent menu, unless
            // invisibility is inherited.
            if (!((CompatibilityData) getConfig().getChildConfig(CompatibilityData.class)).inheritInvisibility()) {
               if (sub.hasNext()) {
                nextNumber = printRekDHTML(out, manifest, manifestPos, sub, parent, nextNumber);
               }
               if ((data.getOrganizationIter() != null) && data.getOrganizationIter().hasNext()) {
                 nextNumber =
                        printRekDHTML(out, manifest, manifestPos, data.getOrganizationIter(), parent, nextNumber);
               }
            }
         }
         // pos advances for hidden items too. Submenu names stay unique but can skip numbers, for
         // example menu_0_0 followed by menu_0_2.
         pos++;
      }
      return nextNumber;
   }


   /**
    * Picks a tree icon from the href's extension after cutting off any query and fragment. For
    * example, "a.PDF?x=1#p" becomes "a.PDF", whose extension "pdf" gives menu_link_pdf.gif. A null
    * href, a name without an extension, a trailing dot or an unlisted extension all give
    * menu_link_default.gif.
    */
   private String getIcon(Resource r) {
      String name;
      String res = "menu_link_default.gif";

      name = r.getHref();

      if (name == null) {
         return res;
      }


      if (name.indexOf("?") >= 0) {
         name = name.substring(0, name.indexOf("?"));
      }

      if (name.indexOf("#") >= 0) {
         name = name.substring(0, name.indexOf("#"));
      }


      String ext="";
      // The last dot anywhere in the path is used, so "dir.v2/file" yields the extension "v2/file"
      // and the default icon.
      int pos = name.lastIndexOf(".");
      if ((pos >=0)&&(pos+1<name.length())) {
         ext = name.substring(pos+1).toLowerCase().trim();
      }
      if ("bat".equals(ext)) {
         res="menu_link_bat.gif";
      } else if ("com".equals(ext)) {
         res="menu_link_com.gif";
      } else if ("url".equals(ext)) {
         res="menu_link_external.gif";
      } else if ("hlp".equals(ext)) {
         res="menu_link_help.gif";
      } else if ("ini".equals(ext)) {
         res="menu_link_ini.gif";
      } else if ("java".equals(ext)) {
         res="menu_link_java.gif";
      } else if (("mid".equals(ext))||("wav".equals(ext))) {
         res="menu_link_music.gif";
      } else if ("pdf".equals(ext)) {
         res="menu_link_pdf.gif";
      } else if ("txt".equals(ext)) {
         res="menu_link_txt.gif";
      } else if ("ppt".equals(ext)) {
         res="menu_link_ppt.gif";
      } else if ("doc".equals(ext)) {
         res="menu_link_doc.gif";
      } else if (("gif".equals(ext))||("jpg".equals(ext))||("jpeg".equals(ext))||("png".equals(ext))) {
         res="menu_link_image.gif";
      } else if (("html".equals(ext))||("htm".equals(ext))) {
         res="menu_link_page.gif";
      }
      return res;
   }

   /**
    * Maps an href's extension to the numeric type used in applet parameters. The default is 4,
    * which also applies to a null resource or null href. The listed extensions do not overlap, so
    * at most one of the independent tests below changes the result.
    */
   private int getIconType(Resource r) {
      String name;
      int res=4;

      if (r == null) {
         return res;
      }

      name = r.getHref();

      if (name == null) {
         return res;
      }

      String ext="";
      int pos = name.lastIndexOf(".");
      if ((pos >=0)&&(pos+1<name.length())) {
         ext = name.substring(pos+1).toLowerCase().trim();
      }

      if ("ppt".equals(ext)) {
         res = 6;
      }
      if ("doc".equals(ext)) {
         res = 5;
      }
      if ("pdf".equals(ext)) {
         res = 7;
      }
      if (("gif".equals(ext))||("jpg".equals(ext))||("jpeg".equals(ext))||("png".equals(ext))) {
         res = 8;
      }
      if (("html".equals(ext))||("htm".equals(ext))) {
         res = 3;
      }
      if (("zip".equals(ext))||("arj".equals(ext))||("gz".equals(ext))||("tar".equals(ext))) {
         res = 2;
      }

      return res;
   }

   /**
    * A manifest's own contents page wins, with its directory part removed. Otherwise the link is
    * built from the NAVIGATION fields: "Contents", "2" and ".htm" give "Contents_2.htm". Those
    * fields must therefore be set before it is called.
    */
   protected String contentLink(ManifestData manifest, String number) {
      String res;
      if (manifest.getContentsPage().length() > 0) {
         res = new File(manifest.getContentsPage()).getName();
      } else {
         res =  contentFile + "_" + number + contentExtension;
      }
      return res;
   }


   /**
    * Compiles a stylesheet on first use and keeps it in the static cache. The key is the exact
    * path string, so two spellings of the same file are compiled separately. A compilation failure
    * is thrown to the caller and nothing is cached.
    */
   protected static Transformer getTransformer(String stylesheet) throws TransformerConfigurationException {
      Transformer res = (Transformer) transformerCache.get(stylesheet);
      if (res == null) {
         TransformerFactory tFactory = TransformerFactory.newInstance();
         res = tFactory.newTransformer(new StreamSource(stylesheet));
         transformerCache.put(stylesheet,res);
      }
      return res;
   }
}
