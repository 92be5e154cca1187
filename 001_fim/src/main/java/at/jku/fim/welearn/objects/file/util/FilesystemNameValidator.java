package at.jku.fim.welearn.objects.file.util;

import at.jku.fim.welearn.widgets.data.Validator;

import java.io.File;
import java.io.IOException;

/**
 *  The filesystem name validator checks whether a uploaded file can be saved under
 *  the specified name inside a specified directory.
 */
public class FilesystemNameValidator
    implements Validator
{
    /** Directory where the name is tested by creating a file and deleting it. */
    File targetDir;

    /**
     *  Creates a file system validator testing the names in the target directory.
     *
     * @param target target directory used for name validation
     */
    public FilesystemNameValidator( File target )
    {
        // A null target fails here with a NullPointerException.
        if ( target.exists() && target.isDirectory() )
        {
            this.targetDir = target;
        }
        else
        {
            throw new IllegalArgumentException( "The target directory '" + target.getName()
                + "' does not exist or is not a directory" );
        }
    }


    /**
     * Validates the given value.
     *
     * The name of the file is received by using the toString method of the Object.
     * After a first initial check whether the file has an empty name a file with
     * that name is created in the target directory and removed again.
     *
     * @param value object to validate
     * @throws Validator.InvalidValueException thrown if the object is not valid
     */
    public void validate( Object value )
        throws InvalidValueException
    {
        if ( value == null || value.toString().trim().length() == 0 )
        {
            throw new InvalidValueException( "The file name cannot be empty." );
        }

        // The name is trimmed, so " a.txt " is tested as "a.txt", and the result applies only to
        // the trimmed form.
        String name = value.toString().trim();
        File test = new File( targetDir, name );
        try
        {
            // Containment is checked before anything is created, so names such as ".." or "../x"
            // never create a file outside the target directory.
            if ( !isInsideTargetDir( test ) )
            {
                throw new InvalidValueException( "Invalid file name." );
            }
        }
        catch ( IOException e )
        {
            throw new InvalidValueException( "Invalid file name. " + e.getMessage() );
        }

        // The existence check comes before the probe, so the probe can never delete a file that
        // was already there.
        if ( test.exists() )
        {
            throw new InvalidValueException( "A file with that name already exists." );
        }

        try
        {
            // The name is shown to be usable by creating an empty file and deleting it again. A
            // false result or an IOException counts as an invalid name.
            if ( test.createNewFile() )
            {
                test.delete();
            }
            else
            {
                throw new InvalidValueException( "Invalid file name." );
            }
        }
        catch ( IOException e )
        {
            throw new InvalidValueException( "Invalid file name. " + e.getMessage() );
        }
    }


    /**
     * Checks whether the given file lies inside the target directory.
     */
    private boolean isInsideTargetDir( File file )
        throws IOException
    {
        String basePath = targetDir.getCanonicalPath();
        // The trailing separator keeps sibling prefixes out: base "/up/" rejects "/upload/x". A
        // name such as "." resolves to "/up" itself and is rejected as well.
        if ( !basePath.endsWith( File.separator ) )
        {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith( basePath );
    }


    /**
     * Tests if the given value is valid.
     *
     * @param value the value to check for validity
     * @return <code>true</code> if the value is valid, <code>false</code> otherwise
     */
    public boolean isValid( Object value )
    {
        try
        {
            validate( value );
            return true;
        }
        catch ( InvalidValueException e )
        {
            return false;
        }
    }
}
