/*
 * Collects every file that a converted output depends on, then checks those files, packs them into
 * a ZIP archive, or copies the static resources into the output directory. References are kept in
 * maps keyed by file name, where each value is a ReferenceWrapper holding that file name and the
 * places that refer to it. gatherReferencedFiles fills the main map from the template's
 * ConverterFiles directory, the manifests, the customization images and a link extractor.
 * checkFiles and createZIPPackage each run that gathering first if it has not run yet.
 * copyStaticFiles and its static helpers copy files only when the target is missing or older than
 * the source.
 */
package at.jku.fim.CPSConverter;

import at.jku.fim.CPSConverter.configuration.ConfigurationData;
import at.jku.fim.CPSConverter.configuration.CustomizationData;
import at.jku.fim.CPSConverter.configuration.ManifestData;
import at.jku.fim.CPSConverter.linkextractors.LinkExtractorFactory;
import at.jku.fim.CPSConverter.util.Resources;
import at.jku.fim.utils.zip.ZipEntry;
import at.jku.fim.utils.zip.ZipOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.logging.Log;

public class References {

    /**
     * Size of the read buffer used both when writing ZIP entries and when copying files.
     */
    private static final int BUFFER_LENGTH = 4096;

    /**
     * Maps a file name to its ReferenceWrapper; a name added twice stays one entry whose reference
     * list grows, via addReferenceWrapper.
     */
    private HashMap referencedFiles = new HashMap();
    /**
     * Filled by checkFiles with files that are missing or unreadable; these entries are then
     * removed from referencedFiles.
     */
    private HashMap filesNotFound = new HashMap();
    /**
     * Filled by checkFiles with files whose path does not start with the output directory; these
     * are only recorded and logged, and they stay in referencedFiles.
     */
    private HashMap filesOutsideBaseDir = new HashMap();

    private ManifestData[] manifests;
    private ConfigurationData configData;

    /**
     * Set once gatherReferencedFiles has run, so a later check or ZIP call reuses the gathered map
     * instead of gathering again.
     */
    private boolean gatheredRest = false;

    /**
     * Needs at least one manifest and a configuration; otherwise it throws
     * IllegalArgumentException before any field is set.
     */
    public References(ManifestData[] manifests, ConfigurationData configData) {
        if (manifests == null || manifests.length < 1) {
            throw new IllegalArgumentException("Manifests must be provided");
        }
        this.manifests = manifests;
        if (configData == null) {
            throw new IllegalArgumentException("Configuration Data must be provided");
        }
        this.configData = configData;
    }

    public void checkFiles(Log log, boolean withGUI) {
        log.info("");
        log.info(Resources.getMessage("guiconvert.references.check.start"));
        if (!this.gatheredRest) {
            this.gatherReferencedFiles(log, withGUI);
        }
        Iterator it = this.referencedFiles.values().iterator();
        ReferenceWrapper ref;
        String reference; 
        while (it.hasNext()) {
            ref = (ReferenceWrapper) it.next();
            reference = ref.getFilename();
            // remove protocol and preceding slashes
            if (reference.toLowerCase().startsWith("file:")) {
                reference = reference.substring("file:".length());
                while (reference.startsWith("/") || reference.startsWith("\\")) {
                    reference = reference.substring(1);
                }
            }
            // try whether file is outside base dir
            if (this.configData.checkOutsideBasedir()) {
                // This is a plain string prefix test against the output directory, with no path
                // normalisation.
                if (!reference.startsWith(this.configData.getOutputDir())) {
                    this.addFileOutsideBaseDir(ref);
                    log.warn(Resources.getMessage("guiconvert.references.check.fileOutsideBasedir", reference, ref.getReferences()));
                }
            }
            // try wether file exists (if necessary)
            if (this.configData.checkFilesExist() || this.configData.zipFiles() && !this.configData.zipAll()) {
                File test = new File(reference);
                if (!test.exists() || !test.canRead()) {
                    this.addFileNotFound(ref);
                    log.warn(Resources.getMessage("guiconvert.references.check.fileNotFound", reference, ref.getReferences()));
                }
            }
        }
        // Missing files are removed in a second pass, because removing from referencedFiles while
        // iterating its values would throw ConcurrentModificationException.
        it = this.filesNotFound.values().iterator();
        while (it.hasNext()) {
            ref = (ReferenceWrapper)it.next();
            this.removeReferencedFile(ref);
        }
        log.info(Resources.getMessage("guiconvert.references.check.end"));
    }

