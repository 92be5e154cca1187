package at.jku.fim.welearn.auditing.actions.cps;

import at.jku.fim.welearn.auditing.actions.TransitiveUserAction;
import at.jku.fim.welearn.objects.CpsView2;
import at.jku.fim.welearn.system.object.ObjectIdentifier;

/**
 * Captures the event of the user viewing any (possibly interactive) item that is part of a CPS package,
 * from the main CPS view.
 */
public class CPSItemViewAction extends TransitiveUserAction
{

    /**
     * Path of the accessed CPS item.
     */
    private String itemPath;

    /**
     * The id of the accessed CPS item.
     */
    private String itemId;


    /**
     * The index of the organization.
     */
    private int organizationIndex;


    /**
     * Leaves itemPath and itemId null and organizationIndex at 0.
     */
    protected CPSItemViewAction()
    {
        super();
    }


    /**
     * The target is the CPS view. The item is identified by its id and path strings, not by an
     * OID. The organization index is stored as given, so negative values are kept.
     */
    public CPSItemViewAction( ObjectIdentifier userId, CpsView2 cps, String itemPath, String itemId, int organizationIndex )
    {
        super( userId, cps );
        this.setItemId( itemId );
        this.setItemPath( itemPath );
        this.setOrganizationIndex( organizationIndex );
    }


    public String getItemId()
    {
        return itemId;
    }


    protected void setItemId( String itemId )
    {
        this.itemId = itemId;
    }


    public String getItemPath()
    {
        return this.itemPath;
    }


    protected void setItemPath( String itemPath )
    {
        this.itemPath = itemPath;
    }


    public int getOrganizationIndex()
    {
        return organizationIndex;
    }


    protected void setOrganizationIndex( int organizationIndex )
    {
        this.organizationIndex = organizationIndex;
    }


    public String toString()
    {
        return new StringBuffer()
            .append( super.toString() )
            .append( " [Item ID: " )
            .append( this.getItemId() )
            .append( "]" )
            .toString();
    }


    /**
     * RoadmapViewAction overrides this label and keeps the same stored fields.
     */
    public String getActionName()
    {
        return "User accessed a CPS package item from the main CPS view";
    }

}
