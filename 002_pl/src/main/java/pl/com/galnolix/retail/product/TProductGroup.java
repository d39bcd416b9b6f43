/*
 * Holds one product group: name, external id, customer age, quantity/weight/serial-number/hidden
 * flags, a deleted flag, a database id and a list of child groups. Groups are loaded from a UDR
 * record in one constructor and written back through asUdr. After a database write, setWriteResult
 * takes the assigned id. duplicate builds a copy with all its children copied too.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Implementacja interfejsu asortymentu towarów
 */
class TProductGroup implements IProductGroup
{
    // Czy asortyment usunięty z bazy?
    private boolean IsDeleted;
    private boolean IsReadOnly;

    // Nazwa asortymentu
    private String loc_name;
    /**
     * 0 means no customer-age value was given; the UDR constructor uses it when the field is
     * absent.
     */
    private int locCustomerAge;
    private boolean loc_isQuantityRequired;
    private boolean loc_isWeightRequired;
    // Identyfikator asortyment, NULL przed dodaniem do BD
    private UdrIdentifier DbId;

    /**
     * Builds a new, unsaved group: empty name and external id, all flags false, and a null
     * identifier until the first database write.
     */
    TProductGroup()
    {
        IsDeleted = false;
        IsReadOnly = false;
        locCustomerAge = 0;
        loc_isQuantityRequired = false;
        loc_isWeightRequired = false;
        loc_name = ""; //$NON-NLS-1$
        loc_externalId = ""; //$NON-NLS-1$
        DbId = UdrFactory.createNullIdentifier();
        IsDeleted = false;
    }

    /**
     *
     * Tworzenie ProductGroup na podstawie UDR
     */
    TProductGroup(UdrStruct s)
            throws ProductPropertyNotFoundException
    {
        // Struktura musi być zdefiniowana

        // Id...
        try {
            // ProductGroupId, IsDeleted, IsReadOnly and Name must be present. Any UdrException
            // from a missing or mistyped field becomes ProductPropertyNotFoundException.
            DbId = s.getFieldIdentifierValue("ProductGroupId"); //$NON-NLS-1$
            IsDeleted = s.getFieldBooleanValue("IsDeleted"); //$NON-NLS-1$
            IsReadOnly = s.getFieldBooleanValue("IsReadOnly"); //$NON-NLS-1$
            loc_name = s.getFieldStringValue("Name"); //$NON-NLS-1$
            // Optional fields fall back to defaults when absent: age 0, flags false.
            if ( s.hasField("CustomerAge") ) //$NON-NLS-1$
            {
                locCustomerAge = s.getFieldIntegerValue("CustomerAge"); //$NON-NLS-1$
            } else
            {
                locCustomerAge = 0;
            }
            if ( s.hasField("IsQuantityRequired") ) //$NON-NLS-1$
            {
                loc_isQuantityRequired = s.getFieldBooleanValue("IsQuantityRequired"); //$NON-NLS-1$
            } else
            {
                loc_isQuantityRequired = false;
            }
            if ( s.hasField("IsWeightRequired") ) //$NON-NLS-1$
            {
                loc_isWeightRequired = s.getFieldBooleanValue("IsWeightRequired"); //$NON-NLS-1$
            } else
            {
                loc_isWeightRequired = false;
            }
            // Without an ExternalId field, loc_externalId has no initializer and stays null.
            if ( s.hasField("ExternalId") ) //$NON-NLS-1$
            {
                loc_externalId = s.getFieldStringValue("ExternalId"); //$NON-NLS-1$
            }
            // The serial-number and hidden flags keep their false initializers when absent.
            if ( s.hasField("IsSerialNumberRequired") ) //$NON-NLS-1$
            {
                isSerialNumberRequired = s.getFieldBooleanValue("IsSerialNumberRequired"); //$NON-NLS-1$
            }
            if ( s.hasField("IsHiddenOnPanels") ) //$NON-NLS-1$
            {
                isHiddenOnPanels = s.getFieldBooleanValue("IsHiddenOnPanels"); //$NON-NLS-1$
            }
        } catch (UdrException ex)
        {

            throw new ProductPropertyNotFoundException( Messages.getInstance().getString("TProductGroup.Blad_podczas_tworzenia_asortymentu"), ex );
        }
    }

    @Override
    public boolean isDeleted()
    {
        return IsDeleted;
    }

    /**
     * Copies the name, external id, age, deleted flag, and the quantity, weight and hidden flags.
     * IsReadOnly and the serial-number flag are not assigned here and keep the no-argument
     * constructor's false.
     */
    @Override
    public IProductGroup duplicate( boolean copyId)
    {
        TProductGroup createdGroup = new TProductGroup();
        createdGroup.IsDeleted = IsDeleted;
        createdGroup.loc_name =  loc_name;
        createdGroup.loc_externalId = loc_externalId;
        createdGroup.locCustomerAge = locCustomerAge;
        createdGroup.loc_isQuantityRequired = loc_isQuantityRequired;
        createdGroup.loc_isWeightRequired = loc_isWeightRequired;
        createdGroup.isHiddenOnPanels = isHiddenOnPanels;
        // Without copyId the copy keeps the null identifier, so it would be saved as a new group.
        if ( copyId)
        {
            createdGroup.DbId = DbId.duplicateUdr();
        }

        // Children are copied with duplicate(true) and so keep their ids, whatever copyId is.
        createdGroup.childProductGroupList = new ArrayList<IProductGroup>();
        for(IProductGroup child: childProductGroupList)
        {
            createdGroup.childProductGroupList.add(child.duplicate(true));
        }
        return createdGroup;
    }

