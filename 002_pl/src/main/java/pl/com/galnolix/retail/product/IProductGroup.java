/*
 * Models a product group. Like category groups, it has identity, deleted and read-only flags,
 * duplicate and UdrStruct conversion. It adds quantity, weight and serial-number flags, a customer
 * age, panel visibility and a list of child groups, so groups form a tree.
 */
package pl.com.galnolix.retail.product;

import java.util.List;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public interface IProductGroup {

    public UdrIdentifier getId();

    public boolean isDeleted();

    public boolean isReadOnly();

    public IProductGroup duplicate(boolean preserveId);

    public String getName();

    public void setName(String name);

    public boolean isQuantityRequired();

    public void setQuantityRequired(boolean value);

    public boolean isWeightRequired();

    public void setWeightRequired(boolean value);

    public int getCustomerAge();

    public void setCustomerAge(int customerAge);

    public UdrStruct asUdr();

    public void setWriteResult(UdrStruct parameterList) throws UdrException;

    public String getExternalId();

    public void setExternalId(String externalId);

    public boolean isSerialNumberRequired();

    public boolean isHiddenOnPanels();

    /**
     * Each child is itself an IProductGroup with its own child list, so a whole subtree can be
     * walked through this method.
     */
    public List<IProductGroup> getChildProductGroupList();

    public void debugTree(int arg);

}
