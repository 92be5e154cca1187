/*
 * Scans an HTML template for comment tags and records, in the shared References object, every file
 * the later output will need; nothing is rendered. The template is read in chunks that each end
 * with one complete comment. A chunk may set a default language for itself alone. A ROADMAP tag
 * adds the roadmap image and data files. A NAVIGATION tag walks the item tree of each manifest's
 * chosen organization, resolves each item with calculateItemData, and adds the local files of each
 * renderable item's resource together with the files of its dependencies.
 */
package at.jku.fim.CPSConverter;

import at.jku.fim.CPSConverter.configuration.CompatibilityData;
import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.ManifestData;
import at.jku.fim.CPSConverter.util.Resources;
import at.jku.fim.ims.cps2.Dependency;
import at.jku.fim.ims.cps2.Item;
import at.jku.fim.ims.cps2.Organization;
import at.jku.fim.ims.cps2.Resource;
import at.jku.fim.ims.util.LanguageCode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;

/**
 * This class collects all the resource files, which are referenced by the
 * templates and the manifests.
 */
public class ReferenceCollector extends ManifestRenderer {
    /** Wrapper object, where all info about the referenced files is
     * collected
     */
    private References references = null;


    /**
     * Constructs a new ReferenceCollector-Object.
     *
     * @param   configData
     *          Configuration data for the converter.
     *
     * @param   log
     *          Log of the converter.
     *
     * @param   references
     *          Wrapper object, where all info about the referenced files is
     *          collected
     */
    public ReferenceCollector (ConfigurationData configData, Log log,
                               References references)
    {
        // The superclass rejects null configuration data and creates a log when none is given.
        super(configData, log);

        // The collected file list is this class's only result, so there must be somewhere to put
        // it.
        if (references == null) {
            throw new IllegalArgumentException("References object must be " +
                                               "provided");
        }

        this.references = references;
    }


