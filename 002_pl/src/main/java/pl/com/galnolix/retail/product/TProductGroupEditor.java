/*
 * Edits a product group on a copy made with duplicate(true) and writes back to the original group
 * only in acceptChanges. Reads and setters go to the copy, so cancelChanges needs to do nothing.
 * After acceptChanges, isModified reports true.
 */
package pl.com.galnolix.retail.product;

/**
 * Edytor asortymentu - uproszczone zarządzania asortymentem w ramach 
 * listy i zależności
 * 
 * 
 */
class TProductGroupEditor implements IProductGroupEditor
{

  @Override
    public String getName()
    {
        return tmpPg.getName();
    }

    @Override
    public void setName( String name )
    {
        tmpPg.setName( name );
    }
    
    @Override
    public void cancelChanges()
    {
        // Nic nie rób - temp pg jest i tak do skasowania
    }
    
    /**
     * Copies the name back every time. The external id is copied only when supported and non-null,
     * so it cannot be cleared this way. The modified flag is set even if nothing changed.
     */
    @Override
    public void acceptChanges() throws ProductEditingException
    {
        orgPg.setName( tmpPg.getName() );
        if(isExternalIdSupported() && tmpPg.getExternalId() != null)
        {
            orgPg.setExternalId(tmpPg.getExternalId());
        }
        locIsModified = true;
    }

    @Override
    public boolean isModified()
    {
        return locIsModified;
    }
    /////////////////////////////////////////////////////////////////
    // Implementacja    
    /////////////////////////////////////////////////////////////////
    private boolean locIsModified  = false;
    private IProductGroup tmpPg = null;
    private IProductGroup orgPg = null;

    /**
     * The flag e decides whether acceptChanges copies the external id back to the original.
     */
    TProductGroupEditor( IProductGroup pg, boolean e )
    {
        isExternalIdSupported = e;
        orgPg = pg;
        tmpPg = pg.duplicate( true );
    }
    
    /**
     * Read from the copy, so it shows unaccepted edits.
     */
    public String getExternalId()
    {
        return tmpPg.getExternalId();
    }
    
    private boolean isExternalIdSupported = false;
    
    public boolean isExternalIdSupported()
    {
        return isExternalIdSupported;
    }
        
    public void setExternalId(String externalId)
    {
        tmpPg.setExternalId(externalId);
    }

    @Override
    public boolean isHiddenOnPanels()
    {
        return tmpPg.isHiddenOnPanels();
    }
}
