package at.jku.fim.welearn.util;

import at.jku.fim.welearn.objects.HardLink;
import at.jku.fim.welearn.objects.file.FileSettings;
import at.jku.fim.welearn.persistence.PersistenceException;
import at.jku.fim.welearn.persistence.PersistenceManager;
import at.jku.fim.welearn.reference.collections.SystemObjectComparator;
import at.jku.fim.welearn.rendering.elements.RawOutput;
import at.jku.fim.welearn.rendering.elements.RequiredImport;
import at.jku.fim.welearn.rendering.elements.advanced.Icon;
import at.jku.fim.welearn.rendering.elements.basic.Color;
import at.jku.fim.welearn.rendering.elements.basic.Font;
import at.jku.fim.welearn.rendering.elements.basic.FontWeight;
import at.jku.fim.welearn.rendering.elements.basic.Image;
import at.jku.fim.welearn.rendering.elements.basic.JavaScript;
import at.jku.fim.welearn.rendering.elements.basic.TextArea;
import at.jku.fim.welearn.system.InetReferenceFactory;
import at.jku.fim.welearn.system.InvalidPathException;
import at.jku.fim.welearn.system.SystemPath;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.Pictogram;
import at.jku.fim.welearn.system.object.SystemObject;
import at.jku.fim.welearn.system.object.command.Capabilities;
import at.jku.fim.welearn.system.object.command.Operate;
import at.jku.fim.welearn.widgets.ui.rendering.RenderKit;

import java.util.Date;

/**
 * Various utility methods.
 */
public class Util
{
    private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(Util.class);


    /** German collator comparing names at primary strength. */
    public static final java.text.Collator NAME_COLLATOR = java.text.Collator.getInstance(java.util.Locale.GERMAN);


    /**
     * Static initializers run in textual order, so this block must stay below the NAME_COLLATOR
     * declaration or it would see a null field.
     */
    static
    {
        // At primary strength, differences in case and accents are ignored, so "a", "A" and "ä"
        // compare equal. The name comparators below use String.compareTo and not this collator.
        NAME_COLLATOR.setStrength(java.text.Collator.PRIMARY);
    }


    /** Font for empty page. */
    private static final Font EMPTY_PAGE_FONT = new Font(new Color(255, 255, 255), FontWeight.BOLD);


    /**
     * Associate html text editor with textarea.
     *
     * @param _textArea the textarea
     * @param _refFactory the factory to create references
     */
    public static void makeWYSIWYG(TextArea _textArea, InetReferenceFactory _refFactory)
    {
        // This class must match editor_selector in the init script, because with mode "textareas"
        // only textareas carrying it get the editor.
        _textArea.setCssClass("mceEditor");

        try
        {
            // If the resource path does not form a valid URI, the CSS class stays set but neither
            // the editor script nor its init script is added.
            _textArea.addRequiredImport(new RequiredImport(RequiredImport.SCRIPT,
                _refFactory.newExternalReference(new java.net.URI(RenderKit.getResourcePath() + "widgets/tiny_mce/tiny_mce.js"))));
            JavaScript script = new JavaScript();
            script.addSourceCode("tinyMCE.init({");
            script.addSourceCode("theme : \"simple\",");
            script.addSourceCode("mode : \"textareas\",");
            script.addSourceCode("editor_selector : \"mceEditor\"");
            script.addSourceCode("});");
            _textArea.addRequiredImport(new RequiredImport(script));
        }
        catch (java.net.URISyntaxException ex)
        {
            // malformed resource path: the editor script is not imported
        }
    }