    /**
     * Collects the files referenced by the ROADMAP and NAVIGATION tags of
     * the template.
     *
     * @param   manifestArr
     *          Manifest data structures.
     *
     * @param   renderObject
     *          Not used.
     *
     * @param   templates
     *          Input stream to HTML templates.
     *
     * @param   manifestPos
     *          Not used.
     *
     * @param   outFile
     *          Not used.
     *
     * @exception java.io.IOException
     *          Thrown when the template could not be read.
     */
    public void render (ManifestData[] manifestArr, Object renderObject,
                        BufferedInputStream templates, int manifestPos,
                        String outFile)
        throws IOException
    {
        if ((manifestArr == null)  ||  (manifestArr.length < 1)) {
            throw new IllegalArgumentException("At least one manifest must " +
                                               "be provided!");
        }

        // TagReader returns text up to and including each "-->", so a chunk ends with at most one
        // comment; the last chunk may hold none.
        TagReader template = new TagReader(new InputStreamReader(templates));

        String curLine;
        while ((curLine = template.readLine()) != null) {
            String tag     = "";
            String tagName = "";

            int tagStart = curLine.indexOf("<!--");

            // Only a chunk that ends with a comment carries a tag. For example, "text <!-- ROADMAP
            // type=simple -->" gives completeTag "ROADMAP type=simple", tagName "ROADMAP" and tag
            // "type=simple". Other chunks keep tag and tagName empty, so they match nothing below.
            if ((tagStart >= 0)  &&  (curLine.endsWith("-->"))) {
                String completeTag = curLine.substring(tagStart + 4,
                                                       curLine.length() - 3)
                                            .trim();

                StringTokenizer token = new StringTokenizer(completeTag);

                if (token.hasMoreTokens()) {
                    tagName = token.nextToken().trim();
                }

                tag = completeTag.substring(tagName.length()).trim();
            }


            /*
             * Should we render the template in a given language?
             */
            String lang = null;
            // With optional set to true, a missing parameter returns null. An exception still
            // comes when the name is present without '=', as in "defaultlanguage de", and that
            // case is only logged.
            try {
                lang = getParameter(tag, "defaultlanguage", true);
            } catch (ParameterException e) {
                getLog().error(Resources.getMessage(
                        "guiconvert.HTMLRenderer.parameterMissing",
                        e.getParamName()));
            }

            // An invalid language code is logged as a warning, and the default language is left as
            // it was.
            if ((lang != null)  &&  (lang.length() > 0)) {
                try {
                    getConfig().setLanguageDefault(new LanguageCode(lang));
                } catch (IllegalArgumentException e) {
                    getLog().warn(e.getMessage());
                }
            }


            // Tag names are compared case-sensitively, while parameter names are found
            // case-insensitively.
            if (tagName.equals("ROADMAP")) {
                String mapType = null;
                try {
                    mapType = getParameter(tag, "type", false);
                } catch (ParameterException e) {
                    getLog().error(Resources.getMessage(
                            "guiconvert.HTMLRenderer.parameterMissing",
                            e.getParamName()));
                }

                String mapName = null;
                // Any other or missing type leaves mapName null. equalsIgnoreCase(null) returns
                // false, so no roadmap files are added.
                if ("simple".equalsIgnoreCase(mapType)) {
                    mapName = "simple";
                } else if ("sugiyama".equalsIgnoreCase(mapType)) {
                    mapName = "sugiyama";
                }

                if (mapName != null) {
                    // The output directory is joined to "ConverterFiles" without a separator, so
                    // it must already end with one. With "out/" and a '/' separator this gives
                    // "out/ConverterFiles/roadmap_simple.png".
                    references.addReferencedFile(
                        new StringBuffer(
                                String.valueOf(getConfig().getOutputDir())).
                            append(
                                "ConverterFiles").
                            append(File.separator).
                            append("roadmap_").
                            append(mapName).
                            append(".png").
                            toString(),
                        "roadmap image");

                    references.addReferencedFile(
                        new StringBuffer(
                                String.valueOf(getConfig().getOutputDir())).
                            append(
                                "ConverterFiles").
                            append(File.separator).
                            append("roadmap_").
                            append(mapName).
                            append(".xml").
                            toString(),
                        "roadmap data");
                }
            }
            else if (tagName.equals("NAVIGATION")) {
                // Every manifest in the array is walked, whatever the manifest position passed in.
                for (int i = 0; i < manifestArr.length; i++) {
                    Organization organization = null;

                    // An organization name that is unset, or that names no organization, falls
                    // back to the manifest's default organization.
                    if (manifestArr[i].getOrganizationToRender() != null) {
                        organization =
                            manifestArr[i].getManifest().
                                    findOrganization(
                                        manifestArr[i].getOrganizationToRender());
                    }

                    if (organization == null) {
                        organization =
                            manifestArr[i].getManifest().findDefaultOrganization();
                    }

                    // A manifest without any organization gives a null iterator, and
                    // addRekReferences treats it as empty.
                    ListIterator iter =
                        (organization != null) ? organization.itemIterator()
                                               : null;

                    addRekReferences(manifestArr[i], i, iter);
                }
            }


            // The language is reset after every chunk, so a defaultlanguage parameter affects only
            // the chunk whose tag holds it.
            getConfig().setLanguageDefault(null);
        }

        // Closing the reader also closes the underlying template stream.
        template.close();
    }


