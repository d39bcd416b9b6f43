/*
 * Shows a product's group as a selection from the list in locPgDs and sets it from a list index.
 * The interface deals in arrays, but a product holds exactly one group: reads return a one-element
 * array, and adding a second group throws. A null group is never reported or allowed, so
 * setNullValue does nothing. Lookup failures are logged at INFO or ignored rather than thrown.
 */
package pl.com.galnolix.retail.product;

import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

class TProductEditorPropertyProductGroupDef implements IPropertyProductGroupDef
{
    /**
     * Static factory passing the product, group data source and journal to the private
     * constructor.
     */
    static IPropertyProductGroupDef create( IProduct locProduct,
            IPropertyProductGroupDataSource locPgDs,
            IEventJournal locLog)
    {
        return new TProductEditorPropertyProductGroupDef(locProduct, locPgDs, locLog);

    }
    /**
     * Creates the group list editor on first use and caches it. On failure it logs and returns
     * null, and a later call tries again.
     */
    @Override
    public IProductGroupListEditor getProductGroupListEditor()
    {
        try
        {
            if ( locListEditor == null )
            {

                locListEditor = TRetailProductFactory.createProductGroupListEditor(
                        locPgDs, locLog);

            }

        } catch (ProductEditingException ex)
        {
            locLog.logEvent(Level.SEVERE, "Błąd podczas utworzenia edytora listy asortymentów", ex);

        }

        return locListEditor;
    }

/**
 * Zwraca listę indeksów asortymentów dla produktu podstawowego
 */
    @Override
    public int[] getValueAsListIndex()
    {
        // The single slot starts at -1, which is what comes back when no group matches or a lookup
        // throws.
        int i[] = new int[1];
        i[0] = -1;
        try
        {
            UdrIdentifier id = locProduct.getGroup().getId();
            // Linear scan: the first index whose id compares equal (compareUdr == 0) wins. For
            // example, with the product's group at position 3, the result is {3}.
            for ( int j = 0; j < locPgDs.getProductGroupCount(); j++ )
            {
                if ( locPgDs.getProductGroupId(j).compareUdr(id) == 0 )
                {
                    i[0] = j;
                    break;
                }
            }

        } catch (UdrException e)
        {
            // nic nie rób
        } catch (ProductGroupInvalidParameterException e)
        {
            // nic nie rób
        }
        return i;
    }
   /**
    * Each index is loaded and set in turn, so only the last successful one stays on the product.
    * For {2, 5}, group 5 ends up set. An empty array changes nothing, and an exception stops the
    * loop, leaving the last group already set.
    */
   @Override
    public void setValueAsListIndexList(int[] i)
    {
        try
        {
            for ( int j = 0; j < i.length; j++)
            {
                UdrStruct s = locPgDs.readProductGroup(locPgDs.getProductGroupId(i[j])).asUdr();
                // Masz!
                IProductGroup p = TRetailProductFactory.createProductGroup(s);
                locProduct.setGroup(p);
            }
            
        } catch (ProductPropertyNotFoundException ex)
        {
            locLog.logEvent(Level.INFO,"",ex);
        } catch (ProductGroupInvalidParameterException ex)
        {
            locLog.logEvent(Level.INFO,"",ex);
        }  catch ( ProductGroupActionException ex )
        {
            locLog.logEvent(Level.INFO, "", ex);
        }
    }

   /**
    * Always a one-element array holding the product's current group.
    */
   @Override
    public IProductGroup[] getValueAsProductGroup()
    {
        IProductGroup[] pgl = new IProductGroup[1];
        pgl[0] = locProduct.getGroup();

        return pgl;
    }

   /**
    * The product is treated as always having a group, matching isNullValueAllowed returning false.
    */
   @Override
    public boolean isNullValue()
    {
        return false;
    }

   @Override
    public boolean isNullValueAllowed()
    {
        // Nigdy nie wolno zostawić nullem
        return false;
    }

   /**
    * Intentionally empty, since a null group is not allowed.
    */
   @Override
    public void setNullValue()
    {
    }

   /**
    * Reads the group at index i from locPgDs, builds a new IProductGroup from its UDR form and
    * assigns it. On any caught failure the old group stays and the error is logged.
    */
   @Override
    public void setValueAsListIndex(int i)
    {
        try {

            UdrStruct s = locPgDs.readProductGroup(locPgDs.getProductGroupId(i)).asUdr();
            // Masz!
            IProductGroup p = TRetailProductFactory.createProductGroup(s);
            locProduct.setGroup(p);


        } catch (ProductPropertyNotFoundException ex)
        {
            locLog.logEvent(Level.INFO,"",ex);
        } catch (ProductGroupInvalidParameterException ex)
        {
            locLog.logEvent(Level.INFO,"",ex);
        }  catch ( ProductGroupActionException ex )
        {
            locLog.logEvent(Level.INFO, "", ex);
        }
    }
    /**
     * A product belongs to only one group, so adding a further one is always rejected.
     */
    @Override
    public void addValueAsListIndex(int i) throws ProductGroupActionException
    {
     throw new ProductGroupActionException( Messages.getInstance().getString("TProductEditorPropertyProductGroupDef.Nie_mozna_przypisac_towaru_do_wielu_asortymentow") ); //$NON-NLS-1$
    }
        /////////////////////////////////////////////////////////////////
    //
    // Implementation
    //
    /////////////////////////////////////////////////////////////////
    private IProductGroupListEditor locListEditor = null;
    private IProduct locProduct = null;
    private IPropertyProductGroupDataSource locPgDs = null;
    private IEventJournal locLog = null;

    /**
     * Parameter names shadow the fields, hence the this. prefix on each assignment.
     */
    private TProductEditorPropertyProductGroupDef( IProduct locProduct,
            IPropertyProductGroupDataSource locPgDs,
            IEventJournal locLog )
    {
        this.locProduct = locProduct;
        this.locPgDs = locPgDs;
        this.locLog = locLog;
    }

}
