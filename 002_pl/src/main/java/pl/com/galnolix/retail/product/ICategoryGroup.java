/*
 * Declares a category group record: an identifier, deleted and read-only flags, an editable name
 * and external id, a duplicate operation, and conversion both to a UdrStruct and from the
 * UdrStruct given to setWriteResult.
 */
package pl.com.galnolix.retail.product;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

public interface ICategoryGroup {

    public UdrIdentifier getId();

    public boolean isDeleted();

    public boolean isReadOnly();

    public ICategoryGroup duplicate(boolean preserveId);

    public String getName();

    public void setName(String name);

    public UdrStruct asUdr();

    public void setWriteResult(UdrStruct parameterList) throws UdrException;

    public String getExternalId();

    public void setExternalId(String externalId);

}
