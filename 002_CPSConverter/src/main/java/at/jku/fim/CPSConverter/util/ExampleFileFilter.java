package at.jku.fim.CPSConverter.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows directories and the files with the given
 * extensions (in any case).
 */
public class ExampleFileFilter extends FileFilter
{
    /** The accepted extensions, without the dot. */
    private String[] extensions;

    /** The description shown in the chooser. */
    private String description;

    /**
     * @param extension the accepted extension, e.g. <code>xml</code>
     * @param description the description of the files
     */
    public ExampleFileFilter(String extension, String description)
    {
        this(new String[] { extension }, description);
    }

    /**
     * @param extensions the accepted extensions, e.g. <code>jpg, jpeg</code>
     * @param description the description of the files
     */
    public ExampleFileFilter(String[] extensions, String description)
    {
        this.extensions = extensions;
        StringBuffer desc = new StringBuffer(description).append(" (");
        for (int i = 0; i < extensions.length; i++)
        {
            desc.append(i > 0 ? ", *." : "*.").append(extensions[i]);
        }
        this.description = desc.append(")").toString();
    }

    public boolean accept(File f)
    {
        if (f.isDirectory())
        {
            return true;
        }
        String name = f.getName().toLowerCase();
        for (int i = 0; i < extensions.length; i++)
        {
            if (name.endsWith("." + extensions[i].toLowerCase()))
            {
                return true;
            }
        }
        return false;
    }

    public String getDescription()
    {
        return description;
    }
}
