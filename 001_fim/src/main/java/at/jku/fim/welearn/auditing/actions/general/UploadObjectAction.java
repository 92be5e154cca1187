package at.jku.fim.welearn.auditing.actions.general;

import at.jku.fim.welearn.auditing.actions.TransitiveUserAction;
import at.jku.fim.welearn.objects.file.FileWrapper;
import at.jku.fim.welearn.system.object.ObjectIdentifier;
import at.jku.fim.welearn.system.object.SystemObject;

/**
 * Captures the user uploading a file. The target of the action is the folder
 * the file was uploaded to; the file is kept separately as its class and OID.
 */
public class UploadObjectAction extends TransitiveUserAction
{

    private Class itemClass;
    private ObjectIdentifier itemId;


    protected UploadObjectAction()
    {
        super();
    }


    public UploadObjectAction( ObjectIdentifier userId, SystemObject folder, FileWrapper file )
    {
        super( userId, folder );
        this.setItemClass( file.getClass() );
        this.setItemId( file.getOid() );
    }


    public String getActionName()
    {
        return "User uploaded a file";
    }


    public Class getItemClass()
    {
        return itemClass;
    }


    protected void setItemClass( Class itemClass )
    {
        this.itemClass = itemClass;
    }


    public ObjectIdentifier getItemId()
    {
        return itemId;
    }


    protected void setItemId( ObjectIdentifier itemId )
    {
        this.itemId = itemId;
    }


    public String toString()
    {
        return new StringBuffer()
            .append( super.toString() )
            .append( " [File OID: " )
            .append( this.getItemId() )
            .append( "]" )
            .toString();
    }
}