    /**
     * An empty page with the given text.
     *
     * @param _object The object that the output will represent.
     * @param _text The text.
     */
    public static RawOutput getEmptyPage(SystemObject _object, String _text)
    {
        if (_text == null)
        {
            _text = "";
        }

        String result = "<html><head>\n"
                + "  <title>WeLearn</title>\n"
                + "</head>\n"
                + "<body marginheight=\"0\" marginwidth=\"0\" rightmargin=\"0\" topmargin=\"0\" leftmargin=\"0\">\n"
                + "  <table width=\"100%\" height=\"100%\" cellspacing=\"0\" cellpadding=\"10\" border=\"0\">\n"
                + "    <tr><td height=\"100\" valign=\"top\" align=\"right\" bgcolor=\"#DCE0F0\">\n"
                + "       <span style=\"font-family:Arial,Helvetica,sans-serif;font-weight:bold;color:#FFFFFF\">WeLearn</span></td></tr>\n"
                + "    <tr><td valign=\"top\" align=\"left\" bgcolor=\"#DCE0F0\">\n"
                + "    " + _text + "\n"
                + "    </td></tr>\n"
                + "    </table>\n"
                + "</body></html>\n";

        RawOutput output = new RawOutput(_object);
        output.setContentType("text/html");
        // getBytes() encodes with the platform default charset, and the content type names no
        // charset.
        output.setStream(new java.io.ByteArrayInputStream(result.getBytes()));
        return output;
    }

    /**
     * An empty page.
     *
     * @param _object The object that the output will represent.
     */
    public static RawOutput getEmptyPage(SystemObject _object)
    {
        return getEmptyPage(_object, "");
    }

    /**
     * A page explaining the user has no read permission.
     *
     * @param _object The object that the output will represent.
     */
    public static RawOutput getNoReadPermissionPage(SystemObject _object)
    {
        String result = "<html>\n"
                + "<head>\n"
                + "<link href=\"resources/widgets/widgets.css\" rel=\"stylesheet\" type=\"text/css\" />\n"
                + "<title>No read permission</title>\n"
                + "</head>\n"
                + "<body marginheight=\"0\" marginwidth=\"0\" rightmargin=\"0\" topmargin=\"0\" leftmargin=\"0\">\n"
                + "<table width=\"100%\" cellspacing=\"0\" cellpadding=\"2\" border=\"0\" bgcolor=\"#A7B2D8\">\n"
                + "<tr><td width=\"100%\" nowrap>&#160;<span class=\"boxtitle\">Permission denied</span></td></tr>\n"
                + "</table>\n"
                + "<table width=\"100%\" cellspacing=\"0\" border=\"0\" bgcolor=\"#A7B2D8\">\n"
                + "<tr><td><table width=\"100%\" cellspacing=\"0\" cellpadding=\"5\" border=\"0\" bgcolor=\"#FFFFFF\">\n"
                + "<tr><td>\n"
                + "<p>Your user account is not authorised to read the contents of this object.</p>\n"
                + "</td></tr></table>\n"
                + "</td></tr></table>\n"
                + "</body>\n"
                + "</html>\n";

        RawOutput output = new RawOutput(_object);
        output.setContentType("text/html");
        output.setStream(new java.io.ByteArrayInputStream(result.getBytes()));
        return output;
    }