    /**
     * Adds resources (and their dependencies) of all items within an item
     * to the reference collector.
     *
     * @param   manifest
     *          Manifest data structure
     *
     * @param   manifestPos
     *          Position of the manifest.
     *
     * @param   iter
     *          Iterator that contains all items, which should be parsed.
     */
    private void addRekReferences (ManifestData manifest, int manifestPos,
                                   ListIterator iter)
    {
        // Depth-first walk: for each item, its own resource files come first, then its subitems,
        // then the items of any organization it points to.
        while ((iter != null)  &&  (iter.hasNext())) {
            Item it = (Item)iter.next();

            ItemData data = null;
            try {
                // The returned data may hold a different item than the one iterated.
                // calculateItemData follows identifierrefs to other items and, when submanifests
                // are compressed, descends through single-child chains.
                data = calculateItemData(manifest, it);
            } catch (ResourceMissingException e) {
                getLog().error(Resources.getMessage(
                        "guiconvert.HTMLRenderer.resourceMissing",
                        new StringBuffer(
                                String.valueOf(e.getItemData().getTitle())).
                            append(" (ItemID: ").
                            append(e.getItemData().getItem().getIdentifier()).
                            append("; ResourceID: ").
                            append(e.getResourceIdentifier()).
                            append(")").
                            toString()));
                // The exception carries the partly filled data, and the item's identifierref has
                // already been cleared. The walk therefore goes on with this item and its children
                // instead of stopping.
                data = e.getItemData();
            }

            // Only items that are visible, pass the taxon-path filter and have a resource
            // contribute files.
            if ((shouldRender(data.getItem()))  &&
                (data.getRes() != null)) {

                addRekResources(manifest, data.getRes());
            }

            // When invisibility is inherited, a filtered-out item's whole subtree is skipped.
            // Otherwise its children are still visited, even though its own files were not added.
            if ((!shouldRender(data.getItem()))  &&
                ((CompatibilityData)getConfig().getChildConfig(
                    CompatibilityData.class)).
                    inheritInvisibility()) {

                continue;
            }

            ListIterator sub = data.getItem().itemIterator();
            if (sub.hasNext()) {
                addRekReferences(manifest, manifestPos, sub);
            }

            // This iterator is set only when the item points to an organization or submanifest, so
            // that organization's items are collected as well.
            if ((data.getOrganizationIter() != null)  &&
                (data.getOrganizationIter().hasNext())) {

                addRekReferences(manifest, manifestPos,
                                 data.getOrganizationIter());
            }
        }
    }


    /**
     * This method adds the local resource files (including dependencies) to
     * the internal list of referenced resources.
     *
     * @param   manifest
     *          Manifest data structure
     *
     * @param   res
     *          Resource object.
     */
    private void addRekResources (ManifestData manifest, Resource res) {
        ListIterator files = res.fileIterator();

        while (files.hasNext()) {
            at.jku.fim.ims.cps2.File f = (at.jku.fim.ims.cps2.File)files.next();

            URI ref = f.getURI();

            // Only relative URIs and file: URIs count as local files; http and other schemes are
            // ignored.
            if ((!ref.isAbsolute())  ||
                ((ref.getScheme() != null)  &&
                 (ref.getScheme().toLowerCase().equals("file")))) {

                try {
                    // Rebuilding keeps only scheme, host and path, dropping user info, port, query
                    // and fragment. For example, "img/a.png?x=1#top" becomes "img/a.png".
                    ref = new URI(ref.getScheme(), null, ref.getHost(), -1,
                                  ref.getPath(), null, null);

                    if ((ref.getScheme() != null)  &&
                        (ref.getScheme().toLowerCase().equals("file"))) {

                        // The file scheme is removed as well, so "file:/data/a.png" becomes the
                        // relative "/data/a.png".
                        ref = new URI(null, null, ref.getHost(), -1,
                                      ref.getPath(), null, null);
                    }
                }
                catch (URISyntaxException e) { /* should never happen */ }

                if (ref.isAbsolute()) {
                    references.addReferencedFile(ref.toString(),
                                                 "template navigation");
                }
                else if (ref.getPath().startsWith("/")) {
                    // The leading slash is dropped, so "/data/a.png" is recorded as "data/a.png".
                    references.addReferencedFile(ref.toString().substring(1),
                                                 "template navigation");
                }
                else {
                    // Other relative paths are placed under the output directory. With "out/",
                    // "img/a.png" is recorded as "out/img/a.png".
                    references.addReferencedFile(
                        getConfig().getOutputDir() + ref.toString(),
                        "template navigation");
                }
            }
        }

        // Dependencies are looked up by identifier in the same manifest, and their files are added
        // through the same method. Identifiers that match no resource are skipped.
        ListIterator deps = res.dependencyIterator();
        while (deps.hasNext()) {
            Dependency f = (Dependency)deps.next();

            Resource r = manifest.getManifest().
                                  findResourceWithIdentifier(f.getIdentifierref());

            if (r != null) {
                addRekResources(manifest, r);
            }
        }
    }
}
