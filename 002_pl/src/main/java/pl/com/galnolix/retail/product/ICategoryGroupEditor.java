/*
 * Edits one category group's name and external id. The edit ends with acceptChanges, which may
 * throw ProductEditingException, or with cancelChanges.
 */
package pl.com.galnolix.retail.product;

public interface ICategoryGroupEditor {

    public String getName();

    public void setName(String name);

    public void cancelChanges();

    public void acceptChanges() throws ProductEditingException;

    public boolean isModified();

    public boolean isExternalIdSupported();

    public String getExternalId();

    public void setExternalId(String externalId);

}