    /**
     * Evaluates if an operation was the result of a widget command.
     *
     * @param _operation The operation to examine.
     * @return True if the operation was a widget command.
     */
    public static boolean isWidgetRequest(Operate _operation)
    {
        java.util.Enumeration paramNames = _operation.getRequest().getParameterNames();

        if (paramNames == null)
        {
            return false;
        }

        // Any parameter prefixed "wWdg_" or "wWin" marks a widget request. Null or absent
        // parameter names give false.
        while (paramNames.hasMoreElements())
        {
            String paramName = (String) paramNames.nextElement();

            if (paramName != null
                && (paramName.startsWith("wWdg_") || paramName.startsWith("wWin")))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the extension of the file with the name specified
     *
     * @param _fileName Name of the file
     * @return the extension of the file
     */
    public static String getFileExtension(String _fileName)
    {
        if (_fileName == null)
        {
            return null;
        }

        // Only the text after the last dot counts. For example, "x.tar.gz" gives "gz", ".profile"
        // gives "profile", and both "name." and "name" give "". A null name gives null.
        int lastDot = _fileName.lastIndexOf(".");

        if (lastDot >= 0)
        {
            return _fileName.substring(lastDot + 1);
        }

        return "";
    }


    /**
     * Adds the shortcut indicator to the image source parameter.
     *
     * @param _image where the shortcut indicator is added to.
     */
    public static void addShortcutIndicator(Image _image)
    {
        if (_image != null)
        {
            StringBuffer imgSource = new StringBuffer();
            String source = _image.getSource();

            if (source != null)
            {
                // The indicator joins an existing query with "&" or starts one with "?". For
                // example, "a.png" becomes "a.png?imgtrx_shortcut=1" and "a.png?s=16" becomes
                // "a.png?s=16&imgtrx_shortcut=1". Calling this twice appends the parameter twice.
                // A null image or source is left unchanged.
                imgSource.append((source.indexOf("?") == -1) ? "?" : "&");
                imgSource.append("imgtrx_shortcut=1");
                _image.setSource(source + imgSource.toString());
            }
        }
    }

    /**
     * Adds the disabled indicator to the image source parameter.
     *
     * @param _image where the disabled indicator is added to.
     */
    public static void renderDisabled(Image _image)
    {
        if (_image != null)
        {
            StringBuffer imgSource = new StringBuffer();
            String source = _image.getSource();

            if (source != null)
            {
                imgSource.append((source.indexOf("?") == -1) ? "?" : "&");
                imgSource.append("imgtrx_disabled=1");
                _image.setSource(source + imgSource.toString());
            }
        }
    }

    /**
     * Adds the cut indicator to the image source parameter.
     *
     * @param _image where the cut indicator is added to.
     */
    public static void renderCut(Image _image)
    {
        if (_image != null)
        {
            StringBuffer imgSource = new StringBuffer();
            String source = _image.getSource();

            if (source != null)
            {
                imgSource.append((source.indexOf("?") == -1) ? "?" : "&");
                imgSource.append("imgtrx_cut=1");
                _image.setSource(source + imgSource.toString());
            }
       }
    }

    /**
     * Adds the copied indicator to the image source parameter.
     *
     * @param _image where the copied indicator is added to.
     */
    public static void renderCopied(Image _image)
    {
       if (_image != null)
       {
           StringBuffer imgSource = new StringBuffer();
           String source = _image.getSource();

           if (source != null)
           {
               imgSource.append((source.indexOf("?") == -1) ? "?" : "&");
               imgSource.append("imgtrx_copied=1");
               _image.setSource(source + imgSource.toString());
           }
       }
    }

    /**
     * The image available for the object should fit the size of a filesystem entry.
     *
     * @param _id the identifier for the image requested.
     * @param _object the object asked for.
     *
     * @return an image of normal size
     *
     * @throws PersistenceException if the image could not be loaded
     */
    public static Image fetchImage(String _id, SystemObject _object) throws PersistenceException
    {
        // 16 is the edge length requested for both width and height of a file list icon.
        return fetchImage(_id, _object, 16, true);
    }

    /**
     * The image available for the object should fit the size of a filesystem entry.
     *
     * @param _id the identifier for the image requested.
     * @param _object the object asked for
     *
     * @return an image of normal size
     *
     * @throws PersistenceException if the image could not be loaded
     */
    public static Image fetchImageWithoutShortcutIndication(String _id, SystemObject _object)
        throws PersistenceException
    {
        return fetchImage(_id, _object, 16, false);
    }

    /**
     * The image available for the object in the requested size.
     *
     * @param _id the identifier for the image requested.
     * @param _object the object asked for
     * @param _size the size of the image
     * @param _indicateShortcut indicate shortcut above icon
     *
     * @return an image of the size requested
     *
     * @throws PersistenceException if the image could not be loaded
     */
    public static Image fetchImage(String _id, SystemObject _object,
        int _size, boolean _indicateShortcut) throws PersistenceException
    {
        Pictogram pictogram = fetchPictogram(_object);
        // The hard link test applies to the object passed in, so the shortcut mark appears on
        // links and never on their targets.
        final boolean isHardLink = _object instanceof HardLink;

        Image result = null;

        if (pictogram != null)
        {
            final Icon icon = pictogram.createIcon(_id);

            if (icon != null)
            {
                result = icon.getBestFit(_size, _size);
                if (isHardLink && _indicateShortcut)
                {
                    Util.addShortcutIndicator(result);
                }
            }
        }

        // The result is never null. When no icon exists, a placeholder with source "nothing" is
        // returned, and it never gets the shortcut mark.
        if (result == null)
        {
            result = new Image();
            result.setSource("nothing");
        }

        return result;
    }

    /**
     * Returns the pictogram for the given object. If the object contains no reference to a pictogram,
     * then the system default is used.
     *
     * @param _object the object of interest
     * @return the pictogram
     *
     * @throws PersistenceException if the pictogram could not be loaded
     */
    public static Pictogram fetchPictogram(SystemObject _object) throws PersistenceException
    {
        // A pictogram set on the object itself always wins over the file settings default.
        Pictogram pictogram = _object.getPictogram();
        if (pictogram == null)
        {
            FileSettings settings = (FileSettings)
                PersistenceManager.instance().load(ObjectIdentifier.FILE_SETTINGS);

            SystemObject examinedObj = _object;
            // A hard link is resolved to its target only for the default lookup. The link's own
            // pictogram is still checked first.
            if (examinedObj instanceof HardLink)
            {
               examinedObj = ((HardLink) examinedObj).getObject();
            }
            String pictogramPath = settings.getPictogram(examinedObj);

            if (pictogramPath != null)
            {
                SystemPath path = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
                try
                {
                    // A path that resolves to an object that is not a Pictogram throws
                    // ClassCastException. An invalid path yields null instead.
                    pictogram = (Pictogram) path.findObject(pictogramPath);
                }
                catch (InvalidPathException ex)
                {
                    pictogram = null;
                }
            }
        }
        return pictogram;
    }

    /**
     * Returns the icon for the given object. If the object contains no icon, then
     * the system default is used.
     *
     * @param _id the id of the icon
     * @pre _id != null
     *
     * @param _owner the owner of the icon
     * @pre _owner != null
     *
     * @return the icon
     *
     * @throws PersistenceException if the icon could not be loaded
     */
    public static Icon fetchIcon(String _id, SystemObject _owner) throws PersistenceException
    {
        // Unlike fetchPictogram, this uses FileSettings.instance() and does not resolve hard
        // links. It returns null when no pictogram or icon is found.
        Pictogram pictogram = _owner.getPictogram();
        if (pictogram == null)
        {
            FileSettings settings = FileSettings.instance();
            String pictogramPath = settings.getPictogram(_owner);

            if (pictogramPath != null)
            {
                SystemPath path = new SystemPath(ObjectIdentifier.ROOT_FOLDER);
                try
                {
                    pictogram = (Pictogram) path.findObject(pictogramPath);
                }
                catch (InvalidPathException ex)
                {
                    pictogram = null;
                }
            }
        }

        Icon icon = null;
        if (pictogram != null)
        {
            icon = pictogram.createIcon(_id);
        }

        return icon;
    }

    /**
     * Generates the filesize string for the given value in bytes.
     */
    public static String getFileSizeString(long _fileSize)
    {
        String result;

        // Zero and negative sizes produce a single space rather than "0 bytes", so the output is
        // never empty.
        if (_fileSize > 0)
        {
            if (_fileSize < 1024)
            {
                result = _fileSize + " bytes";
            }
            else if (_fileSize < 1024000)
            {
                // Dividing by 10.24 gives hundredths of a kilobyte, and rounding that before
                // dividing by 100 keeps two decimals at most. For example, 1536 bytes gives 150,
                // which prints as "1.5 KB" because Float.toString drops trailing zeros.
                Long l = new Long(Math.round(_fileSize / 10.24));
                float f = l.floatValue() / 100;
                result = Float.toString(f) + " KB";
            }
            else
            {
                // 10485.76 is 1048576 / 100, so the rounded value counts hundredths of a megabyte
                // before the division by 100.
                Long l = new Long(Math.round(_fileSize / 10485.76));
                float f = l.floatValue() / 100;
                result = Float.toString(f) + " MB";
            }
        }
        else
        {
            result =  " ";
        }

        return result;
    }

    /**
     * Comparator for file names
     *
     * ascending
     */
    public static final SystemObjectComparator FileNameAscendingComparator = new SystemObjectComparator()
    {
        public int compare(SystemObject _obj1, SystemObject _obj2) throws PersistenceException
        {
            String value1 = _obj1.getName();
            String value2 = _obj2.getName();

            if (value1 == null)
            {
                if (value2 == null)
                {
                    return 0;
                }
                return -1;
            }
            if (value2 == null)
            {
                return 1;
            }
            // This is a case-sensitive comparison by UTF-16 code units, so "Zebra" sorts before
            // "apple". Objects with null names sort first.
            return value1.compareTo(value2);
        }
    };

    /**
     * Comparator for file names
     *
     * descending
     */
    public static final SystemObjectComparator FileNameDescendingComparator = new SystemObjectComparator()
    {
        public int compare(SystemObject _obj1, SystemObject _obj2) throws PersistenceException
        {
            String value1 = _obj1.getName();
            String value2 = _obj2.getName();

            // This is the exact reverse of the ascending order, so objects with null names sort
            // last.
            if (value2 == null)
            {
                if (value1 == null)
                {
                    return 0;
                }
                return -1;
            }
            if (value1 == null)
            {
                return 1;
            }
            return value2.compareTo(value1);
        }
    };


    /**
     * Comparator for file sizes
     *
     * ascending
     */
    public static final SystemObjectComparator FileSizeAscendingComparator = new SystemObjectComparator()
    {
        public int compare(SystemObject _obj1, SystemObject _obj2) throws PersistenceException
        {
            long size1 = _obj1.getSize();
            long size2 = _obj2.getSize();
            // Explicit comparison keeps the full long range, where subtracting and casting to int
            // could overflow and flip the sign.
            return (size1 < size2) ? -1 : ((size1 == size2) ? 0 : 1);
        }
    };


    /**
     * Comparator for file sizes
     *
     * descending
     */
    public static final SystemObjectComparator FileSizeDescendingComparator = new SystemObjectComparator()
    {
        public int compare(SystemObject _obj1, SystemObject _obj2) throws PersistenceException
        {
            long size1 = _obj1.getSize();
            long size2 = _obj2.getSize();
            return (size2 < size1) ? -1 : ((size2 == size1) ? 0 : 1);
        }
    };


    /**
     * Comparator for file types
     *
     * ascending
     */
    public static final SystemObjectComparator FileTypeAscendingComparator = new SystemObjectComparator()
    {
        public int compare(SystemObject _obj1, SystemObject _obj2) throws PersistenceException
        {
            Capabilities capability1 = new Capabilities();
            Capabilities capability2 = new Capabilities();

            _obj1.doCommand(capability1);
            _obj2.doCommand(capability2);

            // Browsable objects sort after the others. Equal browsability returns 0, so a stable
            // sort keeps the existing order within each group. A Capabilities command runs on both
            // objects for every comparison.
            if (capability1.isBrowsable() && !capability2.isBrowsable())
            {
                return 1;
            }
            else if (!capability1.isBrowsable() && capability2.isBrowsable())
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
    };


    /**
     * Comparator for file types
     *
     * descending
     */
    public static final SystemObjectComparator FileTypeDescendingComparator = new SystemObjectComparator()
    {
        public int compare(SystemObject _obj1, SystemObject _obj2) throws PersistenceException
        {
            Capabilities capability1 = new Capabilities();
            Capabilities capability2 = new Capabilities();

            _obj1.doCommand(capability1);
            _obj2.doCommand(capability2);

            // Browsable objects sort first here. Ties return 0, as in the ascending order.
            if (!capability1.isBrowsable() && capability2.isBrowsable())
            {
                return 1;
            }
            else if (capability1.isBrowsable() && !capability2.isBrowsable())
            {
                return -1;
            }
            else
            {
                return 0;
            }
        }
    };


    /**
     * Comparator for file modified dates
     *
     * ascending
     */
    public static final SystemObjectComparator ModifiedAscendingComparator = new SystemObjectComparator()
    {
        public int compare(SystemObject _obj1, SystemObject _obj2)
        {
            // Comparing the Dates is the same as comparing the millisecond values of getModified.
            Date date1 = new Date(_obj1.getModified());
            Date date2 = new Date(_obj2.getModified());
            return date1.compareTo(date2);
        }
    };


    /**
     * Comparator for file modified dates
     *
     * descending
     */
    public static final SystemObjectComparator ModifiedDescendingComparator = new SystemObjectComparator()
    {
        public int compare(SystemObject _obj1, SystemObject _obj2)
        {
            Date date1 = new Date(_obj1.getModified());
            Date date2 = new Date(_obj2.getModified());
            return date2.compareTo(date1);
        }
    };

}