    @Override
    public String getName()
    {
        return new String( loc_name );
    }

    @Override
    public void setName(String name)
    {
        loc_name = name;
    }

    @Override
    public UdrIdentifier getId()
    {
        return DbId.duplicateUdr();
    }

    @Override
    public boolean isReadOnly()
    {
        return IsReadOnly;
    }

    /**
     * Zapisz asortyment w postaci struktury UDR
     */
    @Override
    public UdrStruct asUdr()
    {
        // Writes id, name, external id, deleted, read-only, customer age, and the quantity and
        // weight flags. The serial-number and hidden-on-panels flags are not written, so a round
        // trip through this method and the UDR constructor leaves them false.
        TBasicUdrStruct s = new TBasicUdrStruct();

        s.addIdentifierValue("ProductGroupId", DbId.duplicateUdr()); //$NON-NLS-1$
        s.addStringValue("Name", new String(loc_name)); //$NON-NLS-1$
        // A null external id, for example after loading a record without ExternalId, is written
        // as null.
        s.addStringValue("ExternalId", loc_externalId == null ? null : new String(loc_externalId) ); //$NON-NLS-1$
        s.addBooleanValue("IsDeleted", new Boolean(IsDeleted)); //$NON-NLS-1$
        s.addBooleanValue("IsReadOnly", new Boolean(IsReadOnly)); //$NON-NLS-1$
        s.addIntegerValue("CustomerAge", new Integer(locCustomerAge)); //$NON-NLS-1$
        s.addBooleanValue("IsQuantityRequired", new Boolean(loc_isQuantityRequired));
        s.addBooleanValue("IsWeightRequired", new Boolean(loc_isWeightRequired));
        return s;
    }

    /**
     * To jest wywoływane po zapisie do BD
     */
    @Override
    public void setWriteResult(UdrStruct s) throws UdrException
    {
        // Only a group without an id takes the id from the write result. The deleted flag is
        // refreshed on every call.
        if (DbId.isNull())
        {
            DbId = s.getFieldIdentifierValue("ProductGroupId").duplicateUdr(); //$NON-NLS-1$
        }
        IsDeleted = s.getFieldBooleanValue("IsDeleted"); //$NON-NLS-1$
    }


    /**
     * Identyfikator zewnętrzny asortymentu lub null, jeśli nie podlega
     * synchronizacji
     */
    private String loc_externalId;

    public String getExternalId()
    {
        return loc_externalId;
    }

    public void setExternalId(String externalId)
    {
        // The String constructor throws NullPointerException on null, so this setter cannot clear
        // the external id back to null.
        loc_externalId = new String(externalId);
    }


    /**
     * Istnieje potrzeba weryfikacji wieku klienta jeśli chodzi o zakup towarów
     * o tej kategorii
     */
    public int getCustomerAge()
        {
        return locCustomerAge;
        }

    public void setCustomerAge(int locCustomerAge)
        {
        this.locCustomerAge = locCustomerAge;
        }

    public boolean isQuantityRequired()
        {
        return loc_isQuantityRequired;
        }

    public boolean isWeightRequired()
        {
        return loc_isWeightRequired;
        }

    public void setQuantityRequired(boolean isQuantityRequired)
        {
        this.loc_isQuantityRequired = isQuantityRequired;
        }

    public void setWeightRequired(boolean isWeightRequired)
        {
        this.loc_isWeightRequired = isWeightRequired;
        }

    @Override
    public boolean isSerialNumberRequired()
    {
        return isSerialNumberRequired;
    }
    
    private boolean isSerialNumberRequired = false;

    @Override
    public boolean isHiddenOnPanels()
    {
        return isHiddenOnPanels;
    }

    private boolean isHiddenOnPanels = false;

    /**
     * Returns the live list, so callers adding to it change this group's children directly.
     */
    public List<IProductGroup> getChildProductGroupList()
    {
        return childProductGroupList;
    }

    private
            List<IProductGroup> childProductGroupList = new ArrayList<IProductGroup>();

    /**
     * Prints this group's name with three spaces of indent per level, then recurses into children
     * one level deeper. With n = 2 a name gets six leading spaces.
     */
    public void debugTree(int n)
        {
        String allSpaces = ""; //$NON-NLS-1$
        for (int i = 0; i < n; i++)
            allSpaces += "   "; //$NON-NLS-1$

        System.out.println(allSpaces + loc_name);
        for(IProductGroup pg: childProductGroupList)
            {
            pg.debugTree(n + 1);
            }
        }


}