    /**
     * Writes the archive to the output directory plus the name plus ".zip", with no separator
     * inserted, so the output directory string acts as a path prefix. A null or empty name falls
     * back to a default name from the message resources.
     */
    public void createZIPPackage(String zipName, Log log, boolean withGUI) {
        log.info("");
        log.info(Resources.getMessage("guiconvert.references.zip.start"));
        final String zipExtension = ".zip";
        String filename = zipName;
        if (filename == null || filename.length() == 0) {
            filename = Resources.getMessage("guiconvert.references.zip.defaultName");
        }
        if (!this.gatheredRest) {
            this.gatherReferencedFiles(log, withGUI);
        }
        String curFile;
        Iterator it;
        ZipOutputStream zip = null;
        try {
            byte[] buffer = new byte[BUFFER_LENGTH];
            zip = new ZipOutputStream(new FileOutputStream(this.configData.getOutputDir() + filename + zipExtension));
            // With zipAll set, the whole output directory tree is packed; otherwise only the
            // entries that remain in referencedFiles, after any earlier checkFiles removed the
            // missing ones.
            if (!this.configData.zipAll()) {
                it = this.referencedFiles.values().iterator();
                while (it.hasNext()) {
                    curFile = ((ReferenceWrapper)it.next()).getFilename();
                    this.addFile(log, zip, curFile, buffer);
                }
            } else {
                // The archive's own path is passed along so the directory walk can skip the file
                // it is currently writing.
                this.recursiveAddFiles(log, zip, new File(this.configData.getOutputDir()), new String(this.configData.getOutputDir() + filename + zipExtension), buffer);
            }
            log.info(Resources.getMessage("guiconvert.references.zip.end"));
        } catch (FileNotFoundException ex) {
            log.error(Resources.getMessage("guiconvert.references.zip.errorOpening", ex.getMessage()));
        }
        finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ex) {
                    log.error(Resources.getMessage("guiconvert.references.zip.errorClosing", ex.getMessage()));
                }
            }
        }
    }

    /**
     * Walks the directory depth first, adding files and descending into subdirectories; a null
     * listing (unreadable directory or not a directory) is logged and ends this branch only.
     */
    private void recursiveAddFiles(Log log, ZipOutputStream zip, File dir, String zipfilename, byte[] buffer) {
        String[] list = dir.list();
        if (list == null) {
            log.error(Resources.getMessage("guiconvert.references.zip.errorOpening", dir.toString()));
            return;
        }
        for (int i = 0; i < list.length; i++) {
            File curSource = new File(dir, list[i]);
            // Entries are compared by absolute path against zipfilename, so the archive is skipped
            // only when that string is exactly its absolute path.
            if (!curSource.getAbsolutePath().equals(zipfilename)) {
                if (curSource.isFile()) {
                    this.addFile(log, zip, curSource.getAbsolutePath(), buffer);
                } else if (curSource.isDirectory()) {
                    this.recursiveAddFiles(log, zip, curSource, zipfilename, buffer);
                } else {
                    log.error(Resources.getMessage("guiconvert.references.static.unkownType", curSource.toString()));
                }
            }
        }
    }

    /**
     * Copies one file into the archive, using the shared buffer. Any exception is logged and
     * swallowed, so a single bad file does not abort the whole package.
     */
    private void addFile(Log log, ZipOutputStream zip, String filename, byte[] buffer) {
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(filename));
            // The entry name is the path relative to the output directory when it has that prefix;
            // for example, with output directory "/out/", "/out/pages/a.html" becomes
            // "pages/a.html". Otherwise the full path is used.
            String entry = filename;
            if (entry.startsWith(this.configData.getOutputDir())) {
                entry = entry.substring(this.configData.getOutputDir().length());
            }
            zip.putNextEntry(new ZipEntry(new String(entry)));
            int len;
            // read returns -1 at end of stream, so the loop stops there, and it also stops on a
            // zero-length read.
            while ((len = in.read(buffer)) > 0) {
                zip.write(buffer, 0, len);
            }
        } catch (FileNotFoundException ex) {
            log.error(Resources.getMessage("guiconvert.references.zip.fileMissing", filename));
        } catch (Exception ex) {
            log.error(Resources.getMessage("guiconvert.references.zip.errorAddingFile", filename, ex.toString()));
        }
        finally {
            if (in != null) {
        	try {
        	    in.close();
                } catch (IOException e) {
                    log.error(Resources.getMessage("guiconvert.references.zip.errorClosingEntry", filename, e.toString()));
                }
            }
        }
    }

    /**
     * Static files are registered first; the link extractor then receives the current map and
     * returns the map used from then on, which is expected to include those earlier entries.
     */
    protected void gatherReferencedFiles(Log log, boolean withGUI) {
        log.info(Resources.getMessage("guiconvert.references.gathering.start"));
        this.gatherStaticFiles(log);
        this.referencedFiles = LinkExtractorFactory.getInstance().extractLinks(log, this.configData.getOutputDir(), this.referencedFiles, withGUI);
        log.info(Resources.getMessage("guiconvert.references.gathering.numberReferenced", "" + this.referencedFiles.size()));
        this.gatheredRest = true;
    }

    /**
     * Registers files that the output needs without being linked from pages: every file under the
     * output's ConverterFiles directory, each manifest and its contents page, and the welcome and
     * header images.
     */
    protected void gatherStaticFiles(Log log) {
        log.info(Resources.getMessage("guiconvert.references.gathering.static"));
        Vector v;
        File staticDir = new File(this.configData.getOutputDir() + "ConverterFiles");
        if (staticDir.isDirectory()) {
            v = new Vector();
            this.addRecursive(staticDir, v);
            for (int i = 0; i < v.size(); i++) {
                // Each static file gets the ConverterFiles directory path as its reference label.
                this.addReferencedFile((String)v.elementAt(i), staticDir.getPath());
            }
        }

        log.info(Resources.getMessage("guiconvert.references.gathering.contentPages"));
        for (int i = 0; i < this.manifests.length; i++) {
            // An empty contents page name means the manifest has none, so nothing is registered
            // for it.
            if (this.manifests[i].getContentsPage().length() > 0) {
                this.addReferencedFile(this.manifests[i].getContentsPage(), "manifest content-page file");
            }
            this.addReferencedFile(this.manifests[i].getPath(), "manifest file");
        }
        log.info(Resources.getMessage("guiconvert.references.gathering.webUI"));
        ConfigurationData configData = this.configData;
        CustomizationData renDat = (CustomizationData)configData.getChildConfig(CustomizationData.class);
        // Image names are resolved inside the output's ConverterFiles directory, the same place
        // copyStaticFiles puts them when destSubdir is empty.
        if (renDat.getImage() != null && renDat.getImage().length() > 0) {
            this.addReferencedFile(this.configData.getOutputDir() + "ConverterFiles" + File.separator + renDat.getImage(), "welcome page");
        }
        if (renDat.getHeaderimage() != null && renDat.getHeaderimage().length() > 0) {
            this.addReferencedFile(this.configData.getOutputDir() + "ConverterFiles" + File.separator + renDat.getHeaderimage(), "header");
        }
    }

    /**
     * Appends the path of every non-directory file below dir to v, descending into subdirectories
     * first as they are met; paths are built by joining with File.separator.
     */
    protected void addRecursive(File dir, Vector v) {
        String[] list = dir.list();
        for (int i = 0; i < list.length; i++) {
            File f = new File(dir + File.separator + list[i]);
            if (f.isDirectory()) {
                this.addRecursive(f, v);
            }
            else {
                v.addElement(dir + File.separator + list[i]);
            }
        }
    }

    /**
     * On a new file name the given wrapper is stored; on an existing one its references are
     * appended to the stored wrapper, and the given wrapper is dropped.
     */
    protected void addReferenceWrapper(HashMap collection, ReferenceWrapper ref) {
        ReferenceWrapper tmp = (ReferenceWrapper)collection.get(ref.getFilename());
        if (tmp == null) {
            collection.put(ref.getFilename(), ref);
        } else {
            tmp.addReferences(ref.getReferencesVector());
        }
    }

    protected void addReferencedFile(String filename, String reference) {
        ReferenceWrapper ref = new ReferenceWrapper(filename);
        ref.addReference(reference);
        this.addReferenceWrapper(this.referencedFiles, ref);
    }

    /**
     * Removes by file name only, so every reference recorded for that file is dropped with it.
     */
    protected void removeReferencedFile(ReferenceWrapper ref) {
        this.referencedFiles.remove(ref.getFilename());
    }

    protected void addReferencedFile(ReferenceWrapper ref) {
        this.addReferenceWrapper(this.referencedFiles, ref);
    }
    
    protected void addFileNotFound(ReferenceWrapper ref) {
        this.addReferenceWrapper(this.filesNotFound, ref);
    }

    protected void addFileOutsideBaseDir(ReferenceWrapper ref) {
        this.addReferenceWrapper(this.filesOutsideBaseDir, ref);
    }

    /**
     * Makes sure destSubDirName ends with a separator, so "web" becomes "web/" on Unix. Each
     * manifest and contents page is copied into outputDir + destSubdir under its bare file name,
     * so two sources with the same name end up at the same destination.
     */
    public void copyStaticFiles(Log log, String destSubDirName) {
        String destSubdir = destSubDirName;
        if (!destSubdir.endsWith("" + File.separatorChar)) {
            destSubdir = destSubdir + File.separatorChar;
        }
        for (int i = 0; i < this.manifests.length; i++) {
            if (this.manifests[i].getContentsPage().length() > 0) {
                References.copyFile(log, this.manifests[i].getContentsPage(), this.configData.getOutputDir() + destSubdir + new File(this.manifests[i].getContentsPage()).getName(), Resources.getMessage("guiconvert.references.gathering.manifestContentpageName"));
            }
            References.copyFile(log, this.manifests[i].getPath(), this.configData.getOutputDir() + destSubdir + new File(this.manifests[i].getPath()).getName(), "Manifest file");
        }
        // Copy static directory ("ConverterFiles")
        File staticFiles = new File(this.configData.getTemplateDir() + "ConverterFiles");
        if (staticFiles.exists()) {
            References.recursiveStaticDirCopy(log, staticFiles, new File(this.configData.getOutputDir() + destSubdir + "ConverterFiles"));
        } else {
            log.error(Resources.getMessage("guiconvert.references.gathering.staticDirMissing", this.configData.getTemplateDir() + "ConverterFiles"));
        }
        ConfigurationData configData = this.configData;
        CustomizationData renDat = (CustomizationData)configData.getChildConfig(CustomizationData.class);
        // The image is read from the path that getImageFile returns and written into
        // ConverterFiles under the configured image name.
        if (renDat.getImage() != null && renDat.getImage().length() > 0) {
            References.copyFile(log, renDat.getImageFile(), this.configData.getOutputDir() + destSubdir + "ConverterFiles" + File.separator + renDat.getImage(), Resources.getMessage("guiconvert.references.gathering.WebUIImageName"));
        }
        if (renDat.getHeaderimage() != null && renDat.getHeaderimage().length() > 0) {
            References.copyFile(log, renDat.getHeaderimageFile(), this.configData.getOutputDir() + destSubdir + "ConverterFiles" + File.separator + renDat.getHeaderimage(), "Header image");
        }
    }

    /**
     * Copies sourceName to destName unless both resolve to the same canonical file, and only when
     * the destination is missing or older than the source. The prefix labels the file in log
     * messages; failures are logged, not thrown.
     */
    public static final void copyFile(Log log, String sourceName, String destName, String prefix) {
        File source = new File(sourceName);
        File dest = new File(destName);

        try {
            if (source.getCanonicalPath().equals(dest.getCanonicalPath())) {
                return;
            }
        } catch (IOException e) {
            // ignored; the checks below handle unusable files
        }
        // An unreadable source, a missing source or a directory is reported and skipped.
        if (!source.exists() || !source.canRead() || !source.isFile()) {
            log.error(Resources.getMessage("guiconvert.references.copying.invalidFile", prefix, source.getAbsolutePath()));
            return;
        }
        if (!dest.exists() || source.lastModified() > dest.lastModified()) {
            // The parent directory is derived by cutting the file name off the path; for example,
            // "/out/web/a.xml" gives "/out/web/". It is created if it is absent.
            File dirs = new File(dest.getPath().substring(0, dest.getPath().length() - dest.getName().length()));
            if (!dirs.exists() && !dirs.mkdirs()) {
                log.error(Resources.getMessage("guiconvert.references.copying.errorCreatingDirs", prefix));
                return;
            }
            BufferedInputStream in = null;
            BufferedOutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(source));
                out = new BufferedOutputStream(new FileOutputStream(dest));
                byte[] buf = new byte[BUFFER_LENGTH];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                // The streams are closed here, before success is logged, so a failure while
                // flushing lands in the catch block; closing again in finally then has no effect
                // on the result.
                in.close();
                out.close();
                log.info(Resources.getMessage("guiconvert.references.copying.success", prefix, dest.getAbsolutePath()));
            } catch (IOException e) {
                log.error(Resources.getMessage("guiconvert.references.copying.error", source.getAbsolutePath(), e.toString()));
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignored; already closed or error reported above
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // ignored; already closed or error reported above
                    }
                }
            }
        }
    }

    /**
     * Mirrors sourceDir into destDir, creating destDir if needed and refusing when destDir exists
     * as a plain file. Files go through copyFile, so unchanged files are skipped; subdirectories
     * are handled by recursion, and other entry types are logged.
     */
    private static void recursiveStaticDirCopy(Log log, File sourceDir, File destDir) {
        String[] list;
        File curSource;
        File curDest;
        if (sourceDir.canRead() && sourceDir.isDirectory()) {
            if (!destDir.exists() && !destDir.mkdirs()) { // attempt to create destination dir
                log.error(Resources.getMessage("guiconvert.references.static.cannotCreateSourceDir", destDir.toString()));
                return;
            } else if (!destDir.isDirectory()) {
                log.error(Resources.getMessage("guiconvert.references.static.destDirIsFile", destDir.toString()));
                return;
            } else {
                list = sourceDir.list();
                // list returns null if the directory cannot be read after all, so this is reported
                // instead of failing in the loop below.
                if (list == null) {
                    log.error(Resources.getMessage("guiconvert.references.static.sourceDirInvalid", sourceDir.toString()));
                    return;
                }
                for (int i = 0; i < list.length; i++) {
                    curSource = new File(sourceDir, list[i]);
                    curDest = new File(destDir, list[i]);
                    if (curSource.isFile()) {
                        References.copyFile(log, curSource.getAbsolutePath(), curDest.getAbsolutePath(), Resources.getMessage("guiconvert.references.static.staticName"));
                    } else if (curSource.isDirectory()) {
                        recursiveStaticDirCopy(log, curSource, curDest);
                    } else {
                        log.error(Resources.getMessage("guiconvert.references.static.unkownType", curSource.toString()));
                    }
                }
            }
        } else {
            log.error(Resources.getMessage("guiconvert.references.static.sourceDirInvalid", sourceDir.getAbsolutePath()));
            return;
        }
    }

}
